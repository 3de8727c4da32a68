/*
 * Detects once, when the enum initializes, whether the Android build class can be loaded and reads
 * the os.name property. Both are exposed as constants on the single INSTANCE.
 */
package com.norlavik.util;

public enum PlatformInfo {
    INSTANCE;
    public final boolean isAndroid;
    public final String osName;

    PlatformInfo() {
        this.isAndroid = hasAndroidBuild();
        this.osName = readOsName();
    }

    private static boolean hasAndroidBuild() {
        boolean result = false;
        try {
            Class.forName("android.os.Build");
            result = true;
        } catch (ClassNotFoundException e) {
            // not on android if we do not have the android build class.
        }
        return result;
    }

    private static String readOsName() {
        // Null if the property is not set.
        return System.getProperty("os.name");
    }

}
