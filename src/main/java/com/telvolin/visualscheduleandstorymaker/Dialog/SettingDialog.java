/*
 * Settings dialog that mirrors three stored options onto segmented radio groups and writes each
 * change back. onCreate reads timer_type, tts and auto_advance from the StoryApp preferences to
 * preselect the groups. Only after that does it attach the change listeners, so the initial
 * check() calls neither play the tick sound nor write anything. Every listener plays a tick,
 * stages its value on the one shared editor and calls apply(). Turning auto-advance on also turns
 * speech on, both in storage and in the TTS group. The export button swaps this dialog for
 * ExportListDialog.
 */
package com.telvolin.visualscheduleandstorymaker.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SettingDialog extends Dialog {

    /**
     * Kept as a field, unlike the other two groups, because the auto-advance listener must check
     * it.
     */
    private SegmentedGroup segmentedClickTTS;
    /**
     * Single editor created in onCreate and shared by all three listeners; each listener ends with
     * apply().
     */
    private SharedPreferences.Editor editor;
    /**
     * Constructor context, used for the tick sound and to build ExportListDialog.
     */
    private Context context;

    public SettingDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_setting);
        // The screen stays on while the dialog is showing; the transparent background leaves only
        // the layout's own drawing visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The same file and keys must be used wherever these settings are read.
        SharedPreferences pref = getContext().getSharedPreferences("StoryApp", Context.MODE_PRIVATE);
        editor = pref.edit();

        SegmentedGroup segmentedGroupTimer = findViewById(R.id.segmentedTimer);
        segmentedClickTTS = findViewById(R.id.segmentedClickTTS);
        SegmentedGroup segmentedAutoAdvance = findViewById(R.id.segmentedClickAutoAdvance);

        ImageButton btnBackMain = findViewById(R.id.btnBack);
        btnBackMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The key is read once per branch with the same default, so a missing key checks Off; a
        // stored value other than off, step or schedule leaves no timer button checked.
        if (pref.getString("timer_type", "off").equals("off")) {
            segmentedGroupTimer.check(R.id.radio_off);
        } else if (pref.getString("timer_type", "off").equals("step")) {
            segmentedGroupTimer.check(R.id.radio_step);
        } else if (pref.getString("timer_type", "off").equals("schedule")) {
            segmentedGroupTimer.check(R.id.radio_schedule);
        }
        if (pref.getBoolean("tts", false)) {
            segmentedClickTTS.check(R.id.radio_enable_click_tts);
        } else {
            segmentedClickTTS.check(R.id.radio_disable_click_tts);
        }

        if (pref.getBoolean("auto_advance", false)) {
            segmentedAutoAdvance.check(R.id.radio_enable_auto_advance);
        } else {
            segmentedAutoAdvance.check(R.id.radio_disable_auto_advance);
        }

        segmentedGroupTimer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                AudioPlayHelper.SoundPlayer(context, R.raw.tick);
                AudioPlayHelper.player.start();
                // Any id other than schedule or step, including -1 from a cleared group, is stored
                // as off.
                if (R.id.radio_schedule == checkedId) {
                    editor.putString("timer_type", "schedule");
                } else if (R.id.radio_step == checkedId) {
                    editor.putString("timer_type", "step");
                } else {
                    editor.putString("timer_type", "off");
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }
        });

        segmentedClickTTS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                AudioPlayHelper.SoundPlayer(context, R.raw.tick);
                AudioPlayHelper.player.start();
                if (R.id.radio_enable_click_tts == checkedId) {
                    editor.putBoolean("tts", true);
                } else {
                    editor.putBoolean("tts", false);
                }
                editor.apply();
            }
        });

        segmentedAutoAdvance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                AudioPlayHelper.SoundPlayer(context, R.raw.tick);
                AudioPlayHelper.player.start();
                if (R.id.radio_enable_auto_advance == checkedId) {
                    editor.putBoolean("auto_advance", true);
                    // Auto-advance implies speech. If TTS was off, the check() below fires the TTS
                    // listener, which plays a second tick and writes tts=true again; turning
                    // auto-advance off leaves tts unchanged.
                    editor.putBoolean("tts", true);
                    segmentedClickTTS.check(R.id.radio_enable_click_tts);
                } else {
                    editor.putBoolean("auto_advance", false);
                }
                editor.apply();
            }
        });

        ImageButton btnExportList = findViewById(R.id.img_btn_export);
        btnExportList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export dialog is built on the stored context rather than on this dialog, so
                // it stays up after dismiss() below.
                ExportListDialog exportListDialog = new ExportListDialog(context);
                exportListDialog.show();
                dismiss();
            }
        });

    }
}
