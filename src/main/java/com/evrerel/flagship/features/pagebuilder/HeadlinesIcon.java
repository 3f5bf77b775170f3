/*
 * Has a single abstract method, so a lambda can implement it.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Gives the icon shown after a headline for a label (e.g. subscriber-only), or null for none. */
public interface HeadlinesIcon {
    Drawable getIcon(Context context, String label, float scale);
}
