/*
 * Moves a marker icon in two phases: in state 0 each update steps it left by stepX along a line
 * rising from trackY, for up to maxSteps steps or until it reaches limitY; state 1 then drifts it
 * by the shared speedFactor until a tick budget runs out. Callers set slope, speed, trackX,
 * trackY, limitY and maxSteps before the first update; with the default maxSteps of -1 the first
 * update goes straight to the landing branch. draw also retires it once x leaves the screen.
 */
package com.privozo.data;

import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class MoveTrack {
    public static int speedFactor = 0;
    private int x;
    private int y;
    private int limitY;
    private int slope;
    private int maxSteps;
    private int speed;
    private int stepX;
    private int pauseTicks;
    private int lastX;
    private int lastY;
    private boolean alive;
    private boolean done;
    public int state;
    private int trackX;
    private int trackY;
    private int anchorY;
    int tick;
    int maxTicks;

    public MoveTrack() {
        super();
        x = 0;
        y = 0;
        stepX = 40;
        pauseTicks = 0;
        lastX = 0;
        lastY = 0;
        alive = true;
        done = false;
        state = 0;
        maxSteps = -1;
        trackX = 0;
        trackY = 0;
        anchorY = 0;
        tick = 0;
        maxTicks = 5000;
    }

    public final void update() {
        switch (state) {
            case 0:
                if (tick < maxSteps) {
                    tick++;
                    trackX -= stepX;
                    x = trackX;
                    // Integer division happens before abs, and speed must be nonzero; e.g. slope
                    // 3, stepX 40, tick 2, speed 60 gives 240 / 60 = 4, so y = trackY - 4.
                    y = trackY - Math.abs(slope * stepX * tick / speed);
                    // Reaching limitY snaps y to 90 or 150 by DataUtil.state but keeps tick, so
                    // the state-1 budget starts from the step count.
                    if (y <= limitY) {
                        if (DataUtil.state == 3) {
                            y = 90;
                        } else {
                            y = 150;
                        }

                        state = 1;
                    }
                } else {
                    // Steps used up: a track that ended left of x = 0 adds one to the shared
                    // counter ints[16]; otherwise the counter drops by one but not below zero, and
                    // y is clamped to its floor with one more step left.
                    state = 1;
                    tick = 0;
                    if (x < 0) {
                        GameController.store.ints[16]++;
                    } else {
                        if (GameController.store.ints[16] > 0) {
                            GameController.store.ints[16]--;
                        }

                        if (DataUtil.state == 3) {
                            if (y > 90) {
                                y = 90;
                                x -= stepX;
                            }
                        } else if (y > 150) {
                            y = 150;
                            x -= stepX;
                        }
                    }
                }
                break;
            case 1:
                x += speedFactor;
                lastX = x;
                lastY = limitY;
                // tick grows by targetFps per update; at 30 it passes maxTicks of 5000 after 167
                // updates and the next update retires the track.
                if (tick < maxTicks) {
                    tick += GameCore.targetFps;
                } else {
                    alive = false;
                }
                break;
        }
    }

    public final void setSlope(int slope) {
        this.slope = slope;
    }

    public final void draw(Painter painter) {
        DrawUtil.drawIconAt(painter, 213, this.x, this.y);
        if (this.x > GameCore.screenWidth || this.x < 0) {
            this.alive = false;
        }

    }

    public final int getX() {
        return this.x;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final int getY() {
        return this.y;
    }

    public final void setTrackX(int trackX) {
        this.trackX = trackX;
    }

    public final boolean isAlive() {
        return this.alive;
    }

    public final void markDone() {
        this.done = true;
    }

    public final void setTrackY(int trackY) {
        this.trackY = trackY;
    }

    public final void setAnchorY(int value) {
        this.anchorY = value;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final boolean isDone() {
        return this.done;
    }

    public final int getStepX() {
        return this.stepX;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setLimitY(int limitY) {
        this.limitY = limitY;
    }

    public final void setMaxSteps(int steps) {
        this.maxSteps = steps;
    }
}
