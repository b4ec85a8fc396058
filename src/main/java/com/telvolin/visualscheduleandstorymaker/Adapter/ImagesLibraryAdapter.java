/*
 * Shows ImageLibraryModel entries as a grid of thumbnails. Each bind parses the entry's image URL
 * into a Uri and has Picasso load it into the cell's ImageView, resized and center-cropped.
 * Picasso loads the image asynchronously, so the bind returns before the picture appears.
 */
package com.telvolin.visualscheduleandstorymaker.Adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolin.visualscheduleandstorymaker.Model.ImageLibraryModel;
import com.telvolin.visualscheduleandstorymaker.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagesLibraryAdapter extends RecyclerView.Adapter<ImagesLibraryAdapter.ViewHolder>{
    private Context context;
    private List<ImageLibraryModel> dashboardItemsModels;

    public ImagesLibraryAdapter(Context context, List<ImageLibraryModel> dashboardItemsModels) {
        this.context = context;
        this.dashboardItemsModels = dashboardItemsModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_img_lib_items_grid, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // resize fixes the target at 200x200, and centerCrop scales the image to fill it and trims
        // the overflow. For example, a 400x300 image is scaled to about 267x200, then cut to 200
        // wide. Picasso requires the resize call before centerCrop.
        Picasso.with(context).load(Uri.parse(dashboardItemsModels.get(position).getImageURL())).resize(200,200).centerCrop().into(holder.img_view_lib);
    }

    @Override
    public int getItemCount() {
        return dashboardItemsModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView img_view_lib;
        ViewHolder(View view) {
            super(view);
            img_view_lib = (ImageView) view.findViewById(R.id.img_view_lib);
        }
    }

}
