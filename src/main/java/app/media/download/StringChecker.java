/*
 * Blank means null, empty, or only characters that trim removes, which are those up to U+0020.
 */
package app.media.download;

public final class StringChecker {
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
