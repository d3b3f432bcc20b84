package com.ly.a08.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * The canvas of the current frame with the view's paint. Anchors: 0x1 left, 0x10 centre, 0x100
 * right; 0x1000 top, 0x10000 middle, 0x100000 bottom.
 */
public final class GameCanvas {
    private Canvas canvas;
    private Paint paint;
    private Matrix matrix;

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public int getFontHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return fm.descent - fm.ascent;
    }

    /** The left of a w-wide box whose anchor point is x. */
    public static int anchorX(int x, int w, int anchor) {
        return (anchor & 0x10) != 0 ? x - (w >> 1) : (anchor & 0x100) != 0 ? x - w : x;
    }

    /** The top of an h-high box whose anchor point is y. */
    public static int anchorY(int y, int h, int anchor) {
        return (anchor & 0x10000) != 0 ? y - (h >> 1) : (anchor & 0x100000) != 0 ? y - h : y;
    }

    public void drawImage(Bitmap bitmap, int x, int y, int anchor) {
        if (bitmap == null)
            return;
        canvas.drawBitmap(bitmap, anchorX(x, bitmap.getWidth(), anchor),
                anchorY(y, bitmap.getHeight(), anchor), paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void fillRect(int x, int y, int w, int h) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + h, paint);
        paint.setStyle(style);
    }
}
