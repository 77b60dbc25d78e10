/*
 * Converts between ringtone Uris and stored path strings: getPath for saving and toUri for
 * playback. An empty string is the shared marker for the phone's default ringtone.
 */
package www.wm.com.callphone_virtual.Tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

/**
 * Turns a ringtone's Uri into the file path stored as "MusicPath", and a stored path back into the
 * Uri that MediaPlayer plays.
 */
public class MediaPathHelper {

    /**
     * A content Uri gives the media store's file path, a file Uri its path. A null Uri (no default
     * ringtone set) or one the media store doesn't know gives "", which toUri plays as the phone's
     * default ringtone.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // A file Uri already holds the path, so no media-store query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        // Reads the DATA column from the first row. A missing row or a null value leaves path as
        // "".
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    public static Uri toUri(String path) {
        // Null or empty paths both map to the default ringtone, matching what getPath returns for
        // unknown Uris.
        if (TextUtils.isEmpty(path)) {
            return Settings.System.DEFAULT_RINGTONE_URI;
        }
        return Uri.fromFile(new File(path));
    }
}
