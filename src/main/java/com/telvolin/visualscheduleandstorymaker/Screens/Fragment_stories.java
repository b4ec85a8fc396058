/*
 * Builds one page of a story pager. Each fragment shows the title and image of the step at its
 * page index in the shared Utils.stepsModelList, with a custom font. Pages are made through the
 * static create factory, which stores only the index. onCreateView reads the list when the view is
 * built, so the list must already hold that step by then. The last page is styled as a large
 * heading and writes auto_advance false to the StoryApp preferences.
 */
package com.telvolin.visualscheduleandstorymaker.Screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolin.visualscheduleandstorymaker.Helper.Utils;
import com.telvolin.visualscheduleandstorymaker.R;

public class Fragment_stories extends Fragment {

    /**
     * create stores the page index under this key, and onCreateView reads it back.
     */
    private static final String ARG_PAGE_NUMBER = "pageNumber";
    private static Context context_ ;
    private static String scheduleId_ ;

    /**
     * The page number goes into the arguments so it survives recreation. The application context
     * and schedule id go into static fields shared by every instance, so the last create call
     * decides them for all pages; a page styles its text with its own activity.
     */
    public static Fragment_stories create(Context context, int pageNumber, TextToSpeech textToSpeech,String ScheduleId) {
        Fragment_stories fragment = new Fragment_stories();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, pageNumber);
        fragment.setArguments(args);
        context_ = context.getApplicationContext();
        scheduleId_ = ScheduleId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.row_stories, container, false);
        ImageView story_media = (ImageView) view.findViewById(R.id.imgView_story_media);
        final TextView txt_Story = (TextView)view.findViewById(R.id.textViewStoryMedia);

        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),"font/kgshepersisted.ttf");
        txt_Story.setTypeface(custom_font);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("StoryApp", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        Bundle bundle = getArguments();
        // Without arguments, such as a fragment not built through create, the page is returned
        // blank.
        if (bundle != null) {
            try {
                int pageNumber = bundle.getInt(ARG_PAGE_NUMBER);
                // An empty list or an index past its end throws here; the outer catch logs it and
                // returns a page with no text or image.
                txt_Story.setText(Utils.stepsModelList.get(pageNumber).getStep_title());
                // Example: with five steps, page 4 is the last and gets the heading style, while
                // pages 0 to 3 keep the default look.
                if(pageNumber == Utils.stepsModelList.size() - 1){
                    txt_Story.setTextAppearance(getContext(), android.R.style.TextAppearance_Material_Display3);
                    txt_Story.setTextColor(getResources().getColor(R.color.heading_color));
                    // The font is set again because setTextAppearance can replace the typeface
                    // with the style's own.
                    txt_Story.setTypeface(custom_font);
                    // Building the last page stores auto_advance as false; apply writes it to
                    // storage asynchronously.
                    editor.putBoolean("auto_advance", false);
                    editor.apply();
                }
                try{
                    // Image load errors are caught on their own, so a failed load still leaves the
                    // title shown.
                    Glide.with(getContext()).load(Utils.stepsModelList.get(pageNumber).getStep_image()).into(story_media);
                }catch (Exception e){
                    Log.v("ImageError", e.toString());
                }
            } catch (Exception e) {
                Log.v("ImageError", e.toString());
            }
        }

        return view;
    }

}
