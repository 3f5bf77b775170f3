package com.sollario.configlib.model

/** Padding in pixels. */
class Padding(val bottom: Int, val left: Int, val right: Int, val top: Int)
