package com.sollario.timessdk.ui.fragment.withtoolbar

/** Two values kept together (a header tab's title with its lead item and items). */
data class Tuple2<A, B>(val first: A, val second: B)
