/*
 * Listener for the stages of a published-edition download, with several callbacks for the same
 * stage. The static helpers announce a stage by calling every name of that stage in a fixed order.
 * A listener should override one name per stage, or it will hear that stage more than once.
 */
package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;

/**
 * Hears how the download of a published edition goes. Listeners override the callbacks they need
 * (several are names for the same step); the static methods tell a listener of a step under all
 * its names.
 */
public interface IPublishedEditionListener {

    /** The edition was put in the download queue. */
    default void onEditionQueued(PublishedEditionContentModel contentModel) {}

    /**
     * Same step as onEditionQueued; queued() calls both.
     */
    default void onDownloadStarted(PublishedEditionContentModel contentModel) {}

    /** The edition's files are being fetched. */
    default void onEditionDownloading(PublishedEditionContentModel contentModel) {}

    /** The edition's content listing is known (or changed). */
    default void onContentLoaded(PublishedEditionContentModel contentModel) {}

    default void onContentModelUpdated(PublishedEditionContentModel contentModel) {}

    default void onContentUpdated(PublishedEditionContentModel contentModel) {}

    /** The edition's content is ready to be read. */
    default void onContentReady(PublishedEditionContentModel contentModel) {}

    /** Progress: files done of all files, and bytes (or percent) done of all. */
    default void onProgress(String id, int current, int total, int curBytes, int allBytes) {}

    /**
     * Same step as onProgress, given the same arguments by progress().
     */
    default void onDownloadProgress(String key, int index, int count, int progress, int max) {}

    /** The edition is downloaded; the class is the kind of edition it was read as. */
    default void onEditionDownloaded(Class<?> editionClass) {}

    default void onDownloadCompleted(Class<?> editionClass) {}

    /**
     * No static helper covers failures.
     */
    default void failed(ContentException exception) {}

    static void queued(IPublishedEditionListener listener, PublishedEditionContentModel model) {
        listener.onEditionQueued(model);
        listener.onDownloadStarted(model);
    }

    /**
     * All four content callbacks fire for one downloading step, in this order.
     */
    static void downloading(IPublishedEditionListener listener, PublishedEditionContentModel model) {
        listener.onEditionDownloading(model);
        listener.onContentLoaded(model);
        listener.onContentModelUpdated(model);
        listener.onContentUpdated(model);
    }

    /**
     * The fraction goes through as a percent out of 100 in both forms: done 3, total 10 and
     * percent 30 give onProgress(id, 3, 10, 30, 100).
     */
    static void progress(IPublishedEditionListener listener, String id, int done, int total, int percent) {
        listener.onProgress(id, done, total, percent, 100);
        listener.onDownloadProgress(id, done, total, percent, 100);
    }

    /**
     * Both completion names get the same edition class.
     */
    static void downloaded(IPublishedEditionListener listener, Class<?> editionClass) {
        listener.onEditionDownloaded(editionClass);
        listener.onDownloadCompleted(editionClass);
    }
}
