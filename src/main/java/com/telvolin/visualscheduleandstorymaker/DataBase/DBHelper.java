/*
 * Ships a prebuilt SQLite database inside the app's assets and keeps the installed copy current.
 * createDataBase copies the asset to Complete_PATH the first time. onUpgrade then patches rows and
 * tables in place whenever the stored version is below DBVersion. Callers are expected to run
 * createDataBase before openDataBase. After that they go through executeQuery, insert, update and
 * delete, and each of these asks the helper for a writable handle, so the file is reopened on
 * demand after close(). onCreate adds nothing because the copied file already holds the schema,
 * and onOpen turns off write-ahead logging on the handle the helper manages.
 */
package com.telvolin.visualscheduleandstorymaker.DataBase;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so every change
     * needs a matching "oldVersion <= n" branch there.
     */
    private static int DBVersion = 8;
    /**
     * Extra handle set only by openDataBase; it stays null until then, which is why close() checks
     * it before closing.
     */
    private SQLiteDatabase myDataBase;
    private final Context myContext;
    /**
     * Directory part of the path, filled only on the two lower-API branches; on API 28 and above
     * getDatabasePath supplies the whole path and this stays empty.
     */
    private String DB_PATH = "";
    private String DB_NAME = "";
    /**
     * Absolute path of the database file, fixed once in the constructor and shared by
     * checkDataBase, openDataBase and copyDataBase, so all three act on the same file.
     */
    private final String Complete_PATH;

    @SuppressLint("SdCardPath")
    public DBHelper(Context context, String DB_NAME) {
        // The DBVersion passed here is compared with the version stored in the file the first time
        // the helper opens it, and a lower stored value is what makes SQLiteOpenHelper call
        // onUpgrade.
        super(context, DB_NAME, null, DBVersion);
        this.myContext = context;
        this.DB_NAME = DB_NAME;
        // Chooses how to build the path by API level: API 28 and above asks the Context, and lower
        // levels join the app's data directory with databases/ and the name.
        if (Build.VERSION.SDK_INT >= 28) {
            Complete_PATH = context.getDatabasePath(DB_NAME).getAbsolutePath();
        } else if (Build.VERSION.SDK_INT >= 4.1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            Complete_PATH = DB_PATH + DB_NAME;
        } else {
            // Last fallback builds the path from the package name under /data/data, which the
            // SdCardPath suppression on the constructor covers.
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            Complete_PATH = DB_PATH + DB_NAME;
        }
    }

    /**
     * Presence is judged by file existence alone, so any file at Complete_PATH counts as an
     * installed database and blocks a new copy.
     */
    private boolean checkDataBase() {
        File file = new File(Complete_PATH);
        Log.v("EXIST", file.exists() + "");
        return file.exists();
    }

    /**
     * Copies the bundled database only when no file exists yet, so on later launches an existing
     * file and the user's edits in it are kept.
     */
    void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if (!dbExist) {

            // Opening and closing through the helper first makes sure the databases directory and
            // a file exist for FileOutputStream to write into. Because the copy then replaces the
            // whole file, the version stored in the asset, not DBVersion, is what the next helper
            // open compares against.
            this.getReadableDatabase();
            this.close();
            copyDataBase();
        }

    }

    /**
     * Opens a second handle on the database file, separate from the one the helper manages;
     * close() releases both.
     */
    boolean openDataBase() throws SQLException {
        // CREATE_IF_NECESSARY lets this open succeed even if createDataBase was never called, in
        // which case the handle points at a new empty file rather than the copied one.
        myDataBase = SQLiteDatabase.openDatabase(Complete_PATH, null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        // SQLiteDatabase.openDatabase throws instead of returning null when it cannot open, so
        // this returns true whenever it returns at all.
        return  myDataBase != null;
    }

    private void copyDataBase() throws IOException {

        // Reads the asset whose name equals DB_NAME, so the bundled file in assets must carry
        // exactly the name passed to the constructor.
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        OutputStream myOutput = new FileOutputStream(Complete_PATH);

        // Streams in 1 KB chunks until read returns -1 at the end of the asset, writing only the
        // bytes actually read each time.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Flushed before both streams close so every byte is written to the file before the helper
        // opens it.
        myOutput.flush();
        myInput.close();
        myOutput.close();
    }

    /**
     * Closes the openDataBase handle before the helper closes its own. releaseMemory asks SQLite
     * to free memory it does not need, and the next getWritableDatabase or getReadableDatabase
     * call reopens the file.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null)
            myDataBase.close();
        SQLiteDatabase.releaseMemory();
        super.close();

    }

    /**
     * Left empty because the schema comes from the copied asset; when the helper creates a fresh
     * file in createDataBase, that empty file is overwritten right afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    /**
     * Runs each time the helper opens its handle, switching it to rollback journaling so no -wal
     * side file sits next to the database file.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }
    /**
     * The query runs as given with no bind arguments; the Database class quotes values with
     * sqlEscapeString before building it. The returned Cursor is left open for the caller to
     * close.
     */
    public Cursor executeQuery(String query) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(query, null);
    }

    /**
     * Returns the number of rows removed; a null whereClause removes every row of the table.
     */
    public int delete(String tableName, String whereClause, String[] args) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, whereClause, args);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure.
     */
    public long insert(String tableName, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.insert(tableName, null, values);
    }

    /**
     * A null whereClause applies the values to every row of the table, which update_Paid in
     * Database depends on.
     */
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(tableName, values, whereClause, whereArgs);
        return 0;
    }

    /**
     * The "oldVersion <= n" branches are cumulative: an upgrade from 4 runs the oldVersion <= 5 and
     * oldVersion <= 7 blocks, and an upgrade from 1 runs them all.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 files get two step_title rewrites in one transaction. setTransactionSuccessful
        // is reached only if both updates finish, so an exception in either makes endTransaction
        // roll both back.
        if (oldVersion == 1) {
            try {
                try {
                    db.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("step_title", "I use a quiet voice inside the school.");
                    db.update("ScheduleSteps", contentValues, "step_id='50'", null);

                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("step_title", "Sometime my Mom or Dad may touch my bottom to clean me. This is okay ");
                    db.update("ScheduleSteps", contentValues2, "step_id='136'", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            } finally {
                // endTransaction commits or rolls back depending on whether
                // setTransactionSuccessful was reached; a failure here is logged so the later
                // version blocks still run.
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            }
        }
        // Files at version 3 or below gain the ActivityPlayingData table for saving a running
        // activity; IF NOT EXISTS lets the statement run harmlessly if the table is already
        // present.
        if (oldVersion <= 3) {
            try {
                db.beginTransaction();
                try {
                    // activityId is UNIQUE, so there is at most one saved row per activity, and
                    // counterTime is the only column that may hold NULL.
                    String createActivityPlayingDataTable = "CREATE TABLE IF NOT EXISTS 'ActivityPlayingData' ('activityId'  TEXT NOT NULL UNIQUE,'dataList' TEXT NOT NULL,'currentItem' TEXT NOT NULL, 'counterTime' TEXT );";
                    db.execSQL(createActivityPlayingDataTable);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.v("DB_Helper", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always runs; if setTransactionSuccessful was not reached above, the CREATE TABLE
                // is rolled back.
                db.endTransaction();
            }
        }
        // Each edit below has its own try/catch, so a failing statement is logged and skipped
        // while the rest still run inside the same transaction.
        if (oldVersion <= 5) {
            try {
                db.beginTransaction();
                try {

                    try {
                        ContentValues cv2 = new ContentValues();
                        cv2.put("step_title", "I can say \"Hi\" and add the person's name.\nOr, I can tell him/her my name and then say \"What is your name?\"Then I can ask my new friend to play with me.");
                        db.update("ScheduleSteps", cv2, "step_id = '83'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }


                    try {
                        ContentValues cv3 = new ContentValues();
                        cv3.put("step_title", "I like to play with other kids.\nIt is nice to have friends at school.");
                        db.update("ScheduleSteps", cv3, "step_id = '85'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }

                    try {
                        ContentValues cv4 = new ContentValues();
                        cv4.put("step_title", "If I forget my toy at my friend's house, I feel sad and I might cry.");
                        db.update("ScheduleSteps", cv4, "step_id = '117'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }

                    try {
                        ContentValues cv5 = new ContentValues();
                        cv5.put("step_title", "I will talk about something, I like.\nThen, I will listen to my friend talk about it too.\nNext, it is my turn to talk again.");
                        db.update("ScheduleSteps", cv5, "step_id = '66'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }

                    try {
                        ContentValues cv6 = new ContentValues();
                        cv6.put("step_title", "Questions help me find out things.\nQuestions are like \"What?\", \"Who?\", \"Where?\", \"Why?\", \"When?\"\nQuestions help me get along with others.\nIt is important to ask questions.");
                        db.update("ScheduleSteps", cv6, "step_id = '61'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }


                    try {
                        ContentValues cv7 = new ContentValues();
                        cv7.put("step_title", "Sometimes it is hard to share my toys as at times I do not want to share my toys.");
                        db.update("ScheduleSteps", cv7, "step_id = '98'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }

                    // These two edits store full asset URLs in Schedule.schedule_image. The
                    // step_image edits that follow store bare file names, which the oldVersion <=
                    // 7 block later prefixes.
                    try {
                        ContentValues cv8 = new ContentValues();
                        cv8.put("schedule_image", "file:///android_asset/AppDefaultImages/asking_politely.png");
                        db.update("Schedule", cv8, "schedule_id = '9'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }


                    try {
                        ContentValues cv9 = new ContentValues();
                        cv9.put("schedule_image", "file:///android_asset/AppDefaultImages/help_set_the_table.png");
                        db.update("Schedule", cv9, "schedule_id = '26'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }


                    try {
                        ContentValues cv10 = new ContentValues();
                        cv10.put("step_image", "calm_sit_on_chair.png");
                        db.update("ScheduleSteps", cv10, "step_id = '150'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }


                    try {
                        ContentValues cv11 = new ContentValues();
                        cv11.put("step_image", "04_kids_park_playing.png");
                        db.update("ScheduleSteps", cv11, "step_id = '80'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }

                    try {
                        ContentValues cv12 = new ContentValues();
                        cv12.put("step_image", "03_boy_girl.png");
                        db.update("ScheduleSteps", cv12, "step_id = '82'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }


                    try {
                        ContentValues cv13 = new ContentValues();
                        cv13.put("step_image", "07_boy_toys_play.png");
                        db.update("ScheduleSteps", cv13, "step_id = '103'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }
                    
                    try {
                        ContentValues cv14 = new ContentValues();
                        cv14.put("step_image", "06_kids_toys_play.png");
                        db.update("ScheduleSteps", cv14, "step_id = '104'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }

                    try {
                        ContentValues cv15 = new ContentValues();
                        cv15.put("step_image", "02_boy_toys_play.png");
                        db.update("ScheduleSteps", cv15, "step_id = '102'", null);
                    } catch (Exception e) {
                        Log.v("Exception", e.toString());
                        Log.v("InsertData", e.toString());
                    }
                    // Reached even when some edits above failed, so whichever edits did succeed
                    // are committed together.
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    Log.v("DB_Helper", e.toString());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }
        // Prefix bare step image names with the default images asset path
        if (oldVersion <= 7) {
            db.execSQL("UPDATE ScheduleSteps SET step_image = 'file:///android_asset/AppDefaultImages/' || step_image WHERE step_image NOT LIKE '%/%'");
        }
    }
}
