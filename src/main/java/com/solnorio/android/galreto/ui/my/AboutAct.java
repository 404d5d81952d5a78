/*
 * Shows the about screen, where one row opens the project web page and the other shows a dialog of
 * open-source notices. The notices come from a raw XML resource, which is parsed into Notices,
 * turned into summary HTML and loaded into a WebView inside an AlertDialog. Links in that WebView
 * that ask for a new window are handed to the system as ACTION_VIEW intents.
 */
package com.solnorio.android.galreto.ui.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notices;

import java.io.InputStream;

import app.ui.binding.TitleRowBinding;
import util.intent.IntentUtils;

public class AboutAct extends BaseEnjoyActivity implements View.OnClickListener {

    @Override
    public String getTitleText() {
        return getString(R.string.ak);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TitleRowBinding binding = DataBindingUtil.setContentView(this, R.layout.a3);
        // The header shows a fixed version string, not one read from the package.
        binding.setTitle("Ver 1.2.6");
        // Both rows share this activity as listener, and onClick tells them apart by view id.
        binding.bodyRow.setOnClickListener(this);
        binding.headerRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bp:
                IntentUtils.openWebPage(this, "https://project.example/galreto/");
                break;
            case R.id.bo: {
                String title = getString(R.string.notices_title);
                String closeText = getString(R.string.notices_close);
                String style = getString(R.string.notices_default_style);
                Integer rawNotices = R.raw.y;
                if (rawNotices == null) {
                    throw new IllegalStateException("Notices have to be provided, see setNotices");
                }
                int noticesRes = rawNotices;
                // 读取并解析 raw 资源中的开源许可列表
                Notices notices;
                try {
                    Resources resources = getResources();
                    // Checking the type name first means an id that points at another kind of
                    // resource fails here with a clear message instead of being parsed as XML.
                    if (!"raw".equals(resources.getResourceTypeName(noticesRes))) {
                        throw new IllegalStateException("not a raw resource");
                    }
                    InputStream stream = resources.openRawResource(noticesRes);
                    try {
                        // The library's notices reader: a pull parser with namespace processing
                        // off, so tags are matched by their literal names.
                        notices = NoticesXmlParser.parse(stream);
                    } finally {
                        // Closing in finally releases the stream whether parsing succeeds or
                        // throws.
                        stream.close();
                    }
                } catch (Exception e) {
                    // Any I/O or parse failure is rethrown unchecked and propagates out of
                    // onClick, so no dialog is built from partial data.
                    throw new IllegalStateException(e);
                }
                // Summaries only, without the library's own notice.
                String html = NoticesHtmlBuilder.create(this).setNotices(notices)
                        .setShowFullLicenseText(false).setStyle(style).build();
                Context context = this;
                WebView webView = new WebView(context);
                // With multiple-window support on, links that ask for a new window are passed to
                // the WebChromeClient set below, which opens them in the browser.
                webView.getSettings().setSupportMultipleWindows(true);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // The hit test result describes what was last touched, and for a link its
                        // extra is the URL; when it is null nothing is launched.
                        String url = view.getHitTestResult().getExtra();
                        if (url != null) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        // Returning false tells the WebView that no new window was created, so the
                        // notices page stays in place after the browser is launched.
                        return false;
                    }
                });
                // The HTML comes from a string, so there is no base URL or history entry; the
                // encoding must match the builder's text.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                // No theme override: the builder uses the activity's theme.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setView(webView);
                // The close button only dismisses and leaves nothing else to clean up.
                builder.setPositiveButton(closeText, (shownDialog, which) -> shownDialog.dismiss());
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }
        }
    }
}
