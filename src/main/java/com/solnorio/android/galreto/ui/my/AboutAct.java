package com.solnorio.android.galreto.ui.my;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertController;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import de.psdev.licensesdialog.model.Notices;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import app.ui.binding.TitleRowBinding;
import util.intent.IntentUtils;
import u2bf.u2bc.u2ce.u2ce_2;
import u2bf.u2ce.u2c8_2;
import u2c8.u2bc.u2bb.u2bf_2;
import u2c8.u2bc.u2bb.u2c6_2;

/**
 * Handles taps on the two rows registered in initView: one opens the project web page, the other
 * builds and shows the open-source notices dialog.
 */
public class AboutAct extends BaseEnjoyActivity implements View.OnClickListener {

    @Override
    public String getTitleText() {
        return getString(R.string.ak);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TitleRowBinding binding = (TitleRowBinding) u2c8_2.ʻ(this, R.layout.a3);
        binding.setTitle("Ver 1.2.6");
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
                    // Any resource id whose type is not raw is rejected before it is opened, so a
                    // wrong id fails here instead of deep inside the XML parser.
                    if (!"raw".equals(resources.getResourceTypeName(noticesRes))) {
                        throw new IllegalStateException("not a raw resource");
                    }
                    InputStream stream = resources.openRawResource(noticesRes);
                    // The finally block closes the stream whether parsing succeeds or throws.
                    try {
                        XmlPullParser parser = Xml.newPullParser();
                        // With namespace processing off, tags are matched by their literal names,
                        // prefixes included.
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        parser.setInput(stream, null);
                        // nextTag skips any leading whitespace and comments, so the notices reader
                        // starts on the root start tag.
                        parser.nextTag();
                        notices = u2c6.u5d9.u2bb.u2cb.u2cb.u2bc.ʻ(parser);
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                String html = u2c6_2.u2bb.ʻ(this, notices, false, false, style);
                u2c6_2 licensesDialog = new u2c6_2(this, html, title, closeText, 0, 0, null);
                Context context = licensesDialog.ʻ;
                WebView webView = new WebView(context);
                // With multiple-window support on, links that ask for a new window are passed to
                // the WebChromeClient set below.
                webView.getSettings().setSupportMultipleWindows(true);
                webView.setWebChromeClient(new u2bf_2(context));
                webView.loadDataWithBaseURL(null, licensesDialog.ʽ, "text/html", "utf-8", null);
                int themeResId = licensesDialog.ʿ;
                u2ce_2.u2bb builder;
                // A theme id of 0 means no override, and the builder uses the context as it is.
                if (themeResId != 0) {
                    builder = new u2ce_2.u2bb(new ContextThemeWrapper(licensesDialog.ʻ, themeResId));
                } else {
                    builder = new u2ce_2.u2bb(licensesDialog.ʻ);
                }
                String dialogTitle = licensesDialog.ʼ;
                AlertController.AlertParams params = builder.ʻ;
                params.ˆ = dialogTitle;
                params.ﾞﾞ = webView;
                params.ﾞ = 0;
                params.ʼʼ = false;
                builder.ʻ(licensesDialog.ʾ, u2c6_2::ʻ);
                u2ce_2 dialog = builder.ʻ();
                // Both listeners are attached before show(), so the show callback cannot be
                // missed.
                dialog.setOnDismissListener(licensesDialog::ʻ);
                dialog.setOnShowListener(shownDialog -> licensesDialog.ʻ(dialog, shownDialog));
                dialog.show();
                break;
            }
        }
    }
}
