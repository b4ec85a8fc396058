/*
 * Holds app-wide state in public static fields that screens read and write directly; the values
 * live as long as the process.
 */
package com.telvolin.visualscheduleandstorymaker.Helper;

import android.net.Uri;
import android.os.CountDownTimer;

import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static boolean isSavedInstance = false;
    /**
     * Fragment_stories reads page text and images from this list by index, so it must be filled
     * before story pages are built.
     */
    public static List<StepsModel> stepsModelList  = new ArrayList<>();
    public static List<Integer> stepsDoneList  = new ArrayList<>();
    public static int CurrentScheduleNumber=-1;
    public static String ScheduleId = "";
    public static String VideoURL_String = "";
    public static Uri fileUri;
    public static Uri fileuri;
    public static boolean change_scene;
    /**
     * Starts true, and MainScreen sets it false once the inventory query finds the premium
     * purchase.
     */
    public static boolean show_Billing = true;
    public static String Schedule_Title_String = "";
    public static String Step_time_one = "";
    public static String Step_time_two = "";
    public static String Schedule_time_one = "";
    public static String Schedule_time_two = "";
    public static boolean isCreateFromExisting=false;
    public static boolean isUpdate = false;
    public static boolean isNew = true;
    /**
     * MainScreen toggles parent mode through this flag and redraws its button from it on every
     * resume.
     */
    public static boolean isParentGateOn = false;
    public static int click_first_position_first = 0;
    public static boolean auto_advance = false;
    public static boolean tts = false;
    public static String AudioURL_String = "";
    public static String counter_time = "-1";
    public static CountDownTimer countDownTimer;
    public static MediaHelper mediaHelper_Card;
    public static String Step_Title_String="";
    /**
     * MainScreen passes this unchanged to IabHelper as its key.
     */
    public static String baseId ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
