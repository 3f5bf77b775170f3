/*
 * Builds share texts by filling in placeholders. The title pattern comes from readerSubject, and
 * the message from readerBody for edition pages or readerArticleBody otherwise. Every text runs
 * through the same chain of replacements.
 */
package com.sollario.timessdk.util

import android.content.Context
import com.sollario.configlib.model.ConfigModel

/**
 * The title and message of a reader share, from the sharing texts: their placeholders
 * ({{{title}}}, {{{url}}}, {{{source}}}, {{{author}}}, {{{time}}}, {{{page}}}, {{{edition}}},
 * {{{publication}}}, {{{shortcode}}}) are filled from the share (missing ones stay empty).
 */
class ReaderShareTemplate(context: Context, val configModel: ConfigModel?, val share: ReaderShare) : ShareTemplate(context) {

    /** The pattern of a shared page's title. */
    val titleTemplate: String
        get() = readerSubject

    fun buildTitle(template: String): String = fill(template)

    /** An article or section is told of with its title; an edition page with its page. */
    fun buildMessage(type: SharedTypes): String = fill(if (type == SharedTypes.EditionPage) readerBody else readerArticleBody)

    /**
     * Each placeholder is replaced in turn and the result is trimmed: "{{{title}}} {{{url}}}" with
     * title Budget and no link gives "Budget". {{{time}}} takes the article time, then the page
     * time; {{{shortcode}}} takes the config's app code.
     */
    private fun fill(template: String): String = template
        .replace("{{{title}}}", share.title ?: "")
        .replace("{{{url}}}", share.shareLink ?: "")
        .replace("{{{source}}}", share.articleSource ?: "")
        .replace("{{{author}}}", share.articleAuthor ?: "")
        .replace("{{{time}}}", share.articleTime ?: share.pageTime ?: "")
        .replace("{{{page}}}", share.pageNum ?: "")
        .replace("{{{edition}}}", share.editionName ?: "")
        .replace("{{{publication}}}", share.publicationName ?: "")
        .replace("{{{shortcode}}}", configModel?.app?.code ?: "")
        .trim()
}
