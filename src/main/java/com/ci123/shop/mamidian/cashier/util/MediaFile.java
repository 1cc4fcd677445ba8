/*
 * Maps a file path to a mime type by the text after its last dot. The lookup ignores case and uses
 * a fixed table of ten image, video and audio extensions, filled once when the class loads.
 */
package com.ci123.shop.mamidian.cashier.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Mime types of media files by extension.
 */
public class MediaFile {

    public static class MediaFileType {
        public final String mimeType;

        MediaFileType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Keys are stored upper case, and getFileType relies on that when it upper-cases the
     * extension.
     */
    private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<>();

    static {
        addFileType("JPG", "image/jpeg");
        addFileType("JPEG", "image/jpeg");
        addFileType("PNG", "image/png");
        addFileType("GIF", "image/gif");
        addFileType("BMP", "image/x-ms-bmp");
        addFileType("WEBP", "image/webp");
        addFileType("MP4", "video/mp4");
        addFileType("3GP", "video/3gpp");
        addFileType("MP3", "audio/mpeg");
        addFileType("AMR", "audio/amr");
    }

    private static void addFileType(String extension, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(mimeType));
    }

    /**
     * Null when the path has no extension or an unknown one.
     */
    public static MediaFileType getFileType(String path) {
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        // For example, "a.b/photo.Jpg" gives "JPG" and so image/jpeg, while a trailing dot gives
        // an empty key and null. Locale.ROOT keeps the case mapping independent of the device
        // language.
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }
}
