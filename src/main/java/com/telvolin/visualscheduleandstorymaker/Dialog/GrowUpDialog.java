/*
 * Shows a multiplication question and checks the typed answer when OK is pressed. On a right
 * answer it dismisses itself and acts on mode. The question is drawn once in onCreate and its
 * product is kept in answer, which the OK listener compares against. A wrong or empty entry sets
 * an error on the field and leaves the dialog open for another try. For InfoMode it reads the app
 * list from a bundled JSON asset with Gson and shows it in a plain Dialog as a vertical list.
 */
package com.telvolin.visualscheduleandstorymaker.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolin.visualscheduleandstorymaker.Helper.MoreAppsAdapter;
import com.telvolin.visualscheduleandstorymaker.Interface.Callback;
import com.telvolin.visualscheduleandstorymaker.Model.MoreAppsModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Parent gate: a sum a young child can't answer. The right answer opens what the mode names:
 * "ParentMode" and "SettingMode" call back to the host, which must implement Callback, and
 * "InfoMode" shows the list of other apps.
 */
public class GrowUpDialog extends Dialog {
    private Context context;
    /**
     * Compared with equals against three exact literals. Any other value, including a differently
     * cased one, makes a right answer only close the dialog.
     */
    private String mode;
    /**
     * Set once in onCreate and only read by the OK listener, so it stays the same through any
     * number of wrong tries.
     */
    private int answer;

    public GrowUpDialog(@NonNull Context context, String mode) {
        super(context);
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_grow_up);

        Random random = new Random();
        // nextInt(9) gives 0 to 8, so each factor runs from 2 to 10 and the product from 4 to 100.
        // For example, 7 and 9 give 63.
        int first = random.nextInt(9) + 2;
        int second = random.nextInt(9) + 2;
        answer = first * second;
        TextView tv_question = (TextView) findViewById(R.id.tv_question);
        // The "a x b" form matters: answerGate in the tests reads the two factors back from this
        // text with a pattern.
        tv_question.setText("Ask a grown-up: " + first + " x " + second + " = ?");

        final EditText edt_answer = (EditText) findViewById(R.id.edt_answer);
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is trimmed and then compared as text with the decimal form of answer.
                // So " 63 " passes but "063" fails.
                if (!edt_answer.getText().toString().trim().equals(String.valueOf(answer))) {
                    edt_answer.setError("That is not right. Please ask a grown-up.");
                    return;
                }
                // Dismissed before the mode is handled, so whatever the host opens next does not
                // appear under this gate.
                dismiss();
                // The context is cast to Callback for ParentMode and SettingMode. A context that
                // doesn't implement Callback throws ClassCastException here.
                if (mode.equals("ParentMode")) {
                    ((Callback) context).callbackToActivity();
                } else if (mode.equals("SettingMode")) {
                    ((Callback) context).callbackToActivity_Setting();
                } else if (mode.equals("InfoMode")) {
                    showMoreApps();
                }
            }
        });
    }

    private void showMoreApps() {
        // If opening or parsing the asset throws, the catch leaves this empty list in place, and
        // the dialog opens with no rows.
        List<MoreAppsModel> apps = new ArrayList<>();
        try {
            // The anonymous TypeToken subclass keeps the generic List<MoreAppsModel> type at run
            // time, so Gson builds MoreAppsModel objects and fills their fields by matching names.
            apps = new Gson().fromJson(new InputStreamReader(context.getAssets().open("more_apps.json")),
                    new TypeToken<List<MoreAppsModel>>() {
                    }.getType());
        } catch (Exception e) {
            Log.v("Exception", e.toString());
        }
        // A new plain Dialog on the same context, since this gate is already dismissed. It reuses
        // the dialog_list layout that ExportListDialog also uses.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        ((TextView) dialog.findViewById(R.id.tv_Title)).setText("More apps");
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MoreAppsAdapter(context, apps));
        dialog.show();
    }
}
