/*
 * Turns one article JSON document into an ArticleModel and its NativeContent. parse reads the
 * top-level fields into a NativeContent, wraps it in the model, and then hands the "items" array
 * to items. items dispatches each entry on its "type" through item and drops unknown types.
 * Media-like entries go through media for their shared url, caption, credit, size and alignment
 * fields. str, strings and putAll turn missing or JSON null values into null or empty results, and
 * date accepts epoch milliseconds or several ISO 8601 forms. Live blog entries call items again,
 * so nested posts follow the same rules, and since the class keeps no state, calls are independent
 * of each other.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.json.AdsAdditionalProperties;
import com.evrerel.flagship.json.GalleryItem;
import com.evrerel.flagship.json.GenericImage;
import com.evrerel.flagship.json.NativeContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads an article from the article service's JSON:
 * <pre>
 * {"id", "url" (canonical), "contentUrl", "shareUrl", "title", "pageTitle", "type" ("article" or
 *  "gallery"), "section", "sectionId", "paywall", "adUnitSuffix", "guid", "published", "modified"
 *  (epoch ms or ISO 8601), "authors": [..], "tags": [..], "tracking": {"sections": [..],
 *  "attributes": {..}}, "ads": {section, subsection, keywords, contentType}, "adTargeting": {..},
 *  "items": [item, ..], "images": [{url, headline, caption, credit}, ..]}
 * </pre>
 * Each item has a "type" (title, kicker, deck, byline, date, text, list, image, video, gallery,
 * pullquote, quote, embed, table, tweet, instagram, author_info, interstitial_link, liveblog, ar,
 * sponsor) with its own fields, and may be marked "belowGap". Items of unknown type are skipped.
 */
