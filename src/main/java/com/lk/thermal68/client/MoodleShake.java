package com.lk.thermal68.client;

import java.util.HashMap;
import java.util.Map;

/**
 * How far to nudge a moodle, and how long the nudge lasts when its state changes.
 *
 * The shake is a damped oscillation over a fixed wall-clock window rather than a count of frames,
 * so it plays out the same whatever the frame rate.
 */
public final class MoodleShake {

    private MoodleShake() {}

    /** How long a moodle stays in motion after its state changes. */
    static final float LENGTH_MS = 800f;

    /** Peak size of the shake. */
    static final float AMPLITUDE = 3.5f;

    /** Oscillations per second. */
    static final float SHAKES_PER_SECOND = 9f;

    /**
     * How long a new state has to hold before it counts, so changes landing close together
     * shake the card only once.
     */
    static final long SETTLE_MS = 120;

    /** How long a card must be unseen before its shake history is forgotten. */
    static final long GONE_MS = 600;

    /** One moodle kind's shake state. */
    private static final class Track {
        /**
         * Compared by identity, which suits enum constants such as MoodleStatus.
         */
        Object shown;       // the state currently on the card
        Object pending;     // a state we have seen but not yet trusted
        long pendingSince;  // when `pending` first appeared
        long lastSeen;      // to notice it has left the screen
        long shakeStart;
    }

    /**
     * One track per moodle class, never removed. A card that has been gone only resets when it is
     * next seen.
     */
    private static final Map<Class<?>, Track> TRACKS = new HashMap<>();

    /**
     * Tracks the state shown for a moodle kind and returns its shake offset for this frame.
     * A change starts a shake once it has held for {@link #SETTLE_MS}.
     */
    public static float offset(Class<?> kind, Object status) {
        long now = System.currentTimeMillis();
        Track t = TRACKS.computeIfAbsent(kind, k -> new Track());

        // lastSeen starts at 0, so the first call for a kind always takes this branch.
        if (now - t.lastSeen > GONE_MS) {
            // Unseen this long. The very first sighting opens on its state without shaking;
            // a card coming back forgets what it showed.
            boolean first = t.lastSeen == 0;
            // A returning card gets null, so its current state counts as a change and shakes once
            // it settles.
            t.shown = first ? status : null;
            t.pending = null;
        }
        t.lastSeen = now;

        if (status != t.shown) {
            // A state has to hold for SETTLE_MS before the card moves, so quick successive
            // changes settle into one shake for the state it actually landed on.
            if (status != t.pending) {
                t.pending = status;
                t.pendingSince = now;
            } else if (now - t.pendingSince >= SETTLE_MS) {
                t.shown = status;
                t.pending = null;
                t.shakeStart = now;
            }
        } else {
            // Flickering back to the shown state drops the pending change, so it never shakes.
            t.pending = null;
        }
        // shakeStart stays 0 until the first settled change, and 0 gives no offset.
        return offset(t.shakeStart);
    }

    /**
     * The damped shake for one that started at {@code start}, or 0 at rest.
     */
    public static float offset(long start) {
        if (start <= 0) return 0f;
        float t = (System.currentTimeMillis() - start) / LENGTH_MS;
        if (t < 0 || t >= 1) return 0f;
        float fade = (1f - t) * (1f - t);
        // t * LENGTH_MS / 1000 is the elapsed seconds, so 0.8 s at 9 per second is 7.2 swings.
        // Halfway through, the fade is 0.25.
        float wave = (float) Math.sin(t * LENGTH_MS / 1000f * SHAKES_PER_SECOND * Math.PI * 2);
        return AMPLITUDE * fade * wave;
    }
}
