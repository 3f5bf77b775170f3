/*
 * Fixes the alignment to left and sets the item type string for every story-list story.
 */
package com.evrerel.flagship.features.sections.model;

/** A story of a story list: shown like a homepage story, without caption. */
public class StoryListStory extends HomepageStory {
    public StoryListStory() {
        super(Alignment.LEFT, ItemType.STORY_LIST_STORY.toString());
    }
}
