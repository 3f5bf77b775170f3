/*
 * Holds the spinner view unchanged. It overrides neither bind nor recycle, so it looks the same
 * whatever item it gets.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;

/** The spinner cell shown below a section while its layout is still being computed. */
public class ProgressViewHolder extends SectionLayoutView.VH {
    public ProgressViewHolder(View view) {
        super(view);
    }
}
