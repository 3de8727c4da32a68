package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.model.ZonePoint;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

/**
 * A named polygon on one floor; its corners are coordinates in millimetres with the floor's level
 * as z.
 */
public class Zone implements Parcelable {
    public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>() {
        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    private final String name;
    private final long floorId;
    private final int floorLevel;
    private final ArrayList<Coordinate> zonePoints;

    /**
     * Every corner gets the floor's level as z; containsPosition relies on that.
     */
    public Zone(com.norlavik.model.Zone zone) {
        name = zone.getName();
        floorId = zone.getFloor().getId();
        floorLevel = zone.getFloor().getLevel();
        zonePoints = new ArrayList<Coordinate>();
        for (ZonePoint point : zone.getZonePoints()) {
            zonePoints.add(new Coordinate(point.getMapPoint().getX(), point.getMapPoint().getY(), floorLevel));
        }
    }

    @SuppressWarnings("unchecked")
    private Zone(Parcel in) {
        name = in.readString();
        floorId = in.readLong();
        floorLevel = in.readInt();
        zonePoints = (ArrayList<Coordinate>) in.readSerializable();
    }

    public String getName() {
        return name;
    }

    public ArrayList<Coordinate> getZonePoints() {
        return zonePoints;
    }

    public long getFloorId() {
        return floorId;
    }

    public int getFloorLevel() {
        return floorLevel;
    }

    /**
     * True when the position is on this zone's floor and inside its polygon (even-odd rule: a ray
     * from the position crosses the polygon's edges an odd number of times).
     */
    public boolean containsPosition(Coordinate position) {
        // A position on another level is outside, whatever its x and y.
        if (position.z != floorLevel) return false;
        boolean inside = false;
        // j trails i by one, starting at the last corner, so the closing edge from last to first
        // is tested too. A zone with no corners contains nothing.
        for (int i = 0, j = zonePoints.size() - 1; i < zonePoints.size(); j = i++) {
            Coordinate a = zonePoints.get(i);
            Coordinate b = zonePoints.get(j);
            // The first test lets only edges that straddle the position's y through, so b.y - a.y
            // is never zero below; the double cast keeps the division from truncating.
            if ((a.y > position.y) != (b.y > position.y)
                    && position.x < (b.x - a.x) * ((double) position.y - a.y) / (b.y - a.y) + a.x) {
                // Example: square (0,0), (10,0), (10,10), (0,10) and position (5,5): only the edge
                // at x = 10 lies to the right, one crossing, so inside.
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(floorId);
        dest.writeInt(floorLevel);
        dest.writeSerializable(zonePoints);
    }
}
