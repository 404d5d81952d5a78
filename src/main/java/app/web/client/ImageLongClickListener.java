package app.web.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.web.WebViewAct;

import net.mikaelzero.mojito.ui.ImageMojitoActivity;

import u2c6.u2bb.u2bb.u2c8_2;

import util.intent.IntentUtils;
import app.stash.core.module.url.UrlUtils;
import u2c6.u5d9.u2bb.u2cb.u2cb.u2bc;

import u2cf.u2bb.u2bb.u2ca_2;

import app.util.CompatUtils;

/**
 * A long press on an image in the web view opens an action menu; other hit types are left to
 * default handling.
 */
public class ImageLongClickListener implements View.OnLongClickListener {
    public final WebViewAct webViewAct;
    public ImageLongClickListener(WebViewAct webViewAct) {
        this.webViewAct = webViewAct;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = webViewAct.webView.getHitTestResult();
        if (result == null) {
            // Returning false lets the view handle the long press normally.
            return false;
        }
        switch (result.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
                String imageUrl = result.getExtra();
                u2c8_2.u2bb builder = CompatUtils.createPlainDialog(webViewAct);
                // Valid and invalid URLs get different item arrays, and the which cases below
                // assume the same order in both.
                int arrayId = URLUtil.isValidUrl(imageUrl) ? R.array.c : R.array.d;
                builder.ʻ(builder.ʻ.getResources().getTextArray(arrayId));
                builder.ʼʼ = (dialog, itemView, which, text) -> {
                    switch (which) {
                        case 0:
                            // When the page cannot load in place, only loadMode changes to 5 and
                            // nothing is loaded here.
                            if (webViewAct.canLoadInPlace()) {
                                webViewAct.loadMode = 0;
                                webViewAct.loadUrl(UrlUtils.normalizeImageUrl(imageUrl));
                            } else {
                                webViewAct.loadMode = 5;
                            }
                            break;
                        case 1: {
                            Context context = WebViewAct.asContext(webViewAct);
                            u2ca_2 wrapper = u2cf.u2bb.u2bb.u2bb.ʻ.ʻ(context);
                            String url = UrlUtils.normalizeImageUrl(imageUrl);
                            wrapper.ʻ.ʻ(u2bc.ʻ((Object) url));
                            ImageMojitoActivity.ʿʿ.ʻ(false);
                            Activity activity = wrapper.ʻ(wrapper.ʼ);
                            Intent intent = new Intent(activity, ImageMojitoActivity.class);
                            intent.putExtra("KEY_ACTIVITY_PARAMS", wrapper.ʻ);
                            // Both startActivity and the zero-animation transition are skipped
                            // when the wrapper yields no activity.
                            if (activity != null) {
                                activity.startActivity(intent);
                            }
                            if (activity != null) {
                                activity.overridePendingTransition(0, 0);
                            }
                            break;
                        }
                        case 2:
                            IntentUtils.shareText(webViewAct, "", UrlUtils.normalizeImageUrl(imageUrl));
                            break;
                    }
                };
                builder.ʾʾ = null;
                builder.ــ = null;
                builder.ʻ();
                // True marks the long press as consumed.
                return true;
            }
        }
        return false;
    }
}
