package com.pelnolia.inmaps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission string constant for MAPS_RECEIVE, built from the application package name.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.pelnolia.inmaps.permission.MAPS_RECEIVE";
    }
}
