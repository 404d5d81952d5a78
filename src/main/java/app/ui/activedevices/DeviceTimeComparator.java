/*
 * Comparator for the active-devices list; the unchecked casts require every compared element to be
 * an ActiveDevice.
 */
package app.ui.activedevices;

import com.lornelio.malt.api.model.ActiveDevice;

import app.autostart.LoginCallbackBase;

import java.util.Comparator;

/**
 * Orders devices by creation time, newest first.
 */
public class DeviceTimeComparator implements Comparator {
    public DeviceTimeComparator(LoginCallbackBase callback) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        ActiveDevice first = (ActiveDevice) o1;
        ActiveDevice second = (ActiveDevice) o2;
        // Comparing second to first reverses the natural order, so createdTime 9 sorts before 5.
        return second.createdTime.compareTo(first.createdTime);
    }
}
