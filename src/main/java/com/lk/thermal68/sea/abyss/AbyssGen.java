/*
 * Carves four stacked deep-sea zones into each generated chunk, replacing everything from y -150
 * down to -2032 column by column with water, layered floors, ceilings, caves, ore and brine pools,
 * then decorates the floors and assigns per-zone biomes. Fill is the registered feature entry
 * point and hands each chunk to fill, which runs the column pass, then decorate, then biomes, all
 * drawing from one chunk-seeded random stream in that fixed order. Terrain comes from seven
 * simplex noises built from the world seed and cached in NOISES. Pits and mouths sit one per
 * 1536-block cell at seed-hashed positions: mouths open zone 2 to the sea above, and pits join
 * each zone to the next.
 */
package com.lk.thermal68.sea.abyss;

import com.lk.nights68.SeaTypes;
import com.lk.nights68.WorldSettings;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.sea.SeaBlocks;
import com.lk.thermal68.sea.deep.Deep;
import com.lk.thermal68.sea.deep.DeepItems;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.minecraftforge.registries.RegistryObject;

/**
 * Generates the four abyss zones, from y -150 down to the bedrock at -2032, as
 * part of the chunk. Terrain is computed per column from seeded noise.
 */
public final class AbyssGen {
    private AbyssGen() {}

    /**
     * Top block row of zone 2 and the first y the column pass writes; rows above it are never
     * touched except by mouth carving.
     */
    public static final int TOP = -150;
    /**
     * Zone tops indexed by level, with entry k+1 one row below the bottom of zone k, so TOPS[6] =
     * -2033 makes the floor zone end at BOTTOM.
     */
    private static final int[] TOPS = {0, 0, -150, -450, -800, -1380, -2033};
    /**
     * Lowest row the column pass writes, and the height that present requires the level's build
     * range to reach.
     */
    public static final int BOTTOM = -2032;
    /** Zone names, by level. */
    public static final String[] NAMES = {"", "the Twilight Sea", "the Midnight Zone", "the Abyss",
            "the Hadal Trench", "the Floor"};
    /** Resource paths of the abyss biomes, by level. */
    public static final String[] BIOME_IDS = {"", "", "midnight_zone", "the_abyss", "hadal_trench", "abyss_floor"};
    /**
     * Set only by init, so it stays null until init has run.
     */
    public static RegistryObject<Feature<NoneFeatureConfiguration>> FEATURE;

    /**
     * The feature is registered lazily through the supplier, so init must run before
     * SeaBlocks.FEATURES is registered.
     */
    public static void init() {
        FEATURE = SeaBlocks.FEATURES.register("abyss", () -> new Fill(NoneFeatureConfiguration.f_67815_));
    }

    /**
     * Maps a height to its zone by testing successive TOPS entries, with the boundary row
     * belonging to the upper zone; for example -150 gives 2, -450 gives 3 and -500 gives 3, while
     * anything at or below -1380 gives 5.
     */
    public static int level(double y) {
        if (y > -150.0) return 1;
        for (int k = 2; k < 5; k++) if (y > TOPS[k + 1]) return k;
        return 5;
    }

    /**
     * Clamps k to 2..5 first, so top(1) returns zone 2's top of -150 and top(9) returns -1380.
     */
    public static int top(int k) { return TOPS[Math.max(2, Math.min(5, k))]; }

    /**
     * One row above the next zone's top: 2 gives -449, 3 gives -799, 4 gives -1379 and 5 gives
     * -2032.
     */
    public static int bottom(int k) { k = Math.max(2, Math.min(5, k)); return TOPS[k + 1] + 1; }

    /** Whether the level is the overworld of an abyss world, built deep enough for the zones. */
    public static boolean present(Level world) {
        // Prefers the server settings and falls back to WorldSettings.current() when they are
        // unset.
        com.lk.nights68.WorldSettings w = WorldSettings.server != null
                ? WorldSettings.server : WorldSettings.current();
        // Also requires the minimum build height to be BOTTOM (-2032) or lower.
        return w != null && w.abyssWorld && world.m_46472_() == Level.f_46428_
                && world.m_141937_() <= BOTTOM;
    }

