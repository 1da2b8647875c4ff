/*
 * Holds the full names of two custom permissions as string constants for code that declares, sends
 * or checks them.
 */
package com.welsavel.truereligion;

public final class Manifest {
    public static final class permission {
        public static final String BEACON_RESULT_RECEIVE="com.welsavel.truereligion.permission.BEACON_RESULT_RECEIVE";
        public static final String C2D_MESSAGE="com.welsavel.truereligion.permission.C2D_MESSAGE";
    }
}
