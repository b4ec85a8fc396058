/*
 * Plays schedules and stories end to end, starting from the home screen. Each test starts the app,
 * opens an item from a list, and then drives either one of the schedule viewer's three views
 * (scrolling cards, drag pile, first-then) or the story pager. Progress is checked through the
 * shared Utils.stepsModelList, the visible texts, and the resource or data source of the shared
 * AudioPlayHelper player. The main looper's clock is moved on with idle so that marking delays,
 * timers and delayed finishes run. The seeded Morning Routine has three steps: Wake up, Brush
 * teeth and Get dressed.
 */
package com.telvolin.visualscheduleandstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvolin.visualscheduleandstorymaker.Activity.AudioMediaActivity;
import com.telvolin.visualscheduleandstorymaker.Activity.ListActivity;
import com.telvolin.visualscheduleandstorymaker.Activity.ScheduleActivity;
import com.telvolin.visualscheduleandstorymaker.Activity.SchedulesViewer_Activity;
import com.telvolin.visualscheduleandstorymaker.DataBase.DBHelper;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Dialog.VideoPlayerDialog;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;
import com.telvolin.visualscheduleandstorymaker.Screens.StoryScene;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Locale;

public class PlayingTest extends AppTestBase {
    /**
     * Set at the start of each test, because open presses its buttons.
     */
    private MainScreen home;

