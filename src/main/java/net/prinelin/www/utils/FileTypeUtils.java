/*
 * Decides whether a file name looks like a video by asking the JDK file-name map for a MIME type
 * from the name and checking it for "video/".
 */
package net.prinelin.www.utils;

import android.text.TextUtils;

import java.net.FileNameMap;
import java.net.URLConnection;

public class FileTypeUtils {
    private static final String PREFIX_VIDEO = "video/";

    private static String getMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(fileName);
    }

    public static boolean isVedioFile(String file){
        // The lookup runs before the emptiness test, and contains means "video/" matches anywhere
        // in the type, not only at the start.
        String mimeType = getMimeType(file);
        // unknown extensions yield a null MIME type
        return !TextUtils.isEmpty(file) && mimeType != null && mimeType.contains(PREFIX_VIDEO);
    }
}
