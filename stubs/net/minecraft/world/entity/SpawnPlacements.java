// Stand-in for Minecraft's SpawnPlacements: where mobs may spawn, by the rules registered for them.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;

public class SpawnPlacements {
    /** getPlacementType */
    public static Type m_21752_(EntityType<?> type) { return Type.ON_GROUND; }

    private static final java.util.Map<EntityType<?>, SpawnPredicate<?>> RULES = new java.util.HashMap<>();

    /** checkSpawnRules: the rule registered for the type; a type without one may spawn anywhere */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean m_217074_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        SpawnPredicate<T> rule = (SpawnPredicate<T>) RULES.get(type);
        return rule == null || rule.m_217080_(type, level, reason, pos, random);
    }

    /** Forge: the rule SpawnPlacementRegisterEvent gave a type. */
    public static <T extends Entity> void rule(EntityType<T> type, SpawnPredicate<T> rule) { RULES.put(type, rule); }

    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        /** test */
        boolean m_217080_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }
}
