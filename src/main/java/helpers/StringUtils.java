package helpers;

import java.util.Map;

/**
 * String helpers of the generated data-binding code.
 */
public class StringUtils {

    /** Puts two layout ids under their tag strings ("layout/name_0"). */
    public static void putPair(int firstId, int secondId, String firstTag, String secondTag, Map<String, Integer> map) {
        map.put(firstTag, firstId);
        map.put(secondTag, secondId);
    }
}
