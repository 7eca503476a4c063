package com.lk.infected68.limbs;

/** Hit-reaction animation ids. */
public final class Anim {
    /**
     * These ids are plain ints. A new lying-down kind must also be added to isFall.
     */
    public static final int NONE = 0;
    public static final int DOWN = 1;        // knocked to the floor
    public static final int STAGGER = 2;     // staggers
    public static final int FACEPLANT = 3;   // falls flat face-down
    public static final int FLINCH = 4;      // brief flinch
    public static final int DOWN_BACK = 5;   // knocked flat on its back

    /** True for the animations that leave the mob lying on the floor. */
    public static boolean isFall(int kind) {
        return kind == DOWN || kind == FACEPLANT || kind == DOWN_BACK;
    }

    private Anim() {}
}
