/*
 * Builds the export picker. onCreate reads the schedule rows and then the story rows from Database
 * into one list, shows that list three to a row with DashboardAdapter, and on a tap hands the
 * chosen item's steps, title and category to a new ViewPdf dialog before closing itself. The list
 * is filled only once, in onCreate, so items changed while the dialog is open show only after it
 * is reopened.
 */
package com.telvolin.visualscheduleandstorymaker.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvolin.visualscheduleandstorymaker.Adapter.DashboardAdapter;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Helper.RecyclerItemClickListener;
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.util.List;

/**
 * Lists the unlocked schedules and stories. Choosing one builds its PDF in ViewPdf, with "Step"
 * rows for a schedule and "Page" rows for a story.
 */
public class ExportListDialog extends Dialog {
    /**
     * Kept for the database, the adapter, the tap listener and the PDF dialog, all of which are
     * built inside onCreate.
     */
    private Context context;

    public ExportListDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        ((TextView) findViewById(R.id.tv_Title)).setText("Export as PDF");

        final Database database = new Database(context);
        // Locked items stay out of the export, as they stay closed in the lists.
        final List<ScheduleModel> scheduleModelList = database.getExistingSchedules("schedule");
        // Stories go after the schedules, so list positions cover all schedules first. With two
        // schedules, for example, position 2 is the first story.
        scheduleModelList.addAll(database.getExistingSchedules("story"));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(new DashboardAdapter(context, scheduleModelList));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes scheduleModelList directly. This holds because the
                // adapter was given this same list, in this same order.
                ScheduleModel model = scheduleModelList.get(position);
                // Steps are read at tap time, so the PDF reflects the database as it is then, not
                // as it was when the list opened.
                new ViewPdf(context, database.getSteps(model.getScheduleId()), model.getScheduleTitle(), model.getCategory()).show();
                dismiss();
            }
        }));
    }
}
