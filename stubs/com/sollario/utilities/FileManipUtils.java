// Stand-in for com.sollario.utilities.FileManipUtils of the e-newspaper reader engine (vendor library, not served).
package com.sollario.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/** Reads and writes files in the app's private files folder. */
public final class FileManipUtils {
    private FileManipUtils() {}

    /** The file's text, or null when it is absent or unreadable. */
    public static String readFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Serialises the object into the named private file; false when it can't be written. */
    public static boolean saveObject(Context context, Object object, String fileName) {
        if (!(object instanceof Serializable)) return false;
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
