/*
 * Handles long presses in the WebViewAct's web view. Only image hits open a plain dialog, whose
 * first three positions save, view full screen or share the image. Each action uses the URL after
 * ImageUrlUtil.normalizeImageUrl. Saving goes through WebViewAct's storage permission check and
 * pending-action fields, which the activity reads later.
 */
package app.web.client;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.solnorio.android.galreto.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.web.ImageFullScreenAct;
import com.solnorio.android.galreto.web.WebViewAct;

import util.intent.IntentUtils;
import app.autostart.ImageUrlUtil;
import app.util.CompatUtils;

public class ImageLongClickListener implements View.OnLongClickListener {
    public final WebViewAct webViewAct;
    public ImageLongClickListener(WebViewAct webViewAct) {
        this.webViewAct = webViewAct;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = webViewAct.webView.getHitTestResult();
        // No hit result means the press is not consumed, so default handling continues.
        if (result == null) {
            return false;
        }
        // Only plain images and images inside links are handled; every other hit type returns
        // false.
        switch (result.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
                String imageUrl = result.getExtra();
                MaterialDialog.Builder builder = CompatUtils.createPlainDialog(webViewAct);
                // The item array depends on whether the URL passes URLUtil.isValidUrl, but the
                // three positions below keep the same meanings for both arrays.
                int arrayId = URLUtil.isValidUrl(imageUrl) ? R.array.c : R.array.d;
                builder.items(builder.getContext().getResources().getTextArray(arrayId));
                builder.itemsCallback((dialog, itemView, which, text) -> {
                    switch (which) {
                        case 0:
                            // Without the storage permission, the image is saved once the permission
                            // is granted (pendingPermissionAction 5).
                            if (webViewAct.ensureStoragePermission()) {
                                // Resetting to 0 clears any save that was still waiting on an
                                // earlier permission request.
                                webViewAct.pendingPermissionAction = 0;
                                webViewAct.saveImage(ImageUrlUtil.normalizeImageUrl(imageUrl));
                            } else {
                                webViewAct.pendingPermissionAction = 5;
                                // The normalized URL is stored so the deferred save has the
                                // address once permission arrives.
                                webViewAct.pendingImageUrl = ImageUrlUtil.normalizeImageUrl(imageUrl);
                            }
                            break;
                        case 1: {
                            // The context comes from WebViewAct.getActivityContext and not from
                            // the dialog, and is used to launch the viewer.
                            Context context = WebViewAct.getActivityContext(webViewAct);
                            String url = ImageUrlUtil.normalizeImageUrl(imageUrl);
                            // The app's own full-screen image screen shows the picture.
                            Intent intent = new Intent(context, ImageFullScreenAct.class);
                            // The viewer receives the normalized URL under the "big_pic_url" extra
                            // key.
                            intent.putExtra("big_pic_url", url);
                            context.startActivity(intent);
                            break;
                        }
                        case 2:
                            // The normalized image URL itself is shared as plain text.
                            IntentUtils.shareText(webViewAct, "", ImageUrlUtil.normalizeImageUrl(imageUrl));
                            break;
                    }
                });
                builder.show();
                // True consumes the long press, so the web view's own context handling does not
                // also run.
                return true;
            }
        }
        return false;
    }
}
