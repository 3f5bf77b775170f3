package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.`object`.config.IConfigItem

/** An item of a header or footer bar that was tapped. */
interface IConfigNavigationBarItem : IConfigItem
