/*
 * Keeps the set of photos the user has marked as selected in a SQLite table named selected, one
 * row per path. Every public method first calls open, which lazily creates the helper and a
 * writable database, and then takes the shared LOCK, so callers need no separate setup step. Saves
 * insert or update by path through findIdByPath. Loads read path and bucket id back as AlbumPhoto
 * objects flagged selected, and removals delete by path. Failures are printed and swallowed, so a
 * database that could not be opened turns each operation into a no-op or an empty result.
 */
package com.galreria.photoshow.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galreria.util.StringUtils;

import java.util.ArrayList;

public class SelectedPhotoStore {

    /**
     * Column order fixes the cursor indexes used in loadSelectedPhotos: index 0 is path and index
     * 1 is bucket_id.
     */
    private static final String[] QUERY_COLUMNS = {
            "path",
            "bucket_id"
    };
    /**
     * Creates the schema on the first open of photoshow.db at version 1; bucket_name and size are
     * written but never queried here, and ext_1 is neither written nor read.
     */
    private class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, "photoshow.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private void createTable(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE selected");
            sb.append("(");
            // INTEGER PRIMARY KEY makes SQLite assign _id on insert; findIdByPath returns that
            // value.
            sb.append("_id INTEGER PRIMARY KEY,");
            sb.append("path TEXT,");
            sb.append("bucket_id INTEGER,");
            sb.append("bucket_name TEXT,");
            sb.append("size INTEGER,");
            sb.append("ext_1 TEXT");
            sb.append(");");
            db.execSQL(sb.toString());
        }
    }

    /**
     * Static, so one lock serializes database work across every instance in the process, while
     * database and dbHelper belong to each instance.
     */
    private static final Object LOCK = new Object();
    private SQLiteDatabase database;
    private DbHelper dbHelper;

    public void open(Context context) {
        // The helper is built with the application context rather than the caller's context, which
        // may be a short-lived Activity.
        Context c = context.getApplicationContext();
        synchronized (LOCK) {
            // Retries whenever either field is null, including after a failed earlier attempt; a
            // failure only prints, leaving database null, which every caller checks.
            if (dbHelper == null || database == null) {
                try {
                    dbHelper = new DbHelper(c);
                    database = dbHelper.getWritableDatabase();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<AlbumPhoto> loadSelectedPhotos(Context context) {
        ArrayList<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
        open(context);
        synchronized (LOCK) {
            if (database != null) {
                try {
                    Cursor c = database.query("selected", QUERY_COLUMNS, null, null, null,
                            null, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            AlbumPhoto photo = new AlbumPhoto();
                            photo.bucketId = c.getInt(1);
                            photo.path = c.getString(0);
                            photo.selected = true;
                            // Rows whose path is null or empty are dropped, so the returned list
                            // can be shorter than the table.
                            if (!StringUtils.isEmpty(photo.path)) {
                                list.add(photo);
                            }
                        }

                        c.close();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public void saveSelectedPhoto(Context context, AlbumPhoto photo) {
        open(context);
        synchronized (LOCK) {
            try {
                if (database != null) {
                    // Insert or update by path: if a row with this path already has _id 3, it is
                    // updated with WHERE _id=3; otherwise a new row is inserted.
                    long id = findIdByPath(photo.path);
                    if (id != -1) {
                        ContentValues values = toContentValues(photo);
                        database.update("selected", values, "_id=" + id, null);
                    } else {
                        ContentValues values = toContentValues(photo);
                        database.insert("selected", null, values);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeSelectedPhoto(Context context, AlbumPhoto photo) {
        // Null or empty paths return at once without opening the database; otherwise every row
        // with an equal path is deleted.
        if (!StringUtils.isEmpty(photo.path)) {
            open(context);
            synchronized (LOCK) {
                try {
                    if (database != null) {
                        database.delete("selected", "path=?", new String[] {
                            photo.path
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes one photo at a time, and each call takes and releases LOCK separately.
     */
    public void removeSelectedPhotos(Context context, ArrayList<AlbumPhoto> photos) {
        for (AlbumPhoto photo : photos) {
            removeSelectedPhoto(context, photo);
        }
    }

    /**
     * Returns the first matching _id, or -1 when the database is unopened, nothing matches or the
     * query throws; it takes no lock itself and is called from saveSelectedPhoto while LOCK is
     * held.
     */
    public long findIdByPath(String path) {
        if (database == null) {
            return -1;
        }

        long result = -1;
        try {
            Cursor c = database.query("selected", new String[] {
                    "_id"
            }, "path=?", new String[] {
                path
            }, null, null, null);
            if (c == null)
                return -1;
            else {
                result = c.getCount() > 0 && c.moveToNext() ? c.getLong(0) : -1;
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Omits _id and ext_1, so an update keeps the existing row id and an insert gets a generated
     * one.
     */
    private ContentValues toContentValues(AlbumPhoto photo) {
        ContentValues values = new ContentValues();
        values.put("path", photo.path);
        values.put("bucket_id", photo.bucketId);
        values.put("bucket_name", photo.bucketName);
        values.put("size", photo.fileSize);
        return values;
    }
}
