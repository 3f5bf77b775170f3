package com.sollario.configlib.model

/** A toolbar's alternative looks, by the name of the screen that uses them. */
class Alternative(val alternativeConfigs: HashMap<String, AlternativeConfig>)
