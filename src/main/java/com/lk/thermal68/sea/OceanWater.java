package com.lk.thermal68.sea;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.net.TraumaPacket;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The ocean and the storm: waves, rogue waves, cold water, sea ice, tides and
 * hurricanes. {@link #second(ServerPlayer, List)} is the once-a-second player pass.
 */
public final class OceanWater {

    private OceanWater() {}

    /**
     * This second's surface flow: [flow x, flow z, wave strength, wave direction, wind x,
     * wind z, unused].
     */
    public static float[] flow(ServerPlayer player) {
        // Players with no entry get the shared ZERO array, so callers must not write into the
        // returned array.
        return FLOW.getOrDefault(player.m_20148_(), ZERO);
    }

    private static final float[] ZERO = new float[7];
    private static final java.util.Map<java.util.UUID, float[]> FLOW =
            new java.util.HashMap<>();
    /** Thin-ice state: player → [creak armed, seconds since the creak]. */
    private static final java.util.Map<java.util.UUID, int[]> ICE =
            new java.util.HashMap<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(OceanWater::levelTick);
        MinecraftForge.EVENT_BUS.addListener(OceanWater::fall);
        MinecraftForge.EVENT_BUS.addListener(OceanWater::commands);
        // Logout drops both per-player maps, so they hold only players who are online.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            FLOW.remove(e.getEntity().m_20148_());
            ICE.remove(e.getEntity().m_20148_());
        });
    }

    // -------------------------------------------------------------------------------
    // Biome and weather queries
    // -------------------------------------------------------------------------------

    /** Open ocean biome. */
    static boolean seaBiome(Holder<Biome> b) {
        return b.m_203656_(BiomeTags.f_207603_) || b.m_203656_(BiomeTags.f_207602_);
    }

    /** Coast: open ocean or beach. */
    static boolean coast(Holder<Biome> b) {
        return seaBiome(b) || b.m_203656_(BiomeTags.f_207604_);
    }

    /** Tide level in [-1, 1]: sinusoidal on a 12000-tick cycle, pinned high during a
        hurricane. */
    public static double tide(Level level) {
        // A hurricane pins the tide at 1, above the 0.55 high-tide threshold, so shores flood for
        // the storm's length.
        if (Storm.active(level)) return 1;
        // floorMod keeps the phase in [0, 12000) for any time; example: 3000 gives sin(π/2) = 1
        // (high), 9000 gives -1 (low).
        return Math.sin(2 * Math.PI * Math.floorMod(level.m_46468_(), 12000L) / 12000.0);
    }

    // -------------------------------------------------------------------------------
    // Cold water
    // -------------------------------------------------------------------------------

    /** Water temperature rate for a player in water: the abyss chill first, then by
        biome when `water_temp` is on. Zero out of water. */
    public static float waterChill(Player player) {
        if (!player.m_20069_()) return 0;
        float abyss = com.lk.thermal68.sea.abyss.Abyss.deepChill(player);
        // Any non-zero abyss value wins outright, even with water_temp off.
        if (abyss != 0) return abyss;
        if (!SeaTypes.on("water_temp")) return 0;
        Holder<Biome> b = player.m_9236_().m_204166_(player.m_20183_());
        // The first matching biome decides; the rest are not checked.
        if (b.m_203565_(Biomes.f_48211_) || b.m_203565_(Biomes.f_48172_)
                || b.m_203565_(Biomes.f_48212_)) return -5;
        if (b.m_203565_(Biomes.f_48168_) || b.m_203565_(Biomes.f_48171_)) return -3;
        if (b.m_203565_(Biomes.f_48166_)) return 2;
        if (b.m_203565_(Biomes.f_48167_) || b.m_203565_(Biomes.f_48170_)) return 1;
        if (b.m_203565_(Biomes.f_48225_)) return -1;
        return 0;
    }

    // -------------------------------------------------------------------------------
    // The moodle + the second's work
    // -------------------------------------------------------------------------------

    /** Unit vector from open water toward the coast, from a horizontal land census around
        the point (nearest dry land per direction, inverse-distance weighted) — null when no
        land is nearby. */
    static net.minecraft.world.phys.Vec3 landward(ServerLevel level, BlockPos at,
                                                  int maxDist) {
        double x = 0, z = 0;
        int sea = level.m_5736_();
        for (int i = 0; i < 8; i++) {
            double a = 2 * Math.PI * i / 8;
            for (int d = 4; d <= maxDist; d += 4) {
                int x2 = at.m_123341_() + (int) Math.round(Math.cos(a) * d);
                int z2 = at.m_123343_() + (int) Math.round(Math.sin(a) * d);
                // Don't probe into unloaded chunks.
                if (!level.m_46805_(new BlockPos(x2, 0, z2))) break;
                int s = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x2, z2);
                BlockPos ground = new BlockPos(x2, s - 1, z2);
                // The first probe with its surface at or above sea level and no fluid in the top
                // block counts as dry land; only that nearest one is used per direction.
                if (s >= sea && level.m_6425_(ground).m_76178_()) {
                    // Weighting by 1/d favours near land: shore 4 blocks east and 20 blocks west
                    // gives x = 0.25 - 0.05 = 0.2, normalised to due east.
                    x += Math.cos(a) / d;
                    z += Math.sin(a) / d;
                    break;
                }
            }
        }
        // Land found in opposite directions cancels out; below 1e-6 there is no usable direction,
        // so null rather than normalising a near-zero vector.
        if (x * x + z * z < 1e-6) return null;
        return new net.minecraft.world.phys.Vec3(x, 0, z).m_82541_();
    }

    private static boolean atSurface(Player player) {
        BlockPos head = BlockPos.m_274561_(player.m_20185_(),
                player.m_20188_() + 0.6, player.m_20189_());
        return player.m_20069_() && player.m_9236_().m_6425_(head).m_76178_();
    }

    /** One moodle-cadence (1 Hz) pass: waves, rogue waves, cold water, sea ice and the
        hurricane's wind and wreckage. */
    static void second(ServerPlayer player, List<TraumaPacket.M> out) {
        ServerLevel level = player.m_284548_();
        net.minecraft.util.RandomSource r = player.m_217043_();
        Holder<Biome> biome = level.m_204166_(player.m_20183_());
        boolean ocean = seaBiome(biome);
        boolean coast = coast(biome);
        boolean thunder = level.m_46470_();
        boolean rain = level.m_46758_(player.m_20183_().m_6630_(2));
        boolean storm = Storm.active(level);
        float fx = 0, fz = 0, wave = 0, waveDir = 0, wx = 0, wz = 0;
        Boat boat = player.m_20202_() instanceof Boat b ? b : null;
        boolean onSea = player.m_20069_() || boat != null;

        // Waves at the surface or in a boat along the coast; rough weather can flip the boat.
        if (SeaTypes.on("waves") && coast && (atSurface(player) || boat != null)) {
            wave = storm ? 1.0F : thunder ? 0.7F : rain ? 0.35F : 0.12F;
            // The seed cell is 77 by day, so the wave direction holds for the whole day and
            // changes at each 24000-tick boundary.
            waveDir = (float) cellAngle(level, 77, (int) (level.m_46468_() / 24000L));
            // Per pass, a boat in the wave zone flips with 5% odds in a hurricane, 2% in a
            // thunderstorm, and never in calm weather or plain rain.
            if (boat != null && (storm || thunder) && r.m_188501_() < (storm ? 0.05F : 0.02F))
                capsize(player, boat, "A wave flips your boat!");
        }

        // Rogue (freak) waves — open sea in a thunderstorm or hurricane.
        if (SeaTypes.on("rogue_waves") && ocean && onSea && (thunder || storm)
                && r.m_188501_() < (storm ? 0.025F : 0.004166667F))
            rogue(player, boat);

        // Cold water: level 2 when cold, 3 when freezing.
        float cold = waterChill(player);
        // Only values of -3 or below show the moodle: -3 gives level 2, -5 gives level 3; warmer
        // values add nothing.
        if (cold <= -3) out.add(new TraumaPacket.M("cold_water", cold <= -5 ? 3 : 2,
                cold <= -5 ? "Freezing Water" : "Cold Water",
                List.of("The water's stealing your body heat.",
                        "A full wetsuit keeps it off.")));

        // Sea ice — thin ice on frozen biome water (see {@link #ice}).
        ice(player, level, r, out);

        // Hurricane: on exposed ground near the sea the wind pushes you, and docks
        // nearby get wrecked now and then.
        if (storm && SeaTypes.on("hurricanes")) {
            out.add(new TraumaPacket.M("storm", 3, "Hurricane", List.of(
                    "Get off the water and away from the shore.",
                    "Waves, wind and high water.")));
            if (!player.m_20069_() && player.m_20096_()
                    && level.m_45527_(player.m_20183_().m_7494_()) && nearSea(level, player.m_20183_())) {
                double a = Storm.windAngle(level);
                wx = (float) Math.cos(a) * 0.02F;
                wz = (float) Math.sin(a) * 0.02F;
            }
            // At one pass per 20 ticks, one pass falls in each 20-tick window of every 200, so
            // docks are tried about once every 10 seconds.
            if (player.f_19797_ % 200 < 20) wreckDocks(level, player.m_20183_(), r);
        }
        // The entry is replaced every pass, so flow reports only this second; wave and wind stay 0
        // whenever their conditions fail.
        FLOW.put(player.m_20148_(), new float[]{fx, fz, wave, waveDir, wx, wz, 0.0F});
    }

    // -------------------------------------------------------------------------------
    // Near the sea
    // -------------------------------------------------------------------------------

    /** True if the spot is near the sea: in an ocean or beach biome, or 24 blocks away
        from one in any of eight directions. */
    static boolean nearSea(ServerLevel level, BlockPos at) {
        if (coast(level.m_204166_(at))) return true;
        for (int i = 0; i < 8; i++) {
            double a = 2 * Math.PI * i / 8.0;
            // The int cast truncates, so diagonal probes land 16 blocks along each axis (24 ×
            // 0.707 = 16.97), slightly nearer than the straight ones.
            if (coast(level.m_204166_(at.m_7918_((int) (Math.cos(a) * 24),
                    0, (int) (Math.sin(a) * 24))))) return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------------
    // Rip currents
    // -------------------------------------------------------------------------------

    /** Rip currents — sampled per 16×16 cell from the world seed: about 20% of cells
        near a beach. */
    private static boolean ripHere(ServerLevel level, BlockPos at) {
        long h = level.m_7328_() ^ (at.m_123341_() >> 4) * 734287L
                + (at.m_123343_() >> 4) * 912931L ^ 0x51ceL;
        return net.minecraft.util.RandomSource.m_216335_(h).m_188501_() < 0.2f
                && nearBeach(level, at);
    }

    private static boolean nearBeach(ServerLevel level, BlockPos at) {
        for (int dx = -24; dx <= 24; dx += 12)
            for (int dz = -24; dz <= 24; dz += 12)
                if (level.m_204166_(at.m_7918_(dx, 0, dz))
                        .m_203656_(BiomeTags.f_207604_)) return true;
        return false;
    }

    /** A seeded angle in [0, 2π) for one cell, fixed by the world seed. */
    private static double cellAngle(ServerLevel level, int cx, int cz) {
        long h = level.m_7328_() ^ cx * 341873128712L + cz * 132897987541L ^ 0xC0FFEEL;
        // The same seed and cell always give the same angle.
        return net.minecraft.util.RandomSource.m_216335_(h).m_188500_() * Math.PI * 2;
    }

    static String compass(double angle) {
        String[] players = {"east", "south-east", "south", "south-west",
                "west", "north-west", "north", "north-east"};
        // floorMod wraps negative and full-turn angles: π/2 gives index 2, "south", and -π/4 gives
        // 7, "north-east".
        int i = Math.floorMod((int) Math.round(angle / (Math.PI / 4)), 8);
        return players[i];
    }

    /** Flip a boat: toss the rider into the water with it. */
    private static void capsize(ServerPlayer player, Boat boat, String msg) {
        boat.m_20153_();
        boat.m_20256_(boat.m_20184_().m_82520_(0, 0.3, 0));
        player.m_5997_(0, 0.2, 0);   // they fall in
        player.f_19864_ = true;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
                player.m_20189_(), SoundEvents.f_11917_, SoundSource.PLAYERS, 1.2F, 0.8F);
        player.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED), true);
    }

    /** A freak wave hits whoever's at or on the water: shove them (boats capsize),
        a heavy splash, and some of their air gone. */
    private static void rogue(ServerPlayer player, Boat boat) {
        ServerLevel level = player.m_284548_();
        double a = player.m_217043_().m_188500_() * Math.PI * 2;
        if (boat != null) capsize(player, boat, "A rogue wave hits!");
        // The shove has a horizontal size of 1.1 in a random direction, applied after any capsize
        // so both pushes stack.
        player.m_5997_(Math.cos(a) * 1.1, 0.5, Math.sin(a) * 1.1);
        player.f_19864_ = true;
        level.m_6263_(null, player.m_20185_(), player.m_20186_(),
                player.m_20189_(), SoundEvents.f_11917_, SoundSource.WEATHER, 2.0F, 0.5F);
        level.m_8767_(ParticleTypes.f_123769_, player.m_20185_(),
                player.m_20186_() + 1, player.m_20189_(), 120, 2.0, 1, 2.0, 0.4);
        // The value drops by 60, floored at 0 rather than going negative.
        player.m_20301_(Math.max(0, player.m_20146_() - 60));
        player.m_5661_(Component.m_237113_("A rogue wave crashes over you!")
                .m_130940_(ChatFormatting.RED), true);
    }

    // -------------------------------------------------------------------------------
    // Sea ice — thin ice on frozen biome water
    // -------------------------------------------------------------------------------

    /** Ice over water in one of the cold water biomes. */
    private static boolean seaIce(Level level, BlockPos ice) {
        if (!(level.m_8055_(ice).m_60713_(Blocks.f_50126_)
                && level.m_6425_(ice.m_7495_()).m_205070_(FluidTags.f_13131_))) return false;
        Holder<Biome> b = level.m_204166_(ice);
        return b.m_203565_(Biomes.f_48211_) || b.m_203565_(Biomes.f_48172_)
                || b.m_203565_(Biomes.f_48212_) || b.m_203565_(Biomes.f_48168_)
                || b.m_203565_(Biomes.f_48171_);
    }

    /** Moodle-cadence pass: standing on sea ice shows the moodle and, unless sneaking,
        may crack it. The creak wears off after 10 seconds. */
    private static void ice(ServerPlayer player, ServerLevel level,
                            net.minecraft.util.RandomSource r, List<TraumaPacket.M> out) {
        int[] state = ICE.computeIfAbsent(player.m_20148_(), u -> new int[2]);
        state[1]++;
        // The counter rises once per pass even with sea ice off or off the ice; after 10 passes
        // without a second crack the armed creak is cleared.
        if (state[1] > 10) state[0] = 0;   // the creak wears off
        if (!SeaTypes.on("sea_ice") || !player.m_20096_()) return;
        BlockPos under = player.m_20183_().m_7495_();
        if (!seaIce(level, under)) return;
        out.add(new TraumaPacket.M("ice", 2, "Thin Ice", List.of(
                "Open water underneath.",
                "Sneak to spread your weight; don't run or jump.")));
        // Sneaking still shows the moodle but never cracks the ice.
        if (player.m_6144_()) return;   // spread your weight
        // Chance to crack: higher when sprinting or in heavy armour.
        float p = player.m_20142_() ? 0.12F : 0.025F;
        // Example: sprinting gives 0.12, and at 12 or more the rate becomes 0.192; walking goes
        // from 0.025 to 0.04.
        if (player.m_21230_() >= 12) p *= 1.6F;
        if (r.m_188501_() < p) crack(player, level, under);
    }

    /** Stage one is the warning creak the player can hear and react to; stage two opens
        the ice around the player. */
    private static void crack(ServerPlayer player, ServerLevel level, BlockPos under) {
        int[] state = ICE.computeIfAbsent(player.m_20148_(), u -> new int[2]);
        if (state[0] == 0) {
            state[0] = 1;
            // The timer restarts at the creak, so the 10-second grace counts from the warning.
            state[1] = 0;
            level.m_5594_(null, under, SoundEvents.f_11985_, SoundSource.BLOCKS, 1.4F, 0.5F);
            player.m_5661_(Component.m_237113_("The ice creaks under you...")
                    .m_130940_(ChatFormatting.GOLD), true);
            return;
        }
        state[0] = 0;
        // The 3×3 hole: the block under you always goes, neighbours with 60% odds.
        net.minecraft.util.RandomSource r = player.m_217043_();
        for (int ix = -1; ix <= 1; ix++) for (int iz = -1; iz <= 1; iz++) {
            BlockPos ip = under.m_7918_(ix, 0, iz);
            // Each block is checked again with seaIce, so only ice over water in the cold biomes
            // becomes water; the centre goes whenever it still qualifies.
            if ((ix == 0 && iz == 0 || r.m_188501_() < 0.6F) && seaIce(level, ip))
                level.m_7731_(ip, net.minecraft.world.level.block.Blocks.f_49990_
                        .m_49966_(), 3);
        }
        level.m_5594_(null, under, SoundEvents.f_11983_, SoundSource.BLOCKS, 1.5F, 0.6F);
        player.m_5661_(Component.m_237113_("The ice gives way!")
                .m_130940_(ChatFormatting.RED), true);
    }

    /** A fall of 2+ blocks onto sea ice, not sneaking, breaks it 60% of the time. */
    private static void fall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getDistance() < 2 || player.m_6144_() || !SeaTypes.on("sea_ice")) return;
        BlockPos under = player.m_20183_().m_7495_();
        if (!seaIce(player.m_9236_(), under)) return;
        // Values above 0.6 leave the ice whole, so about 60% of qualifying falls break it.
        if (player.m_217043_().m_188501_() > 0.6F) return;   // the ice sometimes takes the landing
        // Arming first makes crack skip the creak stage and open the hole on this landing.
        ICE.computeIfAbsent(player.m_20148_(), u -> new int[2])[0] = 1;
        crack(player, player.m_284548_(), under);   // armed, so it breaks at once
    }

    // -------------------------------------------------------------------------------
    // Level tick: tides and the hurricane
    // -------------------------------------------------------------------------------

    private static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || level.m_46472_() != Level.f_46428_) return;
        if (level.m_46467_() % 100 == 0) Storm.update(level);
        // Tides, once a second near each player: high or low tide reshapes the shore,
        // otherwise earlier changes are restored.
        if (level.m_46467_() % 20 != 9) return;
        boolean tide_on = SeaTypes.on("tides");
        Tides tides = Tides.get(level);
        double tide = tide(level);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) continue;
            // Between 0.3 and 0.55 in either direction nothing runs: no restore and, because work
            // gets two false flags, no change either.
            if (!tide_on || Math.abs(tide) < 0.3) {
                tides.restoreNear(level, player.m_20183_(), 32, 16);
                continue;
            }
            if (!coast(level.m_204166_(player.m_20183_()))
                    && !nearSea(level, player.m_20183_())) continue;
            tides.work(level, player.m_20183_(), tide > 0.55, tide < -0.55, level.m_213780_());
        }
    }

    /** High tide floods shore ground next to water; low tide turns shallow water at the
        shore's edge into sand. Every changed block is recorded and restored later. */
    public static final class Tides extends SavedData {
        /** Changed positions → original block state ids. */
        final java.util.Map<Long, Integer> was = new java.util.HashMap<>();

        static Tides get(ServerLevel level) {
            return level.m_8895_().m_164861_(Tides::load, Tides::new, "thermal68_tides");
        }

        static Tides load(CompoundTag tag) {
            Tides t = new Tides();
            // Keys and values are parallel arrays; on a length mismatch the extra entries are
            // dropped.
            long[] k = tag.m_128467_("k");
            int[] v = tag.m_128465_("v");
            for (int i = 0; i < Math.min(k.length, v.length); i++)
                t.was.put(k[i], v[i]);
            return t;
        }

        @Override
        public net.minecraft.nbt.CompoundTag m_7176_(net.minecraft.nbt.CompoundTag tag) {
            long[] k = new long[was.size()];
            int[] v = new int[was.size()];
            int i = 0;
            // Both arrays are filled in one pass, so index i pairs a key with its value.
            for (var e : was.entrySet()) {
                k[i] = e.getKey();
                v[i++] = e.getValue();
            }
            tag.m_128388_("k", k);
            tag.m_128385_("v", v);
            return tag;
        }

        private static boolean shoreGround(net.minecraft.world.level.block.state.BlockState s) {
            return s.m_204336_(net.minecraft.tags.BlockTags.f_13029_)
                    || s.m_60713_(Blocks.f_49994_);
        }

        void work(ServerLevel level, BlockPos center, boolean high, boolean low,
                  net.minecraft.util.RandomSource r) {
            if (!high && !low) return;
            int seaY = level.m_5736_() - 1;
            int changed = 0;
            // At most 28 samples and 10 changes per call bound the work per player per second.
            for (int i = 0; i < 28 && changed < 10; i++) {
                // Offsets run from -20 to 20, a 41×41 square at one block below sea level.
                BlockPos p = new BlockPos(center.m_123341_() + r.m_188503_(41) - 20, seaY,
                        center.m_123343_() + r.m_188503_(41) - 20);
                // Skipping positions already in the map keeps the first recorded state; recording
                // a second change would overwrite the true original with tide-made water or sand,
                // and restore would then bring back the wrong block.
                if (!level.m_46805_(p) || was.containsKey(p.m_121878_())
                        || !coast(level.m_204166_(p))) continue;
                var s = level.m_8055_(p);
                if (high) {
                    if (shoreGround(s) && level.m_8055_(p.m_7494_()).m_60795_()) {
                        boolean wet = false;
                        for (var d : net.minecraft.core.Direction.Plane.HORIZONTAL)
                            if (level.m_8055_(p.m_121945_(d)).m_60713_(Blocks.f_49990_)
                                    && level.m_6425_(p.m_121945_(d)).m_76170_()) wet = true;
                        if (wet) {
                            was.put(p.m_121878_(), net.minecraft.world.level.block.Block.m_49956_(s));
                            level.m_7731_(p, Blocks.f_49990_.m_49966_(), 3);
                            changed++;
                        }
                    }
                } else if (s.m_60713_(Blocks.f_49990_) && level.m_6425_(p).m_76170_()
                        && shoreGround(level.m_8055_(p.m_7495_()))) {
                    boolean edge = false;
                    for (var d : net.minecraft.core.Direction.Plane.HORIZONTAL)
                        if (shoreGround(level.m_8055_(p.m_121945_(d)))
                                && level.m_8055_(p.m_121945_(d).m_7494_()).m_60795_()) edge = true;
                    if (edge) {
                        was.put(p.m_121878_(), net.minecraft.world.level.block.Block.m_49956_(s));
                        level.m_7731_(p, Blocks.f_49992_.m_49966_(), 3);
                        changed++;
                        // Now and then the outgoing tide strands a catch.
                        if (r.m_188501_() < 0.05f) {
                            net.minecraft.world.item.ItemStack catchIt =
                                    r.m_188501_() < 0.1f
                                            ? new net.minecraft.world.item.ItemStack(
                                            net.minecraft.world.item.Items.f_42715_)
                                            : new net.minecraft.world.item.ItemStack(com.lk.nights68.SeaTypes
                                                    .on("fishing") ? com.lk.thermal68.sea.SeaFood.ITEMS
                                                    .get("sardine").get()
                                                    : net.minecraft.world.item.Items.f_42526_);
                            level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level,
                                    p.m_123341_() + 0.5, p.m_123342_() + 1.1,
                                    p.m_123343_() + 0.5, catchIt));
                        }
                    }
                }
            }
            // Marked dirty only when something changed, so idle passes do not force a save.
            if (changed > 0) m_77762_();
        }

        void restoreNear(ServerLevel level, BlockPos center, int radius, int perTick) {
            if (was.isEmpty()) return;
            int done = 0;
            var it = was.entrySet().iterator();
            // Only restored entries count toward perTick; entries outside the radius or in
            // unloaded chunks are passed over and stay for a later call near them.
            while (it.hasNext() && done < perTick) {
                var e = it.next();
                BlockPos p = BlockPos.m_122022_(e.getKey());
                if (Math.abs(p.m_123341_() - center.m_123341_()) > radius
                        || Math.abs(p.m_123343_() - center.m_123343_()) > radius
                        || !level.m_46805_(p)) continue;
                var orig = net.minecraft.world.level.block.Block.m_49803_(e.getValue());
                var now = level.m_8055_(p);
                // Only revert what's still tide's work — a builder may have edited since.
                if (orig.m_60713_(Blocks.f_49990_) ? now.m_60713_(Blocks.f_49992_)
                        : now.m_60713_(Blocks.f_49990_))
                    level.m_7731_(p, orig, 3);
                // The entry is dropped even when the block was not reverted, so a spot someone
                // rebuilt is forgotten rather than retried.
                it.remove();
                done++;
            }
            if (done > 0) m_77762_();
        }
    }

    /** The hurricane clock — rolled once each morning (1 in 50, 1 in 25 in sub-seasons
        3 to 8), announced, then started 11000 ticks later for 24000–48000 ticks.
        {@link #update} runs every 5 seconds; the state lives in the overworld data. */
    public static final class Storm extends SavedData {
        /** Storm start game time; 0 = none scheduled. */
        long startAt;
        long until;
        /** Last day already rolled on (once per day). */
        long rolledDay = -1;
        boolean announced;

        static Storm get(ServerLevel level) {
            return level.m_8895_().m_164861_(Storm::load, Storm::new, "thermal68_hurricane");
        }

        static Storm load(CompoundTag tag) {
            Storm s = new Storm();
            s.startAt = tag.m_128454_("start");
            s.until = tag.m_128454_("until");
            s.rolledDay = tag.m_128454_("rolled");
            s.announced = tag.m_128471_("announced");
            return s;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128356_("start", startAt);
            tag.m_128356_("until", until);
            tag.m_128356_("rolled", rolledDay);
            tag.m_128379_("announced", announced);
            return tag;
        }

        /** Is a hurricane raging? Always read from the overworld; false off the server. */
        static boolean active(Level level) {
            if (!(level instanceof ServerLevel sl)) return false;
            ServerLevel over = sl.m_7654_().m_129783_();
            Storm s = get(over);
            return s.until > over.m_46467_() && s.startAt <= over.m_46467_()
                    && s.startAt > 0;
        }

        /** The wind angle: turns 45° every 2400 ticks. */
        static double windAngle(Level level) {
            // Example: time 4800 gives step 2, π/2; the eight steps repeat every 19200 ticks.
            return level.m_46467_() / 2400L % 8 * (Math.PI / 4);
        }

        static void broadcast(net.minecraft.server.MinecraftServer server, String msg,
                              ChatFormatting color) {
            for (ServerPlayer p : server.m_6846_().m_11314_())
                p.m_213846_(Component.m_237113_(msg).m_130940_(color));
        }

        static void start(ServerLevel level, int durTicks) {
            Storm s = get(level);
            s.startAt = level.m_46467_();
            s.until = level.m_46467_() + durTicks;
            // Marked announced here so update does not broadcast the hit a second time.
            s.announced = true;
            s.m_77762_();
            level.m_8606_(0, durTicks, true, true);   // rain + thunder with the waves
            broadcast(level.m_7654_(), "The hurricane hits! Stay off the water and away from the shore.", ChatFormatting.DARK_RED);
        }

        static void stop(ServerLevel level) {
            Storm s = get(level);
            boolean was = s.until > level.m_46467_();
            // rolledDay is left as is, so a stopped storm cannot be rerolled the same day.
            s.startAt = 0;
            s.until = 0;
            s.m_77762_();
            if (was) broadcast(level.m_7654_(), "The hurricane has passed.", ChatFormatting.GREEN);
        }

        static void update(ServerLevel level) {
            Storm s = get(level);
            long now = level.m_46467_();
            // Config off: a running storm is called off at the next pass.
            if (!SeaTypes.on("hurricanes")) {
                if (s.until > now) stop(level);
                return;
            }
            // Scheduled but not started yet.
            if (s.startAt > now) return;
            // The checks run in order: config off, not yet started, running, ended, roll; a
            // running or just-ended storm therefore never triggers a new roll that pass.
            if (s.startAt > 0 && s.until > now) {
                if (!s.announced) {
                    s.announced = true;
                    s.m_77762_();
                    broadcast(level.m_7654_(), "The hurricane hits! Stay off the water and away from the shore.", ChatFormatting.DARK_RED);
                }
                // Hold it: if the thunder stopped, put the storm back.
                if (!level.m_46470_())
                    level.m_8606_(0, (int) (s.until - now), true, true);
                return;
            }
            // The storm is over: end it.
            if (s.startAt > 0) {
                stop(level);
                broadcast(level.m_7654_(), "The hurricane has passed.", ChatFormatting.GREEN);
                return;
            }
            long day = level.m_46468_() / 24000L;
            long tod = Math.floorMod(level.m_46468_(), 24000L);
            // The roll window is the first 2000 ticks of the day; update runs every 100 ticks, so
            // about 20 passes fall inside it, and rolledDay limits the roll to the first.
            if (tod <= 2000 && s.rolledDay != day) {
                s.rolledDay = day;
                s.m_77762_();
                int sub = com.lk.thermal68.Seasons.subSeason(level);
                int rollMax = 50;
                if (sub >= 3 && sub <= 8) rollMax = 25;
                // A roll of exactly 0 schedules a storm: 1 in 50 (2%) normally, 1 in 25 (4%) in
                // sub-seasons 3 to 8.
                if (level.m_213780_().m_188503_(rollMax) != 0) return;
                s.startAt = now + 11000;
                // The random part is 0 to 23999, so a storm lasts 24000 to 47999 ticks; with the
                // 11000-tick lead, a roll at time 1000 starts at 12000.
                s.until = s.startAt + 24000 + level.m_213780_().m_188503_(24000);
                s.announced = false;
                broadcast(level.m_7654_(), "Storm warning: a hurricane is coming in off the sea tonight. " +
                        "Get off the water and away from the shore.", ChatFormatting.GOLD);
            }
        }
    }

    /** Up to six random tries within 12 blocks around sea level: the first matching block
        next to water that passes a 25% roll is broken with drops. */
    private static void wreckDocks(ServerLevel level, BlockPos at,
                                   net.minecraft.util.RandomSource r) {
        int sea = level.m_5736_();
        for (int i = 0; i < 6; i++) {
            // X and z vary by -12 to 12, y from one below sea level to three above.
            BlockPos p = new BlockPos(at.m_123341_() + r.m_188503_(25) - 12,
                    sea - 1 + r.m_188503_(5), at.m_123343_() + r.m_188503_(25) - 12);
            var s = level.m_8055_(p);
            if (!(s.m_204336_(net.minecraft.tags.BlockTags.f_13090_)
                    || s.m_204336_(net.minecraft.tags.BlockTags.f_13097_)
                    || s.m_204336_(net.minecraft.tags.BlockTags.f_13098_)
                    || s.m_204336_(net.minecraft.tags.BlockTags.f_13096_))) continue;
            // Water counts in any of the six directions, including above and below.
            boolean water = java.util.Arrays.stream(net.minecraft.core.Direction.values())
                    .anyMatch(d -> level.m_6425_(p.m_121945_(d)).m_205070_(FluidTags.f_13131_));
            // A break ends the call, so at most one block is wrecked per call.
            if (water && r.m_188501_() <= 0.25f) {
                level.m_46961_(p, true);
                return;
            }
        }
    }

    private static void commands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // Permission level 2 is required; start gives a fixed 24000-tick storm, and stop
        // broadcasts only if one was running.
        d.register(Commands.m_82127_("68sea").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("hurricane")
                        .then(Commands.m_82127_("start").executes(c -> {
                            Storm.start(c.getSource().m_81377_().m_129783_(), 24000);
                            return 1;
                        }))
                        .then(Commands.m_82127_("stop").executes(c -> {
                            Storm.stop(c.getSource().m_81377_().m_129783_());
                            return 1;
                        })))
                .then(Commands.m_82127_("status").executes(c -> {
                    ServerLevel lvl = c.getSource().m_81377_().m_129783_();
                    double t = tide(lvl);
                    String tideLabel = t > 0.55 ? "high" : t < -0.55 ? "low"
                            : t > 0 ? "coming in" : "going out";
                    // The tide is rounded to two decimals; the labels use the same 0.55 thresholds
                    // as the tide pass.
                    c.getSource().m_288197_(() -> Component.m_237113_("Tide: " + tideLabel
                            + " (" + Math.round(t * 100) / 100.0 + "). Hurricane: "
                            + (Storm.active(lvl) ? "now" : Storm.get(lvl).startAt
                            > lvl.m_46467_() ? "coming tonight" : "none") + "."), false);
                    return 1;
                })));
    }

    static float clamp(float v) {
        return Mth.m_14036_(v, -1.0F, 1.0F);
    }
}