    // ── Pits leading from one zone down into the next ──
    public static final int PIT_R = 14;
    /**
     * Radius of the open column over a mouth; it is compared as a squared distance, so a 9-block
     * radius admits dx*dx+dz*dz up to 81.
     */
    public static final int MOUTH_R = 9;
    /**
     * Side length of the square cells that each hold one pit per zone and at most one mouth.
     */
    public static final int CELL = 1536;

    /**
     * Hashes seed, cell coordinates and a salt into one long; each caller uses its own salt
     * (700+k, 99, 31, 77, 5) so the streams for pits, the mouth cache, mouth candidates, Deep and
     * fill stay independent for the same cell.
     */
    private static long mix(long seed, long x, long z, long salt) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL) ^ (salt * 1609587929392839161L);
        h ^= h >>> 31; h *= 0xBF58476D1CE4E5B9L; h ^= h >>> 29;
        return h;
    }

    /** The pit of zone level k (2..4) in a cell, as a column (y 0). */
    public static BlockPos pit(long seed, int cx, int cz, int k) {
        // Salting with 700+k gives each zone's pit its own position in the same cell.
        RandomSource r = RandomSource.m_216335_(mix(seed, cx, cz, 700 + k));
        // The offset within the cell starts at 200 and the bound is CELL-400, keeping the pit
        // centre away from the cell's edges so a radius-14 pit normally lies wholly inside its
        // cell.
        return new BlockPos(cx * CELL + 200 + r.m_188503_(CELL - 400), 0, cz * CELL + 200 + r.m_188503_(CELL - 400));
    }

    /** Is column (x,z) inside a pit of zone k, its radius widened by {@code extra} blocks? */
    public static boolean inPit(long seed, int x, int z, int k, int extra) {
        // Only zones 2 to 4 have pits, since the floor zone has no zone below it.
        if (k < 2 || k > 4) return false;
        // Only the column's own cell is tested, which relies on pit centres keeping clear of cell
        // edges.
        BlockPos c = pit(seed, Math.floorDiv(x, CELL), Math.floorDiv(z, CELL), k);
        long dx = x - c.m_123341_(), dz = z - c.m_123343_();
        int r = PIT_R + extra;
        return dx * dx + dz * dz <= (long) r * r;
    }

    /** The nearest pit (of zone k) to a block column; y 0 is a filler. */
    public static BlockPos nearestPit(long seed, int x, int z, int k) {
        // Checks the 3x3 block of cells around the column, since the nearest pit may lie in a
        // neighbouring cell.
        int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
        BlockPos best = null; long bd = Long.MAX_VALUE;
        for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) {
            BlockPos p = pit(seed, cx + ox, cz + oz, k);
            long d = (long) (p.m_123341_() - x) * (p.m_123341_() - x) + (long) (p.m_123343_() - z) * (p.m_123343_() - z);
            // The strict comparison keeps the first pit found when two are equally far away.
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    /**
     * Memoises mouth results, including empty ones, keyed by the salted hash of seed and cell, so
     * the biome search for a cell runs once per key.
     */
    private static final Map<Long, Optional<BlockPos>> MOUTHS = new ConcurrentHashMap<>();

    /** The nearest abyss mouth to a column, searched in its own cell and the eight around it. */
    public static Optional<BlockPos> nearestMouth(ServerLevel world, int x, int z) {
        // Uses the level's live generator and climate sampler, so the answer matches what fill
        // sees during generation.
        ChunkGenerator gen = world.m_7726_().m_8481_();
        BiomeSource src = gen.m_62218_();
        Climate.Sampler sampler = world.m_7726_().m_214994_().m_224579_();
        int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
        BlockPos best = null; long bd = Long.MAX_VALUE;
        for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) {
            Optional<BlockPos> found = mouth(world.m_7328_(), cx + ox, cz + oz, src, sampler);
            if (found.isEmpty()) continue;
            BlockPos p = found.get();
            long d = (long) (p.m_123341_() - x) * (p.m_123341_() - x) + (long) (p.m_123343_() - z) * (p.m_123343_() - z);
            if (d < bd) { bd = d; best = p; }
        }
        return Optional.ofNullable(best);
    }

    /** The abyss mouth of cell (cx, cz), as a column (y 0), or empty if no ocean was found in the cell. */
    public static Optional<BlockPos> mouth(long seed, int cx, int cz, BiomeSource src, Climate.Sampler sampler) {
        // Salt 99 is used only for the cache key; the candidate stream below uses salt 31.
        long key = mix(seed, cx, cz, 99);
        return MOUTHS.computeIfAbsent(key, k -> {
            RandomSource r = RandomSource.m_216335_(mix(seed, cx, cz, 31));
            // With ox = 768 each candidate offset is 384 plus a draw below 768, so it lies between
            // a quarter and three quarters of the cell.
            int ox = CELL / 2; // candidates keep a quarter cell away from the cell edges
            // Up to ten candidates are tried in order, and the first whose biome at y 40 passes
            // the tag test wins; if all ten fail the cell has no mouth.
            for (int i = 0; i < 10; i++) {
                int x = cx * CELL + ox / 2 + r.m_188503_(CELL - ox);
                int z = cz * CELL + ox / 2 + r.m_188503_(CELL - ox);
                Holder<Biome> b = src.m_203407_(
                        QuartPos.m_175400_(x), QuartPos.m_175400_(40), QuartPos.m_175400_(z), sampler);
                if (b.m_203656_(BiomeTags.f_207602_)) return Optional.of(new BlockPos(x, 0, z));
            }
            return Optional.empty();
        });
    }

    // ── Noise bundle seeded from the world seed, cached for the last seed ──
    private record Noises(long seed, SimplexNoise height, SimplexNoise detail, SimplexNoise cave,
                          SimplexNoise mix, SimplexNoise trench, SimplexNoise brine, SimplexNoise ceil) {}
    /**
     * Only the most recent seed is kept, and volatile makes a bundle built on one thread visible
     * to others.
     */
    private static volatile Noises NOISES;

    /**
     * If two threads miss the cache together, both build identical bundles from the same seed and
     * either may be kept.
     */
    private static Noises noises(long seed) {
        Noises n = NOISES;
        if (n != null && n.seed() == seed) return n;
        // All seven noises draw from this single stream in constructor order, so adding or
        // reordering a component changes every noise after it.
        RandomSource r = new LegacyRandomSource(seed ^ 0xABE55L);
        n = new Noises(seed, new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r),
                new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r));
        NOISES = n;
        return n;
    }

    /**
     * Feature wrapper that generation calls once per chunk to run the abyss pass.
     */
    public static class Fill extends Feature<NoneFeatureConfiguration> {
        Fill(Codec<NoneFeatureConfiguration> c) { super(c); }

        /**
         * Returns false when the level is not a WorldGenRegion or has no abyss; otherwise returns
         * true even if generation threw, since the throwable is only logged.
         */
        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            WorldGenLevel genLevel = ctx.m_159774_();
            if (!(genLevel instanceof WorldGenRegion region)) return false;
            ServerLevel sl = region.m_6018_();
            // Checks the server level, so every chunk of a non-abyss world returns here without
            // writing anything.
            if (!present(sl)) return false;
            ChunkPos cp = new ChunkPos(ctx.m_159777_());
            ChunkAccess chunk = genLevel.m_6325_(cp.f_45578_, cp.f_45579_);
            // fill runs before Deep.generate so the deep pass sees the finished abyss terrain;
            // Deep gets its own stream salted with 77.
            try {
                fill(sl, chunk, cp);
                Deep.generate(region, chunk, cp, sl.m_7328_(),
                        RandomSource.m_216335_(mix(sl.m_7328_(), cp.f_45578_, cp.f_45579_, 77)));
            } catch (Throwable t) {
                Thermal68.LOGGER.error("68 Thermal: the Abyss failed to generate at {}", cp, t);
            }
            return true;
        }
    }

    /**
     * Precondition: the level's build range must reach BOTTOM, since rows outside the chunk's
     * sections are dropped by set.
     */
    static void fill(ServerLevel sl, ChunkAccess chunk, ChunkPos cp) {
        long seed = sl.m_7328_();
        Noises ns = noises(seed);
        BlockState water = Blocks.f_49990_.m_49966_(), stone = Blocks.f_50069_.m_49966_();
        BlockState deep = Blocks.f_152550_.m_49966_(), gravel = Blocks.f_49994_.m_49966_();
        BlockState sand = Blocks.f_49992_.m_49966_(), dark = AbyssBlocks.SAND.get().m_49966_();
        BlockState bedrock = Blocks.f_50752_.m_49966_(), brine = AbyssBlocks.BRINE.get().m_49966_();
        BlockState[][] ores = {
                {},
                {},
                {Blocks.f_152469_.m_49966_(), Blocks.f_152468_.m_49966_(), Blocks.f_152506_.m_49966_()},
                {Blocks.f_152467_.m_49966_(), Blocks.f_152468_.m_49966_(), Blocks.f_152473_.m_49966_()},
                {Blocks.f_152474_.m_49966_(), Blocks.f_152467_.m_49966_(),
                        Blocks.f_152472_.m_49966_()},
                {Blocks.f_50722_.m_49966_(), Blocks.f_152474_.m_49966_(),
                        Blocks.f_152479_.m_49966_(), Blocks.f_152468_.m_49966_(),
                        Blocks.f_152467_.m_49966_()} };

        int minX = cp.m_45604_(), minZ = cp.m_45605_();
        // One random stream per chunk, used in a fixed order through every column and then
        // decorate, so any change in how many draws happen shifts every later result in the chunk.
        RandomSource r = RandomSource.m_216335_(mix(seed, cp.f_45578_, cp.f_45579_, 5));
        ChunkGenerator gen = sl.m_7726_().m_8481_();
        Climate.Sampler sampler = sl.m_7726_().m_214994_().m_224579_();
        // The abyss mouth of the cell holding the chunk's centre.
        Optional<BlockPos> mouthC = mouth(seed, Math.floorDiv(minX + 8, CELL), Math.floorDiv(minZ + 8, CELL),
                gen.m_62218_(), sampler);

        // Indexed by zone level 2..5 and rebuilt for each column; entries 0 and 1 are unused.
        int[] floorTop = new int[6];
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = minX + lx, z = minZ + lz;
                // Columns within MOUTH_R of the mouth open the abyss to the sea above.
                boolean inMouth = mouthC.isPresent() && (long) (x - mouthC.get().m_123341_()) * (x - mouthC.get().m_123341_())
                        + (long) (z - mouthC.get().m_123343_()) * (z - mouthC.get().m_123343_()) <= (long) MOUTH_R * MOUTH_R;
                // The same two 2D noise values shape every zone's floor in this column, with each
                // zone applying its own weights.
                double h = ns.height().m_75464_(x / 160.0, z / 160.0);
                double d2 = ns.detail().m_75464_(x / 40.0, z / 40.0);
                for (int k = 2; k <= 5; k++) {
                    int b = bottom(k);
                    // Floor height above the zone's bottom; with h and d2 at 0, zone 2 gets f =
                    // 40, so floorTop[2] = -449 + 40 = -409.
                    double f = switch (k) {
                        case 2 -> 40.0 + h * 14.0 + d2 * 3.0;
                        case 3 -> 38.0 + h * 3.0 + d2 * 1.0;
                        case 4 -> 42.0 + h * 10.0 + d2 * 3.0
                                - Math.max(0.0, 1.0 - Math.abs(ns.trench().m_75464_(x / 220.0, z / 220.0)) / 0.12) * 34.0;
                        default -> 30.0 + h * 8.0 + d2 * 3.0; // the floor
                    };
                    // The cast truncates toward zero, so a fraction of f never raises the floor.
                    floorTop[k] = b + (int) f;
                }
                double[] ceilAt = new double[6];
                boolean[] pitHere = new boolean[6];
                for (int k = 2; k <= 5; k++) {
                    // Ceiling thickness of 5 + (n + 1) * 4, about 5 to 13 rows for noise in [-1,
                    // 1]; the k*1000 shift in z gives each zone its own pattern from one noise,
                    // and floorAt starts 13 below the top to clear the thickest ceiling.
                    ceilAt[k] = 5.0 + (ns.ceil().m_75464_(x / 50.0, (z + k * 1000) / 50.0) + 1.0) * 4.0;
                    // The floor zone never gets a pit, so pitHere[5] stays false.
                    pitHere[k] = k <= 4 && inPit(seed, x, z, k, 0);
                }
                boolean brineHere = ns.brine().m_75464_(x / 90.0, z / 90.0) > 0.62;
                // The unlowered zone 3 floor is saved first, so the brine test below can cap the
                // pool at the old floor height.
                int brineTop = floorTop[3];
                // Lowering by 3 leaves rows ft+1 and ft+2 for brine; row ft+3 equals brineTop but
                // fails the y <= ft+2 test, so it stays water.
                if (brineHere) floorTop[3] -= 3;

                // Runs from -150 down to -2032 inclusive, so every column writes 1883 rows.
                for (int y = TOP; y >= BOTTOM; y--) {
                    int k = level(y), t = top(k), b = bottom(k);
                    BlockState s = water;
                    double ceil = ceilAt[k];
                    int ft = floorTop[k];
                    // Only the lowest five rows can be bedrock, and the short-circuit means the
                    // random draw happens only there; the BOTTOM row is always bedrock because the
                    // draw is never negative.
                    if (y <= BOTTOM + 4 && y <= BOTTOM + r.m_188503_(5)) {
                        s = bedrock;
                    } else if (y > t - ceil) {
                        // ceiling; open under the mouth (zone 2) or under the pit of the zone above
                        boolean open = k == 2 ? inMouth : pitHere[k - 1];
                        // An open ceiling under a pit of the zone above joins the two zones
                        // through the water column.
                        s = open ? water : mixer(ns, x, y, z) > 0.2 ? deep : stone;
                    } else if (y <= ft) {
                        // floor; open where this zone's pit leads into the zone below
                        boolean open = pitHere[k];
                        if (open) {
                            s = water; // the pit cuts through the floor
                        } else {
                        int depth = ft - y;
                        // Caves stay more than 6 rows above the zone bottom and more than 5 below
                        // the floor surface; outside that band cave is 1.0, which no cave or ore
                        // test accepts.
                        double cave = (y > b + 6 && y < ft - 5)
                                ? ns.cave().m_75467_(x / 28.0, y / 18.0, z / 28.0) : 1.0;
                        // Only the thin shell where the 3D noise is close to zero becomes water,
                        // giving winding tunnels rather than open chambers.
                        if (Math.abs(cave) < 0.06) {
                            s = water; // cave
                        } else if (Math.abs(cave) < 0.085 && r.m_188501_() < 0.2F) {
                            s = ores[k][r.m_188503_(ores[k].length)]; // ore pocket at the cave's rim
                        } else if (k == 5 && depth == 0 && ns.detail().m_75464_(x / 14.0, z / 14.0) > 0.55) {
                            s = ores[5][r.m_188503_(ores[5].length)]; // veins on the floor's surface
                        } else {
                            // Surface sand is 4 rows deep in zone 2, 3 in zone 3 and 2 in zones 4
                            // and 5.
                            int sandDepth = k == 2 ? 4 : k == 3 ? 3 : 2;
                            BlockState top = k >= 4 ? dark : sand;
                            if (depth < sandDepth) {
                                s = top;
                            } else {
                                // The sand share shrinks with depth and with zone, floored at 0.1:
                                // zone 2 at depth 5 gives 0.45, and zone 5 at depth 10 drops to 0
                                // and is clamped to 0.1.
                                double share = Math.max(0.1, 0.6 - depth * 0.03 - (k - 2) * 0.1);
                                // Maps mixer noise from [-1, 1] to [0, 1]; for zone 2 at depth 5,
                                // v below 0.45 is sand, below 0.57 gravel, below 0.92 stone, and
                                // anything higher is deep.
                                double v = (mixer(ns, x, y, z) + 1.0) / 2.0;
                                if (v < share) s = top;
                                else if (v < share + 0.12) s = gravel;
                                else s = v < share + 0.12 + 0.35 * (1 - (k - 2) * 0.2) ? stone : deep;
                            }
                        }
                        }
                    } else if (k == 3 && brineHere && y <= ft + 2 && y <= brineTop) {
                        // Reached only in open water above the zone 3 floor, so brine never
                        // replaces ceiling or floor blocks.
                        s = brine;
                    }
                    set(chunk, lx, y, lz, s);
                }
                if (inMouth) { // the mouth is carved from the ocean floor down to the top of the abyss
                    // Runs after the column pass, reading the ocean-floor heightmap, so the shaft
                    // reaches from the seabed down to the row just above TOP, where the zone 2
                    // ceiling is already open under the mouth.
                    int surface = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, lx, lz);
                    for (int y = surface; y > TOP; y--) chunk.m_6978_(new BlockPos(x, y, z), water, false);
                }
            }
        }
        // decorate must follow the column pass because floorAt reads the blocks just written, and
        // it continues the same random stream.
        decorate(chunk, cp, r, ns);
        biomes(sl, chunk, sampler);
    }

    /**
     * Shared 3D noise that splits stone from deep in ceilings and chooses sand, gravel, stone or
     * deep in floors.
     */
    private static double mixer(Noises ns, int x, int y, int z) { return ns.mix().m_75467_(x / 11.0, y / 7.0, z / 11.0); }

    private static void set(ChunkAccess chunk, int lx, int y, int lz, BlockState s) {
        // Rows whose section index falls outside the chunk are skipped silently instead of
        // failing.
        int i = chunk.m_151564_(y);
        if (i < 0 || i >= chunk.m_151559_()) return;
        LevelChunkSection sec = chunk.m_183278_(i);
        sec.m_62991_(lx, y & 15, lz, s, false);
    }

    /**
     * Relies on fill having written the zone, since it reads section blocks directly.
     */
    private static int floorAt(ChunkAccess chunk, int lx, int lz, int k) {
        // Scans from 13 below the zone top down to just above its bottom, returning the first
        // block that is neither water nor brine, or Integer.MIN_VALUE when there is none, as in a
        // pit column.
        for (int y = top(k) - 13; y > bottom(k); y--) {
            int i = chunk.m_151564_(y);
            // A negative index means the scan has gone below the chunk's lowest section, so
            // nothing further down can be read.
            if (i < 0) break;
            BlockState s = chunk.m_183278_(i).m_62982_(lx, y & 15, lz);
            if (!s.m_60713_(Blocks.f_49990_) && !s.m_60713_(AbyssBlocks.BRINE.get())) return y;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Vent towers, seeps and bone spines each test floorAt first and skip columns with no floor,
     * such as pit columns.
     */
    private static void decorate(ChunkAccess chunk, ChunkPos cp, RandomSource r, Noises ns) {
        BlockState vent = AbyssBlocks.VENT.get().m_49966_();
        BlockState seep = AbyssBlocks.SEEP.get().m_49966_();
        BlockState bone = Blocks.f_50453_.m_49966_();
        // Vent towers on zone 2's floor, crusted with vent ore when deep loot is on.
        if (r.m_188503_(5) == 0) {
            // Offsets start at 2 so the crust placed one block to each side stays inside the
            // chunk.
            int lx = 2 + r.m_188503_(12), lz = 2 + r.m_188503_(12);
            int y = floorAt(chunk, lx, lz, 2);
            boolean ore = SeaTypes.on("deep_loot");
            BlockState crust = DeepItems.VENT_ORE.get().m_49966_();
            if (y != Integer.MIN_VALUE) {
                // Tower segments stack directly on the floor block found, starting one row above
                // it.
                int hgt = 2 + r.m_188503_(5);
                for (int i = 1; i <= hgt; i++) {
                    set(chunk, lx, y + i, lz, vent);
                    // Each of the four side blocks is crusted independently by its own draw, and
                    // only while deep loot is on.
                    if (ore) for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                        if (r.m_188503_(3) == 0) set(chunk, lx + d[0], y + i, lz + d[1], crust);
                }
            }
        }
        // Seeps on the floors of zones 2..4.
        for (int k = 2; k <= 4; k++) {
            // Each zone gets its own draw, so one chunk can hold seeps in several zones.
            if (r.m_188503_(7) != 0) continue;
            int lx = 1 + r.m_188503_(14), lz = 1 + r.m_188503_(14);
            int y = floorAt(chunk, lx, lz, k);
            if (y != Integer.MIN_VALUE) set(chunk, lx, y, lz, seep);
        }
        // Bone spines with arched ribs on the floors of zones 3..5.
        for (int k = 3; k <= 5; k++) {
            // The rarest decoration; each of zones 3 to 5 is tested separately.
            if (r.m_188503_(25) != 0) continue;
            int lz = 4 + r.m_188503_(8);
            // The floor is sampled only at x = 2, and the whole spine uses that height even where
            // the floor rises or falls further along.
            int y = floorAt(chunk, 2, lz, k);
            if (y == Integer.MIN_VALUE) continue;
            // The spine runs from x 2 to 13 two rows above the sampled floor.
            for (int x = 2; x <= 13; x++) {
                set(chunk, x, y + 2, lz, bone);
                // Ribs sit on every even x, as half circles of radius 4 in the z-y plane.
                if (x % 2 == 0) for (int a = 0; a <= 8; a++) {
                    double ang = Math.PI * a / 8.0;
                    // Rounded points on the arch: a = 0 gives dz 4, dy 0; a = 4 gives dz 0, dy 4,
                    // the rib's peak six rows above the floor; a = 8 gives dz -4.
                    int dz = (int) Math.round(Math.cos(ang) * 4.0), dy = (int) Math.round(Math.sin(ang) * 4.0);
                    int z = lz + dz;
                    // Ends of a rib that would fall outside the chunk in z are dropped.
                    if (z >= 0 && z < 16) set(chunk, x, y + 2 + dy, z, bone);
                }
            }
        }
    }

    /**
     * Overwrites biomes only for sections wholly at or below TOP, choosing one zone biome per
     * section.
     */
    private static void biomes(ServerLevel sl, ChunkAccess chunk, Climate.Sampler sampler) {
        Registry<Biome> reg = sl.m_9598_().m_175515_(Registries.f_256952_);
        @SuppressWarnings("unchecked")
        Holder<Biome>[] hs = new Holder[6];
        for (int k = 2; k <= 5; k++) {
            Optional<Holder.Reference<Biome>> h =
                    reg.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("thermal68", BIOME_IDS[k])));
            // All four biomes must resolve; if one is missing, the method returns before changing
            // any section.
            if (h.isEmpty()) return; // a biome is missing: keep the chunk's own biomes
            hs[k] = h.get();
        }
        ChunkPos cp = chunk.m_7697_();
        for (int i = 0; i < chunk.m_151559_(); i++) {
            // Section coordinate times 16 gives the section's lowest block row.
            int sy = chunk.m_151568_(i) * 16;
            // Skips any section reaching above -150, so the section spanning -160 to -145 keeps
            // its original biomes.
            if (sy + 15 > TOP) continue;
            // The zone is read at the section's middle row; for example the section at -464 has
            // its middle at -456, which is zone 3.
            Holder<Biome> h = hs[level(sy + 8)];
            // The resolver ignores its coordinates and returns h, so every biome cell in the
            // section gets the same zone biome.
            chunk.m_183278_(i).m_280631_((x, y, z, s) -> h, sampler,
                    QuartPos.m_175400_(cp.m_45604_()), QuartPos.m_175400_(sy), QuartPos.m_175400_(cp.m_45605_()));
        }
    }
}
