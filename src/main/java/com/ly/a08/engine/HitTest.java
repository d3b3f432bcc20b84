/*
 * Point-in-rectangle tests with half-open bounds: left and top edges count, right and bottom
 * don't.
 */
package com.ly.a08.engine;

public final class HitTest {
    public static boolean contains(int x, int y, int rx, int ry, int rw, int rh) {
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }

    public static boolean inRegion(int x, int y, Region r) {
        return contains(x, y, r.x, r.y, r.width, r.height);
    }
}
