/*
 * Runs one schedule as a drag-and-drop game over the shared step list Utils.stepsModelList, where
 * a marked step counts as done. setView fills up to three shelf cards with the next unmarked steps
 * and starts the step timer through CountDown. Dragging the left card onto the done pile, or the
 * timer running out, calls ControlWork. ControlWork marks the current step, shows its picture on
 * the pile and calls setView for the following steps. steps_counter and countStepDone carry
 * progress between these calls, and Utils.counter_time and Utils.change_scene carry the remaining
 * time across pause, resume and a rebuilt fragment; when every step is done the cards are hidden
 * and the activity is called back.
 */
package com.telvolin.visualscheduleandstorymaker.Fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.telvolin.visualscheduleandstorymaker.Activity.SchedulesViewer_Activity;
import com.telvolin.visualscheduleandstorymaker.Dialog.VideoPlayerDialog;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.MediaHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.R;
import com.plattysoft.leonids.ParticleSystem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Progress is read from and written to static state in Utils, so what this fragment marks stays
 * visible to other code reading Utils after the fragment is gone.
 */
public class DragCardsFragment extends Fragment implements View.OnClickListener {

    /**
     * tv_timer_left first gets the step time as plain text in setView, is overwritten on each tick
     * of a running timer, and its text is saved by onDestroy.
     */
    private TextView tv_timer_left, right_shelf_text, center_shelf_text, left_shelf_text;
    /**
     * option1 is the done pile and the only drop target. Of the shelf images, only the left one
     * can start a drag.
     */
    private ImageView option1,
            right_shelf_1, center_shelf_1, left_shelf_1;
    /**
     * Index in Utils.stepsModelList of the current step. It starts as the number of marked steps,
     * so it points at the first unmarked step only while the marked steps form a prefix of the
     * list. ControlWork advances it by one per completed step.
     */
    private int steps_counter = 0;
    private ImageButton btn_audio, btn_video;
    private MediaHelper mediaHelper;
    private CountDownTimer countDownTimer;
    /**
     * True when onPause cancelled a running timer, so that onResume knows to start it again.
     */
    private boolean timer_paused = false;
    /**
     * Number of completed steps. It picks the pile's stack image and, in ControlWork, ends the
     * schedule when it reaches the list size. It starts equal to steps_counter, but the two are
     * counted separately.
     */
    private int countStepDone = 0;
    private SharedPreferences sharedPreferences;
    private View itemView;
    private LinearLayout layout_Option_Card, finish_layout;
    private CardView Card_left, Card_Center, Card_Right;
    /**
     * Player for step audio given as a URI outside the app's files folder. It is kept so that the
     * next click and onDestroy can release it.
     */
    private MediaPlayer mPlayer;
    /**
     * Runs delayed work on the thread that created the fragment. Every pending post is removed on
     * a drop and in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Takes no arguments: the steps come from Utils and the title comes from the activity's
     * intent.
     */
    public static DragCardsFragment newInstance() {
        DragCardsFragment fragment = new DragCardsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        itemView = inflater.inflate(R.layout.fragment_dragcards, container, false);
        // Private preferences file whose timer_type entry CountDown reads to decide whether a step
        // timer runs.
        sharedPreferences = getContext().getSharedPreferences("StoryApp", Context.MODE_PRIVATE);

        //Text Title With Font

        final TextView tv_scheduleTitle = (TextView) itemView.findViewById(R.id.tv_scheduleTitle);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "font/kgshepersisted.ttf");
        tv_scheduleTitle.setTypeface(type);
        // Title comes from the activity's intent extra ScheduleName. A missing extra leaves the
        // title empty.
        tv_scheduleTitle.setText(getActivity().getIntent().getStringExtra("ScheduleName"));

        finish_layout = (LinearLayout) itemView.findViewById(R.id.finish_layout);

        option1 = (ImageView) itemView.findViewById(R.id.option_1);

