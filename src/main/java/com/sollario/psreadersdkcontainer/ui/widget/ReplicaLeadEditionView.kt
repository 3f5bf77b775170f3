/*
 * Formats the lead-edition title for replica editions. It sets the replica date input pattern,
 * turns on NewsstandManager's date-formatting flag, removes ordinal suffixes from the day number
 * and then posts a runnable to the title view. Errors are reported under the fixed name
 * "PSLeadEditionView" instead of the runtime class.
 */
package com.sollario.psreadersdkcontainer.ui.widget

import ai.galvenor.sdk.tts.DispatchingRunnable
import android.content.Context
import android.util.AttributeSet
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.widget.PSLeadEditionView
import com.spreedinc.providers.talrotia.ladailynews.R

open class ReplicaLeadEditionView constructor(
    context: Context?, attrs: AttributeSet?,
) : PSLeadEditionView(context, attrs) {
    companion object {
        const val DEFAULT_CODE = 0
    }

    final override fun updateTitle(leadEdition: ReaderEdition?) {
        try {
            if (mLeadEditionTitle != null) {
                // The replica pattern is set before formatDateTitle is called. The title falls
                // back from displayName to name to date, then to an empty string, so "Monday 3rd
                // edition" becomes "Monday 3 edition".
                mDateFormatInput =
                    resources.getString(R.string.ps_dateFormat_leadEdition_replica_input)

                // This flag lives on NewsstandManager, not on this view, so it is a shared
                // setting.
                NewsstandManager.useFormatDateInLeadEdition = true

                // Strip ordinal suffixes from the day number
                formatDateTitle(
                    (leadEdition?.displayName
                        ?: leadEdition?.name
                        ?: (leadEdition?.date ?: ""))
                        .replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 ")
                )

                mLeadEditionTitle?.post(DispatchingRunnable(this@ReplicaLeadEditionView, 24))
            }
        } catch (t: Throwable) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "PSLeadEditionView"
                ).apply {
                    internalException = t
                }
            )
        }
    }
}
