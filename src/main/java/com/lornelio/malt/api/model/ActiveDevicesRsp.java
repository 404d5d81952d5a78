/*
 * Adds the device list to the shared code and message envelope.
 */
package com.lornelio.malt.api.model;

import java.util.List;

/**
 * Answer of api/v2/code/devices/pull.
 */
public class ActiveDevicesRsp extends CommonResponse {
    public List<ActiveDevice> devices;
}
