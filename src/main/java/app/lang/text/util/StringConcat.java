/*
 * Two static helpers; concat follows the + operator, so concat(null, "a") gives "nulla".
 */
package app.lang.text.util;

/**
 * String-building shortcuts.
 */
public class StringConcat {

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
