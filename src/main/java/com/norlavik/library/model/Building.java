package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A building as the client sees it: its map file (null for a building only listed online) and its
 * floors ordered by level (empty when the building came without them).
 */
public class Building implements Parcelable {
    public static final Parcelable.Creator<Building> CREATOR = new Parcelable.Creator<Building>() {
        public Building createFromParcel(Parcel in) {
            return new Building(in);
        }

        public Building[] newArray(int size) {
            return new Building[size];
        }
    };

    private final long id;
    private final String name;
    private final File indoorsMapFile;
    private final ArrayList<Floor> floors = new ArrayList<Floor>();

    /**
     * The service's floors must each have a default map, since Floor builds one from it.
     */
    public Building(com.norlavik.model.Building building, File mapFile, File cacheDir) {
        id = building.getId();
        name = building.getName();
        // the cache directory stays the service's: the client asks for tiles by TileKey
        indoorsMapFile = mapFile;
        // the service keys the floors by level, so the sorted map gives them in level order
        for (com.norlavik.model.Floor floor : new TreeMap<Integer, com.norlavik.model.Floor>(building.getFloors()).values()) {
            floors.add(new Floor(floor));
        }
    }

    /**
     * The read order must match writeToParcel field for field, or every later value is misread.
     */
    private Building(Parcel in) {
        id = in.readLong();
        name = in.readString();
        // A null path written for a building without a map file comes back as a null file.
        indoorsMapFile = readFile(in);
        in.readTypedList(floors, Floor.CREATOR);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public File getIndoorsMapFile() {
        return indoorsMapFile;
    }

    /**
     * The list itself is returned, so changes to it change this building.
     */
    public List<Floor> getFloors() {
        return floors;
    }

    /** null when no floor has this level */
    public Floor getFloorByLevel(int level) {
        // Linear scan that returns the first floor with the level.
        for (Floor floor : floors) {
            if (floor.getLevel() == level) return floor;
        }
        return null;
    }

    /** null when no floor has this id */
    public Floor getFloorById(long floorId) {
        for (Floor floor : floors) {
            if (floor.getId() == floorId) return floor;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        // The file goes across as its path, with null standing for no map file.
        dest.writeString(indoorsMapFile == null ? null : indoorsMapFile.getPath());
        dest.writeTypedList(floors);
    }

    private static File readFile(Parcel in) {
        String path = in.readString();
        return path == null ? null : new File(path);
    }
}
