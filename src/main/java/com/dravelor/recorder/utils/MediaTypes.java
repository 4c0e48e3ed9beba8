/*
 * Maps file extensions to a numeric media code and a MIME type, filled once in the static
 * initializer through register. Codes are grouped by range: audio below 21, video 21–25, images
 * 31–36 and playlists 41–43. isVideoCode and isImageCode test those ranges, while fromFileName and
 * the isGif, isJpeg and isPng helpers look a file name up by its upper-cased extension.
 */
package com.dravelor.recorder.utils;

import java.util.HashMap;

public class MediaTypes {

    /**
     * Keys are upper-case extensions, so lookups must upper-case first, as fromFileName does.
     */
    private static HashMap<String, MediaType> typesByExtension =
            new HashMap<String, MediaType>();

    /**
     * When several extensions share a MIME type, the last register call wins: "video/mp4" is
     * registered for MP4 (21) and then for M4V (22), so it ends at 22.
     */
    private static HashMap<String, Integer> codesByMime =
            new HashMap<String, Integer>();

    public static String supportedExtensions;

    static {
        register("MP3", 1, "audio/mpeg");
        register("M4A", 2, "audio/mp4");
        register("WAV", 3, "audio/x-wav");
        register("AMR", 4, "audio/amr");
        register("AWB", 5, "audio/amr-wb");
        register("WMA", 6, "audio/x-ms-wma");
        register("OGG", 7, "application/ogg");

        // Several extensions can share one code; MID, XMF and RTTTL all map to 11.
        register("MID", 11, "audio/midi");
        register("XMF", 11, "audio/midi");

        register("RTTTL", 11, "audio/midi");

        register("SMF", 12, "audio/sp-midi");
        register("IMY", 13, "audio/imelody");

        register("MP4", 21, "video/mp4");
        register("M4V", 22, "video/mp4");
        register("3GP", 23, "video/3gpp");
        register("3GPP", 23, "video/3gpp");
        register("3G2", 24, "video/3gpp2");
        register("3GPP2", 24, "video/3gpp2");
        register("WMV", 25, "video/x-ms-wmv");

        register("JPG", 31, "image/jpeg");
        register("JPEG", 31, "image/jpeg");
        register("GIF", 32, "image/gif");
        register("PNG", 33, "image/png");
        register("BMP", 34, "image/x-ms-bmp");
        register("WBMP", 35, "image/vnd.wap.wbmp");
        register("WEBP", 36, "image/webp");

        register("M3U", 41, "audio/x-mpegurl");
        register("PLS", 42, "audio/x-scpls");
        register("WPL", 43, "application/vnd.ms-wpl");

        register("SPHOTOEDITOR", 50, "image/sphotoeditor");
        register("SPHOTOEDITORV", 51, "image/sphotoeditorv");

        StringBuilder extBuilder = new StringBuilder();
        // Joins the extensions with commas in HashMap iteration order, which is not registration
        // order and is not specified by HashMap.
        for (String type : typesByExtension.keySet()) {
            if (extBuilder.length() > 0) {
                extBuilder.append(',');
            }
            extBuilder.append(type);
        }

        supportedExtensions = extBuilder.toString();
    }

    static void register(String extension, int code, String mimeType) {
        typesByExtension.put(extension, new MediaType(code, mimeType));
        codesByMime.put(mimeType, new Integer(code));
    }

    public static class MediaType {
        public int code;
        public String mimeType;

        MediaType(int code, String mimeType) {
            this.code = code;
            this.mimeType = mimeType;
        }
    }

    public static boolean isVideoCode(int code) {
        return code >= 21 && code <= 25;
    }

    public static boolean isImageCode(int code) {
        return code >= 31 && code <= 36;
    }

    public static MediaType fromFileName(String name) {
        int lastDot = name.lastIndexOf(".");
        // Only the text after the last dot counts: "clip.final.mp4" looks up "MP4" (code 21),
        // "Photo.JpG" finds the JPG entry (code 31), and a name with no dot returns null. name
        // must be non-null.
        return lastDot < 0
                ? null
                : typesByExtension.get(name.substring(lastDot + 1).toUpperCase());
    }

    public static boolean isGif(String filePath) {
        MediaType mediaType = fromFileName(filePath);
        // 32 is the code registered for GIF; an unknown extension gives null and so false.
        return mediaType != null && mediaType.code == 32;
    }

    public static boolean isJpeg(String filePath) {
        MediaType mediaType = fromFileName(filePath);
        return mediaType != null && mediaType.code == 31;
    }

    public static boolean isPng(String filePath) {
        MediaType mediaType = fromFileName(filePath);
        return mediaType != null && mediaType.code == 33;
    }
}
