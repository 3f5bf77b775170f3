package com.sollario.psreadersdkcontainer.ui.fragment.publication

import com.sollario.readerui.component.viewholder.ContentViewHolder

/** Told when the date picker row of a replica archive is tapped (to pick the date the list ends at). */
fun interface ReplicaPublicationAdapterCallback : ContentViewHolder.DatePickerClickListener
