/*
 * Stores saved games in one SQLite table, save, in the file ghost.db at schema version 1;
 * SQLiteOpenHelper calls onCreate when the database is first opened. Columns are read by position
 * in table order (id, score, mode, level, date, matrix, help, time), so changing the CREATE
 * statement shifts every index in loadModel and getSaveBundle. Writes stamp the date as dd-MM-yy
 * HH:mm text. Most methods catch exceptions, pass them to CrashReporter.logException, and return
 * -1, false or null.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import app.game.support.CrashReporter;
import app.config.GameModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveDatabase extends SQLiteOpenHelper {
    public SaveDatabase(Context context) {

        super(context, "ghost.db", null, 1);
    }

    /**
     * Reads columns 1,2,3,5,6,7 by position and skips id (0) and date (4). Any exception,
     * including a missing row, yields null.
     */
    private GameModel loadModel(long id) {
        // try-with-resources closes the cursor even when moveToFirst finds no row and getInt
        // throws.
        try (Cursor cursor = getReadableDatabase().rawQuery("select * from save where id = ?", new String[]{String.valueOf(id)})) {
            cursor.moveToFirst();
            return new GameModel(cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(5), cursor.getInt(6), cursor.getInt(7));
        } catch (Exception exception) {
            CrashReporter.logException(exception);
            return null;
        }
    }


    /**
     * Returns the new row id, or -1 when insert reports a failure or an exception is caught;
     * productCount goes into the help column and duration into time.
     */
    public long insertSave(int score, String mode, int level, String matrix, int productCount, int duration) {

        try {
            ContentValues values = new ContentValues();
            values.put("score", score);
            values.put("mode", mode);
            values.put("level", level);
            values.put("date", new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US).format(new Date()));
            values.put("matrix", matrix);
            values.put("help", productCount);
            values.put("time", duration);
            long rowId = getWritableDatabase().insert("save", null, values);
            Log.d("ntmod", "save id = " + rowId);
            return rowId;

        } catch (Exception e) {
            CrashReporter.logException(e);
            return -1;
        }
    }

    /**
     * The caller receives an open cursor and must close it; exceptions from the query reach the
     * caller.
     */
    public Cursor getAllSaves() {
        return getReadableDatabase().rawQuery("select * from save", null);
    }

    public boolean deleteSave(int id) {
        try {
            // Returns true when at least one row matched the id, and false when none did or an
            // exception was caught.
            long deletedRows = getWritableDatabase().delete("save", "id = ?", new String[]{String.valueOf(id)});
            Log.d("ntmod", "delete id = " + id + ", result = " + deletedRows);
            return deletedRows != 0;

        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    /**
     * Overwrites unless the stored row is ahead on level or on score. For example, stored level 3
     * and score 500 against new level 3 and score 400 is rejected. A null from loadModel skips the
     * check and goes straight to the update.
     */
    public boolean updateSave(int score, int level, String matrix, int productCount, int duration, long id) {

        GameModel model = loadModel(id);
        if (model != null) {
            if ((model.getLevel() > level) || (model.getScore() > score)) {
                Log.d("ntmod", "update oldModel > ");
                return false;
            }
        }

        try {
            ContentValues values = new ContentValues();
            values.put("score", score);
            values.put("level", level);
            values.put("date", new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US).format(new Date()));
            values.put("matrix", matrix);
            values.put("help", productCount);
            values.put("time", duration);

            // Succeeds only when exactly one row changed, so an id with no row returns false; mode
            // is not in the update and keeps its inserted value.
            boolean success = (getWritableDatabase().update("save", values, "id = ?", new String[]{String.valueOf(id)}) == 1);
            Log.d("ntmod", "update success = " + success);
            return success;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }

    }


    public Bundle getSaveBundle(int id) {
        // Same column positions as loadModel, plus the id; a missing row makes getInt throw, and
        // the method returns null.
        try (Cursor cursor = getReadableDatabase().rawQuery("select * from save where id = " + id, null)) {
            Bundle bundle = new Bundle();
            cursor.moveToFirst();
            bundle.putInt("id", cursor.getInt(0));
            bundle.putInt("score", cursor.getInt(1));
            bundle.putString("mode", cursor.getString(2));
            bundle.putInt("level", cursor.getInt(3));
            bundle.putString("matrix", cursor.getString(5));
            bundle.putInt("help", cursor.getInt(6));
            bundle.putInt("time", cursor.getInt(7));

            return bundle;
        } catch (Exception e) {
            CrashReporter.logException(e);
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run without error on a database that already has the
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS save(id INTEGER PRIMARY KEY AUTOINCREMENT,score INTEGER NOT NULL,mode TEXT NOT NULL,level INTEGER NOT NULL,date TEXT NOT NULL,matrix TEXT NOT NULL,help INTEGER NOT NULL,time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
