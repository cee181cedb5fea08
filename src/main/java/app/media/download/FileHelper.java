/*
 * Gives a file's absolute path, with a relative path resolved against the working directory.
 */
package app.media.download;

import java.io.File;

public final class FileHelper {
    public static String getPath(File file) {
        return file.getAbsolutePath();
    }
}
