package com.sollario.configlib.model

/** One alternative look of a toolbar: the logo (and title) it shows instead of the usual one. */
class AlternativeConfig(val headerLogo: String?, val title: String? = null)
