/*
 * Builds a PDF report of steps with iText: a heading image, the title, and a three-column table
 * with a number, a picture and a title for each step, then shows it in a PDFView. write prepares
 * Documents/report.pdf on external storage and starts a background task that waits about five
 * seconds, runs createPDF off the main thread, and afterwards loads the file into the view, hides
 * the progress bar and shows the button row. The file field is shared by write, the task, readPDF
 * and read, so read returns report text only after write has run. A printType of "schedule" labels
 * rows by step, and any other value labels them by page.
 */
package com.telvolin.visualscheduleandstorymaker.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.joanzapata.pdfview.PDFView;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

public class PDF_File_Generator{
    /**
     * First the Documents directory, then the report file inside it once write has set it.
     */
    private File file;
    private PDFView pdfView;
    private ProgressBar progressBar;
    private LinearLayout linearLayout_pdf_btns;
    private List<StepsModel> stepsModelList;
    private String scheduleTitle,printType;
    private Context context;

    public PDF_File_Generator(Context context, ProgressBar progressBar, List<StepsModel> stepsModelList, PDFView pdfView,
                              String scheduleTitle,LinearLayout linearLayout,String printType) {
        this.context=context;
        this.progressBar=progressBar;
        this.stepsModelList=stepsModelList;
        this.pdfView=pdfView;
        this.scheduleTitle=scheduleTitle;
        this.linearLayout_pdf_btns=linearLayout;
        this.printType=printType;
    }

    public Boolean write(){
        try {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            boolean ismakedir=true;
            // mkdir creates only this last directory level; the report path is set only when the
            // directory already existed or was just made.
            if (!file.exists()){
                ismakedir=file.mkdir();
            }
            if (ismakedir){
                file = new File(file.getAbsolutePath(), "report.pdf");
            }
            // createNewFile returns false without error when report.pdf already exists, and the
            // FileOutputStream in createPDF then overwrites it.
            file.createNewFile();

            // execute runs doInBackground on a worker thread, so write returns true as soon as the
            // task is queued, before the PDF has been written.
            new LongOperation().execute("");
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private void createPDF(File file){
        Document document = new Document();
        PdfWriter writer = null;
        try {
            Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 14);
            Font bfBold12  = new Font(Font.FontFamily.TIMES_ROMAN, 22, Font.BOLD | Font.UNDERLINE, BaseColor.BLACK);
            // getInstance ties the writer to the document and the output stream; content reaches
            // the file only after open.
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.addAuthor("Example Studio");
            document.addCreationDate();
            document.addProducer();
            document.addCreator("Example Studio");
            document.addTitle("Report");
            // The page size and the metadata above apply only when set before open, which is why
            // these calls come first.
            document.setPageSize(PageSize.A4);
            document.open();
            // Draws the footer on the current page only, and because this runs once right after
            // open, the footer appears on the first page.
            onEndPage(writer,document);
            try {
                InputStream heading = context.getAssets().open("AppDefaultImages/heading_mobile_.png");
                Bitmap bitmap = BitmapFactory.decodeStream(heading);
                heading.close();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // For PNG the quality value 40 is ignored, so the heading is re-encoded
                // losslessly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
                Image headingImage = Image.getInstance(stream.toByteArray());
                headingImage.setAlignment(Element.ALIGN_CENTER);
                document.add(headingImage);
                document.add(Chunk.NEWLINE);
                document.add(Chunk.NEWLINE);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (BadElementException e) {
                e.printStackTrace();
            }

            Paragraph paragraph = new Paragraph(scheduleTitle, bfBold12);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph);
            document.add(Chunk.NEWLINE);

            Paragraph mainparapraph = new Paragraph();
            // Relative widths 1:2:4 split the table width into sevenths; at iText's default 80% of
            // an A4 page with 36-point margins (523 × 0.8 ≈ 418 points), the columns are about 60,
            // 120 and 239 points wide, so the 100-point picture fits the middle one.
            PdfPTable tableData = new PdfPTable(new float[] { 1, 2, 4 });
            for (int i=0; i<stepsModelList.size(); i++){
                Image image = null;
                try {
                    // The image string picks a source: a content URI, an absolute path under
                    // /storage/emulated, or otherwise an app asset.
                    if (stepsModelList.get(i).getStep_image().toLowerCase().contains("content://")){
                        String[]split = stepsModelList.get(i).getStep_image().toLowerCase().split("pictures/");
                        String path = split[0];
                        String outputFile = split[1];
                        File fileDir = new File("/storage/emulated/0/Android/data/"+context.getPackageName()+"/files/Pictures/"+outputFile);
                        if (fileDir.exists()){
                            Bitmap bitmap = BitmapFactory.decodeFile(fileDir.getAbsolutePath());
                            if (bitmap!=null){
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // JPEG at quality 40 shrinks camera pictures, and scaleAbsolute
                                // then forces a 100 by 100 point square whatever the aspect ratio.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                                image = Image.getInstance(stream.toByteArray());
                                image.scaleAbsolute(100,100);
                            }
                        }
                    }else if (stepsModelList.get(i).getStep_image().toLowerCase().contains("/storage/emulated")){
                        Bitmap bitmap=BitmapFactory.decodeFile(stepsModelList.get(i).getStep_image());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
                        image = Image.getInstance(stream.toByteArray());
                        image.scaleAbsolute(100,100);
                    }else {
                        String imageString = stepsModelList.get(i).getStep_image().toLowerCase();
                        // A string such as ".../AppDefaultImages/cat.png" is lowercased and cut to
                        // "cat.png", which opens AppDefaultImages/cat.png; any other string is
                        // used whole as the asset name.
                        if (stepsModelList.get(i).getStep_image().toLowerCase().contains("appdefaultimages/")){
                            imageString=stepsModelList.get(i).getStep_image().toLowerCase().split("appdefaultimages/")[1];
                        }
                        InputStream asset = context.getAssets().open("AppDefaultImages/"+imageString);
                        Bitmap bitmap = BitmapFactory.decodeStream(asset);
                        asset.close();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
                        image = Image.getInstance(stream.toByteArray());
                        image.scaleAbsolute(100,100);
                    }
                } catch (Exception e){
                    // Any failure leaves image null, so this step's row gets an empty image cell.
                    Log.v("Exception",e.toString());
                }
                if (printType.equals("schedule")){
                    // Labels count from 1, so index 0 prints "Step: 1".
                    insertCell(tableData, "Step: "+(i+1), 1, 1,smallBold);

                }else {
                    insertCell(tableData, "Page: "+(i+1), 1, 1,smallBold);
                }
                // Cells fill the table left to right, so a step without an image gets an empty
                // cell there to keep its title in the third column.
                if (image != null){
                    insertCell_Image(tableData,image,1,1);
                }else {
                    insertCell(tableData, "", 1, 1,smallBold);
                }
                insertCell(tableData, stepsModelList.get(i).getStep_title(), 5, 1,smallBold);
            }
            mainparapraph.add(tableData);
            document.add(mainparapraph);
        } catch (Exception de){
            de.printStackTrace();
            // A report that failed part way is not kept, so it is not shown as if it were whole.
            file.delete();
        } finally {
            // Closing the document writes the remaining content and the PDF trailer; it sits in
            // finally so the stream is closed on failure as well.
            document.close();
            if (writer != null){
                writer.close();
            }
        }
    }

    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Five one-second sleeps delay building by about five seconds; an interrupt is cleared
            // and the loop goes on to the next sleep.
            for (int i = 0; i < 5; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
            }
            createPDF(file);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns, where the views may be
            // changed.
            readPDF();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts, so the bar is showing while
            // the report is built.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private void insertCell(PdfPTable table, String text, int align, int colspan,Font f){
        // Text is trimmed, and every text cell gets a fixed height of 110 points; callers pass
        // align 1, which is Element.ALIGN_CENTER.
        PdfPCell cell = new PdfPCell(new Phrase(text.trim(),f));
        cell.setHorizontalAlignment(align);
        cell.setColspan(colspan);
        cell.setFixedHeight(110);
        if (text.trim().equalsIgnoreCase("")){
            cell.setMinimumHeight(10f);
        }
        cell.setPadding(8.0f);
        table.addCell(cell);
    }

