/*
 * Builds a plain-text send intent with the title as subject and the link as text, wraps it in a
 * chooser titled the same, and starts it from the held context.
 */
package com.evrerel.view.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/** Shares links (a story, a photo) through the system's share sheet. */
public class ShareService {
    private final Context context;

    public ShareService(Context context) {
        this.context = context;
    }

    /** Offers url, titled title, to the apps that take shared text; false when none can. */
    public boolean share(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null link shares nothing.
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
