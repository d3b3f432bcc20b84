package com.ly.a08.game2;

public final class AngleTable {
    /**
     * Angles in degrees of the held fruit copies, for 1, 2 and 3 or more held fruits.
     */
    public static final int[][] angles = {{0}, {-12, 12}, {-20, 0, 20}};
}
