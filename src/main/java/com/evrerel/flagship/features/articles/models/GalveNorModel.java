package com.evrerel.flagship.features.articles.models;

/** The row of the article's audio (text-to-speech) player. */
public class GalveNorModel {
}
