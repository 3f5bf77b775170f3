/*
 * Abstract base that reads four sharing strings from resources once at construction and exposes
 * them as public properties for subclasses.
 */
package com.sollario.timessdk.util

import android.content.Context
import com.spreedinc.providers.talrotia.ladailynews.R

abstract class ShareTemplate(val context: Context) {

    val readerBody = context.getString(R.string.ps_defaults_sharing_reader_body)
    val readerArticleBody = context.getString(R.string.ps_defaults_sharing_reader_article_body)
    val readerSubject = context.getString(R.string.ps_defaults_sharing_reader_subject)
    val articleBody = context.getString(R.string.ps_defaults_sharing_article_body)
}
