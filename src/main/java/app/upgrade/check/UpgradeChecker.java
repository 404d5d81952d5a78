/*
 * Fetches upgrade metadata as JSON from the configured URL on a background thread and reports to
 * the config's UpgradeListener on the main thread. doInBackground returns null on any error or
 * non-200 status, and onPostExecute treats null the same as a code other than 100. On success it
 * can cache a newer version and record the check time. On failure it can fall back to that cached
 * version before reporting onFailure.
 */
package app.upgrade.check;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.gson.Gson;

public class UpgradeChecker extends AsyncTask<Boolean, Integer, UpgradeResponse> {
    public final UpgradeConfig config;

    public UpgradeChecker(UpgradeConfig config) {
        this.config = config;
    }

    @Override
    public void onPreExecute() {}

    @Override
    public UpgradeResponse doInBackground(Boolean... booleans) {
        HttpURLConnection connection = null;
        UpgradeResponse response = null;
        try {
            URL url = new URL(config.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(10000);
            // The config's appId is sent as an AppId request header.
            connection.setRequestProperty("AppId", config.appId);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 获得服务器返回的流数据
                InputStream inputStream = connection.getInputStream();
                // 解析服务器返回的流数据
                Gson gson = new Gson();
                Reader reader = new InputStreamReader(inputStream);
                // 将读取的数据转换成实体类对象
                response = gson.fromJson(reader, UpgradeResponse.class);
                if (config.debug && response != null) {
                    Log.d("", response.toString());
                }
            } else {
                Log.e("ContentValues", "response status is " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    @Override
    public void onPostExecute(UpgradeResponse upgradeResponse) {
        boolean result = false;
        // Only code 100 with a data object counts as a valid reply; everything else goes to the
        // cache fallback.
        if (upgradeResponse != null && upgradeResponse.code == 100 && upgradeResponse.data != null) {
            UpgradeInfo data = upgradeResponse.data;
            if (data != null) {
                // The latest info is cached as JSON only when caching is on and it is newer than
                // currentVersion; for example, server 12 against current 11.
                if (UpgradeConfig.isCacheEnabled(config) && data.versionCode > config.currentVersion) {
                    SharedPreferences preferences = config.preferences;
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        // 有新版本时才记录数据
                        if (data.versionCode > config.currentVersion) {
                            editor.putString("sp_latest_version", (new Gson()).toJson(data));
                        }
                        editor.apply();
                    }
                }
                if (config.listener != null) {
                    // result is true only for a strictly higher versionCode. Equal versions report
                    // false, still with the info.
                    result = data.versionCode > config.currentVersion;
                    config.listener.onCheckResult(result, data);
                }
            }
            // 没有新版本时才记录检查时间
            SharedPreferences preferences = config.preferences;
            // The check time is recorded only when no newer version exists, so a pending upgrade
            // leaves the previous timestamp in place.
            if (preferences != null && data != null && data.versionCode <= config.currentVersion) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("sp_check_time", System.currentTimeMillis());
                editor.apply();
            }
        } else {
            UpgradeInfo info = null;
            // When the request failed, reuse the last cached newer version if caching is on.
            if (UpgradeConfig.isCacheEnabled(config) && config.preferences != null) {
                String dataString = config.preferences.getString("sp_latest_version", "");
                if (!TextUtils.isEmpty(dataString)) {
                    try {
                        info = (new Gson()).fromJson(dataString, UpgradeInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null && config.listener != null) {
                        // The cached entry is compared against currentVersion again, so one at or
                        // below the current version reports false.
                        result = info.versionCode > config.currentVersion;
                        config.listener.onCheckResult(result, info);
                        // Returns early so onFailure is not also called.
                        return;
                    }
                }
            }
            // Reached when no cached info could be used.
            if (config.listener != null) {
                config.listener.onFailure(new Exception("checkLatestVersion fail..."));
            }
        }
    }
}
