/*
 * Implements the reader's menu interface over mutable fields. The getters return the header and
 * footer fields, which Java callers can also reach as public fields.
 */
package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar

/** The settings menu of the config: its pages of items and the bars above and below them. */
class Settings(
    var groups: MutableList<ItemGroup>? = null,
    @JvmField var header: IConfigNavigationBar? = null,
    @JvmField var footer: IConfigNavigationBar? = null
) : IConfigMenu {

    override fun getHeader(): IConfigNavigationBar? = header

    override fun getFooter(): IConfigNavigationBar? = footer

    /**
     * True when groups is null or empty, even if a header or footer is set.
     */
    fun isEmpty(): Boolean = groups.isNullOrEmpty()
}
