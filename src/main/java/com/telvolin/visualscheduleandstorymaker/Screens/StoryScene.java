/*
 * Plays one schedule's steps as a paged story. The steps come from the database for the ScheduleId
 * extra, plus a closing page titled with the the_end string and showing the schedule image, and
 * every page is a Fragment_stories inside a MultiViewPager. Each page change stops any sound that
 * is playing and calls SetView, which sets the page counter and which navigation, audio and video
 * buttons show, based on the isAutoAdvance_setting and tts flags. With auto-advance on, PlayAudio
 * plays the step's recorded audio through MediaHelper or a MediaPlayer, or speaks its title; the
 * player's completion listener or the utterance listener then moves the pager forward. The speech
 * engine is created in onResume and shut down in onPause, and onInit starts the first playback
 * once the engine is ready.
 */
package com.telvolin.visualscheduleandstorymaker.Screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Dialog.VideoPlayerDialog;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.MediaHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Interface.Callback_stories;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;
import com.pixplicity.multiviewpager.MultiViewPager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Besides the speech init listener, it implements two callback interfaces: callbackToActivity
 * replays the current page's sound, and callbackToChangePager turns pages.
 */
public class StoryScene extends AppCompatActivity implements TextToSpeech.OnInitListener,
        com.telvolin.visualscheduleandstorymaker.Interface.Callback, Callback_stories {

    private TextToSpeech textToSpeech;
    private MultiViewPager pager;
    /**
     * Steps read from the database plus one appended closing page, so the last index is always
     * that closing page, and the size is the page count shown to the user.
     */
    private List<StepsModel> stepsModelList;
    private ImageButton btn_auto_advance, btn_play_audio, btn_pre_page, btn_next_page;
    /**
     * The auto-advance flag. When it is true, the navigation buttons are hidden and every page
     * plays itself on selection. It is loaded from the "auto_advance"
     * preference near the end of onCreate.
     */
    private boolean isAutoAdvance_setting;
    /**
     * Created lazily and then reused for every plain-URI clip; reset() puts it back to idle before
     * each new source is set.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created lazily on the first audio path that contains the app's own files path, then reused.
     */
    private MediaHelper mediaHelper;
    /**
     * Scratch index used only by the utterance-done runnable to compute the next page.
     */
    private int page_index = 0;
    /**
     * Whether the play-audio button shows on pages that have no recorded audio, since the title
     * can then be spoken instead. It is loaded from the "tts" preference and forced to true when
     * auto-advance is switched on.
     */
    private boolean tts;
    /**
     * Built in onResume and attached to the speech engine only by speakOut in auto mode; its
     * onDone moves to the next page.
     */
    private UtteranceProgressListener utteranceProgressListener;
    /**
     * Delay in milliseconds between the end of a spoken title and the page change.
     */
    private long timeout = 500;
    /**
     * Created in onResume on the main thread, so runnables posted from the speech callback run on
     * the UI thread and can touch the pager.
     */
    private Handler handler;
    private TextView tv_page_number;
    private String scheduleId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the activity locks itself to landscape; from 26 on, this code makes no
        // orientation request.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.
                    SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_story);

        // Keeps the display awake while this window is visible, so unattended auto-advance
        // playback is not cut off by the screen timeout.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pager = (MultiViewPager) findViewById(R.id.view_pager);
        btn_auto_advance = (ImageButton) findViewById(R.id.btn_auto_play_And_pause);
        btn_play_audio = (ImageButton) findViewById(R.id.btn_play_media_audio);
        btn_pre_page = (ImageButton) findViewById(R.id.btn_pre_page);
        btn_next_page = (ImageButton) findViewById(R.id.btn_next_page);
        TextView tv_title = (TextView) findViewById(R.id.tv_Title);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btnBack);
        ImageButton btn_play_video = (ImageButton) findViewById(R.id.btn_play_media_video);
        tv_page_number = (TextView) findViewById(R.id.tv_page_number);


        Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/kgshepersisted.ttf");
        tv_title.setTypeface(custom_font);
        tv_page_number.setTypeface(custom_font);


        final Database database = new Database(StoryScene.this);
        final Intent intent = getIntent();
        scheduleId = intent.getStringExtra("ScheduleId");
        // Steps of the schedule named by the ScheduleId extra.
        stepsModelList = database.getSteps(scheduleId);

        // Closing page: only a title (the the_end string) and the schedule image are set here.
        // PlayAudio, onInit, SetView and the play button all compare titles with the_end to
        // recognise this page and skip speaking it.
        StepsModel model = new StepsModel();
        model.setStep_title(getResources().getString(R.string.the_end));
        model.setStep_image(intent.getStringExtra("ScheduleImage"));
        stepsModelList.add(model);

        tv_title.setText(intent.getStringExtra("ScheduleName"));

        // Page count is the list size, steps plus the closing page; each page is a fresh
        // Fragment_stories that receives its position, this activity as callback, the current
        // speech engine and the schedule id.
        FragmentStatePagerAdapter adapterViewPager = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return stepsModelList.size();
            }

            @Override
            public Fragment getItem(int numOfPage) {
                Log.v("Page Number", "" + numOfPage);
                // The list is published to the static Utils field before each fragment is made, so
                // a fragment can look up its step by position in the same list this activity uses.
                Utils.stepsModelList = stepsModelList;
                return Fragment_stories.create(StoryScene.this, numOfPage, textToSpeech, scheduleId);
            }
        };


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the shared static list before leaving, so no later screen sees this
                // story's steps through Utils.
                Utils.stepsModelList.clear();
                AudioPlayHelper.SoundPlayer(getApplicationContext(), R.raw.tick);
                AudioPlayHelper.player.start();
                finish();
            }
        });
        pager.setAdapter(adapterViewPager);

        // Only page selection matters here; scroll progress and scroll state are ignored.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops speech, MediaHelper audio and the MediaPlayer before the new page is set
                // up, so the previous page's sound does not run on over the new one. Any exception
                // from stopping is swallowed so SetView still runs.
                try {
                    if (textToSpeech != null && textToSpeech.isSpeaking()) {
                        textToSpeech.stop();
                    }
                    if (mediaHelper != null) {
                        mediaHelper.stopAudio();
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (Exception e) {

                }
                SetView(position, btn_play_video);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Private "StoryApp" preferences; this class only reads "auto_advance" and "tts" from
        // them, near the end of onCreate.
        final SharedPreferences sharedPreferences = getSharedPreferences("StoryApp", Context.MODE_PRIVATE);

        btn_auto_advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AudioPlayHelper.SoundPlayer(getApplicationContext(), R.raw.tick);
                    AudioPlayHelper.player.start();
                    // The toggle is disabled for 2000 ms after a tap, so a second tap within two
                    // seconds has no effect while the mode switch and its playback start.
                    btn_auto_advance.setEnabled(false);
                    btn_auto_advance.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_auto_advance.setEnabled(true);
                        }
                    }, 2000);
                    // Switching on: hides all four page buttons, sets tts to true and starts the
                    // current page's sound at once, because onPageSelected will not fire until the
                    // page actually changes.
                    if (!isAutoAdvance_setting) {
                        btn_auto_advance.setBackground(getResources().getDrawable(R.mipmap.pause));
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_First), "Advance Automatically On", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        btn_pre_page.setVisibility(View.INVISIBLE);
                        btn_next_page.setVisibility(View.INVISIBLE);
                        btn_play_audio.setVisibility(View.INVISIBLE);
                        btn_play_video.setVisibility(View.INVISIBLE);
                        isAutoAdvance_setting = true;
                        tts = true;
                        PlayAudio();
                    } else {
                        // Switching off: the nav buttons follow the same rule as SetView. On the
                        // last (closing) page, next and video are GONE and audio is INVISIBLE; on
                        // page 0, previous is GONE.
                        btn_auto_advance.setBackground(getResources().getDrawable(R.mipmap.play));
                        if (pager.getCurrentItem() == stepsModelList.size() - 1) {
                            btn_next_page.setVisibility(View.GONE);
                            btn_play_video.setVisibility(View.GONE);
                            btn_play_audio.setVisibility(View.INVISIBLE);
                        } else {
                            btn_next_page.setVisibility(View.VISIBLE);
                        }
                        if (pager.getCurrentItem() == 0) {
                            btn_pre_page.setVisibility(View.GONE);
                        } else {
                            btn_pre_page.setVisibility(View.VISIBLE);
                        }
                        isAutoAdvance_setting = false;
                        // Stops any speech already under way so it cannot finish into an auto page
                        // turn; the onDone runnable would also see the flag false.
                        if (textToSpeech != null) {
                            if (textToSpeech.isSpeaking()) {
                                textToSpeech.stop();
                            }
                        }
                        // tts is restored from the Utils copy of the preference, which auto mode
                        // had overridden with true. isAutoAdvance_setting was just set false, so
                        // every inner auto check below takes its manual branch, and the audio
                        // button shows if the step has its own audio or tts is true.
                        if (Utils.tts) {
                            tts = true;
                            if (stepsModelList.get(pager.getCurrentItem()).getStep_audio() != null && !stepsModelList.get(pager.getCurrentItem()).getStep_audio().equals("")) {
                                if (!isAutoAdvance_setting) {
                                    btn_play_audio.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (!isAutoAdvance_setting) {
                                    if (tts) {
                                        btn_play_audio.setVisibility(View.VISIBLE);
                                    } else {
                                        btn_play_audio.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    btn_play_audio.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            tts = false;
                            if (stepsModelList.get(pager.getCurrentItem()).getStep_audio() != null && !stepsModelList.get(pager.getCurrentItem()).getStep_audio().equals("")) {
                                if (!isAutoAdvance_setting) {
                                    btn_play_audio.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (!isAutoAdvance_setting) {
                                    if (tts) {
                                        btn_play_audio.setVisibility(View.VISIBLE);
                                    } else {
                                        btn_play_audio.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    btn_play_audio.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        // Video button shows only if the current step has a non-empty video path.
                        if (stepsModelList.get(pager.getCurrentItem()).getStep_video() != null && !stepsModelList.get(pager.getCurrentItem()).getStep_video().equals("")) {
                            if (!isAutoAdvance_setting) {
                                btn_play_video.setVisibility(View.VISIBLE);
                            } else {
                                btn_play_video.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            btn_play_video.setVisibility(View.INVISIBLE);
                        }
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_First), "Advance Automatically Off", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            }
        });
        btn_play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AudioPlayHelper.SoundPlayer(getApplicationContext(), R.raw.tick);
                    AudioPlayHelper.player.start();
                    // Manual replay of the current page: recorded audio if the step has any,
                    // otherwise its title is spoken, except on the closing page.
                    int pos = pager.getCurrentItem();
                    if (stepsModelList.get(pos).getStep_audio() != null && !stepsModelList.get(pos).getStep_audio().equals("")) {
                        try {
                            Uri myUri = null;
                            // Paths containing the app's own files path go to MediaHelper; any
                            // other non-empty string is parsed as a URI for the MediaPlayer.
                            if (stepsModelList.get(pos).getStep_audio().contains("com.telvolin.visualscheduleandstorymaker/files")) {
                                AudioPlayHelper.SoundPlayer(getApplicationContext(), R.raw.tick);
                                AudioPlayHelper.player.start();
                                if (mediaHelper != null) {
                                    mediaHelper.stopAudio();
                                    mediaHelper.StoryAudioPlay(stepsModelList.get(pos).getStep_audio(), StoryScene.this);
                                } else {
                                    mediaHelper = new MediaHelper(StoryScene.this, "StoryScene");
                                    mediaHelper.stopAudio();
                                    mediaHelper.StoryAudioPlay(stepsModelList.get(pos).getStep_audio(), StoryScene.this);
                                }
                            } else {
                                myUri = Uri.parse(stepsModelList.get(pos).getStep_audio());
                                try {
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    // A player that played an earlier clip goes back to idle
                                    // before it takes this page's audio.
                                    mediaPlayer.reset();
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Exceptions from setting the source are swallowed here, and
                                    // prepare/start below are tried anyway.
                                    mediaPlayer.setDataSource(getApplicationContext(), myUri);
                                } catch (IllegalArgumentException e) {
                                } catch (SecurityException e) {
                                } catch (IllegalStateException e) {
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // prepare() is the synchronous form, so it returns only when
                                    // the source is ready, and start follows directly.
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                } catch (IllegalStateException e) {

                                } catch (IOException e) {

                                }
                                // After the clip ends, the pager moves one page forward only when
                                // auto-advance is on and the current page is not the last one. For
                                // example, with 4 steps plus the closing page (size 5), a clip
                                // ending on index 3 turns to index 4, and one ending on index 4
                                // does nothing.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        int pos = pager.getCurrentItem();
                                        if (pos != stepsModelList.size() - 1) {
                                            if (isAutoAdvance_setting) {
                                                pager.setCurrentItem(pos + 1);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Log.v("Exception", e.toString());
                        }
                    } else {
                        if (!stepsModelList.get(pos).getStep_title().equals(getResources().getString(R.string.the_end))) {
                            speakOut(stepsModelList.get(pos).getStep_title());
                        }
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            }
        });
        btn_play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AudioPlayHelper.SoundPlayer(getApplicationContext(), R.raw.tick);
                    AudioPlayHelper.player.start();
                    // Opens a non-cancelable video dialog for the current step's video path.
                    VideoPlayerDialog dialog = new VideoPlayerDialog(StoryScene.this, stepsModelList.get(pager.getCurrentItem()).getStep_video());
                    dialog.setCancelable(false);
                    dialog.show();

                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            }
        });
        btn_next_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int i = pager.getCurrentItem();
                    // Moves one page forward; the page-change listener then stops any sound and
                    // redraws the buttons through SetView.
                    pager.setCurrentItem(i + 1);
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            }
        });
        btn_pre_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int i = pager.getCurrentItem();
                    // Moves one page back; this button is GONE on page 0, as SetView sets it.
                    pager.setCurrentItem(i - 1);
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                }
            }
        });


        // Preferences are read after all listeners exist, then copied into Utils so other code can
        // read them; the toggle changes only the in-memory flags.
        isAutoAdvance_setting = sharedPreferences.getBoolean("auto_advance", false);
        tts = sharedPreferences.getBoolean("tts", false);
        Utils.auto_advance = isAutoAdvance_setting;
        Utils.tts = tts;
        // ViewPager does not report the initial page as selected, so the first page's buttons and
        // counter are drawn here by hand.
        SetView(0, btn_play_video);

    }

    /**
     * Redraws the controls for page i and, in auto mode, starts its sound. It is called from
     * onCreate for page 0 and from onPageSelected for every later page. btn_play_video is passed
     * in because it is a local variable of onCreate.
     */
    private void SetView(int i, ImageButton btn_play_video) {
        try {
            // One-based counter over all pages, closing page included: for i = 2 with 4 steps plus
            // the closing page, it reads "Page # 3 / 5".
            tv_page_number.setText("Page # " + (i + 1) + " / " + stepsModelList.size());

            // The audio button shows in manual mode when the step has its own audio, or when tts
            // allows speaking the title. In auto mode it is hidden only if the step has no audio;
            // otherwise it is left as it was.
            if (stepsModelList.get(i).getStep_audio() != null && !stepsModelList.get(i).getStep_audio().equals("")) {
                if (!isAutoAdvance_setting) {
                    btn_play_audio.setVisibility(View.VISIBLE);
                }
            } else {
                if (!isAutoAdvance_setting) {
                    if (tts) {
                        btn_play_audio.setVisibility(View.VISIBLE);
                    } else {
                        btn_play_audio.setVisibility(View.INVISIBLE);
                    }
                } else {
                    btn_play_audio.setVisibility(View.INVISIBLE);
                }
            }

            if (stepsModelList.get(i).getStep_video() != null && !stepsModelList.get(i).getStep_video().equals("")) {
                if (!isAutoAdvance_setting) {
                    btn_play_video.setVisibility(View.VISIBLE);
                }
            } else {
                btn_play_video.setVisibility(View.INVISIBLE);
            }
            // In auto mode the previous, next and video buttons are hidden, the toggle shows the
            // pause image, and any touch listener on the pager is cleared.
            if (isAutoAdvance_setting) {
                btn_auto_advance.setBackground(getResources().getDrawable(R.mipmap.pause));
                btn_pre_page.setVisibility(View.INVISIBLE);
                btn_next_page.setVisibility(View.INVISIBLE);
                btn_play_video.setVisibility(View.INVISIBLE);
                pager.setOnTouchListener(null);

            } else {
                btn_auto_advance.setBackground(getResources().getDrawable(R.mipmap.play));
                // Manual mode on the last index, the closing page: next is removed and both media
                // buttons are hidden, since there is nothing to play.
                if (i == stepsModelList.size() - 1) {
                    btn_next_page.setVisibility(View.GONE);
                    btn_play_video.setVisibility(View.INVISIBLE);
                    btn_play_audio.setVisibility(View.INVISIBLE);
                } else {
                    btn_next_page.setVisibility(View.VISIBLE);
                }
                if (i == 0) {
                    btn_pre_page.setVisibility(View.GONE);
                } else {
                    btn_pre_page.setVisibility(View.VISIBLE);
                }
            }
            // Auto mode plays every page except the closing one as soon as it is selected; the
            // playback's own completion then advances to the next page.
            if (isAutoAdvance_setting) {
                try {
                    if (!stepsModelList.get(i).getStep_title().equals(getResources().getString(R.string.the_end)))
                        PlayAudio();

                } catch (Exception e) {
                    Log.e("TTS", "Initilization Failed!");
                }
            }
            // Video visibility is set again from the pager's current item and overrides the
            // earlier checks. In auto mode the button stays hidden even when a video exists.
            if (stepsModelList.get(pager.getCurrentItem()).getStep_video() != null && !stepsModelList.get(pager.getCurrentItem()).getStep_video().equals("")) {
                if (!isAutoAdvance_setting) {
                    btn_play_video.setVisibility(View.VISIBLE);
                } else {
                    btn_play_video.setVisibility(View.INVISIBLE);
                }
            } else {
                btn_play_video.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    /**
     * Runs each time an engine created in onResume finishes starting. On success it sets a
     * language and the speech rate and, in auto mode, starts the current page's sound, because an
     * engine that was still starting could not serve earlier calls.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Both operands are fixed literals that differ, so this test is false and control
            // reaches the Locale.US branch with a speech rate of 0.8.
            if ("Google".equals("GoogleEspanol")) {
                Locale loc = new Locale("spa", "MEX");
                int result = textToSpeech.setLanguage(loc);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                } else {
                    if ("Google".equals("GoogleEspanol")) {
                        textToSpeech.setSpeechRate(0.6f);
                    } else {
                        textToSpeech.setSpeechRate(0.8f);
                    }
                    if (isAutoAdvance_setting) {
                        if (!stepsModelList.get(0).getStep_title().equals(getResources().getString(R.string.the_end)))
                            PlayAudio();
                    }
                }
            } else {
                // A missing or unsupported language leaves the engine unused here: nothing is
                // played and only an error is logged.
                int result = textToSpeech.setLanguage(Locale.US);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                } else {
                    if ("Google".equals("GoogleEspanol")) {
                        textToSpeech.setSpeechRate(0.6f);
                    } else {
                        textToSpeech.setSpeechRate(0.8f);
                    }
                    if (isAutoAdvance_setting) {
                        // Only step 0's title is checked against the closing page, but PlayAudio
                        // plays whichever page the pager is on.
                        if (!stepsModelList.get(0).getStep_title().equals(getResources().getString(R.string.the_end)))
                            PlayAudio();
                    }
                }
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    private void speakOut(String s) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The utterance id is passed so the engine reports progress for this utterance; the
        // listener's onDone does not look at the id.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SPEAK FINISH");
        // QUEUE_FLUSH drops any text still queued or being spoken, so only the current page's
        // title is heard.
        textToSpeech.speak(s, TextToSpeech.QUEUE_FLUSH, params);
        if (isAutoAdvance_setting) {
            // The listener is attached only in auto mode, but it then stays on this engine, which
            // is why the onDone runnable checks the flag again before turning the page.
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops and shuts down the current engine and releases the MediaPlayer; any exception
            // during cleanup is swallowed.
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }
            // The player is stopped if it is playing at this moment, then released.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The engine is stopped if it was speaking when paused, and shut down either way, since
            // onResume always builds a new one.
            if (textToSpeech != null) {
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                textToSpeech.shutdown();
            }
            // The MediaPlayer is stopped here but kept; it is released only in onDestroy, and
            // PlayAudio resets it before reuse.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new engine is built on every resume because onPause shuts the previous one down;
            // onInit fires when it is ready.
            textToSpeech = new TextToSpeech(this, this);
            handler = new Handler();

            // The listener is rebuilt with each new engine, and speakOut attaches it to that
            // engine.
            utteranceProgressListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Posted on the main-thread handler after timeout (500 ms). It advances only
                    // if auto mode is still on and nothing new is being spoken, so a title spoken
                    // in the meantime is not cut short.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (isAutoAdvance_setting) {
                                if (textToSpeech != null && !textToSpeech.isSpeaking()) {
                                    page_index = pager.getCurrentItem();
                                    // Pre-increment moves from the current page to the next one;
                                    // the page-change listener then plays it via SetView.
                                    pager.setCurrentItem(++page_index);
                                }
                            }
                        }
                    };
                    handler.postDelayed(runnable, timeout);
                }

                @Override
                public void onError(String utteranceId) {
                }
            };
        } catch (Exception e) {

        }
    }

    @Override
    public void callbackToActivity() {
        PlayAudio();
    }

    /**
     * Starts the current page's sound, the same way the play-audio button does: recorded audio
     * through MediaHelper or the MediaPlayer, or the spoken title when there is no audio. The
     * closing page is never spoken.
     */
    private void PlayAudio() {
        Uri myUri = null;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (stepsModelList.get(pager.getCurrentItem()).getStep_audio() != null && !stepsModelList.get(pager.getCurrentItem()).getStep_audio().equals("")) {
            try {
                // Audio under the app's own files path is handed to MediaHelper, which is stopped
                // first so clips never overlap.
                if (stepsModelList.get(pager.getCurrentItem()).getStep_audio().contains("com.telvolin.visualscheduleandstorymaker/files")) {
                    AudioPlayHelper.SoundPlayer(getApplicationContext(), R.raw.tick);
                    AudioPlayHelper.player.start();
                    if (mediaHelper != null) {
                        mediaHelper.stopAudio();
                        mediaHelper.StoryAudioPlay(stepsModelList.get(pager.getCurrentItem()).getStep_audio(), StoryScene.this);
                    } else {
                        mediaHelper = new MediaHelper(StoryScene.this, "StoryScene");
                        mediaHelper.stopAudio();
                        mediaHelper.StoryAudioPlay(stepsModelList.get(pager.getCurrentItem()).getStep_audio(), StoryScene.this);
                    }
                } else {
                    myUri = Uri.parse(stepsModelList.get(pager.getCurrentItem()).getStep_audio());
                    try {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }
                        // reset() returns a player that already played a clip to the idle state,
                        // since a new data source can only be set from idle.
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.setDataSource(getApplicationContext(), myUri);
                    } catch (IllegalArgumentException e) {
                    } catch (SecurityException e) {
                    } catch (IllegalStateException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {

                    } catch (IOException e) {

                    }
                    // Playback finishing advances the pager only in auto mode and only before the
                    // last index, so the closing page ends the run.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            int pos = pager.getCurrentItem();
                            if (pos != stepsModelList.size() - 1) {
                                if (isAutoAdvance_setting) {
                                    pager.setCurrentItem(pos + 1);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.v("Exception", e.toString());
            }
        } else {
            // With no recorded audio, the step title is spoken unless this is the closing page.
            if (!stepsModelList.get(pager.getCurrentItem()).getStep_title().equals(getResources().getString(R.string.the_end))) {
                speakOut(stepsModelList.get(pager.getCurrentItem()).getStep_title());
            }
        }
    }

    @Override
    public void callbackUpdateAdapter(String s) {

    }

    @Override
    public void callbackToActivity_Setting() {

    }

    /**
     * Called by pages to turn the story. "next" moves forward unless already on the last page; any
     * other string moves one page back.
     */
    @Override
    public void callbackToChangePager(String callBack) {
        int i = pager.getCurrentItem();
        if (callBack.equals("next")) {
            if (i != stepsModelList.size() - 1) {
                pager.setCurrentItem(i + 1);
            }
        } else {
            pager.setCurrentItem(i - 1);
        }
    }
}
