/*
 * Turns a JSON array into a SupplementGroup whose editions come from the "pubs" array of the first
 * object, one ReaderEdition per publication built from its latest-edition fields. After
 * BasicParser.parse, the root array is read. Formatters built from the same date-format resources
 * reformat each latest-edition date, and a fixed pattern turns the lastmodified string into
 * milliseconds. A failed date reformat is only logged and a failed lastmodified parse is reported,
 * and in both cases the entry is still added. Any other exception is reported and makes parse
 * return null.
 */
package com.sollario.readerui.component.parser

import android.text.TextUtils
import android.util.Log
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SupplementGroup
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.json.JSONArray

internal class SupplementGroupParser : BasicParser<String?>()
{
    /**
     * Shared by all entries of one parse. clearState resets them to null, which turns date
     * reformatting off.
     */
    private var inputDateFormat: SimpleDateFormat? = null
    private var outputDateFormat: SimpleDateFormat? = null

    override fun clearState()
    {
        inputDateFormat = null
        outputDateFormat = null
    }

    override fun parse(data: String?, flags: Int): SupplementGroup?
    {
        super.parse(data, flags)

        try
        {
            // With no root array there is no result at all, not an empty group.
            if (mRootArray == null)
            {
                return null
            }

            mResult = SupplementGroup()

            val context = ReaderManagerInstance.getInstance().applicationContext
            val inputFormat = context.getString(R.string.ps_dateFormat_pubGroups_input)
            val outputFormat = context.getString(R.string.ps_dateFormat_pubGroups_output)

            // If either pattern string is empty, the formatters keep their earlier values, which
            // are null after clearState.
            if (!TextUtils.isEmpty(inputFormat) && !TextUtils.isEmpty(outputFormat))
            {
                inputDateFormat = SimpleDateFormat(inputFormat, Locale.getDefault())
                outputDateFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
            }
            // Edition Array first object is meta detail object
            val edArray = mRootArray as JSONArray

            // Only index 0 is read, and any further objects in the root array are ignored.
            if (edArray.length() > 0)
            {
                val edObj = edArray.optJSONObject(0)

                if (edObj != null)
                {
                    if ((mResult as SupplementGroup?) != null)
                    {
                        edObj.optString("name")
                    }

                    val supArray = edObj.optJSONArray("pubs")

                    // editions is assigned only when pubs is present, and an empty pubs array
                    // gives an empty list.
                    if (supArray != null)
                    {
                        val len = supArray.length()

                        (mResult as SupplementGroup?)?.editions = ArrayList()

                        for (x: Int in 0 until len)
                        {
                            // Entries in pubs that are not objects are skipped.
                            val edObj = supArray.optJSONObject(x)

                            if (edObj != null)
                            {
                                val supplementEdition = ReaderEdition()

                                supplementEdition.publicationId =
                                    edObj.optString("pubGuid").lowercase(Locale.ROOT)
                                supplementEdition.editionGuid = edObj.optString("latestEdGuid")
                                supplementEdition.publicationName = edObj.optString("name")
                                supplementEdition.name = edObj.optString("latestEdName")
                                // There is no fallback here: a missing latestEdDate gives an empty
                                // string, which skips reformatting.
                                supplementEdition.date = edObj.optString("latestEdDate")

                                if (!TextUtils.isEmpty(supplementEdition.date) && inputDateFormat != null && outputDateFormat != null)
                                {
                                    // On a parse error the original string stays, because the
                                    // assignment below is never reached.
                                    try
                                    {   // Reformat
                                        val thisDate: String? = supplementEdition.date
                                        var newFormattedDate: String? = thisDate

                                        if (thisDate != null)
                                        {
                                            val date: Date? = inputDateFormat?.parse(thisDate)

                                            if (date != null)
                                            {
                                                newFormattedDate = outputDateFormat?.format(date)
                                            }
                                        }
                                        supplementEdition.date = newFormattedDate
                                    }
                                    catch (err: Throwable)
                                    {
                                        Log.w(
                                            "SupplementGroupParser",
                                            "Unable to parse [" + supplementEdition.date + "]"
                                        )
                                    }
                                }
                                // The lowercase key lastmodified holds a date string, not a count
                                // of seconds.
                                val dateModified: String = edObj.optString("lastmodified")

                                if (!TextUtils.isEmpty(dateModified))
                                {
                                    try
                                    {
                                        // The pattern has no zone, so the string is read in the
                                        // device's default time zone. The result is stored as
                                        // milliseconds since the epoch.
                                        val modifiedDateFormat = SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ss.SS", Locale.getDefault()
                                        )
                                        val parsedDate = modifiedDateFormat.parse(dateModified)

                                        // If parsing throws, lastModified keeps the value a new
                                        // ReaderEdition starts with.
                                        supplementEdition.lastModified = (parsedDate?.time ?: 0L)
                                    }
                                    catch (err: Exception)
                                    {
                                        // The error is reported but not rethrown, so the edition
                                        // is still added below.
                                        val contentErr = ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            "SupplementGroupParser",
                                            err
                                        )

                                        NewsstandManager.reportException(contentErr)
                                    }
                                }
                                (mResult as SupplementGroup?)?.editions?.add(supplementEdition)
                            }
                        }
                        (mResult as SupplementGroup?)?.editions?.trimToSize()
                    }
                }
            }

            // The group is returned even when the first object or its pubs array is missing.
            return mResult as SupplementGroup?
        }
        catch (err: Throwable)
        {
            // Any other failure, such as a cast error, is reported here and parse falls through to
            // return null.
            val contentErr = ContentException(ContentException.Reason.EXCEPTION, "SupplementGroupParser")

            contentErr.setInternalException(err)
            NewsstandManager.reportException(contentErr)
        }

        return null
    }
}
