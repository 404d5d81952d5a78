/*
 * Shows a local PDF file whose path and title arrive as intent extras, with menu actions to copy
 * the path, delete the file after confirmation, or share it. initView reads web_title and webUrl
 * through getExtra before loading the file into the PDF view, and getTitleText turns the stored
 * title into the screen title.
 */
package com.solnorio.android.galreto.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import app.common.ToastUtils;
import app.util2.ContentUtils;
import util.intent.IntentUtils;
import app.storage.StorageHelper;
import app.util.CompatUtils;
import org.apache.commons.lang3.StringUtils;

public class PdfViewAct extends BaseEnjoyActivity {

    /**
     * Inflates the menu whose items onOptionsItemSelected handles, and returning true makes that
     * menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.h, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.i2:
                if (ContentUtils.copyToClipboard(this, pdfPath)) {
                    ToastUtils.showShort(this, getString(R.string.dl, pdfPath));
                } else {
                    ToastUtils.showResId(this, R.string.di);
                }
                return true;
            case R.id.i3:
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                builder.title(R.string.c7);
                builder.content(R.string.a6);
                builder.positiveText(R.string.c7);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        dialog.dismiss();
                        StorageHelper.deleteFile(pdfPath);
                        finish();
                    }
                });
                builder.negativeText(R.string.c4);
                builder.show();
                return true;
            case R.id.i9:
                // The file path is turned into a content URI from this package's FileProvider, so
                // the receiving app reads it through the granted permission instead of a raw file
                // path.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(pdfPath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                IntentUtils.startActivitySafely(this, intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public String pdfTitle;
    public String pdfPath;
    public PDFView pdfView;

    @Override
    public void initView(Bundle state) {

        // getExtra returns null for a missing or empty string extra, so pdfTitle may be null, and
        // getTitleText handles that case.
        this.pdfTitle = getExtra(String.class, "web_title");
        this.pdfPath = getExtra(String.class, "webUrl");

        setContentView(R.layout.ak);
        pdfView = findViewById(R.id.j9);
        pdfView.fromFile(new File(pdfPath)).load();
    }

    @Override
    public String getTitleText() {
        // An empty or null title falls back to the default string resource; otherwise the
        // extension is appended, so a title of report becomes report.pdf.
        return StringUtils.isEmpty(pdfTitle)? getString(R.string.hf) : pdfTitle + ".pdf";
    }
}
