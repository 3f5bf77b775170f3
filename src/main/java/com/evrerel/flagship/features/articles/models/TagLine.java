package com.evrerel.flagship.features.articles.models;

/** The tag line row closing an article's body. */
public class TagLine {
}
