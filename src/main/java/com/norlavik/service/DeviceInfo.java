/*
 * Builds a device description: "android:" followed by manufacturer, device and model from
 * android.os.Build, joined by hyphens.
 */
package com.norlavik.service;

import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo {

    private static final Logger LOG = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    public static String describeDevice() {
        return "android:" + Build.MANUFACTURER + "-" + Build.DEVICE + "-" + Build.MODEL;
    }

}
