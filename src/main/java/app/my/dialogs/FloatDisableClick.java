/*
 * Dialog button handler that flips MyFragment's floating-window switch, saves the new value
 * through AndroidApp, and then shuts the floating service down. The shutdown runs whichever way
 * the switch turned, so turning it on here does not start the service.
 */
package app.my.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.databinding.ObservableBoolean;

import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.my.MyFragment;

/**
 * 切换悬浮窗开关
 */
public class FloatDisableClick implements DialogInterface.OnClickListener {

    public final MyFragment fragment;

    public FloatDisableClick(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ObservableBoolean floatingEnabled = fragment.floatingEnabled;
        // Flips the switch first, then saves the new value, so the stored flag matches the UI
        // state.
        floatingEnabled.set(!floatingEnabled.get());
        AndroidApp.setOpenFloat(fragment.floatingEnabled.get());
        Context context = fragment.getContext();
        // The service is hidden and stopped whatever the new value is.
        if (FloatingServices.instance != null) {
            FloatingServices.hide();
        }
        // On API 24 and up with a live instance, the service stops itself and the static reference
        // is cleared; otherwise it is stopped through the context.
        if (FloatingServices.instance != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            FloatingServices.instance.stopSelf();
            FloatingServices.instance = null;
        } else {
            context.stopService(new Intent(context, FloatingServices.class));
        }
        dialog.dismiss();
    }
}
