package com.bralatec.pidio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

public class Utils {

    /**
     * Returns the file path behind a content URI from its _data column, or null when the URI is
     * not a content URI or its provider gives no path.
     */
    public static String getPathFromUri(Context context, Intent intent, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            int columnIndexData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (columnIndexData >= 0 && cursor.moveToFirst()) path = cursor.getString(columnIndexData);
            cursor.close();
        }
        return path;
    }

    // Formats a time as H:MM:SS when it has hours, else MM:SS: 3723000 gives "1:02:03".
    public static String milliSecondsToTimer(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
