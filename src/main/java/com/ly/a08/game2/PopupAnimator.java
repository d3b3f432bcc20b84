package com.ly.a08.game2;

import android.graphics.Bitmap;

import com.ly.a08.base.Sprite;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.ImageLoader;

/**
 * Slides one element of a result screen in from the right to its place, then pulses. Kinds 3 and
 * 4 are numbers drawn with a digit strip from their left edge; the others are images drawn
 * centred.
 */
public final class PopupAnimator extends Sprite {
    /**
     * Scales of one pulse, one entry a frame; a cycle ends back at 1.
     */
    private static float[] pulse = {1.0f, 1.05f, 1.1f, 1.15f, 1.1f, 1.05f};
    /**
     * Slots: 0 x, 1 y, 2 target x, 3 kind, 4 step, 5 number, 6 pulse frame, 7 cycle just done.
     */
    private int[] state = new int[8];

    public final void init(int x, int y, int kind, int speed) {
        init(x, y, kind, speed, 0);
    }

    public final void init(int x, int y, int kind, int speed, int number) {
        // One screen width to the right of its place, so it shows nothing before it moves.
        this.state[0] = x + GameConfig.screenWidth;
        this.state[1] = y;
        this.state[2] = x;
        this.state[3] = kind;
        // Speed 4 crosses the screen in 10 frames.
        this.state[4] = speed * GameConfig.screenWidth / 40;
        this.state[5] = number;
        this.state[6] = 0;
        this.state[7] = 0;
    }

    public final void update() {
        this.state[7] = 0;
        if (!hasArrived()) {
            this.state[0] = Math.max(this.state[2], this.state[0] - this.state[4]);
            return;
        }
        this.state[6]++;
        if (this.state[6] >= pulse.length) {
            this.state[6] = 0;
            this.state[7] = 1;
        }
    }

    public final boolean hasArrived() {
        return this.state[0] == this.state[2];
    }

    /**
     * True right after the update that finished a pulse.
     */
    public final boolean isCycleDone() {
        return 1 == this.state[7];
    }

    public final void draw(GameCanvas g, Bitmap image) {
        if (3 == this.state[3] || 4 == this.state[3]) {
            ResourceUtil.drawNumber(g, image, this.state[5], this.state[0], this.state[1], 0x10001);
        } else {
            ImageLoader.drawRotated(g, image, this.state[0], this.state[1], false, 0.0f, pulse[this.state[6]]);
        }
    }
}
