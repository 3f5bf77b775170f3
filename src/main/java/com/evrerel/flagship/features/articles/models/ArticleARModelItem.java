/*
 * Built by the parser's "ar" case, which fills the shared media fields first and then sets id from
 * the item's "id".
 */
package com.evrerel.flagship.features.articles.models;

/** An augmented-reality scene: url is its bundle (a zip archive), id names its download. */
public class ArticleARModelItem extends MediaItem {
    public String id;

    public String getId() {
        return id;
    }
}
