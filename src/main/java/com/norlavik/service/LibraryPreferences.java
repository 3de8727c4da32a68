package com.norlavik.service;

import android.content.SharedPreferences;

import com.norlavik.model.FeatureEnum;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * The library's stored state: per licence key the expiry and the features the licence server last
 * answered, and the cached calibrations as JSON.
 */
public class LibraryPreferences {

    private final SharedPreferences preferences;

    public LibraryPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Milliseconds since the epoch; 0 when the key is unknown or not licensed.
     */
    public long getExpires(String key) {
        // Each licence key gets its own entry, "expires." followed by the key.
        return preferences.getLong("expires." + key, 0L);
    }

    public void setExpires(String key, long expires) {
        // commit writes synchronously, so the value is on disk when this returns.
        preferences.edit().putLong("expires." + key, expires).commit();
    }

    public EnumSet<FeatureEnum> getFeatures(String key) {
        EnumSet<FeatureEnum> features = EnumSet.noneOf(FeatureEnum.class);
        for (String name : preferences.getStringSet("features." + key, Collections.<String>emptySet())) {
            // Stored by name, so reordering FeatureEnum is harmless; a stored name no longer in
            // the enum makes valueOf throw.
            features.add(FeatureEnum.valueOf(name));
        }
        return features;
    }

    public void setFeatures(String key, EnumSet<FeatureEnum> features) {
        // A fresh set is built rather than reusing one handed out by the preferences.
        Set<String> names = new HashSet<String>();
        for (FeatureEnum feature : features) {
            names.add(feature.name());
        }
        preferences.edit().putStringSet("features." + key, names).commit();
    }

    public String getCalibration() {
        // null until a calibration has been stored.
        return preferences.getString("calibration", null);
    }

    public void setCalibration(String json) {
        preferences.edit().putString("calibration", json).commit();
    }
}
