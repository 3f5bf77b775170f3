package com.selrator.games

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of the games landing list.
 */
open class GamesLandingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
