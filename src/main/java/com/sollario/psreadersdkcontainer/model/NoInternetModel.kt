package com.sollario.psreadersdkcontainer.model

import com.sollario.reader_sdk.component.`object`.content.BaseContent

/** The row an editions list shows in place of its editions while there is no connection (a row of the list's browsable items). */
class NoInternetModel : BaseContent()
