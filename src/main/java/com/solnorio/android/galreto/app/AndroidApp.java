package com.solnorio.android.galreto.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import app.db.helper.DbManager;
import app.db.transaction.SubjectHelper;
import app.webtools.DeviceHelper;
import app.core.base.user.UserInfoStore;
import app.common.ApiTokenInterceptor;
import app.common.AppConfig;
import app.common.DisplayUtils;
import app.common.HeaderInterceptor;
import app.common.Logger;
import app.common.Prefs;
import app.env.ServerEnvironment;
import app.files.EncryptedFileStore;
import app.network.api.CodeApi;
import app.network.converter.GsonConverterFactory;
import app.util.CompatUtils;
import lib.media.core.MediaLoader;
import lib.media.core.config.base.MediaConfig;
import lib.media.core.engine.image.ImageEngine;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class AndroidApp extends Application implements Application.ActivityLifecycleCallbacks {

    static {
        // Runs once when the class loads, before onCreate, so every refresh layout created later
        // gets this header and footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(new int[]{R.color.j3});
                //然后指定主题色
                MaterialHeader header = new MaterialHeader(context);
                // The header cycles through these three colors.
                header.setColorSchemeColors(new int[]{0xff0ac061, Color.GREEN, Color.BLUE});
                return header;
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20.0F);
            }
        });
    }

    public static AndroidApp app;

    public static void setOpenFloat(boolean value) {
        openFloat = value;
        Prefs.put("sp_open_float_key", openFloat);
    }

    // runtime switch
    public static boolean openFloat = true;
    /**
     * Initialized from openFloat, so it must stay declared after openFloat; onCreate later reloads
     * both from Prefs.
     */
    public static boolean openClipboard = openFloat;

    public static int themeMode = -1;
    public static boolean firstOpenFloat = true;
    public static boolean firstOpenBackgroundStart = true;
    public static boolean nightModeFlag = false;
    public static boolean showImage = true;
    public static boolean showDefault = true;
    public static boolean hiddenApp = false;
    public static boolean galreTo = false;
    public static boolean autoSaveBox = false;
    public static boolean adFilter = true;
    public static boolean ballHidden = false;

    public int activityCount = 0;

    /**
     * Empty or null input gives "", and only the first character changes, e.g. "xyz" becomes
     * "Xyz".
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        char first = s.charAt(0);
        return Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * The manufacturer is dropped when the model already starts with it, e.g. "Acme" plus "Acme
     * X1", product "x1", SDK 30, gives "Acme X1 x1@30".
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model) + " "
                    + Build.PRODUCT + "@" + Build.VERSION.SDK_INT;
        }
        return capitalize(manufacturer) + " " + model + " "
                + Build.PRODUCT + "@" + Build.VERSION.SDK_INT;
    }

    public static boolean isBallHidden() {
        return ballHidden;
    }

    /**
     * themeMode 2 is dark, 0 follows the system night flag, and any other value is light. This
     * reads AndroidApp.app, so it is only valid after onCreate has run.
     */
    public static boolean isDarkMode() {
        boolean dark = themeMode == 2;
        if (themeMode == 0) {
            int mode = AndroidApp.app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            dark = (mode == Configuration.UI_MODE_NIGHT_YES);
        }
        return dark;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Counts activities that exist, whether or not they are visible. It is only correct for
        // activities created after onCreate registers this callback.
        ++activityCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        --activityCount;
    }

    public int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because static helpers such as isDarkMode reach the application through this
        // field.
        app = this;
        DeviceHelper.INSTANCE.application = this;
        DeviceHelper.INSTANCE.count = 1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DisplayUtils.screenWidth = metrics.widthPixels;
        DisplayUtils.screenHeight = metrics.heightPixels;

        DeviceHelper.INSTANCE.fileStore = new EncryptedFileStore(this);
        DbManager.sInstance = new DbManager(this);
        DbManager dbManager = DbManager.getInstance();
        SQLiteDatabase database = dbManager.mDatabase;
        // Opens the database eagerly so later code finds an open handle.
        if (database == null || !database.isOpen()) {
            dbManager.mDatabase = dbManager.mHelper.getWritableDatabase();
        }

        AppConfig.INSTANCE.application = this;
        Logger.enabled = false;

        CompatUtils.environment = ServerEnvironment.PRODUCTION;
        CompatUtils.appVersion = "1.2.6";

        // Must run before the device id lookup below falls back to Prefs.
        Prefs.init(this);

        // device id kept in Documents/.dev_id on shared storage
        String deviceId = null;
        try {
            boolean permitted = false;
            String state = Environment.getExternalStorageState();
            // The shared file is read only when storage is mounted and the write permission is
            // granted; otherwise the lookup falls through to Prefs.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                permitted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
            }
            if (permitted) {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                file = new File(file, ".dev_id");
                if (file.exists()) {
                    InputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(file);
                        InputStreamReader inputReader = new InputStreamReader(inputStream);
                        BufferedReader reader = new BufferedReader(inputReader);
                        // Only the first line is used as the id. Any failure leaves deviceId null,
                        // so the fallbacks below take over.
                        deviceId = reader.readLine();
                    } catch (FileNotFoundException ex) {
                        Logger.logException("DeviceUtils", "FileNotFoundException", ex);
                    } catch (Exception ex) {
                        Logger.logException("DeviceUtils", "Exception: ", ex);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ex) {
                                Logger.logException("DeviceUtils", "IOException", ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException("DeviceUtils", "", ex);
        }

        // Lookup order: the shared file, then Prefs, then a new random UUID. A new UUID is stored
        // in Prefs only; this code only ever reads the shared file.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Prefs.getString("sp_devices_id", "");
        }

        // guid
        if (TextUtils.isEmpty(deviceId)) {
            String guid = UUID.randomUUID().toString();
            if (TextUtils.isEmpty(guid)) {
                guid = "unknown" + System.currentTimeMillis();
            }
            deviceId = guid;
            Prefs.put("sp_devices_id", deviceId);
        }

        AppConfig.INSTANCE.channel = deviceId;

        AppConfig.INSTANCE.key = "com.solnorio.android.galreto";
        AppConfig.INSTANCE.enabled = false;

        // API client: http client, base url check, converters and call adapters
        String baseUrl = CompatUtils.environment.config.serverUrl;
        // -Dgalreto.server=<url> points the API at a local stand-in (stubs/example/service/accounts).
        baseUrl = System.getProperty("galreto.server", baseUrl);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HeaderInterceptor());
        builder.addInterceptor(new ApiTokenInterceptor());
        builder.retryOnConnectionFailure(true);
        // A 5 s connect timeout fails fast, while reads and writes allow 20 s.
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        List converterFactories = new ArrayList<>();
        List callAdapterFactories = new ArrayList<>();
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null) {
            throw new IllegalArgumentException("Illegal URL: " + baseUrl);
        }
        Objects.requireNonNull(url, "baseUrl == null");
        List<String> pathSegments = url.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + url);
        }
        OkHttpClient client = builder.build();
        Objects.requireNonNull(client, "client == null");
        Objects.requireNonNull(client, "factory == null");
        RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
        Objects.requireNonNull(callAdapterFactory, "factory == null");
        callAdapterFactories.add(callAdapterFactory);
        Gson gson = AppConfig.gson;
        GsonConverterFactory converterFactory = new GsonConverterFactory(gson);
        Objects.requireNonNull(converterFactory, "factory == null");
        converterFactories.add(converterFactory);
        // Retrofit.Builder puts its built-in converters first and the platform call adapter last.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(client).baseUrl(url);
        for (Object factory : converterFactories) {
            retrofitBuilder.addConverterFactory((Converter.Factory) factory);
        }
        for (Object factory : callAdapterFactories) {
            retrofitBuilder.addCallAdapterFactory((CallAdapter.Factory) factory);
        }
        Retrofit retrofit = retrofitBuilder.build();
        CompatUtils.initClient(retrofit);
        CompatUtils.apiService = retrofit.create(CodeApi.class);

        UserInfoStore.instance = new UserInfoStore();
        UserInfoStore.instance.preferences = getSharedPreferences("sp_user_info", Context.MODE_PRIVATE);
        UserInfoStore.instance.load();
        String json = UserInfoStore.instance.preferences.getString("user_info", "");
        UserInfo userInfo = null;
        // Missing or unparsable JSON leaves userInfo null, which is handled just below.
        if (!TextUtils.isEmpty(json)) {
            try {
                userInfo = new Gson().fromJson(json, UserInfo.class);
            } catch (Exception ex) {
                // unreadable user info is treated as missing
            }
        }
        SubjectHelper.userInfo = userInfo;
        // Ensures SubjectHelper.userInfo is never null after onCreate; "_000000_" marks a
        // placeholder user.
        if (SubjectHelper.userInfo == null) {
            SubjectHelper.userInfo = new UserInfo("_000000_");
        }

        Prefs.init(this);

        openFloat = Prefs.getBoolean("sp_open_float_key", openFloat);
        // Defaults to the loaded openFloat value, so the clipboard switch follows the float switch
        // until it is saved on its own.
        openClipboard = Prefs.getBoolean("sp_open_clipboard_key", openFloat);

        firstOpenFloat = Prefs.getBoolean("sp_first_open_float_key", firstOpenFloat);
        firstOpenBackgroundStart = Prefs.getBoolean("sp_first_open_background_start_key", firstOpenBackgroundStart);
        hiddenApp = Prefs.getBoolean("sp_hidden_app_key", hiddenApp);
        showImage = Prefs.getBoolean("sp_show_image_key", showImage);
        galreTo = Prefs.getBoolean("sp_stash_box_key", galreTo);
        autoSaveBox = Prefs.getBoolean("sp_auto_save_box_key", autoSaveBox);
        adFilter = Prefs.getBoolean("sp_ad_filter_key", adFilter);
        ballHidden = Prefs.getBoolean("sp_ball_hidden_key", ballHidden);
        showDefault = Prefs.getBoolean("sp_show_default_key", showDefault);
        themeMode = Prefs.getInt("sp_theme_mode_key", -1);
        // A negative value means no stored mode yet, so it is migrated from the old boolean key
        // (dark becomes 2, light becomes 1). Writing it back means this runs only once.
        if (themeMode < 0) {
            boolean darkMode = Prefs.getBoolean("sp_open_dark_theme_key", false);
            themeMode = darkMode ? 2 : 1;
            Prefs.put("sp_theme_mode_key", themeMode);
        }
        AppConfig.INSTANCE.themeMode = themeMode;
        DeviceHelper.INSTANCE.showImage = showImage;
        ImageEngine imageEngine = new ImageEngine(this, null);
        MediaConfig mediaConfig = new MediaConfig();
        MediaLoader.INSTANCE.init(imageEngine, mediaConfig);
        // Registered last, so activityCount does not reflect any activity created before this
        // point.
        registerActivityLifecycleCallbacks(this);
    }
}
