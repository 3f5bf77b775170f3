/*
 * Template-edition parser that fills in a missing publish epoch after the engine's own parse has
 * run.
 */
package com.sollario.timessdk.data.parser.published

import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser
import com.sollario.timessdk.data.model.PublishedEdition

/**
 * Parses the template editions of published editions: as the engine's template parser, with the
 * publish date read into epochPubDate when the edition gives none, so a downloaded edition is
 * found again under its PublishedEdition.storageKey.
 */
class PublishedEditionParser(editionRules: Any?) : TemplateEditionParser(editionRules) {

    override fun parse(json: String?): TemplateEdition {
        val edition = super.parse(json)
        // A value of 0 is taken to mean the engine found no publish date.
        if (edition.epochPubDate == 0L) {
            // A throwaway PublishedEdition reuses epochPublishDate's digits-then-patterns reading
            // of getDate(), so both sides derive the same number. An unreadable date leaves it at
            // 0.
            edition.epochPubDate = PublishedEdition(publishDate = edition.getDate()).epochPublishDate()
        }
        return edition
    }
}
