/*
 * Shows a grid with one image cell for each AudioModel entry. onCreateViewHolder inflates the grid
 * row, and the ViewHolder caches its ImageView. onBindViewHolder then parses the entry's audio URL
 * string into a Uri and sets it on that view.
 */
package com.telvolin.visualscheduleandstorymaker.Adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolin.visualscheduleandstorymaker.Model.AudioModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.util.List;

public class AudioLibraryAdapter extends RecyclerView.Adapter<AudioLibraryAdapter.ViewHolder>{
    private Context context;
    private List<AudioModel> audioModelList;
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView img_view_lib;
        ViewHolder(View view) {
            super(view);
            img_view_lib = (ImageView) view.findViewById(R.id.img_view_lib);
        }
    }
    public AudioLibraryAdapter(Context context, List<AudioModel> audioModelList) {
        this.context = context;
        this.audioModelList = audioModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_img_audio_items_grid, parent, false);
        return new AudioLibraryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The URL string goes to Uri.parse without a check, so an entry must carry a non-null
        // audio URL for its row to bind.
        holder.img_view_lib.setImageURI(Uri.parse(audioModelList.get(position).getAudioURL()));
    }

    @Override
    public int getItemCount() {
        // The count follows the list's size when it is called, and an empty list shows no cells.
        return audioModelList.size();
    }
}
