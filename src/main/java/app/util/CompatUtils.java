/*
 * Static helpers for an Android app, loosely grouped: theme attribute and tint lookups,
 * image-header probing over a rewindable stream, blocking Retrofit calls, SQLite reads and writes
 * for feeds, notes and clipboard entries, vendor-specific screens for the overlay permission, XML
 * animator inflation, RxJava dispatch of background work, and integer conversions for WorkManager
 * enums. Some static state is shared between these helpers. apiService must be assigned before
 * checkCode or activate run. romType and romVersion are filled once by the first isRom call and
 * then reused by the permission code. The database helpers go through DbManager and SubjectHelper,
 * and most of them look a row up first, then update it or insert a new one.
 */
package app.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.PathParser;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;
import androidx.work.BackoffPolicy;
import androidx.work.ContentUriTriggers;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.utils.ExtensionFilter;
import com.lornelio.malt.api.model.ActCodeReq;
import com.lornelio.malt.api.model.CheckCodeReq;
import com.lornelio.malt.api.model.CheckInfoRsp;
import com.lornelio.malt.api.model.ClipboardInfo;
import com.lornelio.malt.api.model.CommonResponse;
import com.lornelio.malt.api.model.FeedInfo;
import com.lornelio.malt.api.model.NoteInfo;
import com.lornelio.malt.api.model.ShareFeed;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.solnorio.android.galreto.R;

