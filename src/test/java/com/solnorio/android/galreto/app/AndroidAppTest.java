/*
 * Checks application start-up, which Robolectric runs before each test. It covers the database
 * tables, the device id across restarts, the API client's base URL, the one-time move of the old
 * dark-theme flag, the device-model text and theme selection. startAgain runs onCreate on a fresh
 * instance in the same process, so static fields and prefs carry over as they would across a real
 * restart.
 */
package com.solnorio.android.galreto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import app.common.Prefs;
import app.db.helper.DbManager;
import app.env.ServerEnvironment;
import app.util.CompatUtils;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppTest {

    /** A second start of the app in the same process, as after a restart. */
    private static AndroidApp startAgain() {
        AndroidApp app = new AndroidApp();
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        return app;
    }

    @Test
    public void startUpOpensTheDatabaseKeepsTheDeviceIdAndBuildsTheApiClient() {
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = DbManager.getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // containsAll allows other tables, such as the metadata tables SQLite itself keeps. The
        // list is put in the failure message to show what was found.
        assertTrue(tables.toString(), tables.containsAll(List.of("clipboards", "feeds", "notes", "subjects")));

        // The first start has already created an id. The second start must keep it, so the same
        // value has to be read back.
        String deviceId = Prefs.getString("sp_devices_id", "");
        assertFalse(deviceId.isEmpty());
        startAgain();
        assertEquals(deviceId, Prefs.getString("sp_devices_id", ""));

        // This test sets no server override, so the client must point at the production config's
        // URL.
        assertEquals(ServerEnvironment.PRODUCTION.config.serverUrl, CompatUtils.client.baseUrl().toString());
        assertTrue(CompatUtils.apiService != null);
    }

    @Test
    public void oldDarkThemeFlagMovesIntoThemeModeOnce() {
        // -1 marks the mode as unset. With the old flag true, the start sets mode 2 and saves it.
        // The later start with the flag false still gives 2, because the saved mode is no longer
        // -1.
        Prefs.put("sp_theme_mode_key", -1);
        Prefs.put("sp_open_dark_theme_key", true);
        startAgain();
        assertEquals(2, AndroidApp.themeMode);
        assertEquals(2, Prefs.getInt("sp_theme_mode_key", -1));
        Prefs.put("sp_open_dark_theme_key", false);
        startAgain();
        assertEquals(2, AndroidApp.themeMode);
    }

    @Test
    public void deviceModelDropsARepeatedManufacturer() {
        // A model that already begins with the manufacturer is not prefixed twice. In the second
        // case the lower-case "acme" is capitalised and put before "X1", so both cases give the
        // same text.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        ShadowBuild.setProduct("x1");
        assertEquals("Acme X1 x1@35", AndroidApp.getDeviceModel());
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1 x1@35", AndroidApp.getDeviceModel());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeFollowsTheSystemOnlyInModeZero() {
        // The night qualifier makes the system dark. Mode 0 follows it to dark, mode 1 forces
        // light even so, and mode 2 forces dark.
        AndroidApp.themeMode = 0;
        assertTrue(AndroidApp.isDarkMode());
        AndroidApp.themeMode = 1;
        assertFalse(AndroidApp.isDarkMode());
        AndroidApp.themeMode = 2;
        assertTrue(AndroidApp.isDarkMode());
    }
}
