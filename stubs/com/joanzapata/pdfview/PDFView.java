// Stand-in for the PDF viewer widget of com.joanzapata.pdfview, which no registry here serves: a plain
// view with the calls this app makes. It renders nothing.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator();
    }

    public class Configurator {

        public Configurator defaultPage(int page) {
            return this;
        }

        public void load() {
        }
    }
}
