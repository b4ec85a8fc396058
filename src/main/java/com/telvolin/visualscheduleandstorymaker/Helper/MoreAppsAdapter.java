/*
 * Binds a list of MoreAppsModel entries to row_more_apps rows, each showing a title, description
 * and price in a font from the app's assets, and an image that Picasso loads from the entry's URL.
 * The row's button opens the entry's link with an ACTION_VIEW intent. The list is kept as passed
 * and its size sets the row count, so changes to it show once the adapter is notified.
 */
package com.telvolin.visualscheduleandstorymaker.Helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolin.visualscheduleandstorymaker.Model.MoreAppsModel;
import com.telvolin.visualscheduleandstorymaker.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    private Context context;
    private List<MoreAppsModel> userModelList;

    public MoreAppsAdapter(Context context, List<MoreAppsModel> userModelList) {
        this.context = context;
        this.userModelList = userModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_more_apps, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A failure while loading the font or the image, such as a missing asset, is printed and
        // still lets the row take the rest of this item, instead of crashing the list.
        try {
            // The typeface is loaded from the asset again on every bind; any failure leaves the
            // system font.
            Typeface tf=Typeface.createFromAsset(context.getAssets(), "font/kgshepersisted.ttf");
            holder.txt_Desc.setTypeface(tf);
            holder.txt_Title.setTypeface(tf);
            holder.txt_price.setTypeface(tf);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Picasso fetches the image away from the main thread and sets it on the view when it
            // arrives.
            Picasso.with(context).load(userModelList.get(position).getImageUrl()).into(holder.img_App);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            holder.txt_Title.setText(userModelList.get(position).getTitle());
            holder.txt_Desc.setText(userModelList.get(position).getDesc());
            holder.txt_price.setText(userModelList.get(position).getPrice());
            String builderString = "Google";
            if (builderString.equals("Amazon")){
                holder.img_btn_playstore.setBackground(context.getResources().getDrawable(R.mipmap.btn_amazon));
            }
            // The position is stored in the tag at bind time and read back on click, so a row last
            // bound at position 3 opens userModelList.get(3).getLink().
            holder.img_btn_playstore.setTag(position);
            holder.img_btn_playstore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packagename=context.getPackageName();
                    int mIndex = (int) v.getTag();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(userModelList.get(mIndex).getLink())));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list size at the moment RecyclerView asks.
        return userModelList.size();
    }

    /**
     * Looks up the row's views once, so each bind reuses them without calling findViewById again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton img_btn_playstore;
        TextView txt_Title,txt_Desc,txt_price;
        ImageView img_App;
        ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            img_btn_playstore= (ImageButton) itemLayoutView.findViewById(R.id.img_btn_playstore);
            txt_Title= (TextView) itemLayoutView.findViewById(R.id.txt_Title);
            txt_Desc= (TextView) itemLayoutView.findViewById(R.id.txt_Desc);
            txt_price= (TextView) itemLayoutView.findViewById(R.id.txt_price);
            img_App=(ImageView)itemLayoutView.findViewById(R.id.img_App);
        }
    }
}
