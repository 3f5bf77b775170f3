/*
 * A plain holder with public fields that all start as null.
 */
package com.dorbeza.widgets;

/**
 * A headline of the home-screen widget: its title, picture URL and the article URL it opens.
 */
public class WidgetArticleModel {
    public String title;
    public String imageUrl;
    public String url;
}