    private void insertCell_Image(PdfPTable table, Image image, int align, int colspan){
        // The image keeps its 100 by 100 scaling, and align 1 centres it in the column.
        PdfPCell cell = new PdfPCell(image);
        cell.setHorizontalAlignment(align);
        cell.setColspan(colspan);
        cell.setMinimumHeight(10f);
        cell.setPadding(8.0f);
        table.addCell(cell);
    }

    private void readPDF(){
        try {
            // When createPDF has deleted a failed report, nothing is loaded and the progress bar
            // stays visible.
            if (file.exists()){
                pdfView.fromFile(file)
                        .defaultPage(1)
                        .load();
                progressBar.setVisibility(View.GONE);
                linearLayout_pdf_btns.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Extracts text from every page, 1 to getNumberOfPages, of the report that write made. Returns
     * null on IOException.
     */
    public String read(){
        try {
            StringBuffer buf=new StringBuffer();
            PdfReader reader=new PdfReader(file.getAbsolutePath());
            PdfReaderContentParser parser=new PdfReaderContentParser(reader);
            StringWriter printWriter=new StringWriter();
            // iText numbers pages from 1, so the loop runs from 1 up to and including the page
            // count.
            for (int i=1;i<=reader.getNumberOfPages();i++){
                printWriter.write(parser.processContent(i, new SimpleTextExtractionStrategy()).getResultantText());
            }
            String textFromPage=printWriter.toString();
            reader.close();
            return textFromPage;
        }catch(IOException ex){
            ex.printStackTrace();
        }
        return null;
    }

    public void onStartPage(PdfWriter writer, Document document) {
        // Draws two labels at y 800, about 42 points below the top edge of an 842-point-high A4
        // page, centred on x 30 and x 550.
        Phrase header = new Phrase("Top Left");
        // coordinates
        ColumnText.showTextAligned(writer.getDirectContent(),Element.ALIGN_CENTER, header, 30, 800, 0);
        Phrase headerright = new Phrase("Top Right");
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, headerright, 550, 800, 0);
    }

    public void onEndPage(PdfWriter writer, Document document) {
        Phrase footer = new Phrase("www.pdfreports.example");
        // x 300 is close to the middle of the 595-point A4 width, and y 30 is measured up from the
        // bottom edge.
        ColumnText.showTextAligned(writer.getDirectContent(),Element.ALIGN_CENTER, footer, 300, 30, 0);

    }
}
