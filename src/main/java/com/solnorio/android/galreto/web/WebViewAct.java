/*
 * Hosts one feed's page in a WebView and handles reading it: loading the page or an offline .mht
 * archive, remembering the scroll position and the last visited link, and exporting the page as an
 * archive, an A4 PDF or one long JPEG. initView reads the feed from the intent, configures the
 * WebView and posts loadFeedContent, which picks the offline archive (a local copy, else a WebDAV
 * download) or the live URL, and may offer to resume at the last link. Actions that need storage
 * call ensureStoragePermission first; when it returns false they store a code in
 * pendingPermissionAction, and onRequestPermissionsResult runs that action once granted and then
 * resets the code to 0. Reading state is written back on stop (scroll offset) and on leaving (last
 * URL), and the reading_url_key preference records which page is currently open.
 */
package com.solnorio.android.galreto.web;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.tabbar.TitleToolbar;
import com.solnorio.android.ui.BaseEnjoyActivity;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import app.util.CompatUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import app.network.api.AccountApi;
import app.db.schema.FeedTable;
import app.db.transaction.SubjectHelper;
import app.model2.FlaggedValue;
import app.floating.FloatingManager;
import app.webtools.DeviceHelper;
import app.webtools.SiteCleanScripts;
import util.intent.IntentUtils;
import app.storage.StorageHelper;
import app.web.client.AdHostFilter;
import app.web.client.DialogActionListener;
import app.web.client.DismissDialogListener;
import app.web.client.FullscreenChromeClient;
import app.web.client.ImageLongClickListener;
import app.web.client.OfflineSaveCallback;
import app.web.client.TextResultCallback;
import app.web.client.WebActivityClient;
import app.web.client.WebTokenCallback;
import app.swipe.DoubleTapListener;
import app.util2.ContentUtils;
import app.common.DateUtils;
import app.common.Logger;
import app.common.Prefs;
import app.common.ToastUtils;
import app.request.callback.ActionCallback;
import app.request.callback.RequestTransformer;
import app.request.callback.SafeTask;

/**
 * 网页阅读
 */
public class WebViewAct extends BaseEnjoyActivity {

    /**
     * Set up in initView; the reading, saving, printing and export methods all act on this view.
     */
    public MyWebView webView;
    /**
     * Link copied into feedInfo.lstUrl when the page is left from its first history entry; it is
     * only read in this class.
     */
    public String lastUrl;
    /**
     * Feed being read. loadFeedFromIntent always leaves it non-null, replacing an intent feed with
     * the stored row found by its localId.
     */
    public FeedInfo feedInfo;
    /**
     * Read from hidden_key, which start() always sets to true. When true, onStop shows the
     * floating manager again, and initView passes it on to MarkdownAct.
     */
    public boolean isHidden;
    /**
     * Deferred action that onRequestPermissionsResult runs after the storage permission is
     * granted: 1 loads the WebDAV attachment, 2 saves the archive with the loading view, 3 prints
     * to PDF, 4 saves the archive through OfflineSaveCallback, 5 saves pendingImageUrl. 0 means
     * nothing is waiting.
     */
    public int pendingPermissionAction = 0;
    /**
     * Action 5 saves this long-pressed image once the storage permission is granted.
     */
    public String pendingImageUrl;


