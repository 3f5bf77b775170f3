package com.evrerel.flagship.features.articles.models;

/** The marker of the story gap, placed between the lead and the items below the gap. */
public class StoryGapItem {
}
