package app.lang.text.util;

/**
 * String-building shortcuts.
 */
public class DpConverter {

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
