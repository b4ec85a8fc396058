/*
 * Shows a schedule's steps as grid cells, each with a title and a Glide-loaded image, and lets the
 * steps be reordered. As an ItemTouchHelperAdapter, onItemMove swaps two entries in the list,
 * tells the RecyclerView about the move, and assigns the list to Utils.stepsModelList so the
 * shared reference holds the new order. onItemDismiss does nothing.
 */
package com.telvolin.visualscheduleandstorymaker.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolin.visualscheduleandstorymaker.Helper.ItemTouchHelperAdapter;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.util.Collections;
import java.util.List;

public class Steps_Schedule_ItemsAdapter extends RecyclerView.Adapter<Steps_Schedule_ItemsAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    private Context context;
    private List<StepsModel> stepsModelList;

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView dashboard_imgView;
        TextView dashboard_txtView;

        ViewHolder(View view) {
            super(view);
            dashboard_imgView = (ImageView) view.findViewById(R.id.dashboard_imgView);
            dashboard_txtView = (TextView) view.findViewById(R.id.dashboard_txtView);
        }
    }

    public Steps_Schedule_ItemsAdapter(Context context, List<StepsModel> stepsModelList) {
        this.context = context;
        this.stepsModelList = stepsModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard_items_grid, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // If the image load fails, it is logged and the title stays set. Any other failure prints
        // a stack trace and leaves the row as it was.
        try {
            holder.dashboard_txtView.setText(stepsModelList.get(position).getStep_title());
            try {
                Glide.with(context).load(stepsModelList.get(position).getStep_image()).into(holder.dashboard_imgView);
            } catch (Exception e) {
                Log.v("ImageError", e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return stepsModelList.size();
    }

    /**
     * Removes nothing, so the list and the grid keep their size when this is called.
     */
    @Override
    public void onItemDismiss(int position) {
        //out of use
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        try {
            // The two entries trade places. Moving 0 to 2 puts the third step first and the first
            // step third, and the second stays in place. An index out of range throws before
            // notifyItemMoved runs, and the catch leaves the list and view unchanged.
            Collections.swap(stepsModelList, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // Once assigned, Utils.stepsModelList and this adapter refer to one list, so later
            // swaps show there as well.
            Utils.stepsModelList = stepsModelList;
        } catch (Exception ignored) {}
    }
}
