package com.sollario.timessdk.util

/** What a reader share is of: an edition's page, an article, or a section (contents) page. */
enum class SharedTypes { EditionPage, TemplateArticle, TemplateSection }
