package com.sollario.readerui.component.model

/** The row an editions list shows in place of its editions when there are none. */
class NoItemsModel
