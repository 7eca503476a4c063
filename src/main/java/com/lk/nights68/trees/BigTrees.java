/*
 * Grows oversized trees in two ways: when a sapling that belongs to a 6, 3 or 2 wide square of the
 * same sapling tries to grow, and by queueing one in some newly generated chunks in place of an
 * existing tree. Both paths turn registry names into a Wood, and then build lays out a Plan in
 * memory (trunk, roots, a canopy chosen by style, vines) that place writes into the level. PENDING
 * is filled by newChunk, drained by serverTick and pruned by unload, each under the list's own
 * lock. MEAL links bonemeal to the growth that follows, WOODS caches species lookups, and Progress
 * keeps partial growth of sapling squares in saved data. None of this runs until register adds the
 * listeners.
 */
package com.lk.nights68.trees;

import com.lk.nights68.WorldSettings;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MangrovePropaguleBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.event.level.SaplingGrowTreeEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Larger trees grown from squares of saplings and scattered through new terrain.
 */
public final class BigTrees {

    private BigTrees() {
    }

    /**
     * grow is added at HIGH priority so the DENY it sets on the event is in place before
     * normal-priority listeners run.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, BigTrees::grow);
        MinecraftForge.EVENT_BUS.addListener(BigTrees::bonemeal);
        MinecraftForge.EVENT_BUS.addListener(BigTrees::newChunk);
        MinecraftForge.EVENT_BUS.addListener(BigTrees::serverTick);
        MinecraftForge.EVENT_BUS.addListener(BigTrees::unload);
    }

    /**
     * Drops queued wild trees of the unloading level, so serverTick does not build into it and the
     * list no longer holds it.
     */
    private static void unload(net.minecraftforge.event.level.LevelEvent.Unload e) {
        synchronized (PENDING) {
            PENDING.removeIf(wl -> wl.level() == e.getLevel());
        }
    }

    // ---------- natural generation --------------------

    static final float WILD_GIANT = 0.012f;
    /**
     * newChunk compares its roll first with WILD_GIANT and then with the sum of both values: a
     * roll of 0.05 misses 0.012 but is under 0.082, so a 3-wide tree is queued, and anything at or
     * above 0.082 queues nothing.
     */
    static final float WILD_BIG = 0.07f;

    /**
     * A queued wild tree. corner is the lowest x and z cell of the n by n trunk, and until is the
     * level's m_46467_() reading after which the entry is dropped unbuilt.
     */
    private record Wild(ServerLevel level, BlockPos corner, int n, Wood wood, long until) {}
    /**
     * Shared between the chunk-load, tick and unload handlers; every access holds the lock on this
     * list.
     */
    private static final java.util.List<Wild> PENDING = new java.util.ArrayList<>();

