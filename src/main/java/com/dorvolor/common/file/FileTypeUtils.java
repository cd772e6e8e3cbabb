/*
 * Maps a file name or path to a lowercase extension, then to a FormatEnum by looking the extension
 * up in three fixed lists. Anything not listed is OTHER, and that includes names without an
 * extension.
 */
package com.dorvolor.common.file;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File kinds told by the name's extension.
 */
public final class FileTypeUtils {
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mov", "mkv", "avi", "webm", "m4v", "ts", "flv", "wmv");
    private static final List<String> AUDIO = Arrays.asList("mp3", "aac", "amr", "m4a", "wav", "ogg", "flac", "opus");

    private FileTypeUtils() {
    }

    /**
     * The extension in lower case without the dot, or "" when the name has none.
     */
    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Only the part after the last '/' is used, so a dot in a folder name is ignored:
        // "v1.2/notes" gives "" and "a/photo.JPG" gives "jpg".
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Locale.ROOT keeps the lowercasing independent of the device language. A trailing dot
        // gives "", and ".nomedia" gives "nomedia".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileExtension(String fileName) {
        return getFileType(fileName);
    }

    public static FormatEnum getFileFormat(String path) {
        String type = getFileType(path);
        if (IMAGE.contains(type)) {
            return FormatEnum.IMAGE;
        }
        if (VIDEO.contains(type)) {
            return FormatEnum.VIDEO;
        }
        if (AUDIO.contains(type)) {
            return FormatEnum.AUDIO;
        }
        return FormatEnum.OTHER;
    }

    /**
     * A null path or one without an extension is never video.
     */
    public static boolean isVideo(String path) {
        return getFileFormat(path) == FormatEnum.VIDEO;
    }
}
