package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service's answer to getDebugInfo; it carries no values yet.
 */
public class DebugInfo implements Parcelable {
    public static final Parcelable.Creator<DebugInfo> CREATOR = new Parcelable.Creator<DebugInfo>() {
        public DebugInfo createFromParcel(Parcel in) {
            // Nothing is written, so nothing is read; both sides must change together.
            return new DebugInfo();
        }

        public DebugInfo[] newArray(int size) {
            return new DebugInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
