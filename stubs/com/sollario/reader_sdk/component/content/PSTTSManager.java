// Stand-in for com.sollario.reader_sdk.component.content.PSTTSManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.text_to_speech.TTSData;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

/**
 * Fetches the audio for read-aloud: a page's recorded audio comes from its URL through the content
 * manager. There is no speech service, so text without recorded audio fails with UNKNOWN.
 */
public class PSTTSManager {
    private static final String TAG = "PS_TTSManager";

    private final PSContentManager contentManager;
    private ByteContent lastAudio;

    public PSTTSManager(PSContentManager contentManager) {
        this.contentManager = contentManager;
    }

    /** Reads the audio at the url and gives it as bytes. */
    public static void fetchSpeech(PSTTSManager manager, String url, IContentManager.IContentListener<? super ByteContent> listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                ByteContent audio = new ByteContent(url, url, manager.contentManager.readBytes(url));
                manager.lastAudio = audio;
                PSThreadManager.getInstance().submitOnUiThread(() -> listener.deliverContent(audio));
            } catch (ContentException e) {
                PSThreadManager.getInstance().submitOnUiThread(() -> listener.failed(e));
            }
        });
    }

    /** Gives the audio of the data: its recorded audio when it has one. */
    public static void synthesizeSpeech(PSTTSManager manager, TTSData data, IContentManager.IContentListener<? super ByteContent> listener) {
        if (data != null && data.audioUrl != null) {
            fetchSpeech(manager, data.audioUrl, listener);
        } else {
            listener.failed(new ContentException(ContentException.Reason.UNKNOWN, TAG));
        }
    }

    /** Gives the listener the audio fetched last, or fails with MISSING_CACHE when there is none. */
    public static void notifyContentListener(PSTTSManager manager, IContentManager.IContentListener<? super ByteContent> listener) {
        if (manager.lastAudio != null) listener.deliverContent(manager.lastAudio);
        else listener.failed(new ContentException(ContentException.Reason.MISSING_CACHE, TAG));
    }
}
