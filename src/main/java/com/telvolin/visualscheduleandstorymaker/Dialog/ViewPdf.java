/*
 * Dialog that renders a PDF for a list of StepsModel entries and offers email and open/print
 * actions for it. onCreate hands the PDF view, progress bar, button row, title and printType to
 * PDF_File_Generator and calls write() once; what those views show next is up to the generator.
 * Both actions then work on the fixed file Documents/report.pdf under external storage, not on
 * anything returned by the generator. They therefore depend on that file existing when the button
 * is tapped.
 */
package com.telvolin.visualscheduleandstorymaker.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.joanzapata.pdfview.PDFView;
import com.telvolin.visualscheduleandstorymaker.Helper.PDF_File_Generator;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;
import com.telvolin.visualscheduleandstorymaker.R;

import java.io.File;
import java.util.List;

public class ViewPdf extends Dialog implements View.OnClickListener {
    private Context context;
    private List<StepsModel> stepsModelList;
    private String title;
    private String printType;

    public ViewPdf(@NonNull Context context, List<StepsModel> stepsModelList, String title, String printType) {
        super(context);
        this.stepsModelList = stepsModelList;
        this.context = context;
        this.title = title;
        this.printType = printType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature has to precede setContentView; the window flags above may come
        // earlier.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pdf_view);

        PDFView pdfView = findViewById(R.id.pdfView);
        LinearLayout linearLayout = findViewById(R.id.linearLayout_pdf_btns);
        ProgressBar pgsBar = findViewById(R.id.progressBar);
        ImageButton btnEmailPdf = findViewById(R.id.btn_export_email);
        ImageButton btnPrintPdf = findViewById(R.id.btn_print_pdf);

        btnEmailPdf.setOnClickListener(this);
        btnPrintPdf.setOnClickListener(this);

        PDF_File_Generator fileGenerator = new PDF_File_Generator(context, pgsBar, stepsModelList, pdfView, title, linearLayout, printType);

        fileGenerator.write();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_export_email:
                sendEmailWithAttachment();
                break;

            case R.id.btn_print_pdf:
                doPrint();
                break;

        }
    }

    private void doPrint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(Environment.getExternalStorageDirectory(), "/Documents/report.pdf");
            // The authority, package name plus ".provider", must match a FileProvider declared for
            // this app whose paths cover the Documents folder.
            Uri photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent printIntent = new Intent(Intent.ACTION_VIEW);
            printIntent.setData(photoURI);
            printIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(printIntent);
        } else {
            // Older versions accept a plain file URI; the PDF type lets the chooser offer PDF
            // viewers, and NO_HISTORY keeps the viewer out of the back stack.
            File pdfFile = new File(Environment.getExternalStorageDirectory(), "/Documents/report.pdf");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Intent chooserIntent = Intent.createChooser(intent, "Open File");
            getContext().startActivity(chooserIntent);
        }
    }

    private void sendEmailWithAttachment() {

        File pdfFile = new File(Environment.getExternalStorageDirectory(), "/Documents/report.pdf");

        Uri uri = Uri.fromFile(pdfFile);

        // The path goes through Uri.fromFile and back to a File, ending at the same file, and is
        // shared through FileProvider on every API level, unlike doPrint.
        Uri photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(uri.getPath()));

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setDataAndType(photoURI, "application/pdf");
        // The dialog title becomes the mail subject, and the content URI is attached as the
        // stream.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
}
