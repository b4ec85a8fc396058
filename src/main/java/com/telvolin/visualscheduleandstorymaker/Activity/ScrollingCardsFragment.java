/*
 * Plays a stored schedule as a horizontal strip of step cards. When the "timer_type" preference is
 * "step", it also counts down each step's "mm:ss" time in turn. init loads the steps for the
 * intent's schedule id, and setAdapter builds the list and resumes at Utils.CurrentScheduleNumber.
 * setSteps then starts a CountDownTimer whose onFinish marks the step done, advances steps_counter
 * and calls setSteps again until the list runs out. Progress and remaining time are shared through
 * static Utils fields, so a recreated fragment can pick up where the last one stopped. After the
 * last timed step the host activity is called, and callbackToActivity here plays the finish
 * sequence and closes the activity.
 */
package com.telvolin.visualscheduleandstorymaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.telvolin.visualscheduleandstorymaker.Adapter.ScrollingCardAdapter;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Interface.Callback;
import com.telvolin.visualscheduleandstorymaker.Interface.Update_Pager;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;
import com.plattysoft.leonids.ParticleSystem;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Implements Update_Pager through change_page and Callback through callbackToActivity and
 * callbackToActivity_Setting.
 */
public class ScrollingCardsFragment extends Fragment implements Update_Pager, Callback {
    private ScrollingCardAdapter scrollingCardAdapter;
    private List<StepsModel> stepsModelList;
    private TextView tv_timerOne;
    /**
     * The step timer most recently started; increasePosition cancels it before moving on, and
     * every tick publishes it to Utils.countDownTimer.
     */
    private CountDownTimer countDownTimer;
    private RecyclerView recycler_Items_List;
    /**
     * Index into stepsModelList of the current step; it reaches stepsModelList.size() once every
     * timed step has finished.
     */
    private int steps_counter = 0;
    private View itemView;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout finish_layout;
    /**
     * Scroll target kept one past steps_counter (counter 0 gives 1, counter 3 gives 4), so the
     * list always scrolls to the card after the current one.
     */
    private int scrollPosition = 1;
    private SharedPreferences sharedPreferences;
    /**
     * Created with the fragment, so its delayed praise and close run on the thread that built the
     * fragment.
     */
    private Handler handler = new Handler();

    public static ScrollingCardsFragment newInstance() {
        ScrollingCardsFragment fragment = new ScrollingCardsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        itemView = inflater.inflate(R.layout.activity_play_schedule, container, false);
        // The "StoryApp" preferences decide whether step timers run at all.
        sharedPreferences = getActivity().getSharedPreferences("StoryApp", Context.MODE_PRIVATE);
        // Resets the shared count of timed steps completed, so it starts from zero for this
        // viewing.
        Utils.click_first_position_first = 0;
        init(itemView);
        return itemView;
    }

    private void init(View itemView) {
        Intent intent = getActivity().getIntent();

        TextView tv_scheduleTitle = itemView.findViewById(R.id.tv_scheduleTitle);
        tv_timerOne = itemView.findViewById(R.id.tv_timerOne);

        tv_scheduleTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/kgshepersisted.ttf"));

        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "font/clock_font.otf");
        tv_timerOne.setTypeface(custom_font);
        tv_scheduleTitle.setText(intent.getStringExtra("ScheduleName"));

        Database database = new Database(getActivity());
        finish_layout = itemView.findViewById(R.id.finish_layout);
        recycler_Items_List = itemView.findViewById(R.id.recycler_Items_List);

