/*
 * Shows a checklist of device settings that affect running in the background (battery optimization
 * exemption, overlay drawing, auto-start, a vendor background whitelist, MIUI permissions and
 * notification settings) and opens the matching system or vendor screen when a row is tapped.
 * initView inflates the layout, records which rows this device supports and registers this
 * activity as the one click listener for every row. refreshStatus runs again on each resume, so
 * changes the user makes in system settings show up on return. onClick reads the two grant flags
 * so it can show a toast instead of asking again.
 */
package com.solnorio.android.galreto.ui.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.autostart.AutoStartHelper;
import app.ui.binding.ToggleListBinding;
import util.intent.IntentUtils;
import app.common.ToastUtils;
import app.rom.RomManager;
import app.rom.vendor.VendorSettings;
import app.util.CompatUtils;

public class PermissionCheckAct extends BaseEnjoyActivity implements View.OnClickListener {

  public ToggleListBinding binding;
  /**
   * Observable flags handed to the binding; refreshStatus writes them and onClick reads them to
   * decide whether a request is still needed.
   */
  public ObservableBoolean ignoringBatteryOptimization = new ObservableBoolean();
  public ObservableBoolean permissionGranted = new ObservableBoolean();

  @Override public String getTitleText() {
    return getString(R.string.be);
  }

  @Override public void onResume() {
    super.onResume();

    refreshStatus();
  }

  @Override public void initView(Bundle savedInstanceState) {
    // Inflated before refreshStatus, because refreshStatus writes into binding and would fail if
    // binding were still null.
    binding = DataBindingUtil.setContentView(this, R.layout.a_);
    refreshStatus();
    // Battery row support uses the same API 23 threshold that refreshStatus and the click handler
    // check.
    binding.setBatteryOptimizationSupported(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    binding.backgroundWhitelistRow.setOnClickListener(this);
    binding.notificationSettingsRow.setOnClickListener(this);
    // The MIUI editor row is supported only on API 28 or newer devices that CompatUtils detects as
    // MIUI.
    binding.setMiuiPermissionSupported(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && CompatUtils.isMiui());
    binding.overlayPermissionRow.setOnClickListener(this);
    binding.miuiPermissionRow.setOnClickListener(this);
    binding.setAutoStartSupported(AutoStartHelper.getInstance().hasAutoStartSettings(this));
    binding.instructionsRow.setOnClickListener(this);
    // Set before the vendor lookup because findAvailableComponent is passed this field.
    RomManager.appContext = getApplicationContext();
    RomManager romManager = RomManager.RomManagerHolder.instance;
    VendorSettings vendorSettings = romManager.createVendorSettings();
    // With no vendor, components keeps whatever value the singleton already held.
    if (vendorSettings != null) {
      // Cache the vendor's power settings target, if this device has one
      romManager.components = vendorSettings.findAvailableComponent(RomManager.appContext);
    }
    // The row is enabled only when a vendor settings component is cached.
    binding.setBackgroundWhitelistSupported(romManager.components != null);
    binding.autoStartRow.setOnClickListener(this);
    // Notification settings need API 26 or newer.
    binding.setNotificationSettingsSupported(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    binding.batteryOptimizationRow.setOnClickListener(this);
  }

  /**
   * Recomputes both grant flags and rebinds them to the layout; it is called from initView and
   * again from every onResume.
   */
  public final void refreshStatus() {
    // Below API 23 there are no battery optimizations, so it counts as granted
    boolean ignoring = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      if (powerManager == null || !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
        ignoring = false;
      }
    }
    ignoringBatteryOptimization.set(ignoring);
    binding.setIgnoringBatteryOptimization(ignoringBatteryOptimization);
    permissionGranted.set(CompatUtils.canDrawOverlays(this));
    binding.setPermissionGranted(permissionGranted);
  }

  /**
   * When the exemption is already granted this only shows a toast; otherwise it asks the system to
   * exempt this app, with the package passed as a "package:" URI.
   */
  @SuppressLint("BatteryLife") public void requestIgnoreBatteryOptimization() {
    if (ignoringBatteryOptimization.get()) {
      ToastUtils.showShort(this, "已经授权成功~");
    } else {
      Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
      intent.setData(Uri.parse("package:" + getPackageName()));
      IntentUtils.startActivitySafely(this, intent);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bm:
        IntentUtils.startActivity(this, ClearNotificationAct.class);
        break;
      case R.id.cn:
        AutoStartHelper.getInstance().tryOpenAutoStart(this);
        break;
      case R.id.cp:
        CompatUtils.openMiuiPermissionEditor(this);
        break;
      case R.id.cr:
        // The ignore-battery-optimization request exists only from API 23, so older devices do
        // nothing on this tap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          break;
        }
        requestIgnoreBatteryOptimization();
        break;
      case R.id.cs:
        try {
          // Vendor settings are rebuilt on each tap instead of reusing the cached components. A
          // null from createVendorSettings raises a NullPointerException, which the catch below
          // handles like any other failure by telling the user to set the whitelist by hand.
          RomManager.appContext = getApplicationContext();
          Intent intent = RomManager.RomManagerHolder.instance.createVendorSettings().buildSettingsIntent(RomManager.appContext);
          RomManager.appContext.startActivity(intent);
        } catch (Exception e) {
          ToastUtils.showShort(this, "不适配机型，手动去设置后台省电白名单～");
        }
        break;
      case R.id.cq:
        // An overlay permission that is already granted only gets a toast.
        if (permissionGranted.get()) {
          ToastUtils.showShort(this, "已经授权成功~");
        } else {
          try {
            // If the overlay request throws, the app's own settings page is opened instead.
            CompatUtils.requestOverlayPermission(this);
          } catch (Exception e) {
            e.printStackTrace();
            IntentUtils.openAppSettings(this);
          }
        }
        break;
      case R.id.co: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cn);
        // Html.fromHtml renders markup kept in the string resource; the single button only
        // dismisses the dialog.
        builder.setMessage(Html.fromHtml(getString(R.string.co)));
        builder.setPositiveButton(R.string.cb, (di, i) -> {
          di.dismiss();
        });
        builder.create().show();
        break;
      }
    }
  }
}
