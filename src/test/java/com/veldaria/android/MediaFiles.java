/*
 * Serves a Robolectric content provider under the "media" authority that answers image queries
 * from a static list of file paths. image() writes a real JPEG to external storage and appends its
 * absolute path. query() walks that list from its end, so the file written last is the first row.
 * Each row's id and date_added both come from the path's list index. install() clears the list and
 * registers the provider, so it belongs before a test's first image() call.
 */
package com.veldaria.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Stands in for the device's media store: MediaStore's images table over the pictures that {@link #image} wrote. */
public class MediaFiles extends ContentProvider {
    /**
     * Static, so it is shared across instances and kept between tests in one JVM until install()
     * clears it; a path's index is its row id and date_added.
     */
    static final List<String> files = new ArrayList<>();

    /** An empty media store for this test. */
    public static void install() {
        files.clear();
        Robolectric.setupContentProvider(MediaFiles.class, "media");
    }

    /** Writes a small real JPEG at the path on external storage and lists it, newest first. */
    public static File image(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // The result of mkdirs is ignored; if the folder cannot be made, the write below throws.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), jpeg());
        files.add(f.getAbsolutePath());
        return f;
    }

    /** A 40x30 JPEG. */
    public static byte[] jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A new TYPE_INT_RGB image starts all black; encoding it gives bytes that image
            // decoders accept as a real JPEG.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(cols);
        String one = uri.getLastPathSegment();
        // Walking backwards gives newest first: after image("a") then image("b"), the rows come
        // out as b (index 1), then a (index 0).
        for (int i = files.size() - 1; i >= 0; i--) {
            // An all-digit last segment selects a single index, so .../1 returns only the second
            // file written; a number past the list yields an empty cursor. Any other segment
            // returns every row. Selection, arguments and order are ignored.
            if (one.matches("\\d+") && Integer.parseInt(one) != i) continue;
            Object[] row = new Object[cols.length];
            // "_data" gets the path, "date_added" the index, and every other requested column the
            // text DCIM.
            for (int k = 0; k < cols.length; k++) row[k] = cols[k].equals("_data") ? files.get(i) : cols[k].equals("date_added") ? i : "DCIM";
            c.addRow(row);
        }
        return c;
    }

    /**
     * Returning true lets the provider start; insert, delete and update change nothing.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
