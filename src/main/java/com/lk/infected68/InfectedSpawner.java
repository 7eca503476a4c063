/*
 * Spawns packs of infected mobs around players from a server level-tick listener that runs once
 * every 20 game ticks in the overworld. Each player has a counter in the static TIMERS map, keyed
 * by UUID. When a player's counter fills and a random roll passes, caps on nearby infected and
 * nearby monsters are checked. trySpawn then asks pick for a weighted kind, tries up to eight
 * columns, and may use cave for an underground Crawler; each spot passes ok before spawn creates
 * the mob. register must run once to hook tick onto the Forge bus.
 */
package com.lk.infected68;

import com.lk.electrical68.grid.SpawnGuard;
import com.lk.infected68.entity.InfectedZombie;
import com.lk.infected68.entity.ZombieDog;
import com.lk.nights68.WorldSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Spawning for the infected mobs in the overworld. It runs on its own
 * player-anchored timer and spawns small packs around each player.
 * Hostile infected are held off settlements like other hostiles.
 * The Crawler may also spawn on a cave floor below the surface.
 */
public final class InfectedSpawner {

    private InfectedSpawner() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(InfectedSpawner::tick);
    }

    /**
     * Built on the first call to kinds() and then reused. Weights total 54 (25+12+15+2), so a
     * Runner comes up about 46% of the time and a dog under 4%.
     */
    private static List<Kind> kinds;

    private static List<Kind> kinds() {
        if (kinds == null) kinds = List.of(
                new Kind(InfectedEntities.RUNNER,     25, 1, 2, InfectedConfig.RUNNER_CHANCE),
                new Kind(InfectedEntities.SPITTER,    12, 1, 1, InfectedConfig.SPITTER_CHANCE),
                new Kind(InfectedEntities.CRAWLER,    15, 1, 1, InfectedConfig.CRAWLER_CHANCE),
                new Kind(InfectedEntities.ZOMBIE_DOG, 2, 2, 3, InfectedConfig.DOG_CHANCE));
        return kinds;
    }

    public static boolean isInfected(Entity e) {
        return e instanceof InfectedZombie || e instanceof ZombieDog;
    }

    /**
     * The body runs only in the END phase, on a ServerLevel, at a game time divisible by 20.
     */
    private static void tick(TickEvent.LevelTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END
                || !(ev.level instanceof ServerLevel level) || level.m_46467_() % 20 != 0) return;
        if (level.m_46472_() != Level.f_46428_) return;
        // Only when enabled and not a peaceful or no-mob-spawning world.
        WorldSettings w = WorldSettings.current();
        if (w != null && !w.infected) return;
        if (level.m_46791_() == Difficulty.PEACEFUL
                || !level.m_46469_().m_46207_(GameRules.f_46134_)) return;

        int cap = InfectedConfig.i(InfectedConfig.SPAWN_CAP, 3);
        if (cap <= 0) return;
        // Counts 20-tick passes, so the default of 20 fills a player's timer every 400 ticks. The
        // floor of 1 keeps a zero or negative setting firing on every pass.
        int every = Math.max(1, InfectedConfig.i(InfectedConfig.SPAWN_INTERVAL, 20));
        // The "Infected Priority" toggle lifts the ordinary-monster cap.
        boolean priority = w != null && w.infectedPriority;

        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            // merge starts an unseen player at 1. The counter resets to 0 as soon as it reaches
            // every, whether or not the roll or the spawn that follows succeeds.
            int t = TIMERS.merge(p.m_20148_(), 1, Integer::sum);
            if (t < every) continue;
            TIMERS.put(p.m_20148_(), 0);
            RandomSource r = level.m_213780_();
            if (r.m_188500_() >= InfectedConfig.d(InfectedConfig.SPAWN_ATTEMPT_CHANCE, 0.5)) continue;
            AABB near = p.m_20191_().m_82400_(NEAR);
            // Counts infected inside the player's box grown by NEAR on each side. This runs before
            // a pack is chosen, so a pack of up to three can push the total past cap.
            if (level.m_6249_((Entity) null, near, InfectedSpawner::isInfected).size() >= cap) continue;
            // Unless priority is set, the count of nearby Enemy monsters is held under the MONSTER
            // category's own limit.
            if (!priority && level.m_6249_((Entity) null, near,
                    e -> e instanceof Enemy && e.m_6095_().m_20674_() == MobCategory.MONSTER).size()
                    >= MobCategory.MONSTER.m_21608_()) continue;
            trySpawn(level, p, r);
        }
    }

    /**
     * Draws n in [0, total) and subtracts weights in list order until n goes negative. For
     * example, n=30 gives 30-25=5 and then 5-12=-7, so the Spitter is picked.
     */
    private static Kind pick(RandomSource r) {
        int total = 0;
        for (Kind k : kinds()) total += k.weight;
        int n = r.m_188503_(total);
        for (Kind k : kinds()) if ((n -= k.weight) < 0) return k;
        return kinds().get(0);
    }

    private static void trySpawn(ServerLevel level, ServerPlayer p, RandomSource r) {
        Kind k = pick(r);
        EntityType<? extends Mob> type = k.type.get();
        for (int attempt = 0; attempt < 8; attempt++) {
            double a = r.m_188500_() * Math.PI * 2;
            // d spans 24 to 64 blocks, so packs land outside the 24-block player check in ok.
            double d = 24 + r.m_188500_() * 40;
            int x = Mth.m_14107_(p.m_20185_() + Math.cos(a) * d);
            int z = Mth.m_14107_(p.m_20189_() + Math.sin(a) * d);
            if (!level.m_46805_(new BlockPos(x, 0, z))) continue;
            // Only a Crawler searches underground, and only when the random boolean comes up true.
            boolean underground = type == InfectedEntities.CRAWLER.get() && r.m_188499_();
            BlockPos pos;
            if (underground) {
                pos = cave(level, x, z, p, r);
            } else {
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                pos = new BlockPos(x, y, z);
            }
            if (pos == null || !ok(level, type, pos, r)) continue;
            // Pack size runs from min to max inclusive; for a dog, 2 + nextInt(2) gives 2 or 3.
            int n = k.min + r.m_188503_(k.max - k.min + 1);
            int spawned = 0;
            // Allows up to 3n tries to place n mobs. The first mob uses the already vetted pos.
            // Later ones shift by -3..3 in x and z, take the surface height (or keep the cave y),
            // and are checked again.
            for (int i = 0; i < n * 3 && spawned < n; i++) {
                BlockPos at = i == 0 ? pos : pos.m_7918_(r.m_188503_(7) - 3, 0, r.m_188503_(7) - 3);
                if (i > 0) at = new BlockPos(at.m_123341_(), underground ? at.m_123342_()
                        : level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                at.m_123341_(), at.m_123343_()), at.m_123343_());
                if (i > 0 && !ok(level, type, at, r)) continue;
                if (spawn(level, type, at, r)) spawned++;
            }
            // One placed mob ends the call; otherwise the next of the eight columns is tried.
            if (spawned > 0) return;
        }
    }

    /** A cave floor below the surface for the Crawler, near the player's height. */
    private static BlockPos cave(ServerLevel level, int x, int z, ServerPlayer p, RandomSource r) {
        // Example: surface 70 with the player at y 12 and a roll of 20 gives top = min(66, 40) =
        // 40 and y = min(40, 12+4) = 16. The scan then walks down at most 24 blocks, staying above
        // the bottom, looking for a floor block with two empty blocks above it. A null result
        // makes trySpawn drop the column.
        int top = Math.min(level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 4, 40);
        int y = Math.min(top, Mth.m_14107_(p.m_20186_()) + r.m_188503_(33) - 16);
        for (int i = 0; i < 24 && y > level.m_141937_() + 1; i++, y--) {
            BlockPos at = new BlockPos(x, y, z);
            if (level.m_8055_(at.m_7495_()).m_60804_(level, at.m_7495_())
                    && level.m_46859_(at) && level.m_46859_(at.m_7494_())) return at;
        }
        return null;
    }

    private static boolean ok(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos, RandomSource r) {
        if (!level.m_46739_(pos) || !level.m_6857_().m_61937_(pos)) return false;
        // Rejects any spot with a player within 24 blocks of its centre.
        if (level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 24, false) != null) return false;
        // Overworld biomes only, minus two excluded biomes.
        Holder<Biome> biome = level.m_204166_(pos);
        if (!biome.m_203656_(BiomeTags.f_215817_) || biome.m_203565_(Biomes.f_48215_)
                || biome.m_203565_(Biomes.f_220594_)) return false;
        if (!NaturalSpawner.m_47051_(SpawnPlacements.m_21752_(type), level, pos, type)) return false;
        if (!SpawnPlacements.m_217074_(type, level, MobSpawnType.NATURAL, pos, r)) return false;
        // Checks that the type's bounding box, centred on the block, fits without collision.
        if (!level.m_45772_(type.m_20585_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5))) return false;
        return !SpawnGuard.hostileBlocked(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    private static boolean spawn(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos, RandomSource r) {
        Mob mob = type.m_20615_(level);
        if (mob == null) return false;
        // Centres the mob on the block with a random yaw before its own spawn rules are checked.
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, r.m_188501_() * 360f, 0);
        if (!mob.m_5545_(level, MobSpawnType.NATURAL) || !mob.m_6914_(level)) return false;
        // Finalises with the local difficulty at pos before adding. The result reports whether the
        // level accepted the mob.
        mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        return level.m_7967_(mob);
    }

    private static final Map<UUID, Integer> TIMERS = new HashMap<>();
    /**
     * Half-size, in blocks, of the box used for both population counts.
     */
    private static final double NEAR = 96;

    /**
     * min and max bound the pack size inclusively; weight feeds pick.
     */
    private record Kind(Supplier<? extends EntityType<? extends Mob>> type, int weight, int min,
            int max, ForgeConfigSpec.DoubleValue chance) {}
}