    /** Taps a free item in the list of that home button and opens what it starts. */
    private <T extends Activity> ActivityController<T> open(int listButton, int row, Class<T> type) {
        // The path runs from the home button to ListActivity and then to a row tap. The intent
        // that tap starts names the activity to build, which in parent mode is the editing form
        // rather than the viewer.
        home.findViewById(listButton).performClick();
        ListActivity list = next(home, ListActivity.class);
        tapRow((RecyclerView) list.findViewById(R.id.recycler_view), row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and visible. The returned controller can later be
        // paused, stopped and destroyed to leave the screen.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private SchedulesViewer_Activity playMorningRoutine() {
        // Row 0 of the schedule list is the seeded Morning Routine.
        return open(R.id.btn_schedule, 0, SchedulesViewer_Activity.class).get();
    }

    private static View card(Activity viewer, int position, int id) {
        // Running posted work first lets the RecyclerView lay out, so findViewByPosition can find
        // the card.
        idle(0);
        RecyclerView cards = viewer.findViewById(R.id.recycler_Items_List);
        return cards.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertCelebratesAndCloses(Activity viewer) {
        // finish2 is the sound loaded when a run ends, and the viewer is expected to be finishing
        // within three seconds of it.
        assertEquals(R.raw.finish2, shadowOf(AudioPlayHelper.player).getSourceResId());
        idle(3000);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void scrollingCardsAreMarkedInOrderAndTheLastEndsTheRun() throws Exception {
        home = startApp();
        SchedulesViewer_Activity viewer = playMorningRoutine();
        // Tapping the second card first is refused with this toast, because steps must be done in
        // order.
        card(viewer, 1, R.id.img_First_Done).performClick();
        assertEquals("Please do previous steps", ShadowToast.getTextOfLatestToast());
        // A second card tapped while the first is being marked leaves the first one's mark alone.
        card(viewer, 0, R.id.img_First_Done).performClick();
        card(viewer, 1, R.id.img_First_Done).performClick();
        // The 600 ms cover the marking delay. Afterwards only step 0 is marked, even though card 1
        // was tapped during it.
        idle(600);
        assertTrue(Utils.stepsModelList.get(0).getMarked());
        assertFalse(Utils.stepsModelList.get(1).getMarked());
        // Steps 1 and 2 are then marked in turn. Marking the last one shows the finish layout.
        for (int step = 1; step < 3; step++) {
            card(viewer, step, R.id.img_First_Done).performClick();
            idle(600);
        }
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.finish_layout).getVisibility());
        assertCelebratesAndCloses(viewer);
    }

    @Test
    public void dragCardsCompleteAStepForEachDropOnThePile() throws Exception {
        home = startApp();
        SchedulesViewer_Activity viewer = playMorningRoutine();
        viewer.findViewById(R.id.btn_drag).performClick();
        idle(0);
        // One drop event is reused. Each drop on option_1 completes the step on the left shelf and
        // moves the shelves along by one.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build();
        assertEquals("Wake up", text(viewer, R.id.left_shelf_text));
        viewer.findViewById(R.id.option_1).dispatchDragEvent(drop);
        // After Wake up is dropped, Brush teeth moves to the left shelf and Get dressed to the
        // center.
        assertEquals("Brush teeth", text(viewer, R.id.left_shelf_text));
        assertEquals("Get dressed", text(viewer, R.id.center_shelf_text));
        viewer.findViewById(R.id.option_1).dispatchDragEvent(drop);
        viewer.findViewById(R.id.option_1).dispatchDragEvent(drop);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.finish_layout).getVisibility());
        assertCelebratesAndCloses(viewer);
    }

    @Test
    public void firstThenMovesThenUpWithTheDoneButtonAndEndsWithPraise() throws Exception {
        home = startApp();
        SchedulesViewer_Activity viewer = playMorningRoutine();
        // btn_split switches to the first-then view, which shows the current step under First and
        // the next one under Then.
        viewer.findViewById(R.id.btn_split).performClick();
        idle(0);
        assertEquals("Wake up", text(viewer, R.id.tv_First));
        assertEquals("Brush teeth", text(viewer, R.id.tv_then));
        viewer.findViewById(R.id.img_First_Done).performClick();
        idle(600);
        assertEquals("Brush teeth", text(viewer, R.id.tv_First));
        viewer.findViewById(R.id.img_First_Done).performClick();
        idle(600);
        // With one step left there is nothing to show under Then, so its layout is gone.
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_Then).getVisibility());
        viewer.findViewById(R.id.img_First_Done).performClick();
        idle(600);
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_container).getVisibility());
        assertEquals(R.raw.finish2, shadowOf(AudioPlayHelper.player).getSourceResId());
        // Within one second another sound replaces finish2, and three seconds after the end the
        // viewer is finishing.
        idle(1000);
        assertNotEquals(R.raw.finish2, shadowOf(AudioPlayHelper.player).getSourceResId());
        idle(2000);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void leavingAsARunEndsStopsItsPraiseAndCloseInEachView() throws Exception {
        home = startApp();
        ActivityController<SchedulesViewer_Activity> run = open(R.id.btn_schedule, 0, SchedulesViewer_Activity.class);
        for (int step = 0; step < 3; step++) {
            card(run.get(), step, R.id.img_First_Done).performClick();
            idle(600);
        }
        // This test has no assertions. It passes if moving the clock on after destroy raises
        // nothing, first in the card view and then in the drag view.
        run.pause().stop().destroy();
        idle(3000);
        run = open(R.id.btn_schedule, 0, SchedulesViewer_Activity.class);
        run.get().findViewById(R.id.btn_drag).performClick();
        idle(0);
        for (int step = 0; step < 3; step++) {
            run.get().findViewById(R.id.option_1).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        }
        run.pause().stop().destroy();
        idle(3000);
    }

    @Test
    public void aRecycledCardShowsTheAudioOfItsStepAndPlaysIt() throws Exception {
        home = startApp();
        Database database = new Database(app);
        // The three seeded steps, eight extra and one with audio make twelve cards. That is enough
        // for the audio card at position 11 to land in a recycled view.
        for (int i = 0; i < 8; i++) {
            database.insertStep("1", "Step " + i, "", "", "", "", "");
        }
        database.insertStep("1", "Listen", "", "content://media/external/audio/media/7", "", "", "");
        SchedulesViewer_Activity viewer = playMorningRoutine();
        // Scrolling one position at a time makes the list recycle and rebind cards on the way to
        // position 11.
        for (int position = 1; position <= 11; position++) {
            ((RecyclerView) viewer.findViewById(R.id.recycler_Items_List)).scrollToPosition(position);
            idle(0);
        }
        View audio = card(viewer, 11, R.id.btn_audio);
        assertEquals(View.VISIBLE, audio.getVisibility());
        audio.performClick();
        // mediaSources records every source handed to a player, so containing audio 7 shows that
        // the click played this card's own clip.
        assertTrue(mediaSources.contains(audio(7)));
    }

    @Test
    public void aStepsClipPlaysOnceHoweverOftenItsButtonIsTappedInEachView() throws Exception {
        home = startApp();
        ContentValues recording = new ContentValues();
        recording.put("step_audio", "content://media/external/audio/media/1");
        // Sets Wake up's audio to media 1 directly in the ScheduleSteps table, before the viewer
        // reads its steps.
        new DBHelper(app, "FTV.db").update("ScheduleSteps", recording, "step_title = ?", new String[]{"Wake up"});
        SchedulesViewer_Activity viewer = playMorningRoutine();
        assertTwoTapsPlayOneClip(card(viewer, 0, R.id.btn_audio));
        // The same double tap is then checked in the drag view and in the first-then view, each
        // reached through its button.
        for (int view : new int[]{R.id.btn_drag, R.id.btn_split}) {
            viewer.findViewById(view).performClick();
            idle(0);
            assertTwoTapsPlayOneClip(viewer.findViewById(R.id.btn_audio));
        }
    }

    private void assertTwoTapsPlayOneClip(View audioButton) {
        audioButton.performClick();
        audioButton.performClick();
        // Two quick taps must leave exactly one player started on the clip. The test base gives
        // every clip 100 ms, so the one second that follows lets it end before the next view.
        assertEquals(1, players(audio(1), ShadowMediaPlayer.State.STARTED));
        idle(1000);
    }

    @Test
    public void firstThenLetsAStepWithoutATimeWaitForTheDoneButton() throws Exception {
        home = startApp();
        Database database = new Database(app);
        // The new schedule appears at row 2 of the list, after the two seeded ones. It opens
        // straight in the first-then view, since btn_split is never pressed.
        String id = database.insertSchedule_get_LastId("Tidy Up", "", "", "schedule", "split");
        database.insertStep(id, "Toys in the box", "", "", "00:30", "", "");
        database.insertStep(id, "Books on the shelf", "", "", "", "", "");
        database.insertStep(id, "Wash hands", "", "", "", "", "");
        // Step timers are turned on in settings, and only the first step has a time, 00:30.
        chooseSetting(home, R.id.radio_step);
        SchedulesViewer_Activity viewer = open(R.id.btn_schedule, 2, SchedulesViewer_Activity.class).get();
        viewer.findViewById(R.id.img_First_Done).performClick();
        idle(600);
        assertEquals("Books on the shelf", text(viewer, R.id.tv_First));
        // 31 seconds are longer than any 30-second count, yet the second step has no time, so it
        // stays current and unmarked.
        idle(31000);
        assertEquals("Books on the shelf", text(viewer, R.id.tv_First));
        assertFalse(Utils.stepsModelList.get(1).getMarked());
    }

    @Test
    public void stepTimersCompleteStepsInEachViewAndCarryOnAcrossASwitch() throws Exception {
        home = startApp();
        chooseSetting(home, R.id.radio_step);
        SchedulesViewer_Activity viewer = playMorningRoutine();
        // Wake up's 00:30 timer completes it after 31 seconds, without a tap.
        idle(31000);
        assertTrue(Utils.stepsModelList.get(0).getMarked());
        idle(10000);
        viewer.findViewById(R.id.btn_drag).performClick();
        idle(1000);
        // Brush teeth's count started when Wake up ended, about twelve seconds earlier. It must
        // read 01:4x, which shows the count carried over the switch to the drag view.
        assertTrue(text(viewer, R.id.tv_timer_left).startsWith("01:4"));
        assertEquals("Brush teeth", text(viewer, R.id.left_shelf_text));
        idle(110000);
        assertTrue(Utils.stepsModelList.get(1).getMarked());
        assertEquals("Get dressed", text(viewer, R.id.left_shelf_text));
        idle(10000);
        viewer.findViewById(R.id.btn_split).performClick();
        idle(1000);
        // Get dressed's count started when Brush teeth ended, and it must read 02:4x after the
        // switch to first-then. The next 170 seconds finish it and the run.
        assertTrue(text(viewer, R.id.tv_timerOne).startsWith("02:4"));
        assertEquals("Get dressed", text(viewer, R.id.tv_First));
        idle(170000);
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_container).getVisibility());
        idle(3000);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void scheduleTimerCountsTheWholeScheduleDownAndSounds() throws Exception {
        home = startApp();
        chooseSetting(home, R.id.radio_schedule);
        SchedulesViewer_Activity viewer = playMorningRoutine();
        idle(5000);
        // After five seconds the display reads 04:5x, and after 301 seconds it reads 00:00.
        // Reaching zero loads the approx sound but marks no step.
        assertTrue(text(viewer, R.id.tv_schedule_timer).startsWith("04:5"));
        idle(296000);
        assertEquals("00:00", text(viewer, R.id.tv_schedule_timer));
        assertEquals(R.raw.approx, shadowOf(AudioPlayHelper.player).getSourceResId());
        assertFalse(Utils.stepsModelList.get(0).getMarked());
    }

    @Test
    public void aRunLeftHalfWayResumesAtItsStepAndFinishingDropsIt() throws Exception {
        home = startApp();
        ActivityController<SchedulesViewer_Activity> first = open(R.id.btn_schedule, 0, SchedulesViewer_Activity.class);
        card(first.get(), 0, R.id.img_First_Done).performClick();
        idle(600);
        first.pause().stop().destroy();
        // Leaving after one step and clearing the shared list makes the second run rebuild its
        // progress from the database.
        Utils.stepsModelList.clear();

        SchedulesViewer_Activity again = playMorningRoutine();
        // The resumed run accepts card 1 at once. It would refuse it with the order toast if step
        // 0 had not been restored as done.
        card(again, 1, R.id.img_First_Done).performClick();
        idle(600);
        assertTrue(Utils.stepsModelList.get(1).getMarked());
        again.findViewById(R.id.btn_split).performClick();
        idle(0);
        assertEquals("Get dressed", text(again, R.id.tv_First));
        again.findViewById(R.id.img_First_Done).performClick();
        idle(600);
        // Once the last step is done, getActivityPlayingData for schedule 1 is false, so the saved
        // progress is gone.
        assertFalse(new Database(app).getActivityPlayingData("1"));
    }

    @Test
    public void aStepsRecordingAndVideoPlayFromItsCard() throws Exception {
        home = startApp();
        // Parent mode makes the schedule row open the editing form, ScheduleActivity, instead of
        // the viewer.
        home.findViewById(R.id.btn_parentMode).performClick();
        answerGate(null);
        ScheduleActivity form = open(R.id.btn_schedule, 0, ScheduleActivity.class).get();
        // Row 0 of the form's step list is Wake up. Recording, picking a video and saving give
        // that step its audio and video.
        tapRow((RecyclerView) form.findViewById(R.id.recycler_steps), 0);
        form.findViewById(R.id.btn_step_audio).performClick();
        AudioMediaActivity recorder = next(form, AudioMediaActivity.class);
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_record_stop).performClick();
        recorder.findViewById(R.id.btn_done).performClick();
        // The recorder leaves the recording's location in Utils.AudioURL_String, read here for the
        // check at the end.
        String recording = Utils.AudioURL_String;
        form.findViewById(R.id.btn_step_video).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picker's result is delivered by hand, carrying media 3's video content URI.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/3")));
        form.findViewById(R.id.btn_step_save).performClick();
        form.findViewById(R.id.btn_save).performClick();
        // Turns parent mode off again, so the next schedule tap opens the viewer.
        home.findViewById(R.id.btn_parentMode).performClick();

        SchedulesViewer_Activity viewer = playMorningRoutine();
        // Cleared so that only sources handed to players from here on are counted.
        mediaSources.clear();
        card(viewer, 0, R.id.btn_audio).performClick();
        assertTrue(mediaSources.contains(DataSource.toDataSource(recording)));
        card(viewer, 0, R.id.btn_video).performClick();
        VideoView video = ((VideoPlayerDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.video_view);
        // The video button opens VideoPlayerDialog, whose video view must hold the picked URI.
        assertEquals("content://media/external/video/media/3", shadowOf(video).getVideoURIString());
    }

    /** The text of the page that shows. */
    private static TextView pageText(ViewPager pager) {
        // For a page the pager already holds, instantiateItem returns that existing fragment, so
        // its view is the page on screen.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.textViewStoryMedia);
    }

    @Test
    public void storyPagesBackAndForthToTheEndAndSpeaksATitleWithoutAudio() throws Exception {
        home = startApp();
        // Tap-to-speak is turned on, so the play button speaks a page that has no recording.
        chooseSetting(home, R.id.radio_enable_click_tts);
        StoryScene story = open(R.id.btn_story, 0, StoryScene.class).get();
        ViewPager pager = story.findViewById(R.id.view_pager);
        assertEquals("Page # 1 / 4", text(story, R.id.tv_page_number));
        // The previous button is hidden on page 1, and the next button is hidden on the last page.
        assertEquals(View.GONE, story.findViewById(R.id.btn_pre_page).getVisibility());
        story.findViewById(R.id.btn_play_media_audio).performClick();
        assertEquals("We go to the park.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        story.findViewById(R.id.btn_next_page).performClick();
        // The second of idle lets the page turn settle before the number is read.
        idle(1000);
        assertEquals("Page # 2 / 4", text(story, R.id.tv_page_number));
        story.findViewById(R.id.btn_pre_page).performClick();
        idle(1000);
        assertEquals("We go to the park.", pageText(pager).getText().toString());
        for (int i = 0; i < 3; i++) {
            story.findViewById(R.id.btn_next_page).performClick();
            idle(1000);
        }
        assertEquals("Page # 4 / 4", text(story, R.id.tv_page_number));
        assertEquals("The End", pageText(pager).getText().toString());
        // The end page shows "The End" in the heading colour.
        assertEquals(story.getResources().getColor(R.color.heading_color), pageText(pager).getCurrentTextColor());
        assertEquals(View.GONE, story.findViewById(R.id.btn_next_page).getVisibility());
    }

    private static DataSource audio(int number) {
        // Built the same way the app's players record their sources, so equals matches them in
        // mediaSources and in the players checks.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("content://media/external/audio/media/" + number));
    }

    @Test
    public void eachStoryPagePlaysItsOwnRecordingByHandAndInAutoMode() throws Exception {
        home = startApp();
        String[] pages = {"We go to the park.", "I play with my friends.", "I share my toys."};
        // Gives page i the recording media i+1, so page 1 plays audio 1, page 2 audio 2 and page 3
        // audio 3.
        for (int i = 0; i < pages.length; i++) {
            ContentValues recording = new ContentValues();
            recording.put("step_audio", "content://media/external/audio/media/" + (i + 1));
            new DBHelper(app, "FTV.db").update("ScheduleSteps", recording, "step_title = ?", new String[]{pages[i]});
        }
        ActivityController<StoryScene> run = open(R.id.btn_story, 0, StoryScene.class);
        StoryScene story = run.get();
        story.findViewById(R.id.btn_play_media_audio).performClick();
        // The story's player refuses a new clip in a wrong state, as a device's does.
        players.forEach(player -> shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Turning the page must stop page 1's clip, leaving no player started on audio 1.
        story.findViewById(R.id.btn_next_page).performClick();
        assertEquals(0, players(audio(1), ShadowMediaPlayer.State.STARTED));
        idle(1000);
        story.findViewById(R.id.btn_play_media_audio).performClick();
        assertTrue(mediaSources.contains(audio(2)));
        // Auto mode is started on page 2. With 100 ms clips, one second is enough for page 3's
        // recording to reach a player.
        story.findViewById(R.id.btn_auto_play_And_pause).performClick();
        idle(1000);
        assertTrue(mediaSources.contains(audio(3)));

        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Pausing the scene must shut down its TextToSpeech engine.
        run.pause().resume();
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void autoAdvanceTurnsThePageWhenATitleHasBeenSpoken() throws Exception {
        home = startApp();
        chooseSetting(home, R.id.radio_enable_auto_advance);
        StoryScene story = open(R.id.btn_story, 0, StoryScene.class).get();
        // With auto advance on, the next button is INVISIBLE: hidden, but still taking its space
        // in the layout.
        assertEquals(View.INVISIBLE, story.findViewById(R.id.btn_next_page).getVisibility());
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // The engine's init is reported by hand, with US English available, and that starts
        // speaking page 1's text.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("We go to the park.", shadowOf(engine).getLastSpokenText());

        // One reported utterance end is enough. Within five seconds the scene is expected to reach
        // page 4, with each of the three page texts spoken exactly once.
        shadowOf(engine).getUtteranceProgressListener().onDone("SPEAK FINISH");
        idle(5000);
        assertEquals("Page # 4 / 4", text(story, R.id.tv_page_number));
        assertEquals(Arrays.asList("We go to the park.", "I play with my friends.", "I share my toys."),
                shadowOf(engine).getSpokenTextList());
    }
}
