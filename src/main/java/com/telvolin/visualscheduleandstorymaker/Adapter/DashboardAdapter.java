/*
 * Lists ScheduleModel entries as grid cells with a title, a picture loaded through Glide and a
 * lock icon. The lock shows unless the entry's paid flag is exactly "Yes". Binding runs inside two
 * try blocks. A failed image load is logged under "ImageError" and leaves the title and lock
 * already set. Any other failure prints a stack trace, and the row keeps whatever it showed
 * before.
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
import com.telvolin.visualscheduleandstorymaker.Model.ScheduleModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {
    private List<ScheduleModel> dashboardItemsModels;
    private Context context;

    public DashboardAdapter(Context context, List<ScheduleModel> dashboardItemsModels) {
        this.dashboardItemsModels = dashboardItemsModels;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard_items_grid, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.dashboard_txtView.setText(dashboardItemsModels.get(position).getScheduleTitle());
            // The check is case-sensitive and is called on the flag itself. So "yes" still shows
            // the lock, and a null flag jumps to the outer catch before the lock visibility is
            // set.
            if(dashboardItemsModels.get(position).getIsPaid().equals("Yes"))
            {
                // GONE removes the icon from the layout. The else branch sets VISIBLE so that a
                // recycled row whose lock was hidden shows it again for an unpaid entry.
                holder.img_lock.setVisibility(View.GONE);
            }
            else
                holder.img_lock.setVisibility(View.VISIBLE);
            try {
                // Glide uses the context stored by the constructor and loads the image value
                // straight into the cached ImageView.
                Glide.with(context).load(dashboardItemsModels.get(position).getScheduleImage()).into(holder.dashboard_imgView);
            }catch (Exception e){Log.v("ImageError",e.toString());}
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public int getItemCount() {
        return dashboardItemsModels.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView dashboard_imgView,img_lock;
        TextView dashboard_txtView;

        ViewHolder(View view) {
            super(view);
            dashboard_imgView = (ImageView) view.findViewById(R.id.dashboard_imgView);
            img_lock = (ImageView) view.findViewById(R.id.img_lock);
            dashboard_txtView = (TextView) view.findViewById(R.id.dashboard_txtView);
        }
    }
}
