package com.dorbeza.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Updates every placed MediumAppWidget: its steps (doWorkSteps) fetch the front's headlines and
 * push the views, first with the loader, then with the headlines or the no-internet view.
 */
class WidgetUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = doWorkSteps()

    /** Shows the state on the views (see applyWidgetState in MediumAppWidgetKt). */
    internal fun applyWidgetState(views: RemoteViews, state: WidgetState) = views.applyWidgetState(state)

    /** Puts the views on every placed instance of the widget. */
    internal fun pushViews(views: RemoteViews) {
        val manager = AppWidgetManager.getInstance(applicationContext)
        manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(applicationContext, MediumAppWidget::class.java)), views)
    }

    companion object {
        const val WORK_NAME = "medium_app_widget_update"
    }
}
