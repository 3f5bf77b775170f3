/*
 * Extension helpers for the medium home-screen widget. sendUpdateBroadcast asks each placed
 * MediumAppWidget instance to refresh, and applyWidgetState switches a RemoteViews layout between
 * its loading, content and no-internet panels. The JvmName annotation fixes the generated Java
 * class name as MediumAppWidgetKt.
 */
@file:JvmName("MediumAppWidgetKt")

package com.dorbeza.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.spreedinc.providers.talrotia.ladailynews.R

fun Context.sendUpdateBroadcast() {
    val intent = Intent(this, MediumAppWidget::class.java).apply {
        action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // Holds the ids of all widget instances currently placed; with none placed, the array is
        // empty and the broadcast names no widgets.
        val ids = android.appwidget.AppWidgetManager.getInstance(this@sendUpdateBroadcast)
            .getAppWidgetIds(ComponentName(this@sendUpdateBroadcast, MediumAppWidget::class.java))
        putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
    }
    // The explicit target class makes only MediumAppWidget receive this update.
    sendBroadcast(intent)
}

fun RemoteViews.applyWidgetState(state: WidgetState) {
    // Each branch shows exactly one of the three roots and sets the other two to GONE, so no panel
    // from an earlier state stays visible.
    when (state) {
        WidgetState.LOADING -> {
            setViewVisibility(R.id.imageViewLoadingWidget, View.VISIBLE)
            setViewVisibility(R.id.noInternetRootWidget, View.GONE)
            setViewVisibility(R.id.contentRootWidget, View.GONE)
        }
        WidgetState.DEFAULT -> {
            setViewVisibility(R.id.contentRootWidget, View.VISIBLE)
            setViewVisibility(R.id.imageViewLoadingWidget, View.GONE)
            setViewVisibility(R.id.noInternetRootWidget, View.GONE)
        }
        WidgetState.NO_INTERNET -> {
            setViewVisibility(R.id.noInternetRootWidget, View.VISIBLE)
            setViewVisibility(R.id.imageViewLoadingWidget, View.GONE)
            setViewVisibility(R.id.contentRootWidget, View.GONE)
        }
    }
}
