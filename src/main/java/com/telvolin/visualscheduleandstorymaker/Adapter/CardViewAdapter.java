/*
 * Binds StepsModel entries to grid cells that show a step's image and title, where the image can
 * be dragged. onCreateViewHolder inflates the row and onBindViewHolder fills it. Each bind also
 * attaches a ChoiceTouchListener to the image. That listener starts a platform drag and passes the
 * touched view as the drag's local state, so a drop target can get the dragged view back from the
 * drag event.
 */
package com.telvolin.visualscheduleandstorymaker.Adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.util.List;

public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {
    private Context context;
    private List<StepsModel> scheduleModelList;

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView img_view_drag;
        TextView txt_drag;
        LinearLayout layout_cardview;
        ViewHolder(View view) {
            super(view);
            img_view_drag = (ImageView) view.findViewById(R.id.img_view_drag);
            txt_drag = (TextView) view.findViewById(R.id.txt_drag);
            layout_cardview=(LinearLayout) view.findViewById(R.id.layout_cardview);
        }
    }
    public CardViewAdapter(Context context, List<StepsModel> scheduleModelList) {
        this.context = context;
        this.scheduleModelList = scheduleModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_img_drag_cardview_items_grid, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only a non-null image string is parsed, because Uri.parse fails on null. A step without
        // an image gets an empty image, so a recycled row drops the previous step's picture.
        if(scheduleModelList.get(position).getStep_image()!=null) {
            holder.img_view_drag.setImageURI(Uri.parse(scheduleModelList.get(position).getStep_image()));
        } else {
            holder.img_view_drag.setImageDrawable(null);
        }
        holder.txt_drag.setText(scheduleModelList.get(position).getStep_title());
        // A new listener is attached on every bind and replaces the one a recycled row had for its
        // earlier position.
        holder.img_view_drag.setOnTouchListener(new ChoiceTouchListener());
    }

    @Override
    public int getItemCount() {
        return scheduleModelList.size();
    }
    /**
     * Holds no state, so one instance per bind is interchangeable with any other.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener
    {
        @SuppressLint("NewApi")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN starts a drag. Every event returns true, so the view keeps
            // receiving the later events of the same gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // setup drag
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                        view);
                // The empty plain-text ClipData carries nothing. The view passed as the third
                // argument is the payload, and flags 0 ask for a plain in-app drag with the view's
                // own image as shadow.
                view.startDrag(data, shadowBuilder, view, 0);
            }
            return true;

        }

    }

}
