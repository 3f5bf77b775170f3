/*
 * Puts two entries into a caller's map; note that the values come before the keys.
 */
package helpers;

import java.util.Map;

/**
 * Fills lookup maps two entries at a time.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Maps keyA to valueA and keyB to valueB. */
    public static <V> void putPair(V valueA, V valueB, String keyA, String keyB, Map<String, V> map) {
        // When keyA equals keyB, valueB overwrites valueA.
        map.put(keyA, valueA);
        map.put(keyB, valueB);
    }
}
