/*
 * Builds the structures of a Settlement. wanted() turns the settlement's kind, size, age, extra
 * wants and variant into a target count per building kind. plan() counts the buildings already
 * recorded on the settlement, builds a Blueprint for each missing one in a fixed order with civic
 * kinds first, and passes each to place(). Every blueprint writes block states into a local map
 * with its door on local z=0. place() searches a Site, which is one scan of ground heights and
 * blocked columns, for a plot, grades it, and sends rotated blocks to a Builder.Sink. Each
 * placement updates the settlement (building list, wells, storehouse, board) and the Site's
 * blocked mask, so later plots avoid earlier ones, and the door positions finally go to
 * Roads.connect.
 */
package com.lk.villages68.world;

import com.lk.villages68.Age;
import com.lk.villages68.NpcFaction;
import com.lk.villages68.Settlement;
import com.lk.villages68.VRegistry;
import com.lk.villages68.block.JobBoardBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jetbrains.annotations.Nullable;

/**
 * The village building code: type catalogue, per-settlement planner, and
 * blueprints. Each blueprint is built in LOCAL coordinates (+x east,
 * +z south, y up) with its door on local z=0, then rotated to face the
 * direction its plot points.
 */
public final class Buildings {
    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private Buildings() {}

    /**
     * These kind codes index the arrays from wanted() and plan(), and they are stored as the fifth
     * element of each settlement building record. KINDS (13) sizes every per-kind array, so valid
     * codes run from 0 to 12, and title() maps each code to a display name.
     */
    public static final int
            CABIN = 0, BARRACKS = 1, GRANARY = 2, WELL = 3,
            STALL = 4, SMITHY = 5, HALL = 6, KINDS_OLD = 7,
            HOUSE = 7, STORE = 8, CLINIC = 9, WORKSHOP = 10, MARKET = 11,
            TOWNHALL = 12, KINDS = 13;

    /** Building counts per kind (indexed up to {@link #KINDS}) wanted
     *  for this settlement. */
    public static int[] wanted(Settlement s) {
        // A ruin wants nothing, so every count is zero; plan() also returns early for ruins.
        if (s.kind == Settlement.Kind.RUIN)
            return new int[KINDS];
        int[] w;
        // Fortress and camp settlements skip the size table, the town hall, armory and command
        // post rules, and the settlement's extra wants. Only the variant bonus below still applies
        // to them.
        if (s.kind == Settlement.Kind.FORTRESS) {
            // copyOf pads the short literal with zeros up to KINDS. A fortress therefore wants 0
            // cabins, 3 barracks, 1 granary and 2 wells.
            w = Arrays.copyOf(new int[]{0, 3, 1, 2}, KINDS);
        } else if (s.kind == Settlement.Kind.CAMP) {
            // A camp wants 3 cabins at TOWN size or larger and 2 otherwise, plus one barracks and
            // one well.
            w = Arrays.copyOf(new int[]{
                    s.size.atLeast(Settlement.Size.TOWN) ? 3 : 2, 1, 0, 1}, KINDS);
        } else {
            // Walls only add barracks, and only for TOWN size and larger; a walled capital wants 3
            // barracks instead of 1.
            boolean walled = s.kind == Settlement.Kind.GATED;
            // Each literal is indexed by the kind constants. VILLAGE {3,0,1,1,0,0,0,1,1,0,1} reads
            // as 3 cabins, 1 granary, 1 well, 1 house, 1 store and 1 workshop. The switch has no
            // default, so these cases must cover every Size.
            w = switch (s.size) {
                case HOMESTEAD -> new int[]{2, 0, 0, 1, 0};
                case HAMLET -> new int[]{2, 0, 0, 1, 0, 0, 0, 1};
                case VILLAGE -> new int[]{3, 0, 1, 1, 0, 0, 0, 1, 1, 0, 1};
                case TOWN -> new int[]{4, walled ? 1 : 0, 1, 2, 0, 0, 0, 2, 1, 1, 1, 1};
                case CITY -> new int[]{6, walled ? 2 : 0, 2, 3, 2, 0, 0, 4, 2, 1, 1, 1};
                case CAPITAL -> new int[]{8, walled ? 3 : 1, 3, 4, 2, 0, 0, 6, 3, 2, 2, 2};
            };
            // The longest literal has 12 entries, which stops at MARKET (11). Padding to KINDS is
            // needed before TOWNHALL (12) can be written.
            w = Arrays.copyOf(w, KINDS);
            // Each hamlet or larger gets exactly one town hall, and a homestead gets none.
            if (s.size.atLeast(Settlement.Size.HAMLET))
                w[TOWNHALL] = 1;
            // The age >= 0 test runs before s.age() is called, so a negative age skips both
            // age-based buildings. Both rules assign 1 rather than add, so the size table cannot
            // raise these counts.
            if (s.age >= 0 && s.age().atLeast(Age.FEUDAL)
                    && s.size.atLeast(Settlement.Size.VILLAGE))
                w[SMITHY] = 1;                     // the armory
            // A command post needs CASTLE age and at least TOWN size, one size step above the
            // armory's VILLAGE.
            if (s.age >= 0 && s.age().atLeast(Age.CASTLE)
                    && s.size.atLeast(Settlement.Size.TOWN))
                w[HALL] = 1;                       // the command post
            // extra wants recorded on the settlement
            for (int k = 0; k < KINDS && k < s.extra.length; k++)
                w[k] += s.extra[k];
        }
        // This runs for every kind but RUIN, fortresses and camps included. For example, a
        // trading-post village ends with 0 + 2 = 2 stalls.
        switch (s.variant) { // variants specialise, they do not shrink
            case GARRISON, WARBAND -> w[BARRACKS]++;
            case FARMSTEAD -> w[GRANARY]++;
            case TRADING_POST -> w[STALL] += 2;
            case WORKSHOP -> w[CABIN]++;
            default -> {}
        }
        return w;
    }

    // ---------------------------------------------------------------- palette

    /** One wood family, resolved once so every facade in the hull matches. */
    record Mat(BlockState log, BlockState plank, BlockState stairs,
               BlockState slab, BlockState door, BlockState fence,
               BlockState base, String wood) {}

    /**
     * A camp always takes the dark_oak family whatever the palette. Palettes 1, 2 and 3 take the
     * spruce, birch and acacia families, and any other value takes oak.
     */
    static Mat mat(int palette, boolean camp) {
        Mat m = camp
                ? new Mat(Blocks.f_50004_.m_49966_(),
                Blocks.f_50745_.m_49966_(),
                Blocks.f_50373_.m_49966_(),
                Blocks.f_50403_.m_49966_(),
                Blocks.f_50488_.m_49966_(),
                Blocks.f_50483_.m_49966_(),
                Blocks.f_50652_.m_49966_(), "dark_oak")
                : switch (palette) {
            case 1 -> new Mat(Blocks.f_50000_.m_49966_(),
                    Blocks.f_50741_.m_49966_(),
                    Blocks.f_50269_.m_49966_(),
                    Blocks.f_50399_.m_49966_(),
                    Blocks.f_50484_.m_49966_(),
                    Blocks.f_50479_.m_49966_(),
                    Blocks.f_50652_.m_49966_(), "spruce");
            case 2 -> new Mat(Blocks.f_50006_.m_49966_(),
                    Blocks.f_50471_.m_49966_(),
                    Blocks.f_50636_.m_49966_(),
                    Blocks.f_50649_.m_49966_(),
                    Blocks.f_50485_.m_49966_(),
                    Blocks.f_50480_.m_49966_(),
                    Blocks.f_50062_.m_49966_(), "birch");
            case 3 -> new Mat(Blocks.f_50003_.m_49966_(),
                    Blocks.f_50744_.m_49966_(),
                    Blocks.f_50372_.m_49966_(),
                    Blocks.f_50402_.m_49966_(),
                    Blocks.f_50487_.m_49966_(),
                    Blocks.f_50482_.m_49966_(),
                    Blocks.f_50652_.m_49966_(), "acacia");
            default -> new Mat(Blocks.f_49999_.m_49966_(),
                    Blocks.f_50705_.m_49966_(),
                    Blocks.f_50086_.m_49966_(),
                    Blocks.f_50398_.m_49966_(),
                    Blocks.f_50154_.m_49966_(),
                    Blocks.f_50132_.m_49966_(),
                    Blocks.f_50652_.m_49966_(), "oak");
        };
        // Prefer a modded door when one is registered under mcwdoors
        // and it carries the usual door properties.
        String door = camp ? "dark_oak_barn_door"
                : m.wood.equals("spruce") ? "spruce_classic_door"
                : m.wood + "_cottage_door";
        // The modded door id is built from the family. A camp uses "dark_oak_barn_door", spruce
        // uses "spruce_classic_door", and the rest use wood + "_cottage_door", for example
        // "oak_cottage_door". It is looked up with null as the fallback.
        BlockState mcw = Furnish.get("mcwdoors:" + door, null);
        // The candidate is used only if it has the three door properties (half, facing and hinge)
        // that door() and shell() set. Otherwise m keeps its default door.
        if (mcw != null && mcw.m_61138_(DoorBlock.f_52730_)
                && mcw.m_61138_(DoorBlock.f_52726_)
                && mcw.m_61138_(DoorBlock.f_52728_)) {
            // Records cannot be changed, so a copy is made with only the door swapped.
            m = new Mat(m.log, m.plank, m.stairs, m.slab, mcw, m.fence,
                    m.base, m.wood);
        }
        return m;
    }

    // ---------------------------------------------------------------- blueprint

    /** One building in local space (+x east, +z south, y up). The door
     *  goes on local z=0. Blocks are rotated onto their plot when placed. */
    static final class Blueprint {
        /**
         * w is the local width along x and d is the local depth along z; place() swaps them when
         * the plot faces east or west. kind is one of the kind constants.
         */
        final int w, d, kind;
        /**
         * Packed local position to state. Insertion order is the order in which place() emits
         * blocks.
         */
        final Map<Long, BlockState> blocks = new LinkedHashMap<>();
        /** Local marks: [0]=well, [1]=storehouse, [2]=job board. */
        final int[][] marks = new int[3][];

        /**
         * marks stays all null unless the builder sets one. place() turns each set mark into a
         * world position on the settlement.
         */
        Blueprint(int kind, int w, int d) {
            this.kind = kind;
            this.w = w;
            this.d = d;
        }

