package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A floor of a {@link Building}, with its level (the z of a coordinate on it) and its default map.
 */
public class Floor implements Parcelable {
    public static final Parcelable.Creator<Floor> CREATOR = new Parcelable.Creator<Floor>() {
        public Floor createFromParcel(Parcel in) {
            return new Floor(in);
        }

        public Floor[] newArray(int size) {
            return new Floor[size];
        }
    };

    private final long id;
    private final int level;
    private final String name;
    private final DefaultMap defaultMap;

    /**
     * The source floor's default map must be non-null; DefaultMap reads from it at once.
     */
    Floor(com.norlavik.model.Floor floor) {
        id = floor.getId();
        level = floor.getLevel();
        name = floor.getName();
        defaultMap = new DefaultMap(floor.getDefaultMap());
    }

    private Floor(Parcel in) {
        id = in.readLong();
        level = in.readInt();
        name = in.readString();
        // The default map is written inline with no null marker, so it is read straight through
        // its creator and must never be null.
        defaultMap = DefaultMap.CREATOR.createFromParcel(in);
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public DefaultMap getDefaultMap() {
        return defaultMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(level);
        dest.writeString(name);
        // Inline, not as a typed parcelable; the constructor reads it back the same way.
        defaultMap.writeToParcel(dest, flags);
    }
}
