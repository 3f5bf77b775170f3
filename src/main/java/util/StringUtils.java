/*
 * Static helpers that join values with the + operator, so a null becomes "null" and objects go
 * through toString.
 */
package util;

/**
 * String joining helpers (what string concatenation compiles to), used to build URLs, ad unit
 * paths, labels and markup.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** a followed by b, as {@code a + b} writes it ("null" for null). */
    public static String concat(String a, Object b) {
        return a + b;
    }

    /** prefix, value, separator, suffix, e.g. ("pos: ", 3, "::", "x") gives "pos: 3::x". */
    public static String concat(Object value, String prefix, String separator, Object suffix) {
        // Watch the argument order: value comes first in the parameters but second in the result.
        return prefix + value + separator + suffix;
    }

    /**
     * A null s or suffix turns into "null" in the result.
     */
    public static String appendSuffix(String s, String suffix) {
        return s + suffix;
    }

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(Object start) {
        // String.valueOf makes a null start read as "null".
        return new StringBuilder(String.valueOf(start));
    }

    /** The five parts of an anchor, e.g. ("&lt;a href='", url, "'&gt;", text, "&lt;/a&gt;"), joined. */
    public static String buildAnchor(String open, String href, String close, String text, String end) {
        return open + href + close + text + end;
    }
}
