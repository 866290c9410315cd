/*
 * Plays the device's media store as a content provider: rows are held in an in-memory map keyed by
 * id, and image files are opened and deleted through each row's "_data" path.
 */
package com.didichuxing.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media store for the tests (Robolectric has none): rows kept in memory, files read
 * from their DATA path, deleted with their row.
 */
public class MediaProviderStandIn extends ContentProvider {

    /**
     * Package-visible, so tests in this package can check what was stored or deleted.
     */
    final Map<Long, ContentValues> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and follow the row count: the first insert gets 1, the second 2.
        long id = rows.size() + 1;
        rows.put(id, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Selection, projection and sort order are ignored. The id at the end of the URI picks at
        // most one row, returned with every stored column.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return null;
        }
        String[] columns = row.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = row.get(columns[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The file is opened read-only whatever mode is asked for. The row must hold a "_data"
        // path.
        return ParcelFileDescriptor.open(new File(row.getAsString("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        ContentValues row = rows.remove(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        // The row is removed first, then its file. The return value counts the one row removed, or
        // 0 when the id was unknown.
        new File(row.getAsString("_data")).delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as a JPEG, whatever it holds.
        return "image/jpeg";
    }
}
