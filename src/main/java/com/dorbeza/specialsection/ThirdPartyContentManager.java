/*
 * Lazily creates one shared holder for a special section that Gson parses from a JSON file in the
 * app's assets. getInstance loads the default asset path on first use, and callers such as the
 * page fragment reload with loadSection.
 */
package com.dorbeza.specialsection;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorbeza.LatApp;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.android.commons.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThirdPartyContentManager {
    public static ThirdPartyContentManager instance;
    public SpecialSection section;

    /**
     * Reads the whole file into a string through Utils.readStream; any IOException yields an empty
     * string.
     */
    public static String readFile(LatApp app, File file) {
        try {
            InputStream in = new FileInputStream(file);
            String toReturn = Utils.readStream(in);
            in.close();
            return toReturn;
        } catch (IOException e) {
            return "";
        }
    }

    public final void loadSection(Context context, String path) {
        try {
            String jsonString = "";
            if (context != null) {
                try {
                    // A null path falls back to the default asset path resource.
                    String filePath = path == null ? context.getString(R.string.special_section_local_path_2017) : path;
                    InputStream is = context.getAssets().open(filePath);
                    // The byte count comes from available(), a single read fills the buffer, and
                    // the bytes are decoded as UTF-8.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    jsonString = new String(buffer, "UTF-8");
                } catch (IOException ignored) {

                }
            }
            SpecialSection localSection = (SpecialSection) (new Gson()).fromJson(jsonString, SpecialSection.class);
            // The section is replaced only by a parse with at least one item, so a failed read, an
            // empty list or a JsonSyntaxException keeps the previous section.
            if (localSection != null && localSection.items != null && localSection.items.size() > 0) {
                section = localSection;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    public static ThirdPartyContentManager getInstance(FragmentActivity activity) {
        // Not synchronized; a null activity skips the asset read on the first load.
        if (instance == null) {
            ThirdPartyContentManager manager = new ThirdPartyContentManager();
            manager.loadSection(activity, null);
            instance = manager;
        }
        return instance;
    }

}
