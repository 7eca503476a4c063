/*
 * A 2D sprite for mini-game screens that keeps both current and previous position and opacity, so
 * drawing can blend between ticks, and that runs a queue of timed actions one after another. Each
 * tick first saves the current values as previous, adds speedX to x, and then steps only the head
 * action. When that action finishes it is removed and its callback runs, so actions built by the
 * static factories and chained with then play in sequence.
 */
package com.lk.locks68.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.util.Mth;

/** Movable sprite, to be used in mini-games. */
public class Sprite {
    /** Current position. */
    public float x, y;
    /** Previous position. */
    public float px, py;
    /** Current opacity. */
    public float alpha = 1;
    /**
     * The opacity at the previous tick, which alphaAt pairs with alpha.
     */
    public float palpha = 1;
    /** Speed along the x axis. */
    public float speedX;

    private final Deque<Action> actions = new ArrayDeque<>();

    public Sprite(float x, float y) { position(x, y); }

    /**
     * Setting the previous values too keeps a jump from being blended across a tick.
     */
    public Sprite position(float x, float y) { px = this.x = x; py = this.y = y; return this; }
    public Sprite alpha(float a) { palpha = alpha = a; return this; }

    public float x(float pt) { return Mth.m_14179_(pt, px, x); }
    public float y(float pt) { return Mth.m_14179_(pt, py, y); }
    public float alphaAt(float pt) { return Mth.m_14179_(pt, palpha, alpha); }

    public boolean busy() { return !actions.isEmpty(); }
    public Sprite then(Action a) { actions.add(a); return this; }
    public void clear() { actions.clear(); }
    public void tick() {
        // Previous values are saved before any change, so the blend covers only this tick's
        // movement.
        px = x; py = y; palpha = alpha;
        x += speedX;
        Action a = actions.peek();
        // The action leaves the queue before its callback runs, so the callback can queue or clear
        // actions freely.
        if (a != null && a.tick(this)) {
            actions.poll();
            if (a.done != null) a.done.run();
        }
    }

    public static abstract class Action {
        /**
         * left stays at -1 until the first tick, which then calls start, and the constructor makes
         * ticks at least 1.
         */
        protected int ticks, left = -1;
        Runnable done;
        Action(int ticks) { this.ticks = Math.max(1, ticks); }
        public Action whenDone(Runnable r) { done = r; return this; }
        boolean tick(Sprite s) {
            if (left < 0) { left = ticks; start(s); }
            // step gets indexes 0 to ticks - 1, and the last call returns true: with ticks = 3 it
            // steps 0, 1 and 2 and finishes on the third call.
            step(s, ticks - left);
            return --left <= 0;
        }
        void start(Sprite s) { }
        abstract void step(Sprite s, int tick);
    }

    public static Action moveBy(float dx, float dy, int ticks) {
        return new Action(ticks) { @Override void step(Sprite s, int tick) { s.x += dx / ticks; s.y += dy / ticks; } };
    }
    public static Action moveTo(float tx, float ty, int ticks) {
        // The deltas are taken from the position when the action starts, not when it is built, so
        // queued moves continue from wherever the previous one ended.
        return new Action(ticks) { float dx, dy; @Override void start(Sprite s) {
            dx = (tx - s.x) / ticks;
            dy = (ty - s.y) / ticks;
        } @Override void step(Sprite s, int tick) {
            s.x += dx; s.y += dy;
        } };
    }
    /**
     * Moves the sprite by {@code dx} along the x axis, starting slowly and speeding up.
     * @param dx total distance to move
     * @param ticks number of ticks to perform the operation
     */
    public static Action accelerate(float dx, int ticks) {
        // Step i adds dx * (2i + 1) / ticks², and the odd numbers sum to ticks², so the total is
        // exactly dx: dx = 9 and ticks = 3 add 1, 3 and 5.
        return new Action(ticks) { @Override void step(Sprite s, int tick) { s.x += dx * (2 * tick + 1) / (ticks * ticks); } };
    }
    /** Fades the opacity of the sprite to {@code a}. */
    public static Action fadeTo(float a, int ticks) {
        return new Action(ticks) { float da; @Override void start(Sprite s) { da = (a - s.alpha) / ticks; }
            // Each step keeps alpha within 0 to 1.
            @Override void step(Sprite s, int tick) { s.alpha = Mth.m_14036_(s.alpha + da, 0f, 1f); } };
    }

    /**
     * Changes nothing and only keeps the queue busy, which delays the next action by ticks.
     */
    public static Action waitTicks(int ticks) { return new Action(ticks) { @Override void step(Sprite s, int tick) { } }; }
}
