package com.sollario.timessdk.data.model

import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

/**
 * One edition as the published-editions feed lists it (an entry of a section's "editions" array,
 * read by Gson under these field names). A downloaded edition is saved to a file with Java
 * serialization: [PubgihhheEdition] is the older form of this class, without the content model,
 * download progress and download date.
 */
open class PublishedEdition(
    @JvmField var accountGuid: String? = null,
    @JvmField var applicationGuid: String? = null,
    @JvmField var name: String? = null,
    @JvmField var description: String? = null,
    @JvmField var editionGuid: String = "",
    @JvmField var publicationGuid: String? = null,
    @JvmField var publishDate: String? = null,
    @JvmField var imageUrl: String? = null,
    @JvmField var thumbnailUrl: String? = null,
    @JvmField var pageCount: Int? = null,
    @JvmField var isLatest: Boolean? = null,
    @JvmField var isArchived: Boolean? = null,
    @JvmField var editionDate: String? = null,
    @JvmField var lastModified: Long? = null,
    @JvmField var sectionName: String? = null,
    @JvmField var title: String? = null,
    @JvmField var publishedGuid: String? = null,
    @JvmField var type: String? = null,
    @JvmField var url: String? = null,
    @JvmField var version: Int? = null,
    @JvmField var zipUrl: String? = null,
    @JvmField var zipSize: Long? = null,
    @JvmField var label: String? = null,
    @JvmField var contentModel: PublishedEditionContentModel? = null,
    @JvmField var downloadProgress: Int? = null,
    @JvmField var contents: ArrayList<PublishedEditionContentsModelItem>? = null,
    @JvmField var downloadDate: Long? = null
) : IBrowsable, Serializable {

    /** The edition's pull-out sections, when the feed lists them. */
    @JvmField var pullouts: ArrayList<TemplatePullout?>? = null

    /** The published version of the edition: its published guid, else the edition guid. */
    val guid: String
        get() = publishedGuid ?: editionGuid

    val editionId: String
        get() = editionGuid

    val publicationId: String?
        get() = publicationGuid

    val publishedDate: String?
        get() = publishDate

    /** The key downloads of this published version are tracked under. */
    fun getDownloadId(): String? = guid

    /** The key of the downloaded template edition of this published version. */
    val templateKey: String
        get() = guid

    /**
     * The file a downloaded edition is saved under: the edition guid followed by the publish
     * date in epoch milliseconds, as the template edition's guid and epochPubDate give it.
     */
    val storageKey: String
        get() = editionGuid + epochPublishDate()

    /** Where the edition's downloaded files are kept, under the app's files folder. */
    val rootFolder: String
        get() = "ps_editions"

    val editionFolder: String?
        get() = publicationGuid

    val contentFolder: String
        get() = editionGuid

    /** The publish date in epoch milliseconds, or 0 when it can't be read. */
    fun epochPublishDate(): Long {
        val date = publishDate ?: editionDate ?: return 0L
        if (date.all { it.isDigit() }) return date.toLongOrNull() ?: 0L
        for (pattern in DATE_PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.ROOT)
                format.timeZone = TimeZone.getTimeZone("UTC")
                return format.parse(date)?.time ?: continue
            } catch (e: Exception) {
                // try the next pattern
            }
        }
        return 0L
    }

    /** Whether the name is shown instead of the date (an edition with a label or name of its own). */
    fun isNameDisplayed(): Boolean = !label.isNullOrEmpty() || !name.isNullOrEmpty()

    override fun getId(): String = guid

    override fun getName(): String? = name ?: title

    override fun getDisplayName(): String? = label ?: name ?: title

    override fun getDate(): String? = publishDate ?: editionDate

    override fun getLastModified(): Long = lastModified ?: 0L

    override fun getImage(): String? = thumbnailUrl ?: imageUrl

    override fun getEditionGuid(): String = editionGuid

    override fun getPubGuid(): String? = publicationGuid

    override fun shouldUseCustomName(): Boolean = !label.isNullOrEmpty()

    companion object {
        private const val serialVersionUID = 2L
        private val DATE_PATTERNS = arrayOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd")
    }
}