    /**
     * In freshly generated chunks, occasionally queue a large tree (3x3 or 6x6)
     * in place of an existing one; it is built once the chunks around it are loaded.
     */
    private static void newChunk(net.minecraftforge.event.level.ChunkEvent.Load e) {
        if (!e.isNewChunk() || !(e.getLevel() instanceof ServerLevel level)) return;
        if (!(e.getChunk() instanceof LevelChunk chunk)) return;
        WorldSettings w = WorldSettings.server;
        // Runs only with server settings present, bigTrees on and the level's m_46472_() equal to
        // Level.f_46428_.
        if (w == null || !w.bigTrees || level.m_46472_() != Level.f_46428_) return;
        // The seed mixes level.m_7328_() with the chunk's m_45588_() value, so the same chunk of
        // the same level gets the same roll and the same candidate columns.
        RandomSource r = RandomSource.m_216335_(level.m_7328_()
                ^ (chunk.m_7697_().m_45588_() * 0x9E3779B97F4A7C15L));
        float roll = r.m_188501_();
        int n = roll < WILD_GIANT ? 6 : roll < WILD_GIANT + WILD_BIG ? 3 : 0;
        if (n == 0) return;
        int bx = chunk.m_7697_().m_45604_(), bz = chunk.m_7697_().m_45605_();
        // Up to 40 random columns are tried, and the first one that yields a usable tree queues it
        // and returns. Its x and z are masked with & 15 for the chunk-local heightmap and block
        // reads.
        for (int tries = 0; tries < 40; ++tries) {
            int x = bx + 4 + r.m_188503_(8), z = bz + 4 + r.m_188503_(8);
            int top = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15);
            var m = new BlockPos.MutableBlockPos(x, top, z);
            // The heightmap top must carry tag f_13035_, the same tag the downward scan is allowed
            // to pass through.
            if (!chunk.m_8055_(m).m_204336_(BlockTags.f_13035_)) continue;
            int y = top;
            Wood wood = null;
            // Find the species from the trunk below the canopy.
            for (; y > top - 40 && y > level.m_141937_(); --y) {
                BlockState b = chunk.m_8055_(m.m_142448_(y));
                if (b.m_204336_(BlockTags.f_13106_)) {
                    wood = woodOfLog(b.m_60734_());
                    break;
                }
                if (!b.m_204336_(BlockTags.f_13035_) && !b.m_60795_() && !b.m_247087_()) break;
            }
            if (wood == null) continue;
            while (y > level.m_141937_() && chunk.m_8055_(m.m_142448_(y - 1)).m_204336_(BlockTags.f_13106_)) --y;
            BlockPos base = new BlockPos(x, y, z);
            // The block under the trunk must carry tag f_144274_, or the column is rejected.
            if (!chunk.m_8055_(base.m_7495_()).m_204336_(BlockTags.f_144274_)) continue;
            // Centres the square on the found trunk: n = 3 gives an offset of -1 (x-1 to x+1), and
            // n = 6 gives -5/2 = -2 in integer division (x-2 to x+3).
            BlockPos corner = base.m_7918_(-(n - 1) / 2, 0, -(n - 1) / 2);
            synchronized (PENDING) {
                // The entry expires 1200 units of m_46467_() after it is queued.
                PENDING.add(new Wild(level, corner, n, wood, level.m_46467_() + 1200));
            }
            return;
        }
    }

    /**
     * Maps a log back to its species through the sapling. An id like ns:foo_log or ns:foo_stem
     * gives base foo, then ns:foo_sapling or else ns:foo_propagule is looked up. Names starting
     * with stripped_ or with any other ending give null, and the result passes through wood, so it
     * shares that cache.
     */
    private static Wood woodOfLog(Block log) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(log);
        if (id == null) return null;
        String path = id.m_135815_();
        if (path.startsWith("stripped_")) return null;
        String base;
        if (path.endsWith("_log")) base = path.substring(0, path.length() - 4);
        else if (path.endsWith("_stem")) base = path.substring(0, path.length() - 5);
        else return null;
        Block sap = block(id.m_135827_(), base + "_sapling");
        if (sap == null) sap = block(id.m_135827_(), base + "_propagule");
        return sap == null ? null : wood(sap);
    }

    /** Build up to two pending trees per tick once the chunks around them are loaded. */
    private static void serverTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        // Only the END phase is handled, so the queue is worked once per server tick.
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        synchronized (PENDING) {
            if (PENDING.isEmpty()) return;
            var it = PENDING.iterator();
            int built = 0;
            // At most two trees are built per call. Entries whose area is not ready are skipped
            // and stay queued for a later tick.
            while (it.hasNext() && built < 2) {
                Wild wl = it.next();
                ServerLevel level = wl.level();
                if (level.m_46467_() > wl.until()) { it.remove(); continue; }
                // The chunk margin is 20 blocks for 6-wide trees and 12 otherwise. With corner x =
                // 100 and n = 3, (88 >> 4) = 5 and (115 >> 4) = 7, so chunks 5 to 7 are checked.
                // The arithmetic shift also floors correctly for negative coordinates.
                int reach = wl.n() >= 6 ? 20 : 12;
                int cx0 = (wl.corner().m_123341_() - reach) >> 4, cx1 = (wl.corner().m_123341_() + wl.n() + reach) >> 4;
                int cz0 = (wl.corner().m_123343_() - reach) >> 4, cz1 = (wl.corner().m_123343_() + wl.n() + reach) >> 4;
                boolean ready = true;
                scan:
                for (int cx = cx0; cx <= cx1; ++cx)
                    for (int cz = cz0; cz <= cz1; ++cz)
                        if (!level.m_7726_().m_5563_(cx, cz)) { ready = false; break scan; }
                // One chunk failing m_5563_ is enough to leave the entry for a later tick.
                if (!ready) continue;
                // The entry is removed before building. The shape is seeded from the corner's
                // m_121878_() value, so it depends only on the position and not on when the tree
                // is built.
                it.remove();
                build(level, wl.corner(), wl.n(), wl.wood(),
                        RandomSource.m_216335_(wl.corner().m_121878_()));
                ++built;
            }
        }
    }

    // ---------- sapling grow: big trees + enhanced bonemeal ----------

    private static final Map<BlockPos, Long> MEAL = new HashMap<>();

    /**
     * Records the position of each sapling a BonemealEvent hits, with its m_46467_() reading, so
     * grow can tell a bonemeal growth attempt from a natural one. The map is emptied outright once
     * it holds more than 256 entries.
     */
    private static void bonemeal(BonemealEvent e) {
        if (e.getLevel().m_5776_()) return;
        if (!(e.getBlock().m_60734_() instanceof SaplingBlock)) return;
        if (MEAL.size() > 256) MEAL.clear();
        MEAL.put(e.getPos().m_7949_(), e.getLevel().m_46467_());
    }

    private static void grow(SaplingGrowTreeEvent e) {
        WorldSettings w = WorldSettings.server;
        if (w == null || !w.bigTrees) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = e.getPos();
        BlockState st = level.m_8055_(pos);
        Block sap = st.m_60734_();
        if (!(sap instanceof SaplingBlock)) return;
        // Saplings with MangrovePropaguleBlock.f_221443_ set to true are left to the normal
        // growth.
        if (st.m_61138_(MangrovePropaguleBlock.f_221443_) && st.m_61143_(MangrovePropaguleBlock.f_221443_)) return;
        Wood wood = wood(sap);
        if (wood == null) return;
        // Try the largest square of saplings first.
        for (int n : new int[]{6, 3, 2}) {
            BlockPos corner = square(level, pos, st, n);
            if (corner == null) continue;
            // For minecraft spruce, jungle and dark oak a 2x2 square returns without touching the
            // event result, so the game's own large tree grows.
            if (n == 2 && wood.vanillaMega) return; // let vanilla grow its own
            // Every other found square denies the normal single tree. A 2x2 square builds at once,
            // while 3x3 and 6x6 squares must first build up progress.
            e.setResult(Event.Result.DENY);
            if (n > 2) {
                Long at = MEAL.remove(pos);
                // Bonemeal counts only if it was recorded at this exact position within one unit
                // of m_46467_() before. It then adds n*n units, and a natural growth event adds 1.
                // A 3x3 needs 4*9 = 36 units (36 growth events or 4 bonemeals), and a 6x6 needs
                // 12*36 = 432 (432 events or 12 bonemeals).
                boolean meal = at != null && level.m_46467_() - at <= 1;
                int units = meal ? n * n : 1;
                int need = (n == 6 ? 12 : 4) * n * n;
                // Progress is keyed by the square's corner, so growth events from any sapling in
                // the same square add to the same total.
                if (!Progress.get(level).add(corner, units, need)) {
                    if (meal) level.m_46796_(1505, pos, 0); // bonemeal puffs
                    return;
                }
            }
            // Clear all saplings.
            for (int x = 0; x < n; ++x)
                for (int z = 0; z < n; ++z)
                    level.m_7731_(corner.m_7918_(x, 0, z), Blocks.f_50016_.m_49966_(), 4);
            // build fails only when there is too little height. The saplings are then rewritten
            // with the original state st, and the progress already spent is not restored.
            if (!build(level, corner, n, wood, level.m_213780_())) {
                // No room after all: put the saplings back.
                for (int x = 0; x < n; ++x)
                    for (int z = 0; z < n; ++z)
                        level.m_7731_(corner.m_7918_(x, 0, z), st, 3);
            }
            return;
        }
    }

    /** Find the corner of an n by n square of this sapling that contains {@code pos}. */
    private static BlockPos square(ServerLevel level, BlockPos pos, BlockState st, int n) {
        // Tries every corner that would put pos inside the square: for n = 3 that is the nine
        // corners from pos-(2,0,2) to pos, and the first full match wins. Each cell must be the
        // same block as st and must not have f_221443_ set. A 6-wide check can read up to 36*36 =
        // 1296 states.
        for (int ox = -(n - 1); ox <= 0; ++ox)
            for (int oz = -(n - 1); oz <= 0; ++oz) {
                BlockPos c = pos.m_7918_(ox, 0, oz);
                boolean all = true;
                for (int x = 0; x < n && all; ++x)
                    for (int z = 0; z < n && all; ++z) {
                        BlockState b = level.m_8055_(c.m_7918_(x, 0, z));
                        if (!b.m_60713_(st.m_60734_())) all = false;
                        else if (b.m_61138_(MangrovePropaguleBlock.f_221443_)
                                && b.m_61143_(MangrovePropaguleBlock.f_221443_)) all = false;
                    }
                if (all) return c;
            }
        return null;
    }

    // ---------- growth progress (saved) ----------

    public static final class Progress extends SavedData {
        /**
         * Growth units so far, keyed by the corner's m_121878_() value. Entries are removed when a
         * tree completes.
         */
        private final Map<Long, Integer> done = new HashMap<>();

        /**
         * Loads the data stored under nights68_bigtrees, or creates an empty one.
         */
        static Progress get(ServerLevel level) {
            return level.m_8895_().m_164861_(
                    Progress::load, Progress::new, "nights68_bigtrees");
        }

        /**
         * Reads the nested compound d. Keys that do not parse as a long are skipped rather than
         * failing the load.
         */
        static Progress load(CompoundTag tag) {
            Progress p = new Progress();
            CompoundTag d = tag.m_128469_("d");
            for (String k : d.m_128431_()) {
                try { p.done.put(Long.parseLong(k), d.m_128451_(k)); } catch (NumberFormatException ignored) {}
            }
            return p;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag d = new CompoundTag();
            for (var en : done.entrySet()) d.m_128405_(Long.toString(en.getKey()), en.getValue());
            tag.m_128365_("d", d);
            return tag;
        }

        /** Add {@code units} of growth; returns true once the tree is done. */
        boolean add(BlockPos corner, int units, int need) {
            long k = corner.m_121878_();
            int v = done.getOrDefault(k, 0) + units;
            // m_77762_() is called on both the finishing and the accumulating path, before the
            // result is known.
            m_77762_();
            // Completion removes the entry, so a new square at the same corner starts again from
            // zero.
            if (v >= need) {
                done.remove(k);
                return true;
            }
            done.put(k, v);
            // Past 4096 tracked corners all partial progress is dropped at once, including the
            // value just stored.
            if (done.size() > 4096) done.clear();
            return false;
        }
    }

    // ---------- trees ----------

    enum Style { ROUND, WIDE, TALL, CONIFER, FLAT, JUNGLE, MANGROVE, BLOSSOM }

    /**
     * vanillaMega marks species whose 2x2 squares grow is told to leave alone.
     */
    record Wood(BlockState log, BlockState leaves, Style style, boolean vanillaMega) {}

    /**
     * Caches null results too; wood uses containsKey so a cached null is not looked up again.
     */
    private static final Map<Block, Wood> WOODS = new HashMap<>();

    static Wood wood(Block sap) {
        if (WOODS.containsKey(sap)) return WOODS.get(sap);
        Wood w = null;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(sap);
        if (id != null) {
            String path = id.m_135815_();
            // Only ids ending in _sapling or _propagule give a base name, and anything else caches
            // null.
            String base = path.endsWith("_sapling") ? path.substring(0, path.length() - 8)
                    : path.endsWith("_propagule") ? path.substring(0, path.length() - 10) : null;
            if (base != null) {
                Block leaves = block(id.m_135827_(), base + "_leaves");
                Block log = block(id.m_135827_(), base + "_log");
                // Falls back to base_stem and then to Blocks.f_49999_, so a found leaves block is
                // enough for a Wood.
                if (log == null) log = block(id.m_135827_(), base + "_stem"); // nether
                if (log == null) log = Blocks.f_49999_;
                if (leaves != null) {
                    String b = base.toLowerCase(java.util.Locale.ROOT);
                    // Substring tests run in order and the first match wins: a base containing
                    // both jungle and cherry becomes JUNGLE, and dark_oak is tested before any
                    // other check.
                    Style s = b.contains("dark_oak") ? Style.WIDE
                            : b.contains("spruce") || b.contains("fir") || b.contains("pine")
                            || b.contains("redwood") || b.contains("hemlock") || b.contains("cedar") ? Style.CONIFER
                            : b.contains("birch") || b.contains("aspen") || b.contains("poplar") ? Style.TALL
                            : b.contains("acacia") || b.contains("baobab") || b.contains("savanna") ? Style.FLAT
                            : b.contains("jungle") || b.contains("mahogany") || b.contains("palm") ? Style.JUNGLE
                            : b.contains("mangrove") ? Style.MANGROVE
                            : b.contains("cherry") || b.contains("sakura") || b.contains("blossom")
                            || b.contains("jacaranda") ? Style.BLOSSOM : Style.ROUND;
                    // Only the minecraft namespace with these exact base names is marked, so any
                    // other namespace stays false.
                    boolean mega = id.m_135827_().equals("minecraft")
                            && (base.equals("spruce") || base.equals("jungle") || base.equals("dark_oak"));
                    BlockState ls = leaves.m_49966_();
                    // When the leaves have LeavesBlock.f_54419_, the stored state has it set to
                    // false.
                    if (ls.m_61138_(LeavesBlock.f_54419_)) ls = ls.m_61124_(LeavesBlock.f_54419_, false);
                    w = new Wood(log.m_49966_(), ls, s, mega);
                }
            }
        }
        WOODS.put(sap, w);
        return w;
    }

    /**
     * A lookup that yields Blocks.f_50016_ is treated like a missing id, so callers need only test
     * for null.
     */
    private static Block block(String ns, String path) {
        Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(ns, path));
        return b != null && b != Blocks.f_50016_ ? b : null;
    }

    /**
     * The tree laid out in memory before anything touches the level. logs holds oriented log
     * states, leaves the leaf positions and extra the vine states. A log always displaces a leaf
     * at the same position, whichever is added first.
     */
    private static final class Plan {
        final Map<BlockPos, BlockState> logs = new HashMap<>();
        final Set<BlockPos> leaves = new HashSet<>();
        final Map<BlockPos, BlockState> extra = new HashMap<>();
        final Wood wood;

        Plan(Wood wood) { this.wood = wood; }

        void log(BlockPos p, Direction.Axis axis) {
            BlockState s = wood.log;
            // The axis is applied only when the log state has RotatedPillarBlock.f_55923_;
            // otherwise the default state is used as is.
            if (s.m_61138_(RotatedPillarBlock.f_55923_)) s = s.m_61124_(RotatedPillarBlock.f_55923_, axis);
            logs.put(p.m_7949_(), s);
            leaves.remove(p);
        }

        void leaf(BlockPos p) {
            if (logs.containsKey(p)) return;
            leaves.add(p.m_7949_());
        }

        /** Leafy blob ellipsoid with small branch spurs. */
        void blob(BlockPos c, double rx, double ry, RandomSource r) {
            // A cell joins when its normalised ellipsoid distance is at most 1 minus a random
            // amount up to 0.18, which roughens the edge. With rx = 3.8, the cell at x = 4 on the
            // axis gives 16/14.44 ≈ 1.11 and is left out.
            int ix = (int) Math.ceil(rx), iy = (int) Math.ceil(ry);
            for (int x = -ix; x <= ix; ++x)
                for (int y = -iy; y <= iy; ++y)
                    for (int z = -ix; z <= ix; ++z) {
                        double d = (double) x * x / (rx * rx) + (double) y * y / (ry * ry)
                                + (double) z * z / (rx * rx);
                        if (d <= 1.0 - r.m_188500_() * 0.18) leaf(c.m_7918_(x, y, z));
                    }
            // The centre log keeps the blob within reach of a log for the leaf distance pass in
            // place.
            log(c, Direction.Axis.Y);
            // Spurs are floor(rx) - 3 logs in each horizontal direction: rx = 5.2 gives 2, and any
            // rx under 4 gives none.
            int spur = (int) Math.max(0, Math.floor(rx) - 3);
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int i = 1; i <= spur; ++i) log(c.m_5484_(d, i), d.m_122434_());
            }
        }

        /** A discrete log line from a to b. */
        void line(BlockPos a, BlockPos b) {
            // Takes one sample per step along the longest axis, with all blocks oriented on that
            // axis. Y wins ties with a horizontal axis. From (0,0,0) to (4,2,0) there are 4 steps,
            // 5 samples and axis X.
            int dx = b.m_123341_() - a.m_123341_(), dy = b.m_123342_() - a.m_123342_(), dz = b.m_123343_() - a.m_123343_();
            int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
            Direction.Axis axis = Math.abs(dy) >= Math.max(Math.abs(dx), Math.abs(dz)) ? Direction.Axis.Y
                    : Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
            for (int i = 0; i <= steps; ++i) {
                double t = steps == 0 ? 0 : (double) i / steps;
                log(BlockPos.m_274561_(a.m_123341_() + dx * t + 0.5, a.m_123342_() + dy * t + 0.5,
                        a.m_123343_() + dz * t + 0.5), axis);
            }
        }
    }

    /** Build a tree whose n by n trunk starts at {@code corner}; returns false if there is no headroom. */
    private static boolean build(ServerLevel level, BlockPos corner, int n, Wood wood, RandomSource r) {
        Plan p = new Plan(wood);
        // The base height depends on the trunk width, and the default case covers n = 6.
        int h = switch (n) {
            case 2 -> 12 + r.m_188503_(6);
            case 3 -> 22 + r.m_188503_(9);
            default -> 40 + r.m_188503_(16);
        };
        // Integer scaling: a base of 22 becomes 27 for TALL, 26 for CONIFER and 16 for FLAT or
        // WIDE.
        if (wood.style == Style.TALL) h = h * 5 / 4;
        if (wood.style == Style.CONIFER) h = h * 6 / 5;
        if (wood.style == Style.FLAT || wood.style == Style.WIDE) h = h * 3 / 4;
        // The height is capped to stay 8 below level.m_151558_(). Under 8 is the only reason build
        // returns false.
        h = Math.min(h, level.m_151558_() - corner.m_123342_() - 8);
        if (h < 8) return false;

        // The centre of the square: corner x 10 gives 11.0 (the middle column) for n = 3 and 10.5
        // (between columns) for n = 2.
        double cx = corner.m_123341_() + n / 2.0 - 0.5, cz = corner.m_123343_() + n / 2.0 - 0.5;

        // Trunk: vertical columns, tapering near the top.
        for (int y = 0; y < h; ++y) {
            // 6-wide trunks lose 2 columns above three quarters of h, and 3-wide and wider lose 1
            // above 0.85 h. Shrink 2 keeps x from 1 to n-2, while shrink 1 keeps 0 to n-2, which
            // narrows toward the corner side.
            int shrink = n >= 6 && y > h * 3 / 4.0 ? 2 : (n >= 3 && y > h * 0.85 ? 1 : 0);
            for (int x = shrink / 2; x < n - (shrink + 1) / 2; ++x)
                for (int z = shrink / 2; z < n - (shrink + 1) / 2; ++z)
                    p.log(corner.m_7918_(x, y, z), Direction.Axis.Y);
        }
        BlockPos top = BlockPos.m_274561_(cx, corner.m_123342_() + h, cz);

        // Buttress roots for the big trees.
        if (n >= 3 || wood.style == Style.MANGROVE) {
            roots(level, p, corner, n, r);
        }

        // Every style except CONIFER and FLAT, including WIDE, TALL, JUNGLE, MANGROVE and BLOSSOM,
        // uses the round canopy with its own tuning.
        switch (wood.style) {
            case CONIFER -> conifer(p, corner, n, h, cx, cz, r);
            case FLAT -> flat(p, corner, n, h, cx, cz, r);
            default -> round(p, corner, n, h, cx, cz, r, top);
        }
        // Vines come last because they read the finished leaf set.
        if (wood.style == Style.JUNGLE || wood.style == Style.MANGROVE) vines(p, r);

        place(level, p);
        return true;
    }

    private static void roots(ServerLevel level, Plan p, BlockPos corner, int n, RandomSource r) {
        // Buttresses on the ring around the trunk rise a little and reach
        // down into the ground; 6x6 trees also get a short outward spur.
        int len = n >= 6 ? 4 : 2;
        // The ring runs from -1 to n, and the XOR test excludes its four diagonal corners: for n =
        // 3 the 5x5 ring minus the 3x3 trunk has 16 cells, leaving 12 candidates.
        for (int x = -1; x <= n; ++x)
            for (int z = -1; z <= n; ++z) {
                boolean edge = (x == -1 || x == n) != (z == -1 || z == n);
                if (!edge || r.m_188501_() > (n >= 6 ? 0.75f : 0.5f)) continue;
                int rise = 1 + r.m_188503_(n >= 6 ? 4 : 2);
                // Each root runs from rise - 1 down to -len. Below ground it stops at the first
                // block that is neither f_144274_ nor m_247087_, so roots do not cut into other
                // terrain.
                for (int y = rise - 1; y >= -len; --y) {
                    BlockPos q = corner.m_7918_(x, y, z);
                    BlockState at = level.m_8055_(q);
                    if (y < 0 && !at.m_204336_(BlockTags.f_144274_) && !at.m_247087_()) break;
                    p.log(q, Direction.Axis.Y);
                }
                if (n >= 6) {
                    int dx = x == -1 ? -1 : x == n ? 1 : 0, dz = z == -1 ? -1 : z == n ? 1 : 0;
                    // The spur sits one cell further out at y = 0, oriented along the direction it
                    // points.
                    p.log(corner.m_7918_(x + dx, 0, z + dz), dx != 0 ? Direction.Axis.X : Direction.Axis.Z);
                }
            }
    }

    private static void round(Plan p, BlockPos corner, int n, int h, double cx, double cz,
                              RandomSource r, BlockPos top) {
        // Branch count, reach and blob size grow with trunk width, and the styles below then
        // adjust them: a WIDE 3-wide tree gets reach 9.1, blob radius ≈ 4.18 and starts branches
        // at 0.55 of h.
        int branches = n == 2 ? 4 + r.m_188503_(2) : n == 3 ? 6 + r.m_188503_(3) : 10 + r.m_188503_(5);
        double reach = n == 2 ? 4.0 : n == 3 ? 7.0 : 12.0;
        double blobR = n == 2 ? 2.8 : n == 3 ? 3.8 : 5.2;
        if (p.wood.style == Style.WIDE) { reach *= 1.3; blobR *= 1.1; }
        if (p.wood.style == Style.TALL) { reach *= 0.6; blobR *= 0.85; }
        if (p.wood.style == Style.BLOSSOM) { reach *= 1.2; }
        double from = p.wood.style == Style.TALL ? 0.45 : (p.wood.style == Style.WIDE ? 0.55 : 0.5);
        for (int i = 0; i < branches; ++i) {
            // Each branch gets an even slot of the circle plus up to 0.6 of a slot of jitter, so
            // branches spread all around without bunching.
            double ang = (i + r.m_188500_() * 0.6) * (Math.PI * 2 / branches);
            int by = corner.m_123342_() + (int) (h * (from + (1 - from) * r.m_188500_() * 0.85));
            double len = reach * (0.7 + r.m_188500_() * 0.5);
            // Branches start on the trunk's surface (radius n/2 from the centre) and end len
            // further out, rising between 0.35 and 0.7 of len.
            BlockPos a = BlockPos.m_274561_(cx + Math.cos(ang) * (n / 2.0), by, cz + Math.sin(ang) * (n / 2.0));
            BlockPos b = BlockPos.m_274561_(cx + Math.cos(ang) * (n / 2.0 + len),
                    by + len * (0.35 + r.m_188500_() * 0.35), cz + Math.sin(ang) * (n / 2.0 + len));
            p.line(a, b);
            // Tip blobs are flattened to 0.7 of their radius vertically, and the crown blob on top
            // is the largest.
            p.blob(b, blobR * (0.85 + r.m_188500_() * 0.3), blobR * 0.7, r);
        }
        p.blob(top, blobR * 1.2 + n * 0.4, blobR * 0.9, r);
    }

    private static void conifer(Plan p, BlockPos corner, int n, int h, double cx, double cz,
                                RandomSource r) {
        // Leaf layers run from a quarter of h to h + 2, with the radius shrinking linearly to n/2
        // + 0.5 at the top. Layers with y divisible by 3 are full and the others 25% narrower: for
        // n = 3 at the bottom that is 8.0 versus 6.875.
        int start = (int) (h * 0.25);
        double maxR = n == 2 ? 4.5 : n == 3 ? 6.5 : 10.5;
        for (int y = start; y <= h + 2; ++y) {
            double t = (double) (y - start) / (h + 2 - start);
            double rad = maxR * (1 - t) * (1 + ((y % 3 == 0) ? 0 : -0.25)) + n / 2.0 + 0.5;
            int ri = (int) Math.ceil(rad);
            for (int x = -ri; x <= ri; ++x)
                for (int z = -ri; z <= ri; ++z) {
                    // For even n the 0.5 shift centres the circle between columns. For odd n it
                    // cancels, since cx is already a block centre.
                    double d = Math.sqrt((x - 0.5 + (n % 2) * 0.5) * (x - 0.5 + (n % 2) * 0.5)
                            + (z - 0.5 + (n % 2) * 0.5) * (z - 0.5 + (n % 2) * 0.5));
                    if (d <= rad - r.m_188500_() * 0.6)
                        p.leaf(BlockPos.m_274561_(cx + x, corner.m_123342_() + y, cz + z));
                }
            // Short horizontal arms under each skirt.
            if (y % 3 == 0 && rad > 4) {
                for (Direction d : Direction.Plane.HORIZONTAL)
                    for (int i = 1; i <= (int) (rad - 3); ++i)
                        p.log(BlockPos.m_274561_(cx, corner.m_123342_() + y, cz).m_5484_(d, n / 2 + i), d.m_122434_());
            }
        }
        // A three-log leader rises above the trunk, capped by a single leaf.
        for (int y = h; y < h + 3; ++y) p.log(BlockPos.m_274561_(cx, corner.m_123342_() + y, cz), Direction.Axis.Y);
        p.leaf(BlockPos.m_274561_(cx, corner.m_123342_() + h + 3, cz));
    }

    private static void flat(Plan p, BlockPos corner, int n, int h, double cx, double cz,
                             RandomSource r) {
        // Savanna: a few near-horizontal arms, wide flat canopy at the tips.
        int arms = n == 2 ? 3 : n == 3 ? 4 : 6;
        double reach = n == 2 ? 5.0 : n == 3 ? 8.0 : 13.0;
        double rad = n == 2 ? 3.5 : n == 3 ? 5.0 : 7.0;
        for (int i = 0; i < arms; ++i) {
            double ang = (i + r.m_188500_() * 0.5) * (Math.PI * 2 / arms);
            int by = corner.m_123342_() + (int) (h * (0.6 + r.m_188500_() * 0.3));
            double len = reach * (0.75 + r.m_188500_() * 0.4);
            BlockPos a = BlockPos.m_274561_(cx, by, cz);
            BlockPos b = BlockPos.m_274561_(cx + Math.cos(ang) * len, by + len * 0.5,
                    cz + Math.sin(ang) * len);
            p.line(a, b);
            // The tip blob sits at b.m_7494_() with a fixed 1.6 vertical radius, so the canopy
            // stays flat at any trunk size.
            p.blob(b.m_7494_(), rad * (0.85 + r.m_188500_() * 0.3), 1.6, r);
        }
        p.blob(BlockPos.m_274561_(cx, corner.m_123342_() + h, cz), rad, 1.8, r);
    }

    private static void vines(Plan p, RandomSource r) {
        // Stash vines hanging from canopy edges; placed in a second pass so
        // they never overwrite a real log.
        BlockState vine = Blocks.f_50191_.m_49966_();
        // Iterates a copy of the leaf set.
        for (BlockPos l : p.leaves.toArray(new BlockPos[0])) {
            // A leaf is skipped when r.m_188501_() is above 0.08, and only the rest hang a vine.
            if (r.m_188501_() > 0.08f) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos v = l.m_121945_(d);
                if (p.leaves.contains(v) || p.logs.containsKey(v)) continue;
                // The vine is attached through VineBlock.m_57883_ of the opposite direction, on
                // the side that faces the leaf.
                BlockState s = vine.m_61124_(VineBlock.m_57883_(d.m_122424_()), true);
                int len = 2 + r.m_188503_(6);
                // The strand hangs via m_6625_ and stops at the first cell the plan uses for
                // leaves or logs.
                for (int i = 0; i < len; ++i) {
                    BlockPos q = v.m_6625_(i);
                    if (p.leaves.contains(q) || p.logs.containsKey(q)) break;
                    p.extra.put(q, s);
                }
                // Only the first open side of a leaf gets a strand.
                break;
            }
        }
    }

    private static void place(ServerLevel level, Plan p) {
        int minY = level.m_141937_(), maxY = level.m_151558_() - 1;

        // Logs replace only air, replaceables and a few natural blocks, so
        // they don't carve into solid terrain.
        Set<BlockPos> placedLogs = new HashSet<>();
        for (var en : p.logs.entrySet()) {
            BlockPos q = en.getKey();
            // Positions outside m_141937_() to m_151558_() - 1 are skipped.
            if (q.m_123342_() < minY || q.m_123342_() > maxY) continue;
            BlockState at = level.m_8055_(q);
            if (at.m_60795_() || at.m_247087_() || at.m_204336_(BlockTags.f_13035_)
                    || at.m_204336_(BlockTags.f_13104_) || at.m_204336_(BlockTags.f_144274_)
                    || at.m_60713_(Blocks.f_50125_) || at.m_204336_(BlockTags.f_13106_)) {
                level.m_7731_(q, en.getValue(), 2);
                placedLogs.add(q);
            }
        }

        // Distance from placed logs through planned leaves sets the leaf distance.
        Map<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        // A breadth-first search seeded from every placed log at distance 0 gives each planned
        // leaf its shortest path to a log through other planned leaves. Cells at 6 are not
        // expanded, so no distance goes past 6.
        for (BlockPos l : placedLogs) { dist.put(l, 0); q.add(l); }
        while (!q.isEmpty()) {
            BlockPos c = q.poll();
            int d = dist.get(c);
            if (d >= 6) continue;
            for (Direction dir : Direction.values()) {
                BlockPos nb = c.m_121945_(dir);
                if (p.leaves.contains(nb) && !dist.containsKey(nb)) {
                    dist.put(nb, d + 1);
                    q.add(nb);
                }
            }
        }
        for (BlockPos l : p.leaves) {
            Integer d = dist.get(l);
            if (d == null || d < 1) continue; // leaves out of reach of a log are not placed
            if (l.m_123342_() < minY || l.m_123342_() > maxY) continue;
            BlockState at = level.m_8055_(l);
            // Leaves go only where the current state is m_60795_, m_247087_ or Blocks.f_50125_.
            if (!at.m_60795_() && !at.m_247087_() && !at.m_60713_(Blocks.f_50125_)) continue;
            BlockState s = p.wood.leaves;
            if (s.m_61138_(LeavesBlock.f_54418_)) {
                // The distance is clamped to 1..7 and written into LeavesBlock.f_54418_ when the
                // leaves have it.
                s = s.m_61124_(LeavesBlock.f_54418_, Math.min(7, Math.max(1, d)));
            }
            if (s.m_61138_(BlockStateProperties.f_61362_)) {
                // BlockStateProperties.f_61362_ is taken from the fluid state of the block being
                // replaced.
                s = s.m_61124_(BlockStateProperties.f_61362_, at.m_60819_().m_76170_());
            }
            level.m_7731_(l, s, 2);
        }
        for (var en : p.extra.entrySet()) {
            BlockPos l = en.getKey();
            if (l.m_123342_() < minY || l.m_123342_() > maxY) continue;
            // Vines go only where the current state is m_60795_, after logs and leaves are in
            // place.
            if (level.m_8055_(l).m_60795_()) level.m_7731_(l, en.getValue(), 2);
        }

        // Grassy soil under placed logs turns to dirt.
        for (BlockPos l : placedLogs) {
            BlockPos b = l.m_7495_();
            // Checks the block under each placed log, which includes the lowest root and trunk
            // blocks.
            if (level.m_8055_(b).m_60713_(Blocks.f_50440_) || level.m_8055_(b).m_60713_(Blocks.f_50195_)
                    || level.m_8055_(b).m_60713_(Blocks.f_50599_)) {
                level.m_7731_(b, Blocks.f_50493_.m_49966_(), 2);
            }
        }
    }
}
