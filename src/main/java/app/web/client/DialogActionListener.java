/*
 * Dialog button handler that asks WebViewAct to fetch feed data for the held activity, then
 * dismisses the dialog.
 */
package app.web.client;

import android.content.DialogInterface;

import com.solnorio.android.galreto.web.WebViewAct;

public class DialogActionListener implements DialogInterface.OnClickListener {
    public final WebViewAct act;

    public DialogActionListener(WebViewAct act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebViewAct.fetchFeedData(act);
        dialog.dismiss();
    }
}
