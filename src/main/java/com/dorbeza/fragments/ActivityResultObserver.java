/*
 * One Observer type for several LiveData sources, with kind choosing the effect. target is cast to
 * the type that kind expects, so pairing a kind with the wrong target throws ClassCastException on
 * the first value. A kind of 2, 3, 4 or anything else unlisted only logs.
 */
package com.dorbeza.fragments;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.TrendingItems;
import com.selrator.BaseMainActivity;

/**
 * One Observer class for several LiveData results; kind picks what the new value does to target.
 * Kind 1: the social sign-in's custom tab closed without signing in (111), so the sign-in screen
 * (target) closes.
 * Kind 5: the trending bar's items changed, so the main screen (target) tags the bar's stories
 * with their links and opens the one tapped.
 * Kind 6: an article was read, so a section layout (target) redraws its read marks.
 */
public final class ActivityResultObserver implements Observer<Object> {
    /**
     * Typed as Object so one class serves every kind; each case does its own cast.
     */
    public final Object target;
    public final int kind;

    public ActivityResultObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 1:
                // Comparing from the Integer side means a null or non-Integer value does not
                // throw; it just leaves the screen open.
                if (Integer.valueOf(111).equals(value)) {
                    ((android.app.Activity) target).finish();
                }
                break;
            // The value is cast to TrendingItems and passed on unchanged; a null value goes
            // through as null.
            case 5:
                ((BaseMainActivity) target).setTrendingItems((TrendingItems) value);
                break;
            // The value itself is ignored; any change redraws the whole list.
            case 6:
                ((SectionLayoutView) target).adapter.notifyDataSetChanged();
                break;
            default:
                Log.w("ActivityResultObserver", "no handler for kind " + kind);
                break;
        }
    }
}
