/*
 * Drives the whole export path as a user would: the settings button, the parent gate, the export
 * button and a tap on a list row. It then waits for the PDF dialog to show its buttons. The file
 * written to Documents/report.pdf on external storage is read back with iText's PdfReader and text
 * extractor and searched for titles and row labels. The first test also presses the email and
 * print buttons and checks that the intents they start point at the same FileProvider URI.
 */
package com.telvolin.visualscheduleandstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class ExportTest extends AppTestBase {
    /**
     * Set by each test before export is called, because export presses buttons on it.
     */
    private MainScreen home;

    /** Settings, export, then the list row; returns the PDF dialog once the file is shown. */
    private Dialog export(int row) throws Exception {
        home.findViewById(R.id.btn_setting).performClick();
        answerGate(null);
        // Export is reached from the settings dialog, which only opens after a right answer at the
        // gate.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_export).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // tapRow sends real down and up events, because the list reacts through
        // RecyclerItemClickListener rather than through click listeners on its rows.
        tapRow((RecyclerView) list.findViewById(R.id.recycler_view), row);
        final Dialog pdf = ShadowDialog.getLatestDialog();
        // The buttons row turning visible is the sign that the file is ready. waitFor gives up
        // after about fifteen seconds without failing, so a later read of the file is what would
        // fail.
        waitFor(() -> pdf.findViewById(R.id.linearLayout_pdf_btns).getVisibility() == View.VISIBLE);
        return pdf;
    }

    private static String reportText() throws Exception {
        // Every export writes to this same path, so a test reads whatever the latest export
        // produced.
        PdfReader reader = new PdfReader(new File(Environment.getExternalStorageDirectory(), "Documents/report.pdf").getPath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, hence the inclusive bound up to getNumberOfPages.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        return text.toString();
    }

    @Test
    public void aScheduleBecomesAPdfWithAStepRowEachThatCanBeEmailedOrPrinted() throws Exception {
        home = startApp();
        Dialog pdf = export(0);
        String text = reportText();
        assertTrue(text, text.contains("Morning Routine"));
        assertTrue(text, text.contains("Step: 1") && text.contains("Wake up"));
        assertTrue(text, text.contains("Step: 3") && text.contains("Get dressed"));

        pdf.findViewById(R.id.btn_export_email).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so the
        // inner intent is unwrapped before its action and type are checked.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("application/pdf", email.getType());
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.telvolin.visualscheduleandstorymaker.provider", attachment.getAuthority());
        assertTrue(attachment.getPath().endsWith("Documents/report.pdf"));
        pdf.findViewById(R.id.btn_print_pdf).performClick();
        // Print must open the same content URI as the email attachment, so both buttons share one
        // file.
        assertEquals(attachment, shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void aStoryBecomesAPdfWithPageRowsEvenForAPageWithoutAnImage() throws Exception {
        home = startApp();
        // Adds a fourth page with no image to the story stored under id 3. It must still get its
        // own Page row.
        new Database(app).insertStep("3", "We walk home.", "", "", "", "", "");
        export(1);
        String text = reportText();
        assertTrue(text, text.contains("Playing at the Park"));
        assertTrue(text, text.contains("Page: 1") && text.contains("We go to the park."));
        assertTrue(text, text.contains("Page: 4") && text.contains("We walk home."));
        // No Step label may appear anywhere, which shows that the story category set the wording
        // for every row.
        assertTrue(text, !text.contains("Step:"));
    }
}
