package com.sollario.timessdk.util

/** What is told of a shared article or page: its title, link, section, ids, author, times, page number, edition and publication. */
class ReaderShare(
    val title: String? = null,
    val shareLink: String? = null,
    val articleSource: String? = null,
    val articleID: String? = null,
    val articleAuthor: String? = null,
    val articleTime: String? = null,
    val pageID: String? = null,
    val pageTime: String? = null,
    val pageNum: String? = null,
    val editionName: String? = null,
    val publicationName: String? = null
)