        // Steps come from the database for the "ScheduleId" extra of the hosting activity's
        // intent.
        stepsModelList = database.getSteps(intent.getStringExtra("ScheduleId"));
        setAdapter();
    }

    private void setAdapter() {
        // Passes this instance, so the adapter's callbacks reach the fragment that shows the cards.
        scrollingCardAdapter = new ScrollingCardAdapter(getContext(),
                stepsModelList,
                this);
        // Horizontal and not reversed, so card order matches list order.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler_Items_List.setLayoutManager(mLayoutManager);
        recycler_Items_List.setItemAnimator(new DefaultItemAnimator());
        recycler_Items_List.setAdapter(scrollingCardAdapter);

        // A value of -1 means there is no saved position. A saved 3 scrolls to card 4 and sets
        // steps_counter to 3 and scrollPosition to 4, keeping the one-ahead rule.
        if (Utils.CurrentScheduleNumber != -1) {
            mLayoutManager.smoothScrollToPosition(recycler_Items_List,
                    null,
                    Utils.CurrentScheduleNumber + 1);

            steps_counter = Utils.CurrentScheduleNumber;
            scrollPosition = steps_counter + 1;

        }

        // The timer chain starts only in "step" mode; the default "off" leaves the cards for
        // manual advancing.
        if (sharedPreferences.getString("timer_type", "off").equals("step")) {
            setSteps();
        }
    }

    /**
     * Manual advance. The running timer is cancelled first so its onFinish cannot advance the step
     * a second time, and then setSteps starts the new step's timer if its mode and time allow.
     */
    public void increasePosition() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        mLayoutManager.smoothScrollToPosition(recycler_Items_List,
                null,
                ++scrollPosition);

        steps_counter++;
        setSteps();
    }

    @Override
    public void change_page() {
        // Unlike the other scrolls, this one targets the current step index itself, not the card
        // after it.
        mLayoutManager.smoothScrollToPosition(recycler_Items_List, null, steps_counter);
    }

    //    //////////////////SET STEPS AND TIMER TOGETHER///////////////
    void setSteps() {
        try {
            Utils.CurrentScheduleNumber = steps_counter;
            if (sharedPreferences.getString("timer_type", "off").equals("step")) {
                // A step with a null or empty time gets no timer, so the chain stops until
                // increasePosition is called.
                if (stepsModelList.get(steps_counter).getStep_time() != null) {
                    if (!stepsModelList.get(steps_counter).getStep_time().equals("")) {
                        // Resume branch, used at most once per raised Utils.change_scene flag,
                        // only when a saved time exists (not "-1") and the step is not the last. A
                        // saved "01:30" gives 60000 + 30000 = 90000 ms.
                        if (Utils.change_scene && !Utils.counter_time.equals("-1") && steps_counter != stepsModelList.size() - 1) {
                            Utils.change_scene = false;
                            long time = TimeUnit.MINUTES.toMillis(Long.parseLong(Utils.counter_time.split(":")[0])) +
                                    TimeUnit.SECONDS.toMillis(Long.parseLong(Utils.counter_time.split(":")[1]));//convert minutes and seconds to milliseconds
                            // Ticks once per second until the time reaches zero.
                            countDownTimer = new CountDownTimer(time, 1000) {
                                public void onTick(long millisUntilFinished) {

                                    Utils.countDownTimer = countDownTimer;
                                    // Splits the remaining time into minutes and seconds: 90000 ms
                                    // gives 1 and 30, shown as "01:30"; 59999 ms gives 0 and 59.
                                    long min = millisUntilFinished / 60000;
                                    long sec = (millisUntilFinished % 60000) / 1000;
                                    Utils.counter_time = String.format("%02d:%02d", min, sec);
                                    tv_timerOne.setText(Utils.counter_time);
                                }

                                public void onFinish() {
                                    try {
                                        // Plays the step-end sound, then marks the step done in
                                        // the shared Utils lists, which are indexed by the same
                                        // steps_counter.
                                        AudioPlayHelper.SoundPlayer(getActivity(), R.raw.approx);
                                        AudioPlayHelper.player.start();
                                        tv_timerOne.setText("00:00");
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                        Utils.stepsDoneList.add(steps_counter);
                                        Utils.stepsModelList.get(steps_counter).setMarked(true);
                                        Utils.click_first_position_first++;
                                        steps_counter++;
                                        // After step 2 finishes, steps_counter becomes 3 and
                                        // scrollPosition 3, and the pre-increment scrolls to 4.
                                        scrollPosition = steps_counter;
                                        mLayoutManager.smoothScrollToPosition(recycler_Items_List, null, ++scrollPosition);
                                        // Equality with size() means the last step just finished;
                                        // the cast requires the host to be
                                        // SchedulesViewer_Activity.
                                        if (steps_counter == stepsModelList.size())
                                            ((SchedulesViewer_Activity) getContext()).callbackToActivity();
                                        else
                                            setSteps();
                                        // Redraws the cards so the newly marked step shows its
                                        // done state.
                                        scrollingCardAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Log.v("TAG", "" + e.toString());
                                    }
                                }
                            }.start();


                        } else {
                            // Normal branch: the full "mm:ss" time stored on the step, minutes
                            // from the part before the colon and seconds from the part after it.
                            long milliToMinute = TimeUnit.MINUTES.toMillis(Long.parseLong(stepsModelList.get(steps_counter).getStep_time().split(":")[0]));
                            long milliToSecond = TimeUnit.SECONDS.toMillis(Long.parseLong(stepsModelList.get(steps_counter).getStep_time().split(":")[1])); //convert seconds to milliseconds
                            long time = milliToMinute + milliToSecond;
                            countDownTimer = new CountDownTimer(time, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    Utils.countDownTimer = countDownTimer;
                                    long min = millisUntilFinished / 60000;
                                    long sec = (millisUntilFinished % 60000) / 1000;
                                    Utils.counter_time = String.format("%02d:%02d", min, sec);
                                    tv_timerOne.setText(Utils.counter_time);
                                }

                                public void onFinish() {
                                    try {
                                        AudioPlayHelper.SoundPlayer(getActivity(), R.raw.approx);
                                        AudioPlayHelper.player.start();
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        // Same completion steps as the resume branch, except the
                                        // timer text is not reset to "00:00" and the field keeps
                                        // the finished timer.
                                        Utils.click_first_position_first++;
                                        Utils.stepsDoneList.add(steps_counter);
                                        Utils.stepsModelList.get(steps_counter).setMarked(true);
                                        steps_counter++;
                                        scrollPosition = steps_counter;
                                        mLayoutManager.smoothScrollToPosition(recycler_Items_List, null, ++scrollPosition);
                                        if (steps_counter == stepsModelList.size())
                                            ((SchedulesViewer_Activity) getContext()).callbackToActivity();
                                        else
                                            setSteps();
                                        scrollingCardAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Log.v("TAG", "" + e.toString());
                                    }
                                }
                            }.start();
                        }


                    }
                }
            }
        } catch (Exception e) {
            // A bad index or an unparsable time is logged and no timer is started.
            Log.v("Exception", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Settings callback from Callback; this fragment does nothing with it.
     */
    @Override
    public void callbackToActivity_Setting() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the displayed remaining time so a recreated fragment's resume branch can continue
        // from it; an empty label leaves the previous value.
        if (!tv_timerOne.getText().toString().equals("")) {
            Utils.counter_time = tv_timerOne.getText().toString();
        }
        try {
            // Cancelling stops further ticks and stops onFinish from advancing steps after the
            // fragment is gone.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;
        } catch (Exception e) {
        }
        try {
            // Stops any card audio still playing through the shared helper.
            if (Utils.mediaHelper_Card != null) {
                Utils.mediaHelper_Card.stopAudio();
            }
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }
        // The praise and close posted by the finish sequence need this fragment's activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Returns 1 to 4 inclusive, one value for each finish animation.
     */
    int generateRandomNumber() {
        Random r = new Random();
        return r.nextInt(4) + 1;
    }


    @Override
    public void callbackToActivity() {
        try {

            // Finish sequence: a sound, a random entrance animation, confetti, then the finish
            // layout becomes visible.
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.finish2);
            AudioPlayHelper.player.start();

            int rand_animation = generateRandomNumber();
            if (rand_animation == 1) {
                YoYo.with(Techniques.SlideInUp)
                        .playOn(finish_layout);
            } else if (rand_animation == 2) {
                YoYo.with(Techniques.RubberBand)
                        .playOn(finish_layout);
            } else if (rand_animation == 3) {
                YoYo.with(Techniques.RollIn)
                        .playOn(finish_layout);
            } else {
                YoYo.with(Techniques.Shake)
                        .playOn(finish_layout);
            }

            // Confetti bursts from the top-right emitter view in the inflated layout.
            ParticleSystem particleSystem = new ParticleSystem(getActivity(), 40, R.drawable.animated_confetti, 10000);
            particleSystem.setScaleRange(0.7f, 1.3f);
            particleSystem.setSpeedRange(0.1f, 0.25f);
            particleSystem.setRotationSpeedRange(90, 40);
            particleSystem.setFadeOut(200, new AccelerateInterpolator());
            particleSystem.emit(itemView.findViewById(R.id.emiter_top_right), 40);

            finish_layout.setVisibility(View.VISIBLE);
            // Praise plays two seconds after the finish starts, one second before the activity
            // closes.
            handler.postDelayed(new Runnable() {


                // Using handler with postDelayed called runnable run method

                @Override
                public void run() {
                    generateRandomSound();
                }
            }, 2 * 1000); // wait for 2 seconds
            // Closes the host activity; removeCallbacksAndMessages in onDestroy drops this if the
            // fragment is destroyed first.
            handler.postDelayed(new Runnable() {


                // Using handler with postDelayed called runnable run method

                @Override
                public void run() {
                    getActivity()
                            .finish();
                }
            }, 3 * 1000); // wait for 3 seconds

        } catch (Exception e) {

        }
    }

    /**
     * Picks 1 to 5 inclusive (nextInt(5) + 1) and plays the matching praise clip, so all five
     * clips are equally likely.
     */
    void generateRandomSound() {
        int Min = 1;
        int Max = 5;

        Random r = new Random();
        int rand = r.nextInt((Max - Min) + 1) + Min;
        if (rand == 1) {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.well_done);
            AudioPlayHelper.player.start();
        } else if (rand == 2) {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.you_did_excellent);
            AudioPlayHelper.player.start();
        } else if (rand == 3) {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.you_did_good);
            AudioPlayHelper.player.start();
        } else if (rand == 4) {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.congratulations);
            AudioPlayHelper.player.start();
        } else {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.you_did_well);
            AudioPlayHelper.player.start();
        }
    }

}
