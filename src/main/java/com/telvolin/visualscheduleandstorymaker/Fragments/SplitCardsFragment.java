/*
 * Shows the steps of one schedule as a "first / then" pair of picture cards and moves one step
 * forward each time the done image is tapped or a per-step countdown runs out. onCreateView binds
 * the views, restores the position from Utils.CurrentScheduleNumber and loads the steps from
 * Database only when the shared Utils.stepsModelList is empty, then setSteps draws the pair for
 * steps_counter and, in "step" timer mode, calls setTimer. The current position, the remaining
 * time (Utils.counter_time), the done list and the marked flags all live in static Utils state, so
 * a recreated fragment continues where the last one stopped. Once the counter reaches the list
 * size, hideTheItems fades the views out and calls back into the host, which must be a
 * SchedulesViewer_Activity for that cast to work.
 */
package com.telvolin.visualscheduleandstorymaker.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telvolin.visualscheduleandstorymaker.Activity.SchedulesViewer_Activity;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Dialog.VideoPlayerDialog;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.MediaHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplitCardsFragment extends Fragment implements View.OnClickListener {

    private LinearLayout layout_container, layout_Then;
    private ImageView img_First, img_arrow, img_First_Done, tv_headerTwo, img_Then;
    private TextView tv_timerOne, tv_First, tv_then;
    private ImageButton btn_video, btn_audio;
    /**
     * At most one countdown is meant to run: setTimer cancels the old one before it creates a new
     * one, and onDestroy cancels it and clears the field.
     */
    private CountDownTimer countDownTimer;
    /**
     * steps_counter indexes the current "first" card in Utils.stepsModelList and equals the list
     * size once every step is done; mDefaultAnimDuration is the total fade time that the show and
     * hide animations split across mItemViews.
     */
    private int steps_counter = 0, mDefaultAnimDuration;
    /**
     * The order of these views sets the order of the staggered fades in showTheItems and
     * hideTheItems.
     */
    private View[] mItemViews;
    private MediaHelper mediaHelper;
    /**
     * After onCreateView this is the same list object as Utils.stepsModelList; setSteps reads the
     * Utils reference, while the video click reads this field.
     */
    private List<StepsModel> stepsModelList;
    private SharedPreferences sharedPreferences;
    /**
     * Plays step audio that is not stored under the app's files path; it is released before it is
     * replaced and again in onDestroy.
     */
    private MediaPlayer mp_audio;

    public SplitCardsFragment() {
    }

    /**
     * Takes no arguments, because the schedule name and id are read from the host activity's
     * intent in onCreateView.
     */
    public static SplitCardsFragment newInstance() {
        SplitCardsFragment fragment = new SplitCardsFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splitcards, container, false);

        //get intent
        Intent intent = getActivity().getIntent();

        //get shared preferences
        sharedPreferences = getContext().getSharedPreferences("StoryApp", Context.MODE_PRIVATE);

        // The timer text uses a clock font loaded from assets, and the schedule title gets its own
        // font further down.
        tv_timerOne = (TextView) v.findViewById(R.id.tv_timerOne);
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "font/clock_font.otf");
        tv_timerOne.setTypeface(customFont);

        TextView tv_scheduleTitle = (TextView) v.findViewById(R.id.tv_scheduleTitle);
        tv_First = (TextView) v.findViewById(R.id.tv_First);
        tv_then = (TextView) v.findViewById(R.id.tv_then);
        btn_audio = (ImageButton) v.findViewById(R.id.btn_audio);
        btn_video = (ImageButton) v.findViewById(R.id.btn_video);
        tv_headerTwo = (ImageView) v.findViewById(R.id.tv_headerTwo);
        layout_container = (LinearLayout) v.findViewById(R.id.layout_container);
        mediaHelper = new MediaHelper(getActivity());

        LinearLayout layout_First = (LinearLayout) v.findViewById(R.id.layout_First);
        layout_Then = (LinearLayout) v.findViewById(R.id.layout_Then);
        img_First = (ImageView) v.findViewById(R.id.img_First);
        img_First_Done = (ImageView) v.findViewById(R.id.img_First_Done);
        img_Then = (ImageView) v.findViewById(R.id.img_Then);
        img_arrow = (ImageView) v.findViewById(R.id.img_arrow);

        //set click listeners
        img_First_Done.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_video.setOnClickListener(this);

        // Title first, then the first card, then the then card, so they fade in top to bottom.
        mItemViews = new View[]{tv_scheduleTitle, layout_First, layout_Then};
        mDefaultAnimDuration = getResources().getInteger(R.integer.default_anim_duration);

        tv_scheduleTitle.setText(intent.getStringExtra("ScheduleName"));
        Typeface customFont2 = Typeface.createFromAsset(getActivity().getAssets(), "font/kgshepersisted.ttf");
        tv_scheduleTitle.setTypeface(customFont2);

        //show the elements
        showTheItems();

        // A value of -1 means no saved position, so the counter stays at 0; any other value
        // resumes at that step after the fragment is recreated.
        if (Utils.CurrentScheduleNumber != -1) {
            steps_counter = Utils.CurrentScheduleNumber;
        }

        //get all steps
        Database database = new Database(getActivity());
        // The database is queried only when the shared list is empty, so a recreated fragment
        // keeps the in-memory list and its marked flags instead of reloading fresh rows.
        if (Utils.stepsModelList.size() == 0) {
            stepsModelList = database.getSteps(intent.getStringExtra("ScheduleId"));
            Utils.stepsModelList = stepsModelList;
        } else {
            stepsModelList = Utils.stepsModelList;
        }

        // setSteps has to run after the list is assigned, because every branch indexes
        // Utils.stepsModelList.
        setSteps();

        return v;
    }

    /**
     * Picks one of three layouts from the counter; with three steps, counters 0 and 1 show a
     * first/then pair, counter 2 shows a single card, and counter 3 hides everything and returns
     * to the activity. The position is written to Utils first so a recreated fragment comes back
     * to this step, and any exception is only logged.
     */
    void setSteps() {
        try {
            Utils.CurrentScheduleNumber = steps_counter;
            // Resets the done image for the new step, since the tap and timer paths both switch it
            // to the done picture before advancing.
            img_First_Done.setBackground(getResources().getDrawable(R.mipmap.none_done));
            if (steps_counter == Utils.stepsModelList.size()) {
                hideTheItems();
            } else if (steps_counter == Utils.stepsModelList.size() - 1) {
                // The video and audio buttons use INVISIBLE rather than GONE, so they keep their
                // space in the layout when a step has no media.
                if (Utils.stepsModelList.get(steps_counter).getStep_video() != null && !Utils.stepsModelList.get(steps_counter).getStep_video().equals("")) {
                    btn_video.setVisibility(View.VISIBLE);
                } else {
                    btn_video.setVisibility(View.INVISIBLE);
                }

                if (Utils.stepsModelList.get(steps_counter).getStep_audio() != null && !Utils.stepsModelList.get(steps_counter).getStep_audio().equals("")) {
                    btn_audio.setVisibility(View.VISIBLE);
                } else {
                    btn_audio.setVisibility(View.INVISIBLE);
                }
                //set the UI
                Glide.with(getContext()).load(Utils.stepsModelList.get(steps_counter).getStep_image()).into(img_First);
                tv_First.setText(Utils.stepsModelList.get(steps_counter).getStep_title());
                // On the last step the whole then card is removed, so only the first card remains.
                layout_Then.setVisibility(View.GONE);
                //last step: no arrow or next card
                img_arrow.setVisibility(View.GONE);
                tv_headerTwo.setVisibility(View.GONE);
                // The timer only runs when the saved timer_type is "step"; the default "off" means
                // the user must tap to advance.
                if (sharedPreferences.getString("timer_type", "off").equals("step")) {
                    setTimer();
                }
            } else {
                // Reading steps_counter + 1 is in range here, because this branch only runs when
                // the counter is below size - 1.
                tv_First.setText(Utils.stepsModelList.get(steps_counter).getStep_title());
                tv_then.setText(Utils.stepsModelList.get(steps_counter + 1).getStep_title());

                if (Utils.stepsModelList.get(steps_counter).getStep_video() != null && !Utils.stepsModelList.get(steps_counter).getStep_video().equals("")) {
                    btn_video.setVisibility(View.VISIBLE);
                } else {
                    btn_video.setVisibility(View.INVISIBLE);
                }

                if (Utils.stepsModelList.get(steps_counter).getStep_audio() != null && !Utils.stepsModelList.get(steps_counter).getStep_audio().equals("")) {
                    btn_audio.setVisibility(View.VISIBLE);
                } else {
                    btn_audio.setVisibility(View.INVISIBLE);
                }

                Glide.with(getContext()).load(Utils.stepsModelList.get(steps_counter).getStep_image()).into(img_First);
                Glide.with(getContext()).load(Utils.stepsModelList.get(steps_counter + 1).getStep_image()).into(img_Then);

                if (sharedPreferences.getString("timer_type", "off").equals("step")) {
                    setTimer();
                }
            }
        } catch (Exception e) {
            Log.v("Error", e.toString());
        }
    }

    /**
     * Turns a "minutes:seconds" string into milliseconds and counts down in one-second ticks; for
     * example "2:30" gives 120000 + 30000 = 150000 ms. A time without a colon or with non-numeric
     * parts throws inside the try and is shown as a toast.
     */
    void setTimer() {
        try {
            // Cancels any earlier timer, also for a step without a time, so only this step's
            // countdown drives the display and the step advance.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // A step with no time or an empty time gets no countdown, but the old timer has
            // already been cancelled above.
            if (sharedPreferences.getString("timer_type", "off").equals("step") && Utils.stepsModelList.get(steps_counter).getStep_time() != null && !Utils.stepsModelList.get(steps_counter).getStep_time().equals("")) {
                // Resume branch: when Utils.change_scene is set and a remaining time was saved
                // (not "-1"), that time is used instead of the step's full time; clearing the flag
                // means this happens only once.
                if (Utils.change_scene && !Utils.counter_time.equals("-1")) {
                    Utils.change_scene = false;

                    // counter_time holds the "mm:ss" text last written by onTick or saved in
                    // onDestroy, so it splits the same way as a step time.
                    long millis = TimeUnit.MINUTES.toMillis(Long.parseLong(Utils.counter_time.split(":")[0]))
                            + TimeUnit.SECONDS.toMillis(Long.parseLong(Utils.counter_time.split(":")[1]));

                    countDownTimer = new CountDownTimer(millis, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Publishes the running timer through Utils on every tick, so code
                            // outside this fragment can reach it.
                            Utils.countDownTimer = countDownTimer;
                            // Splits the remaining time into whole minutes and seconds; 150000 ms
                            // gives 2 and 30, shown as "02:30", and 65999 ms gives 1 and 5, shown
                            // as "01:05".
                            long min = millisUntilFinished / 60000;
                            long sec = millisUntilFinished % 60000 / 1000;
                            // Used for formatting digit to be in 2 digits only
                            String time = Utils.counter_time = String.format("%02d:%02d", min, sec);
                            tv_timerOne.setText(time);
                        }

                        // When the task is over it will print 00:00 there
                        public void onFinish() {
                            try {
                                // On expiry this plays a sound, shows 00:00 and, after 500 ms,
                                // marks the step done and advances, the same steps as the done
                                // tap; any exception, for example once the fragment is detached,
                                // is swallowed.
                                AudioPlayHelper.SoundPlayer(getActivity(), R.raw.approx);
                                AudioPlayHelper.player.start();

                                tv_timerOne.setText("00:00");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This check only matters if the counter has already
                                        // reached the end; otherwise the current step is recorded
                                        // as done and setSteps draws the next one.
                                        if (steps_counter == Utils.stepsModelList.size()) {
                                            hideTheItems();
                                        } else {
                                            Utils.stepsDoneList.add(steps_counter);
                                            Utils.stepsModelList.get(steps_counter).setMarked(true);
                                            steps_counter++;
                                            setSteps();
                                        }
                                    }
                                }, 500);
                                // The done picture is shown at once, while the advance follows
                                // half a second later.
                                img_First_Done.setBackground(getResources().getDrawable(R.mipmap.done));
                            } catch (Exception e) {
                            }
                        }

                    }.start();
                } else {
                    // Fresh branch: counts down the step's own full time, in the same "m:s" form
                    // as above.
                    long millis = TimeUnit.MINUTES.toMillis(Long.parseLong(Utils.stepsModelList.get(steps_counter).getStep_time().split(":")[0]))
                            + TimeUnit.SECONDS.toMillis(Long.parseLong(Utils.stepsModelList.get(steps_counter).getStep_time().split(":")[1]));

                    countDownTimer = new CountDownTimer(millis, 1000) {
                        public void onTick(long millisUntilFinished) {
                            Utils.countDownTimer = countDownTimer;
                            long min = millisUntilFinished / 60000;
                            long sec = millisUntilFinished % 60000 / 1000;
                            // Used for formatting digit to be in 2 digits only
                            String time = Utils.counter_time = String.format("%02d:%02d", min, sec);
                            tv_timerOne.setText(time);
                        }

                        // When the task is over it will print 00:00 there
                        public void onFinish() {
                            try {
                                AudioPlayHelper.SoundPlayer(getActivity(), R.raw.approx);
                                AudioPlayHelper.player.start();

                                tv_timerOne.setText("00:00");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (steps_counter == Utils.stepsModelList.size()) {
                                            hideTheItems();
                                        } else {
                                            Utils.stepsDoneList.add(steps_counter);
                                            Utils.stepsModelList.get(steps_counter).setMarked(true);
                                            steps_counter++;
                                            setSteps();
                                        }
                                    }
                                }, 500);
                                img_First_Done.setBackground(getResources().getDrawable(R.mipmap.done));
                            } catch (Exception e) {
                            }
                        }

                    }.start();
                }
            }
        } catch (Exception e) {
            // Parse and lookup failures from the step data end up here as a toast.
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The immersive full-screen flags are applied again on every resume, because the system can
     * clear them while the fragment is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set the fragment's full screen mode
        getActivity().getWindow().getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Handles the done image and the two media buttons; each branch plays the tick sound first,
     * except the audio branch for clips outside the app's files path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping done plays a tick, then advances after 500 ms just like the timer's expiry.
            case R.id.img_First_Done:
                //play sound
                AudioPlayHelper.SoundPlayer(getActivity(), R.raw.tick);
                AudioPlayHelper.player.start();
                //mark the step done and move to the next one
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (steps_counter == Utils.stepsModelList.size()) {
                                hideTheItems();
                            } else {
                                Utils.stepsDoneList.add(steps_counter);
                                Utils.stepsModelList.get(steps_counter).setMarked(true);
                                steps_counter++;
                                setSteps();
                            }
                            img_First_Done.setClickable(true);
                        } catch (Exception e) {
                        }
                    }
                }, 500);
                // The image is made unclickable until the delayed advance runs, so a second tap
                // within those 500 ms cannot skip a step.
                img_First_Done.setClickable(false);
                img_First_Done.setBackground(getResources().getDrawable(R.mipmap.done));
                break;
            case R.id.btn_video:
                //play sound
                AudioPlayHelper.SoundPlayer(getActivity(), R.raw.tick);
                AudioPlayHelper.player.start();
                // The dialog cannot be cancelled by touch or back, so only the dialog's own
                // controls can close it.
                VideoPlayerDialog dialogs = new VideoPlayerDialog(getContext(), stepsModelList.get(steps_counter).getStep_video());
                dialogs.setCancelable(false);
                dialogs.show();
                break;
            case R.id.btn_audio:
                try {
                    // Paths containing the app's files folder name go through MediaHelper, which
                    // stops any earlier clip; anything else is parsed as a Uri and played with a
                    // new MediaPlayer.
                    if (Utils.stepsModelList.get(steps_counter).getStep_audio().contains("com.telvolin.visualscheduleandstorymaker/files")) {
                        //play sound
                        AudioPlayHelper.SoundPlayer(getActivity(), R.raw.tick);
                        AudioPlayHelper.player.start();
                        if (mediaHelper != null) {
                            mediaHelper.stopAudio();
                            mediaHelper.AudioPlay(Utils.stepsModelList.get(steps_counter).getStep_audio());
                        }
                    } else {
                        Uri audio = Uri.parse(Utils.stepsModelList.get(steps_counter).getStep_audio());

                        // The previous clip's player is released before a new one plays.
                        if (mp_audio != null) {
                            mp_audio.release();
                        }
                        // A new player is created for every tap, because a released player cannot
                        // be reused.
                        mp_audio = new MediaPlayer();
                        try {
                            mp_audio.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // If the data source fails, prepare below also fails, so the user may
                            // see the URI toast twice.
                            mp_audio.setDataSource(getActivity(), audio);
                        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                            Toast.makeText(getActivity(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // prepare blocks the UI thread until the clip is ready, which is
                            // acceptable for short local clips.
                            mp_audio.prepare();
                            mp_audio.start();
                        } catch (IllegalStateException | IOException e) {
                            Toast.makeText(getActivity(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fades each view in after (duration / 3) × (i + 1) ms, using integer division; with a
     * duration of 900 that is 300, 600 and 900 ms for the title, first card and then card.
     */
    private void showTheItems() {
        for (int i = 0; i < mItemViews.length; i++) {
            mItemViews[i].animate().alpha(1).setStartDelay((mDefaultAnimDuration / (mItemViews.length)) * (i + 1));
        }
    }

    /**
     * Uses the reverse delays, (duration / 3) × (3 − i), so with 900 the then card starts fading
     * at 300 ms and the title at 900 ms. The container is hidden at once and the activity is told
     * the schedule is finished.
     */
    private void hideTheItems() {
        for (int i = 0; i < mItemViews.length; i++) {
            mItemViews[i].animate().alpha(0).setStartDelay((mDefaultAnimDuration / (mItemViews.length)) * (mItemViews.length - i));
        }

        layout_container.setVisibility(View.GONE);

        SchedulesViewer_Activity schedulesViewerActivity = (SchedulesViewer_Activity) getActivity();
        schedulesViewerActivity.callbackToActivity();
    }

    /**
     * Saves the timer text shown on screen as the remaining time for a recreated fragment, then
     * stops the countdown and both audio paths so nothing keeps playing or ticking after the view
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!tv_timerOne.getText().toString().equals("")) {
            Utils.counter_time = tv_timerOne.getText().toString();
        }
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;
        } catch (Exception e) {
        }
        try {
            if (mediaHelper != null) {
                mediaHelper.stopAudio();
            }
            if (mp_audio != null) {
                mp_audio.release();
            }
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records in shared Utils state that the host's state was saved, so other code can see
        // that a recreation is under way.
        Utils.isSavedInstance = true;
    }
}
