// Stand-in for com.sollario.reader_sdk.component.sharing.PSSharingManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;

import java.io.File;

/** Shares pages and articles through the system share sheet; links can follow a URL mask. */
public class PSSharingManager {
    public final Context context;
    private String urlMask;
    private boolean urlMasking;

    public PSSharingManager(Context context) {
        this.context = context;
    }

    public PSSharingManager(IReaderManager manager) {
        this(manager != null ? manager.getApplicationContext() : null);
    }

    public String getUrlMask() { return urlMasking ? urlMask : null; }
    public void setUrlMask(String urlMask) { this.urlMask = urlMask; }
    public void enableUrlMasking(boolean enabled) { urlMasking = enabled; }

    /**
     * Opens the share sheet with the title, description and link; image is a file path or Uri to
     * attach (or null), extra an id or view of the caller (unused by the sheet).
     */
    public void share(Context context, String title, String description, String link, Object image, Object extra) {
        Context from = context != null ? context : this.context;
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(description)) text.append(description);
        if (!TextUtils.isEmpty(link)) text.append(text.length() > 0 ? "\n" : "").append(link);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Uri imageUri = image instanceof Uri ? (Uri) image
                : image instanceof String && new File((String) image).isFile() ? Uri.fromFile(new File((String) image)) : null;
        if (imageUri != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(chooser);
    }

    /** Opens the mail app with a message to the address, with the subject and body given. */
    public void email(Context context, String address, String subject, String body) {
        Context from = context != null ? context : this.context;
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(address)));
        if (!TextUtils.isEmpty(subject)) mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!TextUtils.isEmpty(body)) mail.putExtra(Intent.EXTRA_TEXT, body);
        mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(mail);
    }
}
