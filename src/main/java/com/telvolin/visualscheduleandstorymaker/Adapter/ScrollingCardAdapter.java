/*
 * Shows a schedule's steps as cards that must be marked done in order, and each step's audio or
 * video can be played. onBindViewHolder tags the done, audio and video views with the row
 * position, fills in the title and image, and attaches click listeners that read that tag back.
 * Titles, button visibility and row count come from the constructor's list, while done-state and
 * media paths come from the shared Utils.stepsModelList. A valid tap on done plays a tick. After
 * 500 ms it records the step in Utils, raises the counter and moves the fragment on. When the
 * counter equals the step count, the hosting SchedulesViewer_Activity is called back.
 */
package com.telvolin.visualscheduleandstorymaker.Adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telvolin.visualscheduleandstorymaker.Activity.SchedulesViewer_Activity;
import com.telvolin.visualscheduleandstorymaker.Activity.ScrollingCardsFragment;
import com.telvolin.visualscheduleandstorymaker.Dialog.VideoPlayerDialog;
import com.telvolin.visualscheduleandstorymaker.Helper.AudioPlayHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.MediaHelper;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.io.IOException;
import java.util.List;

public class ScrollingCardAdapter extends RecyclerView.Adapter<ScrollingCardAdapter.ViewHolder> {
    /**
     * Used for toasts, drawables and media. It must be a SchedulesViewer_Activity for the
     * completion callback's cast to work.
     */
    private Context context;
    private List<StepsModel> scheduleModelList;
    /**
     * One field is shared by every card's click listener. It is set on click; each delayed
     * runnable keeps its own copy.
     */
    private int done_pos;
    /**
     * Receives increasePosition() each time a delayed mark is recorded.
     */
    private ScrollingCardsFragment fragment;
    /**
     * The player of the last audio played from a URI, released before the next one.
     */
    private MediaPlayer mp;
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView img_First,img_First_Done;
        TextView tv_First;
        ImageButton btn_audio,btn_video;
        ViewHolder(View view) {
            super(view);
            img_First = (ImageView) view.findViewById(R.id.img_First);
            img_First_Done = (ImageView) view.findViewById(R.id.img_First_Done);
            tv_First = (TextView) view.findViewById(R.id.tv_First);
            btn_audio=(ImageButton) view.findViewById(R.id.btn_audio);
            btn_video=(ImageButton) view.findViewById(R.id.btn_video);
        }
    }
    public ScrollingCardAdapter(Context context, List<StepsModel> scheduleModelList,ScrollingCardsFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.scheduleModelList = scheduleModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_swapping_activity, parent, false);
        // Each new holder replaces the shared Utils.mediaHelper_Card, so the audio click path uses
        // the helper created with the most recent row, not one helper per row.
        Utils. mediaHelper_Card = new MediaHelper(context); // Instantiating the media helper used by the cards
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            if (scheduleModelList.get(position).getStep_image() != null) {
                // Right after this, Glide loads the image from Utils.stepsModelList into the same
                // view, so the Glide result is what finally shows.
                holder.img_First.setImageURI(Uri.parse(scheduleModelList.get(position).getStep_image()));
            }
            // Each bind resets these tags, so after recycling they always hold the row's current
            // position for the listeners below.
            holder.img_First_Done.setTag(position);
            holder.btn_audio.setTag(position);
            holder.btn_video.setTag(position);
            // A null or empty audio path hides the button. INVISIBLE keeps its space, so the row
            // layout does not shift. A recycled row shows it again for a step that has media.
            if(scheduleModelList.get(position).getStep_audio()==null || scheduleModelList.get(position).getStep_audio().equals("")){holder.btn_audio.setVisibility(View.INVISIBLE);}
            else {holder.btn_audio.setVisibility(View.VISIBLE);}
            // Uses the same rule as the audio button: a null or empty video path hides the button
            // but keeps its space.
            if (scheduleModelList.get(position).getStep_video() == null || scheduleModelList.get(position).getStep_video().equals("")) {
                holder.btn_video.setVisibility(View.INVISIBLE);
            } else {
                holder.btn_video.setVisibility(View.VISIBLE);
            }
            holder.tv_First.setText(scheduleModelList.get(position).getStep_title());

            // Change done button image according to already done or not
            if (Utils.stepsModelList.get(position).getMarked()) {
                // Done-state is read from Utils.stepsModelList at the same position, so that list
                // must match the constructor's list in order and length.
                holder.img_First_Done.setBackground(context.getResources().getDrawable(R.mipmap.done));
                holder.img_First_Done.setClickable(false);
            } else {
                holder.img_First_Done.setBackground(context.getResources().getDrawable(R.mipmap.none_done));
            }

            try {
                Glide.with(context).load(Utils.stepsModelList.get(position).getStep_image()).into(holder.img_First);
            } catch (Exception e) {
                // A failed image load is only logged, and the rest of the row stays as set above.
                Log.v("ImageError", e.toString());
            }
        } catch (Exception e) {
        }

        // The listeners are attached after the outer try block, so they are set even if filling
        // the row threw.
        holder.img_First_Done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try{
                /* A step can be marked only if it is the first one or the previous step is done.
                *  Marking plays the tick sound, then after 500 ms records the step as done, increases the current step
                *  and the fragment's position, and calls back to the activity once all steps are done.
                * */
                done_pos = ((Integer) view.getTag());
                // The runnables below mark this card, even if another card is tapped meanwhile.
                final int marked_pos = done_pos;
                // This is -1 for the first step, but it is only read in the branches where
                // done_pos is not 0.
                int done_pre_pos=done_pos-1;
                // Checks run in this order: the first step, a step whose previous step is not
                // done, and a step already done. Only a step that passes all of them is marked.
                if (done_pos == 0)
                {
                    if (Utils.stepsModelList.get(done_pos).getMarked())
                    {
                        Toast.makeText(context, "Step already done !", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        AudioPlayHelper.SoundPlayer(context, R.raw.tick);
                        AudioPlayHelper.player.start();
                        // Disabling the button stops a second tap from queuing another delayed
                        // mark during the 500 ms wait.
                        view.setClickable(false);
                        // The Handler binds to the looper of the click's thread, the main thread,
                        // so the runnable updates the fragment and the activity there.
                        Handler handler = new Handler();
                        Runnable r = new Runnable()
                        {
                            public void run()
                            {
                                Utils.stepsModelList.get(marked_pos).setMarked(true);
                                // Stores the 1-based step number: marking position 2 adds 3.
                                Utils.stepsDoneList.add(marked_pos + 1);
                                // Counts the marks recorded. With 5 steps, a counter at 4 becomes
                                // 5 on this mark, equals the size, and triggers the callback.
                                Utils.CurrentScheduleNumber++;
                                fragment.increasePosition();
                                if (Utils.CurrentScheduleNumber == Utils.stepsModelList.size())
                                {
                                    // If the context is not a SchedulesViewer_Activity, this cast
                                    // throws inside the runnable, which the click's try block does
                                    // not cover.
                                    SchedulesViewer_Activity activity = (SchedulesViewer_Activity) context;
                                    activity.callbackToActivity();
                                }
                            }
                        };
                        handler.postDelayed(r, 500);
                        // The done image appears at once, while the mark itself is recorded only
                        // after the delay.
                        view.setBackground(context.getResources().getDrawable(R.mipmap.done));
                    }
                }
                else if (!Utils.stepsModelList.get(done_pre_pos).getMarked())
                {
                    Toast.makeText(context, "Please do previous steps", Toast.LENGTH_SHORT).show();
                }
                else if (Utils.stepsModelList.get(done_pos).getMarked())
                {
                    Toast.makeText(context, "Step already done !", Toast.LENGTH_SHORT).show();
                } else
                {
                    // Repeats the first-step branch: tick sound, disabled button, delayed mark and
                    // done image, all for marked_pos.
                    AudioPlayHelper.SoundPlayer(context, R.raw.tick);
                    AudioPlayHelper.player.start();
                    view.setClickable(false);
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            Utils.stepsModelList.get(marked_pos).setMarked(true);
                            Utils.stepsDoneList.add(marked_pos + 1);
                            Utils.CurrentScheduleNumber++;
                            fragment.increasePosition();
                            if (Utils.CurrentScheduleNumber == Utils.stepsModelList.size()) {
                                SchedulesViewer_Activity activity = (SchedulesViewer_Activity) context;
                                activity.callbackToActivity();
                            }
                        }
                    };handler.postDelayed(r, 500);
                    view.setBackground(context.getResources().getDrawable(R.mipmap.done));
                }}catch (Exception e){Log.v("Exception",e.toString());}
            }
        });
        holder.btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag set at bind time picks the step whose video path goes to the dialog.
                final int pos = ((Integer) view.getTag());
                VideoPlayerDialog cdd = new VideoPlayerDialog(context,
                        Utils.stepsModelList.get(pos).getStep_video());
                // Back presses and outside taps do not dismiss this dialog.
                cdd.setCancelable(false);
                cdd.show();
            }
        });
        holder.btn_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int AudioPosition = ((Integer) view.getTag());
                    // Chooses the player. A path containing the app's own files directory plays a
                    // tick and then goes through the shared MediaHelper. Any other value is
                    // treated as a URI and played by this adapter's MediaPlayer. A null audio
                    // value throws here and is only logged.
                    if (Utils.stepsModelList.get(AudioPosition).getStep_audio().contains("com.telvolin.visualscheduleandstorymaker/files")) {
                        AudioPlayHelper.SoundPlayer(context, R.raw.tick);
                        AudioPlayHelper.player.start();
                        // onCreateViewHolder sets the helper. Calling stopAudio first ends
                        // whatever that helper was playing before the new clip starts.
                        if(Utils.mediaHelper_Card != null){
                            Utils.mediaHelper_Card.stopAudio();
                            Utils.mediaHelper_Card.AudioPlay(Utils.stepsModelList.get(AudioPosition).getStep_audio());
                        }
                    } else {
                        Uri audio_uri_this = Uri.parse(Utils.stepsModelList.get(AudioPosition).getStep_audio());
                        // Releasing the previous player stops its sound and frees it, so only one
                        // URI-played clip runs at a time.
                        if (mp != null) {
                            mp.release();
                        }
                        mp = new MediaPlayer();

                        try {
                            // A failure to set the stream type is printed, and setup continues.
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Source errors only show a toast or print a trace. prepare() then
                        // fails too, and start() runs only after a prepare() that succeeded.
                        try {
                            mp.setDataSource(context, audio_uri_this);
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(context,
                                    "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        } catch (SecurityException e) {
                            Toast.makeText(context,
                                    "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        } catch (IllegalStateException e) {
                            Toast.makeText(context,
                                    "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // prepare() blocks the click's thread until the source is ready, and
                            // start() runs only if it returns.
                            mp.prepare();
                            mp.start();
                        } catch (IllegalStateException e) {
                            Toast.makeText(context,
                                    "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            Toast.makeText(context,
                                    "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (Exception e){
                    Log.v("Exception",e.toString());
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // The row count comes from the constructor's list, not from Utils.stepsModelList.
        return scheduleModelList.size();
    }

}