        left_shelf_1 = (ImageView) itemView.findViewById(R.id.left_shelf_1);
        center_shelf_1 = (ImageView) itemView.findViewById(R.id.center_shelf_1);
        right_shelf_1 = (ImageView) itemView.findViewById(R.id.right_shelf_1);

        left_shelf_text = (TextView) itemView.findViewById(R.id.left_shelf_text);
        center_shelf_text = (TextView) itemView.findViewById(R.id.center_shelf_text);
        right_shelf_text = (TextView) itemView.findViewById(R.id.right_shelf_text);
        tv_timer_left = (TextView) itemView.findViewById(R.id.tv_timer_left);
        Typeface type1 = Typeface.createFromAsset(getActivity().getAssets(), "font/clock_font.otf");
        tv_timer_left.setTypeface(type1);

        Card_Right = (CardView) itemView.findViewById(R.id.Card_right);
        Card_Center = (CardView) itemView.findViewById(R.id.Card_Center);
        Card_left = (CardView) itemView.findViewById(R.id.Card_left);

        layout_Option_Card = (LinearLayout) itemView.findViewById(R.id.layout_Option_Card);

        // All three shelf images share the touch listener, but only the left one starts a drag.
        // Touching the centre or right image only shakes its card.
        left_shelf_1.setOnTouchListener(new ChoiceTouchListener());
        center_shelf_1.setOnTouchListener(new ChoiceTouchListener());
        right_shelf_1.setOnTouchListener(new ChoiceTouchListener());

        // The pile takes drops from any drag. Its listener returns true for every event, which
        // keeps it receiving them.
        option1.setOnDragListener(new ChoiceDragListener());

        // Restores progress for a schedule that was partly done earlier: both counters become the
        // number of marked steps. For example, with steps 0 and 1 marked, both become 2.
        for (int i = 0; i < Utils.stepsModelList.size(); i++) {
            if (Utils.stepsModelList.get(i).getMarked()) {
                steps_counter++;
                countStepDone++;
            }
        }

