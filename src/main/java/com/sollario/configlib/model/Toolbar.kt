/*
 * A fixed record of one toolbar's config, apart from three mutable fields (config, puzzles and
 * allCaps). Aliases give the reader screens their bars by page kind. The config property resolves
 * its bar at each read. For example, with config never set, page null and article A, it returns A;
 * setting config back to null restores that fallback. shadowOpacity is NaN unless given, so test
 * it with isNaN rather than equality.
 */
package com.sollario.configlib.model

/**
 * A toolbar of the e-newspaper config: the bar configs it uses on each kind of screen (articles,
 * bookmarked articles, pages, adverts, replica articles and pages, PDFs), its colours (config
 * colour strings), items, paddings, keylines, shadow and alternative headers.
 */
class Toolbar(
    val article: ToolbarConfig? = null,
    val backgroundColour: String? = null,
    val bookmarkArticle: ToolbarConfig? = null,
    val buttonColour: String? = null,
    val highlightColour: String? = null,
    val items: List<ToolbarItem>? = null,
    val keyline: Keyline? = null,
    val leftItemPadding: Padding? = null,
    val padding: Padding? = null,
    val page: ToolbarConfig? = null,
    val advert: ToolbarConfig? = null,
    val replicaArticle: ToolbarConfig? = null,
    val replicaPage: ToolbarConfig? = null,
    val rightItemPadding: Padding? = null,
    val roundedCorners: List<Any>? = null,
    val shadowOpacity: Double = Double.NaN,
    val shadowRadius: Int = 0,
    val alternative: Alternative? = null,
    val articlePopOverHeader: ArticlePopOverHeader? = null,
    val footerColour: String? = null,
    val headerLogo: String? = null,
    val homeHeight: String? = null,
    val keylineTop: Keyline? = null,
    val naturalHeight: String? = null,
    val readerHeader: ArticlePopOverHeader? = null,
    val middleItemPadding: Padding? = null,
    val pdf: ToolbarConfig? = null,
    val defaultTitle: String? = null,
    val defaultConfig: ToolbarConfig? = null
) {
    /** The bar the replica reader shows: the one set, else the page bar, else the article bar. */
    var config: ToolbarConfig? = null
        get() = field ?: page ?: article

    /** The bar of articles of the puzzles section. */
    var puzzles: ToolbarConfig? = null

    /** Whether the bar's and its browsers' titles are shown in capitals. */
    var allCaps: Boolean = false

    // The bars by kind of page, as the reader screens name them.
    val articleConfig: ToolbarConfig? get() = article
    val advertConfig: ToolbarConfig? get() = advert
    val sectionConfig: ToolbarConfig? get() = page
    /**
     * replicaConfig reads replicaPage, not replicaArticle, and sectionConfig reads page.
     */
    val replicaConfig: ToolbarConfig? get() = replicaPage
    val bookmarkConfig: ToolbarConfig? get() = bookmarkArticle
    /**
     * Only puzzlesConfig reads a mutable field, and it stays null until puzzles is set.
     */
    val puzzlesConfig: ToolbarConfig? get() = puzzles
    /**
     * Returns the general padding, not the left, middle or right item padding.
     */
    val itemsPadding: Padding? get() = padding
}
