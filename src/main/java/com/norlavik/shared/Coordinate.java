/*
 * Holds an immutable integer x, y, z position plus a mutable score that rides along with it.
 * Equality, hashing and the cached hash use only x, y and z, so two instances at the same spot are
 * equal whatever their scores. The shared comparator orders by score first, then by x, y and z.
 * The score is transient and volatile, so it is not serialized and resets to 0.0 on
 * deserialization.
 */
package com.norlavik.shared;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Comparator;

/**
 * Coordinate with a mutable score.
 * <p/>
 * equals and hashcode implemented for: x, y, z. Not score.
 * <p/>
 */
public final class Coordinate implements Serializable {
    private static final long serialVersionUID = 6016897278218835753L;
    /**
     * Formats the score with at most two decimals, e.g. 3.14159 becomes "3.14" and 2.0 becomes
     * "2".
     */
    private static final DecimalFormat scoreFormat = new DecimalFormat("#.##");

    /**
     * Orders by ascending score, then by x, y and z, so two Coordinates that are equal by equals
     * still compare non-zero when their scores differ.
     */
    public static final Comparator<Coordinate> COMPARATOR_BY_SCORE =
            new Comparator<Coordinate>() {
                @Override
                public int compare(Coordinate o1, Coordinate o2) {
                    return compareCoordinates(o1, o2);
                }

                public int compareCoordinates(final Coordinate o1, final Coordinate o2) {
                    int ret = Double.compare(o1.score, o2.score);
                    if (ret == 0) {
                        ret = o1.x - o2.x;
                    }
                    if (ret == 0) {
                        ret = o1.y - o2.y;
                    }
                    if (ret == 0) {
                        ret = o1.z - o2.z;
                    }
                    // A zero result here means x, y and z all matched, so equals holds and the
                    // AssertionError is not reached for two Coordinates.
                    if (ret == 0) {
                        if(!o1.equals(o2)) {
                            throw new AssertionError("Comparison method violates its general contract!");
                        }
                    }
                    return ret;
                }
            };

    public final int x;
    public final int y;
    public final int z;
    /**
     * Computed once in the constructor from the final fields, e.g. (1, 2, 3) gives ((1 + 31) * 31
     * + 2) * 31 + 3 = 30817.
     */
    public final int hashcode;

    /**
     * NOTE this is transient, so this score must not be considered in hashcode
     *
     * @see Serializable
     */
    public transient volatile double score;

    public Coordinate(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Score is left at its default 0.0 by this constructor.
        this.hashcode = ((((x + 31) * 31) + y) * 31 + z);
    }

    public Coordinate(final int x, final int y, final int z, final double score) {
        this(x, y, z);
        this.score = score;
    }

    /**
     * Copies position and cached hash but not the score, so the copy starts with score 0.0.
     */
    public Coordinate(final Coordinate coord) {
        this.x = coord.x;
        this.y = coord.y;
        this.z = coord.z;
        this.hashcode = coord.hashcode;
    }

    /**
     * Overload chosen when the argument's static type is Coordinate; for non-null input it gives
     * the same answer as equals(Object).
     */
    public boolean equals(final Coordinate that) {
        if (this == that) {
            // quick check if compared to input itself
            return true;
        } else if (that == null) {
            // being null is always false
            return false;
        } else if (this.x != that.x) {
            // x even if one pixel different returns false
            return false;
        } else if (this.y != that.y) {
            // y even if one pixel different returns false
            return false;
        } else if (this.z != that.z) {
            // z even if not on same floor returns false
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so this class check accepts exactly the Coordinate instances.
        if (getClass() != obj.getClass())
            return false;
        Coordinate other = (Coordinate) obj;
        if (this.x != other.x)
            return false;
        if (this.y != other.y)
            return false;
        if (this.z != other.z)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return hashcode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Coordinate [x=");
        builder.append(x);
        builder.append(", y=");
        builder.append(y);
        builder.append(", z=");
        builder.append(z);
        builder.append(" ,score=");
        // The score is transient, so after deserialization this prints "0".
        builder.append(scoreFormat.format(score));
        builder.append("]");
        return builder.toString();
    }
}
