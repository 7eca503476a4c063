package com.lk.villages68.world;

import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;
import com.lk.villages68.VRegistry;
import com.lk.villages68.block.GeneratorBlock;
import com.lk.villages68.block.JobBoardBlock;
import com.lk.villages68.block.TurretBlockEntity;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * Plans the construction of a settlement as a queue of block placements and
 * works through that queue a limited number of blocks at a time.
 */
public final class Builder {
    /**
     * setup runs after placement, and only if a block entity exists there.
     */
    private record Place(BlockPos pos, BlockState state, @Nullable Consumer<BlockEntity> setup) {}

    public interface Sink {
        void put(BlockPos pos, BlockState state);
    }

    /**
     * Keyed by settlement id and shared by all settlements. plan() replaces a queue, while
     * expand() and repair() add to whatever is still pending.
     */
    private static final Map<Integer, ArrayDeque<Place>> QUEUES = new HashMap<>();
    private static final int WALL_H = 4;
    private Builder() {}

    /**
     * Drops all pending placements; partly built settlements stay partly built.
     */
    public static void reset() { QUEUES.clear(); }

    public static boolean busy(Settlement s) {
        ArrayDeque<Place> q = QUEUES.get(s.id);
        return q != null && !q.isEmpty();
    }

    /** True when every chunk of the settlement, widened by {@code margin}, is loaded. */
    public static boolean allLoaded(ServerLevel level, Settlement s, int margin) {
        // >> 4 rounds toward negative infinity, so x = -1 maps to -1, not 0. Example: minX = -20,
        // margin 8 gives -28 >> 4 = -2.
        for (int cx = (s.minX - margin) >> 4; cx <= (s.maxX + margin) >> 4; cx++) {
            for (int cz = (s.minZ - margin) >> 4; cz <= (s.maxZ + margin) >> 4; cz++) {
                if (!level.m_7232_(cx, cz)) return false;
            }
        }
        return true;
    }

    /** Places up to {@code budget} queued blocks; returns true when the queue is done. */
    public static boolean work(ServerLevel level, Settlement s, int budget) {
        ArrayDeque<Place> q = QUEUES.get(s.id);
        if (q == null) return true;
        // A budget of zero or less places nothing; a budget of 3 polls at most three entries.
        while (budget-- > 0 && !q.isEmpty()) {
            Place p = q.poll();
            // The entry was already polled, so a placement whose position fails this check is
            // dropped for good, not retried, and it still uses up one unit of budget.
            if (!level.m_46749_(p.pos)) continue;
            // Connecting states are worked out again against the neighbours as they stand when
            // placed, so the order of the queue decides what each piece joins to.
            BlockState st = Furnish.connects(p.state) ? Block.m_49931_(p.state, level, p.pos) : p.state;
            // Doors get flags 2 | 16 (18); every other block gets 3. Each door half is its own
            // queue entry.
            level.m_7731_(p.pos, st, st.m_60734_() instanceof DoorBlock ? 2 | 16 : 3);
            if (p.setup != null) {
                BlockEntity be = level.m_7702_(p.pos);
                // With no block entity at the position, setup is skipped.
                if (be != null) p.setup.accept(be);
            }
        }
        // A queue is removed only once it has drained, so busy() stays true until the last entry
        // is placed.
        if (!q.isEmpty()) return false;
        QUEUES.remove(s.id);
        return true;
    }

    // ===== Materials =====

    /** 0 temperate, 1 taiga, 2 desert, 3 savanna. */
    private record Palette(BlockState base, BlockState wall, BlockState plank, BlockState fence, BlockState gate) {}

    /**
     * Any index other than 1 to 3 gets the temperate palette.
     */
    private static Palette palette(int i) {
        return switch (i) {
            case 1 -> new Palette(Blocks.f_50652_.m_49966_(), Blocks.f_50000_.m_49966_(), Blocks.f_50741_.m_49966_(),
                    Blocks.f_50479_.m_49966_(), Blocks.f_50474_.m_49966_());
            case 2 -> new Palette(Blocks.f_50471_.m_49966_(), Blocks.f_50064_.m_49966_(), Blocks.f_50742_.m_49966_(),
                    Blocks.f_50480_.m_49966_(), Blocks.f_50475_.m_49966_());
            case 3 -> new Palette(Blocks.f_50652_.m_49966_(), Blocks.f_50003_.m_49966_(), Blocks.f_50744_.m_49966_(),
                    Blocks.f_50482_.m_49966_(), Blocks.f_50477_.m_49966_());
            default -> new Palette(Blocks.f_50652_.m_49966_(), Blocks.f_49999_.m_49966_(), Blocks.f_50705_.m_49966_(),
                    Blocks.f_50132_.m_49966_(), Blocks.f_50192_.m_49966_());
        };
    }

    /** Biome-based material palette from a structure start id. */
    public static int paletteFor(String structureId) {
        // Taiga and snowy are checked first, so an id containing both "taiga" and "desert" gets
        // palette 1. The whole id is searched, namespace included.
        if (structureId.contains("taiga") || structureId.contains("snowy")) return 1;
        if (structureId.contains("desert")) return 2;
        if (structureId.contains("savanna")) return 3;
        return 0;
    }

    /** Blocks that count as natural terrain rather than something built. */
    public static boolean natural(BlockState st) {
        return st.m_60795_() || st.m_247087_()
                || st.m_204336_(BlockTags.f_13035_) || st.m_204336_(BlockTags.f_13106_)
                || st.m_204336_(BlockTags.f_13041_) || st.m_204336_(BlockTags.f_13104_)
                || st.m_60713_(Blocks.f_50125_) || st.m_60713_(Blocks.f_50128_) || st.m_60713_(Blocks.f_50130_)
                || st.m_60713_(Blocks.f_50571_) || st.m_60713_(Blocks.f_50685_) || st.m_60713_(Blocks.f_50133_)
                || st.m_60713_(Blocks.f_50186_) || st.m_60713_(Blocks.f_152543_);
    }

