/*
 * Null-tolerant helpers: a null Integer unboxes to 0, and a null Boolean to false.
 */
package app.util;

public class BoxingUtils {
    public static int unboxInt(Integer i) {
        return i == null ? 0 : i;
    }

    public static Boolean boxBoolean(boolean b) {
        return b;
    }

    public static boolean unboxBoolean(Boolean b) {
        return b == null ? false : b;
    }
}
