package com.sollario.configlib.model

/** A font as the config names it: its colour (a config colour string), font name and text size. */
class Font(val colour: String?, val name: String?, val size: Int)
