/*
 * Rewrites article HTML before it is shown. Each embed the handler's pattern finds is stored in
 * the handler under the page id. In the text, the embed is replaced by a link that carries its
 * index, which the page's JavaScript bridge uses to ask for that embed again.
 */
package com.sollario.timessdk.ui.component.embedding

import com.sollario.reader_sdk.component.embedding.PSEmbeddingManager

/**
 * The reader's embedding manager for template editions: the embeds in multi-column article texts
 * are replaced by a tappable placeholder and kept in [embedHandler], to be shown on tap.
 */
class TemplateEmbeddingManager : PSEmbeddingManager() {

    val embedHandler = TemplateEmbedHandler()

    /**
     * The description with each embed replaced by a placeholder link reading tapText that opens
     * it (through the page's AndroidInterface2.openEmbed); single-column texts are kept as they
     * are. The embeds are added to the page's earlier ones (a page has several articles).
     */
    fun process(description: String?, tapText: String, multiColumn: Boolean, pageId: String): String? {
        if (description == null || !multiColumn) return description
        val matcher = TemplateEmbedHandler.EMBED_PATTERN.matcher(description)
        // This first find only tests whether there is any match; reset rewinds the matcher so the
        // loop starts from the beginning. Text with no embeds is returned unchanged.
        if (!matcher.find()) return description
        matcher.reset()
        val out = StringBuffer()
        while (matcher.find()) {
            val index = embedHandler.addEmbed(pageId, matcher.group())
            val placeholder = "<a class=\"ps-embed\" href=\"javascript:AndroidInterface2.openEmbed($index);\">$tapText</a>"
            // quoteReplacement stops any '$' or backslash in the placeholder, for instance from
            // tapText, being read as a group reference.
            matcher.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(placeholder))
        }
        matcher.appendTail(out)
        return out.toString()
    }
}
