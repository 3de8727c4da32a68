package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scale level of a {@link DefaultMap}: the whole map in 256×256 pixel tiles, numbered by row
 * and column.
 */
public class Tiles implements Parcelable {
    public static final Parcelable.Creator<Tiles> CREATOR = new Parcelable.Creator<Tiles>() {
        public Tiles createFromParcel(Parcel in) {
            return new Tiles(in);
        }

        public Tiles[] newArray(int size) {
            return new Tiles[size];
        }
    };

    private final int tileSize;
    private final double mmPerPixelBase;
    private final int sumPixWidth;
    private final int sumPixHeight;
    private final int countHorizontalTiles;
    private final int countVerticalTiles;

    /**
     * The base scale comes from the DefaultMap, since a Tiles alone only knows its tile size.
     */
    Tiles(com.norlavik.model.Tiles tiles, double mmPerPixelBase) {
        tileSize = tiles.getTileSize();
        this.mmPerPixelBase = mmPerPixelBase;
        sumPixWidth = tiles.getSumPixWidth();
        sumPixHeight = tiles.getSumPixHeight();
        countHorizontalTiles = tiles.getCountHorizontalTiles();
        countVerticalTiles = tiles.getCountVerticalTiles();
    }

    /**
     * Same field order as writeToParcel.
     */
    private Tiles(Parcel in) {
        tileSize = in.readInt();
        mmPerPixelBase = in.readDouble();
        sumPixWidth = in.readInt();
        sumPixHeight = in.readInt();
        countHorizontalTiles = in.readInt();
        countVerticalTiles = in.readInt();
    }

    public int getTileSize() {
        return tileSize;
    }

    public double getMmPerPixel() {
        // Example: tile size 4 with a base of 2.5 gives 10 mm per pixel.
        return tileSize * mmPerPixelBase;
    }

    public int getSumPixWidth() {
        return sumPixWidth;
    }

    public int getSumPixHeight() {
        return sumPixHeight;
    }

    public int getCountHorizontalTiles() {
        return countHorizontalTiles;
    }

    public int getCountVerticalTiles() {
        return countVerticalTiles;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Tiles)) return false;
        Tiles other = (Tiles) obj;
        // Doubles compared with ==, so the base must come from the same source to match.
        return tileSize == other.tileSize && mmPerPixelBase == other.mmPerPixelBase
                && sumPixWidth == other.sumPixWidth && sumPixHeight == other.sumPixHeight
                && countHorizontalTiles == other.countHorizontalTiles && countVerticalTiles == other.countVerticalTiles;
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields in equals, so equal Tiles always hash alike.
        return ((tileSize * 31 + sumPixWidth) * 31 + sumPixHeight) * 31 + Double.valueOf(mmPerPixelBase).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tileSize);
        dest.writeDouble(mmPerPixelBase);
        dest.writeInt(sumPixWidth);
        dest.writeInt(sumPixHeight);
        dest.writeInt(countHorizontalTiles);
        dest.writeInt(countVerticalTiles);
    }
}
