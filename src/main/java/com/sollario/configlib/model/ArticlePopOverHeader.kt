package com.sollario.configlib.model

/** The header over an article pop-over (or the reader): its tab actions. */
class ArticlePopOverHeader(val actions: List<TemplateAction>?)
