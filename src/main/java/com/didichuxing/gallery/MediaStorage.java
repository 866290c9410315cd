package com.didichuxing.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Images in the device's media store: files under the public media folders, rows in
 * MediaStore.Images.
 */
public class MediaStorage {

    public static String generateImageFilename() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * The path of a file named name in the public folder of the given type (made when missing).
     */
    public static String generateMediaPath(String dirType, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Adds the image's row; location is not stored, as no caller has one to give.
     */
    public static Uri addImage(ContentResolver resolver, String title, Date date, Location location, int orientation,
                               long size, String path, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date.getTime());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, size);
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The image's row, or null when there is none.
     */
    public static ContentValues getImage(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        } finally {
            cursor.close();
        }
    }

    public static void deleteImage(ContentResolver resolver, Uri uri) {
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
    }
}
