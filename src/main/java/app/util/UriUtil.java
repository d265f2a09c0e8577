/*
 * Turns a Uri into a file system path. getPath returns a file Uri's path directly, maps external
 * storage documents under the external storage directory, and looks up media documents by id in
 * the matching MediaStore table. Any other Uri goes through a query of its own _data column. The
 * remaining public methods all delegate to getPath.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri 转文件路径。The "above KitKat" and "below KitKat" names of the callers are one method:
 * getPath handles document Uris (4.4+) as well as plain content and file Uris.
 */
public class UriUtil {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form kind:rest, so split[0] is the volume or media kind and
            // split[1] is the relative path or row id.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // primary:DCIM/a.jpg
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // image:123, video:123, audio:123
                Uri contentUri = MediaStore.Files.getContentUri("external");
                // Picks the table for the kind. Any other kind keeps the generic external Files
                // table set above.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Selects the single row whose _ID equals the id part. For example, image:123
                // queries the Images table for _ID = 123.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        }
        // File-less content Uris and document Uris from other authorities both fall through to
        // querying the Uri itself with no selection.
        return getDataColumn(context, uri, null, null);
    }

    public static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getPathAboveKitKat(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getPathBelowKitKat(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getPathForKitKat(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getPathLegacy(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * 查询 _data 列；查不到时为 null
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, including the early return inside.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no _data column, and the
                // catch below turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
