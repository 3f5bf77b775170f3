// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.toolbox.ImageLoaderProvider).
package com.washingtonpost.android.volley.toolbox

/**
 * Host (an activity) that hands out the app's image loader. An implementation overrides either
 * [getImageLoader] or [animatedImageLoader]; each defaults to the other.
 */
interface ImageLoaderProvider {
    val animatedImageLoader: AnimatedImageLoader
        get() = getImageLoader()

    fun getImageLoader(): AnimatedImageLoader = animatedImageLoader

    fun animatedImageLoader(): AnimatedImageLoader = animatedImageLoader
}
