/*
 * Checks that a cold start goes from the launcher activity, through the splash delay, to the home
 * screen, and that the bundled database can be read. Both tests call startApp first, so the
 * database is read only after the app's own startup has run.
 */
package com.telvolin.visualscheduleandstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;

import org.junit.Test;

import java.util.List;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherHandsOverToHomeScreenWithItsFiveButtons() throws Exception {
        MainScreen home = startApp();
        int[] buttons = {R.id.btn_schedule, R.id.btn_story, R.id.btn_parentMode, R.id.btn_setting, R.id.btn_info};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // FTV.db is also the file name PlayingTest passes to DBHelper when it edits rows directly.
        assertTrue(app.getDatabasePath("FTV.db").exists());
    }

    @Test
    public void copiedDatabaseListsEachCategoryAndStepsInOrder() throws Exception {
        startApp();
        Database database = new Database(app);
        List<ScheduleModel> schedules = database.getSchedules("schedule");
        List<ScheduleModel> stories = database.getSchedules("story");
        // These values come from the seed rows shipped with the app: the first schedule is Morning
        // Routine and the second is not paid. Changing the seed data breaks these checks.
        assertEquals("Morning Routine", schedules.get(0).getScheduleTitle());
        assertEquals("No", schedules.get(1).getIsPaid());
        assertEquals("story", stories.get(0).getCategory());
        // Steps are expected in their stored order: three of them, Wake up first and Get dressed
        // third. The first step's time is mm:ss text.
        List<StepsModel> steps = database.getSteps(schedules.get(0).getScheduleId());
        assertEquals(3, steps.size());
        assertEquals("Wake up", steps.get(0).getStep_title());
        assertEquals("Get dressed", steps.get(2).getStep_title());
        assertEquals("00:30", steps.get(0).getStep_time());
    }
}
