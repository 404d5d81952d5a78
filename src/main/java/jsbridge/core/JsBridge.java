/*
 * Holds callback types only. The private constructor means no instance is ever made, and
 * ResultCallback delivers one text result.
 */
package jsbridge.core;

/**
 * Callbacks handed back from work the WebView side finishes later.
 */
public final class JsBridge {

    private JsBridge() {
    }

    /**
     * Receives one text result: for the PDF print (android.print.PdfPrint) the path of the written
     * file, or an error text, or an empty text when the write gave no pages.
     */
    public interface ResultCallback {
        void onResult(String result);
    }
}