        // The pile shows a stack image for the done count, capped at five cards. With nothing
        // done, the pile keeps its layout background and shows no picture.
        if (countStepDone > 0) {
            if (countStepDone == 1) {
                layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.card1));
            } else if (countStepDone == 2) {
                layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.ic_2cards));
            } else if (countStepDone == 3) {
                layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.ic_3cards));
            } else if (countStepDone == 4) {
                layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.ic_4cards));
            } else if (countStepDone >= 5) {
                layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.ic_5cards));
            }


            try {

                if (Utils.stepsModelList.get(steps_counter - 1).getStep_image().contains("content://")) {
                    Glide.with(getContext()).load(Utils.stepsModelList.get(steps_counter - 1).getStep_image()).into(option1);

                }
                // if image is from local gallery
                else if (new File(Utils.stepsModelList.get(steps_counter - 1).getStep_image()).exists()) {
                    Picasso.with(getContext())
                            .load(new File(Utils.stepsModelList.get(steps_counter - 1).getStep_image()))
                            .resize(200, 200).centerCrop()
                            .into(option1);

                }
                //if local images are from Assets Folder
                else if (!(Utils.stepsModelList.get(steps_counter - 1).getStep_image().contains("android_asset"))
                        && !(Utils.stepsModelList.get(steps_counter - 1).getStep_image().contains("content:"))) {
                    Picasso.with(getContext())
                            .load(Uri.parse("file:///android_asset/AppDefaultImages/" + Utils.stepsModelList.get(steps_counter - 1).getStep_image()))
                            .resize(200, 200).centerCrop()

                            .into(option1);
                } else {
                    // Reached for strings that contain android_asset, or content: without the two
                    // slashes. They are parsed directly as a URI.
                    Picasso.with(getContext()).load(Uri.parse(Utils.stepsModelList.get(steps_counter - 1).getStep_image())).resize(200, 200).centerCrop().into(option1);
                }
            } catch (Exception e) {
                // A failed load is only logged, and the pile is left without a picture.
                Log.v("ImageError", e.toString());
            }
        }

        btn_audio = (ImageButton) itemView.findViewById(R.id.btn_audio);
        btn_video = (ImageButton) itemView.findViewById(R.id.btn_video);
        btn_audio.setOnClickListener(this);
        btn_video.setOnClickListener(this);

        // Must run after every view above is found, since it fills the cards, sets the media
        // buttons and starts the timer.
        setView();

        return itemView;
    }

    /**
     * Refreshes the shelves from the first unmarked step onwards and restarts the timer. The loop
     * index is advanced inside the body to fill the centre and right cards from the next two
     * steps, and then the loop breaks, so at most three steps are shown. Example: with five steps
     * and the first two marked, left shows step 2, centre shows step 3 and right shows step 4.
     */
    private void setView() {
        try {
            // CountDown runs first and reads the step at steps_counter, so ControlWork must
            // advance that counter before it calls here.
            CountDown();

            if (Utils.stepsModelList.size() > 0) {

                for (int i = 0; i < Utils.stepsModelList.size(); i++) {
                    // The media buttons are set on every pass, before the marked test, so they end
                    // up following the step the loop stops on. When all steps are marked, that is
                    // the last step.
                    if (Utils.stepsModelList.get(i).getStep_video() == null || Utils.stepsModelList.get(i).getStep_video().equals("")) {
                        btn_video.setVisibility(View.GONE);

                    } else {
                        btn_video.setVisibility(View.VISIBLE);
                    }
                    if (Utils.stepsModelList.get(i).getStep_audio() == null || Utils.stepsModelList.get(i).getStep_audio().equals("")) {
                        btn_audio.setVisibility(View.GONE);

                    } else {
                        btn_audio.setVisibility(View.VISIBLE);
                    }


                    if (!Utils.stepsModelList.get(i).getMarked()) {
                        left_shelf_text.setText(Utils.stepsModelList.get(i).getStep_title());
                        // This plain step time is replaced by the formatted countdown once a
                        // running timer ticks.
                        tv_timer_left.setText(Utils.stepsModelList.get(i).getStep_time());

                        try {
                            Glide.with(getContext()).load(Utils.stepsModelList.get(i).getStep_image()).into(left_shelf_1);
                        } catch (Exception e) {
                            Log.v("ImageError", e.toString());

                        }

                        // The centre card is filled only if another step follows. Otherwise it
                        // becomes INVISIBLE, which keeps its space in the row.
                        if (i < Utils.stepsModelList.size() - 1) {
                            i++;
                            center_shelf_text.setText(Utils.stepsModelList.get(i).getStep_title());
                            try {
                                Glide.with(getContext()).load(Utils.stepsModelList.get(i).getStep_image()).into(center_shelf_1);
                            } catch (Exception e) {
                                Log.v("ImageError", e.toString());
                            }
                        } else {
                            Card_Center.setVisibility(View.INVISIBLE);
                        }
                        // The right card takes the step after the centre one and is GONE when none
                        // is left. Nothing in this class makes a hidden card visible again, which
                        // fits a list of remaining steps that only shrinks.
                        if (i < Utils.stepsModelList.size() - 1) {
                            i++;
                            try {
                                right_shelf_text.setText(Utils.stepsModelList.get(i).getStep_title());
                                Glide.with(getContext()).load(Utils.stepsModelList.get(i).getStep_image()).into(right_shelf_1);
                            } catch (Exception e) {
                                Log.v("ImageError", e.toString());
                            }
                        } else {
                            Card_Right.setVisibility(View.GONE);
                        }

                        // Only the first unmarked step starts the shelves, so the scan stops here.
                        break;
                    }
                }
            } else {
                // An empty list hides the whole game and hands control straight back to the
                // activity.
                Card_left.setVisibility(View.GONE);
                Card_Center.setVisibility(View.INVISIBLE);
                Card_Right.setVisibility(View.GONE);
                layout_Option_Card.setVisibility(View.GONE);
                ((SchedulesViewer_Activity) getActivity()).callbackToActivity();
            }
        } catch (Exception e) {
            // Any failure in filling the shelves is only logged, and the views stay as they were.
            Log.v("Exception", e.toString());

        }

    }

    /**
     * Starts the step timer when the timer_type preference is step. It counts from the saved
     * Utils.counter_time when Utils.change_scene asks for a resume and a time was saved; otherwise
     * it counts from the current step's own time. Both times are read as minutes:seconds. Any
     * error, such as steps_counter past the end of the list or a time without a colon, ends the
     * method silently with no timer.
     */
    private void CountDown() {
        try {
            if (sharedPreferences.getString("timer_type", "off").equals("step")) {
                // The timer is shown only if the current step has a time set.
                if (Utils.stepsModelList.get(steps_counter).getStep_time() != null && !Utils.stepsModelList.get(steps_counter).getStep_time().equals("")) {
                    tv_timer_left.setVisibility(View.VISIBLE);
                    // The previous step's timer is cancelled so that it cannot fire onFinish as
                    // well.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The flag is cleared at once, so only this one build uses the saved time. A
                    // saved value of -1 skips the resume.
                    if (Utils.change_scene && !Utils.counter_time.equals("-1")) {
                        Utils.change_scene = false;
                        long minuts = Long.parseLong(Utils.counter_time.split(":")[0]);
                        long seconds = Long.parseLong(Utils.counter_time.split(":")[1]);
                        // Example: 02:30 gives 2 × 60000 + 30 × 1000 = 150000 ms, ticking once a
                        // second.
                        long duration = TimeUnit.MINUTES.toMillis(minuts) + TimeUnit.SECONDS.toMillis(seconds);

                        countDownTimer = new CountDownTimer(duration, 1000) {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Published on each tick so that code outside this fragment can
                                // reach the running timer.
                                Utils.countDownTimer = countDownTimer;
                                long millis = millisUntilFinished;
                                long minutes = millis / 60000;
                                // Remaining time as mm:ss. For example, 95000 ms gives 1 minute
                                // and 35 seconds, shown as 01:35. Storing it in Utils.counter_time
                                // gives a later resume its starting point.
                                long seconds = millis % 60000 / 1000;
                                String time = String.format("%02d:%02d", minutes, seconds);
                                Utils.counter_time = time;
                                tv_timer_left.setText(time);
                            }

                            @Override
                            public void onFinish() {

                                try {
                                    // Only the resumed timer plays this sound when time runs out.
                                    // The fresh timer below finishes silently.
                                    AudioPlayHelper.SoundPlayer(getActivity(), R.raw.approx);
                                    AudioPlayHelper.player.start();

                                    int millis_time = 1000 * 1;
                                    tv_timer_left.setText("00:00");
                                    // ControlWork runs 500 ms later, half of millis_time. A drop
                                    // in between removes this post, so the step is completed only
                                    // once.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The list is checked again when the post runs, as it
                                            // may be empty by then.
                                            if (Utils.stepsModelList.size() != 0) {
                                                ControlWork();
                                            }

                                        }
                                    }, millis_time / 2);
                                } catch (Exception e) {

                                }
                            }
                        }.start();
                    } else {
                        // Fresh start from the current step's own time, read the same way as the
                        // saved one.
                        long minuts = Long.parseLong(Utils.stepsModelList.get(steps_counter).getStep_time().split(":")[0]);
                        long seconds = Long.parseLong(Utils.stepsModelList.get(steps_counter).getStep_time().split(":")[1]);
                        long duration = TimeUnit.MINUTES.toMillis(minuts) + TimeUnit.SECONDS.toMillis(seconds);

                        countDownTimer = new CountDownTimer(duration, 1000) {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onTick(long millisUntilFinished) {
                                Utils.countDownTimer = countDownTimer;
                                long millis = millisUntilFinished;
                                long minutes = millis / 60000;
                                long seconds = millis % 60000 / 1000;
                                String time = String.format("%02d:%02d", minutes, seconds);

                                Utils.counter_time = time;
                                tv_timer_left.setText(time);
                            }

                            @Override
                            public void onFinish() {

                                try {
                                    int millis_time = 1000 * 1;
                                    tv_timer_left.setText("00:00");
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Utils.stepsModelList.size() != 0) {
                                                ControlWork();
                                            }

                                        }
                                    }, millis_time / 2);
                                } catch (Exception e) {

                                }
                            }
                        }.start();
                    }
                }
            } else {
                // With the timer off, or any mode other than step, the clock is hidden.
                tv_timer_left.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        // A new MediaHelper is made on every click and kept in the field, so that onDestroy can
        // stop its audio.
        mediaHelper = new MediaHelper(getActivity());
        switch (v.getId()) {
            case R.id.btn_audio:

                try {
                    // Audio stored inside the app's own files folder, recognised by that path
                    // part, is played through MediaHelper after a tick sound. Any other value is
                    // treated as a URI and played by mPlayer.
                    if (Utils.stepsModelList.get(steps_counter).getStep_audio().contains("com.telvolin.visualscheduleandstorymaker/files")) {
                        AudioPlayHelper.SoundPlayer(getActivity(), R.raw.tick);
                        AudioPlayHelper.player.start();
                        if (mediaHelper != null) {
                            mediaHelper.stopAudio();
                            mediaHelper.AudioPlay(Utils.stepsModelList.get(steps_counter).getStep_audio());
                        }
                    } else {
                        Uri mUri = Uri.parse(Utils.stepsModelList.get(steps_counter).getStep_audio());
                        // The previous clip's player is released, so clips neither overlap nor
                        // pile up.
                        if (mPlayer != null) {
                            mPlayer.release();
                        }
                        // A new player is made for each click, because the released one cannot be
                        // used again.
                        mPlayer = new MediaPlayer();
                        try {
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        {
                            try {
                                mPlayer.setDataSource(getActivity(), mUri);
                            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                // prepare blocks until the clip is ready, and playback then starts
                                // at once.
                                mPlayer.prepare();
                                mPlayer.start();
                            } catch (IllegalStateException | IOException e) {

                            }
                        }
                        // Errors from setDataSource and prepare are swallowed. If either fails,
                        // the clip is not started.
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }


                break;
            case R.id.btn_video:
                AudioPlayHelper.SoundPlayer(getActivity(), R.raw.tick);
                AudioPlayHelper.player.start();
                // The video dialog is not cancelable, so back presses and outside touches do not
                // close it.
                VideoPlayerDialog mDialog = new VideoPlayerDialog(getContext(), Utils.stepsModelList.get(steps_counter).getStep_video());
                mDialog.setCancelable(false);
                mDialog.show();
                break;

        }
    }


    /**
     * Touches on the centre or right image only shake that image's card. A press on any other view
     * with this listener, here the left image, starts a drag. Every event is consumed, so these
     * images get no click handling.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private final class ChoiceTouchListener implements View.OnTouchListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The shake runs on every touch event, not only the first press, so one tap can
            // trigger it more than once.
            if (v.getId() == R.id.center_shelf_1) {
                YoYo.with(Techniques.Shake).playOn(Card_Center);
            } else if (v.getId() == R.id.right_shelf_1) {
                YoYo.with(Techniques.Shake).playOn(Card_Right);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // The clip data is empty and the dragged view travels as the local state. The drop
                // handler reads neither, so any drag that reaches the pile completes the step.
                ClipData data = ClipData.newPlainText("", "");
                v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
            }
            return true;
        }

    }


    /**
     * Listener on the pile. Returning true for every event, ACTION_DRAG_STARTED included, keeps
     * the pile registered for the rest of the drag; only the drop does any work.
     */
    private class ChoiceDragListener implements View.OnDragListener {

        @SuppressLint("NewApi")
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // no action necessary
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:

                    // no action necessary
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // no action necessary
                    break;
                case DragEvent.ACTION_DROP:
                    // A tick confirms the drop before the step is completed.
                    AudioPlayHelper.SoundPlayer(getActivity(), R.raw.tick);
                    AudioPlayHelper.player.start();
                    try {

                        // The timer is cancelled first, and a ControlWork that its onFinish already
                        // posted is dropped, so the timer cannot complete a second step.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        handler.removeCallbacksAndMessages(null);
                        ControlWork();
                    } catch (Exception e) {
                        Log.v("TAG", e.toString());
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // no action necessary
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Completes the current step, whether from a drop or from the end of the timer. It counts the
     * step as done first. When the count reaches the list size, the cards are hidden and the
     * activity is called back, without marking this last step. Otherwise the pile shows the
     * finished step and a stack for the new count, the step is marked and recorded, steps_counter
     * moves on, and setView shows the following steps and restarts the timer.
     */
    public void ControlWork() {

        try {
            countStepDone++;
            // Example: with five steps and four done, the fifth completion makes the count 5 and
            // ends the schedule.
            if (countStepDone == Utils.stepsModelList.size()) {


                Card_left.setVisibility(View.GONE);
                Card_Center.setVisibility(View.INVISIBLE);
                Card_Right.setVisibility(View.GONE);
                layout_Option_Card.setVisibility(View.GONE);
                ((SchedulesViewer_Activity) getActivity()).callbackToActivity();

            } else {

                // Any count above four uses the five-card stack image.
                if (countStepDone == 1) {
                    layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.card1));
                } else if (countStepDone == 2) {
                    layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.ic_2cards));
                } else if (countStepDone == 3) {
                    layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.ic_3cards));
                } else if (countStepDone == 4) {
                    layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.ic_4cards));
                } else if (countStepDone >= 5) {
                    layout_Option_Card.setBackground(getResources().getDrawable(R.mipmap.ic_5cards));
                }


                try {


                    // Uses the same source order as onCreateView, but for the step just finished.
                    // That step is at index steps_counter, which has not moved on yet.
                    if (Utils.stepsModelList.get(steps_counter).getStep_image().contains("content://")) {
                        Glide.with(getContext()).load(Utils.stepsModelList.get(steps_counter).getStep_image()).into(option1);

                    }
                    // if image is from local gallery
                    else if (new File(Utils.stepsModelList.get(steps_counter).getStep_image()).exists()) {
                        Picasso.with(getContext())
                                .load(new File(Utils.stepsModelList.get(steps_counter).getStep_image()))
                                .resize(200, 200).centerCrop()
                                .into(option1);

                    }
                    //if local images are from Assets Folder
                    else if (!(Utils.stepsModelList.get(steps_counter).getStep_image().contains("android_asset"))
                            && !(Utils.stepsModelList.get(steps_counter).getStep_image().contains("content:"))) {

                        Picasso.with(getContext())
                                .load(Uri.parse("file:///android_asset/AppDefaultImages/" + Utils.stepsModelList.get(steps_counter).getStep_image()))
                                .resize(200, 200).centerCrop()

                                .into(option1);
                    } else {
                        Picasso.with(getContext()).load(Uri.parse(Utils.stepsModelList.get(steps_counter).getStep_image())).resize(200, 200).centerCrop().into(option1);
                    }
                } catch (Exception e) {
                    Log.v("ImageError", e.toString());
                }

                if (Utils.stepsModelList.size() != 0) {
                    // Records the finished index in Utils.stepsDoneList and marks the step, so a
                    // rebuilt fragment counts it as done.
                    Utils.stepsDoneList.add(steps_counter);
                    Utils.stepsModelList.get(steps_counter).setMarked(true);
                }
                // Utils.CurrentScheduleNumber goes up once for each step completed here.
                Utils.CurrentScheduleNumber++;

                // Must be advanced before setView, whose CountDown reads the step at
                // steps_counter.
                steps_counter++;
                setView();
            }
        } catch (Exception e) {
            Log.v("TAG", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A step timer cancelled on pause runs on from the time that it last showed.
        if (timer_paused) {
            timer_paused = false;
            // change_scene is set only for this one call, so that CountDown counts from the saved
            // Utils.counter_time. It is cleared afterwards too, for cases where CountDown returns
            // before clearing it, such as when the timer mode is off.
            Utils.change_scene = true;
            CountDown();
            Utils.change_scene = false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the clock text into Utils.counter_time, so a later fragment that resumes through
        // change_scene counts on from it. An empty clock leaves the saved value alone.
        if (!tv_timer_left.getText().toString().equals("")) {
            Utils.counter_time = tv_timer_left.getText().toString();
        }

        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }
        try {
            if (mediaHelper != null) {
                mediaHelper.stopAudio();
            }
            // Releases mPlayer so it does not keep audio resources after the fragment is gone.
            if (mPlayer != null) {
                mPlayer.release();
            }
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }
        // What is still posted, the close and praise after the finish included, needs this
        // fragment's activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also cancelled on pause, so no step is auto-completed while the screen is in the
        // background. onResume starts it again.
        try {
            // Remembers whether a timer existed before it is dropped, so onResume does nothing
            // when none did.
            timer_paused = countDownTimer != null;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the cancel from onPause. When onPause has already cleared the timer, this does
        // nothing.
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();

            }
            countDownTimer = null;
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }
    }


    /**
     * nextInt(4) + 1 gives 1 to 4, each equally likely. The value 4 falls to the else branch and
     * plays Pulse, so the finish banner gets one of four entrance animations.
     */
    void generateRandomNumber() {
        Random rand = new Random();
        int randomNum = rand.nextInt((3 - 0) + 1) + 1;
        if (randomNum == 1) {
            YoYo.with(Techniques.SlideInUp).playOn(finish_layout);
        } else if (randomNum == 2) {
            YoYo.with(Techniques.RubberBand).playOn(finish_layout);
        } else if (randomNum == 3) {
            YoYo.with(Techniques.RollIn).playOn(finish_layout);
        } else {
            YoYo.with(Techniques.Pulse).playOn(finish_layout);
        }
    }

    /**
     * Celebrates the end: a finish sound, a random banner animation, confetti from the top-right
     * emitter, and the finish layout shown. Praise plays after one second and the activity closes
     * after three. Both are posted through handler, so onDestroy or a drop removes them if they
     * have not yet run.
     */
    public void ScheduleFinish() {
        try {

            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.finish2);
            AudioPlayHelper.player.start();
            generateRandomNumber();

            // for Particle System
            ParticleSystem particleSystem = new ParticleSystem(getActivity(), 40, R.drawable.animated_confetti, 10000);
            particleSystem.setScaleRange(0.7f, 1.3f);
            particleSystem.setSpeedRange(0.1f, 0.25f);
            particleSystem.setRotationSpeedRange(90, 40);
            particleSystem.setFadeOut(200, new AccelerateInterpolator());
            particleSystem.emit(itemView.findViewById(R.id.emiter_top_right), 40);
            finish_layout.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posted with a 3000 ms delay, so it runs two seconds after the praise sound.
                    getActivity().finish();
                }
            }, 3000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    generateRandomSound();
                }
            }, 1000);
        } catch (Exception e) {
        }

    }

    /**
     * nextInt(5) + 1 gives 1 to 5. The value 5 falls to the else branch and plays you_did_well, so
     * each of the five praise clips has an equal chance.
     */
    void generateRandomSound() {
        Random rand = new Random();
        int randomNum = rand.nextInt((4 - 0) + 1) + 1;
        if (randomNum == 1) {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.well_done);
            AudioPlayHelper.player.start();
        } else if (randomNum == 2) {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.you_did_excellent);
            AudioPlayHelper.player.start();
        } else if (randomNum == 3) {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.you_did_good);
            AudioPlayHelper.player.start();
        } else if (randomNum == 4) {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.congratulations);
            AudioPlayHelper.player.start();
        } else {
            AudioPlayHelper.SoundPlayer(getActivity(), R.raw.you_did_well);
            AudioPlayHelper.player.start();
        }


    }

}
