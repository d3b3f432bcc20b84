package com.ly.a08.game2;

import android.graphics.Bitmap;

import com.ly.a08.base.Sprite;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.ImageLoader;

/**
 * A short-lived mark, one kind per layer: 1 the spatter of a cut fruit, 2 a hit pest, 3 the
 * star of a lost life, 4 a score rising from a box, 5 a score flying to the score counter.
 * After its life it goes back to the pool.
 */
public final class Particle extends Sprite {
    /**
     * Frames of life, indexed by layer.
     */
    private static int[] lives = {0, 10, 8, 8, 12, 8};
    /**
     * Slots: 0 layer, 1 fruit kind or pest type, 2 x, 3 y, 4 frame, 5 value, 6 target x, 7 target
     * y.
     */
    private int[] state = new int[8];

    public final void reset() {
        for (int i = 0; i < this.state.length; i++) {
            this.state[i] = 0;
        }
    }

    /**
     * Layer 1: the spatter of a cut fruit.
     */
    public final void spatter(int x, int y, int kind) {
        set(1, x, y);
        this.state[1] = kind;
    }

    /**
     * Layer 2: a hit pest, falling.
     */
    public final void init(int x, int y, int pestType) {
        set(2, x, y);
        this.state[1] = pestType;
    }

    /**
     * Layer 3: the star of a lost life, growing and spinning away.
     */
    public final void place(int x, int y) {
        set(3, x, y);
    }

    /**
     * Layer 4: a score rising from (x, y).
     */
    public final void score(int x, int y, int value) {
        set(4, x, y);
        this.state[5] = value;
    }

    /**
     * Layer 5: a score flying from (x, y) to the counter, added to the score on arrival.
     */
    public final void launch(int x, int y, int targetX, int targetY, int value) {
        set(5, x, y);
        this.state[5] = value;
        this.state[6] = targetX;
        this.state[7] = targetY;
    }

    private void set(int layer, int x, int y) {
        this.state[0] = layer;
        this.state[2] = x;
        this.state[3] = y;
    }

    public final void update() {
        this.state[4]++;
        int left = lives[this.state[0]] - this.state[4];
        if (5 == this.state[0]) {
            // Covers the rest of the way in the frames left: it reaches the target on its last.
            this.state[2] += (this.state[6] - this.state[2]) / (left + 1);
            this.state[3] += (this.state[7] - this.state[3]) / (left + 1);
        }
        if (left <= 0) {
            if (5 == this.state[0]) {
                GameEngine.getInstance().addBonus(this.state[5]);
            }
            GameEngine.getInstance().movePellet(this.state[0], 0, this);
        }
    }

    public final int getValue() {
        return this.state[5];
    }

    /**
     * The fruit kind's cell of the 8 x 2 sheet: row 0 for the first half of its life, row 1 after.
     */
    public final void drawSpatter(GameCanvas g, Bitmap sheet) {
        int w = sheet.getWidth() >> 3;
        int h = sheet.getHeight() >> 1;
        int row = this.state[4] < (lives[1] >> 1) ? 0 : 1;
        ImageLoader.drawRegion(g, sheet, this.state[1] * w, row * h, w, h, 0x10010, this.state[2], this.state[3], false, 0.0f, 1.0f);
    }

    /**
     * The pest type's cell of the 5-cell sheet, falling and turning.
     */
    public final void drawPest(GameCanvas g, Bitmap sheet) {
        int w = sheet.getWidth() / 5;
        int frame = this.state[4];
        ImageLoader.drawRegion(g, sheet, this.state[1] * w, 0, w, sheet.getHeight(), 0x10010, this.state[2], this.state[3] + frame * frame, false, frame * 30, 1.0f);
    }

    public final void drawStar(GameCanvas g, Bitmap image) {
        int frame = this.state[4];
        ImageLoader.drawRotated(g, image, this.state[2], this.state[3], false, frame * 45, 1.0f + frame * 0.15f);
    }

    public final void drawScore(GameCanvas g, Bitmap digits) {
        ResourceUtil.drawNumber(g, digits, this.state[5], this.state[2], this.state[3] - this.state[4] * 3, 0x10010);
    }

    public final void drawBonus(GameCanvas g, Bitmap digits) {
        ResourceUtil.drawNumber(g, digits, this.state[5], this.state[2], this.state[3], 0x10010);
    }
}
