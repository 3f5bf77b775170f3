package com.sollario.timessdk.ui.fragment.withtoolbar

/** The content of a popup that asked for a login. */
interface IPopup
