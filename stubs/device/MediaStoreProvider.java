// Stand-in for Android's media store (authority "media"), part of the device, which Robolectric does
// not have. Images and their thumbnails are kept in SQLite; a query places the caller's selection
// inside WHERE ( ... ) as Android's provider does. Thumbnails are scaled copies of the picture, made
// when Thumbnails.getThumbnail asks for them and recorded for Thumbnails.queryMiniThumbnail.
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All instances share one static in-memory SQLite store, and each onCreate replaces it. Rows
 * therefore do not outlive the newest provider, unlike the device's media store, which keeps them
 * across restarts. Only the images and thumbnails tables exist here.
 */
public class MediaStoreProvider extends ContentProvider {
    /** The store of the newest provider; the one before it is closed. */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db != null) db.close();
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, datetaken INTEGER, mime_type TEXT, _display_name TEXT,"
                + " title TEXT, date_added INTEGER, date_modified INTEGER, is_pending INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER,"
                + " kind INTEGER, _data TEXT, width INTEGER, height INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        // Any path whose third segment is not "thumbnails" is served from the images table. Video,
        // audio or file URIs therefore reach images here, where Android's provider keeps them
        // apart.
        return "thumbnails".equals(uri.getPathSegments().get(2)) ? "thumbnails" : "images";
    }

    private static String id(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? segments.get(3) : null;
    }

    /** The row's id first, then the caller's selection, each in its own brackets. */
    private static String where(Uri uri, String selection) {
        String where = id(uri) == null ? "" : "(_id = ?)";
        if (selection != null && !selection.isEmpty()) {
            where += (where.isEmpty() ? "" : " AND ") + "(" + selection + ")";
        }
        return where.isEmpty() ? "1" : where;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        if (id(uri) != null) args.add(id(uri));
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String columns = projection == null ? "*" : String.join(", ", projection);
        String sql = "SELECT " + columns + " FROM " + table(uri) + " WHERE " + where(uri, selection);
        if (sortOrder != null && !sortOrder.isEmpty()) sql += " ORDER BY " + sortOrder;
        return db.rawQuery(sql, args(uri, selectionArgs));
    }

    /** A new image without a file gets one under Pictures, as on a phone; the bucket is its folder. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        if (table(uri).equals("images")) {
            ContentValues derived = new ContentValues();
            String data = values.getAsString(MediaStore.MediaColumns.DATA);
            File file = data != null ? new File(data) : new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "IMG_" + id + ".jpg");
            derived.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            derived.put(MediaStore.Images.Media.BUCKET_ID,
                    String.valueOf(file.getParent().toLowerCase().hashCode()));
            derived.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            if (!values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                derived.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            }
            if (!values.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
                derived.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            }
            if (!values.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
                derived.put(MediaStore.Images.Media.DATE_TAKEN,
                        file.exists() ? file.lastModified() : System.currentTimeMillis());
            }
            db.update("images", derived, "_id = ?", new String[] {String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    /** Deleting an image deletes its file and its thumbnails too. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        try (Cursor rows = db.rawQuery("SELECT _id, _data FROM " + table + " WHERE " + where(uri, selection),
                args(uri, selectionArgs))) {
            while (rows.moveToNext()) {
                if (rows.getString(1) != null) new File(rows.getString(1)).delete();
                if (table.equals("images")) {
                    delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "image_id = ?",
                            new String[] {rows.getString(0)});
                }
            }
        }
        return db.delete(table, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives "image/jpeg" here. Android's provider gives a directory type for a
        // collection and the row's own MIME type for a single item.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(path(uri));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private String path(Uri uri) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return row.getString(0);
        }
    }

    /** Thumbnails.getThumbnail asks for a picture of the row at a size: its thumbnail of that kind. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE);
        if (size == null) return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        int kind = size.x <= 96 ? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND;
        File thumbnail = thumbnail(Long.parseLong(id(uri)), kind, path(uri), size);
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private File thumbnail(long imageId, int kind, String picturePath, Point size) throws FileNotFoundException {
        String[] key = {String.valueOf(imageId), String.valueOf(kind)};
        try (Cursor row = db.rawQuery("SELECT _data FROM thumbnails WHERE image_id = ? AND kind = ?", key)) {
            if (row.moveToFirst() && new File(row.getString(0)).exists()) return new File(row.getString(0));
        }
        Bitmap picture = BitmapFactory.decodeFile(picturePath);
        if (picture == null) throw new FileNotFoundException("not a picture: " + picturePath);
        Bitmap scaled;
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            scaled = ThumbnailUtils.extractThumbnail(picture, size.x, size.y);
        } else {
            float scale = Math.min(1f, Math.min(size.x / (float) picture.getWidth(), size.y / (float) picture.getHeight()));
            scaled = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                    Math.max(1, Math.round(picture.getHeight() * scale)), true);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/" + imageId + "_" + kind + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        db.delete("thumbnails", "image_id = ? AND kind = ?", key);
        ContentValues values = new ContentValues();
        values.put("image_id", imageId);
        values.put("kind", kind);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put("width", scaled.getWidth());
        values.put("height", scaled.getHeight());
        db.insert("thumbnails", null, values);
        return file;
    }
}
