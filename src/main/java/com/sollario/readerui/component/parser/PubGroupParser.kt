/*
 * Turns a JSON document into a PublicationGroup with a latest edition from "main" and lists of
 * back issues and liftouts. Each entry becomes a ReaderEdition filled from the same five fields
 * plus a lastModified value. parse first passes the data to BasicParser.parse and then reads
 * mRootJson. The two date formatters are built from string resources on each parse and shared with
 * reformatDate, and clearState resets them. Any exception in parse is reported through
 * NewsstandManager and yields null.
 */
package com.sollario.readerui.component.parser

import android.text.TextUtils
import android.util.Log
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

internal class PubGroupParser : BasicParser<String?>()
{
    /**
     * Both formatters are set together or not at all, and every reformatting step checks both for
     * null.
     */
    private var inputDateFormat: SimpleDateFormat? = null
    private var outputDateFormat: SimpleDateFormat? = null

    /**
     * Returns the input unchanged when it is null, when either formatter is null, when parsing
     * yields null or when parsing throws. Only a successful parse followed by a format replaces
     * it.
     */
    private fun reformatDate(inputDate: String?): String?
    {
        var outputDate: String? = inputDate

        try
        {
            if (inputDate != null)
            {
                val date: Date? = inputDateFormat?.parse(inputDate)

                if (date != null)
                {
                    outputDate = outputDateFormat?.format(date)
                }
            }
        }
        catch (err: Throwable)
        {
            // A parse failure is only logged as a warning, and the caller still gets the unparsed
            // input.
            Log.w("javaClass", "Unable to parse [$inputDate]")
        }

        return outputDate
    }

    /**
     * Resetting to null turns date reformatting off until parse builds the formatters again.
     */
    override fun clearState()
    {
        inputDateFormat = null
        outputDateFormat = null
    }

    override fun parse(data: String?, flags: Int): PublicationGroup?
    {
        super.parse(data, flags)

        try
        {
            // With no root object nothing is read and no result is built.
            if (mRootJson == null)
            {
                return null
            }

            mResult = PublicationGroup()

            val context = ReaderManagerInstance.getInstance().applicationContext
            val inputFormat = context.getString(R.string.ps_dateFormat_pubGroups_input)
            val outputFormat = context.getString(R.string.ps_dateFormat_pubGroups_output)

            // If either resource string is empty, the formatters are not created here and keep
            // their earlier values. Those are null after clearState, so dates then pass through
            // unchanged.
            if (!TextUtils.isEmpty(inputFormat) && !TextUtils.isEmpty(outputFormat))
            {
                // Both formatters use the device's default locale, so any month or day names in
                // the output follow it.
                inputDateFormat = SimpleDateFormat(inputFormat, Locale.getDefault())
                outputDateFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
            }

            val mainObj = mRootJson?.optJSONObject("main")

            if (mainObj != null)
            {
                val mainEdition = ReaderEdition()

                mainEdition.editionGuid = mainObj.optString("editionGUID")
                mainEdition.publicationId = mainObj.optString("publicationGUID")
                mainEdition.name = mainObj.optString("editionName")
                mainEdition.publicationName = mainObj.optString("publicationName")
                // When editionReleaseDateTime is missing, the edition name is used as the date.
                // The name then goes through reformatDate as well and stays as it is if it does
                // not match the input pattern.
                mainEdition.date = mainObj.optString("editionReleaseDateTime", mainEdition.name)

                if (!TextUtils.isEmpty(mainEdition.date) && inputDateFormat != null && outputDateFormat != null)
                {
                    mainEdition.date = reformatDate(mainEdition.date)
                }
                // The value is treated as seconds and stored in milliseconds: 1700 becomes
                // 1700000. A missing value gives 0.
                mainEdition.lastModified = (mainObj.optLong("lastModified") * 1000)

                (mResult as PublicationGroup?)?.latestEdition = mainEdition
            }
            // Back Issues
            val backIssuesArray = mRootJson?.optJSONArray("backIssues")

            // A missing backIssues array leaves backIssues unassigned here, while an empty array
            // gives an empty list.
            if (backIssuesArray != null)
            {
                val len = backIssuesArray.length()

                (mResult as PublicationGroup?)?.backIssues = ArrayList()

                for (x: Int in 0 until len)
                {
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    val backIssueObj = backIssuesArray.optJSONObject(x)

                    if (backIssueObj != null)
                    {
                        val backIssueEdition = ReaderEdition()

                        backIssueEdition.editionGuid = backIssueObj.optString("editionGUID")
                        backIssueEdition.publicationId = backIssueObj.optString("publicationGUID")
                        backIssueEdition.name = backIssueObj.optString("editionName")
                        backIssueEdition.publicationName = backIssueObj.optString("publicationName")
                        backIssueEdition.date = backIssueObj.optString("editionReleaseDateTime", backIssueEdition.name)

                        if (!TextUtils.isEmpty(backIssueEdition.date) && inputDateFormat != null && outputDateFormat != null)
                        {
                            backIssueEdition.date = reformatDate(backIssueEdition.date)
                        }
                        backIssueEdition.lastModified = (backIssueObj.optLong("lastModified") * 1000)

                        (mResult as PublicationGroup?)?.backIssues?.add(backIssueEdition)
                        (mResult as PublicationGroup?)?.backIssues?.trimToSize()
                    }
                }
            }
            // Liftouts
            val liftoutsArray = mRootJson?.optJSONArray("liftouts")

            // Liftouts follow the same rules as back issues: the same fields, the same date
            // fallback and reformatting, and the same seconds-to-milliseconds conversion.
            if (liftoutsArray != null)
            {
                val len = liftoutsArray.length()

                (mResult as PublicationGroup?)?.liftouts = ArrayList()

                for (x: Int in 0 until len)
                {
                    val liftoutObj = liftoutsArray.optJSONObject(x)

                    if (liftoutObj != null)
                    {
                        val liftoutEdition = ReaderEdition()

                        liftoutEdition.editionGuid = liftoutObj.optString("editionGUID")
                        liftoutEdition.publicationId = liftoutObj.optString("publicationGUID")
                        liftoutEdition.name = liftoutObj.optString("editionName")
                        liftoutEdition.publicationName = liftoutObj.optString("publicationName")
                        liftoutEdition.date = liftoutObj.optString("editionReleaseDateTime", liftoutEdition.name)

                        if (!TextUtils.isEmpty(liftoutEdition.date) && inputDateFormat != null && outputDateFormat != null)
                        {
                            liftoutEdition.date = reformatDate(liftoutEdition.date)
                        }
                        liftoutEdition.lastModified = (liftoutObj.optLong("lastModified") * 1000)

                        (mResult as PublicationGroup?)?.liftouts?.add(liftoutEdition)
                        (mResult as PublicationGroup?)?.liftouts?.trimToSize()
                    }
                }
            }

            // The group is returned even when none of main, backIssues or liftouts is present; in
            // that case none of those fields is set here.
            return mResult as PublicationGroup?
        }
        catch (err: Throwable)
        {
            // The caught error becomes the internal exception of a ContentException tagged with
            // this parser's name before it is reported.
            val contentErr = ContentException(ContentException.Reason.EXCEPTION, "PubGroupParser")

            contentErr.setInternalException(err)
            NewsstandManager.reportException(contentErr)
        }

        // Reached only after an exception has been reported.
        return null
    }
}
