/*
 * A plain rectangle, read by HitTest.inRegion as left, top, width, height.
 */
package com.ly.a08.engine;

public final class Region {
    public int x, y, width, height;
}
