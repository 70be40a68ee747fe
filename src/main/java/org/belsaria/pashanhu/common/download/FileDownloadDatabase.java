/*
 * Stores download records in a single SQLite table, one row per FileLocal, behind a lazily created
 * singleton. A nested SQLiteOpenHelper owns the schema, and it drops and recreates the table
 * whenever the stored version differs from the coded one. The query, queryAll, add and delete
 * methods are synchronized on the instance. Each maps FileLocal fields to columns by name, and
 * lookups and deletes match on resource_id. The local_id key is assigned by SQLite and is never
 * read back into a FileLocal.
 */
package org.belsaria.pashanhu.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.JMFApplication;

public class FileDownloadDatabase {
    /**
     * Declared INTEGER PRIMARY KEY, so SQLite fills it automatically on insert; it is left out of
     * both projections.
     */
    private static final String _ID = "local_id";
    private static final String COLUMN_RESOURCE_ID = "resource_id";
    private static final String COLUMN_DOWNLOAD_ID = "download_id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_DOWNLOAD_SIZE = "download_size";
    private static final String COLUMN_TOTAL_SIZE = "total_size";
    private static final String COLUMN_PATH = "path";

    private static final String TABLE_NAME = "local_file";

    private static FileDownloadDatabase mInstance;

    /**
     * Creates the instance on the first call. The second null check inside the lock stops two
     * threads that both passed the first check from each building an instance.
     */
    public static FileDownloadDatabase getInstance() {
        if (null == mInstance) {
            synchronized (FileDownloadDatabase.class) {
                if (null == mInstance) {
                    mInstance = new FileDownloadDatabase();
                }
            }
        }
        return mInstance;
    }

    /**
     * An inner class, so its SQL strings can use the outer column constants. SQLiteOpenHelper
     * opens the file lazily, on the first getReadableDatabase or getWritableDatabase call.
     */
    private class FileDatabaseHelper extends SQLiteOpenHelper {

        // If you change the database schema, you must increment the database version.
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "JMFFileDatabase.db";


        public FileDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created, which builds the empty table.
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Discard the data and start over
            db.execSQL(SQL_DELETE_ENTRIES);
            // A version change discards every stored download record instead of migrating it.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Routing downgrades through onUpgrade also drops and recreates the table;
            // SQLiteOpenHelper's default onDowngrade would throw instead.
            onUpgrade(db, oldVersion, newVersion);
        }

        private final String TEXT_TYPE = " TEXT";
        /**
         * download_id uses BIGINT to hold DownloadManager's long id; status and both sizes use
         * INT.
         */
        private final String LONG_TYPE = " BIGINT";
        private final String INT_TYPE = " INT";
        private final String COMMA_SEP = ",";
        /**
         * Yields "CREATE TABLE local_file (local_id INTEGER PRIMARY KEY,resource_id
         * TEXT,download_id BIGINT,title TEXT,...,path TEXT )". It must be declared after the type
         * strings it concatenates.
         */
        private final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +
                        COLUMN_RESOURCE_ID + TEXT_TYPE + COMMA_SEP +
                        COLUMN_DOWNLOAD_ID + LONG_TYPE + COMMA_SEP +
                        COLUMN_TITLE + TEXT_TYPE + COMMA_SEP +
                        COLUMN_TYPE + TEXT_TYPE + COMMA_SEP +
                        COLUMN_URL + TEXT_TYPE + COMMA_SEP +
                        COLUMN_STATUS + INT_TYPE + COMMA_SEP +
                        COLUMN_DOWNLOAD_SIZE + INT_TYPE + COMMA_SEP +
                        COLUMN_TOTAL_SIZE + INT_TYPE + COMMA_SEP +
                        COLUMN_PATH + TEXT_TYPE +
                        " )";

        /**
         * IF EXISTS keeps the drop from failing when the table was never created.
         */
        private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

    private FileDownloadDatabase() {
        // Uses the application context, so the helper does not hold on to any activity.
        mHelper = new FileDatabaseHelper(JMFApplication.getInstance());
    }