        /** Keyed by packed position; a later write replaces an earlier one
         *  and moves to the end of the placement order. */
        void set(int x, int y, int z, BlockState st) {
            // LinkedHashMap.put on an existing key keeps its original position, so the key is
            // removed first. This makes an overwrite, such as a pane cut into a wall, come after
            // the earlier block in place().
            long k = BlockPos.m_121882_(x, y, z);
            blocks.remove(k);
            blocks.put(k, st);
        }
    }

    // ---------------------------------------------------------------- shared

    private static BlockState stairs(Mat m, Direction f) {
        // Bottom-half stairs facing f. Roofs pair EAST-facing stairs on the left slope with
        // WEST-facing ones on the right.
        return m.stairs.m_61124_(StairBlock.f_56841_, f)
                .m_61124_(StairBlock.f_56842_, Half.BOTTOM);
    }

    /**
     * Upright log if the state has an axis property; otherwise the state is returned unchanged.
     */
    private static BlockState logY(Mat m) {
        return m.log.m_61138_(RotatedPillarBlock.f_55923_)
                ? m.log.m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y) : m.log;
    }

    /** Floor, four walls with log corners and posts, a gable roof, and a
     *  two-block door on local z=0 at x=doorX. Floor sits on y=-1. */
    private static void shell(Blueprint b, Mat m, int doorX, int[] logPostsZ) {
        // The floor is laid at y=-1 with the base block on the outer ring and planks inside. Walls
        // run from y=0 to y=2 on the ring, and the interior is set to air for those three rows.
        int w = b.w, d = b.d;
        for (int x = 0; x < w; x++) for (int z = 0; z < d; z++) {
            boolean edge = x == 0 || x == w - 1 || z == 0 || z == d - 1;
            b.set(x, -1, z, edge ? m.base : m.plank);
            for (int y = 0; y < 3; y++) {
                if (!edge) { b.set(x, y, z, Blocks.f_50016_.m_49966_()); continue; }
                boolean corner = (x == 0 || x == w - 1) && (z == 0 || z == d - 1);
                // Posts stand only on the two side walls (x=0 and x=w-1), at each listed z. For
                // barracks, z=5 gives logs at (0,5) and (6,5); an empty array gives no posts.
                boolean post = (x == 0 || x == w - 1) && contains(logPostsZ, z);
                b.set(x, y, z, corner || post ? logY(m) : m.plank);
            }
        }
        // gable roof over the width axis: stairs on each side, slab on the ridge
        int half = w / 2;
        // The roof runs from z=-1 to z=d, so it overhangs the front and back walls by one. Trace
        // for w=5 (half=2): layer 0 puts stairs at x=-1 and x=5 on y=3 as side eaves; layer 1 puts
        // stairs at x=0 and x=4 on y=4 with planks from x=1 to 3; layer 2 puts stairs at x=1 and
        // x=3 on y=5 with a plank ridge at x=2.
        for (int z = -1; z <= d; z++) {
            // A full plank layer at y=3 closes the top of the walls and forms the ceiling that
            // ceiling lights hang under.
            for (int x = 0; x < w; x++) b.set(x, 3, z, m.plank);
            for (int layer = 0; layer <= half; layer++) {
                int y = 3 + layer, lx = layer - 1, rx = w - layer;
                if (lx >= rx) { b.set(half, y, z, m.slab.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM)); break; }
                b.set(lx, y, z, stairs(m, Direction.EAST));
                b.set(rx, y, z, stairs(m, Direction.WEST));
                // The y > 3 test keeps layer 0 from filling, because y=3 was already planked just
                // above.
                for (int x = lx + 1; x < rx; x++) if (y > 3) b.set(x, y, z, m.plank);
            }
        }
        // Door halves overwrite the wall planks at (doorX, 0..1, 0), because set() replaces any
        // earlier entry. The door faces south in local space, and place() rotates it.
        b.set(doorX, 0, 0, m.door.m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER).m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT));
        b.set(doorX, 1, 0, m.door.m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER).m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT));
    }

    /**
     * Linear search; an empty array always gives false.
     */
    private static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }

    /** A two-block bed at local x,z pointing {@code toHead}. */
    private static void bed(Blueprint b, int x, int z, Direction toHead, BlockState bed) {
        // The foot goes at (x, z) and the head one block along toHead. In the cabin,
        // bed(b,1,4,SOUTH,…) fills (1,4) with the foot and (1,5) with the head.
        b.set(x, 0, z, bed.m_61124_(BedBlock.f_54117_, toHead).m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        b.set(x + toHead.m_122429_(), 0, z + toHead.m_122431_(),
                bed.m_61124_(BedBlock.f_54117_, toHead).m_61124_(BedBlock.f_49440_, BedPart.HEAD));
    }

    /**
     * Every blueprint uses this one block for its windows, written over wall cells.
     */
    private static BlockState pane() { return Blocks.f_50185_.m_49966_(); }

    // ---------------------------------------------------------------- buildings

    /** 5x7 cabin: two beds, a random pair of furnishings and a light. */
    static Blueprint cabin(Mat m, RandomSource r, boolean grand) {
        // The door sits at x=2, the middle of the 5-wide front, matching the b.w/2 door approach
        // that place() returns.
        Blueprint b = new Blueprint(CABIN, 5, 7);
        shell(b, m, 2, new int[0]);
        b.set(0, 1, 3, pane());
        b.set(4, 1, 3, pane());
        b.set(2, 1, 6, pane());    // back wall
        // Each bed takes its own random draw from these four states, so the two beds can differ.
        var beds = new BlockState[]{Blocks.f_50028_.m_49966_(),
                Blocks.f_50025_.m_49966_(), Blocks.f_50027_.m_49966_(),
                Blocks.f_50026_.m_49966_()};
        // Both beds point south and span z=4..5, which leaves z=6 for the back wall and z=1..3
        // clear in front.
        bed(b, 1, 4, Direction.SOUTH, beds[r.m_188503_(beds.length)]);
        bed(b, 3, 4, Direction.SOUTH, beds[r.m_188503_(beds.length)]);
        // furnishings along the front wall
        switch (r.m_188503_(3)) {
            // One random draw picks a layout. Every layout puts two furnishings at z=1, just
            // inside the front wall on either side of the door, with candles on the right-hand
            // one.
            case 0 -> {
                b.set(1, 0, 1, Furnish.sink(m.wood, Direction.SOUTH));
                b.set(3, 0, 1, Furnish.cupboard(m.wood, Direction.SOUTH));
                b.set(3, 1, 1, Furnish.candles());
            }
            case 1 -> {
                b.set(1, 0, 1, Furnish.wardrobe(m.wood, Direction.SOUTH));
                b.set(3, 0, 1, Furnish.desk(m.wood, Direction.SOUTH));
                b.set(3, 1, 1, Furnish.candles());
            }
            default -> {
                b.set(1, 0, 1, Furnish.bookshelf(m.wood, Direction.SOUTH));
                b.set(3, 0, 1, Furnish.counter(m.wood, Direction.SOUTH));
                b.set(3, 1, 1, Furnish.candles());
            }
        }
        // The end table and candles sit at (2,5) between the two bed heads.
        b.set(2, 0, 5, Furnish.endTable(m.wood));
        b.set(2, 1, 5, Furnish.candles());
        // The ceiling light at y=2 hangs directly under the y=3 plank ceiling. grand is passed
        // through to Furnish.
        b.set(2, 2, 3, Furnish.ceilingLight(grand));
        return b;
    }

    /** 7x11 barracks: two banks of four bunks, an officer's desk. */
    static Blueprint barracks(Mat m, boolean grand) {
        // The door is at x=3 of the 7-wide front. A log post at z=5 splits each long side wall.
        Blueprint b = new Blueprint(BARRACKS, 7, 11);
        shell(b, m, 3, new int[]{5});
        // Side windows at z=2,4,7,9 skip z=5, which is the log post.
        for (int z : new int[]{2, 4, 7, 9}) { b.set(0, 1, z, pane()); b.set(6, 1, z, pane()); }
        b.set(3, 1, 10, pane()); // end wall
        BlockState bed = Blocks.f_50021_.m_49966_();
        // Beds at x=2 point west, so their heads reach x=1; beds at x=4 point east, so their heads
        // reach x=5. That gives eight bunks on z=2..8 and keeps x=3 clear as a central aisle.
        for (int z : new int[]{2, 4, 6, 8}) {
            bed(b, 2, z, Direction.WEST, bed);
            bed(b, 4, z, Direction.EAST, bed);
        }
        // The barrels and desk at z=9 sit behind the last bunks, between them and the back wall at
        // z=10.
        b.set(1, 0, 9, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP));
        b.set(5, 0, 9, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP));
        b.set(3, 0, 9, Furnish.desk(m.wood, Direction.NORTH)); b.set(3, 0, 8, Furnish.chair(m.wood, Direction.SOUTH)); b.set(3, 1, 9, Furnish.candles());
        b.set(1, 0, 1, Furnish.wardrobe(m.wood, Direction.EAST));
        b.set(5, 0, 1, Furnish.wardrobe(m.wood, Direction.WEST));
        // The wall candles at z=3 and z=7 fall between bunk rows, on the x=1 and x=5 lines beside
        // the bed heads.
        for (int z : new int[]{3, 7}) {
            b.set(1, 1, z, Furnish.wallCandles(Direction.EAST)); // a lit aisle
            b.set(5, 1, z, Furnish.wallCandles(Direction.WEST));
        }
        b.set(3, 2, 3, Furnish.ceilingLight(grand));
        b.set(3, 2, 7, Furnish.ceilingLight(grand));
        return b;
    }

    /** 5x6 granary: barrels along the sides around the storehouse block,
     *  a slab roof and a front door. */
    static Blueprint granary(Mat m) {
        // The granary builds its own walls instead of calling shell(): base blocks along the wall
        // bottoms, planks above, logs at the corners, and no posts or gable.
        Blueprint b = new Blueprint(GRANARY, 5, 6);
        for (int x = 0; x < 5; x++) for (int z = 0; z < 6; z++) {
            boolean edge = x == 0 || x == 4 || z == 0 || z == 5;
            b.set(x, -1, z, m.base);
            for (int y = 0; y < 3; y++) {
                boolean corner = (x == 0 || x == 4) && (z == 0 || z == 5);
                b.set(x, y, z, !edge ? Blocks.f_50016_.m_49966_()
                        : corner ? logY(m) : (y == 0 ? m.base : m.plank));
            }
        }
        // The flat slab roof at y=3 covers x=-1..5 and z=-1..6, one block of overhang on every
        // side.
        for (int x = -1; x <= 5; x++) for (int z = -1; z <= 6; z++)
            b.set(x, 3, z, m.slab.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
        b.set(0, 1, 2, pane()); b.set(4, 1, 2, pane());
        var barrel = Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP);
        for (int z = 2; z <= 4; z++) { b.set(1, 0, z, barrel); b.set(3, 0, z, barrel); }
        b.set(1, 1, 4, barrel); b.set(3, 1, 4, barrel);
        b.set(1, 1, 3, Blocks.f_50335_.m_49966_());
        // The storehouse block faces north, toward the door. Its local position is also stored in
        // marks[1], which place() turns into the settlement's storehouse if none is set yet.
        b.set(2, 0, 4, ((Block) VRegistry.STOREHOUSE.get()).m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH));
        b.marks[1] = new int[]{2, 0, 4};
        b.set(2, 2, 2, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        // The door is written last, so it overwrites the wall cells at (2,0..1,0) that the loop
        // made.
        b.set(2, 0, 0, m.door.m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER).m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT));
        b.set(2, 1, 0, m.door.m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER).m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT));
        return b;
    }

    /** 3x3 well: a water shaft under a fenced, slab-roofed head. */
    static Blueprint well(Mat m) {
        // No door and no walls: a 3x3 column from y=-4 to y=3.
        Blueprint b = new Blueprint(WELL, 3, 3);
        BlockState stone = Blocks.f_50652_.m_49966_();
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
            boolean mid = x == 1 && z == 1;
            // The stone layer at y=-4 closes the bottom of the shaft. place() fills below the
            // floor before it emits blueprint blocks, so these blocks win at the same positions.
            b.set(x, -4, z, stone);                        // plug keeps the water
            // From y=-3 to y=-1 the centre holds water and the eight cells around it are stone. At
            // y=0 the centre is air, making an opening ringed by stone.
            for (int y = -3; y <= -1; y++)
                b.set(x, y, z, mid ? Blocks.f_49990_.m_49966_() : stone);
            b.set(x, 0, z, mid ? Blocks.f_50016_.m_49966_() : stone);
            // Corners are the cells where neither coordinate is 1: (0,0), (0,2), (2,0) and (2,2).
            // They carry the fence posts.
            boolean corner = x != 1 && z != 1;
            for (int y = 1; y <= 2; y++)
                b.set(x, y, z, corner ? m.fence : Blocks.f_50016_.m_49966_());
            b.set(x, 3, z, m.slab.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
        }
        // marks[0] points at the top water block (1,-1,1). place() adds its world position to the
        // settlement's wells.
        b.marks[0] = new int[]{1, -1, 1};
        return b;
    }

    /** 3x3 market stall: a fenced counter under striped wool. */
    static Blueprint stall(Mat m, RandomSource r) {
        // The stall has no floor or walls: four corner posts, an awning at y=2 and a counter in
        // the middle.
        Blueprint b = new Blueprint(STALL, 3, 3);
        var wool = new BlockState[]{Blocks.f_50108_.m_49966_(), Blocks.f_50041_.m_49966_(),
                Blocks.f_50098_.m_49966_(), Blocks.f_50107_.m_49966_(), Blocks.f_50105_.m_49966_()};
        // a is one random draw from the five wool states, and c is fixed. The fixed state is also
        // the second entry, so a and c can match.
        BlockState a = wool[r.m_188503_(wool.length)], c = Blocks.f_50041_.m_49966_();
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
            boolean corner = x != 1 && z != 1;
            for (int y = 0; y < 2; y++) b.set(x, y, z, corner ? m.fence : Blocks.f_50016_.m_49966_());
            // The rows at z=0 and z=2 use a and the middle row uses c, giving a three-stripe
            // awning.
            b.set(x, 2, z, (z % 2 == 0) ? a : c); // awning stripes
        }
        b.set(1, 0, 1, Furnish.counter(m.wood, Direction.NORTH));
        // The hanging light takes the mcwlights tavern lantern if Furnish resolves it, and
        // otherwise the given vanilla fallback state.
        b.set(1, 1, 1, Furnish.hanging(Furnish.get("mcwlights:tavern_lantern", Blocks.f_50681_.m_49966_()), false));
        return b;
    }

    /** 5x6 smithy: open front, furnace with a chimney, anvil and work blocks. */
    static Blueprint smithy(Mat m) {
        // The front row z=0 is air apart from its corner logs, which makes the open front. There
        // is no door, so the b.w/2 approach point still lands at the middle of the open side.
        Blueprint b = new Blueprint(SMITHY, 5, 6);
        BlockState stone = Blocks.f_50652_.m_49966_();
        for (int x = 0; x < 5; x++) for (int z = 0; z < 6; z++) {
            b.set(x, -1, z, m.base);
            boolean corner = (x == 0 || x == 4) && (z == 0 || z == 5);
            boolean back = z == 5, side = x == 0 || x == 4;
            for (int y = 0; y < 3; y++) {
                if (corner) b.set(x, y, z, logY(m));
                else if (back) b.set(x, y, z, y == 0 ? stone : m.plank);
                else if (side && z > 0) b.set(x, y, z, y == 0 ? stone
                        : (y == 1 && z == 2) ? pane() : m.plank);   // side windows
                else b.set(x, y, z, Blocks.f_50016_.m_49966_());
            }
        }
        // Flat slab roof at y=3 with one block of overhang all round, as in the granary.
        for (int x = -1; x <= 5; x++) for (int z = -1; z <= 6; z++)
            b.set(x, 3, z, m.slab.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
        // At (1,z=4) the block at floor level faces north into the room. Stone then replaces the
        // roof slab at y=3, and two more blocks rise at y=4 and y=5 to make the chimney.
        b.set(1, 0, 4, Furnish.facing(Blocks.f_50620_.m_49966_(), Direction.NORTH)); b.set(1, 3, 4, stone);
        b.set(1, 4, 4, Blocks.f_50274_.m_49966_()); b.set(1, 5, 4, Blocks.f_50274_.m_49966_());
        b.set(2, 0, 4, Blocks.f_50322_.m_49966_());
        b.set(3, 0, 4, Furnish.facing(Blocks.f_50623_.m_49966_().m_61124_(BlockStateProperties.f_61376_, AttachFace.FLOOR), Direction.NORTH));
        b.set(1, 0, 2, Blocks.f_50625_.m_49966_());
        b.set(3, 0, 2, Furnish.counter(m.wood, Direction.WEST));
        b.set(3, 0, 1, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP));
        // A plain ceiling light: the smithy always passes false, whatever the settlement's age.
        b.set(2, 2, 2, Furnish.ceilingLight(false));
        return b;
    }

    /** 9x13 hall / command post: a long table with chairs, a seat at its
     *  head, shelves and a lectern along the back. */
    static Blueprint hall(Mat m) {
        // The door is at x=4. Log posts at z=4 and z=8 split each side wall into three bays, and
        // the side windows at z=2,6,10 fall one in each bay.
        Blueprint b = new Blueprint(HALL, 9, 13);
        shell(b, m, 4, new int[]{4, 8});
        for (int z : new int[]{2, 6, 10}) { b.set(0, 1, z, pane()); b.set(8, 1, z, pane()); }
        b.set(3, 1, 12, pane()); b.set(5, 1, 12, pane());
        // The table runs along x=4 from z=3 to z=9. On odd z a chair sits on each side facing it:
        // x=3 faces east and x=5 faces west.
        for (int z = 3; z <= 9; z++) {
            b.set(4, 0, z, Furnish.table(m.wood));
            if (z % 2 == 1) { b.set(3, 0, z, Furnish.chair(m.wood, Direction.EAST)); b.set(5, 0, z, Furnish.chair(m.wood, Direction.WEST)); }
        }
        for (int z : new int[]{4, 6, 8}) b.set(4, 1, z, Furnish.candles());
        // The head seat at z=10 faces north down the length of the table.
        b.set(4, 0, 10, Furnish.chair(m.wood, Direction.NORTH));
        // Shelves stand at x=1,2,6,7 along z=11, one row in front of the back wall at z=12, with a
        // block facing north at x=4 between them.
        for (int x : new int[]{1, 2, 6, 7}) b.set(x, 0, 11, Furnish.bookshelf(m.wood, Direction.NORTH));
        b.set(4, 0, 11, Furnish.facing(Blocks.f_50624_.m_49966_(), Direction.NORTH));
        b.set(1, 0, 1, Furnish.cupboard(m.wood, Direction.SOUTH));
        b.set(7, 0, 1, Furnish.cupboard(m.wood, Direction.SOUTH));
        b.set(4, 2, 4, Furnish.ceilingLight(true));
        b.set(4, 2, 8, Furnish.ceilingLight(true));
        return b;
    }

    /** 13x17 town hall: brick-and-timber shell with an upper floor, a
     *  gable roof, banners, a flag, and the job board. */
    static Blueprint townhall(Mat m, RandomSource r, boolean wardens) {
        // The town hall builds its own shell. Walls run from y=0 to y=8 with an upper floor at
        // y=5, and the roof starts at y=9. Its random calls are used for mossy bricks and potted
        // plants.
        final int w = 13, d = 17;
        Blueprint b = new Blueprint(TOWNHALL, w, d);
        BlockState brick = s(Blocks.f_50222_), mossy = s(Blocks.f_50223_),
                air = Blocks.f_50016_.m_49966_(), aisle = s(Blocks.f_50387_);
        for (int x = 0; x < w; x++) for (int z = 0; z < d; z++) {
            boolean edge = x == 0 || x == w - 1 || z == 0 || z == d - 1;
            boolean corner = (x == 0 || x == w - 1) && (z == 0 || z == d - 1);
            // log posts every fourth block along each wall
            boolean post = (x == 0 || x == w - 1) && z % 4 == 0
                    || (z == 0 || z == d - 1) && x % 4 == 0;
            // The floor ring is brick, the centre strip x=5..7 uses the aisle block, and the rest
            // is planks.
            b.set(x, -1, z, edge ? brick : (x >= 5 && x <= 7 ? aisle : m.plank));
            for (int y = 0; y <= 8; y++) {
                // The y=5 layer is handled before the air and wall cases, so it spans the whole
                // footprint. Inside cells become the upper floor planks, and wall cells become
                // beams that run along their wall: the X axis on the front and back, the Z axis on
                // the sides.
                if (y == 5) {                           // upper floor, with a
                    // log beam along the wall edge
                    b.set(x, y, z, edge
                            ? beam(m, z == 0 || z == d - 1 ? Direction.Axis.X : Direction.Axis.Z)
                            : m.plank);
                    continue;
                }
                // Interior cells on every other row become air, which clears both storeys.
                if (!edge) { b.set(x, y, z, air); continue; }
                // Posts fall every four blocks. Side walls get them at z=0,4,8,12,16 and the front
                // and back at x=0,4,8,12, so the 13x17 frame has evenly spaced logs.
                if (corner || post) { b.set(x, y, z, logY(m)); continue; }
                // brick course at the bottom, planks above
                b.set(x, y, z, y == 0 ? (r.m_188503_(6) == 0 ? mossy : brick) : m.plank);
            }
        }
        // With w=13 and y0=9 the gable rises over layers 0..6. Its plank ridge sits at (6,15),
        // which is why the flagstaff starts at y=16.
        roof(b, m, 9);                                  // timber gable
        // side windows, four to a side on both floors
        for (int z : new int[]{2, 6, 10, 14}) for (int x : new int[]{0, w - 1}) {
            // Side windows are three blocks tall on the ground floor (y=1..3) and one block on the
            // upper floor (y=7). They fall at z=2,6,10,14, between the posts.
            for (int y = 1; y <= 3; y++) b.set(x, y, z, pane());
            b.set(x, 7, z, pane());
        }
        // front and back windows
        for (int x : new int[]{2, 10}) {
            // The tall front windows at x=2 and x=10 stand on either side of the door; the back
            // wall only gets the upper row.
            for (int y = 1; y <= 3; y++) b.set(x, y, 0, pane());
            b.set(x, 7, 0, pane()); b.set(x, 7, d - 1, pane());
        }
        // An upper-storey window sits over the door, with a matching one in the back wall.
        b.set(6, 7, 0, pane()); b.set(6, 7, d - 1, pane());
        // The door at x=6 matches the b.w/2 = 6 door approach returned by place().
        door(b, m, 6, 0);
        // wardens picks between two banner blocks. plan() passes true for every faction except
        // DRIFTERS.
        var banner = (wardens ? Blocks.f_50389_ : Blocks.f_50431_).m_49966_();
        // The banners at z=-1 hang on the outside of the front wall and face north, away from the
        // building.
        for (int x : new int[]{4, 8})
            b.set(x, 3, -1, banner.m_61124_(WallBannerBlock.f_57916_, Direction.NORTH));
        // lantern posts either side of the door
        for (int x : new int[]{3, 9}) {
            // These lantern posts stand one block out at x=3 and x=9, flanking the door at x=6.
            b.set(x, 0, -1, m.fence);
            b.set(x, 1, -1, m.fence);
            b.set(x, 2, -1, Blocks.f_50681_.m_49966_());
        }
        // The flagstaff at (6,1) rises from y=16 to y=19, just above the y=15 ridge. The flag
        // hangs on the two columns east of it, from y=18 to y=19.
        for (int y = 16; y <= 19; y++) b.set(6, y, 1, m.fence);  // flagstaff
        BlockState flag = s(wardens ? Blocks.f_50105_ : Blocks.f_50042_);
        for (int x = 7; x <= 8; x++) for (int y = 18; y <= 19; y++)         // flag
            b.set(x, y, 1, flag);
        // central aisle and rows of chairs
        for (int z = 1; z <= 13; z++) b.set(6, 0, z, s(wardens ? Blocks.f_50347_ : Blocks.f_50350_));
        // Chairs fill rows z=4..10 on either side of the central run at x=6. They face south,
        // toward the back wall where the job board stands.
        for (int z : new int[]{4, 6, 8, 10}) for (int x : new int[]{2, 3, 4, 8, 9, 10})
            b.set(x, 0, z, Furnish.chair(m.wood, Direction.SOUTH));
        // ladder to the upper floor
        var ladder = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH);
        // The ladder at (11,1) goes from y=0 to y=5. At y=5 it replaces the upper floor plank,
        // which opens the way up.
        for (int y = 0; y <= 5; y++) {
            b.set(11, y, 1, ladder);
        }
        // Ground-floor corners: stores by the front-left, and a clerk's counter and chair near the
        // back-right at x=10..11, z=12..13.
        b.set(1, 0, 1, Furnish.cupboard(m.wood, Direction.SOUTH)); b.set(1, 0, 2, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP)); b.set(1, 1, 2, pot(r)); b.set(10, 0, 12, Furnish.counter(m.wood, Direction.WEST));
        b.set(10, 0, 13, Furnish.counter(m.wood, Direction.WEST)); b.set(10, 1, 12, Furnish.candles()); b.set(11, 0, 13, Furnish.chair(m.wood, Direction.WEST)); b.set(2, 0, 13, Furnish.facing(s(Blocks.f_50624_), Direction.EAST));
        // ---- back wall, ground floor
        for (int x : new int[]{1, 2, 3, 9, 10, 11})
            b.set(x, 0, 15, Furnish.bookshelf(m.wood, Direction.NORTH));
        // z=15 is the row just inside the back wall (d-1=16). Shelves fill x=1..3 and x=9..11,
        // with pots and wall candles at x=4 and x=8, which leaves x=5..7 for the board.
        b.set(4, 0, 15, pot(r)); b.set(8, 0, 15, pot(r));
        for (int x : new int[]{4, 8}) b.set(x, 1, 15,
                Furnish.wallCandles(Direction.NORTH));
        var poster = (wardens ? Blocks.f_50389_ : Blocks.f_50431_)
                .m_49966_().m_61124_(WallBannerBlock.f_57916_, Direction.NORTH);
        // One banner-type block at (6,3,15) sits above the board, flanked by the two faction
        // banners at x=2 and x=10.
        b.set(6, 3, 15, Blocks.f_50430_.m_49966_()
                .m_61124_(WallBannerBlock.f_57916_, Direction.NORTH));
        b.set(2, 3, 15, poster); b.set(10, 3, 15, poster);
        // Three ceiling lights at y=4 hang under the y=5 upper floor.
        for (int z : new int[]{3, 8, 12})
            b.set(6, 4, z, Furnish.ceilingLight(true));
        // ---- upper floor: meeting table
        for (int z = 5; z <= 9; z++) {
            // The upper-floor table runs from z=5 to z=9 along x=6, at y=6 on the y=5 floor.
            // Chairs stand on odd z as in the command post.
            b.set(6, 6, z, Furnish.table(m.wood));
            if (z % 2 == 1) {
                b.set(5, 6, z, Furnish.chair(m.wood, Direction.EAST));
                b.set(7, 6, z, Furnish.chair(m.wood, Direction.WEST));
            }
        }
        b.set(6, 7, 7, Furnish.candles());
        // ---- upper floor: study
        for (int x = 5; x <= 7; x++)
            b.set(x, 6, 13, Furnish.desk(m.wood, Direction.NORTH));
        // The study desk row at z=13 faces north, and its chair sits behind it at z=14, facing the
        // same way.
        b.set(6, 6, 14, Furnish.chair(m.wood, Direction.NORTH));
        b.set(5, 7, 13, Furnish.candles());
        for (int x : new int[]{1, 3, 4, 8, 9, 11})
            b.set(x, 6, 15, Furnish.bookshelf(m.wood, Direction.NORTH));
        b.set(2, 6, 15, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.NORTH));
        b.set(10, 6, 15, s(Blocks.f_50087_).m_61124_(ChestBlock.f_51478_, Direction.NORTH));
        b.set(2, 6, 7, s(Blocks.f_50621_));
        b.set(10, 6, 7, Furnish.facing(s(Blocks.f_50624_), Direction.WEST));
        // Three barrels at x=1, z=1..3 stand next to where the ladder comes up at (11,1), but
        // across the room.
        for (int z = 1; z <= 3; z++)                    // stores
            b.set(1, 6, z, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP));
        b.set(1, 7, 2, s(Blocks.f_271197_));
        b.set(1, 6, 11, Furnish.wardrobe(m.wood, Direction.EAST));
        b.set(11, 6, 11, Furnish.cupboard(m.wood, Direction.WEST));
        // The upper-floor lights at y=8 hang under the roof base at y=9.
        for (int z : new int[]{4, 11})
            b.set(6, 8, z, Furnish.ceilingLight(false));
        // the job board against the back wall
        var board = ((Block) VRegistry.JOB_BOARD.get())
                .m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH);
        // JobBoardBlock.forEach yields the position and state pairs for a board placed at
        // (6,0,15). Each pair is written with set(), so the board overwrites whatever those cells
        // held.
        JobBoardBlock.forEach(board, new BlockPos(6, 0, 15),
                (p, bs) -> b.set(p.m_123341_(), p.m_123342_(), p.m_123343_(), bs));
        // marks[2] holds the board origin. place() turns it into s.board and clears any older
        // board.
        b.marks[2] = new int[]{6, 0, 15};
        return b;
    }

    /** A beam log aligned to an axis. */
    private static BlockState beam(Mat m, Direction.Axis axis) {
        // Like logY() but for any axis; a state without an axis property is returned as is.
        return m.log.m_61138_(RotatedPillarBlock.f_55923_)
                ? m.log.m_61124_(RotatedPillarBlock.f_55923_, axis) : m.log;
    }

    /**
     * Shorthand for a block's default state.
     */
    private static BlockState s(Block b) { return b.m_49966_(); }

    /** Gable roof starting at local y0: stairs on each side over plank
     *  fill, slab on the ridge. */
    private static void roof(Blueprint b, Mat m, int y0) {
        // This is the same gable as in shell(), with the base layer at y0 instead of 3. For the
        // house (w=7, y0=6) the layers run from y=6 to y=9 with a plank ridge at (3,9). Stairs at
        // x=-1 and x=w on layer 0 form the side eaves.
        int w = b.w, d = b.d, half = w / 2;
        for (int z = -1; z <= d; z++) {
            for (int x = 0; x < w; x++) b.set(x, y0, z, m.plank);
            for (int layer = 0; layer <= half; layer++) {
                int y = y0 + layer, lx = layer - 1, rx = w - layer;
                if (lx >= rx) { b.set(half, y, z, m.slab.m_61124_(SlabBlock.f_56353_,
                        SlabType.BOTTOM)); break; }
                b.set(lx, y, z, stairs(m, Direction.EAST));
                b.set(rx, y, z, stairs(m, Direction.WEST));
                // Fill starts from layer 1; layer 0 was already planked across.
                for (int x = lx + 1; x < rx; x++) if (y > y0) b.set(x, y, z, m.plank);
            }
        }
    }

    /** Two-block door at local x,z. */
    private static void door(Blueprint b, Mat m, int x, int z) {
        // Lower and upper halves facing south with the hinge on the left, as in shell(). place()
        // rotates them onto the plot.
        b.set(x, 0, z, m.door.m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER).m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT));
        b.set(x, 1, z, m.door.m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER).m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT));
    }

    /** A random potted plant. */
    private static BlockState pot(RandomSource r) {
        // One random draw over seven plant blocks; every call consumes one value from r.
        var p = new Block[]{Blocks.f_50237_, Blocks.f_50232_, Blocks.f_50231_,
                Blocks.f_50241_, Blocks.f_50242_, Blocks.f_152601_,
                Blocks.f_50233_};
        return s(p[r.m_188503_(p.length)]);
    }

    // ---------------------------------------------------------------- interiors

    /** 7x9 two-storey home: living room on the ground floor, beds on a
     *  loft reached by a ladder. */
    static Blueprint house(Mat m, RandomSource r, boolean grand) {
        // The house is a two-storey shell: ground floor from y=0 to y=2, a loft floor at y=3, loft
        // walls at y=4 and y=5, and the roof from y=6.
        final int w = 7, d = 9;
        Blueprint b = new Blueprint(HOUSE, w, d);
        BlockState brick = s(Blocks.f_50222_), mossy = s(Blocks.f_50223_);
        for (int x = 0; x < w; x++) for (int z = 0; z < d; z++) {
            boolean edge = x == 0 || x == w - 1 || z == 0 || z == d - 1;
            boolean corner = (x == 0 || x == w - 1) && (z == 0 || z == d - 1);
            b.set(x, -1, z, edge ? brick : m.plank);
            for (int y = 0; y <= 5; y++) {
                // Handling y=3 first gives a full floor layer, with logs on the wall ring as a
                // beam course.
                if (y == 3) { b.set(x, y, z, edge ? logY(m) : m.plank); continue; }  // loft floor
                if (!edge) { b.set(x, y, z, s(Blocks.f_50016_)); continue; }
                if (corner) { b.set(x, y, z, logY(m)); continue; }
                // The bottom wall row is brick, with roughly one cell in five mossy. Every wall
                // cell on that row takes one random draw.
                b.set(x, y, z, y == 0 ? (r.m_188503_(5) == 0 ? mossy : brick) : m.plank);
            }
        }
        // Roof at y=6, right above the loft walls. The ridge is at (3,9).
        roof(b, m, 6);
        // Each side wall gets windows on both floors (y=1 and y=4) at z=2 and z=6.
        for (int z : new int[]{2, 6}) {                               // windows both sides
            b.set(0, 1, z, pane()); b.set(w - 1, 1, z, pane());
            b.set(0, 4, z, pane()); b.set(w - 1, 4, z, pane());
        }
        for (int x : new int[]{1, 5}) {                               // front + back windows
            b.set(x, 1, 0, pane()); b.set(x, 4, 0, pane());
            b.set(x, 1, d - 1, pane()); b.set(x, 4, d - 1, pane());
        }
        // The door at x=3 matches the b.w/2 approach point.
        door(b, m, 3, 0);
        // The pots at z=-1 stand outside the front wall, two blocks either side of the door.
        for (int x : new int[]{1, 5})                                  // pots by the door
            b.set(x, 0, -1, pot(r));
        // ---- ground floor
        b.set(1, 0, 1, Furnish.sink(m.wood, Direction.SOUTH)); b.set(2, 0, 1, Furnish.cupboard(m.wood, Direction.SOUTH)); b.set(5, 0, 1, Furnish.facing(s(Blocks.f_50619_), Direction.SOUTH));
        // This counter is overwritten by a bed head and then removed when the beds are lifted, so
        // it is written again further down.
        b.set(5, 0, 2, Furnish.counter(m.wood, Direction.WEST));
        // A two-block table at x=3, z=4..5, with chairs on opposite corners.
        b.set(3, 0, 4, Furnish.table(m.wood)); b.set(3, 0, 5, Furnish.table(m.wood));
        b.set(2, 0, 4, Furnish.chair(m.wood, Direction.EAST)); b.set(4, 0, 5, Furnish.chair(m.wood, Direction.WEST)); b.set(3, 1, 4, Furnish.candles());
        b.set(1, 0, 7, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP));
        b.set(1, 0, 6, s(Blocks.f_50715_));
        b.set(3, 0, 7, Blocks.f_50350_.m_49966_()); b.set(3, 2, 3, Furnish.ceilingLight(grand));
        // ---- column up the back wall at x=1, capped at the top
        for (int y = 0; y <= 10; y++) b.set(1, y, d - 1, s(Blocks.f_50076_));
        // The column at (1, z=8) replaces the back wall cells and the roof stairs at x=1. It runs
        // from y=0 to y=10, one block above the y=9 ridge, and is capped at y=11.
        b.set(1, 11, d - 1, s(Blocks.f_50604_));
        // The ladder at (5, z=7) runs from y=0 to y=3 against the back wall, facing north.
        var ladder = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH);
        for (int y = 0; y <= 3; y++) b.set(5, y, d - 2, ladder);
        // ---- loft
        var beds = new BlockState[]{Blocks.f_50028_.m_49966_(), Blocks.f_50025_.m_49966_(),
                Blocks.f_50018_.m_49966_(), Blocks.f_50017_.m_49966_(), Blocks.f_50020_.m_49966_()};
        // up is air; it is used to clear the loft headroom.
        BlockState up = s(Blocks.f_50016_);
        // This floor pass overwrites every inner cell at y=3, including the ladder top at (5,3,7).
        // The ladder must therefore be written again after it, or the loft would have no opening.
        for (int x = 1; x < w - 1; x++) for (int z = 1; z < d - 1; z++) b.set(x, 3, z, m.plank);   // loft floor
        // ladder cuts through the fresh floor
        b.set(5, 3, d - 2, ladder);
        // clear the loft's headroom
        for (int x = 1; x < w - 1; x++) for (int z = 1; z < d - 1; z++)
            for (int y = 4; y <= 5; y++) b.set(x, y, z, up);
        // bed() only writes at y=0. Each call points north, so the foot lands at z=3 and the head
        // at z=2, on x=1, 3 and 5.
        bed(b, 1, 3, Direction.NORTH, beds[r.m_188503_(beds.length)]);
        bed(b, 3, 3, Direction.NORTH, beds[r.m_188503_(beds.length)]);
        bed(b, 5, 3, Direction.NORTH, beds[r.m_188503_(beds.length)]);
        // Each foot and head is taken out of the map at y=0 and set again at y=4, which stands the
        // beds on the y=3 loft floor. Removing the key also deletes any other state that was at
        // that y=0 cell, here the counter at (5,0,2).
        for (var q : new int[][]{{1, 3}, {1, 2}, {3, 3}, {3, 2}, {5, 3}, {5, 2}}) {
            // lift the beds onto the loft floor
            var st = b.blocks.remove(BlockPos.m_121882_(q[0], 0, q[1]));
            // A null result would mean nothing was stored at that cell, and it is then skipped.
            if (st != null) b.set(q[0], 4, q[1], st);
        }
        // The counter is put back, because the head of the x=5 bed replaced it and the lift then
        // removed the key.
        b.set(5, 0, 2, Furnish.counter(m.wood, Direction.WEST));
        b.set(1, 4, 6, Furnish.wardrobe(m.wood, Direction.EAST)); b.set(3, 4, 7, Furnish.desk(m.wood, Direction.NORTH)); b.set(3, 4, 6, Furnish.chair(m.wood, Direction.SOUTH));
        b.set(2, 4, 5, Blocks.f_50336_.m_49966_());
        // The loft light at y=5 hangs under the roof base at y=6.
        b.set(3, 5, 4, Furnish.ceilingLight(false));
        return b;
    }

    /**
     * 7x7 general store: a counter row across the room, shelves and
     * stock along the back wall, and a striped awning over the front.
     */
    static Blueprint store(Mat m, RandomSource r) {
        // The door is at x=3 with log posts at z=3 on the side walls. Front windows at x=1,2,4,5
        // leave the door column clear.
        Blueprint b = new Blueprint(STORE, 7, 7);
        shell(b, m, 3, new int[]{3});
        for (int x : new int[]{1, 2, 4, 5}) b.set(x, 1, 0, pane());
        b.set(0, 1, 2, pane()); b.set(6, 1, 2, pane());
        // a striped awning over the front on fence posts
        BlockState[] wool = {s(Blocks.f_50108_), s(Blocks.f_50107_),
                s(Blocks.f_50105_), s(Blocks.f_50042_)};
        // One random draw picks a colour. Even x from 0 to 6 get it and odd x get the fixed state,
        // giving alternating stripes.
        BlockState a = wool[r.m_188503_(wool.length)];
        for (int x = 0; x < 7; x++) b.set(x, 2, -1, x % 2 == 0 ? a : s(Blocks.f_50041_));
        // Fence posts at the two front corners hold the awning at y=2, one block in front of the
        // wall.
        b.set(0, 0, -1, m.fence); b.set(0, 1, -1, m.fence);
        b.set(6, 0, -1, m.fence); b.set(6, 1, -1, m.fence);
        // the counter row
        for (int x = 1; x <= 4; x++) b.set(x, 0, 3, Furnish.counter(m.wood, Direction.NORTH));
        // The counter row spans x=1..4 at z=3, which leaves x=5 open as a gap to pass behind it.
        b.set(2, 1, 3, Furnish.candles());
        b.set(4, 1, 3, Blocks.f_50681_.m_49966_());
        // Shelves at z=5 stand one row in front of the back wall at z=6. Their stock at y=1
        // alternates between barrels and single items.
        for (int x = 1; x <= 5; x++) b.set(x, 0, 5, Furnish.bookshelf(m.wood, Direction.NORTH));
        for (int x : new int[]{1, 3, 5}) b.set(x, 1, 5, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.NORTH));
        b.set(2, 1, 5, s(Blocks.f_50087_).m_61124_(ChestBlock.f_51478_, Direction.NORTH)); b.set(4, 1, 5, s(Blocks.f_271197_));
        // by the door
        b.set(1, 0, 1, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP));
        b.set(1, 1, 1, s(Blocks.f_50335_));
        b.set(5, 0, 1, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP));
        b.set(5, 1, 1, pot(r));
        b.set(5, 0, 2, s(Blocks.f_50621_));
        // Two ceiling lights, one over the shop floor and one over the counter area.
        b.set(3, 2, 2, Furnish.ceilingLight(false)); b.set(3, 2, 4, Furnish.ceilingLight(false));
        return b;
    }

    /** 7x9 clinic: white walls with red trim, three beds, a desk and
     *  brewing along the opposite wall. */
    static Blueprint clinic(Mat m) {
        // The clinic calls shell() first and then refaces the walls. The door is at x=3 and the
        // posts at z=4.
        Blueprint b = new Blueprint(CLINIC, 7, 9);
        shell(b, m, 3, new int[]{4});
        BlockState white = s(Blocks.f_50542_), red = s(Blocks.f_50370_);
        for (int x = 0; x < 7; x++) for (int z = 0; z < 9; z++) {
            boolean edge = x == 0 || x == 6 || z == 0 || z == 8;
            boolean corner = (x == 0 || x == 6) && (z == 0 || z == 8);
            // Corners, the two side posts at z=4 and interior cells are skipped, so only the plain
            // wall cells are refaced.
            if (!edge || corner || ((x == 0 || x == 6) && z == 4)) continue;  // keep corners and side posts
            // Only y=1 and y=2 are replaced; the bottom row keeps the shell's planks. The door
            // column at (3, z=0) is skipped so the door halves stay.
            for (int y = 1; y <= 2; y++) { if (z == 0 && x == 3) continue; b.set(x, y, z, white); }  // skip the door
        }
        // Trim at y=1 on the side walls at z=2 and z=6, and on the front at x=1 and x=5. It is
        // written after the facing pass so it replaces those cells.
        for (int z : new int[]{2, 6}) { b.set(0, 1, z, red); b.set(6, 1, z, red); }
        b.set(1, 1, 0, red); b.set(5, 1, 0, red);
        b.set(2, 2, 0, s(Blocks.f_50504_)); b.set(4, 2, 0, s(Blocks.f_50504_));
        // The inner floor at x=1..5, z=1..7 is replaced, while the shell's base ring stays.
        for (int x = 1; x <= 5; x++) for (int z = 1; z <= 7; z++) b.set(x, -1, z, s(Blocks.f_50472_));
        var bed = Blocks.f_50066_.m_49966_();
        // Beds at x=2 point west, so their heads lie at x=1 against the west wall. Three beds fill
        // z=3, 5 and 7.
        bed(b, 2, 3, Direction.WEST, bed); bed(b, 2, 5, Direction.WEST, bed); bed(b, 2, 7, Direction.WEST, bed);
        // The sink, cupboard, desk and other blocks line x=5 and face west toward the beds.
        b.set(5, 0, 1, Furnish.sink(m.wood, Direction.WEST));
        b.set(5, 0, 2, Furnish.cupboard(m.wood, Direction.WEST));
        b.set(5, 1, 2, s(Blocks.f_50255_));
        b.set(5, 0, 4, Furnish.desk(m.wood, Direction.WEST)); b.set(4, 0, 4, Furnish.chair(m.wood, Direction.EAST));
        b.set(5, 0, 6, s(Blocks.f_50256_));
        b.set(5, 0, 7, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP)); b.set(5, 1, 4, Furnish.candles());
        for (int z : new int[]{2, 6}) b.set(3, 2, z, Furnish.ceilingLight(true));
        return b;
    }

    /** 7x7 workshop: open front, brick walls with barred windows, work
     *  blocks along the back and sides, a flat slab roof. */
    static Blueprint workshop(Mat m) {
        // The workshop has an open front like the smithy, but its walls are four rows tall
        // (y=0..3) and it has no door.
        Blueprint b = new Blueprint(WORKSHOP, 7, 7);
        BlockState wall = s(Blocks.f_50222_), bars = s(Blocks.f_50183_);
        for (int x = 0; x < 7; x++) for (int z = 0; z < 7; z++) {
            // The side walls and back use the base floor, and the interior and front row use
            // another block.
            b.set(x, -1, z, (x == 0 || x == 6 || z == 6) ? m.base : s(Blocks.f_50387_));
            boolean corner = (x == 0 || x == 6) && (z == 0 || z == 6);
            boolean back = z == 6, side = x == 0 || x == 6;
            for (int y = 0; y < 4; y++) {
                if (corner) b.set(x, y, z, logY(m));
                else if (back) b.set(x, y, z, (y == 0 || y == 3) ? wall
                        : ((y == 2 && (x == 2 || x == 4)) ? bars : wall));
                else if (side && z > 0) b.set(x, y, z, (y == 2 && z == 3) ? bars : wall);
                else b.set(x, y, z, s(Blocks.f_50016_));
            }
        }
        // flat roof
        for (int x = -1; x <= 7; x++) for (int z = -1; z <= 7; z++) b.set(x, 4, z, s(Blocks.f_50411_));
        // Work blocks line the back row z=5, in front of the back wall at z=6, from x=1 to x=5.
        // The chest at (5,4) faces west into the room.
        b.set(1, 0, 5, Furnish.desk(m.wood, Direction.NORTH)); b.set(2, 0, 5, s(Blocks.f_50091_));
        b.set(3, 0, 5, Furnish.facing(s(Blocks.f_50094_), Direction.NORTH)); b.set(4, 0, 5, s(Blocks.f_50679_));
        b.set(5, 0, 5, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP)); b.set(5, 1, 5, Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP));
        b.set(5, 0, 4, s(Blocks.f_50087_).m_61124_(ChestBlock.f_51478_, Direction.WEST));
        b.set(1, 0, 2, s(Blocks.f_50322_)); b.set(1, 0, 3, s(Blocks.f_50075_)); b.set(1, 1, 3, Blocks.f_50164_.m_49966_());
        b.set(5, 0, 2, s(Blocks.f_50256_));
        // A lantern at y=1 hangs under a two-block column at y=2..3, which reaches up to the roof
        // at y=4.
        for (int y = 1; y <= 3; y++)      // hanging lantern below a short column
            b.set(3, y, 3, y == 1 ? Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true) : s(Blocks.f_50184_));
        b.set(2, 3, 2, s(Blocks.f_50184_)); b.set(4, 3, 2, s(Blocks.f_50184_));
        b.set(1, 2, 5, Furnish.wallCandles(Direction.NORTH));
        return b;
    }

    /** 13x13 market square: four awning stalls at the corners around a
     *  central feature, on mixed paving. */
    static Blueprint market(Mat m, RandomSource r) {
        // An open 13x13 square with no walls, so there is no door. place() still returns the point
        // at (6,0,-1) in front of it.
        Blueprint b = new Blueprint(MARKET, 13, 13);
        // The first and fifth paving entries are the same block, so each column draws it with odds
        // of 2 in 5. Every column takes one random draw.
        BlockState[] paving = {s(Blocks.f_50222_), s(Blocks.f_50387_),
                s(Blocks.f_50652_), s(Blocks.f_50222_), s(Blocks.f_50334_)};
        for (int x = 0; x < 13; x++) for (int z = 0; z < 13; z++) {
            b.set(x, -1, z, paving[r.m_188503_(paving.length)]);
            // Four rows of air are cleared above the paving across the whole square.
            for (int y = 0; y < 4; y++) b.set(x, y, z, s(Blocks.f_50016_));
        }
        // central feature
        for (int x = 5; x <= 7; x++) for (int z = 5; z <= 7; z++) {
            // The centre 3x3 at x=5..7, z=5..7 gets its own ground layer and a y=0 layer. The
            // middle column is then set again with one block at y=0 and another at y=1.
            boolean mid = x == 6 && z == 6;
            b.set(x, -1, z, s(Blocks.f_152549_));
            b.set(x, 0, z, mid ? s(Blocks.f_152542_) : s(Blocks.f_50411_));
        }
        b.set(6, 0, 6, s(Blocks.f_152544_)); b.set(6, 1, 6, s(Blocks.f_152542_));
        // four awning stalls at the corners
        BlockState[] wool = {s(Blocks.f_50108_), s(Blocks.f_50098_),
                s(Blocks.f_50107_), s(Blocks.f_50105_), s(Blocks.f_50104_), s(Blocks.f_50042_)};
        // Stall origins place each 3x3 stall one block in from a corner: x and z from 1 to 3 or
        // from 9 to 11.
        int[][] at = {{1, 1}, {9, 1}, {1, 9}, {9, 9}};
        // The two stalls at z=1 get SOUTH and the two at z=9 get NORTH, so every counter points
        // toward the middle row of the square.
        Direction[] face = {Direction.SOUTH, Direction.SOUTH, Direction.NORTH, Direction.NORTH};
        for (int i = 0; i < 4; i++) {
            // Each stall takes its own colour draw, so stalls can differ.
            BlockState a = wool[r.m_188503_(wool.length)];
            for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
                boolean corner = x != 1 && z != 1;
                for (int y = 0; y < 2; y++) if (corner) b.set(at[i][0] + x, y, at[i][1] + z, m.fence);
                b.set(at[i][0] + x, 2, at[i][1] + z, (z % 2 == 0) ? a : s(Blocks.f_50041_));
            }
            b.set(at[i][0] + 1, 0, at[i][1] + 1, Furnish.counter(m.wood, face[i]));
            b.set(at[i][0] + 1, 1, at[i][1] + 1, Furnish.hanging(Furnish.get("mcwlights:tavern_lantern", Blocks.f_50681_.m_49966_()), false));
        }
        // props and stair seats around the centre
        var barrel = Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.UP);
        // The props at z=1 and z=11 stand between the stalls, on x=4 and x=8.
        b.set(4, 0, 1, barrel); b.set(8, 0, 1, s(Blocks.f_50335_));
        b.set(4, 0, 11, s(Blocks.f_50186_)); b.set(8, 0, 11, s(Blocks.f_50133_));
        b.set(8, 1, 11, barrel);
        // Stair seats stand one block out from the 3x3 centre on each of its four sides, each
        // facing away from it.
        b.set(6, 0, 4, stairs(m, Direction.NORTH)); b.set(6, 0, 8, stairs(m, Direction.SOUTH));
        b.set(4, 0, 6, stairs(m, Direction.WEST)); b.set(8, 0, 6, stairs(m, Direction.EAST));
        // Lantern posts stand on the diagonals at (4,4), (8,4), (4,8) and (8,8), between the
        // centre and the stalls.
        for (int[] q : new int[][]{{4, 4}, {8, 4}, {4, 8}, {8, 8}})   // four lantern posts
            { b.set(q[0], 0, q[1], m.fence); b.set(q[0], 1, q[1], m.fence); b.set(q[0], 2, q[1], Blocks.f_50681_.m_49966_()); }
        return b;
    }

    // ---------------------------------------------------------------- planner

    /** One scan per settlement: ground heights and which columns may be
     *  built on, over the settlement's bounds. */
    static final class Site {
        /**
         * x0 and z0 are the settlement's minimum corner; w and d are inclusive spans, so minX=100
         * and maxX=139 give w=40.
         */
        final int x0, z0, w, d;
        /**
         * Columns are flattened as i*d + j, with i the x offset and j the z offset. With d=30,
         * column (2,5) is index 65.
         */
        final int[] ground;
        /**
         * Set for columns that cannot hold part of a plot or its ring. Later plots update it
         * through reserve().
         */
        final boolean[] blocked;

        Site(ServerLevel l, Settlement s) {
            x0 = s.minX;
            z0 = s.minZ;
            w = s.maxX - s.minX + 1;
            d = s.maxZ - s.minZ + 1;
            ground = new int[w * d];
            blocked = new boolean[w * d];
            for (int i = 0; i < w; i++)
                for (int j = 0; j < d; j++) {
                    int x = x0 + i, z = z0 + j;
                    // A negative ground height marks the column as blocked at once.
                    int g = Builder.ground(l, x, z);
                    int k = i * d + j;
                    ground[k] = g;
                    if (g < 0) { blocked[k] = true; continue; }
                    // The block under g is the surface. A blueprint's y=-1 floor lands on that
                    // layer, because place() uses the fits() result as the y=0 level.
                    var below = l.m_8055_(new BlockPos(x, g - 1, z));
                    // only these count as buildable ground
                    boolean ground = below.m_204336_(BlockTags.f_144274_)
                            || below.m_204336_(BlockTags.f_13029_)
                            || below.m_204336_(BlockTags.f_13061_)
                            || below.m_60713_(Blocks.f_49994_)
                            || below.m_60713_(Blocks.f_50127_)
                            || below.m_60713_(Blocks.f_50129_)
                            || below.m_204336_(BlockTags.f_198156_);
                    // The column is blocked if the surface is not among the accepted tags or
                    // blocks, if it is one of two excluded blocks, or if it holds fluid.
                    boolean b = !ground || below.m_60713_(Blocks.f_152481_)
                            || below.m_60713_(Blocks.f_50093_)
                            || !below.m_60819_().m_76178_();
                    // the column above must be natural for seven blocks
                    for (int y = 0; y < 7 && !b; y++)
                        if (!Builder.natural(l.m_8055_(new BlockPos(x, g + y, z))))
                            b = true;
                    // The seven-block scan stops at the first cell that Builder.natural rejects,
                    // because the loop condition checks !b.
                    blocked[k] = b;
                }
            // keep a six-block margin inside the bounds
            for (int i = 0; i < w; i++)
                for (int j = 0; j < d; j++)
                    if (i < 6 || j < 6 || i >= w - 6 || j >= d - 6) blocked[i * d + j] = true;
            // The board and the generator each reserve a 5x5 area (±2). Towers reserve 9x9 (±4).
            if (s.board != null)
                reserve(s.board.m_123341_() - 2, s.board.m_123343_() - 2,
                        s.board.m_123341_() + 2, s.board.m_123343_() + 2);
            if (s.generator != null)
                reserve(s.generator.m_123341_() - 2, s.generator.m_123343_() - 2,
                        s.generator.m_123341_() + 2, s.generator.m_123343_() + 2);
            for (var t : s.towers) reserve(t.m_123341_() - 4, t.m_123343_() - 4,
                    t.m_123341_() + 4, t.m_123343_() + 4);
            // Each recorded building grows by 2 on every side. Records whose kind is negative,
            // like the {0,0,0,0,-1} placeholder, are skipped.
            for (var b : s.buildings)
                if (b.length > 4 && b[4] >= 0) reserve(b[0] - 2, b[1] - 2, b[2] + 2, b[3] + 2);
            // The vault reserves an uneven box: 15 wide in x (±7) and from 2 before to 13 past its
            // z.
            if (s.vault != null)
                reserve(s.vault.m_123341_() - 7, s.vault.m_123343_() - 2,
                        s.vault.m_123341_() + 7, s.vault.m_123343_() + 13);
            // Reserve the pieces of structures started in the settlement's
            // start chunk: streets and low pieces without a margin, the
            // rest with a margin of three.
            try {
                // startChunk is unpacked into chunk coordinates. Nothing is read unless the level
                // reports that chunk as present.
                ChunkPos sp = new ChunkPos(s.startChunk);
                if (l.m_7232_(sp.f_45578_, sp.f_45579_)) {
                    for (StructureStart start : l.m_6325_(sp.f_45578_, sp.f_45579_).m_6633_().values())
                        for (StructurePiece pc : start.m_73602_()) {
                            BoundingBox bb = pc.m_73547_();
                            // A piece counts as a street when its text form contains "streets" or
                            // its box measure is at most 3. Streets get no padding, and other
                            // pieces get 3.
                            boolean street = pc.toString().contains("streets") || bb.m_71057_() <= 3;
                            int pad = street ? 0 : 3;
                            // Each piece box plus its padding is reserved, clipped to the site by
                            // reserve().
                            reserve(bb.m_162395_() - pad, bb.m_162398_() - pad,
                                    bb.m_162399_() + pad, bb.m_162401_() + pad);
                        }
                }
            } catch (Throwable ignored) {}
        }

        /** Mark world-rect inclusive as built-upon. */
        void reserve(int ax, int az, int bx, int bz) {
            // The rectangle is inclusive on both ends. Cells outside the site are ignored, so the
            // rectangle may stick out past any edge.
            for (int x = ax; x <= bx; x++)
                for (int z = az; z <= bz; z++) {
                    int i = x - x0, j = z - z0;
                    if (i >= 0 && j >= 0 && i < w && j < d)
                        blocked[i * d + j] = true;
                }
        }

        /** Floor y (highest ground under the footprint) if the footprint
         *  and a one-block ring around it are free and the ground varies
         *  by at most 2, else -1. */
        int fits(int ax, int az, int fw, int fd) {
            // The scan covers the footprint plus a one-block ring. Any ring or footprint cell
            // outside the site, or any blocked cell, gives -1 at once.
            int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
            for (int x = ax - 1; x <= ax + fw; x++)
                for (int z = az - 1; z <= az + fd; z++) {
                    int i = x - x0, j = z - z0;
                    if (i < 0 || j < 0 || i >= w || j >= d) return -1;
                    int k = i * d + j;
                    if (blocked[k]) return -1;
                    // Only footprint cells feed the height range; the ring is only checked for
                    // being free.
                    boolean inside = x >= ax && x < ax + fw && z >= az && z < az + fd;
                    if (inside) {
                        lo = Math.min(lo, ground[k]);
                        hi = Math.max(hi, ground[k]);
                    }
                }
            // With heights 64..66 the span is 2 and 66 is returned; with 64..67 it is 3 and the
            // result is -1. A real result is never negative, because negative-ground columns are
            // always blocked.
            return hi - lo > 2 ? -1 : hi;
        }
    }

    /** Place the buildings this settlement still wants, then connect their
     *  doors with roads. */
    public static void plan(ServerLevel l, Settlement s, BlockPos anchor,
                            RandomSource r, Builder.Sink out) {
        // Ruins return before anything is recorded, so they never get the placeholder.
        if (s.kind == Settlement.Kind.RUIN) return;
        // have counts only records with at least five elements and a kind from 0 to KINDS-1.
        int[] want = wanted(s), have = new int[KINDS];
        for (var b : s.buildings)
            if (b.length > 4 && b[4] >= 0 && b[4] < KINDS) have[b[4]]++;
        boolean missing = false;
        for (int k = 0; k < KINDS; k++) if (want[k] > have[k]) missing = true;
        // When nothing is missing, a placeholder record of kind -1 is added to an empty list. The
        // counts above and the Site reservations skip it because its kind is negative.
        if (!missing) {
            if (s.buildings.isEmpty())
                s.buildings.add(new int[]{0, 0, 0, 0, -1});
            return;
        }
        // The camp flag forces the dark_oak family, as in mat().
        Mat m = mat(s.palette, s.kind == Settlement.Kind.CAMP);
        // grand (CASTLE age, not a camp) switches the house, barracks and cabin lights.
        boolean grand = s.age >= 0 && s.age().atLeast(Age.CASTLE) && s.kind != Settlement.Kind.CAMP;
        // The Site is built once. Every place() call then adds reservations to it, so later
        // blueprints avoid earlier plots.
        Site site = new Site(l, s);
        // keep the area around the anchor free
        site.reserve(anchor.m_123341_() - 5, anchor.m_123343_() - 5,
                anchor.m_123341_() + 5, anchor.m_123343_() + 5);
        // missing buildings in placement order, civic ones first
        List<Blueprint> list = new ArrayList<>();
        // All blueprints are built before any is placed, so their random draws happen before
        // place() draws plot positions. Civic kinds come first and get first pick of the plots
        // near the anchor.
        for (int i = have[TOWNHALL]; i < want[TOWNHALL]; i++)
            list.add(townhall(m, r, s.faction != NpcFaction.DRIFTERS));
        for (int i = have[MARKET]; i < want[MARKET]; i++) list.add(market(m, r));
        for (int i = have[HALL]; i < want[HALL]; i++) list.add(hall(m));
        for (int i = have[STORE]; i < want[STORE]; i++) list.add(store(m, r));
        for (int i = have[CLINIC]; i < want[CLINIC]; i++) list.add(clinic(m));
        for (int i = have[WORKSHOP]; i < want[WORKSHOP]; i++) list.add(workshop(m));
        for (int i = have[HOUSE]; i < want[HOUSE]; i++) list.add(house(m, r, grand));
        for (int i = have[GRANARY]; i < want[GRANARY]; i++) list.add(granary(m));
        for (int i = have[WELL]; i < want[WELL]; i++) list.add(well(m));
        for (int i = have[SMITHY]; i < want[SMITHY]; i++) list.add(smithy(m));
        for (int i = have[BARRACKS]; i < want[BARRACKS]; i++) list.add(barracks(m, grand));
        for (int i = have[CABIN]; i < want[CABIN]; i++) list.add(cabin(m, r, grand));
        for (int i = have[STALL]; i < want[STALL]; i++) list.add(stall(m, r));
        List<BlockPos> doors = new ArrayList<>();
        // Plots are taken in list order. A null result means no plot fitted, and that building is
        // simply left out.
        for (var b : list) {
            var dr = place(l, s, site, b, anchor, r, out);
            // Stalls return a point too, but it is left out of the road list.
            if (dr != null && b.kind != STALL) doors.add(dr);
        }
        // mat() is called again with the same arguments as m above, so roads use the same wood
        // family.
        Roads.connect(l, s, site, anchor, doors,
                mat(s.palette, s.kind == Settlement.Kind.CAMP), out);
        // If nothing was placed and nothing was recorded before, the list gets the kind -1
        // placeholder.
        if (s.buildings.isEmpty())
            s.buildings.add(new int[]{0, 0, 0, 0, -1});
    }

    /** Find a free plot, grade it, stamp the blueprint. Returns the world
     *  position just outside the door, or null when no plot fits. */
    @Nullable
    private static BlockPos place(ServerLevel l, Settlement s, Site site,
                                  Blueprint b, BlockPos anchor, RandomSource r, Builder.Sink out) {
        int[] best = null;
        double bd = Double.MAX_VALUE;
        // The market, command post, store and town hall are central. They get 700 tries and keep
        // the fitting plot nearest the anchor; other kinds get 400 tries and keep the first fit.
        boolean central = b.kind == MARKET || b.kind == HALL
                || b.kind == STORE || b.kind == TOWNHALL;
        for (int tries = 0; tries < (central ? 700 : 400); tries++) {
            // Corners are drawn from x0+6 up to x0+6+(w-12)-1, matching the six-block margin. With
            // w=40 that is x0+6..x0+33. max(1, …) keeps the bound positive on sites narrower than
            // 13.
            int ax = site.x0 + 6 + r.m_188503_(Math.max(1, site.w - 12));
            int az = site.z0 + 6 + r.m_188503_(Math.max(1, site.d - 12));
            // Central buildings take the free plot nearest the anchor;
            // the others take the first free one.
            Direction front0 = Builder.facingOf(new BlockPos(ax, 0, az), anchor);
            // Facing east or west swaps the footprint. The town hall's 13x17 becomes 17 along x
            // and 13 along z.
            boolean turned0 = front0.m_122434_() == Direction.Axis.X;
            int fw0 = turned0 ? b.d : b.w, fd0 = turned0 ? b.w : b.d;
            int fl = site.fits(ax, az, fw0, fd0);
            if (fl < 0) continue;
            if (!central) { best = new int[]{ax, az}; break; }
            // Squared distance from the footprint centre to the anchor. The square root is not
            // needed because only the order matters.
            double dd = Math.pow(ax + fw0 / 2.0 - anchor.m_123341_(), 2)
                    + Math.pow(az + fd0 / 2.0 - anchor.m_123343_(), 2);
            if (dd < bd) { bd = dd; best = new int[]{ax, az}; }
        }
        if (best != null) {
            int ax = best[0], az = best[1];
            // The same corner and anchor give the same facing as in the search. fw and fd
            // therefore match, and since the Site has not changed, fits() returns the same floor.
            Direction front = Builder.facingOf(new BlockPos(ax, 0, az), anchor);
            boolean turned = front.m_122434_() == Direction.Axis.X;
            int fw = turned ? b.d : b.w, fd = turned ? b.w : b.d;
            int floor = site.fits(ax, az, fw, fd);
            // NORTH, the default, needs no rotation because local z=0 is already the north edge.
            // The other three facings turn the blueprint so that edge faces front.
            Rotation rot = switch (front) {
                case SOUTH -> Rotation.CLOCKWISE_180;
                case EAST -> Rotation.CLOCKWISE_90;
                case WEST -> Rotation.COUNTERCLOCKWISE_90;
                default -> Rotation.NONE;
            };
            // The carve and fill loops cover the footprint plus a one-block ring, the same area
            // fits() checked.
            for (int x = ax - 1; x <= ax + fw; x++)
                for (int z = az - 1; z <= az + fd; z++) {
                    boolean inside = x >= ax && x < ax + fw && z >= az && z < az + fd;
                    // carve headroom, then fill below the floor
                    for (int y = floor; y <= floor + 7; y++) {
                        var p = new BlockPos(x, y, z);
                        if (!l.m_8055_(p).m_60795_() && Builder.natural(l.m_8055_(p)))
                            out.put(p, Blocks.f_50016_.m_49966_());
                    }
                    // The fill covers only the footprint. It runs from floor-2 down to floor-6 and
                    // stops at the first position that resists replacement and holds no fluid.
                    // With floor 66 it fills at most y=64 down to y=60; y=65 is the blueprint's
                    // own floor layer.
                    if (inside) for (int y = floor - 2; y >= floor - 6; y--) {
                        var p = new BlockPos(x, y, z);
                        // stop at solid ground that holds no fluid
                        if (!l.m_8055_(p).m_247087_()
                                && l.m_6425_(p).m_76178_()) break;
                        out.put(p, b.kind == WELL
                                ? Blocks.f_50652_.m_49966_()
                                : Blocks.f_50652_.m_49966_());
                    }
                }
            // Blueprint blocks are sent after the carve and fill, in map order, so they take
            // precedence at shared positions.
            for (var e : b.blocks.entrySet()) {
                var lp = BlockPos.m_122022_(e.getKey());
                out.put(world(lp, ax, az, floor, b, front),
                        rotate(e.getValue(), rot));
            }
            // Each well adds an entry to the settlement's wells.
            if (b.marks[0] != null)
                s.wells.add(world(new BlockPos(b.marks[0][0], b.marks[0][1],
                        b.marks[0][2]), ax, az, floor, b, front));
            // Only the first storehouse is kept; a later granary does not move it.
            if (b.marks[1] != null && s.storehouse == null) s.storehouse = world(
                    new BlockPos(b.marks[1][0], b.marks[1][1], b.marks[1][2]), ax, az, floor, b, front);
            // If an older board exists at a different position and its block is still a job board
            // there, each of its blocks is replaced with air before s.board moves.
            if (b.marks[2] != null) {
                var nb = world(new BlockPos(b.marks[2][0], b.marks[2][1],
                        b.marks[2][2]), ax, az, floor, b, front);
                // a new board replaces the old one
                if (s.board != null && !s.board.equals(nb)
                        && l.m_8055_(s.board).m_60713_((Block) VRegistry.JOB_BOARD.get()))
                    for (var old : Builder.boardBlocks(l, s.board))
                        out.put(old, Blocks.f_50016_.m_49966_());
                s.board = nb;
                // boardFacing stores the plot's front as a horizontal direction index.
                s.boardFacing = front.m_122416_();
            }
            // The record holds the inclusive world rectangle and the kind, which plan() and later
            // Site scans read.
            s.buildings.add(new int[]{ax, az, ax + fw - 1, az + fd - 1, b.kind});
            // The reservation reaches 2 past the footprint, and a later plot's fits() ring must
            // also be free. Footprints therefore end up at least 3 blocks apart.
            site.reserve(ax - 2, az - 2, ax + fw + 1, az + fd + 1);
            // Local (w/2, 0, -1) is one step in front of the door, since every door sits at x=w/2.
            // For a cabin facing EAST this gives world (ax+7, floor, az+2).
            return world(new BlockPos(b.w / 2, 0, -1), ax, az, floor, b, front);
        }
        return null;
    }

    /** Rotate a state; where the block's own rotation leaves it unchanged,
     *  rotate its FACING value directly. */
    private static BlockState rotate(BlockState st, Rotation rot) {
        // The block's own rotation is tried first. If it returns the same state and has a FACING
        // property, that direction is rotated directly, so furnishings from Furnish still turn
        // with the plot.
        var r = st.m_60717_(rot);
        if (r == st && rot != Rotation.NONE && st.m_61138_(BlockStateProperties.f_61374_))
            r = st.m_61124_(BlockStateProperties.f_61374_,
                    rot.m_55954_((Direction) st.m_61143_(BlockStateProperties.f_61374_)));
        return r;
    }

    /**
     * Maps local to world so that local z=0 lands on the front edge. For a cabin (w=5, d=7): SOUTH
     * sends (2,0,0) to (ax+2, floor, az+6); EAST sends it to (ax+6, floor, az+2); WEST sends it to
     * (ax, floor, az+2).
     */
    private static BlockPos world(BlockPos lp, int ax, int az,
                                  int floor, Blueprint b, Direction front) {
        int lx = lp.m_123341_(), ly = lp.m_123342_(), lz = lp.m_123343_();
        return switch (front) {
            case SOUTH -> new BlockPos(ax + (b.w - 1 - lx), floor + ly, az + (b.d - 1 - lz));
            case EAST -> new BlockPos(ax + (b.d - 1 - lz), floor + ly, az + lx);
            case WEST -> new BlockPos(ax + lz, floor + ly, az + (b.w - 1 - lx));
            default -> new BlockPos(ax + lx, floor + ly, az + lz);
        };
    }

    /**
     * SMITHY is titled "Armory" and HALL "Command post", after their roles in wanted(). STALL and
     * any code outside the constants fall to the default "Market stall".
     */
    public static String title(int kind) {
        return switch (kind) {
            case CABIN -> "Cabin";
            case BARRACKS -> "Barracks";
            case GRANARY -> "Granary";
            case WELL -> "Well";
            case SMITHY -> "Armory";
            case HALL -> "Command post";
            case HOUSE -> "House";
            case STORE -> "General store";
            case CLINIC -> "Clinic";
            case WORKSHOP -> "Workshop";
            case MARKET -> "Market square";
            case TOWNHALL -> "Town hall";
            default -> "Market stall";
        };
    }

}
