package com.sollario.readerui.component.model

import com.sollario.reader_sdk.component.`object`.content.BaseContent

/** The row an editions list shows in place of its editions when there are none (a row of the list's browsable items). */
class NoItemsModel : BaseContent()