    /**
     * Returns the first row whose resource_id matches, or null when none does. Since add never
     * checks for an existing row and no sort order is given, which duplicate comes first is
     * unspecified.
     */
    public synchronized FileDownloadSystem.FileLocal query(String resourceId) {
        SQLiteDatabase db = mHelper.getReadableDatabase();

        String[] projection = {
                COLUMN_RESOURCE_ID,
                COLUMN_DOWNLOAD_ID,
                COLUMN_TITLE,
                COLUMN_TYPE,
                COLUMN_URL,
                COLUMN_STATUS,
                COLUMN_DOWNLOAD_SIZE,
                COLUMN_TOTAL_SIZE,
                COLUMN_PATH,
        };

        String selection = COLUMN_RESOURCE_ID + " = ?";

        // The resource id is bound to the placeholder rather than concatenated into the SQL.
        String[] selectionArgs = {resourceId};

        Cursor c = db.query(
                TABLE_NAME,                     // The table to query
                projection,                               // The array of columns to return (pass null to get all)
                selection,                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                            // don't group the rows
                null,                             // don't filter by row groups
                null                                 // The sort order
        );

        FileDownloadSystem.FileLocal file = null;
        // moveToFirst is false on an empty result, so the method returns null.
        if (c.moveToFirst()) {
            file = new FileDownloadSystem.FileLocal();
            // Each column index is looked up by name, so the fields do not depend on the
            // projection's order.
            file.resource_id = c.getString(c.getColumnIndex(COLUMN_RESOURCE_ID));
            file.download_id = c.getLong(c.getColumnIndex(COLUMN_DOWNLOAD_ID));
            file.title = c.getString(c.getColumnIndex(COLUMN_TITLE));
            file.type = c.getString(c.getColumnIndex(COLUMN_TYPE));
            file.url = c.getString(c.getColumnIndex(COLUMN_URL));
            file.status = c.getInt(c.getColumnIndex(COLUMN_STATUS));
            file.download_size = c.getInt(c.getColumnIndex(COLUMN_DOWNLOAD_SIZE));
            file.total_size = c.getInt(c.getColumnIndex(COLUMN_TOTAL_SIZE));
            file.path = c.getString(c.getColumnIndex(COLUMN_PATH));
        }
        // The cursor is closed before returning, while the database stays open for the helper to
        // reuse.
        c.close();
        return file;
    }

    /**
     * Returns every stored row in unspecified order, or an empty list when the table has none.
     */
    public synchronized List<FileDownloadSystem.FileLocal> queryAll() {
        SQLiteDatabase db = mHelper.getReadableDatabase();

        String[] projection = {
                COLUMN_RESOURCE_ID,
                COLUMN_DOWNLOAD_ID,
                COLUMN_TITLE,
                COLUMN_TYPE,
                COLUMN_URL,
                COLUMN_STATUS,
                COLUMN_DOWNLOAD_SIZE,
                COLUMN_TOTAL_SIZE,
                COLUMN_PATH,
        };

        Cursor c = db.query(
                TABLE_NAME,                     // The table to query
                projection,                               // The array of columns to return (pass null to get all)
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                            // don't group the rows
                null,                             // don't filter by row groups
                null                                 // The sort order
        );

        List<FileDownloadSystem.FileLocal> files = new ArrayList<>();
        // moveToFirst starts the walk and moveToNext advances it; the loop ends when either
        // returns false.
        for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
            FileDownloadSystem.FileLocal file = new FileDownloadSystem.FileLocal();
            file.resource_id = c.getString(c.getColumnIndex(COLUMN_RESOURCE_ID));
            file.download_id = c.getLong(c.getColumnIndex(COLUMN_DOWNLOAD_ID));
            file.title = c.getString(c.getColumnIndex(COLUMN_TITLE));
            file.type = c.getString(c.getColumnIndex(COLUMN_TYPE));
            file.url = c.getString(c.getColumnIndex(COLUMN_URL));
            file.status = c.getInt(c.getColumnIndex(COLUMN_STATUS));
            file.download_size = c.getInt(c.getColumnIndex(COLUMN_DOWNLOAD_SIZE));
            file.total_size = c.getInt(c.getColumnIndex(COLUMN_TOTAL_SIZE));
            file.path = c.getString(c.getColumnIndex(COLUMN_PATH));
            files.add(file);
        }
        c.close();
        return files;
    }

    /**
     * Always inserts a new row, even if a row for the same resource_id already exists; SQLite
     * assigns local_id.
     */
    public synchronized void add(FileDownloadSystem.FileLocal file) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_RESOURCE_ID, file.resource_id);
        values.put(COLUMN_DOWNLOAD_ID, file.download_id);
        values.put(COLUMN_TITLE, file.title);
        values.put(COLUMN_TYPE, file.type);
        values.put(COLUMN_URL, file.url);
        values.put(COLUMN_STATUS, file.status);
        values.put(COLUMN_DOWNLOAD_SIZE, file.download_size);
        values.put(COLUMN_TOTAL_SIZE, file.total_size);
        values.put(COLUMN_PATH, file.path);

        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Removes every row with this resource_id; deleting an id that is not stored changes nothing.
     */
    public synchronized void delete(String resourceId) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Define 'where' part of query.
        String selection = COLUMN_RESOURCE_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {resourceId};

        db.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Set once in the private constructor and used by every query and update.
     */
    private FileDatabaseHelper mHelper;
}