    /**
     * Back steps through WebView history first. Only from the first entry does it leave, storing
     * lastUrl as the feed's resume link when one exists, so the next open can offer it.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (TextUtils.isEmpty(lastUrl)) {
            exitReading();
        } else {
            feedInfo.lstUrl = lastUrl;
            CompatUtils.upsertFeed(feedInfo);
            exitReading();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 99 is the image entry added in onCreateContextMenu. It is consumed here by
        // returning true, so the superclass never receives it.
        final WebView.HitTestResult result = webView.getHitTestResult();
        if (null != result) {
            int itemId = item.getItemId();
            if (99 == itemId) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only image hits, plain or inside a link, get a menu; other hit types leave the menu
        // empty.
        final WebView.HitTestResult result = webView.getHitTestResult();
        if (null != result) {
            switch (result.getType()) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    menu.setHeaderTitle("imageOptions");
                    menu.add(Menu.NONE, 99, Menu.NONE, "downloadImage");
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.l, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is still null when initView handed off to MarkdownAct before findViewById, so it
        // is checked before destroy.
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * A reused instance reloads everything from the new intent: feedInfo is replaced, and the new
     * page or attachment is loaded.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadFeedFromIntent();
        loadFeedContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation stores the resume link and exits, the same way back does when
                // there is no history.
                if (TextUtils.isEmpty(lastUrl)) {
                    exitReading();
                } else {
                    feedInfo.lstUrl = lastUrl;
                    CompatUtils.upsertFeed(feedInfo);
                    exitReading();
                }
                return true;
            case R.id.ia: {
                // The tip appears only on the first offline save. The flag is stored before the
                // dialog, so dismissing the dialog also counts, and on that first time the save
                // runs only from the positive button.
                if (!Prefs.getBoolean("sp_web_web_archive_key", false)) {
                    Prefs.put("sp_web_web_archive_key", true);

                    final MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                    builder.title("小小的提示");
                    builder.content("离线保存需要等待内容全部加载完成，特别是图片等内容，要不然内容会保存不完整。");
                    builder.positiveText(R.string.b6);
                    builder.negativeText(R.string.c4);
                    builder.onPositive((dialog, which) -> {
                        saveOfflineArchive();
                    });
                    builder.show();
                } else {
                    saveOfflineArchive();
                }
            }
            return true;
            case R.id.i9: {
                IntentUtils.shareText(this, feedInfo.getName(), feedInfo.url);
                return true;
            }
            case R.id.ib: {
                // Ends with break, so the superclass handler also runs, unlike the other items,
                // which return true.
                confirmReload();
                break;
            }
            case R.id.hy: {
                // 浏览器打开
                IntentUtils.openUrl(this, feedInfo.url);
                return true;
            }
            case R.id.i7: {
                // A missing pdfPath is filled from the stored row for the same URL, so a PDF made
                // earlier is reopened instead of printed again.
                if (TextUtils.isEmpty(feedInfo.pdfPath)) {
                    FeedInfo storedFeed = CompatUtils.findFeedByUrl(feedInfo.url);
                    if (storedFeed != null) {
                        feedInfo.pdfPath = storedFeed.pdfPath;
                    }
                }

                // PDF
                if (!TextUtils.isEmpty(feedInfo.pdfPath) && StorageHelper.isExistingFile(feedInfo.pdfPath)) {
                    openPdf(feedInfo.pdfPath);
                    break;
                }
                // Without the permission, code 3 makes onRequestPermissionsResult call printToPdf
                // once it is granted.
                if (ensureStoragePermission()) {
                    pendingPermissionAction = 0;
                    printToPdf();
                } else {
                    pendingPermissionAction = 3;
                }
            }
            break;
            case R.id.i4: {
                // Long-image export is limited to activated users. Others get a prompt whose
                // positive button opens a second dialog with the activation text.
                if (!SubjectHelper.userInfo.isActivate) {

                    MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                    builder.title("VIP");
                    builder.content("当前属于 VIP 功能，是否需要激活 VIP?");
                    builder.negativeText(R.string.c4);
                    builder.positiveText(R.string.c3);
                    builder.onPositive((dialog, which) -> {

                        AlertDialog.Builder dialog1 = new AlertDialog.Builder(WebViewAct.this);
                        dialog1.setTitle(R.string.j5);
                        Spanned msg = Html.fromHtml(getString(R.string.j4));
                        dialog1.setMessage(msg);
                        dialog1.setPositiveButton(R.string.c3, new DialogActionListener(WebViewAct.this));
                        dialog1.setNegativeButton(R.string.c4, new DismissDialogListener(WebViewAct.this));
                        dialog1.create().show();
                    });
                    builder.show();
                    return true;

                }
                // Unlike the PDF and archive paths, no pending action is set here, so the export
                // has to be chosen again after granting.
                if (!ensureStoragePermission()) {
                    return true;
                }

                // The loading view is hidden again in both onSuccess and onError below.
                showLoading();

                // Measuring with UNSPECIFIED specs and laying out to the measured size makes the
                // view as tall as its content. The drawing below then covers the whole page rather
                // than only the visible part, together with enableSlowWholeDocumentDraw from
                // initView.
                final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                webView.measure(widthMeasureSpec, heightMeasureSpec);
                webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
                webView.setDrawingCacheEnabled(true);
                webView.buildDrawingCache();
                CompatUtils.subscribeWith(new SafeTask() {
                    @Override
                    public Object call() throws Exception {

                        WebView webView = WebViewAct.this.webView;
                        // After the layout above, this is the full content height, and it chooses
                        // the bitmap config below.
                        int webViewContentHeight = webView.getHeight();
                        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
                        // Fewer bytes per pixel as the page gets taller, to keep the bitmap
                        // allocation bounded: ARGB_8888 uses 4, ARGB_4444 and RGB_565 use 2,
                        // ALPHA_8 uses 1. For example, 1080 x 25000 takes about 108 MB at 4 bytes
                        // but about 54 MB with ARGB_4444.
                        // Past 40000 it stays at 2 bytes, since ALPHA_8 would keep no colour.
                        if (webViewContentHeight > 40000) {
                            bitmapConfig = Bitmap.Config.RGB_565;
                        } else if (webViewContentHeight > 30000) {
                            bitmapConfig = Bitmap.Config.RGB_565;
                        } else if (webViewContentHeight > 20000) {
                            bitmapConfig = Bitmap.Config.ARGB_4444;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(),
                                webViewContentHeight, bitmapConfig);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawBitmap(bitmap, 0, webViewContentHeight, new Paint());
                        // The white fill gives transparent parts of the page a white background in
                        // the JPEG.
                        canvas.drawColor(Color.WHITE);
                        webView.draw(canvas);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//将Bitmap压缩成JPEG编码，质量为100%存储
                        int quality = 100;
                        // The limit is 2 MB (2097152 = 2 x 1024 x 1024). Quality is tried at 100,
                        // 90, … down to 20, and the loop stops when quality reaches 10 even if the
                        // result is still larger.
                        while (baos.toByteArray().length > 2097152 && quality != 10) {  //循环判断压缩后图片是否大于2MB,大于继续压缩
                            baos.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                            quality -= 10;
                        }
                        // Decoding the compressed bytes gives the bitmap that is written to the
                        // file; a null decode returns a message instead of a path.
                        bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
                        if (bitmap == null) {
                            // Results are an absolute path starting with / on success, this
                            // message when decoding fails, or an empty string when writing throws;
                            // onSuccess tells them apart by the leading slash.
                            return "图片生成失败，可能太大了~";
                        }
                        // The name is the feed name plus a yyyyMMddHHmmss stamp, or the stamp
                        // alone when the name is empty.
                        String fileName = StringUtils.isEmpty(feedInfo.getName()) ? (DateUtils.format(new Date(), "yyyyMMddHHmmss")) : (feedInfo.getName() + "_" + DateUtils.format(new Date(), "yyyyMMddHHmmss"));
                        // Removes every character that is not a CJK ideograph, a word character or
                        // a parenthesis (ASCII or full-width). For example, a feed named "A/B:
                        // news" gives "ABnews_" followed by the stamp.
                        fileName = StringUtils.removePattern(fileName, "([^\\u4e00-\\u9fa5\\w\\(\\)（）])+?");
                        fileName = fileName + ".jpeg";
                        if (!TextUtils.isEmpty(fileName)) {
                            try {
                                // Written into DCIM/Camera on external storage; missing parent
                                // folders are created first.
                                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/" + fileName);
                                if (!file.exists()) {
                                    file.getParentFile().mkdirs();
                                    file.createNewFile();
                                }
                                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    bos.flush();
                                    return file.getAbsolutePath();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return "";
                    }

                    @Override
                    public void onSuccess(Object response) {
                        String path = (String) response;
                        hideProgress();
                        if (TextUtils.isEmpty(path)) {
                            ToastUtils.showShort(WebViewAct.this, "导出图片失败~");
                        } else if (!StringUtils.startsWith(path, "/")) {
                            ToastUtils.showShort(WebViewAct.this, path);
                        } else {
                            ToastUtils.showShort(WebViewAct.this, "图片成功导出到\n" + path);
                            // The media scanner broadcast makes the new JPEG appear in gallery
                            // apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        hideProgress();
                        // Errors thrown by the task are shown as a toast with their message, after
                        // the progress view is hidden.
                        ToastUtils.showShort(getActivityContext(WebViewAct.this), error.getMessage());
                    }
                });


            }
            break;
            case R.id.i2: {
                ContentUtils.copyToClipboard(this, feedInfo.url);
                ToastUtils.showResId(this, R.string.dk);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A double tap on the toolbar scrolls the page back to the top.
        TitleToolbar toolbar = titleToolbar;
        if (toolbar != null) {
            toolbar.getToolbar().setOnClickListener(new DoubleTapListener(() -> scrollToTop()));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any result whose first entry is granted runs the pending action, whatever the request
        // code. A denial only clears the code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingPermissionAction == 1) {
                loadWebDavAttachment();
            } else if (pendingPermissionAction == 2) {
                // Uses the same file name that saveOfflineArchive builds, and shows the loading
                // view.
                saveWebArchive(SubjectHelper.toSlug(feedInfo.getName(), feedInfo.url) + ".mht", true);
            } else if (pendingPermissionAction == 3) {
                printToPdf();
            } else if (pendingPermissionAction == 4) {
                // Unlike action 2, the archive result goes to OfflineSaveCallback with the
                // attachment name, instead of to saveWebArchive's callback.
                String attachment = SubjectHelper.toSlug(feedInfo.getName(), feedInfo.url) + ".mht";
                String fileName = StorageHelper.getFilesDir() + File.separator + attachment;
                File file = new File(fileName);
                webView.saveWebArchive(file.getAbsolutePath(), false, new OfflineSaveCallback(this, attachment));
            }
            if (pendingPermissionAction == 5) {
                saveImage(pendingImageUrl);
            }

        }
        // Reset after every result, so a denied request never runs later.
        pendingPermissionAction = 0;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The WebView's history and page come back from the bundle. initView skips the first load
        // when a saved state exists, so this restore supplies the page.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * On stop, the floating manager comes back when this page was opened hidden, and the scroll
     * offset is saved as reading progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isHidden && FloatingManager.instance != null) {
            FloatingManager.instance.show();
        }

        if (webView != null) {
            // The vertical scroll offset becomes the stored progress in column ext_3;
            // restoreProgressForHost later scrolls back to it.
            feedInfo.progress = webView.getScrollY();
            ContentValues values = new ContentValues();
            if (feedInfo.progress != null) {
                values.put(FeedTable.ext_3.name(), feedInfo.progress);
            }

            // 按 local_id 更新阅读进度
            if (feedInfo.localId > 0) {
                SubjectHelper.updateRows("feeds", values, FeedTable._id + " = ? ", new String[]{feedInfo.localId + ""});
            }

        }

    }

    @Override
    public String getTitleText() {
        return !TextUtils.isEmpty(feedInfo.getName()) ? feedInfo.getName() : "";
    }

    /**
     * Builds the screen: reads the feed, may hand off to MarkdownAct, configures the WebView and
     * its download handling, then starts the first load.
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        // Must run first, because everything below reads feedInfo and isHidden.
        loadFeedFromIntent();

        if (getExtra(Boolean.class, "is_from_float_ball_key")) {
            overridePendingTransition(R.anim.a8, R.anim.a9);
        }

        // Markdown feeds are shown by MarkdownAct instead. This activity finishes before creating
        // its layout, which leaves webView null.
        if (feedInfo != null && feedInfo.isMarkdown()) {
            MarkdownAct.launch(this, feedInfo, isHidden, getExtra(Boolean.class, "is_from_float_ball_key"));

            finish();
            return;
        }

        // Called before the layout creates any WebView, so draw() can paint the whole document,
        // which the long-image export needs.
        WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.at);

        webView = findViewById(R.id.in);
        webView.setOnLongClickListener(new ImageLongClickListener(this));
        // Each download goes through a confirm dialog showing the file name and size. The positive
        // button queues the file with DownloadManager into the public Downloads folder under that
        // name.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            String filename = ContentUtils.getFileName(url, contentDisposition, mimetype);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebViewAct.this);
            alertDialog.setTitle(R.string.k_);
            String size;
            // Sizes keep two decimals: the byte count is scaled by 100, divided as integers, then
            // the double is divided by 100. For example, 5,500,000 bytes gives 550,000,000 / 1024
            // / 1024 = 524, shown as 5.24 MB, and 3,000 bytes gives 300,000 / 1024 = 292, shown as
            // 2.92 KB.
            if (contentLength > 1024 * 1024) {
                double mb = contentLength * 100L / 1024 / 1024;
                size = mb / 100 + " MB";
            } else if (contentLength > 1024) {
                double kb = contentLength * 100L / 1024;
                size = kb / 100 + " KB";
            } else {
                size = contentLength + " B";
            }
            String msg = getString(R.string.k9, filename, size);
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(R.string.c8, (dialog, which) -> {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    request.allowScanningByMediaScanner();
                }
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setAllowedOverMetered(true);
                request.setVisibleInDownloadsUi(true);
                request.setAllowedOverRoaming(true);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                DownloadManager manager = (DownloadManager) getSystemService(
                        Context.DOWNLOAD_SERVICE);
                long downloadId = manager.enqueue(request);
                Logger.log("downloadId:{}" + downloadId);
                dialog.dismiss();

            });

            // The dialog closes and the toast shows only when copying the link to the clipboard
            // succeeds.
            alertDialog.setNeutralButton(R.string.ka, (dialog, which) -> {
                // 复制链接
                if (ContentUtils.copyToClipboard(this, url)) {
                    dialog.dismiss();
                    ToastUtils.showResId(this, R.string.dm);
                }
            });

            alertDialog.setNegativeButton(R.string.c4, (dialog, which) -> dialog.dismiss());
            alertDialog.create().show();
        });

        // A feed without a URL cannot be shown. The toast uses the application context because the
        // activity finishes right away.
        if (TextUtils.isEmpty(feedInfo.url)) {
            ToastUtils.showShort(AndroidApp.app.getApplicationContext(), "Url 链接为空~");
            finish();
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages served over HTTPS may load HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        //设置默认字体大小
        webSettings.setTextZoom(100);
        // 设置硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        // 允许脚本自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 媒体自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        String userAgentString = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgentString);
        //支持内容重新布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        //支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // Page loading events go to WebActivityClient and chrome events such as fullscreen go to
        // FullscreenChromeClient; both are built with this activity.
        webView.setWebViewClient(new WebActivityClient(this));
        webView.setWebChromeClient(new FullscreenChromeClient(this));

        // 通过反射禁止文件 URL 的跨域访问
        try {
            // Universal access from file URLs is switched off through a reflective call with
            // false. A failure to find or call the setter is only logged, and setup continues.
            Method method = webView.getSettings().getClass()
                    .getMethod("setAllowUniversalAccessFromFileURLs",
                            new Class[]{boolean.class});
            if (method != null) {
                method.invoke(webView.getSettings(), false);
            }

        } catch (IllegalArgumentException | NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Marks this URL as the page being read. exitReading clears the key and loadReadingFeed
        // reads it.
        Prefs.put("reading_url_key", feedInfo.url);
        if (savedInstanceState == null) {
            // Only a fresh start loads content; the post defers the load to the UI queue after the
            // view is set up. After recreation, onRestoreInstanceState restores the page instead.
            webView.post(() -> loadFeedContent());
        }
    }

    /**
     * 打开离线 PDF 文件
     *
     * @param pdfPath
     */
    public final void openPdf(String pdfPath) {
        // PdfViewAct receives the feed name as its title and the local PDF path under the webUrl
        // key.
        Bundle bundle = new Bundle();
        bundle.putString("web_title", feedInfo.getName());
        bundle.putString("webUrl", pdfPath);
        IntentUtils.startActivity(this, PdfViewAct.class, bundle);
    }

