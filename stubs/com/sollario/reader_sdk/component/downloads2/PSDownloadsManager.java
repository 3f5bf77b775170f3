// Stand-in for the downloads manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.downloads2;

import android.content.Context;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.util.HashMap;

/** Downloads single feeds for the newsstand, and starts queued edition downloads. */
public class PSDownloadsManager {
    /** Keys of a download result. */
    public static final String KEY_URL = "url";
    public static final String KEY_RESPONSE = "response";

    private final ReaderManager readerManager;

    public PSDownloadsManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    /** Reads the url and gives {"url": url, "response": body}. */
    public void download(Context context, String url, ContentOptions options, IContentManager.IContentListener<? super HashMap<String, String>> listener) {
        PSContentManager contentManager = (PSContentManager) readerManager.getContentManager();
        contentManager.readText(url, (text, error) -> {
            if (error != null) {
                listener.failed(error);
            } else {
                HashMap<String, String> result = new HashMap<>();
                result.put(KEY_URL, url);
                result.put(KEY_RESPONSE, text);
                listener.deliverContent(result);
            }
        });
    }

    /** Starts the edition downloads that are waiting (e.g. for Wi-Fi). */
    public void startDownloads() {
        PSThreadManager.getInstance().submit(() -> readerManager.getEditionManager().startQueued());
    }
}