    /** Ground height at x,z; the floor under shallow water, or -1 over deeper water. */
    public static int ground(ServerLevel l, int x, int z) {
        int y = l.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y - 1, z);
        // Step down through foliage and dry replaceable blocks.
        while (y > l.m_141937_() + 1) {
            BlockState st = l.m_8055_(p.m_142448_(y - 1));
            if (st.m_204336_(BlockTags.f_13106_) || st.m_204336_(BlockTags.f_13035_)
                    || (st.m_247087_() && st.m_60819_().m_76178_())) {
                y--;
            } else break;
        }
        if (l.m_6425_(p.m_142448_(y - 1)).m_76178_()) return y; // dry ground
        // Water: use its floor when it is at most three blocks deep.
        int floor = l.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z);
        // Depth is y minus the floor. Example: y = 64, floor 61 gives 3, so 61 is returned; floor
        // 60 gives 4, so -1. Callers test g < 0.
        return (y - floor) > 3 ? -1 : floor;
    }

    // ===== Plan =====

    /** Queues a turret bound to this settlement. */
    private static void turretAt(Settlement s, BlockPos p) {
        // The id is copied, so the setup holds the number as it was at planning time.
        int id = s.id;
        queue(s).add(new Place(p, VRegistry.TURRET.get().m_49966_(),
                be -> { if (be instanceof TurretBlockEntity t) t.setSettlementId(id); }));
    }

    /** Queues a chest with the fortress vault loot table and the given seed. */
    private static void chestAt(Settlement s, BlockPos p, long seed) {
        // The seed is fixed when planned, so the loot is decided then.
        queue(s).add(new Place(p, Blocks.f_50087_.m_49966_(),
                be -> { if (be instanceof RandomizableContainerBlockEntity c)
                    c.m_59626_(new net.minecraft.resources.ResourceLocation("villages68", "chests/fortress_vault"), seed); }));
    }

    private static java.util.ArrayDeque<Place> queue(Settlement s) {
        return QUEUES.computeIfAbsent(s.id, k -> new java.util.ArrayDeque<>());
    }

    private static void put(Settlement s, BlockPos p, BlockState st) {
        queue(s).add(new Place(p.m_7949_(), st, null));
    }

    /**
     * Plans the whole settlement. No blocks are set here; everything lands on
     * the queue.
     */
    public static void plan(ServerLevel level, Settlement s, RandomSource r) {
        // plan() starts from an empty queue; expand() adds to an existing one instead.
        QUEUES.remove(s.id); // drop any earlier plan
        Palette pal = palette(s.palette);
        boolean overrun = s.state == Settlement.State.OVERRUN;
        if (s.kind == Settlement.Kind.GATED || s.kind == Settlement.Kind.CAMP) wall(level, s, pal, r, overrun);
        if (s.kind == Settlement.Kind.FORTRESS) {
            Fortress.walls(level, s, r, (p, st) -> put(s, p, st),
                    (p, id) -> turretAt(s, p));
        }
        // Nothing queued above is in the world yet, so this and every later read sees the terrain
        // as it stood before this plan, not the walls or towers just planned.
        BlockPos anchor = anchor(level, s);
        if (s.kind == Settlement.Kind.FORTRESS) {
            // With known towers only their turrets are queued again; the id passed to these
            // callbacks is not used.
            if (s.towers.isEmpty()) Fortress.towers(level, s, r, (p, st) -> put(s, p, st),
                    (p, id) -> turretAt(s, p));
            else for (BlockPos t : s.turrets) turretAt(s, t);
            if (s.vault == null) Fortress.vault(level, s, anchor, r, (p, st) -> put(s, p, st),
                    (p, seed) -> chestAt(s, p, seed));
            Buildings.plan(level, s, anchor, r, (p, st) -> put(s, p, st));
            s.center = anchor;
            return; // a fortress gets no board, door swap or decay
        }
        if (s.kind != Settlement.Kind.RUIN) {
            // Towers: build new ones, or re-place the turrets of the known ones.
            if (s.towers.isEmpty()) towers(level, s, pal, r, false);
            else for (BlockPos t : s.turrets) {
                int id = s.id;
                queue(s).add(new Place(t, VRegistry.TURRET.get().m_49966_(),
                        be -> { if (be instanceof TurretBlockEntity tb) tb.setSettlementId(id); }));
            }

            // A camp gets a loot stash instead of a generator.
            if (s.kind != Settlement.Kind.CAMP) {
                // A stored generator position is reused on later plans; a new one keeps away from
                // the board.
                if (s.generator == null) s.generator = spot(level, s, anchor, 5, s.board);
                if (s.generator != null) put(s, s.generator, VRegistry.GENERATOR.get().m_49966_()
                        .m_61124_(HorizontalDirectionalBlock.f_54117_, facing(s.generator, anchor))
                        .m_61124_(GeneratorBlock.LIT, s.active() && s.fuel > 0f));
            } else {
                // The stash spot is not stored on the settlement, so it is searched for again on
                // every plan.
                BlockPos stash = spot(level, s, anchor, 3, null);
                if (stash != null) {
                    long seed = r.m_188505_();
                    queue(s).add(new Place(stash, Blocks.f_50087_.m_49966_(), be ->
                            { if (be instanceof RandomizableContainerBlockEntity c) c.m_59626_(new net.minecraft.resources.ResourceLocation("villages68", "chests/reaver_stash"), seed); }));
                    if (s.variant == Settlement.Variant.BANDIT_DEN) {
                        BlockPos more = spot(level, s, anchor, 7, stash);
                        // Drawn before the null check, so the random numbers used later do not
                        // depend on whether a second spot was found.
                        long seed2 = r.m_188505_();
                        if (more != null) queue(s).add(new Place(more, Blocks.f_50087_.m_49966_(), be ->
                                { if (be instanceof RandomizableContainerBlockEntity c) c.m_59626_(new net.minecraft.resources.ResourceLocation("villages68", "chests/reaver_stash"), seed2); }));
                    }
                }
            }
        }

        if (s.kind != Settlement.Kind.RUIN) Buildings.plan(level, s, anchor, r, (p, st) -> put(s, p, st));
        // A job board everywhere but camps and ruins.
        if (s.kind != Settlement.Kind.CAMP && s.kind != Settlement.Kind.RUIN) board(level, s, anchor);
        // Friendly towns swap vanilla doors for mcwdoors ones.
        if (s.friendlyTown()) doors(level, s);
        if (s.kind == Settlement.Kind.RUIN || overrun) {
            // Decay reads the world, not the queue, so it weathers what already stands rather than
            // the blocks planned above.
            decay(level, s, r, s.kind == Settlement.Kind.RUIN ? 1f : 0.55f);
            // A loot cache in ruined or overrun places.
            BlockPos cache = spot(level, s, anchor, 6, s.board);
            if (cache != null) {
                long seed = r.m_188505_();
                queue(s).add(new Place(cache, Blocks.f_50087_.m_49966_(), be ->
                        { if (be instanceof RandomizableContainerBlockEntity c) c.m_59626_(new net.minecraft.resources.ResourceLocation("villages68", "chests/ruin_cache"), seed); }));
            }
        }
        s.center = anchor;
    }

    /**
     * Replaces wooden vanilla doors in the settlement with the mcwdoors door
     * of the same wood (cottage, else barn), keeping facing and hinge. Does
     * nothing when mcwdoors is not installed.
     */
    private static void doors(ServerLevel l, Settlement s) {
        if (net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(
                new net.minecraft.resources.ResourceLocation("mcwdoors", "oak_cottage_door")) == null) return;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = s.minX; x <= s.maxX; x++) {
            for (int z = s.minZ; z <= s.maxZ; z++) {
                // Reads 13 layers per column: a 97 by 97 area is about 122,000 reads.
                int top = l.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                for (int y = top - 12; y <= top; y++) {
                    BlockState st = l.m_8055_(p.m_122178_(x, y, z));
                    // Only lower halves are matched; the upper half is written one block above.
                    if (!(st.m_60734_() instanceof DoorBlock) || st.m_61143_(DoorBlock.f_52730_) != net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER) continue;
                    net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(st.m_60734_());
                    if (id == null || !id.m_135827_().equals("minecraft") || !id.m_135815_().endsWith("_door")
                            || id.m_135815_().equals("iron_door")) continue;
                    // "dark_oak_door" becomes "dark_oak".
                    String wood = id.m_135815_().substring(0, id.m_135815_().length() - 5); // strip "_door"
                    // mcwdoors names the spruce one differently.
                    String to = wood.equals("spruce") ? "spruce_classic_door" : wood + "_cottage_door";
                    Block mcw = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(
                            new net.minecraft.resources.ResourceLocation("mcwdoors", to));
                    // A missing cottage door falls back to the barn door of the same wood.
                    if (mcw == null || mcw == Blocks.f_50016_) {
                        mcw = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(
                                new net.minecraft.resources.ResourceLocation("mcwdoors", wood + "_barn_door"));
                    }
                    // The replacement must have the half property so both halves can be set.
                    if (mcw == null || mcw == Blocks.f_50016_ || !mcw.m_49966_().m_61138_(DoorBlock.f_52730_)) continue;
                    BlockState lower = mcw.m_49966_()
                            .m_61124_(DoorBlock.f_52726_, st.m_61143_(DoorBlock.f_52726_))
                            .m_61124_(DoorBlock.f_52728_, st.m_61143_(DoorBlock.f_52728_))
                            .m_61124_(DoorBlock.f_52730_, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER);
                    put(s, p.m_7949_(), lower);
                    put(s, p.m_7494_().m_7949_(), lower.m_61124_(DoorBlock.f_52730_,
                            net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER));
                }
            }
        }
    }

    /** The half-width a size class grows to. */
    private static int reach(Settlement.Size size) {
        return switch (size) {
            case HOMESTEAD -> 18;
            case HAMLET -> 20;
            case VILLAGE -> 28;
            case TOWN -> 36;
            case CITY -> 48;
            case CAPITAL -> 62;
        };
    }

    /**
     * Grows the footprint of a settlement whose size class rose, walls the new
     * ring, adds towers and turrets, and plans more buildings.
     */
    public static void expand(ServerLevel level, Settlement s, RandomSource r) {
        Palette pal = palette(s.palette);
        // Grow the footprint, then wall exactly the new ring. The bounds never shrink.
        int target = reach(s.size);
        // A negative boundsSize means no size was ever recorded. The current ordinal is used then,
        // so the first call never grows the bounds.
        int at = s.boundsSize < 0 ? s.size.ordinal() : s.boundsSize;
        if (s.size.ordinal() > at && (s.kind == Settlement.Kind.GATED || s.kind == Settlement.Kind.OPEN)) {
            // Integer centre and half-width. Example: minX = 100, maxX = 157 gives cx = 128, hx =
            // 28. Rebuilt bounds are cx ± nx, so odd widths lose a column when they grow.
            int cx = (s.minX + s.maxX) / 2, cz = (s.minZ + s.maxZ) / 2;
            int hx = (s.maxX - s.minX) / 2, hz = (s.maxZ - s.minZ) / 2;
            // The new half-width is at least 10 more than now, at least the target, and at most
            // 110. Example: hx = 28, target 36 gives 38; hx = 28, target 20 also gives 38.
            int nx = Math.min(110, Math.max(hx + 10, target)), nz = Math.min(110, Math.max(hz + 10, target));
            for (Settlement o : Settlements.get(level.m_7654_()).all()) {
                if (o == s) continue;
                // Growth needs a 12-block gap from every other settlement's box. A single overlap
                // cancels growth on both axes.
                if (cx - nx - 12 <= o.maxX && cx + nx + 12 >= o.minX
                        && cz - nz - 12 <= o.maxZ && cz + nz + 12 >= o.minZ) {
                    nx = hx; nz = hz; break; // would merge: stay within the old bounds
                }
            }
            if (nx > hx || nz > hz) {
                s.minX = cx - nx; s.maxX = cx + nx; s.minZ = cz - nz; s.maxZ = cz + nz;
                if (s.kind == Settlement.Kind.GATED) {
                    // wall() only plans its own columns when s.wall holds fewer than four ints, so
                    // s.wall is set to just the new ring first to make it wall exactly that ring.
                    // planWall also clears s.gates, so afterwards the list holds only the new
                    // ring's gates.
                    int[] outer = planWall(level, s);
                    int[] keep = s.wall;
                    s.wall = outer; // wall exactly the new ring
                    wall(level, s, pal, r, false);
                    int[] all = Arrays.copyOf(keep, keep.length + outer.length);
                    System.arraycopy(outer, 0, all, keep.length, outer.length);
                    // The stored wall becomes old columns followed by new ones, so repair() walks
                    // both rings.
                    s.wall = all;
                }
                // keep = true leaves the tower lists alone, and towers() skips corners within 4
                // blocks of an existing top.
                towers(level, s, pal, r, true); // keep the existing towers
            }
        }
        // Recorded even when nothing grew, so the next call compares against this size.
        s.boundsSize = s.size.ordinal();
        // Arm tower tops that have no turret yet.
        if (turrets(s)) for (BlockPos top : s.tops) if (!s.turrets.contains(top)) {
            turretAt(s, top);
            s.turrets.add(top);
        }
        BlockPos anchor = anchor(level, s);
        Buildings.plan(level, s, anchor, r, (p, st) -> put(s, p, st));
        // Refresh the job board.
        if (s.kind != Settlement.Kind.CAMP && s.kind != Settlement.Kind.RUIN && s.kind != Settlement.Kind.FORTRESS) board(level, s, anchor);
    }

    /**
     * Queues the settlement's job board, finding a spot when there is none and
     * moving an old board without a stored facing when it no longer fits.
     */
    private static void board(ServerLevel level, Settlement s, BlockPos anchor) {
        // A board without a stored facing: keep it if it fits, else move it.
        if (s.board != null && s.boardFacing < 0) {
            BlockState old = level.m_8055_(s.board);
            Direction f = old.m_60713_(VRegistry.JOB_BOARD.get())
                    ? old.m_61143_(HorizontalDirectionalBlock.f_54117_) : facing(s.board, anchor);
            // oldThere lets the main position itself already hold a board block.
            if (roomForBoard(level, s.board, f, true)) s.boardFacing = f.m_122416_();
            else {
                BlockPos moved = boardSpot(level, s, anchor);
                // boardFacing stays negative, so the next call tries again.
                if (moved == null) return; // try again later
                if (old.m_60713_(VRegistry.JOB_BOARD.get())) put(s, s.board, Blocks.f_50016_.m_49966_());
                s.board = moved;
                s.boardFacing = facing(moved, anchor).m_122416_();
            }
        }
        if (s.board == null) {
            s.board = boardSpot(level, s, anchor);
            if (s.board == null) return;
            s.boardFacing = facing(s.board, anchor).m_122416_();
        }
        BlockState main = VRegistry.JOB_BOARD.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.m_122407_(s.boardFacing));
        JobBoardBlock.forEach(main, s.board, (p, st) -> put(s, p, st));
    }

    /**
     * Positions of the parts of the board standing at {@code main}; just
     * {@code main} when no part matches, empty when there is no board.
     */
    public static java.util.List<BlockPos> boardBlocks(ServerLevel l, BlockPos main) {
        BlockState st = l.m_8055_(main);
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        if (!st.m_60713_(VRegistry.JOB_BOARD.get())) return out;
        BlockPos m = JobBoardBlock.mainOf(main, st);
        Direction f = st.m_61143_(HorizontalDirectionalBlock.f_54117_);
        for (int n = 0; n < 6; n++) {
            BlockPos p = JobBoardBlock.partPos(m, f, n);
            BlockState there = l.m_8055_(p);
            if (there.m_60713_(VRegistry.JOB_BOARD.get())
                    && there.m_61143_(JobBoardBlock.PART) == n) out.add(p);
        }
        if (out.isEmpty()) out.add(main); // at least the given position
        return out;
    }

    /**
     * Whether all six board parts fit at {@code p} facing {@code f}: free,
     * dry, with sturdy support under the lower row and a clear front.
     */
    private static boolean roomForBoard(ServerLevel l, BlockPos p, Direction f, boolean oldThere) {
        for (int n = 0; n < 6; n++) {
            BlockPos q = JobBoardBlock.partPos(p, f, n);
            BlockState st = l.m_8055_(q);
            // Only the main position may hold an existing board, and only when oldThere is set.
            if (oldThere && q.equals(p) && st.m_60713_(VRegistry.JOB_BOARD.get())) continue;
            if (st.m_60713_(VRegistry.JOB_BOARD.get()) || !st.m_247087_() || !l.m_6425_(q).m_76178_()) return false;
            // Parts 0–2 form the lower row and need sturdy support or another board block beneath.
            if (n < 3) {
                BlockState below = l.m_8055_(q.m_7495_());
                if (!below.m_60783_(l, q.m_7495_(), Direction.UP)
                        && !below.m_60713_(VRegistry.JOB_BOARD.get())) return false;
            }
        }
        return l.m_8055_(p.m_121945_(f)).m_247087_()
                && l.m_8055_(p.m_121945_(f).m_7494_()).m_247087_();
    }

    /** A spot near the anchor for the job board, away from the generator and buildings. */
    @Nullable
    private static BlockPos boardSpot(ServerLevel l, Settlement s, BlockPos anchor) {
        // Radii 4 to 15 with 24 angles each, 288 candidates in all. Adding r to the angle turns
        // each ring, so rings do not start on the same ray.
        for (int r = 4; r < 16; r++) {
            for (int a = 0; a < 24; a++) {
                double ang = a * Math.PI / 12 + r;
                int x = anchor.m_123341_() + (int) Math.round(Math.cos(ang) * r);
                int z = anchor.m_123343_() + (int) Math.round(Math.sin(ang) * r);
                // Candidates stay more than 4 blocks inside every edge of the bounds.
                if (!s.contains(x + 0.5, z + 0.5) || x <= s.minX + 4 || x >= s.maxX - 4
                        || z <= s.minZ + 4 || z >= s.maxZ - 4) continue;
                int g = ground(l, x, z);
                if (g < 0) continue;
                BlockPos p = new BlockPos(x, g, z);
                if (s.generator != null && p.m_123331_(s.generator) < 16.0) continue;
                // Keep clear of planned buildings and their margin.
                boolean inside = false;
                // Only building entries with a fifth value of zero or more are avoided, with a
                // 2-block margin around their box.
                for (int[] b : s.buildings)
                    if (b.length > 4 && b[4] >= 0 && x >= b[0] - 2 && x <= b[2] + 2
                            && z >= b[1] - 2 && z <= b[3] + 2) inside = true;
                if (inside) continue;
                BlockState below = l.m_8055_(p.m_7495_());
                if (below.m_60713_(Blocks.f_152481_) || below.m_60713_(Blocks.f_50093_)) continue;
                if (roomForBoard(l, p, facing(p, anchor), false)) return p;
            }
        }
        return null;
    }

    // ===== Repair =====

    /** Refills air gaps in the planned wall columns, skipping gates. */
    public static void repair(ServerLevel level, Settlement s) {
        // Blocks still waiting in the queue read as air, so repairing during a build would queue
        // them a second time.
        if (s.wall.length < 4 || busy(s)) return;
        Palette pal = palette(s.palette);
        // The i + 3 bound ignores a trailing group of fewer than four ints.
        for (int i = 0; i + 3 < s.wall.length; i += 4) {
            int x = s.wall[i], z = s.wall[i + 1], g = s.wall[i + 2], flags = s.wall[i + 3];
            if ((flags & 1) != 0) continue; // gate
            for (int y = 0; y < wallH(s); y++) {
                BlockPos p = new BlockPos(x, g + y, z);
                if (!level.m_46749_(p)) break;
                if (level.m_8055_(p).m_60795_()) put(s, p, s.kind == Settlement.Kind.CAMP
                        ? (y < 2 ? Blocks.f_50483_.m_49966_() : Blocks.f_50016_.m_49966_())
                        : (y == 0 ? pal.base : pal.wall));
            }
        }
    }

    // ===== Wall geometry =====

    private static int wallH(Settlement s) {
        return s.size == Settlement.Size.CAPITAL ? 6 : s.size == Settlement.Size.CITY ? 5 : 4;
    }

    /** Whether the towers of this settlement carry turrets, per kind and age. */
    public static boolean turrets(Settlement s) { return switch (s.kind) {
        case CAMP, FORTRESS -> true;
        case GATED -> s.age().atLeast(com.lk.villages68.Age.CASTLE);
        // Open settlements only from the imperial age on.
        case OPEN -> s.age().atLeast(com.lk.villages68.Age.IMPERIAL);
        default -> false;
    }; }

    public static Direction facingOf(BlockPos at, BlockPos toward) {
        return facing(at, toward);
    }

    /**
     * Ties on |dx| = |dz| go to the Z axis; dx = dz = 0 gives NORTH.
     */
    private static Direction facing(BlockPos at, BlockPos toward) {
        int dx = toward.m_123341_() - at.m_123341_(), dz = toward.m_123343_() - at.m_123343_();
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** The marker block on the surface nearest the centre, within 40 blocks; otherwise the centre's ground. */
    private static BlockPos anchor(ServerLevel l, Settlement s) {
        // Scans up to 81 by 81 columns. Ties keep the first hit, which is the lowest x, then the
        // lowest z.
        int cx = (s.minX + s.maxX) / 2, cz = (s.minZ + s.maxZ) / 2;
        BlockPos best = null; double bd = Double.MAX_VALUE;
        for (int x = Math.max(s.minX, cx - 40); x <= Math.min(s.maxX, cx + 40); x++) {
            for (int z = Math.max(s.minZ, cz - 40); z <= Math.min(s.maxZ, cz + 40); z++) {
                int h = l.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos p = new BlockPos(x, h - 1, z);
                if (l.m_8055_(p).m_60713_(Blocks.f_50680_)) {
                    double d = p.m_123331_(new BlockPos(cx, h, cz));
                    if (d < bd) { bd = d; best = p; }
                }
            }
        }
        if (best != null) return best;
        int g = ground(l, cx, cz);
        // Over deep water the stored groundY stands in for the height.
        return new BlockPos(cx, g < 0 ? s.groundY : g, cz);
    }

    /** Open ground at least {@code dist} blocks from the anchor, searched outward ring by ring. */
    @Nullable
    private static BlockPos spot(ServerLevel l, Settlement s, BlockPos anchor, int dist, @Nullable BlockPos avoid) {
        // Radii dist to dist + 7, 16 angles each. Candidates stay more than 3 blocks inside every
        // edge and need two replaceable blocks with no fluid above sturdy support.
        for (int r = dist; r < dist + 8; r++) {
            for (int a = 0; a < 16; a++) {
                double ang = a * Math.PI / 8 + r;
                int x = anchor.m_123341_() + (int) Math.round(Math.cos(ang) * r);
                int z = anchor.m_123343_() + (int) Math.round(Math.sin(ang) * r);
                if (!s.contains(x + 0.5, z + 0.5) || x <= s.minX + 3 || x >= s.maxX - 3
                        || z <= s.minZ + 3 || z >= s.maxZ - 3) continue;
                int g = ground(l, x, z);
                if (g < 0) continue;
                BlockPos p = new BlockPos(x, g, z);
                if (avoid != null && p.m_123331_(avoid) < 9) continue;
                BlockState below = l.m_8055_(p.m_7495_());
                if (!below.m_60783_(l, p.m_7495_(), Direction.UP) || below.m_60713_(Blocks.f_152481_)
                        || below.m_60713_(Blocks.f_50093_)) continue;
                if (!l.m_8055_(p).m_247087_() || !l.m_8055_(p.m_7494_()).m_247087_()
                        || !l.m_6425_(p).m_76178_()) continue; // clear to stand in
                return p;
            }
        }
        return null;
    }

    private static void wall(ServerLevel l, Settlement s, Palette pal, RandomSource r, boolean overrun) {
        if (s.wall.length < 4) s.wall = planWall(l, s);
        int cols = s.wall.length / 4;
        // Overrun walls get random breaches.
        Set<Integer> broken = new HashSet<>();
        if (overrun && cols > 0) {
            // 4 to 7 breaches of 3 to 7 columns each; they may overlap.
            int holes = 4 + r.m_188503_(4);
            for (int h = 0; h < holes; h++) {
                int start = r.m_188503_(cols), len = 3 + r.m_188503_(5);
                // The modulo wraps a breach past the last column: start = cols - 2, len 4 breaks
                // cols - 2, cols - 1, 0 and 1.
                for (int i = 0; i < len; i++) broken.add((start + i) % cols);
            }
        }
        int lantern = 0;
        // Barbed wire for camps, if infected68 provides it.
        net.minecraft.world.level.block.Block wire = net.minecraftforge.registries
                .ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("infected68", "barbed_wire"));
        for (int i = 0; i < cols; i++) {
            int x = s.wall[i * 4], z = s.wall[i * 4 + 1], g = s.wall[i * 4 + 2], flags = s.wall[i * 4 + 3];
            boolean gate = (flags & 1) != 0;
            // Bit 0 of flags marks a gate; bits 1–2 hold the side, as packed by planWall.
            int side = (flags >> 1) & 3; // 0N 1S 2W 3E
            // Clear the column.
            for (int y = 0; y <= wallH(s) + 1; y++) {
                BlockPos p = new BlockPos(x, g + y, z);
                BlockState st = l.m_8055_(p);
                if (!st.m_60795_() && (natural(st) || y < wallH(s))) put(s, p, Blocks.f_50016_.m_49966_());
            }
            // Fill replaceable blocks under the wall, up to three deep.
            for (int y = 1; y <= 3; y++) {
                BlockPos p = new BlockPos(x, g - y, z);
                if (!l.m_8055_(p).m_247087_()) break;
                put(s, p, pal.base);
            }
            // A breached column gets a single ground block; the rest of it was already cleared.
            if (broken.contains(i)) {
                put(s, new BlockPos(x, g, z), r.m_188499_() ? Blocks.f_50079_.m_49966_() : Blocks.f_50652_.m_49966_());
            } else {
                Direction gateFacing = side <= 1 ? Direction.NORTH : Direction.EAST;
                if (s.kind == Settlement.Kind.CAMP) {
                    if (!gate) {
                        // Fence with a taller post every few columns.
                        boolean post = Math.floorMod(x + z, 4) == 0;
                        for (int y = 0; y < (post ? 3 : 2); y++) put(s, new BlockPos(x, g + y, z),
                                post ? Blocks.f_50004_.m_49966_() : Blocks.f_50483_.m_49966_());
                        if (wire != null && wire != Blocks.f_50016_ && Math.floorMod(x + z, 3) == 0) {
                            // Wire two blocks outside the fence, where the ground allows.
                            int wx = x + (side == 2 ? -2 : side == 3 ? 2 : 0);
                            int wz = z + (side == 0 ? -2 : side == 1 ? 2 : 0);
                            int wg = ground(l, wx, wz);
                            BlockPos wp = new BlockPos(wx, wg, wz);
                            if (wg >= 0 && l.m_8055_(wp).m_247087_()
                                    && l.m_8055_(wp.m_7495_()).m_60783_(l, wp.m_7495_(), Direction.UP))
                                put(s, wp, wire.m_49966_());
                        }
                    }
                    // else: an opening with no gate hardware at all.
                } else if (gate) {
                    // y = 1 stays cleared above the gate, so the passage is two high; wall resumes
                    // at y = 2.
                    put(s, new BlockPos(x, g, z), pal.gate.m_61124_(FenceGateBlock.f_54117_, gateFacing));
                    for (int y = 2; y < wallH(s); y++) put(s, new BlockPos(x, g + y, z), wallBlock(pal, y));
                } else {
                    for (int y = 0; y < wallH(s); y++) put(s, new BlockPos(x, g + y, z),
                            y == 0 ? pal.base : wallBlock(pal, y));
                    // Lanterns on the parapet every 12 columns.
                    if (++lantern % 12 == 0) put(s, new BlockPos(x, g + wallH(s), z),
                            Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, false));
                }
            }
        }
    }

    /**
     * Wall columns around the bounds as (x, z, ground, flags) quadruples.
     * Gates, three wide, go in the middle of each run of path columns away
     * from the corners; with fewer than two, the middle of the north and
     * south sides become gates. Columns over water or where something built
     * already stands are left out.
     */
    static int[] planWall(ServerLevel l, Settlement s) {
        // Perimeter columns: north and south rows, then west and east.
        java.util.List<int[]> cols = new java.util.ArrayList<>();
        // Rows include the corners; the west and east loops skip minZ and maxZ so no column
        // appears twice. Width W and depth D give 2W + 2(D - 2) columns.
        for (int x = s.minX; x <= s.maxX; x++) { cols.add(col(l, x, s.minZ, 0)); cols.add(col(l, x, s.maxZ, 1)); }
        for (int z = s.minZ + 1; z < s.maxZ; z++) { cols.add(col(l, s.minX, z, 2)); cols.add(col(l, s.maxX, z, 3)); }
        java.util.List<int[]> gates = new java.util.ArrayList<>();
        for (int side = 0; side < 4; side++) {
            java.util.List<int[]> run = new java.util.ArrayList<>();
            for (int[] c : cols) {
                if (c[3] != side) continue;
                // A corner column lies within 4 blocks of both an X edge and a Z edge.
                boolean corner = Math.min(Math.abs(c[0] - s.minX), Math.abs(c[0] - s.maxX)) < 4
                        && Math.min(Math.abs(c[1] - s.minZ), Math.abs(c[1] - s.maxZ)) < 4;
                // Each side's columns were added in rising coordinate order, so a run is a
                // contiguous stretch of path columns. A non-path column ends it and its middle
                // becomes a gate; a run of 4 picks index 2.
                if (c[4] == 1 && c[2] >= 0 && !corner) run.add(c);
                else if (!run.isEmpty()) { gates.add(run.get(run.size() / 2)); run.clear(); }
            }
            if (!run.isEmpty()) gates.add(run.get(run.size() / 2));
        }
        // The fallback adds the middle north and south columns even when one gate already exists.
        if (gates.size() < 2) {
            int mx = (s.minX + s.maxX) / 2;
            for (int[] c : cols) if (c[0] == mx && (c[3] == 0 || c[3] == 1) && c[2] >= 0) gates.add(c);
        }
        // Each gate spans three columns along its wall.
        Set<Long> gateCols = new HashSet<>();
        s.gates.clear();
        for (int[] g : gates) {
            boolean alongX = g[3] <= 1; // a north/south wall runs along X
            // A gate covers its centre ±1 along the wall, keyed by packed position with y = 0.
            for (int d = -1; d <= 1; d++) gateCols.add(BlockPos.m_121882_(g[0] + (alongX ? d : 0), 0, g[1] + (alongX ? 0 : d)));
            // Stored as (x, ground, z); col() arrays hold z at index 1 and ground at index 2.
            s.gates.add(new BlockPos(g[0], g[2], g[1]));
        }
        int[] plan = new int[cols.size() * 4];
        int n = 0;
        for (int[] c : cols) {
            int x = c[0], z = c[1], g = c[2];
            // Columns without ground or with something built are left out, so the plan can be
            // shorter than the perimeter.
            if (g < 0) continue; // no ground: leave a gap
            // Skip columns where something built already stands.
            boolean built = false;
            for (int y = 0; y <= wallH(s) && !built; y++)
                if (!Builder.natural(l.m_8055_(new BlockPos(x, g + y, z)))) built = true;
            if (built) continue;
            plan[n++] = x; plan[n++] = z; plan[n++] = g;
            plan[n++] = (gateCols.contains(BlockPos.m_121882_(x, 0, z)) ? 1 : 0) | (c[3] << 1);
        }
        return Arrays.copyOf(plan, n);
    }

    private static BlockState wallBlock(Palette pal, int y) {
        BlockState st = pal.wall;
        return st.m_61138_(RotatedPillarBlock.f_55923_) ? st.m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y) : st;
    }

    private static int[] col(ServerLevel l, int x, int z, int side) {
        int g = ground(l, x, z);
        // A path block under the column marks a place for a gate.
        boolean path = g >= 0 && l.m_8055_(new BlockPos(x, g - 1, z)).m_60713_(Blocks.f_152481_);
        return new int[]{x, z, g, side, path ? 1 : 0};
    }

    // ===== Towers =====

    private static void towers(ServerLevel l, Settlement s, Palette pal, RandomSource r, boolean keep) {
        // A fresh plan starts the tower lists over.
        if (!keep) { s.towers.clear(); s.turrets.clear(); s.tops.clear(); }
        // Quarter spans place the four extra towers of a big gated settlement.
        int qx = (s.maxX - s.minX) / 4, qz = (s.maxZ - s.minZ) / 4;
        boolean small = !s.size.atLeast(Settlement.Size.VILLAGE);
        boolean big = s.size.atLeast(Settlement.Size.CITY);
        int[][] corners = switch (s.kind) {
            case CAMP -> s.size.atLeast(Settlement.Size.TOWN)
                    ? new int[][]{{s.minX, s.minZ}, {s.maxX, s.minZ}, {s.minX, s.maxZ}, {s.maxX, s.maxZ}}
                    : new int[][]{{s.minX, s.minZ}, {s.maxX, s.maxZ}};
            case GATED -> s.size == Settlement.Size.HOMESTEAD ? new int[][]{{s.minX, s.minZ}}
                    : small ? new int[][]{{s.minX, s.minZ}, {s.maxX, s.maxZ}}
                    : big ? new int[][]{{s.minX, s.minZ}, {s.maxX, s.minZ}, {s.minX, s.maxZ}, {s.maxX, s.maxZ},
                            {s.minX + qx, s.minZ}, {s.maxX - qx, s.maxZ}, {s.minX, s.maxZ - qz}, {s.maxX, s.minZ + qz}}
                    : new int[][]{{s.minX, s.minZ}, {s.maxX, s.minZ}, {s.minX, s.maxZ}, {s.maxX, s.maxZ}};
            default -> small ? new int[][]{{s.minX + 3, s.minZ + 3}}
                    : big ? new int[][]{{s.minX + 3, s.minZ + 3}, {s.maxX - 3, s.maxZ - 3}, {s.minX + 3, s.maxZ - 3}, {s.maxX - 3, s.minZ + 3}}
                    : new int[][]{{s.minX + 3, s.minZ + 3}, {s.maxX - 3, s.maxZ - 3}};
        };
        boolean turret = turrets(s);
        int height = s.kind == Settlement.Kind.GATED ? 6 : 4;
        int cx0 = (s.minX + s.maxX) / 2, cz0 = (s.minZ + s.maxZ) / 2;
        for (int[] c : corners) {
            int cx = c[0], cz = c[1];
            // Points toward the centre; 0 when the corner lies on a centre line.
            int sx = Integer.signum(cx0 - cx), sz = Integer.signum(cz0 - cz); // toward the interior
            // Skip corners that already have a tower.
            boolean have = false;
            // A corner within 4 blocks of an existing top is skipped.
            for (BlockPos t : s.tops)
                if (Math.abs(t.m_123341_() - cx) <= 4 && Math.abs(t.m_123343_() - cz) <= 4) have = true;
            if (have) continue;
            // No tower next to a gate.
            boolean onGate = false;
            // A corner within 5 blocks of a gate is skipped.
            for (BlockPos gt : s.gates)
                if (Math.abs(gt.m_123341_() - cx) <= 5 && Math.abs(gt.m_123343_() - cz) <= 5) onGate = true;
            if (onGate) continue;
            // Ground height range under the 3x3 footprint.
            int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                int g = ground(l, cx + dx, cz + dz);
                if (g >= 0) { lo = Math.min(lo, g); hi = Math.max(hi, g); }
            }
            if (lo == Integer.MAX_VALUE || hi - lo > 6) continue; // no ground, or too steep
            BlockState log = wallBlock(pal, 1);
            BlockState plank = s.kind == Settlement.Kind.CAMP ? Blocks.f_50745_.m_49966_() : pal.plank;
            BlockState fence = s.kind == Settlement.Kind.CAMP ? Blocks.f_50483_.m_49966_() : pal.fence;
            // The platform sits height blocks above the highest ground under the footprint: hi =
            // 70 gives 76 for a gated tower.
            int plat = hi + height;
            // Solid 3x3 shaft up to the platform.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                for (int y = lo - 1; y < plat; y++) put(s, new BlockPos(cx + dx, y,cz + dz),
                        s.kind == Settlement.Kind.CAMP ? Blocks.f_50004_.m_49966_() : log);
            // For a min-X, min-Z corner this gives lx = cx + 2, lz = cz + 1: outside the 3x3
            // shaft, inside the 5x5 platform.
            int lx = cx + 2 * (sx == 0 ? 1 : sx), lz = cz + (sz == 0 ? 1 : sz);
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = new BlockPos(cx + dx, plat, cz + dz);
                if (p.m_123341_() == lx && p.m_123343_() == lz) continue; // ladder hole
                put(s, p, plank);
                for (int y = 1; y <= 3; y++) put(s, p.m_6630_(y), Blocks.f_50016_.m_49966_());
                if ((Math.abs(dx) == 2 || Math.abs(dz) == 2)
                        && !(cx + dx == lx && Math.abs(cz + dz - lz) <= 0)) put(s, p.m_7494_(), fence);
            }
            // Ladder leads up to the platform.
            Direction ladderFacing = lx > cx ? Direction.EAST : Direction.WEST;
            int lg = ground(l, lx, lz);
            // The ladder starts at the higher of the lowest footprint ground and the ground at the
            // ladder column.
            for (int y = Math.max(lo, lg < 0 ? lo : lg); y <= plat; y++)
                put(s, new BlockPos(lx, y, lz), Blocks.f_50155_.m_49966_()
                        .m_61124_(LadderBlock.f_54337_, ladderFacing));
            put(s, new BlockPos(lx, plat + 1, lz), Blocks.f_50016_.m_49966_()); // headroom above the ladder
            // Lantern on the outward parapet corner.
            int ox = sx == 0 ? -1 : -sx, oz = sz == 0 ? -1 : -sz;
            put(s, new BlockPos(cx + 2 * ox, plat + 2, cz + 2 * oz), Blocks.f_50681_.m_49966_()
                    .m_61124_(LanternBlock.f_153459_, false));
            BlockPos top = new BlockPos(cx, plat + 1, cz);
            // towers holds the point one block outward of the centre; tops holds the centre, where
            // the turret goes.
            s.towers.add(new BlockPos(cx + ox, plat + 1, cz + oz)); // outward of the centre
            s.tops.add(top);
            // The turret stands in the middle of the platform.
            if (turret) {
                int id = s.id;
                queue(s).add(new Place(top, VRegistry.TURRET.get().m_49966_(),
                        be -> { if (be instanceof TurretBlockEntity t) t.setSettlementId(id); }));
                s.turrets.add(top);
            } else put(s, top, Blocks.f_50016_.m_49966_());
        }
    }

    // ===== Decay =====

    /** Randomly strips and weathers blocks near the surface; {@code k} scales the chances. */
    private static void decay(ServerLevel l, Settlement s, RandomSource r, float k) {
        // Sample random columns rather than scanning every one.
        int samples = (s.maxX - s.minX) * (s.maxZ - s.minZ) / 6;
        for (int i = 0; i < samples; i++) {
            int x = s.minX + r.m_188503_(Math.max(1, s.maxX - s.minX));
            int z = s.minZ + r.m_188503_(Math.max(1, s.maxZ - s.minZ));
            int h = l.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            // Only the 8 blocks below the surface height are touched. Chances scale with k, for
            // example 0.6 becomes 0.33 at k = 0.55.
            for (int y = h - 8; y < h; y++) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState st = l.m_8055_(p);
                if (st.m_60795_()) {
                    if (r.m_188501_() < 0.04f * k && l.m_8055_(p.m_7494_()).m_204336_(BlockTags.f_13090_))
                        put(s, p, Blocks.f_50033_.m_49966_());
                    continue;
                }
                float roll = r.m_188501_();
                if ((st.m_60713_(Blocks.f_50185_) || st.m_60713_(Blocks.f_50058_) || st.m_204336_(BlockTags.f_13049_))
                        && roll < 0.6f * k) put(s, p, Blocks.f_50016_.m_49966_());
                else if (st.m_60734_() instanceof DoorBlock && roll < 0.35f * k) put(s, p, Blocks.f_50016_.m_49966_());
                else if (st.m_204336_(BlockTags.f_13090_) && roll < 0.08f * k) put(s, p, Blocks.f_50016_.m_49966_());
                else if (st.m_60713_(Blocks.f_50652_) && roll < 0.4f * k) put(s, p, Blocks.f_50079_.m_49966_());
                else if ((st.m_60713_(Blocks.f_50081_) || st.m_60713_(Blocks.f_50082_)) && roll < 0.8f * k)
                    put(s, p, Blocks.f_50016_.m_49966_());
            }
        }
    }

}
