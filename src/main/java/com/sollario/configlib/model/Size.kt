package com.sollario.configlib.model

/** A size as the config gives it. */
class Size(val height: Int, val width: Int)
