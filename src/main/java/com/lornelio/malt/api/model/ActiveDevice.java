/*
 * Plain holder for one activated device with no logic. The fixed format of createdTime is what
 * makes string comparison put devices in time order.
 */
package com.lornelio.malt.api.model;

import app.upgrade.model.ModelBase;

/**
 * One device holding an activation, as listed by api/v2/code/devices/pull.
 */
public class ActiveDevice extends ModelBase {
    public String deviceId;
    public String deviceInfo;
    public String activeCode;

    /**
     * yyyy-MM-dd HH:mm:ss, so string order is time order (DeviceTimeComparator relies on it).
     */
    public String createdTime;
}
