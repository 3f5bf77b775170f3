package com.sollario.configlib.model

/** One of the app's helper screens (a short guide shown in the reader): its title and text. */
class HelperScreen(
    var title: String? = null,
    var content: String? = null
)
