package com.selrator

import android.content.Context

/** Sizes the section fronts for the device (they take the screen size from the app config). */
class DefaultSizeManager(val context: Context)
