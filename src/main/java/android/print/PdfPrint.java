/*
 * Turns a print adapter's two steps, layout then write, into one result string for a JsBridge
 * callback. The outer object only holds the attributes, while each job gets its own LayoutCallback
 * carrying the adapter, the open descriptor, the target folder and name, and the callback. A
 * finished layout starts the write of every page into the same descriptor at once. Every end of
 * either step, whether success, failure or cancel, closes the descriptor first and then calls the
 * callback once.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import jsbridge.core.JsBridge;

/**
 * Prints a WebView's PrintDocumentAdapter into a PDF file without the system print dialog.
 * It sits in android.print because the constructors of PrintDocumentAdapter's LayoutResultCallback
 * and WriteResultCallback are hidden from apps outside this package.
 * WebViewAct.printToPdf opens the file itself and starts the layout with printAttributes and a
 * LayoutCallback; the layout result then writes all pages and reports to the callback.
 */
public class PdfPrint {
    public static final String TAG = PdfPrint.class.getSimpleName();

    /**
     * Kept for the caller, which hands it to the adapter's layout step; nothing inside this class
     * reads it.
     */
    public final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * When the layout is done, writes all pages into descriptor (the file name in dir). The
     * callback gets the file's absolute path, or an error text, or "" when no page was written.
     */
    public class LayoutCallback extends PrintDocumentAdapter.LayoutResultCallback {
        public final PrintDocumentAdapter adapter;
        public final ParcelFileDescriptor descriptor;
        public final File dir;
        public final String fileName;
        public final JsBridge.ResultCallback callback;

        public LayoutCallback(PrintDocumentAdapter adapter, ParcelFileDescriptor descriptor, File dir,
                              String fileName, JsBridge.ResultCallback callback) {
            this.adapter = adapter;
            this.descriptor = descriptor;
            this.dir = dir;
            this.fileName = fileName;
            this.callback = callback;
        }

        @Override
        public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
            // info and changed are ignored, and writing starts straight from the layout result.
            // The new CancellationSignal is never cancelled here, so only the adapter itself can
            // end the write through onWriteCancelled.
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            // The descriptor is released before the caller gets the path and
                            // starts acting on the file.
                            closeDescriptor();
                            // A null or empty page list counts as nothing written and gives the
                            // same empty result as a cancel.
                            if (pages != null && pages.length > 0) {
                                callback.onResult(new File(dir, fileName).getAbsolutePath());
                            } else {
                                callback.onResult("");
                            }
                        }

                        @Override
                        public void onWriteFailed(CharSequence error) {
                            closeDescriptor();
                            // A failure without a message gives the same empty result as a cancel,
                            // so the caller cannot tell the two apart.
                            callback.onResult(error != null ? error.toString() : "");
                        }

                        @Override
                        public void onWriteCancelled() {
                            closeDescriptor();
                            callback.onResult("");
                        }
                    });
        }

        @Override
        public void onLayoutFailed(CharSequence error) {
            closeDescriptor();
            callback.onResult(error != null ? error.toString() : "");
        }

        @Override
        public void onLayoutCancelled() {
            closeDescriptor();
            callback.onResult("");
        }

        /**
         * Close errors are swallowed because every path calls this just before the callback, and a
         * throw here would keep the callback from running.
         */
        public void closeDescriptor() {
            try {
                descriptor.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
