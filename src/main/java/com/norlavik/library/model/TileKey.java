package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Names one tile image: the map file, the floor level, the tile size (scale level), row and column.
 */
public class TileKey implements Parcelable {
    public static final Parcelable.Creator<TileKey> CREATOR = new Parcelable.Creator<TileKey>() {
        public TileKey createFromParcel(Parcel in) {
            return new TileKey(in);
        }

        public TileKey[] newArray(int size) {
            return new TileKey[size];
        }
    };

    private final File indoorsMapFile;
    private final int floorLevel;
    private final int tileSize;
    private final int row;
    private final int col;

    /**
     * The building must have a map file; equals, hashCode and writeToParcel all use it.
     */
    public TileKey(Building building, Floor floor, Tiles tiles, int row, int col) {
        indoorsMapFile = building.getIndoorsMapFile();
        floorLevel = floor.getLevel();
        tileSize = tiles.getTileSize();
        this.row = row;
        this.col = col;
    }

    private TileKey(Parcel in) {
        indoorsMapFile = new File(in.readString());
        floorLevel = in.readInt();
        tileSize = in.readInt();
        row = in.readInt();
        col = in.readInt();
    }

    public File getIndoorsMapFile() {
        return indoorsMapFile;
    }

    public int getFloorLevel() {
        return floorLevel;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TileKey)) return false;
        TileKey other = (TileKey) obj;
        // Files are equal by path, so the same map reached by two different path strings gives two
        // different keys.
        return indoorsMapFile.equals(other.indoorsMapFile) && floorLevel == other.floorLevel
                && tileSize == other.tileSize && row == other.row && col == other.col;
    }

    @Override
    public int hashCode() {
        // Same fields as equals, so equal keys hash alike; int overflow simply wraps.
        return (((indoorsMapFile.hashCode() * 31 + floorLevel) * 31 + tileSize) * 31 + row) * 31 + col;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same field order the parcel constructor reads.
        dest.writeString(indoorsMapFile.getPath());
        dest.writeInt(floorLevel);
        dest.writeInt(tileSize);
        dest.writeInt(row);
        dest.writeInt(col);
    }
}
