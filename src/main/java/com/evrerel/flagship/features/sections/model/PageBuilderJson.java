/*
 * Builds one shared Gson whose factory steps in only where a field or list element is declared as
 * Item or BaseFeatureItem. The factory parses that JSON object, reads its "item_type", picks a
 * concrete class with itemClass or featureItemClass, and hands the object to Gson's reflective
 * adapter for that class. Nested lists are declared as the same base types, so the choice repeats
 * at every level of the page.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads page-builder JSON. Items and feature items are read into the class their "item_type"
 * names: "chain", "column", "homepage/story" or "story", "story-list/story",
 * "page/breaking-news-bar", "posttv/live-main" or "posttv/live-bar"; any other item with an
 * "items" list is a Feature. Feature items: "ad", "live-blog", "live-image", else a FeatureItem.
 */
public final class PageBuilderJson {

    /**
     * Gson instances are thread-safe once built, so this single instance can serve every parse.
     */
    public static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new PolymorphicFactory()).create();

    private PageBuilderJson() {
    }

    public static PageBuilderAPIResponse parse(String json) {
        return GSON.fromJson(json, PageBuilderAPIResponse.class);
    }

    /** The class an item of the given type and JSON is read into. */
    public static Class<? extends Item> itemClass(String itemType, JsonObject json) {
        // A null type skips the switch and falls through to the "items" check.
        if (itemType != null) {
            switch (itemType) {
                case "chain":
                    return Chain.class;
                case "column":
                    return Column.class;
                case "homepage/story":
                case "story":
                    return HomepageStory.class;
                case "story-list/story":
                    return StoryListStory.class;
                case "page/breaking-news-bar":
                    return BreakingNewsItemPageBuilder.class;
                case "posttv/live-main":
                case "posttv/live-bar":
                    return LiveVideoItemPageBuilder.class;
                default:
                    break;
            }
        }
        // Unknown types are sorted by shape: {"item_type":"x","items":[]} becomes a Feature, while
        // the same object with no "items", or with "items" as an object, stays a plain Item.
        return json.has("items") && json.get("items").isJsonArray() ? Feature.class : Item.class;
    }

    /** The class a feature item of the given type is read into. */
    public static Class<? extends BaseFeatureItem> featureItemClass(String itemType) {
        // The literal comes first in each comparison, so a null type yields FeatureItem.
        if ("ad".equals(itemType)) {
            return AdItem.class;
        } else if ("live-blog".equals(itemType)) {
            return LiveBlogFeatureItem.class;
        } else if ("live-image".equals(itemType)) {
            return LiveImageFeatureItem.class;
        }
        return FeatureItem.class;
    }

    /** Picks the subclass from "item_type" when reading, and writes each value as its own class. */
    static final class PolymorphicFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            // Only the exact base types are handled, so a field declared as a subclass such as
            // FeatureItem goes straight to the reflective adapter with no type lookup.
            if (raw != Item.class && raw != BaseFeatureItem.class) {
                return null;
            }
            // Passing this factory as the one to skip makes getDelegateAdapter return the next
            // adapter in line, so the delegate never comes back here and cannot recurse.
            final TypeAdapterFactory skip = this;
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // Looks up the adapter by the value's runtime class, so a HomepageStory held
                    // in an Item field is written with its subclass fields.
                    TypeAdapter<T> delegate = (TypeAdapter<T>) gson.getDelegateAdapter(skip, TypeToken.get(value.getClass()));
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The whole element is read into a tree first because the type key can sit
                    // anywhere in the object and must be known before a class is chosen.
                    JsonElement element = Streams.parse(in);
                    if (element == null || element.isJsonNull()) {
                        return null;
                    }
                    // Each entry must be a JSON object, and getAsJsonObject throws for an array or
                    // a primitive.
                    JsonObject json = element.getAsJsonObject();
                    JsonElement typeElement = json.get("item_type");
                    // A missing or non-primitive item_type gives null, which both class pickers
                    // accept, while a numeric type such as 3 becomes the string "3".
                    String itemType = typeElement != null && typeElement.isJsonPrimitive() ? typeElement.getAsString() : null;
                    Class<?> target = raw == Item.class ? itemClass(itemType, json) : featureItemClass(itemType);
                    TypeAdapter<?> delegate = gson.getDelegateAdapter(skip, TypeToken.get(target));
                    // The tree still holds item_type, so the chosen class also receives it in its
                    // own field.
                    return (T) delegate.fromJsonTree(json);
                }
            };
        }
    }
}
