/*
 * Says whether a path exists on disk, directories included; a null or empty path gives false.
 */
package com.dorvolor.common.storage;

import java.io.File;

public final class FileHelper {
    private FileHelper() {
    }

    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
