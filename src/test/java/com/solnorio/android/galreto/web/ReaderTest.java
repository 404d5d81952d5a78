/*
 * Robolectric tests that drive the reader screens end to end: WebViewAct, opened from the feed
 * home or through its start method, then MarkdownAct, PdfViewAct, PdfAct and ImageFullScreenAct.
 * Each test inserts rows into the feeds table and opens a screen. It then acts through menu items,
 * dialogs and the WebView's client callbacks, and checks the feeds columns, started intents,
 * clipboard, toasts and files left behind. A local MockWebServer answers page, image and login
 * requests. engine swaps the WebView's provider for proxies, so that measuring, scrolling, long
 * presses, archive saving and printing behave as they do on a device. setUp must run first,
 * because it starts the server and registers a chooser activity.
 */
package com.solnorio.android.galreto.web;

import static com.solnorio.android.galreto.TestSupport.findText;
import static com.solnorio.android.galreto.TestSupport.settle;
import static com.solnorio.android.galreto.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.ui.main.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.db.helper.DbManager;
import app.db.transaction.SubjectHelper;
import app.storage.StorageHelper;
import app.util.CompatUtils;
import app.util2.CryptoUtils;
import app.webtools.SiteCleanScripts;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private MockWebServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MainAct's own update check runs at most every 5 minutes: mark it as just done.
        app.getSharedPreferences("ui.main.MainAct", Context.MODE_PRIVATE)
                .edit().putLong("sp_check_time", System.currentTimeMillis()).commit();
        server = new MockWebServer();
        // Port 0 lets the system pick a free port, which url reads back through getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The device's chooser, which share and "open in browser" go through.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        // The filter is needed as well as the activity, so that ACTION_CHOOSER intents resolve to
        // it; chosen then unwraps what the chooser carries.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the server down, so each test gets its own port and response queue.
        server.shutdown();
    }

    // ---- helpers ----

    /** A URL on the test's server, by its address 127.0.0.1. */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /**
     * Inserts one feeds row and returns its _id as SQLiteDatabase.insert reports it, or -1 if the
     * insert fails. ext_txt_1 holds the file name the row is tied to, such as a markdown note or
     * an offline copy, and cTime is the current time in milliseconds.
     */
    private static long insertFeed(String title, String url, String type, String attach) {
        ContentValues feed = new ContentValues();
        feed.put("title", title);
        feed.put("url", url);
        feed.put("type", type);
        feed.put("ext_txt_1", attach);
        feed.put("cTime", System.currentTimeMillis());
        return DbManager.getDatabase().insert("feeds", null, feed);
    }

    /**
     * Reads one column of one feeds row as text. For an id with no row, the cursor stays before
     * the first row and getString throws.
     */
    private static String column(long id, String column) {
        try (Cursor c = DbManager.getDatabase().rawQuery("select " + column + " from feeds where _id = ?",
                new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Removes and returns the oldest activity start recorded by the shadow application, or null
     * when none is left, so each call consumes one start.
     */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the feed row showing the text on the feed home and returns the intent it starts. */
    private Intent tapFeedRow(String text) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainAct main = Robolectric.buildActivity(MainAct.class, launcher).setup().get();
        // settle lets the home tab load its rows from the database before the text is searched.
        settle();
        // Drops the starts made while MainAct came up, so next returns the one that the tap makes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View row = findText(main.tabs.get(0).fragment.getView(), text);
        // findText returns the view that carries the text, but the click listener sits on an
        // enclosing row view, so the loop climbs parents until one has a listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return next();
    }

    /** Opens the stored feed the way the stash box and the ball do (WebViewAct.start). */
    private ActivityController<WebViewAct> open(long id) throws Exception {
        WebViewAct.start(app, CompatUtils.findFeed(id, ""), false);
        // start only fires the intent; the activity is then built from the recorded intent, as a
        // real launch would do, and settle lets its loading finish.
        ActivityController<WebViewAct> controller = Robolectric.buildActivity(WebViewAct.class, next()).setup();
        settle();
        return controller;
    }

    private void grantStorage() {
        // Grants storage up front so the save, print and export flows run straight through; the
        // long-press test leaves it off at first to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void select(android.app.Activity activity, Menu menu, int id) throws InterruptedException {
        // Calls the activity's menu handler with the item taken from its own toolbar menu, as a
        // tap would, then runs the queued work.
        activity.onOptionsItemSelected(menu.findItem(id));
        settle();
    }

    private static Menu menuOf(com.solnorio.android.ui.BaseEnjoyActivity activity) {
        return activity.titleToolbar.getToolbar().getMenu();
    }

    /** The MaterialDialog shown last (a progress dialog may be shown after it). */
    private static MaterialDialog latestMaterialDialog() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans the shown dialogs from newest to oldest; if none is a MaterialDialog, the index
        // goes below zero and get throws.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof MaterialDialog) {
                return (MaterialDialog) shown.get(i);
            }
        }
    }

    private static void chooseItem(MaterialDialog dialog, int position) throws InterruptedException {
        RecyclerView list = dialog.getRecyclerView();
        // Measures the list at 480 wide and at most 800 high and lays it out by hand, so its view
        // holders exist for the lookup by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the text of the first item of the primary clip; if nothing was copied,
        // getPrimaryClip gives null and this throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The intent a started chooser offers. */
    private Intent chosen() {
        // Consumes one start, so calls must follow the order in which the intents were fired.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static WebResourceRequest request(String url) {
        // A bare GET for a sub-resource, with no redirect, gesture or headers, so only the URL
        // differs between calls to shouldInterceptRequest.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    private static String body(WebResourceResponse response) throws Exception {
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[256];
        // Reads the intercepted body to its end and decodes it as UTF-8; the loop stops when read
        // returns 0 or -1.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The device's media store as Android 11 and later keep it for apps: an insert may name the
     * file (_data) the app wrote itself. Robolectric's fake refuses _data as Android 10 did.
     */
    public static class MediaStore extends android.content.ContentProvider {
        /**
         * The list is static so tests can read back what the app inserted; they clear it first,
         * because this class never resets it between tests.
         */
        static final java.util.List<ContentValues> inserted = new java.util.ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Appends the running count to the table URI, so the first insert gets .../1 and the
            // caller sees a non-null row URI.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static byte[] png() {
        // A blank 4 x 4 PNG used as the image body: its pixels don't matter, only that it decodes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Stands in for the device's web engine, which Robolectric leaves out, for the calls the reader
     * makes of it: the page measures 480 x 1600, a long press reaches the view's listener, a web
     * archive is written and reported, and a print adapter writes one PDF page.
     */
    private static void engine(WebView view) {
        engine(view, 1600);
    }

    /** The same with a page of the given height, which scrolls as the engine's over-scroll does. */
    private static void engine(WebView view, int page) {
        // Keeps Robolectric's own provider and view delegate, so every call not handled below
        // falls through to them.
        WebViewProvider robo = ReflectionHelpers.getField(view, "mProvider");
        WebViewProvider.ViewDelegate roboView = robo.getViewDelegate();
        // PrivateAccess reaches the WebView's super-class setMeasuredDimension, scrollTo, setFrame
        // and performLongClick, which a real view delegate would call.
        WebView.PrivateAccess access = view.new PrivateAccess();
        Object delegate = Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.ViewDelegate.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "onMeasure":
                            // Every measure reports 480 wide by the page height, whatever the
                            // specs ask; for example, 1600 high in an 800-high layout leaves 800
                            // to scroll.
                            access.setMeasuredDimension(480, page);
                            return null;
                        case "onOverScrolled":
                            // The over-scroll arguments are the new scrollX and scrollY, so
                            // applying them as a plain scroll makes touch drags move the view.
                            access.super_scrollTo((int) a[0], (int) a[1]);
                            return null;
                        case "setFrame":
                            return access.super_setFrame((int) a[0], (int) a[1], (int) a[2], (int) a[3]);
                        case "performLongClick":
                            // Routes to View's own performLongClick, so the reader's long-click
                            // listener on the WebView is reached.
                            return access.super_performLongClick();
                        default:
                            return m.invoke(roboView, a);
                    }
                });
        // The range reports the page height and the extent reports the view's height, so View's
        // scroll limit is their difference: 1600 - 800 = 800 in the drag test.
        Object scroll = Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.ScrollDelegate.class}, (p, m, a) ->
                        m.getName().equals("computeVerticalScrollRange") ? page
                                : m.getName().equals("computeVerticalScrollExtent") ? view.getHeight()
                                : m.invoke(robo.getScrollDelegate(), a));
        // Replaces the view's provider field, so every later WebView call goes through these
        // proxies; it must run after the activity is set up and before the calls under test.
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getViewDelegate":
                            return delegate;
                        case "getScrollDelegate":
                            return scroll;
                        case "saveWebArchive":
                            // The saveWebArchive arguments are the path, the auto-name flag and
                            // the callback; a one-line MIME header is written to the path, and the
                            // path is reported back as saved.
                            try (FileOutputStream out = new FileOutputStream((String) a[0])) {
                                out.write("MIME-Version: 1.0\r\n".getBytes(StandardCharsets.UTF_8));
                            }
                            ((ValueCallback<String>) a[2]).onReceiveValue((String) a[0]);
                            return null;
                        case "createPrintDocumentAdapter":
                            return new PrintDocumentAdapter() {
                                @Override
                                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                                     CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                                    // The first createPrintDocumentAdapter argument is the
                                    // document name; layout reports one page and tells the caller
                                    // the content changed.
                                    callback.onLayoutFinished(new PrintDocumentInfo.Builder((String) a[0]).setPageCount(1).build(), true);
                                }

                                @Override
                                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                                    CancellationSignal signal, WriteResultCallback callback) {
                                    try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                                        out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
                                    } catch (Exception e) {
                                        callback.onWriteFailed(e.getMessage());
                                        return;
                                    }
                                    // Reached only after the minimal PDF is written to the
                                    // destination; a write error is reported through onWriteFailed
                                    // instead.
                                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                                }
                            };
                        default:
                            // Every other provider call, such as loadUrl or evaluateJavascript,
                            // still goes to the Robolectric provider, so its shadow keeps
                            // recording.
                            return m.invoke(robo, a);
                    }
                }));
    }

    // ---- 1. reading a saved link ----

    @Test
    public void aFeedRowOpensTheSavedLinkInTheReader() throws Exception {
        String url = url("/a");
        // The row has no title, so it is found on the home screen by its URL text.
        long id = insertFeed(null, url, "link", null);
        Intent intent = tapFeedRow(url);
        assertEquals(WebViewAct.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewAct> controller = Robolectric.buildActivity(WebViewAct.class, intent).setup();
        WebViewAct reader = controller.get();
        settle();
        assertEquals(url, shadowOf(reader.webView).getLastLoadedUrl());

        // The chrome client's title callback both sets the toolbar title and stores the title in
        // the row's title column.
        shadowOf(reader.webView).getWebChromeClient().onReceivedTitle(reader.webView, "页面标题");
        assertEquals("页面标题", reader.titleToolbar.getTvCenter().getText().toString());
        assertEquals("页面标题", column(id, "title"));

        shadowOf(reader.webView).getWebViewClient().onPageFinished(reader.webView, url);
        // The read mark in ext_2 is written on a delay after the page finishes: it is not yet set
        // at 2900 ms and is set once 3000 ms have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNotEquals("1", column(id, "ext_2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1", column(id, "ext_2"));

        reader.webView.scrollTo(0, 120);
        // Tearing the activity down stores the current scrollY in ext_3, here 120.
        controller.pause().stop().destroy();
        assertEquals("120", column(id, "ext_3"));

        WebViewAct again = Robolectric.buildActivity(WebViewAct.class, intent).setup().get();
        settle();
        // A new reader scrolls back to the stored 120 once the page reports it has finished.
        shadowOf(again.webView).getWebViewClient().onPageFinished(again.webView, url);
        settle();
        assertEquals(120, again.webView.getScrollY());
    }

    @Test
    public void theReaderHandsOnNotesLoadsOfflineCopiesRunsSiteScriptsAndOffersTheLastLink() throws Exception {
        grantStorage();
        // A markdown note goes to MarkdownAct and the reader closes.
        long note = insertFeed("笔记", "", "markdown", "n.md");
        WebViewAct.start(app, CompatUtils.findFeed(note, ""), true);
        WebViewAct handedOn = Robolectric.buildActivity(WebViewAct.class, next()).setup().get();
        // The markdown row makes the reader finish during setup and start MarkdownAct, which is
        // the next recorded start.
        assertTrue(handedOn.isFinishing());
        assertEquals(MarkdownAct.class.getName(), next().getComponent().getClassName());

        // A feed with an offline copy loads the copy.
        String url = url("/a");
        long id = insertFeed("文章", url, "link", "文章.mht");
        try (FileOutputStream out = new FileOutputStream(new File(StorageHelper.getFilesDir(), "文章.mht"))) {
            out.write("MIME-Version: 1.0\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // ext_3 holds the saved scroll offset, set to 50 here to see it return after the site
        // script.
        DbManager.getDatabase().execSQL("update feeds set ext_3 = 50 where _id = " + id);
        WebViewAct reader = open(id).get();
        // The offline name in ext_txt_1 is resolved under the files dir and loaded as a file URL
        // instead of the stored link.
        assertEquals("file://" + StorageHelper.getFilesDir() + "/文章.mht", shadowOf(reader.webView).getLastLoadedUrl());
        assertEquals("reading_url is what the ball reopens", id, WebViewAct.loadReadingFeed().localId);

        // On a host with a clean-up script the script runs first, then the saved position returns.
        String sohu = "https://m.sohu.com/a/1";
        // The finished URL's host picks the script from SiteCleanScripts.siteScripts, and 500 ms
        // of idle lets its delayed evaluation run.
        shadowOf(reader.webView).getWebViewClient().onPageFinished(reader.webView, sohu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SiteCleanScripts.siteScripts.get("m.sohu.com"), shadowOf(reader.webView).getLastEvaluatedJavascript());
        // The scroll position is restored only after the script's callback, so the test answers
        // that callback by hand.
        shadowOf(reader.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        settle();
        assertEquals(50, reader.webView.getScrollY());

        // A link followed in the page is kept on leaving, and offered on the next open.
        long second = insertFeed("另一篇", url("/c"), "link", null);
        reader = open(second).get();
        String other = url("/b");
        // false means the WebView loads the followed link itself, and the reader keeps it as the
        // last link.
        assertFalse(shadowOf(reader.webView).getWebViewClient().shouldOverrideUrlLoading(reader.webView, other));
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        // Going back stores that last link in ext_txt_4.
        assertEquals(other, column(second, "ext_txt_4"));
        WebViewAct back = open(second).get();
        // Opening the row again offers the stored link in a dialog, and its positive button loads
        // it.
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(other, shadowOf(back.webView).getLastLoadedUrl());
    }

    @Test
    public void draggingToTheEndStopsWhereThePagesLastScreenShows() throws Exception {
        WebViewAct reader = open(insertFeed("文章", url("/a"), "link", null)).get();
        engine(reader.webView);
        reader.webView.layout(0, 0, 480, 800);
        // A down at y 1500 and a move to y 0 ask for a 1500-pixel scroll, but the 1600 page minus
        // the 800 view caps it at 800.
        reader.webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 1500, 0));
        reader.webView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 0, 0));
        assertEquals(800, reader.webView.getScrollY());
    }

    // ---- 2. ad filter ----

    @Test
    public void anActivatedUsersReaderAnswersAdRequestsWithTheBlockedBody() throws Exception {
        // Interception needs both the user's activation flag and the adFilter setting.
        SubjectHelper.userInfo.isActivate = true;
        AndroidApp.adFilter = true; // the "ad filter" setting, on
        String url = url("/a");
        WebViewAct reader = open(insertFeed("文章", url, "link", null)).get();
        WebViewClient client = shadowOf(reader.webView).getWebViewClient();
        // A listed ad host is answered with a fixed body and never reaches the network, while the
        // null for the page's own stylesheet lets that request go ahead.
        assertEquals("{广告}", body(client.shouldInterceptRequest(reader.webView, request("http://ads.example.com/b.js"))));
        assertNull(client.shouldInterceptRequest(reader.webView, request(url("/style.css"))));
    }

    @Test
    public void theAdFilterBlocksParentDomainsAndPathRulesOnlyForActivatedUsersAndNoOtherSchemesAreFollowed() throws Exception {
        String url = url("/a");
        WebViewAct reader = open(insertFeed("文章", url, "link", null)).get();
        WebViewClient client = shadowOf(reader.webView).getWebViewClient();
        String sub = "http://cdn.ads.example.com/b.js";
        String rule = "https://zhuanlan.zhihu.com/api/articles/123/recommendation";
        AndroidApp.adFilter = true;

        assertNull("not activated: no filtering", client.shouldInterceptRequest(reader.webView, request(sub)));
        SubjectHelper.userInfo.isActivate = true;
        // A subdomain of a listed host is blocked as well, and a path rule matches the API URL but
        // not an article page on the same host.
        assertEquals("{广告}", body(client.shouldInterceptRequest(reader.webView, request(sub))));
        assertEquals("{广告}", body(client.shouldInterceptRequest(reader.webView, request(rule))));
        assertNull(client.shouldInterceptRequest(reader.webView, request("https://zhuanlan.zhihu.com/p/123")));
        AndroidApp.adFilter = false;
        assertNull("filter off", client.shouldInterceptRequest(reader.webView, request(sub)));

        assertTrue(client.shouldOverrideUrlLoading(reader.webView, "intent://open#Intent;scheme=app;end"));
        assertTrue(client.shouldOverrideUrlLoading(reader.webView, "weixin://dl/business"));
        assertFalse(client.shouldOverrideUrlLoading(reader.webView, url("/b")));
    }

    // ---- 3. reader menu ----

    @Test
    public void theReaderMenuSavesOfflineSharesReloadsOpensInTheBrowserAndCopiesTheLink() throws Exception {
        grantStorage();
        String url = url("/a");
        long id = insertFeed("文章", url, "link", null);
        WebViewAct reader = open(id).get();
        engine(reader.webView);
        Menu menu = menuOf(reader);

        // This item asks in a dialog first; accepting saves the archive through the engine stub,
        // names it after the feed title and stores that name in ext_txt_1.
        select(reader, menu, R.id.ia);
        assertEquals("小小的提示", latestMaterialDialog().getTitleView().getText().toString());
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("文章.mht", column(id, "ext_txt_1"));
        assertTrue(new File(StorageHelper.getFilesDir(), "文章.mht").length() > 0);
        assertEquals("离线保存成功~", ShadowToast.getTextOfLatestToast());

        // Share puts the URL in EXTRA_TEXT, while the browser item puts it in the intent's data;
        // both go through the chooser, and each chosen call consumes one start.
        select(reader, menu, R.id.i9);
        assertEquals(url, chosen().getStringExtra(Intent.EXTRA_TEXT));
        select(reader, menu, R.id.hy);
        assertEquals(Uri.parse(url), chosen().getData());
        select(reader, menu, R.id.i2);
        assertEquals(url, clipboard());
        select(reader, menu, R.id.ib);
        // With no offline copy yet, reload goes straight to the WebView.
        assertEquals(1, shadowOf(reader.webView).getReloadInvocations());

        // Opened again, the page comes from the offline copy, and reload asks before going online.
        WebViewAct again = open(id).get();
        assertTrue(shadowOf(again.webView).getLastLoadedUrl().startsWith("file://"));
        // Now that an offline copy exists, reload shows a dialog first, and accepting loads the
        // online URL rather than reloading the file.
        select(again, menuOf(again), R.id.ib);
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(url, shadowOf(again.webView).getLastLoadedUrl());
    }

    @Test
    public void printToPdfMakesThePdfKeepsItAndShowsItInPdfViewAct() throws Exception {
        grantStorage();
        String url = url("/a");
        long id = insertFeed("文章", url, "link", null);
        WebViewAct reader = open(id).get();
        engine(reader.webView);

        // The stub adapter's one page is written into the PDF dir under the title plus a suffix;
        // the path is stored in ext_txt_2 and passed to PdfViewAct as webUrl.
        select(reader, menuOf(reader), R.id.i7);
        Intent shown = next();
        assertEquals(PdfViewAct.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("webUrl");
        assertTrue(path.startsWith(StorageHelper.getPdfDirPath() + "/文章_"));
        assertTrue(new File(path).length() > 0);
        assertEquals(path, column(id, "ext_txt_2"));

        // The next time the kept PDF is shown without printing again.
        WebViewAct again = open(id).get();
        // With ext_txt_2 set, the same item reopens the kept path without printing, so the dir
        // still holds a single file.
        select(again, menuOf(again), R.id.i7);
        assertEquals(path, next().getStringExtra("webUrl"));
        assertEquals(1, new File(StorageHelper.getPdfDirPath()).list().length);
    }

    @Test
    public void theLongImageIsExportedForActivatedUsersAndOthersAreSentToTheWebLogin() throws Exception {
        grantStorage();
        String url = url("/a");
        long id = insertFeed("文章", url, "link", null);
        SubjectHelper.userInfo.isActivate = true;
        WebViewAct reader = open(id).get();
        engine(reader.webView);
        // For an activated user, the export writes a JPEG under DCIM/Camera named after the title
        // and gives its path in the toast after a fixed prefix.
        select(reader, menuOf(reader), R.id.i4);
        settle();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片成功导出到\n"));
        File jpeg = new File(toast.substring("图片成功导出到\n".length()));
        assertTrue(jpeg.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/文章_"));
        assertTrue(jpeg.length() > 0);

        // Not activated: the VIP offer, then the activation notes, then the web login.
        System.setProperty("galreto.server", url("/"));
        // The galreto.server property points the app at the mock server; clearing
        // CompatUtils.client and running a fresh AndroidApp's attach and onCreate rebuilds the
        // client against it.
        try {
            CompatUtils.client = null;
            AndroidApp restarted = new AndroidApp();
            ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                    ReflectionHelpers.ClassParameter.from(Context.class, ((android.app.Application) app).getBaseContext()));
            restarted.onCreate();
            // Queued before the flow starts, as the answer to the token request.
            server.enqueue(new MockResponse().setBody("{\"code\":100,\"data\":{\"token\":\"tok1\"}}"));
            WebViewAct other = open(id).get();
            select(other, menuOf(other), R.id.i4);
            // A user who is not activated gets no new export: the Camera dir still holds only the
            // earlier file.
            assertEquals(1, new File(jpeg.getParent()).list().length);
            latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
            AlertDialog notes = (AlertDialog) ShadowDialog.getLatestDialog();
            notes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            // Accepting the offer and then the notes asks the server for a token, then sends the
            // web login URL carrying that token through the chooser.
            assertEquals("/api/v1/auth/web_login/token/get", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            settle();
            assertEquals(Uri.parse("https://accounts.vendor.example/auth/token/login?token=tok1"), chosen().getData());
        } finally {
            // Cleared in finally, so neither the property nor the rebuilt client reaches later
            // tests.
            System.clearProperty("galreto.server");
            CompatUtils.client = null;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageTallerThan40000PixelsIsExportedInColour() throws Exception {
        grantStorage();
        SubjectHelper.userInfo.isActivate = true;
        WebViewAct reader = open(insertFeed("文章", url("/a"), "link", null)).get();
        // A page 40001 pixels high, one more than 40000, with the same 480 width.
        engine(reader.webView, 40001);
        select(reader, menuOf(reader), R.id.i4);
        // The export runs off the main thread: wait for its toast.
        settleUntil(() -> ShadowToast.getLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片成功导出到\n"));
        BitmapFactory.Options small = new BitmapFactory.Options();
        // Decoding at an eighth of the size keeps the tall image small in memory, and the top-left
        // pixel must come out opaque white.
        small.inSampleSize = 8;
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(toast.substring("图片成功导出到\n".length())).toPath());
        Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, small);
        assertEquals(Color.WHITE, page.getPixel(0, 0));
    }

    // ---- 4. long-pressed images ----

    @Test
    public void aLongPressedImageIsSavedAfterTheGrantShownFullScreenOrShared() throws Exception {
        // The fake media store is registered under the real authority, and Picasso's provider is
        // set up so that image loading can start.
        Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MediaStore.inserted.clear();
        String img = url("/p.png");
        // Two image responses: one for the save and one for the full-screen view.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        WebViewAct reader = open(insertFeed("文章", url("/a"), "link", null)).get();
        engine(reader.webView);
        // The hit test result marks the long-pressed element as an image at img, and the reader's
        // dialog acts on that URL.
        shadowOf(reader.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));

        assertTrue(reader.webView.performLongClick());
        chooseItem(latestMaterialDialog(), 0);
        // Without the grant, the save choice asks for storage first; the download starts only
        // after the result arrives with request code 6699.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(reader).getLastRequestedPermission().requestedPermissions[0]);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        grantStorage();
        reader.onRequestPermissionsResult(6699, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals("/p.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        settle();
        File saved = dcim.listFiles()[0];
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
        // The gallery insert names the written file through _data, which the fake store records.
        assertEquals(saved.getPath(), MediaStore.inserted.get(0).getAsString("_data"));
        assertEquals("已保存至手机目录：" + dcim, ShadowToast.getTextOfLatestToast());

        reader.webView.performLongClick();
        // The second item opens the image full screen, and the third, below, shares its URL.
        chooseItem(latestMaterialDialog(), 1);
        Intent full = next();
        assertEquals(ImageFullScreenAct.class.getName(), full.getComponent().getClassName());
        ImageFullScreenAct screen = Robolectric.buildActivity(ImageFullScreenAct.class, full).setup().get();
        assertEquals(img, screen.imageUrl);
        assertEquals("/p.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        screen.findViewById(R.id.k2).performClick();
        assertTrue(screen.isFinishing());

        reader.webView.performLongClick();
        chooseItem(latestMaterialDialog(), 2);
        assertEquals(img, chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anImageThatCannotBeSavedIsReportedAndNotAddedToTheGallery() throws Exception {
        Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
        MediaStore.inserted.clear();
        grantStorage();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        WebViewAct reader = open(insertFeed("文章", url("/a"), "link", null)).get();
        engine(reader.webView);
        // A folder stands where the downloaded picture would be written; then the Base64 is cut short.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                CryptoUtils.hash(url("/p.png")) + ".jpg").mkdirs());
        // The folder takes the saver's target name, the hash of the image URL plus .jpg, so
        // writing there fails. Both this image and a cut-short data URL must end in the failure
        // toast with no gallery insert. The toast is reset each round so that settleUntil waits
        // for the new one.
        for (String img : new String[]{url("/p.png"), "data:image/png;base64,iVBORw0KG"}) {
            ShadowToast.reset();
            shadowOf(reader.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
            reader.webView.performLongClick();
            chooseItem(latestMaterialDialog(), 0);
            settleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("保存失败~", ShadowToast.getTextOfLatestToast());
            assertTrue(MediaStore.inserted.isEmpty());
        }
    }

    // ---- 5. downloads ----

    @Test
    public void aDownloadOfferedByThePageIsEnqueuedOrItsLinkCopied() throws Exception {
        WebViewAct reader = open(insertFeed("文章", url("/a"), "link", null)).get();
        String file = url("/f.zip");
        // 1572864 bytes is 1.5 x 1024 x 1024, shown as 1.5 MB, and the name comes from the
        // Content-Disposition header.
        shadowOf(reader.webView).getDownloadListener().onDownloadStart(file, "UA",
                "attachment; filename=\"f.zip\"", "application/zip", 1572864);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("文件名：f.zip\n大小：1.5 MB", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The shadow's static queue counter holds the id of the latest enqueued request.
        long lastId = ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowDownloadManager.class, "queueCounter");
        DownloadManager.Request request = shadowOf(manager).getRequest(lastId);
        assertEquals(Uri.parse(file), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/f.zip"));

        // 1536 bytes is 1.5 x 1024, shown as 1.5 KB.
        shadowOf(reader.webView).getDownloadListener().onDownloadStart(file, "UA",
                "attachment; filename=\"f.zip\"", "application/zip", 1536);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("1.5 KB"));
        // The neutral button copies the link instead of enqueueing, so the request count stays at
        // 1.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(file, clipboard());
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void aDownloadOfAnotherTypeKeepsEveryPartOfItsDottedName() throws Exception {
        WebViewAct reader = open(insertFeed("文章", url("/a"), "link", null)).get();
        // The extension is replaced to match the MIME type, so application/pdf gives pdf while the
        // dotted parts before it stay; 10 bytes shows as 10 B.
        shadowOf(reader.webView).getDownloadListener().onDownloadStart(url("/f"), "UA",
                "attachment; filename=\"report.2024.txt\"", "application/pdf", 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("文件名：report.2024.pdf\n大小：10 B", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    // ---- 6. markdown notes ----

    @Test
    public void aMarkdownNoteOpensRenderedIsMarkedReadAndCanBeCopiedOrShared() throws Exception {
        grantStorage();
        String text = "# 标题\n\n正文 **粗体**";
        // The note body is a file in the files dir named by ext_txt_1, which MarkdownAct reads
        // back.
        StorageHelper.saveTextToFilesDir("n.md", text);
        long id = insertFeed("笔记", "", "markdown", "n.md");
        Intent reader = tapFeedRow("笔记");
        // The reader built from the tapped row hands on to MarkdownAct, which is the next recorded
        // start.
        Robolectric.buildActivity(WebViewAct.class, reader).setup();
        Intent intent = next();
        assertEquals(MarkdownAct.class.getName(), intent.getComponent().getClassName());
        MarkdownAct note = Robolectric.buildActivity(MarkdownAct.class, intent).setup().get();
        settle();
        // The rendered text drops the markdown marks, and opening the note marks it read in ext_2.
        assertEquals("标题\n\n正文 粗体", note.contentText.getText().toString().trim());
        assertEquals("笔记", note.titleToolbar.getTvCenter().getText().toString());
        assertEquals("1", column(id, "ext_2"));

        select(note, menuOf(note), R.id.i2);
        // Copy and share use the raw markdown, not the rendered text.
        assertEquals(text, clipboard());
        select(note, menuOf(note), R.id.i9);
        assertEquals(text, chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- 7. PDF screens ----

    @Test
    public void pdfViewActCopiesSharesAndDeletesTheMadePdf() throws Exception {
        grantStorage();
        File pdf = new File(StorageHelper.getPdfDirPath(), "文章_20240101120000.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
        }
        long id = insertFeed("文章", url("/a"), "link", null);
        ContentValues kept = new ContentValues();
        kept.put("ext_txt_2", pdf.getPath());
        // Ties the made PDF to the feed through ext_txt_2, so the print item opens it instead of
        // printing.
        DbManager.getDatabase().update("feeds", kept, "_id = ?", new String[]{String.valueOf(id)});
        WebViewAct reader = open(id).get();
        select(reader, menuOf(reader), R.id.i7);
        PdfViewAct screen = Robolectric.buildActivity(PdfViewAct.class, next()).setup().get();
        settle();
        // The shown title is the file name with the part from the underscore to the extension
        // dropped.
        assertEquals("文章.pdf", screen.titleToolbar.getTvCenter().getText().toString());
        assertEquals(pdf, ReflectionHelpers.getField(screen.pdfView, "documentFile"));

        select(screen, menuOf(screen), R.id.i2);
        assertEquals(pdf.getPath(), clipboard());
        select(screen, menuOf(screen), R.id.i9);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share goes through the app's FileProvider and grants read access to the content URI.
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Delete asks first: the file stays until the dialog is accepted, then it is removed and
        // the screen finishes.
        select(screen, menuOf(screen), R.id.i3);
        assertTrue(pdf.exists());
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(pdf.exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pdfActOpensAPdfAnotherAppViewsOrSends() throws Exception {
        Uri doc = Uri.parse("content://com.other.files/doc.pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(doc, "application/pdf");
        // Resolving through the package manager checks that the manifest routes a PDF view intent
        // to PdfAct.
        ComponentName target = view.resolveActivity(app.getPackageManager());
        assertEquals(PdfAct.class.getName(), target.getClassName());
        PdfAct viewed = Robolectric.buildActivity(PdfAct.class, view.setComponent(target)).setup().get();
        assertFalse(viewed.isFinishing());
        assertEquals(doc, ReflectionHelpers.getField(viewed.pdfView, "documentUri"));
        assertEquals("PDF 阅读", viewed.titleToolbar.getTvCenter().getText().toString());

        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, doc);
        // The URI is also set as ClipData, so the intent carries it there as well as in
        // EXTRA_STREAM.
        send.setClipData(ClipData.newRawUri("", doc));
        target = send.resolveActivity(app.getPackageManager());
        assertEquals(PdfAct.class.getName(), target.getClassName());
        PdfAct sent = Robolectric.buildActivity(PdfAct.class, send.setComponent(target)).setup().get();
        assertEquals(doc, ReflectionHelpers.getField(sent.pdfView, "documentUri"));

        // A send with no stream leaves nothing to open, so the screen finishes with a toast.
        Intent empty = new Intent(Intent.ACTION_SEND).setType("application/pdf").setComponent(target);
        PdfAct none = Robolectric.buildActivity(PdfAct.class, empty).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("没有 PDF 文件~", ShadowToast.getTextOfLatestToast());
    }
}
