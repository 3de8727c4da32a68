package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The background of a {@link Floor}: one set of {@link Tiles} per scale level (tile size), where a
 * tile size of n shows n × mmPerPixelBase millimetres per pixel.
 */
public class DefaultMap implements Parcelable {
    public static final Parcelable.Creator<DefaultMap> CREATOR = new Parcelable.Creator<DefaultMap>() {
        public DefaultMap createFromParcel(Parcel in) {
            return new DefaultMap(in);
        }

        public DefaultMap[] newArray(int size) {
            return new DefaultMap[size];
        }
    };

    private final double mmPerPixelBase;
    private final int maxTileSize;
    private final ArrayList<Tiles> tiles = new ArrayList<Tiles>();

    /**
     * The source map must be non-null; its base scale is passed to every Tiles so each can work
     * out its own mm per pixel.
     */
    DefaultMap(com.norlavik.model.DefaultMap map) {
        mmPerPixelBase = map.getMmPerPixelBase();
        maxTileSize = map.getMaxTileSize();
        for (com.norlavik.model.Tiles t : map.getTiles().values()) {
            tiles.add(new Tiles(t, mmPerPixelBase));
        }
    }

    /**
     * Same field order as writeToParcel.
     */
    private DefaultMap(Parcel in) {
        mmPerPixelBase = in.readDouble();
        maxTileSize = in.readInt();
        in.readTypedList(tiles, Tiles.CREATOR);
    }

    /**
     * The coarsest tiles whose mm per pixel is at most the given value, so that they show at least
     * as much detail as asked for; the finest tiles when none is that fine.
     */
    public Tiles getFittingResolution(double mmPerPixel) {
        // Example with base 10 and tile sizes 1, 2 and 4 (10, 20, 40 mm per pixel): asking 30
        // gives size 2, asking 5 gives size 1 as the finest. An empty map gives null.
        Tiles fitting = null;
        Tiles finest = null;
        for (Tiles t : tiles) {
            // Strict greater-than keeps the first of several tiles with equal mm per pixel.
            if (t.getMmPerPixel() <= mmPerPixel && (fitting == null || t.getMmPerPixel() > fitting.getMmPerPixel())) {
                fitting = t;
            }
            if (finest == null || t.getMmPerPixel() < finest.getMmPerPixel()) {
                finest = t;
            }
        }
        return fitting != null ? fitting : finest;
    }

    public int getMaxTileSize() {
        return maxTileSize;
    }

    public List<Tiles> getTiles() {
        return tiles;
    }

    public double getMmPerPixelBase() {
        return mmPerPixelBase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mmPerPixelBase);
        dest.writeInt(maxTileSize);
        dest.writeTypedList(tiles);
    }
}
