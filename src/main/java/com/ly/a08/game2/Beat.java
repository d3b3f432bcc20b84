/*
 * A moving note used in mode 1. It drifts sideways from the side it spawned on toward the far
 * edge, steps through a frame layout and may carry a bonus bubble. GameEngine hands it out from
 * note pool list 0, and init sets it up. update runs once per frame. A tap, or leaving the screen,
 * sends it back to list 0 through moveNote. Every per-note value lives in the state array by slot
 * index, and reset must clear it before init because init never sets the score slot.
 */
package com.ly.a08.game2;

import android.graphics.Bitmap;

import com.ly.a08.ui.MenuController;
import com.ly.a08.base.Sprite;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.HitTest;
import com.ly.a08.engine.ImageLoader;
import com.ly.a08.util.RandomHelper;
import com.ly.a08.engine.SoundManager;

public final class Beat extends Sprite {
    /**
     * Pixels moved per update, indexed by note type; on a 540-wide screen type 0 moves 2 px each
     * frame.
     */
    private static float[] speeds = {GameConfig.screenWidth / 270.0f, GameConfig.screenWidth / 170.0f, GameConfig.screenWidth / 300.0f, GameConfig.screenWidth / 240.0f, GameConfig.screenWidth / 210.0f};
    /**
     * Per type, a base and a spread for the tap score, drawn from base to base plus spread; type 0
     * gives roughly 120 to 160.
     */
    private static int[][] scoreRange = {new int[]{120, 40}, new int[]{140, 100}, new int[]{160, 20}, new int[]{180, 60}, new int[]{200, 80}};
    /**
     * Vertical bubble offsets, one per update after a bonus tap, so the bounce shows six steps
     * before update ends it.
     */
    private static int[] bounce = {-2, -5, -2, 2, 5, 8};
    /**
     * Slots: 0 type, 2 bonus flag, 3 set to 255, 4 direction (0 moves right, 1 left), 5 frame
     * count, 7 x, 8 y, 9 x frozen for the bounce, 10 bounce step, 11 accumulated score.
     */
    private int[] state = new int[12];
    private float position;
    private int[][][] frames;

    public Beat() {
        reset();
    }

    public final void reset() {
        for (int i = 0; i < this.state.length; i++) {
            this.state[i] = 0;
        }
    }

    public final void draw(GameCanvas g, MenuController menu, Bitmap image) {
        // Same index init used for getLayout: the type, plus 5 for notes moving left.
        int bank = this.state[0] + (this.state[4] * 5);
        int frameIndex = this.state[5] % this.frames.length;
        menu.setPage(bank);
        menu.setFrame(frameIndex);
        menu.draw(g, this.state[7], this.state[8]);
        if (this.state[2] > 0 || this.state[9] > 0) {
            int[] bubble = this.frames[frameIndex][1];
            int drawX = this.state[7];
            // The bubble is centred on frame box 1; while bouncing its x stays where the tap
            // happened, so the note moves on without it.
            int drawY = this.state[8] + bubble[1] + (bubble[3] >> 1);
            if (this.state[9] > 0) {
                int bounceIdx = this.state[10];
                drawX = this.state[9];
                if (bounceIdx < bounce.length) {
                    drawY += bounce[bounceIdx];
                }
            }
            int centerX = drawX + bubble[0] + (bubble[2] >> 1);
            boolean flipH = this.state[4] == 1;
            ImageLoader.drawRotated(g, image, centerX, drawY, flipH, 0.0f, 1.0f);
        }
    }

    public final boolean hitTest(int x, int y) {
        int frameIndex = this.state[5] % this.frames.length;
        int[] hitBox = this.frames[frameIndex][0];
        return HitTest.contains(x, y, hitBox[0] + this.state[7], hitBox[1] + this.state[8], hitBox[2], hitBox[3]);
    }

    public final void init(int id, int posX, int posY) {
        this.state[0] = id;
        this.state[7] = posX;
        this.state[8] = posY;
        this.state[9] = 0;
        this.state[10] = 0;
        this.state[2] = RandomHelper.nextInt(10) == 0 ? 1 : 0;
        this.state[3] = 255;
        // Notes spawned left of centre travel right, and the rest travel left.
        this.state[4] = posX < GameConfig.centerX ? 0 : 1;
        this.state[5] = 0;
        this.position = this.state[7];
        int i = (this.state[4] * 5) + id;
        this.frames = GameEngine.getInstance().getLayout(i);
    }

    public final void update() {
        this.state[5]++;
        this.position += speeds[this.state[0]] * (this.state[4] == 0 ? 1 : -1);
        this.state[7] = (int) this.position;
        if (this.state[9] > 0) {
            this.state[10]++;
            // Once the step reaches 6, past the last bounce entry, the bounce stops.
            if (this.state[10] + 1 > bounce.length) {
                this.state[9] = 0;
            }
        }
        // Past the edge it travels toward, the note returns to the pool.
        if (this.state[4] == 0) {
            if (this.state[7] > GameConfig.screenWidth) {
                GameEngine.getInstance().moveNote(1, 0, this);
            }
        } else if (this.state[7] < 0) {
            GameEngine.getInstance().moveNote(1, 0, this);
        }
    }

    public final int getY() {
        return this.state[8];
    }

    public final void tap() {
        // The first tap on a bonus note only pops the bubble: it adds 200 and starts the bounce,
        // and the note stays live. A tap at x 0 or less leaves slot 9 not positive, so no bounce
        // is drawn.
        if (this.state[2] > 0) {
            SoundManager.playSound("Sound/Beat.mp3");
            this.state[2] = 0;
            this.state[11] += 200;
            this.state[9] = this.state[7];
            return;
        }
        GameEngine instance = GameEngine.getInstance();
        SoundManager.playSound(SoundTable.actionSounds[this.state[0]]);
        Particle pellet = instance.obtainPellet();
        // One pellet goes to list 2 from the note's spot. A second carries the running score,
        // bonus included, toward the engine's centre through list 5, then the note rejoins the
        // pool.
        pellet.init(this.state[7], this.state[8], this.state[0]);
        instance.movePellet(0, 2, pellet);
        int[] range = scoreRange[this.state[0]];
        this.state[11] += RandomHelper.nextInt(range[0], range[0] + range[1]);
        instance.addCombo();
        int[] center = instance.getCenter();
        Particle scorePellet = instance.obtainPellet();
        scorePellet.launch(this.state[7], this.state[8], center[0], center[1], this.state[11]);
        instance.movePellet(0, 5, scorePellet);
        GameEngine.getInstance().moveNote(1, 0, this);
    }
}
