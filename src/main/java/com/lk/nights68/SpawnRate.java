package com.lk.nights68;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.world.entity.MobCategory;

/**
 * Scales the spawn cap of the {@code MONSTER} mob category by a multiplier, relative to the
 * value it had when first changed. The change is made on the shared enum and lasts until
 * the game restarts.
 */
public final class SpawnRate {

    private SpawnRate() {}

    /** Vanilla CREATURE and AMBIENT caps, used to find the cap field. */
    private static final int CREATURE_BASE = 10;
    private static final int AMBIENT_BASE = 15;

    private static Field max;
    /**
     * Stays -1 until the cap field is found. After that it is fixed, so repeated calls scale from
     * the first value instead of compounding.
     */
    private static int original = -1;

    /** Set the hostile cap to the original value times {@code mult} (at least 1). */
    public static void apply(float mult) {
        try {
            if (max == null) {
                // find the cap field by value, whatever its mapped name: the int field that is
                // 10 for CREATURE and 15 for AMBIENT.
                for (Field f : MobCategory.class.getDeclaredFields()) {
                    // Only instance int fields can hold a per-category cap.
                    if (f.getType() != int.class || Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    // The first field matching both values is used.
                    if (f.getInt(MobCategory.CREATURE) == CREATURE_BASE && f.getInt(MobCategory.AMBIENT) == AMBIENT_BASE) {
                        max = f;
                        break;
                    }
                }
                if (max == null) return;                  // not found: leave it alone
                original = max.getInt(MobCategory.MONSTER); ///< MONSTER's cap before any change
            }
            // A cap of 70 with mult 0.5 gives 35; mult 0 still gives 1.
            int value = Math.max(1, Math.round(original * mult));
            max.setInt(MobCategory.MONSTER, value);
        } catch (Throwable t) {
            Nights68.LOGGER.warn("68 Nights: couldn't change the mob spawn rate ({})", t.toString());
        }
    }
}
