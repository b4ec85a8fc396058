/*
 * Lists the stored items of one category in a three-column grid and routes taps by lock state and
 * parent mode. The list is read from the database again, and a new adapter is set, on every
 * onResume. That way items added, edited or deleted in ScheduleActivity show up on return. Editing
 * and copying are requested by writing Utils.isNew, isUpdate, isCreateFromExisting and ScheduleId
 * before ScheduleActivity starts, because that activity reads them instead of intent extras. Only
 * the category travels as an extra.
 */
package com.telvolin.visualscheduleandstorymaker.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolin.visualscheduleandstorymaker.Adapter.DashboardAdapter;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.RecyclerItemClickListener;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.R;
import com.telvolin.visualscheduleandstorymaker.Screens.StoryScene;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the schedules or stories named by the "schedule_category" extra. A tap plays a free item,
 * or in parent mode opens it for editing; a locked item only says that it is locked. Parent mode
 * also shows the add and copy buttons.
 */
public class ListActivity extends AppCompatActivity {
    /**
     * Compared with "story" both for the title and for the player chosen in openItem; any other
     * value is treated as schedules.
     */
    private String category;
    private Database database;
    private RecyclerView recyclerView;
    /**
     * Replaced, not changed, on each resume; the click listener reads this field at tap time, so
     * it indexes the same list the current adapter shows.
     */
    private List<ScheduleModel> scheduleModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        category = getIntent().getStringExtra("schedule_category");
        database = new Database(this);

        TextView tv_Title = (TextView) findViewById(R.id.tv_Title);
        tv_Title.setText(category.equals("story") ? "Stories" : "Schedules");
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        Button btn_add = (Button) findViewById(R.id.btn_add);
        Button btn_copy = (Button) findViewById(R.id.btn_copy);
        // The buttons are only ever made visible here, never hidden, and parent mode is read once,
        // at creation.
        if (Utils.isParentGateOn) {
            btn_add.setVisibility(View.VISIBLE);
            btn_copy.setVisibility(View.VISIBLE);
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id marks a brand-new item with nothing to load.
                openScheduleActivity(true, false, "");
            }
        });
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseExisting();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The touch listener turns a tap into an adapter position, and openItem gets the model at
        // that position in the current list.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openItem(scheduleModelList.get(position));
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so that items saved or deleted in ScheduleActivity appear; a
        // new adapter is set rather than the old one being notified.
        scheduleModelList = database.getSchedules(category);
        recyclerView.setAdapter(new DashboardAdapter(this, scheduleModelList));
    }

    private void openItem(ScheduleModel model) {
        // The tick sound plays on every tap, locked items included, before the branch below.
        AudioPlayHelper.SoundPlayer(getApplicationContext(), R.raw.tick);
        AudioPlayHelper.player.start();
        // Only an exact "Yes" unlocks an item; null or any other value counts as locked. Calling
        // equals on the literal keeps a null value from throwing.
        if (!"Yes".equals(model.getIsPaid())) {
            Toast.makeText(this, "This one is locked. Get the pro version to open it.", Toast.LENGTH_LONG).show();
        } else if (Utils.isParentGateOn) {
            // In parent mode an unlocked item opens the editor in update mode instead of playing.
            openScheduleActivity(false, false, model.getScheduleId());
        } else {
            // "story" goes to StoryScene, and every other category to SchedulesViewer_Activity,
            // which reads the ScheduleId extra.
            Intent intent = new Intent(this, category.equals("story") ? StoryScene.class : SchedulesViewer_Activity.class);
            intent.putExtra("ScheduleId", model.getScheduleId());
            intent.putExtra("ScheduleName", model.getScheduleTitle());
            intent.putExtra("ScheduleImage", model.getScheduleImage());
            startActivity(intent);
        }
    }

    /**
     * Offers the unlocked items of this category as the start of a new one.
     */
    private void chooseExisting() {
        // The dialog lists titles in the order the database returns them, so the tapped index
        // "which" maps back to the same entry in this list.
        final List<ScheduleModel> existing = database.getExistingSchedules(category);
        // With no existing items the dialog shows only its title.
        String[] titles = new String[existing.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = existing.get(i).getScheduleTitle();
        }
        new AlertDialog.Builder(this)
                .setTitle("Copy from")
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isNew together with the copy flag: ScheduleActivity fills the form from
                        // this id but saves the result as a new item.
                        openScheduleActivity(true, true, existing.get(which).getScheduleId());
                    }
                })
                .show();
    }

    /**
     * Hands the mode over through Utils statics rather than extras; isUpdate is always the
     * opposite of isNew, so a copy, which has isNew true, is never an update.
     */
    private void openScheduleActivity(boolean isNew, boolean isCreateFromExisting, String scheduleId) {
        Utils.isNew = isNew;
        Utils.isUpdate = !isNew;
        Utils.isCreateFromExisting = isCreateFromExisting;
        Utils.ScheduleId = scheduleId;
        Intent intent = new Intent(this, ScheduleActivity.class);
        intent.putExtra("schedule_category", category);
        startActivity(intent);
    }
}
