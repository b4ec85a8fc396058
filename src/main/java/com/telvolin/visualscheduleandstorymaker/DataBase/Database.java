/*
 * Gives screens a data layer over FTV.db through one DBHelper. It builds SQL for the Schedule,
 * ScheduleSteps and ActivityPlayingData tables and maps cursor rows, by column position, into
 * ScheduleModel and StepsModel lists. Some methods bracket their work with open() and close().
 * Others call the helper directly and only close it afterwards, relying on DBHelper's methods to
 * reopen the handle on demand. Values placed in WHERE clauses are quoted with
 * DatabaseUtils.sqlEscapeString instead of being passed as bind arguments. getActivityPlayingData
 * writes what it reads into static fields of Utils rather than returning it.
 */
package com.telvolin.visualscheduleandstorymaker.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Database {
    /**
     * The single helper behind every call; later calls after close() still work because DBHelper's
     * methods reopen the file through getWritableDatabase.
     */
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Table name used by the three delete methods; the other methods spell ScheduleSteps out
     * directly.
     */
    private String StepsTableName = "ScheduleSteps";

    public Database(Context context) {
        // Every Database uses the name FTV.db, which DBHelper also uses as the asset file to copy
        // from on first run.
        dbHelper = new DBHelper(context, "FTV.db");
    }

    /**
     * Meant to run before the first open so the bundled file is in place; it returns this for
     * chaining whether or not the copy succeeded.
     */
    public Database createDatabase() throws SQLException {
        try {
            dbHelper.createDataBase();
        } catch (IOException mIOException) {
        }
        return this;
    }

    /**
     * Opens the extra handle and then the helper's own. Any SQLException from either is caught, so
     * this returns this even when nothing opened, and the next query fails on its own.
     */
    public Database open() throws SQLException {
        try {
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();

        } catch (SQLException mSQLException) {
        }
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * isPaid is always written as "Yes", which getExistingSchedules filters on, so every schedule
     * added here appears there. close() sits after the try, so it runs even if the insert throws.
     */
    public void insertSchedule(String schedule_title, String schedule_time, String schedule_image, String schedule_category, String schedule_type) {
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put("schedule_title", schedule_title);
            cv.put("schedule_time", schedule_time);
            cv.put("schedule_image", schedule_image);
            cv.put("schedule_category", schedule_category);
            cv.put("schedule_type", schedule_type);
            cv.put("isPaid", "Yes");
            dbHelper.insert("Schedule", cv);
        } catch (Exception e) {
            Log.v("InsertData", e.toString());
        }
        close();
    }

    public void updateSchedule(String schedule_id, String schedule_title, String schedule_time, String schedule_image, String schedule_category, String schedule_type) {
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put("schedule_title", schedule_title);
            cv.put("schedule_time", schedule_time);
            cv.put("schedule_image", schedule_image);
            cv.put("schedule_category", schedule_category);
            cv.put("schedule_type", schedule_type);
            cv.put("isPaid", "Yes");
            // String.valueOf turns a null id into the text null, so sqlEscapeString yields 'null'
            // and no row matches. A normal id such as 7 becomes '7'.
            dbHelper.update("Schedule", cv, "schedule_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(schedule_id)), null);
            close();
        } catch (Exception e) {
            Log.v("InsertData", e.toString());
        }
    }

    /**
     * Returns the new row id as text: "-1" if SQLiteDatabase.insert reports failure, or "0" if an
     * exception is thrown before insert returns.
     */
    public String insertSchedule_get_LastId(String schedule_title, String schedule_time, String schedule_image, String schedule_category, String schedule_type) {
        open();
        long rowId = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("schedule_title", schedule_title);
            cv.put("schedule_time", schedule_time);
            cv.put("schedule_image", schedule_image);
            cv.put("schedule_category", schedule_category);
            cv.put("schedule_type", schedule_type);
            cv.put("isPaid", "Yes");
            rowId = dbHelper.insert("Schedule", cv);
            close();
        } catch (Exception e) {
            Log.v("InsertData", e.toString());
        }
        return String.valueOf(rowId);
    }

    /**
     * Columns 0 to 6 are read by position in table order, so the select * result must keep
     * schedule_id, title, time, image, category, type and isPaid in that order.
     */
    public List<ScheduleModel> getSchedules(String Category) {
        open();

        String sql = "select * from  Schedule where schedule_category =" + DatabaseUtils.sqlEscapeString(String.valueOf(Category)) + " ";
        Cursor cursor = dbHelper.executeQuery(sql);

        List<ScheduleModel> list = new ArrayList<>();
        // moveToFirst is false on an empty result, so the loop never runs and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                ScheduleModel model = new ScheduleModel();
                model.setScheduleId(String.valueOf(cursor.getString(0)));
                model.setScheduleTitle(cursor.getString(1));
                model.setScheduleTime(cursor.getString(2));
                model.setScheduleImage(cursor.getString(3));
                model.setCategory(cursor.getString(4));
                model.setType(cursor.getString(5));
                model.setIsPaid(cursor.getString(6));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return list;
    }


    // Checks whether a schedule with this title already exists
    public boolean getSchedules_Title(String Title) {
        open();

        String sql = "select * from  Schedule where schedule_title =" + DatabaseUtils.sqlEscapeString(String.valueOf(Title)) + " ";
        Cursor cursor = dbHelper.executeQuery(sql);

        // Only the row count is used; none of the matching rows are read.
        boolean exist = (cursor.getCount() > 0);

        cursor.close();
        close();

        return exist;
    }

    /**
     * Does not call open() first; executeQuery obtains the helper's handle itself, and the helper
     * is closed afterwards. Only rows whose isPaid is 'Yes' are returned.
     */
    public List<ScheduleModel> getExistingSchedules(String Category) {
        String sql = "select * from  Schedule where schedule_category =" + DatabaseUtils.sqlEscapeString(String.valueOf(Category)) + " and isPaid = 'Yes'";
        Cursor cursor = dbHelper.executeQuery(sql);

        List<ScheduleModel> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ScheduleModel model = new ScheduleModel();
                model.setScheduleId(String.valueOf(cursor.getString(0)));
                model.setScheduleTitle(cursor.getString(1));
                model.setScheduleTime(cursor.getString(2));
                model.setScheduleImage(cursor.getString(3));
                model.setCategory(cursor.getString(4));
                model.setType(cursor.getString(5));
                model.setIsPaid(cursor.getString(6));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        return list;
    }

    /**
     * step_id is not supplied here, unlike insertStepPosition. Each call closes the helper, so a
     * series of inserts reopens the file every time.
     */
    public void insertStep(String schedule_id, String step_title, String step_image, String step_audio, String step_time, String step_video, String step_choice_board_id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("schedule_id", schedule_id);
            cv.put("step_title", step_title);
            cv.put("step_image", step_image);
            cv.put("step_audio", step_audio);
            cv.put("step_time", step_time);
            cv.put("step_video", step_video);
            cv.put("step_choice_board_id", step_choice_board_id);
            dbHelper.insert("ScheduleSteps", cv);
            dbHelper.close();
        } catch (Exception e) {
            Log.v("InsertData", e.toString());

        }
    }

    /**
     * Rewrites every column, including schedule_id, of the row matching step_id, so a step can be
     * moved to another schedule while keeping its id.
     */
    public void updateStep(String step_id, String schedule_id, String step_title, String step_image, String step_audio, String step_time, String step_video, String choice_board_id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("schedule_id", schedule_id);
            cv.put("step_title", step_title);
            cv.put("step_image", step_image);
            cv.put("step_audio", step_audio);
            cv.put("step_time", step_time);
            cv.put("step_video", step_video);
            cv.put("step_choice_board_id", choice_board_id);
            dbHelper.update("ScheduleSteps", cv, "step_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(step_id)), null);
            dbHelper.close();
        } catch (Exception e) {
            Log.v("InsertData", e.toString());
        }
    }

    /**
     * Same columns as insertStep plus the caller's step_id, so the new row takes a chosen id
     * instead of one left to the table.
     */
    public void insertStepPosition(String position, String step_id, String schedule_id, String step_title, String step_image, String step_audio, String step_time,
                                   String step_video, String step_choice_board_id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("schedule_id", schedule_id);
            cv.put("step_title", step_title);
            cv.put("step_image", step_image);
            cv.put("step_audio", step_audio);
            cv.put("step_time", step_time);
            cv.put("step_video", step_video);
            cv.put("step_choice_board_id", step_choice_board_id);
            cv.put("step_id", step_id);
            dbHelper.insert("ScheduleSteps", cv);
            dbHelper.close();
        } catch (Exception e) {
            Log.v("InsertData", e.toString());

        }
    }


    /**
     * There is no ORDER BY, so steps come back in whatever order SQLite returns them. Each model
     * starts with marked set to false.
     */
    public List<StepsModel> getSteps(String schedule_id) {
        String sql = "select * from  ScheduleSteps where schedule_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(schedule_id));
        Cursor cursor = dbHelper.executeQuery(sql);
        List<StepsModel> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                StepsModel model = new StepsModel();
                model.setStep_id(String.valueOf(cursor.getString(0)));
                model.setSchedule_id(String.valueOf(cursor.getString(1)));
                model.setStep_title(cursor.getString(2));
                model.setStep_image(cursor.getString(3));
                model.setStep_audio(cursor.getString(4));
                model.setStep_time(cursor.getString(5));
                model.setStep_video(cursor.getString(6));
                model.setStep_choice_board_id(cursor.getString(7));
                model.setMarked(false);
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        return list;
    }


    /**
     * Matches on schedule_id but still returns a list, which is empty when the id is not found.
     */
    public List<ScheduleModel> getSchedulesData(String Schedule_id) {
        String sql = "select * from  Schedule where schedule_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(Schedule_id));
        Cursor cursor = dbHelper.executeQuery(sql);

        List<ScheduleModel> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ScheduleModel model = new ScheduleModel();
                model.setScheduleId(String.valueOf(cursor.getString(0)));
                model.setScheduleTitle(cursor.getString(1));
                model.setScheduleTime(cursor.getString(2));
                model.setScheduleImage(cursor.getString(3));
                model.setCategory(cursor.getString(4));
                model.setType(cursor.getString(5));
                model.setIsPaid(cursor.getString(6));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        return list;
    }


    /**
     * Returns the schedule_id of the first row with this title, in the order SQLite returns the
     * rows.
     */
    private String getLastScheduleId(String title) {
        String sql = "select schedule_id from Schedule where schedule_title = " + DatabaseUtils.sqlEscapeString(String.valueOf(title));
        Cursor cursor = dbHelper.executeQuery(sql);
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        dbHelper.close();
        return id;
    }

    /**
     * Steps are removed before their schedule row. The two deletes are separate statements rather
     * than one transaction, and the helper is left open afterwards.
     */
    public void deleteScheduleAndSteps(String id) {

        dbHelper.delete(StepsTableName, "schedule_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)), null);
        dbHelper.delete("Schedule", "schedule_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)), null);

    }

    public void deleteSteps(String stepId) {
        open();
        dbHelper.delete(StepsTableName, "step_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(stepId)), null);

        close();
    }


    /**
     * A null where clause in update marks every Schedule row as paid in a single statement.
     */
    public void update_Paid() {
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put("isPaid", "Yes");
            dbHelper.update("Schedule", cv, null, null);
        } catch (Exception e) {
            Log.v("InsertData", e.toString());
        }
        close();
    }

    /**
     * Works as an upsert: the row for activityId is overwritten if present, otherwise a new one is
     * inserted. With activityId UNIQUE in the table DBHelper creates, the update loop below runs
     * at most once.
     */
    public void insertActivityPlayingData(String activityId, String dataList, String currentItem, String counter_time) {
        open();
        String query = "select * from ActivityPlayingData where activityId = " + DatabaseUtils.sqlEscapeString(String.valueOf(activityId));
        Cursor cursor = dbHelper.executeQuery(query);
        try {
            // A count above zero picks the update path, whose WHERE matches the same activityId as
            // the select, so the existing row is rewritten in place.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("activityId", activityId);
                            contentValues.put("dataList", dataList);
                            contentValues.put("currentItem", currentItem);
                            contentValues.put("counterTime", counter_time);
                            dbHelper.update("ActivityPlayingData", contentValues, "activityId = " + DatabaseUtils.sqlEscapeString(String.valueOf(activityId)), null);
                        } catch (Exception e) {
                            Log.v("Exception", e.toString());
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("activityId", activityId);
                contentValues.put("dataList", dataList);
                contentValues.put("currentItem", currentItem);
                contentValues.put("counterTime", counter_time);
                dbHelper.insert("ActivityPlayingData", contentValues);
            }
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }

        cursor.close();
        close();
    }

    /**
     * Restores saved state into Utils: column 1 is parsed from JSON into stepsModelList, column 2
     * into CurrentScheduleNumber and column 3 into counter_time. For example, a stored currentItem
     * of "3" sets CurrentScheduleNumber to 3, while "abc" makes parseInt throw after
     * stepsModelList has already been replaced. Returns false when no row matches or the query
     * itself throws.
     */
    public boolean getActivityPlayingData(String id) {
        open();
        String query = "select * from ActivityPlayingData where activityId = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        boolean exists = true;
        try {
            Cursor cursor = dbHelper.executeQuery(query);
            if (cursor.moveToFirst()) {
                // A row was found; a failure while reading it is only logged
                try {
                    do {
                        // The anonymous TypeToken subclass keeps the generic type List<StepsModel>
                        // at runtime, so Gson builds StepsModel elements.
                        Utils.stepsModelList = new Gson().fromJson(cursor.getString(1), new TypeToken<List<StepsModel>>() {
                        }.getType());
                        Utils.CurrentScheduleNumber = Integer.parseInt(cursor.getString(2));
                        Utils.counter_time = cursor.getString(3);
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            } else {
                exists = false;
            }
            cursor.close();
        } catch (Exception e) {
            exists = false;
            Log.v("Exception", e.toString());
        }
        close();
        return exists;
    }

    /**
     * After this delete, getActivityPlayingData returns false for the same id until
     * insertActivityPlayingData saves it again.
     */
    public void deleteActivityPlayingData(String id) {
        open();
        dbHelper.delete("ActivityPlayingData", "activityId = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)), null);
        close();
    }

    /**
     * Finds the row by old_step_id and writes step_id into it along with the other columns, so a
     * dragged step takes on a new id in place rather than being deleted and reinserted.
     */
    public void updateDragStep(String old_step_id, String step_id, String schedule_id, String step_title, String step_image, String step_audio, String step_time, String step_video, String step_choice_board_id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("schedule_id", schedule_id);
            cv.put("step_id", step_id);
            cv.put("step_title", step_title);
            cv.put("step_image", step_image);
            cv.put("step_audio", step_audio);
            cv.put("step_time", step_time);
            cv.put("step_video", step_video);
            cv.put("step_choice_board_id", step_choice_board_id);

            dbHelper.update("ScheduleSteps", cv, "step_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(old_step_id)), null);
            dbHelper.close();
        } catch (Exception e) {
            Log.v("Exception", e.toString());
            Log.v("InsertData", e.toString());
        }
    }

    /**
     * Deletes only the schedule's steps and leaves the Schedule row itself in place, unlike
     * deleteScheduleAndSteps.
     */
    public void deleteScheduleData(String schedule_id) {
        open();
        dbHelper.delete(StepsTableName, "schedule_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(schedule_id)), null);
        close();
    }
}