    /**
     * Works like saveOfflineArchive but without the loading view: a progress message shows and the
     * archive is saved 2000 ms later, which gives the page time to finish. Without the permission
     * it sets code 2, and that later save does show the loading view.
     */
    public final void scheduleArchiveSave() {
        if (ensureStoragePermission()) {
            pendingPermissionAction = 0;
            showProgressMessage(getString(R.string.bv));
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveWebArchive(SubjectHelper.toSlug(feedInfo.getName(), feedInfo.url) + ".mht", false);
                }
            }, 2000);
        } else {
            pendingPermissionAction = 2;
        }
    }

    /**
     * Returns true at once below Android M, or when the first entry of storagePermissions is
     * granted. Otherwise it requests every storage permission with code 6699 and returns false,
     * and the caller must record in pendingPermissionAction what to run later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(DeviceHelper.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, DeviceHelper.storagePermissions, 6699);
                return false;
            }
        }
        return true;
    }

    /**
     * An offline file counts as saved only when it exists in the app files directory and is not
     * empty; a null or empty name gives false.
     */
    public final boolean isOfflineFileSaved(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String filePath = StorageHelper.getFilesDir() + File.separator + fileName;

        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }


    public final String getOfflineDirPath() {
        return StorageHelper.getFilesDir();
    }

    /**
     * Empty titles and titles starting with http (in any case), such as a bare URL, are ignored.
     * Any other title updates the feed and toolbar, is passed with the URL to saveFeedIfAbsent,
     * and flags the feed list as changed.
     */
    public final void updateTitle(String title) {
        if (!TextUtils.isEmpty(title) && !title.toLowerCase().startsWith("http")) {
            feedInfo.title = title;
            setToolbarTitle(title);

            CompatUtils.saveFeedIfAbsent(feedInfo.url, title);
            DeviceHelper.INSTANCE.feedsChanged = true;
        }
    }

    /**
     * Loads feedInfo and isHidden from the intent. A feed extra is only used for its localId: the
     * row is read again from storage, so the extra's other fields are not kept.
     */
    public final void loadFeedFromIntent() {

        if (getIntent() != null) {
            feedInfo = getExtra(FeedInfo.class, "feed_key");
            isHidden = getExtra(Boolean.class, "hidden_key");
            if (feedInfo != null) {
                // If this lookup returns null, the fallback below builds a new feed from url_key
                // and title_key.
                feedInfo = CompatUtils.findFeed(feedInfo.localId, "");
            }
        }
        if (feedInfo == null) {
            feedInfo = new FeedInfo();
            // A page opened by its address (IntentUtils.openWebPage) comes with url_key and title_key.
            feedInfo.url = getExtra(String.class, "url_key");
            feedInfo.title = getExtra(String.class, "title_key");
        }
    }


    /**
     * 恢复指定位置
     *
     * @param url
     */
    public void restoreProgressForHost(String url) {
        // A parse failure leaves host empty, so the lookup below finds no site script and the
        // plain scroll path runs.
        String host = "";
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            // 解析失败时按空 host 处理
        }
        // Without a site script, the saved progress is applied on the next UI loop. With one, the
        // script runs after the host's request delay and the scroll follows in its result
        // callback, so the page is cleaned before it is positioned.
        String script = SiteCleanScripts.siteScripts.get(host);
        if (TextUtils.isEmpty(script)) {
            int progress = feedInfo.progress;
            webView.post(() -> webView.scrollTo(0, progress));
        } else {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            scrollToPosition(feedInfo.progress);
                        }
                    });
                }
            }, AdHostFilter.getRequestDelay(url));
        }
    }

    /**
     * 加载网页
     */
    public final void loadFeedContent() {
        // A feed with an attachment reads its offline copy, and the resume link is cleared so no
        // resume dialog appears for it.
        if (StringUtils.isNotEmpty(feedInfo.attach)) {
            if (ensureStoragePermission()) {
                pendingPermissionAction = 0;
                loadWebDavAttachment();
            } else {
                // Code 1 makes onRequestPermissionsResult load the attachment once the permission
                // is granted.
                pendingPermissionAction = 1;
            }
            feedInfo.lstUrl = "";
        } else {
            showLoading();
            webView.loadUrl(feedInfo.url);
        }

        // Offers to resume at the stored last link, except for links containing "weibo." or
        // "zhihu." in any case. Yes loads that link and leaves the record unchanged; No clears the
        // link and saves the feed, so the question is not asked again.
        if (!TextUtils.isEmpty(feedInfo.lstUrl) && !StringUtils.containsIgnoreCase(feedInfo.lstUrl, "weibo.") && !StringUtils.containsIgnoreCase(feedInfo.lstUrl, "zhihu.")) {
            // 如果保存了上次阅读的 URL，询问是否直接打开
            MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
            builder.title("阅读进度");
            builder.content(new StringBuilder("上次浏览到了新的链接: ")
                    .append(feedInfo.lstUrl)
                    .append("，需要帮你直接打开吗？" + "\nps: 右上角刷新可以重新打开原链接。")
                    .toString());
            builder.positiveText(R.string.cd);
            builder.negativeText(R.string.c4);
            builder.onPositive((dialog, which) -> {

                // 直接访问 上次
                webView.loadUrl(feedInfo.lstUrl);
            });
            builder.onNegative((dialog, which) -> {
                // 清空 URL
                feedInfo.lstUrl = "";
                CompatUtils.upsertFeed(feedInfo);
            });
            builder.show();

        }
    }

    /**
     * 保存图片
     *
     * @param url
     */
    public final void saveImage(String url) {
        // The work runs in a SafeTask. Its boolean result only decides whether a failure toast
        // appears.
        CompatUtils.subscribeWith(new SafeTask() {
            @Override
            public Object call() throws Exception {
                // Valid URLs are downloaded; anything else is treated as inline base64 image data
                // and handed to DeviceHelper.saveBase64Image.
                if (URLUtil.isValidUrl(url)) {
                    return downloadImageToStorage(url);
                } else {
                    return DeviceHelper.saveBase64Image(WebViewAct.this, url);
                }
            }

            @Override
            public void onSuccess(Object response) {
                boolean result = (boolean) response;
                if (!result) {
                    ToastUtils.showShort(WebViewAct.this, "保存失败~");
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * 加载离线文件
     */
    public final void loadWebDavAttachment() {

        // A non-empty local copy is loaded straight from the files directory. Otherwise the
        // attachment is fetched from WebDAV in a background request, and onComplete loads whatever
        // resulted.
        if (isOfflineFileSaved(feedInfo.attach)) {
            String path = new StringBuilder("file://")
                    .append(StorageHelper.getFilesDir())
                    .append(File.separator)
                    .append(feedInfo.attach)
                    .toString();
            webView.loadUrl(path);
            return;
        }

        addSubscription(CompatUtils.subscribeRequest(new ActionCallback() {

            @Override
            public void run() throws Exception {

                // The WebDAV base URL and account come from preferences and the password from
                // StorageHelper. A trailing slash is added so the folder path joins cleanly, for
                // example ".../dav" becomes ".../dav/".
                String url = Prefs.getString("sp_web_dav_url_key", "");
                String account = Prefs.getString("sp_web_dav_account_key", "");
                String password = StorageHelper.getPassword(account);
                if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
                    url += "/";
                }

                // If the URL, account or password is missing, nothing is fetched, and onComplete
                // falls back to the live URL.
                boolean valid = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);

                if (valid) {
                    OkHttpSardine sardine = new OkHttpSardine();
                    sardine.setCredentials(account, password);

                    // The attachment is looked up in a fixed folder and its files subfolder. It is
                    // copied into the local files directory only when it exists on the server.
                    String path = url + "悬浮阅读/files/" + feedInfo.attach;
                    if (sardine.exists(path)) {
                        InputStream inputStream = sardine.get(path);
                        StorageHelper.copyStreamToFilesDir(inputStream, feedInfo.attach);
                    }
                }
            }

            @Override
            public void onComplete() {
                // Success is decided by whether the file now exists and is non-empty, not by what
                // run did.
                if (isOfflineFileSaved(feedInfo.attach)) {
                    String path = new StringBuilder("file://")
                            .append(getOfflineDirPath())
                            .append(File.separator)
                            .append(feedInfo.attach)
                            .toString();
                    webView.loadUrl(path);
                    ToastUtils.showShort(WebViewAct.this, "下载离线文件成功~");
                } else {
                    showLoading();
                    // With no usable copy, the feed's live URL is loaded instead.
                    webView.loadUrl(feedInfo.url);
                }
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils.showShort(WebViewAct.this, error.getMessage());
            }
        }));

    }

    /**
     * Reads the whole response into memory in 1 KB chunks, then decodes it. Only data that decodes
     * to a bitmap is passed to DeviceHelper.saveBitmap; an undecodable body or any Throwable
     * returns false.
     */
    public boolean downloadImageToStorage(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            InputStream input = connection.getInputStream();

            // 定义读入缓冲区
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            // 循环将输入流读入缓冲区
            while ((len = input.read(buffer)) != -1) {
                // 将缓冲区中的数据写入输出流中
                baos.write(buffer, 0, len);
            }
            baos.close();
            // 得到图片的二进制数据
            byte[] data = baos.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // 可以关闭图片输入流
            input.close();
            if (bitmap != null) {
                return DeviceHelper.saveBitmap(this, imageUrl, bitmap);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存离线文件
     */
    public final void saveOfflineArchive() {
        // Code 2 makes onRequestPermissionsResult run the same save once the permission is
        // granted.
        if (ensureStoragePermission()) {
            pendingPermissionAction = 0;
            saveWebArchive(SubjectHelper.toSlug(feedInfo.getName(), feedInfo.url) + ".mht", true);
        } else {
            pendingPermissionAction = 2;
        }
    }

    /**
     * 确认是否重新加载原始链接
     */
    public void confirmReload() {
        // When an offline copy exists, reloading means returning to the original URL: after
        // confirmation, progress and the resume link are reset and saved before the load. Without
        // an offline copy, the current page simply reloads.
        if (isOfflineFileSaved(feedInfo.attach)) {
            // 已经保存离线文件了 需要确认重新加载
            MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
            builder.title("重新加载");
            builder.content(new StringBuilder("确定重新加载原链接地址？\n")
                    .append(feedInfo.url)
                    .toString());
            builder.positiveText(R.string.cc);
            builder.negativeText(R.string.c4);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                    showLoading();
                    feedInfo.progress = 0;
                    feedInfo.lstUrl = "";
                    CompatUtils.upsertFeed(feedInfo);
                    webView.loadUrl(feedInfo.url);
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                }
            });
            builder.show();

        } else {
            webView.reload();
        }
    }


    public final void scrollToPosition(int progress) {
        // Posted, so the scroll runs after pending layout work on the UI thread.
        webView.post(() -> webView.scrollTo(0, progress));
    }

    public void scrollToTop() {
        webView.post(() -> webView.scrollTo(0, 0));
    }

    /**
     * Clearing reading_url_key makes loadReadingFeed find no open page. Back and up both finish
     * through here.
     */
    public final void exitReading() {
        Prefs.put("reading_url_key", "");
        finish();
    }

    public final void printToPdf() {

        // The name is built the same way as in the JPEG export. A null PDF directory stops with a
        // toast before any progress view shows.
        File pdfDir = StorageHelper.getPdfDirFile();
        String fileName = StringUtils.isEmpty(feedInfo.getName()) ? (DateUtils.format(new Date(), "yyyyMMddHHmmss")) : (feedInfo.getName() + "_" + DateUtils.format(new Date(), "yyyyMMddHHmmss"));
        if (pdfDir != null) {
            fileName = StringUtils.removePattern(fileName, "([^\\u4e00-\\u9fa5\\w\\(\\)（）])+?");
            fileName = fileName + ".pdf";

        } else {
            ToastUtils.showShort(this, "读取存储空间失败~");
            return;
        }

        showProgress(false);
        String jobName = getString(R.string.b7) + "-Doc";
        // A4 at 600 dpi with no margins. The adapter lays out the page, and
        // PdfPrint.LayoutCallback receives the open descriptor, the directory, the name and the
        // result callback.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PdfPrint pdfPrint = new PdfPrint(attributes);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        TextResultCallback callback = new TextResultCallback(this);

        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }

        File file = new File(pdfDir, fileName);
        // The file is created and opened read-write. If either step throws, the descriptor stays
        // null and the callback reports the failed name instead of starting layout.
        ParcelFileDescriptor descriptor = null;
        try {
            file.createNewFile();
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            Log.e(PdfPrint.TAG, "Failed to open ParcelFileDescriptor", e);
        }
        if (null == descriptor) {
            callback.onResult("创建文件失败 -> " + fileName);
        } else {
            printAdapter.onLayout(null, pdfPrint.printAttributes, null,
                    pdfPrint.new LayoutCallback(printAdapter, descriptor, pdfDir, fileName, callback), null);
        }
    }

    /**
     * NEW_TASK lets callers start it from a non-activity context. hidden_key is always true here,
     * so an instance started this way shows the floating manager again in onStop.
     */
    public static void start(Context context, FeedInfo feedInfo, boolean fromFloatball) {
        Intent intent = new Intent(context, WebViewAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_from_float_ball_key", fromFloatball);
        intent.putExtra("hidden_key", true);
        intent.putExtra("feed_key", feedInfo);
        IntentUtils.startActivitySafely(context, intent);
    }

    /**
     * Writes the page as an archive named fileName in the app files directory. reload only decides
     * whether the loading view shows first; both outcomes hide the progress view.
     */
    public final void saveWebArchive(final String fileName, boolean reload) {
        if (reload) {
            showLoading();
        }
        File file = new File(StorageHelper.getFilesDir() + File.separator + fileName);
        webView.saveWebArchive(file.getAbsolutePath(), false, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Success is decided by the file existing with non-zero length, not by the
                // callback value. A feed record is then stored with the archive as its attachment,
                // and a FlaggedValue(1) reload event is posted.
                if (hasOfflineFile(WebViewAct.this, fileName)) {

                    FeedInfo feed = new FeedInfo();
                    feed.url = feedInfo.url;
                    if (StringUtils.isNotEmpty(feedInfo.getName())) {
                        feed.title = feedInfo.getName();
                        feed.attachName = feedInfo.getName();
                    }
                    feed.attach = fileName;

                    CompatUtils.saveFeedInfo(feed);
                    DeviceHelper.INSTANCE.feedsChanged = true;

                    ToastUtils.showShort(WebViewAct.this, "离线保存成功~");
                    FlaggedValue reloadEvent = new FlaggedValue(1);
                    EventBus.getDefault().post(reloadEvent);

                    hideProgress();
                } else {
                    hideProgress();
                    ToastUtils.showShort(WebViewAct.this, "离线保存失败~");
                }
            }
        });
    }

    /**
     * Shows the loading view, then requests a web token on the io scheduler through
     * RequestTransformer. WebTokenCallback handles the result and is added to the activity's
     * subscriptions.
     */
    public static void fetchFeedData(WebViewAct webViewAct) {
        webViewAct.showLoading();
        Flowable observable = CompatUtils.client.create(AccountApi.class).getWebToken()
                .subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        WebTokenCallback callback = new WebTokenCallback(webViewAct);
        observable.subscribe((Subscriber) callback);
        webViewAct.addSubscription(callback);
    }

    /**
     * Static helpers let the anonymous callbacks above reach this activity's members.
     */
    public static boolean hasOfflineFile(WebViewAct webViewAct, String fileName) {
        return webViewAct.isOfflineFileSaved(fileName);
    }

    public static Context getActivityContext(WebViewAct webViewAct) {
        return webViewAct.context;
    }

    /**
     * Returns the same context field as getActivityContext.
     */
    public static Context getHostContext(WebViewAct webViewAct) {
        return webViewAct.context;
    }

    /**
     * Finds the feed whose URL is left in reading_url_key; in this class the key is set when a
     * page opens and cleared by exitReading. Returns null when the key is empty, no stored feed
     * matches, or the match has no URL.
     */
    public static FeedInfo loadReadingFeed() {
        String lastReadingUrl = Prefs.getString("reading_url_key", "");
        FeedInfo feedInfo = null;
        if (!TextUtils.isEmpty(lastReadingUrl)) {
            feedInfo = CompatUtils.findFeedByUrl(lastReadingUrl);
            // 异常情况
            if (feedInfo != null && TextUtils.isEmpty(feedInfo.url)) {
                feedInfo = null;
            }
        }
        return feedInfo;
    }

}
