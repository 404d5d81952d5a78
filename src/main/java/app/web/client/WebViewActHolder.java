/*
 * Holds a final reference to one WebViewAct under the WebActionListener marker.
 */
package app.web.client;

import com.solnorio.android.galreto.web.WebViewAct;

public class WebViewActHolder implements WebActionListener {

    public final WebViewAct act;

    public WebViewActHolder(WebViewAct act) {
        this.act = act;
    }
}
