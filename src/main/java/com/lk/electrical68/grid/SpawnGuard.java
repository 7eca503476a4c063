package com.lk.electrical68.grid;

import com.lk.electrical68.E68Config;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Hostile spawns are refused near powered safe zones and, if enabled, near
 * powered lights.
 *
 * <p><b>Dwellers</b> are a fixed set of entity types keyed by registry id.
 * They are removed when standing within {@link #DWELLER_RADIUS} of a powered
 * safe zone.
 */
public final class SpawnGuard {
    /** Horizontal radius of a powered safe zone, in blocks. */
    public static final int SAFE_RADIUS = 32;

    /** Horizontal radius around a powered safe zone in which dwellers are not allowed. */
    public static final int DWELLER_RADIUS = 128;

    public static final int SPACING = 350;

    /** Registry ids of the dweller entity types. */
    public static final Set<String> DWELLERS = Set.of(
            "the_origin:the_origin",
            "goatman:goat_man",
            "spineclaw:spineclaw");

    private SpawnGuard() {}

    /** True for any entity type listed in {@link #DWELLERS}. */
    public static boolean isDweller(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // Types with no registry key are never dwellers. Ids are compared as the full
        // "namespace:path" string.
        return id != null && DWELLERS.contains(id.toString());
    }

    public static boolean isDweller(Entity e) {
        return isDweller(e.m_6095_());
    }

    /** Spawn placement: refuse if any powered safe zone is within range, or a powered light is close enough. */
    public static boolean hostileBlocked(ServerLevel level, double x, double y, double z) {
        GridData data = GridData.get(level);
        // Safe zones use horizontal distance only, so a zone blocks spawns at any height within
        // its 32-block circle.
        if (within(data.poweredSafeZones(), x, y, z, SAFE_RADIUS, true)) return true;
        // Powered lights suppress spawns within a configurable radius (full 3D distance).
        if (E68Config.safe(E68Config.SUPPRESS_SPAWNS_NEAR_LIGHTS, true) && !data.poweredLights().isEmpty())
            return within(data.poweredLights(), x, y, z,
                E68Config.safe(E68Config.LIGHT_SPAWN_RADIUS, 10), false);
        return false;
    }

    /** Hostile for movement purposes: Enemy interface OR monster category OR dweller. */
    public static boolean hostile(Entity e) {
        // Dwellers count as hostile even when their type is neither an Enemy nor in the monster
        // category.
        return e instanceof Enemy
            || e.m_6095_().m_20674_() == MobCategory.MONSTER
            || isDweller(e);
    }

    /** Horizontal-only check: inside the footprint of any powered safe zone. */
    public static boolean inSafeZone(ServerLevel level, double x, double z) {
        // The 0 for y has no effect because the check is flat.
        return within(GridData.get(level).poweredSafeZones(), x, 0, z, SAFE_RADIUS, true);
    }

    /** Removes dwellers standing within {@link #DWELLER_RADIUS} of a loaded, powered safe zone. */
    public static void sweepDwellers(ServerLevel level) {
        for (BlockPos p : GridData.get(level).poweredSafeZones()) {
            if (!level.m_46749_(p)) continue; // skip safe zones that aren't loaded
            // The box is a square around the 128-block circle, 257 blocks wide and covering the
            // full build height. The +1 takes in the far edge block. dwellerBlocked then cuts away
            // the corners.
            AABB box = new AABB(p.m_123341_() - DWELLER_RADIUS, level.m_141937_(), p.m_123343_() - DWELLER_RADIUS,
                p.m_123341_() + DWELLER_RADIUS + 1, level.m_151558_(), p.m_123343_() + DWELLER_RADIUS + 1);
            for (Entity e : level.m_6443_(Entity.class, box, SpawnGuard::isDweller))
                if (dwellerBlocked(level, e.m_20185_(), e.m_20186_(), e.m_20189_())) e.m_146870_();
        }
    }

    /** True if the position is horizontally within {@link #DWELLER_RADIUS} of a powered safe zone. */
    public static boolean dwellerBlocked(ServerLevel level, double x, double y, double z) {
        return within(GridData.get(level).poweredSafeZones(), x, y, z, DWELLER_RADIUS, true);
    }

    /**
     * Distances are measured from block centres (the +0.5), and y is ignored when flat is set.
     * Squared distances are compared: r = 32 gives r2 = 1024, so a point 20 east and 25 north (400
     * + 625 = 1025) is outside.
     */
    private static boolean within(Set<BlockPos> points, double x, double y, double z, int r, boolean flat) {
        if (points.isEmpty()) return false;
        double r2 = (double) r * r;
        for (BlockPos p : points) {
            double dx = p.m_123341_() + 0.5 - x;
            double dy = flat ? 0 : (p.m_123342_() + 0.5 - y);
            double dz = p.m_123343_() + 0.5 - z;
            if (dx * dx + dy * dy + dz * dz <= r2) return true;
        }
        return false;
    }
}
