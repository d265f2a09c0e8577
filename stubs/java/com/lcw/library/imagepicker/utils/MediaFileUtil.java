/*
 * Stand-in for the lcw ImagePicker library (com.lcw.library:imagepicker), which the registry doesn't
 * serve: tells a video file from others by the MIME type of its name.
 */
package com.lcw.library.imagepicker.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

public class MediaFileUtil {

    public static boolean isVideoFileType(String path) {
        String mimeType = getMimeType(path);
        return mimeType != null && mimeType.startsWith("video/");
    }

    private static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0 && dot > path.lastIndexOf('/')) {
            String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(path);
    }
}
