package com.evrerel.flagship.features.sections

import androidx.recyclerview.widget.RecyclerView

/** Host that shares one view pool between the lists of its section fronts. */
interface ViewPoolActivity {
    fun recycledViewPool(): RecyclerView.RecycledViewPool
}
