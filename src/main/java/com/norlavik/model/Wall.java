package com.norlavik.model;

/**
 * <p>
 * An edge of a floor that represents a wall
 * </p>
 */
public class Wall extends Edge {

    /**
     * Both overrides only delegate to Edge and add no behaviour of their own.
     */
    @Override
    public Floor getFloor() {
        return super.getFloor();
    }

    @Override
    public void setFloor(final Floor floor) {
        super.setFloor(floor);
    }

   
}