import app.common.AppConfig;
import app.common.Logger;
import app.db.helper.DbManager;
import app.db.schema.ClipboardTable;
import app.db.schema.FeedTable;
import app.db.schema.NoteTable;
import app.db.transaction.SaveUrlsTransaction;
import app.db.transaction.SubjectHelper;
import app.env.ServerEnvironment;
import app.network.api.CodeApi;
import app.request.callback.ActionCallback;
import app.request.callback.ActionConsumer;
import app.request.callback.ActionSubscriber;
import app.request.callback.SafeTask;
import app.request.callback.TaskCallFunction;
import app.request.callback.TaskSubscriber;
import app.util2.ContentUtils;
import app.util2.UrlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CompatUtils {
    private static final String TAG = "ezy-settings-compat";
    public static Method method;
    public static boolean enabled;
    public static String appVersion;
    public static ServerEnvironment environment;
    /**
     * Retrofit service that checkCode and activate call directly, with no null check, so it must
     * be assigned before either of them runs.
     */
    public static CodeApi apiService;
    /**
     * Shared Retrofit instance. It is volatile so that the double-checked assignment in initClient
     * publishes a fully built reference to other threads.
     */
    public static volatile Retrofit client;



    /**
     * True when any decoded path segment equals exactly "video". For example, a path
     * .../video/media/12 gives true, while a segment "videos" does not match. The uri must not be
     * null.
     */
    public static boolean isVideoUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.contains("video");
    }
    /**
     * True only for content-scheme uris whose authority is the MediaStore authority. A null uri
     * returns false before any getter is called.
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(
                uri.getAuthority());
    }
    /**
     * The drawable is resolved before the finally block recycles the TypedArray, so the returned
     * object stays usable after recycle.
     */
    public static Drawable getThemeDrawable(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Delegates with a default of 0, so an unset attribute yields the int 0, which is fully
     * transparent black.
     */
    public static int getThemeColor(Context context, int attr) {
        return getThemeInt(context, attr, 0);
    }

    /**
     * Resolves the attribute to a resource id and loads that color. If the theme holds an inline
     * color literal, resourceId is 0, getColor throws NotFoundException, and the method returns 0
     * rather than the literal.
     */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        int resourceId = value.resourceId;
        int color;
        try {
            color = context.getResources().getColor(resourceId);
        } catch (Resources.NotFoundException e) {
            String message = "Not found color resource by id: " + resourceId;
            if (Logger.enabled) {
                Log.w("", message);
            }
            color = 0;
        }
        return color;
    }

    /**
     * Reads the attribute with getColor despite the method's name, so a color literal or a color
     * resource resolves to an ARGB int. def is returned only when the attribute is absent.
     */
    public static int getThemeInt(Context context, int attr, int def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, def);
        } finally {
            a.recycle();
        }
    }

    /**
     * Three outcomes: an absent attribute gives the default; an inline color literal is expanded
     * by getStateColorList into an enabled/disabled pair; anything else, such as a selector
     * resource, is loaded with getColorStateList, falling back to the default when that returns
     * null.
     */
    public static ColorStateList getThemeColorStateList(Context context, int attr, ColorStateList defaultColorStateList) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            TypedValue value = a.peekValue(0);
            if (value == null) {
                return defaultColorStateList;
            } else if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                // For inline colors, value.data holds the packed ARGB. getStateColorList treats 0
                // as "no color", so a fully transparent literal is replaced by the theme's
                // textColorPrimary.
                return getStateColorList(context, value.data);
            } else {
                ColorStateList colorStateList = a.getColorStateList(0);
                return colorStateList != null ? colorStateList : defaultColorStateList;
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Same range test as in getThemeColorStateList. The animator parsing below uses it to infer
     * the color value type (3) from a valueFrom, valueTo or keyframe value.
     */
    public static boolean isColorType(int type) {
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Every parser reads from the same starting point: the stream is marked once before the loop
     * and reset after each attempt, so bytes consumed by one parser don't shift the next. The
     * first result other than UNKNOWN wins. A null stream or an empty parser list gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            // reset() needs mark support, so a stream without it is wrapped in a buffered stream
            // whose buffers come from byteArrayPool.
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            // The mark limit caps how many bytes a parser may read while reset() can still rewind
            // to the mark. A parser reading past it can make reset fail with an IOException.
            is.mark(5242880);
            int size = parsers.size();

            for(int i = 0; i < size; ++i) {
                ImageHeaderParser parser = parsers.get(i);

                try {
                    ImageHeaderParser.ImageType type = parser.getType(is);
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                        return type;
                    }
                } finally {
                    // This runs in finally, so it also runs when a type is returned, and the
                    // caller gets the stream rewound to the mark.
                    is.reset();
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    /**
     * 加载图片
     */
    public static void loadImage(ImageView view, String url) {
        // A null or empty url skips the request and sets the placeholder directly. Otherwise
        // Picasso shows the same placeholder until the image arrives; no completion callback is
        // passed.
        if (!TextUtils.isEmpty(url)) {
            RequestCreator request = Picasso.get().load(url);
            request.placeholder(R.mipmap.b);
            request.into(view, null);
        } else {
            view.setImageResource(R.mipmap.b);
        }
    }

    /**
     * Blocking call through execute(), so it must run off the main thread, where Android rejects
     * network access. Returns the parsed body on a 2xx response and null on a non-2xx response or
     * any exception. stepKey is copied into the request only when it is non-empty.
     */
    public static CheckInfoRsp checkCode(String deviceId, String stepKey) {
        CheckInfoRsp ret = null;
        CheckCodeReq req = new CheckCodeReq();
        req.deviceId = deviceId;
        if (!TextUtils.isEmpty(stepKey)) {
            req.stepKey = stepKey;
        }
        Call<CheckInfoRsp> call = apiService.checkCode(req);
        try {
            Response<CheckInfoRsp> response = call.execute();
            if (response.isSuccessful()) {
                ret = (CheckInfoRsp)response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true as soon as the HTTP status is 2xx; the CommonResponse body is never read, so
     * any result carried inside it has no effect. Exceptions are printed and give false.
     */
    public static boolean activate(String code, String did, String deviceInfo) {
        boolean ret = false;
        ActCodeReq req = new ActCodeReq(code);
        req.deviceId = did;
        req.deviceInfo = deviceInfo;
        Call<CommonResponse> call = apiService.activeCode(req);
        try {
            Response<CommonResponse> response = call.execute();
            if (response.isSuccessful()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The first non-null argument wins. A null newClient leaves client null, so a later call can
     * still set it. Once client is set, later arguments are discarded and the stored instance is
     * returned. Locking on Retrofit.class serialises concurrent first calls.
     */
    public static Retrofit initClient(Retrofit newClient) {
        if (client == null) {
            synchronized (Retrofit.class) {
                if (client == null) {
                    client = newClient;
                }
            }
        }
        return client;
    }

    /**
     * Stores a url with an empty title. Returns true only when a new row was inserted.
     */
    public static boolean saveFeedUrl(String url) {
        return saveFeedIfAbsent(url, "");
    }
    /**
     * Looks the url up first. If it is absent, a row is inserted with publishTime set to now, and
     * the method returns true. If it is present, the row is never rewritten: only an empty stored
     * title is filled, and only with a non-empty title that is not an http url. The method then
     * returns false.
     */
    public static boolean saveFeedIfAbsent(String feedUrl, String title) {
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.url = feedUrl;
        feedInfo.title = title;
        FeedInfo info = findFeedByUrl(feedInfo.url);
        if (info != null) {
            if (feedInfo.publishTime == 0L) {
                feedInfo.publishTime = info.publishTime;
            }
        } else {
            if (feedInfo.publishTime == 0L) {
                feedInfo.publishTime = System.currentTimeMillis();
            }
        }
        if (info == null) {
            SubjectHelper.insertRow("feeds", FeedTable.toContentValues(feedInfo));
            return true;
        }
        // only fill in a missing title, and never with a url
        if (TextUtils.isEmpty(info.title) && !TextUtils.isEmpty(title) && !UrlUtils.isHttpUrl(title)
                && !title.equals(info.title)) {
            ContentValues values = new ContentValues();
            values.put(FeedTable.title.name(), feedInfo.title);
            String where = FeedTable._id + " = ? ";
            String[] whereArgs = new String[]{info.localId + ""};
            SubjectHelper.updateRows("feeds", values, where, whereArgs);
        }
        return false;
    }
    /**
     * Finds the row with findFeed (localId first, else feedId). On a match, the whole row is
     * rewritten from info and the stored localId is returned; otherwise the row is inserted and
     * insertRow's result is returned. info.publishTime is changed in place: 0 becomes the stored
     * time or now.
     */
    public static long upsertFeed(FeedInfo info) {
        boolean isInsert;
        FeedInfo feedInfo = findFeed(info.localId, info.feedId);
        if (feedInfo != null) {
            if (info.publishTime == 0L) {
                info.publishTime = feedInfo.publishTime;
            }
            isInsert = false;
        } else {
            if (info.publishTime == 0L) {
                info.publishTime = System.currentTimeMillis();
            }
            isInsert = true;
        }

        ContentValues values = FeedTable.toContentValues(info);
        if (isInsert) {
            return SubjectHelper.insertRow("feeds", values);
        } else {
            String where = FeedTable._id + " = ? ";
            String[] args = new String[]{feedInfo.localId + ""};
            SubjectHelper.updateRows("feeds", values, where, args);
            return feedInfo.localId;
        }
    }
    /**
     * Deletes by the stored row's id when findFeed matches. On a miss, a positive localId takes
     * precedence over feedId. A null info, or one with neither key, deletes nothing.
     */
    public static void deleteFeed(FeedInfo info) {
        if (info==null){
            return ;
        }
        FeedInfo feedInfo = findFeed(info.localId, info.feedId);
        if (feedInfo != null) {
            SubjectHelper.deleteWhere("feeds", FeedTable._id.name(), feedInfo.localId + "");
        }else if (info.localId>0){
            SubjectHelper.deleteWhere("feeds", FeedTable._id.name(), info.localId + "");
        }else if (!TextUtils.isEmpty(info.feedId)){
            SubjectHelper.deleteWhere("feeds", FeedTable.feedId.name(), info.feedId);
        }
    }
    /**
     * A positive id wins, and feedId is used only when id <= 0. Returns the first matching row, or
     * null when nothing matches or both keys are missing, in which case no query runs.
     */
    public static FeedInfo findFeed(long id, String feedId) {
        FeedInfo ret = null;
        if (id > 0 || !TextUtils.isEmpty(feedId)) {
            String where;
            String[] whereArgs;
            DbManager dbManager = DbManager.getInstance();
            if (id > 0) {
                where = FeedTable._id + " = ? ";
                whereArgs = new String[]{id + ""};
            } else {
                where = FeedTable.feedId + " = ? ";
                whereArgs = new String[]{feedId};
            }
            Cursor cursor = null;
            try {
                cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(), where, whereArgs);
                // The break after the first row makes this loop read at most one record.
                while (cursor.moveToNext()) {
                    ret = FeedTable.toFeedInfo(cursor);
                    break;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return ret;
    }


    /**
     * Tries the app-permission editor activity first, then a second activity class in the same
     * package, reusing the intent with the package-name extra. Returns whether either one started.
     */
    public static boolean openMiuiPermissionEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        if (startIfResolvable(context, intent)) {
            return true;
        } else {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            return startIfResolvable(context, intent);
        }
    }

    /**
     * Picks a vendor settings screen based on the ROM type that isRom caches. Within a branch,
     * alternative activity classes are tried in order until startIfResolvable finds one. If
     * nothing started, API 23+ falls back to the standard overlay-permission screen for this
     * package; below 23 the method ends without showing anything.
     */
    public static void requestOverlayPermission(Context context) {
        boolean hasSuccess = false;
        if (isMiui()) {
            float miuiVersion;
            String version;

            // The isRom call is only for its side effect of filling romType and romVersion; the
            // empty-string argument plays no part in detection.
            if (romVersion == null) {
                isRom("");
            }
            version = romVersion;
            // Drops the first character of the version name, so "V10" becomes "10" and parses to
            // 10.0. An unparsable result is logged and treated as -1.
            if (!TextUtils.isEmpty(version) && version.length() > 1) {
                version = version.substring(1);
            }
            try {
                miuiVersion = Float.parseFloat(version);
            } catch (Exception e) {
                Log.e(TAG, "get miui version code error, version : " + version);
                miuiVersion = -1;
            }
            // Only versions of 10 or above skip the vendor editor and go to the generic fallback.
            // A parse failure (-1) still tries the editor.
            if (!(miuiVersion >= 10)) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", context.getPackageName());
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                if (!(hasSuccess = startIfResolvable(context, intent))) {
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    hasSuccess = startIfResolvable(context, intent);
                }
            }
        } else if (isRom("EMUI")) {
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");

            // Each nested attempt runs only when the previous one found no activity. The same
            // Intent object is reused, so extras added for an earlier attempt stay on later ones;
            // showTabsNumber is still present on the third try.
            if (!(hasSuccess = startIfResolvable(context, intent))) {
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                intent.putExtra("showTabsNumber", 1);
                if (!(hasSuccess = startIfResolvable(context, intent))) {
                    intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    hasSuccess = startIfResolvable(context, intent);
                }
            }
        } else if (isRom("FLYME")) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
            intent.putExtra("packageName", context.getPackageName());
            hasSuccess = startIfResolvable(context, intent);
        } else if (isRom("OPPO")) {
            Intent intent = new Intent();
            intent.putExtra("packageName", context.getPackageName());
            intent.setAction("com.oppo.safe");
            intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity");
            // Action and component are both switched on each retry, while the packageName extra
            // set once applies to all three attempts.
            if (!(hasSuccess = startIfResolvable(context, intent))) {
                intent.setAction("com.color.safecenter");
                intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.floatwindow.FloatWindowListActivity");
                if (!(hasSuccess = startIfResolvable(context, intent))) {
                    intent.setAction("com.coloros.safecenter");
                    intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
                    hasSuccess = startIfResolvable(context, intent);
                }
            }
        } else if (isRom("VIVO")) {
            Intent intent = new Intent("com.iqoo.secure");
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
            hasSuccess = startIfResolvable(context, intent);
        } else if (isRom("QIKU") || isRom("360")) {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
            if (!(hasSuccess = startIfResolvable(context, intent))) {
                intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
                hasSuccess = startIfResolvable(context, intent);
            }
        } else if (isRom("SMARTISAN")) {
            // This branch starts an activity only below API 23. From 23 up it leaves hasSuccess
            // false, so the standard settings screen below is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent intent = new Intent("com.smartisanos.security.action.SWITCHED_PERMISSIONS_NEW");
                intent.setClassName("com.smartisanos.security", "com.smartisanos.security.SwitchedPermissions");
                intent.putExtra("index", 17);
                hasSuccess = startIfResolvable(context, intent);
            }
        }
        if (!hasSuccess) {
            // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23, so older devices without a
            // vendor match get no screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context such as a
                // service or the application.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        }
    }

    /**
     * API 23+ uses the public Settings check. Older versions call the int-based
     * AppOpsManager.checkOp through reflection; any reflection failure is logged and reported as
     * not allowed.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        boolean allowed = false;
        try {
            // op 24 is the system alert window operation
            if (((Integer) AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class)
                    .invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName())).intValue() == AppOpsManager.MODE_ALLOWED) {
                allowed = true;
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return allowed;
    }


    /**
     * Queries with MATCH_DEFAULT_ONLY before starting, so a missing vendor activity returns false
     * instead of throwing ActivityNotFoundException. setFlags replaces any flags already on the
     * intent with NEW_TASK alone.
     */
    public static boolean startIfResolvable(Context context, Intent intent) {

        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } else {
            Log.e(TAG, "Intent is not available! " + intent);
            return false;
        }
    }


    /**
     * Set by the first isRom call and never cleared, so detection runs at most once per process
     * and every later check is a string compare.
     */
    public static String romType;
    /**
     * Version text found during detection: the matching property value, Build.DISPLAY when the
     * display string matched, or "unknown" for the manufacturer fallback.
     */
    public static String romVersion;


    public static boolean isMiui() {
        return isRom("MIUI");
    }

    /**
     * 判断是否为指定ROM系统
     *
     * @param requestType rom类型
     */
    public static boolean isRom(String requestType) {
        // Once romType is cached, the argument is only compared against it and never affects
        // detection.
        if (romType != null) {
            return romType.equals(requestType);
        }
        // Properties are read in a fixed order, one getprop process each, and the first non-empty
        // one decides the type. Each test also assigns romVersion, so on a match it holds that
        // property's value.
        if (!TextUtils.isEmpty(romVersion = readSystemProperty("ro.miui.ui.version.name"))) {
            romType = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = readSystemProperty("ro.build.version.emui"))) {
            romType = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = readSystemProperty("ro.build.version.opporom"))) {
            romType = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = readSystemProperty("ro.vivo.os.version"))) {
            romType = "VIVO";
        } else if (!TextUtils.isEmpty(romVersion = readSystemProperty("ro.smartisan.version"))) {
            romType = "SMARTISAN";
        } else {
            // With no known property, Build.DISPLAY is searched case-insensitively for a marker.
            // Failing that, the upper-cased manufacturer becomes the type, which is what the
            // manufacturer-based branches in requestOverlayPermission compare against.
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romType = "FLYME";
            } else {
                romVersion = "unknown";
                romType = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romType.equals(requestType);
    }


    /**
     * 读取系统属性
     *
     * @param propName 属性名
     */
    public static String readSystemProperty(String propName) {
        // Spawns a getprop process for each call and returns the first output line. If the process
        // can't be started or read, it returns null; isRom treats null and an empty string alike
        // through TextUtils.isEmpty.
        BufferedReader br = null;
        String result = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()),
                    1024);
            result = br.readLine();
        } catch (IOException e) {
            Log.e("RomUtil", "Unable to read prop " + propName, e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }



    /**
     * Scales the existing alpha rather than replacing it. Opaque 255 with 0.4f gives round(102.0)
     * = 102, while an alpha of 128 gives round(51.2) = 51. The RGB channels are unchanged.
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    /**
     * Weighs the channels by 0.299, 0.587 and 0.114 and calls a color dark when 1 - luma/255 >=
     * 0.5, that is when luma <= 127.5. Pure red gives 76.245, so 0.701 >= 0.5 and it counts as
     * dark; white gives 0 and does not. Alpha is ignored.
     */
    public static boolean isDarkColor(int color) {
        double red = Color.red(color) * 0.299;
        double redGreen = Color.green(color) * 0.587 + red;
        return 1.0 - (Color.blue(color) * 0.114 + redGreen) / 255.0 >= 0.5;
    }

    /**
     * Chooses black when the primary text color is dark and white otherwise, then scales the
     * opaque alpha by 0.3: 255 * 0.3 = 76.5, which rounds to 77.
     */
    public static int getHintColor(Context context) {
        int primary = CompatUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        return CompatUtils.withAlpha(isDarkColor(primary) ? Color.BLACK : Color.WHITE, 0.3f);
    }

    /**
     * Builds two entries: the disabled state gets the color at 40% of its alpha, and every other
     * state gets the color itself. A color of 0 is replaced by the theme's textColorPrimary. Order
     * matters, because ColorStateList takes the first matching spec and the empty spec matches
     * everything.
     */
    public static ColorStateList getStateColorList(Context context, int color) {
        int[] colors = new int[2];
        int[][] states = new int[2][];
        int rippleColor = CompatUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        if (color != 0) {
            rippleColor = color;
        }
        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = CompatUtils.withAlpha(rippleColor, 0.4f);

        states[1] = new int[]{};
        colors[1] = rippleColor;


        return new ColorStateList(states, colors);
    }
    /**
     * Does nothing for drawables that are not a RippleDrawable; the ripple receives a single-color
     * state list.
     */
    public static void setRippleColor(Drawable drawable,int rippleColor) {
        if (drawable instanceof RippleDrawable){
            ((RippleDrawable) drawable).setColor(ColorStateList.valueOf(rippleColor));
        }
    }

    /**
     * Below API 23 install-time permissions apply, so this returns true there. From 23 on, only
     * READ_EXTERNAL_STORAGE is checked.
     */
    public static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * AppConfig theme 3 gets a black dialog background, while 2 and every other value get a
     * default builder. OK and Cancel labels are preset; callers add the content and the callbacks.
     */
    public static MaterialDialog.Builder createConfirmDialog(Context context) {
        MaterialDialog.Builder builder;
        if (AppConfig.getTheme() == 3) {
            builder = new MaterialDialog.Builder(context);
            builder.backgroundColor(Color.BLACK);
        } else if (AppConfig.getTheme() == 2) {
            builder = new MaterialDialog.Builder(context);
        } else {
            builder = new MaterialDialog.Builder(context);
        }

        builder.positiveText(R.string.btn_ok);
        builder.negativeText(R.string.btn_cancel);
        return builder;
    }

    /**
     * Same theme handling as createConfirmDialog, but no buttons are preset.
     */
    public static MaterialDialog.Builder createPlainDialog(Context context) {
        MaterialDialog.Builder builder;
        if (AppConfig.getTheme() == 3) {
            builder = new MaterialDialog.Builder(context);
            builder.backgroundColor(Color.BLACK);
        } else if (AppConfig.getTheme() == 2) {
            builder = new MaterialDialog.Builder(context);
        } else {
            builder = new MaterialDialog.Builder(context);
        }

        return builder;
    }

    /**
     * Calls PreferenceManager's registerOnActivityDestroyListener through reflection with
     * setAccessible. Every exception, including a null manager or a missing method, is swallowed,
     * in which case the listener is simply not registered.
     */
    public static void registerActivityDestroyListener(final Preference preference,
                                                       final PreferenceManager.OnActivityDestroyListener listener) {
        Method method = null;
        try {
            PreferenceManager pm = preference.getPreferenceManager();
            method = pm.getClass().getDeclaredMethod("registerOnActivityDestroyListener",
                    PreferenceManager.OnActivityDestroyListener.class);
            method.setAccessible(true);
            method.invoke(pm, listener);
        } catch (Exception e) {

        }
    }

    /**
     * Counterpart of registerActivityDestroyListener: it removes the listener through the same
     * reflective route and swallows failures the same way.
     */
    public static void unregisterActivityDestroyListener(final Preference preference,
                                                         final PreferenceManager.OnActivityDestroyListener listener) {
        Method method = null;
        try {
            PreferenceManager pm = preference.getPreferenceManager();
            method = pm.getClass().getDeclaredMethod("unregisterOnActivityDestroyListener",
                    PreferenceManager.OnActivityDestroyListener.class);
            method.setAccessible(true);
            method.invoke(pm, listener);
        } catch (Exception e) {

        }
    }

    /**
     * Appends the filter-accepted entries of the directory that are readable, skipping names
     * starting with "." unless showInvisible is set. It then sorts the whole list by
     * FileListItem's natural order, including items the caller had already put in files.
     */
    public static ArrayList<FileListItem> listFiles(ArrayList<FileListItem> files, File file,
            ExtensionFilter filter, boolean showInvisible) {
        try {
            File[] filesList = file.listFiles(filter);
            for (File f : filesList) {
                if (!f.canRead())
                    continue;
                String name = f.getName();

                if (name.startsWith(".") && !showInvisible)
                    continue;
                FileListItem fileItem = new FileListItem();
                fileItem.setFilename(name);
                fileItem.setDirectory(f.isDirectory());
                fileItem.setLocation(f.getAbsolutePath());
                fileItem.setTime(f.lastModified());
                files.add(fileItem);
            }
            Collections.sort(files);
        } catch (NullPointerException e) {
            e.printStackTrace();
            files = new ArrayList<FileListItem>();
        }
        return files;
    }
    /**
     * A date of 0 or below is shown as the relative time of "now" rather than being left blank.
     */
    public static void setDateText(TextView dateText, long date) {
        if (date > 0) {
            CharSequence relativeTime = SubjectHelper.formatRelativeTime(dateText.getContext(), new Date(date));
            dateText.setText(relativeTime);
        } else {
            CharSequence relativeTime = SubjectHelper.formatRelativeTime(dateText.getContext(), new Date());
            dateText.setText(relativeTime);
        }
    }

    /**
     * Shows the hash with a leading "#". The text color comes from ContentUtils.parseColor(hash);
     * if that throws, the previous text color stays. An empty or null hash clears the text but
     * keeps the color.
     */
    public static void setHashText(TextView hashText, String hash) {
        if (!TextUtils.isEmpty(hash)) {
            try {
                int colorFromString = ContentUtils.parseColor(hash);
                hashText.setTextColor(colorFromString);
            } catch (Exception e) {
            }
            hashText.setText("#" + hash);
        } else {
            hashText.setText("");
        }
    }

    // The vectordrawable library keeps these attribute arrays (AndroidResources) and
    // PathDataEvaluator package-private, so the animator inflater below carries its own copies.
    // obtainAttributes needs each array sorted by attribute id, as the framework ids are here.
    private static final int[] STYLEABLE_ANIMATOR = {android.R.attr.interpolator, android.R.attr.duration,
            android.R.attr.startOffset, android.R.attr.repeatCount, android.R.attr.repeatMode,
            android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType};
    private static final int[] STYLEABLE_ANIMATOR_SET = {android.R.attr.ordering};
    /**
     * The index constants passed to TypedArrayUtils below are positions in these arrays. For
     * STYLEABLE_ANIMATOR, 0 is interpolator, 1 duration, 2 startOffset, 3 repeatCount, 4
     * repeatMode, 5 valueFrom, 6 valueTo and 7 valueType. For this holder array, 0 is valueFrom, 1
     * valueTo, 2 valueType and 3 propertyName.
     */
    private static final int[] STYLEABLE_PROPERTY_VALUES_HOLDER = {android.R.attr.valueFrom,
            android.R.attr.valueTo, android.R.attr.valueType, android.R.attr.propertyName};
    /**
     * Keyframe indices: 0 is value, 1 interpolator, 2 valueType and 3 fraction.
     */
    private static final int[] STYLEABLE_KEYFRAME = {android.R.attr.value, android.R.attr.interpolator,
            android.R.attr.valueType, android.R.attr.fraction};
    /**
     * Property-animator indices: 0 is propertyName, 1 pathData, 2 propertyXName and 3
     * propertyYName.
     */
    private static final int[] STYLEABLE_PROPERTY_ANIMATOR = {android.R.attr.propertyName,
            android.R.attr.pathData, android.R.attr.propertyXName, android.R.attr.propertyYName};

    /**
     * Interpolates path node arrays into one reused array. mNodeArray is reallocated only when it
     * can't morph to the start data, so each call overwrites the array returned by the previous
     * one. Start and end data of different structure throw IllegalArgumentException.
     */
    private static class PathDataEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {
        private PathParser.PathDataNode[] mNodeArray;

        @Override
        public PathParser.PathDataNode[] evaluate(float fraction, PathParser.PathDataNode[] startPathData,
                                                  PathParser.PathDataNode[] endPathData) {
            if (!PathParser.canMorph(startPathData, endPathData)) {
                throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
            }
            if (!PathParser.canMorph(mNodeArray, startPathData)) {
                // The deep copy only provides nodes of the right shape; the loop below overwrites
                // every node's values from start and end.
                mNodeArray = PathParser.deepCopyNodes(startPathData);
            }
            for (int i = 0; i < startPathData.length; i++) {
                mNodeArray[i].interpolatePathDataNode(startPathData[i], endPathData[i], fraction);
            }
            return mNodeArray;
        }
    }

    /**
     * Recursive descent from the parser's current depth. Each objectAnimator, animator or set
     * start tag builds an animator; a set recurses into its children with its own ordering;
     * propertyValuesHolder blocks attach values to the animator built just before them. With a
     * parent, the children built here are added to it. Returns the last animator built at this
     * level, or null.
     */
    public static Animator createAnimatorFromXml(Context context, Resources res, Resources.Theme theme, XmlPullParser parser, AttributeSet attrs, AnimatorSet parent, int sequenceOrdering, float pixelSize) throws XmlPullParserException, IOException {
        Animator anim = null;
        ArrayList<Animator> childAnims = null;

        int depth = parser.getDepth();
        int type;

        // Stops at the END_TAG that brings the depth back to the entry depth, or at the document
        // end. End tags of deeper elements fall through to the START_TAG test and are skipped.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            boolean gotValues = false;

            if (name.equals("objectAnimator")) {
                anim = parseObjectAnimator(context, res, theme, attrs, new ObjectAnimator(), pixelSize, parser);
            } else if (name.equals("animator")) {
                anim = parseObjectAnimator(context, res, theme, attrs, null, pixelSize, parser);
            } else if (name.equals("set")) {
                // The recursive call consumes the set's children up to the set's own end tag, so
                // this loop resumes after the whole set.
                anim = new AnimatorSet();
                TypedArray a = TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_ANIMATOR_SET);
                // ordering defaults to 0, which plays the children together.
                int ordering = TypedArrayUtils.getNamedInt(a, parser, "ordering", 0,
                        0);
                createAnimatorFromXml(context, res, theme, parser, attrs, (AnimatorSet) anim, ordering, pixelSize);
                a.recycle();
            } else if (name.equals("propertyValuesHolder")) {
                // The inner loop begins on the current propertyValuesHolder tag itself. It parses
                // that tag and any sibling holders until it meets an END_TAG.
                AttributeSet pvhAttrs = Xml.asAttributeSet(parser);
                ArrayList<PropertyValuesHolder> values = null;
                int eventType;
                while ((eventType = parser.getEventType()) != XmlPullParser.END_TAG
                        && eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }
                    if (parser.getName().equals("propertyValuesHolder")) {
                        TypedArray a = TypedArrayUtils.obtainAttributes(res, theme, pvhAttrs, STYLEABLE_PROPERTY_VALUES_HOLDER);
                        String propertyName = TypedArrayUtils.getNamedString(a, parser, "propertyName", 3);
                        // valueType defaults to 4 (undefined), so it can later be inferred from
                        // keyframe values or from valueFrom and valueTo.
                        int valueType = TypedArrayUtils.getNamedInt(a, parser, "valueType", 2, 4);

                        ArrayList<Keyframe> keyframes = null;
                        int keyframeValueType = valueType;
                        int innerType;
                        // Reads the holder's children until its end tag. Each keyframe becomes one
                        // Keyframe, and the parser.next() at the end of the block steps over that
                        // keyframe's own end tag.
                        while ((innerType = parser.next()) != XmlPullParser.END_TAG
                                && innerType != XmlPullParser.END_DOCUMENT) {
                            if (parser.getName().equals("keyframe")) {
                                // Only the first keyframe of an undefined-type holder runs this
                                // inference, and its result is kept for all later keyframes. A
                                // color value makes the type 3 (color), anything else makes it 0
                                // (float).
                                if (keyframeValueType == 4) {
                                    TypedArray ka = TypedArrayUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser),
                                            STYLEABLE_KEYFRAME);
                                    TypedValue keyframeValue = TypedArrayUtils.peekNamedValue(ka, parser, "value", 0);
                                    boolean hasValue = (keyframeValue != null);
                                    // When no value type is specified in the keyframe, we need to infer
                                    // it from the value of the keyframe.
                                    if (hasValue && isColorType(keyframeValue.type)) {
                                        keyframeValueType = 3;
                                    } else {
                                        keyframeValueType = 0;
                                    }
                                    ka.recycle();
                                }
                                // Load keyframe from attributes.
                                TypedArray ka = TypedArrayUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser),
                                        STYLEABLE_KEYFRAME);
                                // fraction defaults to -1 to mean "not given"; such gaps are
                                // filled once all keyframes are read.
                                float fraction = TypedArrayUtils.getNamedFloat(ka, parser, "fraction", 3, -1.0F);
                                TypedValue keyframeValue = TypedArrayUtils.peekNamedValue(ka, parser, "value", 0);
                                boolean hasValue = (keyframeValue != null);
                                int frameType;
                                if (keyframeValueType == 4) {
                                    if (hasValue && isColorType(keyframeValue.type)) {
                                        frameType = 3;
                                    } else {
                                        frameType = 0;
                                    }
                                } else {
                                    frameType = keyframeValueType;
                                }
                                Keyframe keyframe;
                                if (hasValue) {
                                    if (frameType == 0) {
                                        keyframe = Keyframe.ofFloat(fraction,
                                                TypedArrayUtils.getNamedFloat(ka, parser, "value", 0, 0.0F));
                                    } else if (frameType == 1 || frameType == 3) {
                                        keyframe = Keyframe.ofInt(fraction,
                                                TypedArrayUtils.getNamedInt(ka, parser, "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    // A keyframe written without a value is created with only its
                                    // fraction, in the float or int form chosen by frameType.
                                    keyframe = frameType == 0 ? Keyframe.ofFloat(fraction) : Keyframe.ofInt(fraction);
                                }
                                // A positive interpolator id is loaded and set on this keyframe,
                                // which Keyframe applies to the interval from the previous
                                // keyframe to this one.
                                int resID = TypedArrayUtils.getNamedResourceId(ka, parser, "interpolator", 1, 0);
                                if (resID > 0) {
                                    Interpolator interpolator = loadInterpolator(context, resID);
                                    keyframe.setInterpolator(interpolator);
                                }
                                ka.recycle();
                                if (keyframe != null) {
                                    if (keyframes == null) {
                                        keyframes = new ArrayList<Keyframe>();
                                    }
                                    keyframes.add(keyframe);
                                }
                                parser.next();
                            }
                        }

                        PropertyValuesHolder pvh = null;
                        int count;
                        // Makes the list span 0 to 1. A last fraction of -1 becomes 1, and a last
                        // fraction like 0.8 gets a value-less copy appended at 1. The first
                        // keyframe is handled the same way toward 0, and count tracks each
                        // insertion.
                        if (keyframes != null && (count = keyframes.size()) > 0) {
                            Keyframe firstKeyframe = keyframes.get(0);
                            Keyframe lastKeyframe = keyframes.get(count - 1);
                            float endFraction = lastKeyframe.getFraction();
                            if (endFraction < 1) {
                                if (endFraction < 0) {
                                    lastKeyframe.setFraction(1);
                                } else {
                                    keyframes.add(keyframes.size(),
                                            copyKeyframe(lastKeyframe, 1));
                                    ++count;
                                }
                            }
                            float startFraction = firstKeyframe.getFraction();
                            if (startFraction != 0) {
                                if (startFraction < 0) {
                                    firstKeyframe.setFraction(0);
                                } else {
                                    keyframes.add(0, copyKeyframe(firstKeyframe, 0));
                                    ++count;
                                }
                            }
                            Keyframe[] keyframeArray = new Keyframe[count];
                            keyframes.toArray(keyframeArray);
                            // Interior keyframes still at -1 are spread evenly between their known
                            // neighbours. For fractions 0, -1, -1, 1: endIndex = 2 and gap = (1 -
                            // 0) / (2 - 1 + 2) = 1/3, giving 0, 0.333, 0.667, 1.
                            for (int i = 0; i < count; ++i) {
                                Keyframe keyframe = keyframeArray[i];
                                if (keyframe.getFraction() < 0) {
                                    if (i == 0) {
                                        keyframe.setFraction(0);
                                    } else if (i == count - 1) {
                                        keyframe.setFraction(1);
                                    } else {
                                        // figure out the start/end parameters of the current gap
                                        // in fractions and distribute the gap among those keyframes
                                        int endIndex = i;
                                        for (int j = i + 1; j < count - 1 && !(keyframeArray[j].getFraction() >= 0); ++j) {
                                            endIndex = j;
                                        }
                                        float gap = (keyframeArray[endIndex + 1].getFraction()
                                                - keyframeArray[i - 1].getFraction()) / (endIndex - i + 2);
                                        for (int j = i; j <= endIndex; ++j) {
                                            keyframeArray[j].setFraction(keyframeArray[j - 1].getFraction() + gap);
                                        }
                                    }
                                }
                            }

                            pvh = PropertyValuesHolder.ofKeyframe(propertyName, keyframeArray);
                            // Color holders need the ARGB evaluator so that each channel
                            // interpolates separately instead of the packed int as a whole.
                            if (keyframeValueType == 3) {
                                pvh.setEvaluator(ArgbEvaluator.getInstance());
                            }
                        }
                        // When no keyframes were usable, the holder falls back to valueFrom and
                        // valueTo at indices 0 and 1 of the holder attributes.
                        if (pvh == null) {
                            pvh = createPropertyValuesHolder(a, valueType, 0, 1, propertyName);
                        }
                        if (pvh != null) {
                            if (values == null) {
                                values = new ArrayList<PropertyValuesHolder>();
                            }
                            values.add(pvh);
                        }
                        a.recycle();
                    }
                    parser.next();
                }
                PropertyValuesHolder[] valuesArray = null;
                if (values != null) {
                    int size = values.size();
                    valuesArray = new PropertyValuesHolder[size];
                    for (int i = 0; i < size; i++) {
                        valuesArray[i] = values.get(i);
                    }
                }
                // Holders are applied only to a ValueAnimator built earlier in this loop; if anim
                // is null or a set, they are not attached.
                if (valuesArray != null && anim instanceof ValueAnimator) {
                    ((ValueAnimator) anim).setValues(valuesArray);
                }
                // gotValues keeps the holder element from being collected as a child animator of
                // the parent set.
                gotValues = true;
            } else {
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }

            // A nested set's children were already attached in its recursive call, so only the set
            // itself is collected here.
            if (parent != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList<Animator>();
                }
                childAnims.add(anim);
            }
        }

        if (parent != null && childAnims != null) {
            Animator[] animsArray = new Animator[childAnims.size()];
            int index = 0;
            for (Animator a : childAnims) {
                animsArray[index++] = a;
            }
            // sequenceOrdering 0 plays the children together; any other value plays them one after
            // another in document order.
            if (sequenceOrdering == 0) {
                parent.playTogether(animsArray);
            } else {
                parent.playSequentially(animsArray);
            }
        }
        return anim;
    }

    /**
     * Resolves type 4 first: a color literal on either side makes it color (3), otherwise float
     * (0). If only one side is present, the holder gets a single value. With neither, the int and
     * color branch returns null, while the float branch still builds a holder with the value 0.
     */
    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray a,
                                                                  int valueType, int valueFromId, int valueToId, String propertyName) {
        TypedValue tvFrom = a.peekValue(valueFromId);
        boolean hasFrom = (tvFrom != null);
        int fromType = hasFrom ? tvFrom.type : 0;
        TypedValue tvTo = a.peekValue(valueToId);
        boolean hasTo = (tvTo != null);
        int toType = hasTo ? tvTo.type : 0;
        // value types: 0 float, 1 int, 2 path, 3 color, 4 undefined
        if (valueType == 4) {
            if ((hasFrom && isColorType(fromType)) ||
                    (hasTo && isColorType(toType))) {
                valueType = 3;
            } else {
                valueType = 0;
            }
        }
        boolean getFloats = (valueType == 0);
        PropertyValuesHolder returnValue = null;
        if (valueType == 2) {
            String pathData = a.getString(valueFromId);
            String toPathData = a.getString(valueToId);
            PathParser.PathDataNode[] nodesFrom = PathParser.createNodesFromPathData(pathData);
            PathParser.PathDataNode[] nodesTo = PathParser.createNodesFromPathData(toPathData);
            // For type 2, both strings are parsed into node arrays. When both exist they must have
            // matching structure (canMorph) or inflation throws; with one side present, a
            // single-value holder is built.
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    PathDataEvaluator evaluator = new PathDataEvaluator();
                    if (nodesTo != null) {
                        if (!PathParser.canMorph(nodesFrom, nodesTo)) {
                            throw new InflateException(" Can't morph from " + pathData +
                                    " to " + toPathData);
                        }
                        returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator,
                                nodesFrom, nodesTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator,
                                new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    returnValue = PropertyValuesHolder.ofObject(propertyName, new PathDataEvaluator(),
                            new Object[]{nodesTo});
                }
            }
        } else {
            ArgbEvaluator evaluator = null;
            // Integer and float value types are handled here.
            if (valueType == 3) {
                evaluator = ArgbEvaluator.getInstance();
            }
            if (getFloats) {
                float valueFrom;
                float valueTo;
                if (hasFrom) {
                    // getDimension converts dimension values to pixels using the resources'
                    // metrics; other types are read as plain floats.
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        valueFrom = a.getDimension(valueFromId, 0f);
                    } else {
                        valueFrom = a.getFloat(valueFromId, 0f);
                    }
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = a.getDimension(valueToId, 0f);
                        } else {
                            valueTo = a.getFloat(valueToId, 0f);
                        }
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom);
                    }
                } else {
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = a.getDimension(valueToId, 0f);
                    } else {
                        valueTo = a.getFloat(valueToId, 0f);
                    }
                    returnValue = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else {
                int valueFrom;
                int valueTo;
                if (hasFrom) {
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        // The int type also accepts dimensions, truncated toward zero, so 12.7px
                        // becomes 12. Colors are read with getColor so that color resources
                        // resolve too.
                        valueFrom = (int) a.getDimension(valueFromId, 0f);
                    } else if (isColorType(fromType)) {
                        valueFrom = a.getColor(valueFromId, 0);
                    } else {
                        valueFrom = a.getInt(valueFromId, 0);
                    }
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = (int) a.getDimension(valueToId, 0f);
                        } else if (isColorType(toType)) {
                            valueTo = a.getColor(valueToId, 0);
                        } else {
                            valueTo = a.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom);
                    }
                } else if (hasTo) {
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = (int) a.getDimension(valueToId, 0f);
                    } else if (isColorType(toType)) {
                        valueTo = a.getColor(valueToId, 0);
                    } else {
                        valueTo = a.getInt(valueToId, 0);
                    }
                    returnValue = PropertyValuesHolder.ofInt(propertyName, valueTo);
                }
            }
            if (returnValue != null && evaluator != null) {
                returnValue.setEvaluator(evaluator);
            }
        }

        return returnValue;
    }


    /**
     * Fills anim, creating a plain ValueAnimator when it is null. The defaults are a 300 ms
     * duration, 0 start delay, 0 repeats and RESTART mode. For an ObjectAnimator, pathData is
     * sampled into x and y float holders; without pathData, propertyName is set instead. The same
     * instance is returned.
     */
    public static ValueAnimator parseObjectAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet attrs, ValueAnimator anim, float pathErrorScale, XmlPullParser parser) throws Resources.NotFoundException {

        TypedArray arrayAnimator = TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_ANIMATOR);
        TypedArray arrayObjectAnimator = TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_PROPERTY_ANIMATOR);

        if (anim == null) {
            anim = new ValueAnimator();
        }


        long duration = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "duration", 1, 300);

        long startDelay = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "startOffset", 2, 0);

        int valueType = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "valueType", 7, 4);


        // Both attributes must be present; a lone valueFrom or valueTo adds no values here.
        if (TypedArrayUtils.hasAttribute(parser, "valueFrom") && TypedArrayUtils.hasAttribute(parser, "valueTo")) {
            if (valueType == 4) {
                TypedValue tvFrom = arrayAnimator.peekValue(5);
                boolean hasFrom = (tvFrom != null);
                int fromType = hasFrom ? tvFrom.type : 0;
                TypedValue tvTo = arrayAnimator.peekValue(6);
                boolean hasTo = (tvTo != null);
                int toType = hasTo ? tvTo.type : 0;
                if ((hasFrom && isColorType(fromType)) ||
                        (hasTo && isColorType(toType))) {
                    valueType = 3;
                } else {
                    valueType = 0;
                }
            }
            // Indices 5 and 6 are valueFrom and valueTo in STYLEABLE_ANIMATOR. The holder gets an
            // empty property name, and an ObjectAnimator's name is set further down.
            PropertyValuesHolder pvh = createPropertyValuesHolder(arrayAnimator, valueType, 5, 6, "");
            if (pvh != null) {
                anim.setValues(pvh);
            }
        }

        anim.setDuration(duration);
        anim.setStartDelay(startDelay);

        int repeatCount = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatCount", 3, 0);

        anim.setRepeatCount(repeatCount);
        int repeatMode = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatMode", 4, ValueAnimator.RESTART);

        anim.setRepeatMode(repeatMode);


        if (arrayObjectAnimator != null && anim instanceof ObjectAnimator) {
            ObjectAnimator oa = (ObjectAnimator) anim;

            String pathData = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "pathData", 1);
            if (pathData != null) {

                String propertyXName =
                        TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyXName", 2);
                String propertyYName =
                        TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyYName", 3);

                // pathData needs at least one of propertyXName and propertyYName; with both
                // missing, inflation throws.
                if (propertyXName == null && propertyYName == null) {
                    throw new InflateException(arrayObjectAnimator.getPositionDescription()
                            + " propertyXName or propertyYName is needed for PathData");
                } else {
                    Path path = PathParser.createPathFromPathData(pathData);

                    // The tolerance is half a unit scaled by pathErrorScale, and it sets how
                    // densely the path is sampled.
                    float error = 0.5f * pathErrorScale;  // max half a pixel error

                    PathMeasure pathMeasure = new PathMeasure(path, false);
                    // Builds cumulative contour lengths. For two contours of 30 and 50,
                    // contourLengths becomes [0, 30, 80] and pathLength is 80.
                    float pathLength = 0;
                    ArrayList<Float> contourLengths = new ArrayList<>();
                    contourLengths.add(0f);
                    while (true) {
                        pathLength += pathMeasure.getLength();
                        contourLengths.add(pathLength);
                        if (!pathMeasure.nextContour()) {
                            break;
                        }
                    }
                    // A fresh PathMeasure restarts at the first contour, because the length pass
                    // above advanced the old one to the end.
                    pathMeasure = new PathMeasure(path, false);

                    // Points are spaced about one tolerance apart, capped at 100. A pathLength of
                    // 20 with error 0.5 gives min(100, 41) = 41 points and deltaD = 20 / 40 = 0.5.
                    int numPoints = Math.min(100, (int) (pathLength / error) + 1);
                    float[] mX = new float[numPoints];
                    float[] mY = new float[numPoints];
                    float deltaD = pathLength / (numPoints - 1);
                    float[] position = new float[2];
                    int contourIndex = 0;
                    float currentD = 0;
                    for (int i = 0; i < numPoints; ++i) {
                        pathMeasure.getPosTan(currentD - contourLengths.get(contourIndex)
                                , position, null);
                        mX[i] = position[0];
                        mY[i] = position[1];
                        currentD += deltaD;
                        // Moves to the next contour once the distance passes that contour's start
                        // offset, so getPosTan always receives a distance local to the current
                        // contour.
                        if (contourIndex + 1 < contourLengths.size() &&
                                currentD > contourLengths.get(contourIndex + 1)) {
                            contourIndex++;
                            pathMeasure.nextContour();
                        }
                    }
                    PropertyValuesHolder x = null;
                    PropertyValuesHolder y = null;
                    if (propertyXName != null) {
                        x = PropertyValuesHolder.ofFloat(propertyXName, mX);
                    }
                    if (propertyYName != null) {
                        y = PropertyValuesHolder.ofFloat(propertyYName, mY);
                    }
                    // Only the names that were given get holders; with both, x and y animate
                    // together from the same sampled points.
                    if (x == null) {
                        oa.setValues(y);
                    } else if (y == null) {
                        oa.setValues(x);
                    } else {
                        oa.setValues(x, y);
                    }
                }
            } else {
                // Without pathData, the animated property comes from propertyName, which may be
                // null when it is not set.
                oa.setPropertyName(
                        TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyName", 0));
            }
        }


        int interpolatorId = 0;

        // The resource id is read only when the tag itself declares an interpolator attribute, and
        // only a positive id is loaded.
        if (TypedArrayUtils.hasAttribute(parser, "interpolator")) {
            interpolatorId = arrayAnimator.getResourceId(0, 0);
        }


        if (interpolatorId > 0) {
            Interpolator interpolator = loadInterpolator(context, interpolatorId);
            anim.setInterpolator(interpolator);
        }


        arrayAnimator.recycle();
        if (arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }
        return anim;
    }

    /**
     * The task goes through TaskCallFunction on the io scheduler, and its result reaches
     * TaskSubscriber on the main thread. The subscriber itself is returned as the Disposable.
     */
    public static <T> Disposable subscribeWith(SafeTask<T> task){
        Flowable obs = Flowable.just(task).subscribeOn(Schedulers.io())
                .map(new TaskCallFunction()).observeOn(AndroidSchedulers.mainThread());
        TaskSubscriber subscriber = new TaskSubscriber(task);
        obs.subscribe(subscriber);
        return subscriber;
    }
    /**
     * Uses the same threading as subscribeWith, but the work runs as a side effect in doOnNext,
     * and the callback object itself flows on to ActionSubscriber on the main thread.
     */
    public static Disposable subscribeRequest(ActionCallback callback){
        Flowable obs = Flowable.just(callback).subscribeOn(Schedulers.io())
                .doOnNext(new ActionConsumer()).observeOn(AndroidSchedulers.mainThread());
        ActionSubscriber subscriber = new ActionSubscriber(callback);
        obs.subscribe(subscriber);

        return subscriber;
    }

    /**
     * All urls are written inside one database transaction, which DbManager runs using
     * SaveUrlsTransaction.
     */
    public static void saveFeedUrls(List<String> urls) {
        SaveUrlsTransaction transaction = new SaveUrlsTransaction(urls);
        DbManager dbManager = DbManager.getInstance();
        dbManager.runInTransaction(transaction);
    }


    /**
     * Reads an ObjectInputStream format: an int count, then for each trigger a UTF uri string and
     * a descendants flag. A null blob gives an empty set. On an IOException, the triggers read so
     * far are kept and the rest are dropped.
     */
    public static ContentUriTriggers deserializeUris(byte[] blob) {
        ContentUriTriggers urisForTrigger = new ContentUriTriggers();
        if (blob == null) {
            return urisForTrigger;
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(blob);
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(inputStream);
            // A count of 0 or less reads no entries.
            for (int i = objectInputStream.readInt(); i > 0; --i) {
                Uri uri = Uri.parse(objectInputStream.readUTF());
                boolean triggerForDescendants = objectInputStream.readBoolean();
                // Trigger's constructor and mTriggers are not public in the library; add() builds
                // and stores the same trigger.
                urisForTrigger.add(uri, triggerForDescendants);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return urisForTrigger;
    }

    /**
     * Rejects Integer.MIN_VALUE in either dimension, then requires width <= 512 and height <= 384.
     * So 512x384 passes and 513x100 fails.
     */
    public static boolean isValidSize(int width, int height) {
        return (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE) && width <= 512 && height <= 384;
    }

    /**
     * Same mark-and-reset protocol as getImageType. -1 means the stream was null or no parser
     * reported an orientation.
     */
    public static int getImageOrientation(List<ImageHeaderParser> parsers,
                                          InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) return -1;

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(5242880);

        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int orientation = parser.getOrientation(is, byteArrayPool);
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                is.reset();
            }
        }

        return -1;
    }


    /**
     * Throws for both null and "". Otherwise the same string is returned, so the call can wrap an
     * assignment.
     */
    public static String requireNotEmpty(String line) {
        if (TextUtils.isEmpty(line))
            throw new IllegalArgumentException("Must not be null or empty");
        return line;
    }

    public static <T> T requireNonNull(final T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Counts feed rows whose subjectId equals the given value, which is bound as a string
     * argument.
     */
    public static long countFeeds(long subjectId) {
        String where = FeedTable.subjectId + " = ? ";
        String[] whereArgs = new String[]{"" + subjectId};
        return DatabaseUtils.queryNumEntries(DbManager.getDatabase(), "feeds", where, whereArgs);
    }

    /**
     * Pages are zero-based: page 2 with size 20 gives the limit "40,20", which skips 40 rows and
     * takes 20. Rows are sorted by ext_0 descending, then by id in the direction given by order
     * (true means descending).
     */
    public static List<FeedInfo> getUngroupedFeedsPage(int page, int size, boolean order) {
        DbManager dbManager = DbManager.getInstance();
        List<FeedInfo> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A bound "= ?" never matches NULL in SQL, hence the literal "is null" clause for
            // feeds without a subject.
            String where = FeedTable.subjectId + " is null";
            String[] whereArgs = null;
            String limit = page * size + "," + size;
            String orderBy = FeedTable.ext_0 + " DESC," + FeedTable._id + (order ? " DESC" : " ASC");
            cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(), where, whereArgs, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                FeedInfo item = FeedTable.toFeedInfo(cursor);
                ret.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Exact url match, first row only. A null or empty url returns null without querying.
     */
    public static FeedInfo findFeedByUrl(String feedUrl) {
        FeedInfo ret = null;
        if (!TextUtils.isEmpty(feedUrl)) {
            DbManager dbManager = DbManager.getInstance();
            String where = FeedTable.url + " = ? ";
            String[] whereArgs = new String[]{feedUrl};
            Cursor cursor = null;
            try {
                cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(), where, whereArgs);
                while (cursor.moveToNext()) {
                    ret = FeedTable.toFeedInfo(cursor);
                    break;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return ret;
    }

    /**
     * Only updates an existing row; an unknown url is never inserted, and nothing is written
     * unless the title is non-empty. attachName goes into ext_txt_0 only when non-empty, while
     * attach is always written to ext_txt_1, even as null. The publishTime changes alter feedInfo
     * but are not stored.
     */
    public static void saveFeedInfo(FeedInfo feedInfo) {
        FeedInfo info = findFeedByUrl(feedInfo.url);
        if (info != null) {
            if (feedInfo.publishTime == 0)
                feedInfo.publishTime = info.publishTime;
        } else {
            if (feedInfo.publishTime == 0)
                feedInfo.publishTime = System.currentTimeMillis();
        }
        if (info != null && !TextUtils.isEmpty(feedInfo.title)) {
            ContentValues values = new ContentValues();
            String titleKey = FeedTable.title.name();
            String titleValue = feedInfo.title;
            if (!TextUtils.isEmpty(titleValue)) {
                values.put(titleKey, titleValue);
            }
            String attachNameKey = FeedTable.ext_txt_0.name();
            String attachNameValue = feedInfo.attachName;
            if (!TextUtils.isEmpty(attachNameValue)) {
                values.put(attachNameKey, attachNameValue);
            }
            String attachKey = FeedTable.ext_txt_1.name();
            String attachValue = feedInfo.attach;
            values.put(attachKey, attachValue);
            String where = FeedTable._id + " = ? ";
            String[] whereArgs = new String[]{info.localId + ""};
            SubjectHelper.updateRows("feeds", values, where, whereArgs);
        }
    }

    /**
     * Matches on url rather than ids. An existing row is rewritten from feedInfo, otherwise the
     * feed is inserted. A publishTime of 0 is replaced by the stored time or by now before
     * writing. Returns true for an insert.
     */
    public static boolean upsertFeedByUrl(FeedInfo feedInfo) {
        boolean isInsert;
        FeedInfo info = findFeedByUrl(feedInfo.url);
        if (info != null) {
            if (feedInfo.publishTime == 0)
                feedInfo.publishTime = info.publishTime;
            isInsert = false;
        } else {
            if (feedInfo.publishTime == 0)
                feedInfo.publishTime = System.currentTimeMillis();
            isInsert = true;
        }
        if (isInsert) {
            SubjectHelper.insertRow("feeds", FeedTable.toContentValues(feedInfo));
        } else {
            ContentValues values = FeedTable.toContentValues(feedInfo);
            String where = FeedTable._id + " = ? ";
            String[] whereArgs = new String[]{info.localId + ""};
            SubjectHelper.updateRows("feeds", values, where, whereArgs);
        }
        return isInsert;
    }

    /**
     * false hides the view with GONE, so it takes no layout space.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads every note, most recent time first, with no paging.
     */
    public static List<NoteInfo> getAllNotes() {
        DbManager dbManager = DbManager.getInstance();
        List<NoteInfo> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            String orderBy = NoteTable.time.name() + " DESC";
            cursor = dbManager.query("notes", NoteTable.storedColumnNames(), null, null, null, null, orderBy);
            while (cursor.moveToNext()) {
                NoteInfo note = NoteTable.fromCursor(cursor);
                ret.add(note);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Content must be non-empty, otherwise the method returns -1 without writing. A positive
     * localId is used only when that row still exists, in which case it is updated and its id
     * returned. A stale or missing id leads to an insert, returning insertRow's result.
     */
    public static long saveClipboard(ClipboardInfo info) {
        if (info != null && !TextUtils.isEmpty(info.content)) {
            long localId = info.localId;
            ClipboardInfo saved = null;
            if (localId > 0L) {
                DbManager dbManager = DbManager.getInstance();
                String where = ClipboardTable._id.name() + " = ? ";
                String[] whereArgs = new String[]{"" + localId};
                Cursor cursor = null;
                try {
                    cursor = dbManager.query("clipboards", ClipboardTable.getSelectableColumns(), where, whereArgs);
                    if (cursor.moveToNext()) {
                        saved = ClipboardTable.toClipboardInfo(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            ContentValues values = ClipboardTable.toContentValues(info);
            if (saved != null) {
                SubjectHelper.updateRows("clipboards", values, ClipboardTable._id.name() + " = ? ",
                        new String[]{saved.localId + ""});
                return saved.localId;
            }
            return SubjectHelper.insertRow("clipboards", values);
        }
        return -1L;
    }

    /**
     * Same flow as saveClipboard, applied to the notes table: -1 for empty content, update when
     * the id exists, insert otherwise.
     */
    public static long saveNote(NoteInfo info) {
        if (info != null && !TextUtils.isEmpty(info.content)) {
            long localId = info.localId;
            NoteInfo saved = null;
            if (localId > 0L) {
                DbManager dbManager = DbManager.getInstance();
                String where = NoteTable._id.name() + " = ? ";
                String[] whereArgs = new String[]{"" + localId};
                Cursor cursor = null;
                try {
                    cursor = dbManager.query("notes", NoteTable.storedColumnNames(), where, whereArgs);
                    if (cursor.moveToNext()) {
                        saved = NoteTable.fromCursor(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            ContentValues values = NoteTable.toContentValues(info);
            if (saved != null) {
                SubjectHelper.updateRows("notes", values, NoteTable._id.name() + " = ? ",
                        new String[]{saved.localId + ""});
                return saved.localId;
            }
            return SubjectHelper.insertRow("notes", values);
        }
        return -1L;
    }

    public static List<FeedInfo> getFeedsPage(int page, int size, boolean order) {
        DbManager dbManager = DbManager.getInstance();
        List<FeedInfo> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            String where = null;
            String[] whereArgs = null;
            // Same paging as getUngroupedFeedsPage but without the subject filter, so every feed is listed.
            String limit = page * size + "," + size;
            String orderBy = FeedTable.ext_0 + " DESC," + FeedTable._id + (order ? " DESC" : " ASC");
            cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(), where, whereArgs, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                FeedInfo item = FeedTable.toFeedInfo(cursor);
                ret.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same paging and ordering as getFeedsPage, limited to one subject id bound as text.
     */
    public static List<FeedInfo> getFeedsBySubjectPage(String subjectId, int page, int size, boolean order) {
        DbManager dbManager = DbManager.getInstance();
        List<FeedInfo> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            String where = FeedTable.subjectId + " = ? ";
            String[] whereArgs = new String[]{subjectId};
            String limit = page * size + "," + size;
            String orderBy = FeedTable.ext_0 + " DESC," + FeedTable._id + (order ? " DESC" : " ASC");
            cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(), where, whereArgs, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                FeedInfo item = FeedTable.toFeedInfo(cursor);
                ret.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns every feed of one subject, unpaged and in the query's default order, mapped to
     * ShareFeed rather than FeedInfo.
     */
    public static List<ShareFeed> getFeedsBySubject(String id) {
        DbManager dbManager = DbManager.getInstance();
        List<ShareFeed> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            String where = FeedTable.subjectId + " = ? ";
            String[] whereArgs = new String[]{id};
            cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(), where, whereArgs);
            while (cursor.moveToNext()) {
                ShareFeed item = FeedTable.toShareFeed(cursor);
                ret.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Sets ext_2 to 1 on the row matched by url. Returns updateRows' result when an update runs.
     * An unknown url, an already-read feed or a row without a positive localId all return true
     * without writing.
     */
    public static boolean markFeedRead(String feedUrl) {
        FeedInfo feedInfo = findFeedByUrl(feedUrl);
        if (feedInfo != null && !feedInfo.isRead()) {
            ContentValues values = new ContentValues();
            values.put(FeedTable.ext_2.name(), 1);

            if (feedInfo.localId > 0) {
                String where = FeedTable._id + " = ? ";
                String[] whereArgs = new String[]{feedInfo.localId + ""};
                return SubjectHelper.updateRows("feeds", values, where, whereArgs);
            }
        }
        return true;
    }

    /**
     * Only values above 0 are put. 0 and negatives leave the key out, so the write keeps the
     * column's stored or default value.
     */
    public static ContentValues putNonZero(final ContentValues contentValues, String key, long value) {
        if (value > 0) {
            contentValues.put(key, value);
        }
        return contentValues;
    }

    /**
     * API 22+ uses the button tint list. Older versions wrap the bundled checkbox drawable, tint
     * it with the list, and replace the button drawable.
     */
    public static void setCheckTint(CheckBox checkBox, ColorStateList list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkBox.setButtonTintList(list);
        } else {
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(checkBox.getContext(),
                    com.afollestad.materialdialogs.R.drawable.abc_btn_check_material));
            drawable.setTintList(list);
            checkBox.setButtonDrawable(drawable);
        }
    }
    /**
     * States are matched in order: enabled and unchecked gets colorControlNormal, enabled and
     * checked gets checkedColor, and both disabled states get the 30%-alpha hint color from
     * getHintColor.
     */
    public static void setCheckBoxColor(CheckBox checkBox,int checkedColor) {
        int normal = checkedColor;
        int disabled = CompatUtils.getHintColor(checkBox.getContext());
        ColorStateList stateList = new ColorStateList(new int[][] {
                new int[]{ android.R.attr.state_enabled, -android.R.attr.state_checked },
                new int[]{ android.R.attr.state_enabled, android.R.attr.state_checked },
                new int[]{ -android.R.attr.state_enabled, -android.R.attr.state_checked },
                new int[]{ -android.R.attr.state_enabled, android.R.attr.state_checked },
        }, new int[]{
                getThemeColor(checkBox.getContext(), com.afollestad.materialdialogs.R.attr.colorControlNormal), normal, disabled, disabled
        });
        CompatUtils.setCheckTint(checkBox,stateList);
    }

    public static void setRadioTint(RadioButton radio, ColorStateList list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            radio.setButtonTintList(list);
        } else {
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(radio.getContext(),
                    com.afollestad.materialdialogs.R.drawable.abc_btn_radio_material));
            drawable.setTintList(list);
            radio.setButtonDrawable(drawable);
        }
    }




    /**
     * The first matching spec wins. Disabled, or enabled and neither pressed nor focused, uses
     * colorControlNormal; a focused or pressed field uses color. The cursor is then tinted by
     * reflecting into TextView's private fields. If that fails it is logged, and the background
     * tint stays applied.
     */
    public static void tintEditText(EditText editText, int color) {
        Context context = editText.getContext();
        int[][] states = new int[][] {
                new int[]{ -android.R.attr.state_enabled },
                new int[]{ -android.R.attr.state_pressed, -android.R.attr.state_focused },
                new int[]{}
        };
        int[] colors = new int[states.length];
        colors[0] = getThemeColor(context, com.afollestad.materialdialogs.R.attr.colorControlNormal);
        colors[1] = getThemeColor(context, com.afollestad.materialdialogs.R.attr.colorControlNormal);
        colors[2] = color;
        ColorStateList tintList = new ColorStateList(states, colors);

        if (editText instanceof AppCompatEditText) {
            ((AppCompatEditText)
                    editText).setSupportBackgroundTintList(tintList);
        } else {
            editText.setBackgroundTintList(tintList);
        }

        try {
            // Reads the cursor drawable resource id and loads two copies. SRC_IN keeps each copy's
            // alpha shape but replaces its color. The pair is then stored in the editor's
            // mCursorDrawable array.
            final Field cursorRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorRes.setAccessible(true);
            final int cursorDrawableRes = cursorRes.getInt(editText);

            final Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            final Object editor = editorField.get(editText);

            final Field drawableForCursor = editor.getClass().getDeclaredField("mCursorDrawable");
            drawableForCursor.setAccessible(true);

            final Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(editText.getContext(), cursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(editText.getContext(), cursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

            drawableForCursor.set(editor, drawables);
        } catch (NoSuchFieldException ex) {
            Log.d("MDTintHelper", "Device issue with cursor tinting: " + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setBackgroundCompat(View view, Drawable d) {
        view.setBackground(d);
    }

    /**
     * Creates a keyframe of the same value type at frac, carrying no value. The parser uses it to
     * pad the keyframe list out to 0 and 1.
     */
    public static Keyframe copyKeyframe(Keyframe keyframe, float frac) {
        if (keyframe.getType() == float.class) {
            return Keyframe.ofFloat(frac);
        } else if (keyframe.getType() == int.class) {
            return Keyframe.ofInt(frac);
        } else {
            return Keyframe.ofObject(frac);
        }
    }

    /**
     * Ordinals 1 and 2 pass through as the default code, and any other ordinal becomes 0. The read
     * code maps back: 1 gives CENTER, 2 gives END, and anything else, including values outside 0
     * to 2, gives START.
     */
    public static GravityEnum getThemeAlignment(Context context, int attr, GravityEnum def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            int ordinal = def.ordinal();
            int defaultMode;
            if (ordinal == 1) {
                defaultMode = 1;
            } else if (ordinal == 2) {
                defaultMode = 2;
            } else {
                defaultMode = 0;
            }
            int mode = a.getInt(0, defaultMode);
            GravityEnum align;
            if (mode == 1) {
                align = GravityEnum.CENTER;
            } else if (mode == 2) {
                align = GravityEnum.END;
            } else {
                align = GravityEnum.START;
            }
            return align;
        } finally {
            a.recycle();
        }
    }
    public static boolean getThemeBoolean(Context context, int attr, boolean def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, def);
        } finally {
            a.recycle();
        }
    }

    /**
     * Codes 0 to 5 map to ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED and CANCELLED, and any
     * other number throws. toInt goes back through the enum ordinal, so the two agree only while
     * the enum's declaration order matches this table.
     */
    public static WorkInfo.State toWorkState(int number) {
        if (number == 0) {
            return WorkInfo.State.ENQUEUED;
        } else if (number == 1) {
            return WorkInfo.State.RUNNING;
        } else if (number == 2) {
            return WorkInfo.State.SUCCEEDED;
        } else if (number == 3) {
            return WorkInfo.State.FAILED;
        } else if (number == 4) {
            return WorkInfo.State.BLOCKED;
        } else if (number == 5) {
            return WorkInfo.State.CANCELLED;
        } else {
            throw new IllegalArgumentException("Could not convert " + number + " to State");
        }
    }

    /**
     * Returns the ordinal for 0 to 5; a constant with any other ordinal throws.
     */
    public static int toInt(WorkInfo.State state) {
        int ordinal = state.ordinal();
        if (ordinal == 0) {
            return 0;
        } else if (ordinal == 1) {
            return 1;
        } else if (ordinal == 2) {
            return 2;
        } else if (ordinal == 3) {
            return 3;
        } else if (ordinal == 4) {
            return 4;
        } else if (ordinal == 5) {
            return 5;
        } else {
            throw new IllegalArgumentException("Could not convert " + state + " to int");
        }
    }

    /**
     * 0 maps to EXPONENTIAL and 1 to LINEAR; other codes throw rather than falling back to a
     * default.
     */
    public static BackoffPolicy toBackoffPolicy(int policy) {
        if (policy == 0) {
            return BackoffPolicy.EXPONENTIAL;
        } else if (policy == 1) {
            return BackoffPolicy.LINEAR;
        } else {
            throw new IllegalArgumentException("Could not convert " + policy + " to BackoffPolicy");
        }
    }

    /**
     * Codes 0 to 4 map in the order listed; unknown codes throw rather than defaulting to
     * NOT_REQUIRED.
     */
    public static NetworkType toNetworkType(int value) {
        if (value == 0) {
            return NetworkType.NOT_REQUIRED;
        } else if (value == 1) {
            return NetworkType.CONNECTED;
        } else if (value == 2) {
            return NetworkType.UNMETERED;
        } else if (value == 3) {
            return NetworkType.NOT_ROAMING;
        } else if (value == 4) {
            return NetworkType.METERED;
        } else {
            throw new IllegalArgumentException("Could not convert " + value + " to NetworkType");
        }
    }


    /**
     * Throws Resources.NotFoundException when the id names no interpolator resource.
     */
    public static Interpolator loadInterpolator(Context context, int resID) throws Resources.NotFoundException {
        return AnimationUtils.loadInterpolator(context, resID);
    }

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Wraps the column text unchanged: ("notes", "_id INTEGER") gives "CREATE TABLE notes ( _id
     * INTEGER );". No quoting is applied to either part.
     */
    public static String buildCreateTableSql(String tableName, String schema) {
        return "CREATE TABLE " + tableName + " ( " + schema + " );";
    }

}
