package com.dorbeza.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * The medium home-screen widget (the top two headlines, the date and the lead picture): each
 * update, from the launcher or from sendUpdateBroadcast, runs the WidgetUpdateWorker once, which
 * fetches the headlines and pushes the widget's views.
 */
class MediumAppWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            WidgetUpdateWorker.WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.from(WidgetUpdateWorker::class.java)
        )
    }

    override fun onDisabled(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WidgetUpdateWorker.WORK_NAME)
    }
}
