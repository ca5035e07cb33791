/*
 * Answers content queries from a static list of file paths. A test fills files, then registers the
 * provider under the "media" authority. From then on every query returns one DATA row per path, in
 * list order, whatever uri, projection, selection or sort it is given. Inserts, deletes and
 * updates are accepted but change nothing.
 */
package com.cyvelio.smartscopeprofessional.album;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The phone's MediaStore as far as the screens ask it: every query answers the DATA column. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Static so a test can fill it before Robolectric creates the provider. Nothing clears it
     * between tests, so each test clears it first.
     */
    static final List<String> files = new ArrayList<>();

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        for (String f : files) c.addRow(new Object[]{f});
        return c;
    }

    /**
     * Every uri reports image/png.
     */
    @Override public String getType(Uri uri) { return "image/png"; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
