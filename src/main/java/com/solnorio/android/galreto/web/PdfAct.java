/*
 * Shows a PDF handed to the app by another app and offers menu actions on it. initView takes the
 * content URI from one of two places: the first ClipData item of an ACTION_SEND intent whose type
 * is exactly application/pdf, or the data of an ACTION_VIEW intent. When neither yields a URI, it
 * closes the screen with a toast. onOptionsItemSelected copies, deletes or shares the file named
 * by pdfPath, while the view itself is loaded from pdfUri.
 */
package com.solnorio.android.galreto.web;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class PdfAct extends BaseEnjoyActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click, and any other id falls through to
        // the superclass.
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
                // Deletion runs only after the positive button is pressed, and the screen then
                // finishes because the file it refers to is gone.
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
                // The authority must match a FileProvider declared for this package, and
                // getUriForFile throws IllegalArgumentException for a file outside that provider's
                // configured paths. The read grant lets the receiving app open the content URI.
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

    public String pdfPath;
    public Uri pdfUri;
    public PDFView pdfView;

    @Override
    public void initView(Bundle state) {
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {

                if ( "application/pdf".equals(type)) {

                    ClipData clipData = intent.getClipData();
                    ClipData.Item clipItem;
                    // Only the first clip item is used. An empty ClipData or any other MIME type
                    // leaves uri null, which ends the screen below.
                    if (clipData != null && clipData.getItemCount() > 0 && (clipItem = clipData.getItemAt(0)) != null) {
                        uri = clipItem.getUri();
                    }
                }

            } else if (Intent.ACTION_VIEW.equals(action)) {
                uri = intent.getData();
            }
        }

        this.pdfUri = uri;

        if (pdfUri == null) {
            ToastUtils.showShort(this, "没有 PDF 文件~");
            finish();
            // Returning here skips setContentView, so a finishing activity never builds the PDF
            // view.
            return;
        }

        setContentView(R.layout.ak);
        pdfView = findViewById(R.id.j9);
        pdfView.fromUri(pdfUri).load();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.hf);
    }
}