public final class ArticleJsonParser {
    /**
     * Tried in order, and the first form that parses wins. SimpleDateFormat.parse(String) accepts
     * a match that stops before the end of the text, so the bare date form must stay last: placed
     * first, it would read "2021-03-04T05:06:07Z" as midnight and lose the time. With this order,
     * that text fails the first form at the missing '.' and is read by the second.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"};

    private ArticleJsonParser() {
    }

    /** The article in json, loaded by sourceUrl. */
    public static ArticleModel parse(String json, String sourceUrl) throws JSONException {
        // Throws JSONException when json is not a JSON object. The reads below use opt methods, so
        // missing fields become null or defaults rather than errors; the exception is a non-object
        // entry in "images", which getJSONObject rejects.
        JSONObject o = new JSONObject(json);
        NativeContent content = new NativeContent();
        content.contentId = str(o, "id");
        content.guid = str(o, "guid");
        content.title = str(o, "title");
        content.pageTitle = str(o, "pageTitle");
        content.canonicalUrl = str(o, "url");
        content.contentUrl = str(o, "contentUrl");
        content.shareUrl = str(o, "shareUrl");
        content.section = str(o, "section");
        content.sectionId = str(o, "sectionId");
        // published and modified may each be a number or a string, and anything date cannot read
        // leaves the field null.
        content.published = date(o.opt("published"));
        content.lastModified = date(o.opt("modified"));
        // A missing "authors" array gives an empty list, not null.
        content.bylines = strings(o.optJSONArray("authors"));
        // authorInfo is created only when there is at least one author. authorNames is the same
        // list object as bylines, not a copy, so a change to one shows in the other.
        if (!content.bylines.isEmpty()) {
            content.authorInfo = new NativeContent.AuthorInfo();
            content.authorInfo.authorNames = content.bylines;
        }
        content.trackingInfo.tags = strings(o.optJSONArray("tags"));
        JSONObject tracking = o.optJSONObject("tracking");
        if (tracking != null) {
            content.trackingInfo.sections = strings(tracking.optJSONArray("sections"));
            // Attribute values are stored as text through optString, so a number 3 becomes "3".
            putAll(tracking.optJSONObject("attributes"), content.trackingInfo.attributes);
        }
        JSONObject ads = o.optJSONObject("ads");
        // adsAdditionalProperties is left untouched unless an "ads" object is present; keys
        // missing inside it become null.
        if (ads != null) {
            AdsAdditionalProperties properties = new AdsAdditionalProperties();
            properties.section = str(ads, "section");
            properties.subsection = str(ads, "subsection");
            properties.keywords = str(ads, "keywords");
            properties.contentType = str(ads, "contentType");
            content.adsAdditionalProperties = properties;
        }
        // Entries are added to the existing map, and keys that are already there are overwritten.
        putAll(o.optJSONObject("adTargeting"), content.adTargeting);

        ArticleModel model = new ArticleModel(content);
        // metadata.id holds the URL the article was loaded by, while the service's own "id" goes
        // to articleId.
        model.metadata.id = sourceUrl;
        model.articleId = content.contentId;
        model.title = content.title;
        // "type" defaults to "article" when missing; any other value is kept as given.
        model.type = o.optString("type", "article");
        model.sourceSection = content.section;
        model.paywallLevel = str(o, "paywall");
        model.adUnitSuffix = str(o, "adUnitSuffix");
        model.date = content.getLastModified();
        // Body items keep their JSON order, but entries of unknown type are dropped, so
        // model.items can be shorter than the array.
        model.items.addAll(items(o.optJSONArray("items"), sourceUrl));
        JSONArray images = o.optJSONArray("images");
        // The null check in the loop condition makes a missing "images" array yield no images;
        // missing fields of an entry become null.
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            AttachedImageItem item = new AttachedImageItem();
            item.url = str(image, "url");
            item.headline = str(image, "headline");
            item.caption = str(image, "caption");
            item.credit = str(image, "credit");
            model.images.add(item);
        }
        return model;
    }

    /**
     * Walks array in order, converts each entry with item and skips the nulls it returns; a null
     * array gives an empty list. belowGap is set here, after the type-specific conversion, so
     * every item type gets it, and it is false when absent. A non-object entry throws
     * JSONException. The top-level body and each live blog entry both go through this method.
     */
    static List<ContentItem> items(JSONArray array, String articleUrl) throws JSONException {
        List<ContentItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ContentItem item = item(o, articleUrl);
            if (item != null) {
                item.belowGap = o.optBoolean("belowGap");
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Chooses the model by the entry's "type" string. A missing type reads as "" and, like any
     * unlisted value, falls to default and returns null. Each case reads only its own fields, and
     * str turns absent keys into null.
     */
    private static ContentItem item(JSONObject o, String articleUrl) throws JSONException {
        switch (o.optString("type")) {
            case "title": {
                TitleModel item = new TitleModel();
                item.title = str(o, "text");
                return item;
            }
            case "kicker": {
                KickerModel item = new KickerModel();
                item.content = str(o, "text");
                // Kicker text is always marked plain text, while "text" items default to HTML.
                item.mimeType = "text/plain";
                return item;
            }
            case "deck": {
                DeckModel item = new DeckModel();
                item.text = str(o, "text");
                return item;
            }
            case "byline": {
                BylineModel item = new BylineModel();
                item.byline = str(o, "text");
                return item;
            }
            case "date": {
                DateModel item = new DateModel();
                item.date = date(o.opt("date"));
                item.subtype = str(o, "subtype");
                return item;
            }
            case "text": {
                // "mime" defaults to "text/html" when absent.
                TextItem item = new TextItem(str(o, "content"), o.optString("mime", "text/html"));
                item.typeface = str(o, "typeface");
                return item;
            }
            case "list": {
                TextList item = new TextList();
                // A missing "items" array gives an empty list, null entries are dropped, and
                // "ordered" is false when absent.
                item.items = strings(o.optJSONArray("items"));
                item.ordered = o.optBoolean("ordered");
                item.typeface = str(o, "typeface");
                return item;
            }
            case "image": {
                // The tap target is an image built from the same url.
                MediaItem item = media(new MediaItem(), o);
                item.media = new GenericImage(item.url);
                return item;
            }
            case "video": {
                // "inline" chooses the subclass that plays in place. The JSON fields are copied
                // twice, once onto the row item and once onto the VideoData that media holds, so
                // both carry the same url, caption and size.
                PlayableMediaItem item = media(o.optBoolean("inline")
                        ? new InlinePlayableMediaContentItem() : new PlayableMediaItem(), o);
                VideoData video = media(new VideoData(), o);
                video.source = str(o, "source");
                video.videoId = str(o, "id");
                item.media = video;
                return item;
            }
            case "gallery": {
                // The parent's fields are read first from the gallery entry itself; the first
                // photo may then override some of them.
                GalleryParentItem item = media(new GalleryParentItem(), o);
                item.galleryUrl = str(o, "url");
                item.isEmbedded = o.optBoolean("embedded");
                JSONArray photos = o.optJSONArray("images");
                // Each photo is read with the same media rules and tagged with the parent's
                // galleryUrl, which is the gallery entry's own "url".
                for (int i = 0; photos != null && i < photos.length(); i++) {
                    GalleryChildItem child = media(new GalleryChildItem(), photos.getJSONObject(i));
                    child.galleryUrl = item.galleryUrl;
                    item.galleryItems.add(child);
                }
                // the gallery shows as its first photo
                if (!item.galleryItems.isEmpty()) {
                    GalleryChildItem first = item.galleryItems.get(0);
                    item.url = first.url;
                    item.aspectRatio = first.aspectRatio;
                    item.sizePolicy = first.sizePolicy;
                    if (item.caption == null) {
                        item.caption = first.caption;
                    }
                    if (item.photographercredit == null) {
                        item.photographercredit = first.photographercredit;
                    }
                }
                // Built after the override, so the tap target uses the first photo's url whenever
                // the gallery has a photo.
                item.media = new GalleryItem(item.galleryUrl, item.url);
                return item;
            }
            case "pullquote": {
                PullQuoteItem item = new PullQuoteItem();
                // optString gives "" rather than null when text is missing, unlike caption.
                item.text = o.optString("text");
                item.caption = str(o, "caption");
                return item;
            }
            case "quote": {
                QuoteItem item = new QuoteItem();
                item.text = o.optString("text");
                // "style" defaults to "blockquote" when absent.
                item.quoteType = o.optString("style", "blockquote");
                return item;
            }
            case "embed": {
                EmbedModel item = new EmbedModel();
                // The provider defaults to "generic", and content is "" when missing.
                item.type = o.optString("provider", "generic");
                item.content = o.optString("content");
                return item;
            }
            case "table": {
                TableModel item = new TableModel();
                JSONArray header = o.optJSONArray("header");
                // Header cells are flagged as header; a missing header leaves the list empty.
                for (String cell : strings(header)) {
                    item.header.add(new TableCellModel(cell, true));
                }
                JSONArray rows = o.optJSONArray("rows");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    List<TableCellModel> row = new ArrayList<>();
                    // A row that is not an array becomes an empty row, which is still added so
                    // that row positions match the JSON.
                    for (String cell : strings(rows.optJSONArray(i))) {
                        row.add(new TableCellModel(cell, false));
                    }
                    item.rows.add(row);
                }
                return item;
            }
            case "tweet": {
                TwitterItem item = media(new TwitterItem(), o);
                // Replaces the caption that media read from "caption" with the post's "text", or
                // with null when "text" is absent.
                item.caption = str(o, "text");
                item.author = str(o, "author");
                return item;
            }
            case "instagram": {
                InstagramPlayableItem item = media(new InstagramPlayableItem(), o);
                item.link = str(o, "link");
                return item;
            }
            case "author_info": {
                AuthorInfoModel item = new AuthorInfoModel();
                item.bio = str(o, "bio");
                return item;
            }
            case "interstitial_link": {
                InterstitialLinkModel item = new InterstitialLinkModel();
                item.text = str(o, "text");
                item.url = str(o, "url");
                return item;
            }
            case "liveblog": {
                LiveBlogModel item = new LiveBlogModel();
                JSONArray entries = o.optJSONArray("entries");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    JSONObject e = entries.getJSONObject(i);
                    LiveBlogEntryModel entry = new LiveBlogEntryModel();
                    // An entry without an "id" gets its position in the array as its id; for
                    // example, the third entry gets 2.
                    entry.id = e.optLong("id", i);
                    Date time = date(e.opt("timestamp"));
                    // A missing or unreadable timestamp becomes 0 rather than null.
                    entry.timestamp = time == null ? 0 : time.getTime();
                    entry.author = str(e, "author");
                    // Recurses through items, so an entry's posts follow the same type rules and
                    // belowGap handling as the body.
                    entry.postItems.addAll(items(e.optJSONArray("items"), articleUrl));
                    item.entries.add(entry);
                }
                return item;
            }
            case "ar": {
                ArticleARModelItem item = media(new ArticleARModelItem(), o);
                // id is the item's own "id", kept apart from the media url.
                item.id = str(o, "id");
                return item;
            }
            case "sponsor": {
                SponsorModel item = new SponsorModel();
                item.label = str(o, "label");
                item.headline = str(o, "headline");
                item.url = str(o, "url");
                // The logo URL is read from "image".
                item.imageUrl = str(o, "image");
                return item;
            }
            // Unknown types return null, and items drops them.
            default:
                return null;
        }
    }

    /**
     * Fills the fields all media items share and returns the same object, so callers can construct
     * and fill an item in one expression. "width" and "height" are stored only when the key
     * exists, and a present but non-numeric value becomes 0. "left" gives alignment 1, "right"
     * gives 2 and anything else gives 0; fullWidth is true only for 0.
     */
    private static <T extends MediaItem> T media(T item, JSONObject o) {
        item.url = str(o, "url");
        item.caption = str(o, "caption");
        item.photographercredit = str(o, "credit");
        item.aspectRatio = o.has("width") ? o.optInt("width") : null;
        item.sizePolicy = o.has("height") ? o.optInt("height") : null;
        String align = o.optString("align");
        item.alignment = "left".equals(align) ? 1 : "right".equals(align) ? 2 : 0;
        item.fullWidth = item.alignment == 0;
        return item;
    }

    private static String str(JSONObject o, String name) {
        // isNull is true for an absent key and for JSON null, so both give null; other values,
        // numbers included, come back as their text.
        return o.isNull(name) ? null : o.optString(name, null);
    }

    /**
     * A null array gives an empty list; JSON null entries are skipped and other entries are kept
     * as text.
     */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!array.isNull(i)) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Copies every key of from into to as text and overwrites equal keys; a null from changes
     * nothing.
     */
    private static void putAll(JSONObject from, java.util.Map<String, String> to) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.optString(key));
        }
    }

    /** A date given as epoch ms or as ISO 8601 text; null when missing or unreadable. */
    static Date date(Object value) {
        // Numbers are epoch milliseconds, and longValue truncates a fractional value.
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        // Any other type, including null, gives null.
        if (!(value instanceof String)) {
            return null;
        }
        for (String pattern : DATE_FORMATS) {
            // A new formatter for each attempt means no formatter is shared between calls. Every
            // form is read in UTC, so a form without its own zone, such as a bare date, means
            // midnight UTC.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse((String) value);
            } catch (ParseException | IllegalArgumentException e) {
                // try the next form
            }
        }
        // Reached only when no form could parse the text.
        return null;
    }
}
