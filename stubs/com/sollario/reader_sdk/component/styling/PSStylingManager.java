// Stand-in for the styling manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.styling;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.utilities.ColourUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours by name: those set (from the config), else a colour resource of that name, else the
 * caller's default. Fonts by name: a font resource of that name, else the default typeface.
 */
public class PSStylingManager implements IStylingManager {
    private final ReaderManager readerManager;
    private final Context context;
    private final Map<String, Integer> colours = new HashMap<>();

    public PSStylingManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
        this.context = readerManager.getApplicationContext();
    }

    @Override
    public synchronized int getColor(String name, int defaultColour) {
        Integer set = colours.get(name);
        if (set != null) return set;
        int id = name != null ? context.getResources().getIdentifier(name, "color", context.getPackageName()) : 0;
        return id != 0 ? context.getColor(id) : defaultColour;
    }

    @Override
    public synchronized void setColor(String name, int colour) {
        colours.put(name, colour);
    }

    @Override
    public Typeface getFont(String name) {
        int id = name != null ? context.getResources().getIdentifier(name.toLowerCase().replace('-', '_'), "font", context.getPackageName()) : 0;
        Typeface font = id != 0 ? ResourcesCompat.getFont(context, id) : null;
        return font != null ? font : Typeface.DEFAULT;
    }

    @Override
    public void applyBackgroundColor(View view, String name) {
        if (view != null) applyBackgroundColor(view, name, getColor(name, 0));
    }

    @Override
    public void applyBackgroundColor(View view, String name, int defaultColour) {
        if (view != null) view.setBackgroundColor(getColor(name, defaultColour));
    }

    @Override
    public void applyTextColor(TextView view, String name) {
        if (view != null) view.setTextColor(getColor(name, view.getCurrentTextColor()));
    }

    @Override
    public void applyTextColor(TextView view, String name, int defaultColour) {
        if (view != null) view.setTextColor(getColor(name, defaultColour));
    }

    @Override
    public void applyImageTint(View view, String name) {
        Integer set;
        synchronized (this) {
            set = colours.get(name);
        }
        if (set != null) setViewTint(view, set);
    }

    @Override
    public void applyImageTint(View view, String name, int defaultColour) {
        setViewTint(view, getColor(name, defaultColour));
    }

    @Override
    public void setViewTint(View view, int colour) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(colour));
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setIndeterminateTintList(ColorStateList.valueOf(colour));
            ((ProgressBar) view).setProgressTintList(ColorStateList.valueOf(colour));
        } else if (view != null) {
            view.setBackgroundTintList(ColorStateList.valueOf(colour));
        }
    }

    /** Takes the named colours of the loaded config. */
    @Override
    public void postInitSetup() {
        for (Map.Entry<String, String> entry : readerManager.getConfigManager().getConfig().colours.entrySet()) {
            setColor(entry.getKey(), ColourUtils.parseColour(entry.getValue()));
        }
    }
}
