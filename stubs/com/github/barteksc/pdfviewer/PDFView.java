/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (com.github.mhiew:android-pdf-viewer): the real
 * view opens its native Pdfium renderer in its constructor, which cannot load on the JVM. This plain
 * RelativeLayout takes the same calls the app makes (fromFile / fromUri, then load()) and keeps the
 * document it was given; it draws no pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public class PDFView extends RelativeLayout {

    private File documentFile;
    private Uri documentUri;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Starts configuring a document read from a file.
     */
    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    /**
     * Starts configuring a document read through a content or file uri.
     */
    public Configurator fromUri(Uri uri) {
        return new Configurator(null, uri);
    }

    public class Configurator {
        private final File file;
        private final Uri uri;

        private Configurator(File file, Uri uri) {
            this.file = file;
            this.uri = uri;
        }

        /**
         * Makes this the view's document, replacing the one loaded before.
         */
        public void load() {
            // Only records the file or uri; the library's load() also opens the document and
            // starts rendering its pages.
            documentFile = file;
            documentUri = uri;
        }
    }
}
