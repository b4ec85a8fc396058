/*
 * Robolectric tests that drive the app from its home screen into the schedule and story lists, the
 * schedule form, the image picker and the audio recorder, then check what the Database class
 * stored. Robolectric only records the intents that activities start, so openList and next build
 * the started screen from that record, and answer or receiveResult hand a result back by hand.
 * openList keeps the home screen and the list controller in fields, so a test can press the
 * parent-mode button again or pause and resume the list later. stepsOf reads saved steps back by
 * schedule title.
 */
package com.telvolin.visualscheduleandstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvolin.visualscheduleandstorymaker.Activity.AudioMediaActivity;
import com.telvolin.visualscheduleandstorymaker.Activity.ImagesMediaActivity;
import com.telvolin.visualscheduleandstorymaker.Activity.ListActivity;
import com.telvolin.visualscheduleandstorymaker.Activity.ScheduleActivity;
import com.telvolin.visualscheduleandstorymaker.Activity.SchedulesViewer_Activity;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;
import com.telvolin.visualscheduleandstorymaker.Screens.StoryScene;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ScheduleEditingTest extends AppTestBase {

    /**
     * Kept so a test can pause and resume the list; after that cycle the grid is expected to show
     * schedules the form has just saved.
     */
    private ActivityController<ListActivity> listController;
    /**
     * Kept so a test can press the parent-mode button again while a list is open; after that
     * press, tapping a row opens the player instead of the edit form.
     */
    private MainScreen home;

    /**
     * Each call starts the app again and replaces home and listController, so a test that calls it
     * twice can only reach the second list through these fields.
     */
    private ListActivity openList(int button, boolean parentMode) throws Exception {
        home = startApp();
        if (parentMode) {
            home.findViewById(R.id.btn_parentMode).performClick();
            // The gate is answered straight after the parent-mode press and before the list button
            // is pressed, so the list opens with parent mode already settled.
            answerGate(null);
        }
        home.findViewById(button).performClick();
        // setup() runs create, start and resume, so the grid and its adapter exist by the time the
        // activity is returned.
        listController = Robolectric.buildActivity(ListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return listController.get();
    }

    /**
     * The view behind id must be an EditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Answers the request that {@code from} started last with this result, as the other screen would. */
    private static void answer(Activity from, Activity other) {
        // Reading the next request for a result also removes it from the record, so each call
        // answers a different request; the class check stops a result from reaching a request
        // meant for another screen.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(other.getClass().getName(), request.getComponent().getClassName());
        // The result code and intent are whatever the other activity passed to setResult before
        // this call.
        shadowOf(from).receiveResult(request, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
    }

    /**
     * Scans only schedules of type "schedule" and returns the steps of the first one whose title
     * matches exactly; it returns null when none matches, which the delete test relies on.
     */
    private List<StepsModel> stepsOf(String title) {
        Database database = new Database(app);
        for (ScheduleModel model : database.getSchedules("schedule")) {
            if (model.getScheduleTitle().equals(title)) {
                return database.getSteps(model.getScheduleId());
            }
        }
        return null;
    }

    @Test
    public void listsShowTheirCategoryWithLocksAndOnlyFreeItemsOpen() throws Exception {
        ListActivity schedules = openList(R.id.btn_schedule, false);
        RecyclerView grid = schedules.findViewById(R.id.recycler_view);
        idle(0);
        // Outside parent mode the fixture data gives two schedules: row 0 is free and row 1
        // carries a lock, and the add button is hidden.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_lock).getVisibility());
        assertEquals(View.VISIBLE, grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.img_lock).getVisibility());
        assertEquals(View.GONE, schedules.findViewById(R.id.btn_add).getVisibility());

        tapRow(grid, 1);
        // A null here means the tap on the locked row started nothing.
        assertNull(shadowOf(schedules).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("locked"));
        tapRow(grid, 0);
        Intent play = shadowOf(schedules).getNextStartedActivity();
        assertEquals(SchedulesViewer_Activity.class.getName(), play.getComponent().getClassName());
        assertEquals("Morning Routine", play.getStringExtra("ScheduleName"));

        // Parent mode is on here, yet the locked story row still starts nothing.
        ListActivity stories = openList(R.id.btn_story, true);
        RecyclerView storyGrid = stories.findViewById(R.id.recycler_view);
        tapRow(storyGrid, 1);
        assertNull(shadowOf(stories).getNextStartedActivity());
        // The second press leaves parent mode, so the free row opens the story scene, carrying its
        // image path.
        home.findViewById(R.id.btn_parentMode).performClick();
        tapRow(storyGrid, 0);
        Intent story = shadowOf(stories).getNextStartedActivity();
        assertEquals(StoryScene.class.getName(), story.getComponent().getClassName());
        assertEquals("file:///android_asset/AppDefaultImages/04_kids_park_playing.png", story.getStringExtra("ScheduleImage"));
    }

    @Test
    public void parentMakesAScheduleWithAnImageAndARecordingThatThenPlays() throws Exception {
        ListActivity list = openList(R.id.btn_schedule, true);
        list.findViewById(R.id.btn_add).performClick();
        ScheduleActivity form = next(list, ScheduleActivity.class);
        type(form, R.id.edt_schedule_title, "Swimming");
        type(form, R.id.edt_schedule_min, "10");
        // The schedule gets a title and a length of 10 minutes before any step is added.
        form.findViewById(R.id.radio_split).performClick();

        form.findViewById(R.id.btn_add_step).performClick();
        type(form, R.id.edt_step_title, "Put on swimsuit");
        form.findViewById(R.id.img_step).performClick();
        // The picker is built on its own; tapping its first library row sets its result, and
        // answer passes that result to the form's open image request.
        ImagesMediaActivity images = Robolectric.buildActivity(ImagesMediaActivity.class).setup().get();
        tapRow((RecyclerView) images.findViewById(R.id.recycler_view_image_lib), 0);
        answer(form, images);
        form.findViewById(R.id.btn_step_audio).performClick();
        AudioMediaActivity recorder = next(form, AudioMediaActivity.class);
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_record_stop).performClick();
        recorder.findViewById(R.id.btn_record_play).performClick();
        // While the recording plays the record button is hidden; 200 ms of idle time later it is
        // shown again.
        assertEquals(View.INVISIBLE, recorder.findViewById(R.id.btn_record).getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btn_record).getVisibility());
        recorder.findViewById(R.id.btn_done).performClick();
        assertTrue(recorder.isFinishing());
        form.findViewById(R.id.btn_step_save).performClick();

        form.findViewById(R.id.btn_add_step).performClick();
        type(form, R.id.edt_step_title, "Jump in");
        // Five seconds typed here are stored as "00:05", as the check below shows.
        type(form, R.id.edt_step_sec, "5");
        form.findViewById(R.id.btn_step_save).performClick();
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(form.isFinishing());

        List<StepsModel> steps = stepsOf("Swimming");
        assertEquals("Put on swimsuit", steps.get(0).getStep_title());
        assertTrue(steps.get(0).getStep_image().startsWith("file:///android_asset/AppDefaultImages/"));
        assertTrue(steps.get(0).getStep_audio().endsWith(".3gp"));
        assertEquals("Jump in", steps.get(1).getStep_title());
        assertEquals("00:05", steps.get(1).getStep_time());

        // Leaving parent mode and cycling the list makes a row tap open the player, and the new
        // schedule sits in the last row.
        home.findViewById(R.id.btn_parentMode).performClick();
        listController.pause().resume();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        tapRow(grid, grid.getAdapter().getItemCount() - 1);
        SchedulesViewer_Activity viewer = next(list, SchedulesViewer_Activity.class);
        assertEquals("Put on swimsuit", ((TextView) viewer.findViewById(R.id.tv_First)).getText().toString());
        assertEquals("Jump in", ((TextView) viewer.findViewById(R.id.tv_then)).getText().toString());
        // The audio button shows because the first step has a recording.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_audio).getVisibility());
    }

    @Test
    public void anEmptyOrRepeatedTitleIsRefused() throws Exception {
        ListActivity list = openList(R.id.btn_schedule, true);
        list.findViewById(R.id.btn_add).performClick();
        ScheduleActivity form = next(list, ScheduleActivity.class);
        // With the title empty, the first save is refused; the second save reuses an existing
        // title and is refused too, and nothing new is stored.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_schedule_title, "Morning Routine");
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already used"));
        assertFalse(form.isFinishing());
        assertEquals(2, new Database(app).getSchedules("schedule").size());
    }

    @Test
    public void editingKeepsChangedFieldsAndADraggedStepOrder() throws Exception {
        ListActivity list = openList(R.id.btn_schedule, true);
        tapRow((RecyclerView) list.findViewById(R.id.recycler_view), 0);
        ScheduleActivity form = next(list, ScheduleActivity.class);
        assertEquals("Morning Routine", ((EditText) form.findViewById(R.id.edt_schedule_title)).getText().toString());
        // The form opens filled from the stored schedule, with minutes shown as two digits.
        assertEquals("05", ((EditText) form.findViewById(R.id.edt_schedule_min)).getText().toString());
        type(form, R.id.edt_schedule_title, "School Morning");

        RecyclerView steps = form.findViewById(R.id.recycler_steps);
        // Step 0 is renamed and step 2 deleted, which leaves two steps; dragging row 0 past row 1
        // swaps them.
        tapRow(steps, 0);
        type(form, R.id.edt_step_title, "Wake up slowly");
        form.findViewById(R.id.btn_step_save).performClick();
        tapRow(steps, 2);
        form.findViewById(R.id.btn_step_delete).performClick();
        dragRow(steps, 0, 1);
        form.findViewById(R.id.btn_save).performClick();

        List<StepsModel> saved = stepsOf("School Morning");
        assertEquals(2, saved.size());
        assertEquals("Brush teeth", saved.get(0).getStep_title());
        assertEquals("Wake up slowly", saved.get(1).getStep_title());
        // The renamed step keeps its 30-second time after being moved to second place.
        assertEquals("00:30", saved.get(1).getStep_time());
    }

    /** Long press on one step, then move the finger over another and let go. */
    private static void dragRow(RecyclerView recyclerView, int from, int to) {
        // Runs pending work before row views are looked up by position.
        idle(0);
        View source = recyclerView.getLayoutManager().findViewByPosition(from);
        View target = recyclerView.getLayoutManager().findViewByPosition(to);
        // The press starts at the centre of the source row; y never changes, so the drag is purely
        // horizontal and assumes the rows sit side by side.
        float x = source.getX() + source.getWidth() / 2f, y = source.getY() + source.getHeight() / 2f;
        // Past the target's centre, so that the dragged card's far edge crosses the target's.
        float targetX = target.getX() + target.getWidth() * 0.75f;
        long down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger down for 1000 ms lets the press count as a long press before any move
        // arrives.
        idle(1000);
        for (int i = 1; i <= 10; i++) {
            // Move i of 10 lands at x + (targetX - x) * i / 10, so the last move reaches targetX
            // exactly; every event shares the same down time, which makes them one gesture.
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (targetX - x) * i / 10, y, 0));
            idle(20);
        }
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, targetX, y, 0));
        // Gives the drop time to finish before the caller saves.
        idle(500);
    }

    @Test
    public void copyMakesANewScheduleFromAFreeOneAndDeleteRemovesIt() throws Exception {
        ListActivity list = openList(R.id.btn_schedule, true);
        list.findViewById(R.id.btn_copy).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Only one schedule is offered for copying, the free one.
        assertEquals(1, chooser.getItems().length);
        chooser.clickOnItem(0);
        ScheduleActivity form = next(list, ScheduleActivity.class);
        // A copy opens with the delete button hidden, and saving it under a new title gives a
        // second schedule with the same three steps while leaving the source untouched.
        assertEquals(View.GONE, form.findViewById(R.id.btn_delete).getVisibility());
        type(form, R.id.edt_schedule_title, "Holiday Morning");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(3, stepsOf("Holiday Morning").size());
        assertEquals(3, stepsOf("Morning Routine").size());

        listController.pause().resume();
        // The copy is the third row once the list has been cycled.
        tapRow((RecyclerView) list.findViewById(R.id.recycler_view), 2);
        ScheduleActivity edit = next(list, ScheduleActivity.class);
        // Taken while the copy is open in the form, so the id can still be checked after the
        // schedule is gone.
        String copyId = Utils.ScheduleId;
        edit.findViewById(R.id.btn_delete).performClick();
        assertNull(stepsOf("Holiday Morning"));
        assertEquals(0, new Database(app).getSteps(copyId).size());
    }

    @Test
    public void imagePickerReturnsASearchedGalleryOrCameraImage() throws Exception {
        ImagesMediaActivity images = Robolectric.buildActivity(ImagesMediaActivity.class).setup().get();
        ((SearchView) images.findViewById(R.id.searchView)).setQuery("park", false);
        RecyclerView grid = images.findViewById(R.id.recycler_view_image_lib);
        idle(0);
        // Searching for "park" leaves a single library image.
        assertEquals(1, grid.getAdapter().getItemCount());
        tapRow(grid, 0);
        assertEquals("file:///android_asset/AppDefaultImages/04_kids_park_playing.png", shadowOf(images).getResultIntent().getStringExtra("result"));

        ImagesMediaActivity gallery = Robolectric.buildActivity(ImagesMediaActivity.class).setup().get();
        gallery.findViewById(R.id.btn_open_dir_schedule_image).performClick();
        // The gallery button starts a wrapper intent whose EXTRA_INTENT is the ACTION_PICK
        // request.
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://gallery.app/images/7");
        // The stubbed cursor answers any column with index 0 and returns one fixed file path, so
        // the picker's query on the picked URI yields that path.
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String columnName) {
                return 0;
            }

            @Override
            public String getString(int columnIndex) {
                return "/storage/emulated/0/DCIM/beach.jpg";
            }

            @Override
            public void close() {
            }
        });
        // The picker returns the resolved file path, not the content URI it was given.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/storage/emulated/0/DCIM/beach.jpg", shadowOf(gallery).getResultIntent().getStringExtra("result"));

        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "Camera";
        // Registering a camera activity lets the capture intent resolve, so the capture button
        // starts it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        ImagesMediaActivity camera = Robolectric.buildActivity(ImagesMediaActivity.class).setup().get();
        camera.findViewById(R.id.btn_capture_schedule_image).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.telvolin.visualscheduleandstorymaker.provider", output.getAuthority());
        // The camera answers with an empty intent, yet the picker returns the output URI it passed
        // in EXTRA_OUTPUT.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(output.toString(), shadowOf(camera).getResultIntent().getStringExtra("result"));
    }
}
