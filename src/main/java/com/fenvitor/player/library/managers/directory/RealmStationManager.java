/*
 * One instance owns an SQLiteOpenHelper for "stations.db" with a single table that holds one row
 * per station id. Writes update or insert that row while holding the instance lock, then post the
 * station id on the EventBus once the lock is released. Reads go through query, which turns cursor
 * rows into StationRecord objects that cannot be changed. List order comes from per-column times,
 * which nextTime keeps strictly increasing.
 */
package com.fenvitor.player.library.managers.directory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvitor.player.library.managers.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The user's favourite and recently opened stations, kept on the device in an SQLite database.
 * Lists are newest first; observeChanges tells, on the main thread, which station changed.
 */
public class RealmStationManager {
    private static final String TABLE = "station";
    private static final String COLUMN_ID = "station_id";
    private static final String COLUMN_FAVOURITE = "favourite";
    private static final String COLUMN_FAVOURITE_TIME = "favourite_time";
    private static final String COLUMN_RECENT_TIME = "recent_time";

    private static RealmStationManager instance;

    private final SQLiteOpenHelper helper;
    private final EventBus<String> changes = new EventBus<>();

    public static RealmStationManager getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RealmStationManager(context.getApplicationContext());
        }
    }

    private RealmStationManager(Context context) {
        // onCreate runs only when the database file does not exist yet; the version passed here is
        // 1.
        helper = new SQLiteOpenHelper(context, "stations.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key allows one row per station. A default of 0 means "not a
                // favourite" or "never opened", which the queries and isRecent rely on.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " TEXT PRIMARY KEY, "
                        + COLUMN_FAVOURITE + " INTEGER NOT NULL DEFAULT 0, "
                        + COLUMN_FAVOURITE_TIME + " INTEGER NOT NULL DEFAULT 0, "
                        + COLUMN_RECENT_TIME + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Makes the station a favourite, or no longer one.
     */
    public void changeFavouriteStatus(String stationId) {
        synchronized (this) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // getRecord synchronizes on this same object; the lock is reentrant, so calling it
            // while holding the lock is allowed.
            StationRecord record = getRecord(stationId);
            ContentValues values = new ContentValues();
            // No row yet gives true. For an existing row the flag flips: favourite becomes false,
            // anything else becomes true.
            boolean favourite = record == null || !record.isFavourite();
            values.put(COLUMN_FAVOURITE, favourite ? 1 : 0);
            // Removing a favourite sets its time to 0 but keeps the row, so its recent time
            // survives.
            values.put(COLUMN_FAVOURITE_TIME, favourite ? nextTime(db, COLUMN_FAVOURITE_TIME) : 0);
            save(db, stationId, values);
        }
        // Posted after the write, so a subscriber that reads the station back sees the new state.
        changes.post(stationId);
    }

    /**
     * Puts the station first among the recent ones.
     */
    public void addToRecent(String stationId) {
        synchronized (this) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only the recent time is written; the favourite columns keep their values, or their
            // defaults for a new row.
            values.put(COLUMN_RECENT_TIME, nextTime(db, COLUMN_RECENT_TIME));
            save(db, stationId, values);
        }
        changes.post(stationId);
    }

    public synchronized boolean isFavourite(String stationId) {
        StationRecord record = getRecord(stationId);
        return record != null && record.isFavourite();
    }

    /**
     * The favourite stations, the latest made favourite first.
     */
    public synchronized List<StationRecord> getFavourites() {
        return query(COLUMN_FAVOURITE + " = 1", null, COLUMN_FAVOURITE_TIME + " DESC");
    }

    /**
     * The recently opened stations, the latest first.
     */
    public synchronized List<StationRecord> getRecents() {
        // "> 0" skips rows created only by making a station a favourite, whose recent time is
        // still the default 0.
        return query(COLUMN_RECENT_TIME + " > 0", null, COLUMN_RECENT_TIME + " DESC");
    }

    /**
     * The station's record; null when it was never a favourite or opened.
     */
    public synchronized StationRecord getRecord(String stationId) {
        // The primary key makes this at most one row.
        List<StationRecord> records = query(COLUMN_ID + " = ?", new String[]{stationId}, null);
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * The id of each station whose favourite or recent state changed, on the main thread.
     */
    public Observable<String> observeChanges() {
        return changes.observe();
    }

    private void save(SQLiteDatabase db, String stationId, ContentValues values) {
        // update returns the number of rows changed. 0 means the station has no row, so the id is
        // added to values, which changes the caller's object, and the row is inserted; columns not
        // in values get their defaults.
        if (db.update(TABLE, values, COLUMN_ID + " = ?", new String[]{stationId}) == 0) {
            values.put(COLUMN_ID, stationId);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Now, but always later than every time already in the column, so the order stays the order
     * of the calls.
     */
    private long nextTime(SQLiteDatabase db, String column) {
        long latest = 0;
        // On an empty table MAX gives one row holding NULL; latest starts at 0 for that case.
        try (Cursor cursor = db.rawQuery("SELECT MAX(" + column + ") FROM " + TABLE, null)) {
            if (cursor.moveToFirst()) {
                latest = cursor.getLong(0);
            }
        }
        // For example, with a latest time of 1000 and a clock reading 990 (two calls in the same
        // millisecond, or the clock set back), the result is 1001; with the clock at 1500 it is
        // 1500.
        return Math.max(System.currentTimeMillis(), latest + 1);
    }

    private List<StationRecord> query(String selection, String[] args, String orderBy) {
        List<StationRecord> records = new ArrayList<>();
        // The selection args are bound as parameters, and try-with-resources closes the cursor
        // even if reading a row throws.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{COLUMN_ID, COLUMN_FAVOURITE, COLUMN_FAVOURITE_TIME, COLUMN_RECENT_TIME},
                selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                // The favourite column stores 1 or 0, so any value other than 1 reads as false.
                records.add(new StationRecord(cursor.getString(0), cursor.getInt(1) == 1,
                        cursor.getLong(2), cursor.getLong(3)));
            }
        }
        return records;
    }

    /**
     * What the device keeps about one station.
     */
    public static class StationRecord {
        private final String stationId;
        private final boolean favourite;
        private final long favouriteTimestamp;
        private final long recentTimestamp;

        StationRecord(String stationId, boolean favourite, long favouriteTimestamp, long recentTimestamp) {
            this.stationId = stationId;
            this.favourite = favourite;
            this.favouriteTimestamp = favouriteTimestamp;
            this.recentTimestamp = recentTimestamp;
        }

        public String getStationId() {
            return stationId;
        }

        public boolean isFavourite() {
            return favourite;
        }

        public long getFavouriteTimestamp() {
            return favouriteTimestamp;
        }

        /**
         * Uses the same "> 0" rule as getRecents, so a record from that list always reports true.
         */
        public boolean isRecent() {
            return recentTimestamp > 0;
        }

        public long getRecentTimestamp() {
            return recentTimestamp;
        }
    }
}
