/*
 * Static helpers for the photo screens. They turn a file or content uri into a file path, a path
 * into a File, bytes into a Bitmap, and a Bitmap into a timestamp-named PNG under the app's
 * folder. Failures come back as null, except in saveBitmap, which throws IOException so callers
 * must handle a failed save.
 */
package com.ly.scan.virtuoso.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.ly.scan.virtuoso.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Paths, files and bitmaps of the photo-effect screens.
 */
public class FileUtils {

    /**
     * The file-system path behind a file:// or content:// uri; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file uri gives its path part as it is; the file is not checked to exist.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // try-with-resources closes the cursor on every path, including the early return
            // inside.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                // A null cursor or one with no rows falls through to null. Only the first row is
                // read.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            }
        }
        return null;
    }

    public static File getFileByPath(String path) {
        // A blank path such as "  " also gives null. Otherwise the File is made whether or not it
        // exists.
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        // BitmapFactory also returns null for bytes it cannot decode, so callers must check for
        // null either way.
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes the bitmap as {@code <root>/<app_name>/<millis>.png} and returns its path; with no
     * bitmap (an answer without a readable image) there is nothing to save, and it throws.
     */
    public static String saveBitmap(Bitmap bitmap, Context context) throws IOException {
        if (bitmap == null) throw new IOException("no image to save");
        // The folder is named by the app_name string resource and sits under the root from
        // DSFileUtils.
        File dir = new File(DSFileUtils.getRootPath(), context.getResources().getString(R.string.app_name));
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
