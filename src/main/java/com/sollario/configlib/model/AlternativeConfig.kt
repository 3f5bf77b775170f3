package com.sollario.configlib.model

/** One alternative look of a toolbar: the logo it shows instead of the usual one. */
class AlternativeConfig(val headerLogo: String?)
