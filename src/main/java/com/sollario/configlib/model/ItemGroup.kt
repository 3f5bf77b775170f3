package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.IConfigItem

/** A page of the settings menu: its title and its items in order. */
class ItemGroup(
    var title: String? = null,
    var items: MutableList<IConfigItem>? = null
)
