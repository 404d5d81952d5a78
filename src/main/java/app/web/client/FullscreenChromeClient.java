/*
 * Shows web content's fullscreen custom view, such as video, over the activity's decor view, and
 * restores the window when it ends. onShowCustomView saves the view, the current system UI flags,
 * the requested orientation and the callback, then adds the view and hides the status and
 * navigation bars. onHideCustomView uses those saved values to undo each step, so it depends on a
 * prior show. The page title replaces the activity title only while the feed name is empty or is
 * itself an http URL.
 */
package app.web.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.web.WebViewAct;

import app.util2.UrlUtils;

public class FullscreenChromeClient extends WebChromeClient {

    public final WebViewAct activity;

    public View customView;
    public int originalUiVisibility;
    public int originalOrientation;
    public CustomViewCallback customViewCallback;

    public FullscreenChromeClient(WebViewAct webActivity) {
        this.activity = webActivity;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // No poster is supplied unless a custom view is on screen.
        if (customView == null) {
            return null;
        }
        // The bitmap is decoded from resources on every call.
        return BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.da);
    }

    @Override
    public void onHideCustomView() {
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
        // Clearing the field lets the next onShowCustomView be treated as a new request rather
        // than a duplicate.
        customView = null;
        activity.getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
        activity.setRequestedOrientation(originalOrientation);
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A feed name that is neither empty nor an http URL is kept instead of the page title.
        if (TextUtils.isEmpty(activity.feedInfo.getName())
                || UrlUtils.isHttpUrl(activity.feedInfo.getName())) {
            activity.updateTitle(title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // The view already shown is torn down and the new request is refused at once, so after
            // a second request no custom view remains.
            onHideCustomView();
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        // These are saved before the flags and orientation change, so onHideCustomView can put
        // back exactly the earlier state.
        originalUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        originalOrientation = activity.getRequestedOrientation();
        customViewCallback = callback;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(customView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE // tell the content view to remain stable upon UI changes
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // lay out behind the nav bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // make full screen
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE); // stay immersive while the user interacts
    }
}
