/*
 * An enum can implement this, since its built-in name() fits the first method.
 */
package com.sollario.downloads.components;

import android.content.Context;

/**
 * A kind of download or content error: its constant name and the message shown to the user.
 */
public interface BaseError {

    String name();

    String getUserMsg(Context context);
}
