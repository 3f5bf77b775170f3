/*
 * Copies a list of pairs into a map; a repeated key ends with its last value.
 */
package com.sollario.timessdk.util

/** Puts every pair of the list into the map, key to value. */
fun <K, V> List<Pair<K, V>>.putPairs(map: MutableMap<K, V>) {
    for ((key, value) in this) map[key] = value
}
