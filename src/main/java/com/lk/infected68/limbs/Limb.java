/*
 * Six body parts whose fixed order sets the indexes into HitZones' box tables and the bits in skip
 * masks.
 */
package com.lk.infected68.limbs;

public enum Limb {
    HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG;

    public static final Limb[] ALL = values();

    /**
     * LEFT_ARM (ordinal 3) gives bit 8.
     */
    public int bit() { return 1 << ordinal(); }
    public boolean isArm() { return this == RIGHT_ARM || this == LEFT_ARM; }
    public boolean isLeg() { return this == RIGHT_LEG || this == LEFT_LEG; }

    /** +1 = right arm/leg, -1 = left arm/leg, 0 = head/body. */
    public int side() {
        return (this == RIGHT_ARM || this == RIGHT_LEG) ? 1
            : (this == LEFT_ARM || this == LEFT_LEG) ? -1 : 0;
    }

    /**
     * Indexes out of range fall back to BODY.
     */
    public static Limb of(int i) { return i >= 0 && i < ALL.length ? ALL[i] : BODY; }
}
