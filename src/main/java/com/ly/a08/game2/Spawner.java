/*
 * Scrolls the playfield and, while active, spawns effects and mode-1 notes on each call from the
 * engine's play frames. GameEngine.addProgress retunes speed and spawn range per level, and reset
 * restores the mode's defaults. It also gives out spawn points in three lanes across bounds, read
 * with nextX and then nextY, which advances the lane. Its field initialisers read
 * GameEngine.getInstance(), so it must be built after the engine sets its instance and level rows.
 */
package com.ly.a08.game2;

import java.util.Vector;

import com.ly.a08.base.Sprite;
import com.ly.a08.game.GameView;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.util.RandomHelper;

public final class Spawner extends Sprite {
    /**
     * Default pixels per frame, per mode.
     */
    private static float[] steps = {GameConfig.screenWidth / 260.0f, GameConfig.screenWidth / 260.0f};
    /**
     * Horizontal jitter applied by nextX, plus or minus this.
     */
    private static int spacing = GameConfig.screenWidth / 40;
    /**
     * Default note gap in seconds, min and max.
     */
    private static int[] intervals = {10, 15};
    private boolean active;
    private float step;
    private int[] bounds = GameEngine.getInstance().getLevelRow(1);
    private int[] shapes = GameEngine.getInstance().getLevelRow(8);
    private int[] range = new int[2];
    private int[][] positions;
    private long nextSpawnTime;
    private float elapsed;
    private float offset;
    private int index;

    public Spawner() {
        this.positions = new int[3][2];
        // Lane centres: a bounds height of 300 gives lanes at top plus 50, 150 and 250.
        int area = this.bounds[3] / 3;
        int offsetY = area >> 1;
        for (int i = 0; i < this.positions.length; i++) {
            this.positions[i][0] = this.bounds[0];
            this.positions[i][1] = this.bounds[1] + offsetY + (area * i);
        }
        reset();
    }

    public final void release() {
        this.bounds = null;
        this.shapes = null;
        this.range = null;
        this.positions = null;
    }

    public final void setSpeed(float speed) {
        // speed counts frames per screen width: 540 / 220 is about 2.45 px per frame, so larger
        // values scroll slower.
        this.step = GameConfig.screenWidth / speed;
    }

    public final void setRange(int min, int max) {
        // Seconds to milliseconds.
        this.range[0] = min * 1000;
        this.range[1] = max * 1000;
    }

    public final void setActive(boolean b) {
        this.active = b;
    }

    public final void reset() {
        this.step = steps[GameEngine.getInstance().getMode()];
        this.elapsed = 0.0f;
        setRange(intervals[0], intervals[1]);
        this.nextSpawnTime = GameView.getClock() + RandomHelper.nextInt(this.range[0], this.range[1]);
        this.offset = this.bounds[0];
    }

    public final void update() {
        this.elapsed += this.step;
        this.offset += this.step;
        // Wraps the scroll offset into the bounds width.
        this.offset %= this.bounds[2];
        if (this.active) {
            // Every eighth of a screen width of travel, three effects enter layer 1.
            if (this.elapsed > GameConfig.screenWidth / 8) {
                for (int i = 0; i < 3; i++) {
                    Effect fruit = GameEngine.getInstance().obtainEffect();
                    GameEngine.getInstance().moveEffect(0, 1, fruit);
                }
                this.elapsed = 0.0f;
            }
            if (1 == GameEngine.getInstance().getMode() && GameView.getClock() > this.nextSpawnTime) {
                long clock = GameView.getClock();
                this.nextSpawnTime = clock + RandomHelper.nextInt(this.range[0], this.range[1]);
                Beat beat = GameEngine.getInstance().obtainNote();
                // Bit 1 of the clock picks the side. With centreX 270 and shapes[2] 400, x is 470
                // or 70, and Beat.init then sends the note toward the opposite side.
                int direction = (clock >>> 1) % 2 == 0 ? 1 : -1;
                int type = RandomHelper.nextInt(5);
                int x = GameConfig.centerX + ((this.shapes[2] * direction) >> 1);
                beat.init(type, x, RandomHelper.nextInt(this.shapes[1], this.shapes[1] + this.shapes[3]));
                GameEngine.getInstance().moveNote(0, 1, beat);
            }
        }
        // Layers 1, 3 and 4 keep scrolling even when inactive.
        for (int layer = 1; layer < 5; layer++) {
            if (2 != layer) {
                Vector list = GameEngine.getInstance().getEffects(layer);
                Effect[] effects = (Effect[]) list.toArray(new Effect[list.size()]);
                for (int i = effects.length - 1; i >= 0; i--) {
                    if (effects[i] != null) {
                        effects[i].move(this.step);
                    }
                }
            }
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    public final float getOffset() {
        return this.offset;
    }

    public final int nextX() {
        return this.positions[this.index][0] + RandomHelper.nextInt(-spacing, spacing);
    }

    public final int nextY() {
        int y = this.positions[this.index][1];
        // The lane advances after reading, so callers read nextX first for the same lane.
        this.index++;
        if (this.index > 2) {
            this.index = 0;
        }
        return y;
    }
}
