/*
 * Loads the item and its steps when editing or copying, and lets the parent add, edit, reorder and
 * remove steps in one shared in-memory list. One step form serves every step: openStepForm fills
 * it and records stepPosition, and saveStep writes it back. Between those two calls, the image,
 * audio and video choices for the open step live in stepImage, Utils.AudioURL_String and
 * Utils.VideoURL_String, filled from onActivityResult or by AudioMediaActivity. Nothing reaches
 * the database before saveSchedule, except Delete, which removes the stored item at once.
 */
package com.telvolin.visualscheduleandstorymaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telvolin.visualscheduleandstorymaker.Adapter.Steps_Schedule_ItemsAdapter;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Helper.RecyclerItemClickListener;
import com.telvolin.visualscheduleandstorymaker.Helper.SimpleItemTouchHelperCallback;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent's form for one schedule or story (the "schedule_category" extra) and its steps. Utils.isUpdate
 * edits Utils.ScheduleId, Utils.isCreateFromExisting starts a new one filled from it, and otherwise
 * the form starts empty. Steps are kept in memory, in the order shown, until Save.
 */
public class ScheduleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes told apart in onActivityResult; both image codes launch ImagesMediaActivity,
     * so only the code says which picture to update.
     */
    private static final int SCHEDULE_IMAGE_REQUEST_CODE = 1;
    private static final int STEP_IMAGE_REQUEST_CODE = 2;
    private static final int STEP_VIDEO_REQUEST_CODE = 3;
    private Database database;
    private String category;
    /**
     * Picture of the item, taken from the loaded item unless a new one is picked, and saved as it
     * is, empty when none was chosen.
     */
    private String scheduleImage = "";
    /**
     * Picture for the open step form only; saveStep copies it into the step.
     */
    private String stepImage = "";
    /**
     * Index of the step open in the step form, or -1 for a new step.
     */
    private int stepPosition = -1;
    /**
     * Empty for a new item and replaced by the loaded steps before the adapter is built, so the
     * adapter, the drag callback and Utils.stepsModelList all hold the final list object.
     */
    private List<StepsModel> stepsModelList = new ArrayList<>();
    private Steps_Schedule_ItemsAdapter adapter;
    private EditText edt_schedule_title, edt_schedule_min, edt_schedule_sec, edt_step_title, edt_step_min, edt_step_sec;
    private ImageView img_schedule, img_step;
    private RadioGroup radio_group_type;
    private LinearLayout layout_step_form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        database = new Database(this);
        category = getIntent().getStringExtra("schedule_category");

        edt_schedule_title = (EditText) findViewById(R.id.edt_schedule_title);
        edt_schedule_min = (EditText) findViewById(R.id.edt_schedule_min);
        edt_schedule_sec = (EditText) findViewById(R.id.edt_schedule_sec);
        edt_step_title = (EditText) findViewById(R.id.edt_step_title);
        edt_step_min = (EditText) findViewById(R.id.edt_step_min);
        edt_step_sec = (EditText) findViewById(R.id.edt_step_sec);
        img_schedule = (ImageView) findViewById(R.id.img_schedule);
        img_step = (ImageView) findViewById(R.id.img_step);
        radio_group_type = (RadioGroup) findViewById(R.id.radio_group_type);
        layout_step_form = (LinearLayout) findViewById(R.id.layout_step_form);
        // Only schedules choose the view they play in.
        if (!category.equals("schedule")) {
            radio_group_type.setVisibility(View.GONE);
        }
        // Delete is shown only in update mode, since a new or copied item has no stored row of its
        // own yet.
        if (Utils.isUpdate) {
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        }
        // Every one of these views routes to onClick, which switches on the view id.
        int[] clickable = {R.id.btnBack, R.id.btn_save, R.id.btn_delete, R.id.img_schedule, R.id.btn_add_step, R.id.img_step,
                R.id.btn_step_audio, R.id.btn_step_video, R.id.btn_step_save, R.id.btn_step_delete};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }

        if (Utils.isUpdate || Utils.isCreateFromExisting) {
            // get(0) takes the first stored row for the id; the copy path loads the same data but
            // later saves it under a new id.
            ScheduleModel model = database.getSchedulesData(Utils.ScheduleId).get(0);
            edt_schedule_title.setText(model.getScheduleTitle());
            showTime(model.getScheduleTime(), edt_schedule_min, edt_schedule_sec);
            scheduleImage = model.getScheduleImage();
            Glide.with(this).load(scheduleImage).into(img_schedule);
            // Any other stored type leaves the group as the layout set it, and saveSchedule reads
            // an unchecked group as "scrolling".
            if ("drag".equals(model.getType())) {
                radio_group_type.check(R.id.radio_drag);
            } else if ("split".equals(model.getType())) {
                radio_group_type.check(R.id.radio_split);
            }
            // For a copy these are the source's steps; saving inserts them under the new id, and
            // no delete runs on that path, so the source's rows stay.
            stepsModelList = database.getSteps(Utils.ScheduleId);
        }
        // The adapter publishes a dragged order through Utils.stepsModelList, the same list object.
        Utils.stepsModelList = stepsModelList;
        // Built after the list is final; assigning a new list to stepsModelList later would detach
        // it from the adapter and the drag callback.
        adapter = new Steps_Schedule_ItemsAdapter(this, stepsModelList);
        RecyclerView recycler_steps = (RecyclerView) findViewById(R.id.recycler_steps);
        recycler_steps.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_steps.setAdapter(adapter);
        // The drag callback gets the same list, so a drag reorders what saveSchedule will write.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(this, adapter, stepsModelList)).attachToRecyclerView(recycler_steps);
        recycler_steps.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position becomes stepPosition, so saving writes into that existing
                // step.
                openStepForm(position);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_save:
                saveSchedule();
                break;
            case R.id.btn_delete:
                // Removes the stored item and its steps straight away, then closes.
                database.deleteScheduleAndSteps(Utils.ScheduleId);
                finish();
                break;
            case R.id.img_schedule:
                startActivityForResult(new Intent(this, ImagesMediaActivity.class), SCHEDULE_IMAGE_REQUEST_CODE);
                break;
            case R.id.btn_add_step:
                // -1 opens an empty form whose save appends a new step.
                openStepForm(-1);
                break;
            case R.id.img_step:
                startActivityForResult(new Intent(this, ImagesMediaActivity.class), STEP_IMAGE_REQUEST_CODE);
                break;
            case R.id.btn_step_audio:
                // AudioMediaActivity hands its recording back in Utils.AudioURL_String.
                startActivity(new Intent(this, AudioMediaActivity.class));
                break;
            case R.id.btn_step_video:
                try {
                    // Errors from starting the picker, such as no app handling ACTION_PICK, are
                    // caught so the form stays open.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), STEP_VIDEO_REQUEST_CODE);
                } catch (Exception ex) {
                    Log.v("Exception", ex.toString());
                }
                break;
            case R.id.btn_step_save:
                saveStep();
                break;
            case R.id.btn_step_delete:
                // Removing by index shifts the later steps down; with -1, a step not yet added,
                // there is nothing to remove and the form just closes.
                if (stepPosition != -1) {
                    stepsModelList.remove(stepPosition);
                    adapter.notifyDataSetChanged();
                }
                layout_step_form.setVisibility(View.GONE);
                break;
        }
    }

    private void openStepForm(int position) {
        // Recorded first so that saveStep knows whether to change a step or append one.
        stepPosition = position;
        StepsModel step = position == -1 ? new StepsModel() : stepsModelList.get(position);
        edt_step_title.setText(step.getStep_title());
        // Cleared first because showTime leaves the fields alone for an empty time, which would
        // otherwise keep the previous step's numbers.
        edt_step_min.setText("");
        edt_step_sec.setText("");
        showTime(step.getStep_time(), edt_step_min, edt_step_sec);
        stepImage = step.getStep_image() != null ? step.getStep_image() : "";
        Glide.with(this).load(stepImage).into(img_step);
        // The audio and video choices live in Utils while the form is open, so opening a step
        // resets them to that step's values or to empty before any picker overwrites them.
        Utils.AudioURL_String = step.getStep_audio() != null ? step.getStep_audio() : "";
        Utils.VideoURL_String = step.getStep_video() != null ? step.getStep_video() : "";
        layout_step_form.setVisibility(View.VISIBLE);
    }

    private void saveStep() {
        // An existing step is changed in place inside the list, so only a new one needs appending
        // afterwards.
        StepsModel step = stepPosition == -1 ? new StepsModel() : stepsModelList.get(stepPosition);
        Utils.Step_Title_String = edt_step_title.getText().toString().trim();
        Utils.Step_time_one = edt_step_min.getText().toString().trim();
        Utils.Step_time_two = edt_step_sec.getText().toString().trim();
        step.setStep_title(Utils.Step_Title_String);
        step.setStep_image(stepImage);
        step.setStep_audio(Utils.AudioURL_String);
        step.setStep_video(Utils.VideoURL_String);
        // Both time fields empty store "" rather than "00:00".
        step.setStep_time(readTime(Utils.Step_time_one, Utils.Step_time_two));
        if (stepPosition == -1) {
            stepsModelList.add(step);
        }
        // Notified after the append or the in-place change so the grid shows the edited step.
        adapter.notifyDataSetChanged();
        layout_step_form.setVisibility(View.GONE);
    }

    private void saveSchedule() {
        Utils.Schedule_Title_String = edt_schedule_title.getText().toString().trim();
        Utils.Schedule_time_one = edt_schedule_min.getText().toString().trim();
        Utils.Schedule_time_two = edt_schedule_sec.getText().toString().trim();
        // The title was trimmed first, so a title of only spaces counts as empty.
        if (Utils.Schedule_Title_String.equals("")) {
            Toast.makeText(this, "Please enter a title", Toast.LENGTH_SHORT).show();
            return;
        }
        // The title check runs only when not updating, so an edited item can keep its own title
        // without tripping it.
        if (!Utils.isUpdate && database.getSchedules_Title(Utils.Schedule_Title_String)) {
            Toast.makeText(this, "This title is already used. Please choose another one.", Toast.LENGTH_SHORT).show();
            return;
        }
        String time = readTime(Utils.Schedule_time_one, Utils.Schedule_time_two);
        int checked = radio_group_type.getCheckedRadioButtonId();
        // An unchecked group falls to "scrolling"; for stories the hidden group is still read.
        String type = checked == R.id.radio_drag ? "drag" : checked == R.id.radio_split ? "split" : "scrolling";
        String scheduleId;
        if (Utils.isUpdate) {
            scheduleId = Utils.ScheduleId;
            database.updateSchedule(scheduleId, Utils.Schedule_Title_String, time, scheduleImage, category, type);
            // The steps are written again below in the order shown, so getSteps returns that order.
            // A run saved with the old steps no longer fits them.
            database.deleteScheduleData(scheduleId);
            database.deleteActivityPlayingData(scheduleId);
        } else {
            // A new or copied item gets a fresh id from the insert, and the step rows below use
            // that id.
            scheduleId = database.insertSchedule_get_LastId(Utils.Schedule_Title_String, time, scheduleImage, category, type);
        }
        // One row per step, inserted in list order, which includes any order left by drags.
        for (StepsModel step : stepsModelList) {
            database.insertStep(scheduleId, step.getStep_title(), step.getStep_image(), step.getStep_audio(), step.getStep_time(),
                    step.getStep_video(), step.getStep_choice_board_id());
        }
        // Closing returns to ListActivity, whose onResume reads the list again.
        finish();
    }

    /**
     * Fills the minute and second fields from an "MM:SS" time; an empty time leaves them as they are.
     */
    private void showTime(String time, EditText edt_min, EditText edt_sec) {
        // Example: "05:07" fills 05 and 07; with more than one colon only the first two parts are
        // used.
        if (time != null && time.contains(":")) {
            edt_min.setText(time.split(":")[0]);
            edt_sec.setText(time.split(":")[1]);
        }
    }

    /**
     * "MM:SS" from the two fields, with an empty field read as 0, or "" when both are empty.
     */
    private String readTime(String minutes, String seconds) {
        // Callers pass values that are already trimmed.
        if (minutes.equals("") && seconds.equals("")) {
            return "";
        }
        // Example: minutes "5" and seconds "" give "05:00".
        return String.format("%02d:%02d", minutes.equals("") ? 0 : Integer.parseInt(minutes), seconds.equals("") ? 0 : Integer.parseInt(seconds));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data keeps the previous choice.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == SCHEDULE_IMAGE_REQUEST_CODE) {
            // ImagesMediaActivity returns the picked path in the "result" extra.
            scheduleImage = data.getStringExtra("result");
            Glide.with(this).load(scheduleImage).into(img_schedule);
        } else if (requestCode == STEP_IMAGE_REQUEST_CODE) {
            stepImage = data.getStringExtra("result");
            Glide.with(this).load(stepImage).into(img_step);
        } else if (requestCode == STEP_VIDEO_REQUEST_CODE && data.getData() != null) {
            // Kept as the content URI string in Utils until saveStep copies it into the open step.
            Utils.VideoURL_String = data.getData().toString();
        }
    }
}
