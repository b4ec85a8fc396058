/*
 * Shares run state with its fragments through Utils statics: stepsModelList holds the steps with
 * their marks, and counter_time holds the step timer value. onCreate either sets
 * Utils.change_scene for a saved run or loads fresh steps, then shows the stored view. The view
 * buttons replace the fragment, and each new fragment starts at the count of marked steps. When a
 * fragment reports the last step through callbackToActivity, the run ends and its saved copy is
 * deleted. Otherwise onStop writes the current state back to the database.
 */
package com.telvolin.visualscheduleandstorymaker.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Fragments.DragCardsFragment;
import com.telvolin.visualscheduleandstorymaker.Fragments.SplitCardsFragment;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Interface.Callback;
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Plays the schedule of the "ScheduleId" extra in the view it was made for: scrolling cards, drag
 * cards or first/then. A run left before its end is saved and resumed on the next start; the views
 * can be switched mid-run, and with the "schedule" timer the whole schedule's time counts down here.
 */
public class SchedulesViewer_Activity extends AppCompatActivity implements Callback, View.OnClickListener {
    private String scheduleId;
    private Database database;
    /**
     * The fragment on screen, checked by type when the run finishes.
     */
    private Fragment fragment;
    /**
     * Stays null unless the schedule timer is on and the time parses.
     */
    private CountDownTimer scheduleTimer;
    /**
     * Set once all steps are done so that onStop does not save the finished run again.
     */
    private boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedules_viewer);
        scheduleId = getIntent().getStringExtra("ScheduleId");
        database = new Database(this);
        ScheduleModel schedule = database.getSchedulesData(scheduleId).get(0);

        // A saved run brings back its steps, marks and remaining step time.
        if (database.getActivityPlayingData(scheduleId)) {
            Utils.change_scene = true;
        } else {
            // A fresh run takes the stored steps and clears the state an earlier run left in
            // Utils.
            Utils.stepsModelList = database.getSteps(scheduleId);
            Utils.stepsDoneList.clear();
            Utils.counter_time = "-1";
        }
        findViewById(R.id.btn_scrolling).setOnClickListener(this);
        findViewById(R.id.btn_drag).setOnClickListener(this);
        findViewById(R.id.btn_split).setOnClickListener(this);
        // Starts in the view stored with the schedule; an unknown or null type shows scrolling
        // cards.
        showView(schedule.getType());

        String time = schedule.getScheduleTime();
        // Read from the "StoryApp" preferences with "off" as the default; the timer runs only for
        // "schedule" and a non-empty time.
        if (getSharedPreferences("StoryApp", Context.MODE_PRIVATE).getString("timer_type", "off").equals("schedule")
                && time != null && !time.equals("")) {
            startScheduleTimer(time);
        }
    }

    @Override
    public void onClick(View v) {
        // The new view carries on the running step timer from Utils.counter_time.
        Utils.change_scene = true;
        switch (v.getId()) {
            case R.id.btn_scrolling:
                showView("scrolling");
                break;
            case R.id.btn_drag:
                showView("drag");
                break;
            case R.id.btn_split:
                showView("split");
                break;
        }
    }

    /**
     * The views start at Utils.CurrentScheduleNumber: the number of steps already marked, or -1 when
     * none is.
     */
    private void showView(String type) {
        int marked = markedSteps();
        // Example: no marked steps gives -1, and 3 marked out of 5 gives 3.
        Utils.CurrentScheduleNumber = marked == 0 ? -1 : marked;
        if ("drag".equals(type)) {
            fragment = DragCardsFragment.newInstance();
        } else if ("split".equals(type)) {
            fragment = SplitCardsFragment.newInstance();
        } else {
            fragment = ScrollingCardsFragment.newInstance();
        }
        // replace drops the previous view's fragment, so only one view is on screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Counts marked steps in the shared list; used both to place a new view and as the saved
     * progress in onStop.
     */
    private int markedSteps() {
        int marked = 0;
        for (StepsModel step : Utils.stepsModelList) {
            if (step.getMarked()) {
                marked++;
            }
        }
        return marked;
    }

    private void startScheduleTimer(String time) {
        final TextView tv_schedule_timer = (TextView) findViewById(R.id.tv_schedule_timer);
        try {
            // Example: "02:30" gives 120000 + 30000 = 150000 ms. A parse error, or a time with no
            // colon, is caught and leaves no timer.
            long millis = TimeUnit.MINUTES.toMillis(Long.parseLong(time.split(":")[0]))
                    + TimeUnit.SECONDS.toMillis(Long.parseLong(time.split(":")[1]));
            scheduleTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Minutes are the whole 60000 ms blocks and seconds the remainder: 95000 ms
                    // shows 01:35.
                    tv_schedule_timer.setText(String.format("%02d:%02d", millisUntilFinished / 60000, millisUntilFinished % 60000 / 1000));
                }

                @Override
                public void onFinish() {
                    // Set explicitly because onTick is not called at zero; the sound marks the end
                    // of the time, while the run itself goes on.
                    tv_schedule_timer.setText("00:00");
                    AudioPlayHelper.SoundPlayer(SchedulesViewer_Activity.this, R.raw.approx);
                    AudioPlayHelper.player.start();
                }
            }.start();
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }
    }

    /**
     * Every step is done: the saved run is dropped and the view showing celebrates and closes.
     */
    @Override
    public void callbackToActivity() {
        // Set before anything else so that the onStop following finish() skips saving.
        isFinished = true;
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }
        // The saved run is removed so the next start begins afresh.
        database.deleteActivityPlayingData(scheduleId);
        // The scrolling and drag views handle the ending themselves; for the remaining first/then
        // view, this activity plays the sounds and closes.
        if (fragment instanceof ScrollingCardsFragment) {
            ((ScrollingCardsFragment) fragment).callbackToActivity();
        } else if (fragment instanceof DragCardsFragment) {
            ((DragCardsFragment) fragment).ScheduleFinish();
        } else {
            AudioPlayHelper.SoundPlayer(this, R.raw.finish2);
            AudioPlayHelper.player.start();
            // One of these five praise clips is picked at random, one second after the finish
            // sound.
            final int[] praise = {R.raw.well_done, R.raw.you_did_excellent, R.raw.you_did_good, R.raw.congratulations, R.raw.you_did_well};
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AudioPlayHelper.SoundPlayer(SchedulesViewer_Activity.this, praise[new Random().nextInt(praise.length)]);
                    AudioPlayHelper.player.start();
                }
            }, 1000);
            // Closes three seconds after the finish, leaving time for both sounds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
    }

    @Override
    public void callbackToActivity_Setting() {
    }

    @Override
    protected void onStop() {
        // Leaving before the end keeps the run for the next start.
        if (!isFinished) {
            // Saves the steps as JSON together with the marked count and the current step timer
            // value, so a later start can restore them.
            database.insertActivityPlayingData(scheduleId, new Gson().toJson(Utils.stepsModelList),
                    String.valueOf(markedSteps()), Utils.counter_time);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelled here as well so the timer stops once the activity is gone, even when the run
        // did not finish.
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
        }
        super.onDestroy();
    }
}
