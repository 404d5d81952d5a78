/*
 * Checks that a BrowserFrg row copies its device's activation code to the clipboard and shows a
 * toast when the row itself is tapped, while a tap on the row's R.id.c9 child leaves the clipboard
 * as it was. The fragment is attached to a PswForgetAct host and given one DeviceItem by hand
 * before any clicks.
 */
package com.solnorio.android.galreto.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lornelio.malt.api.model.ActiveDevice;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.PswForgetAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.activedevices.DeviceItem;

/** BrowserFrg hosted in one of the app's own screens; it loads nothing itself, so rows are added. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFrgTest {

    @Test
    public void tappingARowCopiesItsActivationCodeButTheReactivateButtonDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        PswForgetAct host = Robolectric.buildActivity(PswForgetAct.class, new Intent(context, PswForgetAct.class)).setup().get();
        BrowserFrg list = new BrowserFrg();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        ActiveDevice device = new ActiveDevice();
        device.deviceId = "phone";
        device.activeCode = "CODE-1";
        list.adapter.add(new DeviceItem(device), true);
        // Idling the main looper lets the RecyclerView lay out the new row; until then the holder
        // lookup at position 0 can come back null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Seeds the clipboard with a known value, so the first click can be shown to change
        // nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "before"));

        row.findViewById(R.id.c9).performClick();
        assertEquals("before", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row.performClick();
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(host.getString(R.string.dm), ShadowToast.getTextOfLatestToast());
    }
}
