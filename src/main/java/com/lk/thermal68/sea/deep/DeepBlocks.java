/*
 * Defines the deep-sea blocks and the server logic behind them, all held in one class. Hull blocks
 * crack on random ticks once they sit deeper than their rating with water beside them, and then
 * turn a neighbouring air block into water; batter drives the same stages from outside. Placed
 * sonar beacons and O₂ generators record their packed positions in lookups that Beacons.near and
 * O2.near later scan: a saved set per level for beacons and a static map per dimension for
 * generators. All machines share one block entity, whose state field each routine writes about
 * once a second and useMachine reads back as a readout. Most behaviour first checks a named
 * feature switch through on, and refuses with a message when it is off.
 */
package com.lk.thermal68.sea.deep;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.sea.SeaItems;
import com.lk.thermal68.sea.abyss.AbyssGen;
import com.lk.thermal68.sea.abyss.Suits;
import com.lk.thermal68.sea.life.SeaLife;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Deep-sea blocks: depth-rated hulls and windows, the vault door, the shark cage, sonar beacons,
 * mooring posts, the machines (air pump, O₂ generator, winch), the lift anchor, the four-key
 * vault lock and the vent ore.
 */
public final class DeepBlocks {
    /**
     * Holds static members only and is never instantiated.
     */
    private DeepBlocks() {}

    /**
     * Feature switch lookup: every gated path below passes an id such as "sea_base" or
     * "trench_vault" and bails out when this returns false.
     */
    static boolean on(String id) { return SeaTypes.on(id); }

    /**
     * Sends a coloured status line to the player; the true flag shows it above the hotbar rather
     * than in chat, so repeated readouts don't flood the chat log.
     */
    static void say(net.minecraft.world.entity.player.Player p, String s, ChatFormatting c) {
        p.m_5661_(Component.m_237113_(s).m_130940_(c), true);
    }

    // ────────────────────────────────────────────── hulls

    /** Hull block state: 0-2 = how cracked. Deeper than its rating with water against it → crack → leak. */
    public static final IntegerProperty CRACK = IntegerProperty.m_61631_("crack", 0, 2);

    /**
     * Compared with >=, so any rating at or above this value also counts as depth-proof in the
     * tick, batter and tooltip checks.
     */
    public static final int DEPTH_PROOF = 99; // rating meaning "never cracks"

    /** A hull block: depth-rated, cracks and leaks past that depth. */
    public static class HullBlock extends Block {
        public final int rating; // the deepest level (AbyssGen) it holds at without cracking

        public HullBlock(int rating, BlockBehaviour.Properties p) {
            // Turns on random ticks for every hull so the crack check below runs; the properties
            // built by hull() don't enable them on their own.
            super(p.m_60977_());
            this.rating = rating;
            // New hulls start uncracked, at stage 0.
            m_49959_(f_49792_.m_61090_().m_61124_(CRACK, 0));
        }

        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(CRACK); }

        /**
         * Random-tick pressure check. Every guard must pass: the hull is not depth-proof, sea_base
         * is on, y is at or below -150, the AbyssGen level is deeper than the rating, and water
         * touches some face. A stage 0 or 1 hull then advances one stage on a 1-in-6 roll, while a
         * stage 2 hull leaks on every such tick with no roll. Example: a rating-2 hull at a
         * level-3 depth with sea beside it goes 0→1→2 over about twelve random ticks on average,
         * then floods a neighbour.
         */
        @Override
        public void m_213898_(BlockState s, ServerLevel l, BlockPos pos, RandomSource r) {
            // The cheap y test runs before AbyssGen.level so shallow hulls exit early; above y
            // -150 no hull cracks, whatever its rating.
            if (rating >= DEPTH_PROOF || !on("sea_base") || pos.m_123342_() > -150) return;
            if (AbyssGen.level(pos.m_123342_()) <= rating) return;
            if (!touchingSea(l, pos)) return;
            int c = s.m_61143_(CRACK);
            if (c < 2 && r.m_188503_(6) == 0) {
                // Flag 3 updates neighbours and sends the change to clients, so the new crack
                // stage shows at once.
                l.m_7731_(pos, s.m_61124_(CRACK, c + 1), 3);
                l.m_5594_(null, pos, SoundEvents.f_11985_, SoundSource.BLOCKS, 1.4f, 0.5f);
            } else if (c == 2) {
                // Only reached at stage 2; a stage 0 or 1 hull that loses the roll does nothing
                // this tick.
                leak(l, pos, r);
            }
        }

        /**
         * True when any of the six adjacent positions holds water of any kind (source, flowing or
         * waterlogged), tested by the water fluid tag.
         */
        public static boolean touchingSea(Level l, BlockPos pos) {
            for (var d : Direction.values()) {
                if (l.m_6425_(pos.m_121945_(d)).m_205070_(FluidTags.f_13131_)) return true;
            }
            return false;
        }

        /** A cracked hull lets the sea in: a water source appears in a neighbouring open block. */
        public static void leak(Level l, BlockPos pos, RandomSource r) {
            // Looks for a face with air on one side of the hull and water directly opposite, so
            // the sea seems to pass through the cracked block. The first matching pair in
            // Direction order wins, and at most one source is placed per call. With no such pair
            // nothing happens: for example, a hull with water below and stone on every other side
            // never leaks.
            for (var d : Direction.values()) {
                BlockPos q = pos.m_121945_(d);
                // The water test is made on pos offset the opposite way, not on q itself.
                if (l.m_8055_(q).m_60795_() && l.m_6425_(pos.m_121945_(d.m_122424_())).m_205070_(FluidTags.f_13131_)) {
                    // A full water source rather than flowing water, so the leak keeps spreading
                    // on its own.
                    l.m_7731_(q, Blocks.f_49990_.m_49966_(), 3);
                    l.m_5594_(null, q, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0f, 0.6f);
                    return;
                }
            }
        }

        /** A blow against a hull: wears one crack stage in, or punches a leak past the last.
         *  {@link #DEPTH_PROOF} hulls never flinch. */
        public static void batter(Level l, BlockPos pos) {
            // Reads the block at pos, so callers may pass any position; non-hull blocks and
            // depth-proof hulls are ignored. Unlike the random tick, there is no depth, water or
            // feature check and no roll: each call advances one stage, and a stage 2 hull leaks on
            // every call.
            BlockState s = l.m_8055_(pos);
            if (!(s.m_60734_() instanceof HullBlock h) || h.rating >= DEPTH_PROOF) return;
            if (s.m_60734_() instanceof HullBlock && s.m_61143_(CRACK) < 2) {
                l.m_7731_(pos, s.m_61124_(CRACK, s.m_61143_(CRACK) + 1), 3);
            } else if (s.m_60734_() instanceof HullBlock) {
                // Uses the level's own random, since no RandomSource is passed in.
                leak(l, pos, l.f_46441_);
            }
        }

        @Override
        public void m_5871_(ItemStack s, @Nullable net.minecraft.world.level.BlockGetter l, java.util.List<Component> t, net.minecraft.world.item.TooltipFlag f) {
            // Depth-proof hulls get their own line and return early, so the rating sentence below
            // is only built for ordinary ratings.
            if (rating >= DEPTH_PROOF) {
                t.add(Component.m_237113_("Depth-proof: it never cracks or leaks, at any depth, and nothing batters through it.")
                        .m_130940_(ChatFormatting.AQUA));
                return;
            }
            t.add(Component.m_237113_("Rated to " + Suits.levelName(rating)
                            + ". Deeper than that, with the sea against it, it cracks and then leaks: mend it with a welding torch.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Reinforced hull glass: see-through, with faces between panes of the same block skipped. */
    public static class WindowBlock extends HullBlock {
        public WindowBlock(int rating, BlockBehaviour.Properties p) { super(rating, p); }

        /**
         * Skips drawing the face shared with another pane of this exact block, so a wall of
         * windows reads as one sheet; any other neighbour falls back to the default rule.
         */
        @Override
        public boolean m_6104_(BlockState s, BlockState n, Direction d) { return n.m_60713_(this) || super.m_6104_(s, n, d); }

        /**
         * Always lets skylight through, so rooms behind windows are not darkened.
         */
        @Override
        public boolean m_7420_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p) { return true; }

        /**
         * Full shade brightness, so the glass is not darkened by ambient occlusion.
         */
        @Override
        public float m_7749_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p) { return 1f; }
    }

    /** The vault door's block set and its sounds. */
    public static final BlockSetType VAULT_SET = BlockSetType.m_272115_(new BlockSetType("thermal68_vault",
            true, SoundType.f_56743_, SoundEvents.f_12055_, SoundEvents.f_12056_, SoundEvents.f_12011_,
            SoundEvents.f_12012_, SoundEvents.f_12066_, SoundEvents.f_12067_, SoundEvents.f_12443_, SoundEvents.f_12444_));

    /** The vault door. */
    public static class VaultDoor extends net.minecraft.world.level.block.DoorBlock {
        /**
         * Uses VAULT_SET, so opening and closing play the vault sounds; the true flag given to
         * VAULT_SET lets the door be opened by hand.
         */
        public VaultDoor(BlockBehaviour.Properties p) { super(p, VAULT_SET); }
    }

    /** A waterloggable block base (cage, beacon, post) with an optional custom shape. */
    public static class Wet extends Block implements net.minecraft.world.level.block.SimpleWaterloggedBlock {
        /**
         * Null means the default full-block shape is used.
         */
        private final net.minecraft.world.phys.shapes.VoxelShape shape;

        public Wet(BlockBehaviour.Properties p, @Nullable net.minecraft.world.phys.shapes.VoxelShape shape) {
            super(p);
            this.shape = shape;
            // Starts dry; placement decides the real waterlogged value.
            m_49959_(f_49792_.m_61090_().m_61124_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_, false));
        }

        /**
         * Registers the waterlogged flag that the placement, fluid and update overrides below
         * read.
         */
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_); }

        @Nullable
        @Override
        public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext c) {
            // Placed waterlogged only when the target spot holds a still water source; flowing
            // water or air gives a dry block.
            return m_49966_().m_61124_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_,
                    c.m_43725_().m_6425_(c.m_8083_()).m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_);
        }

        @Override
        public net.minecraft.world.level.material.FluidState m_5888_(BlockState s) {
            // A waterlogged block reports a still water source, so it counts as water for the tag
            // checks elsewhere in this class, such as sealedWater and touchingSea.
            return s.m_61143_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_)
                    ? net.minecraft.world.level.material.Fluids.f_76193_.m_76068_(false)
                    : super.m_5888_(s);
        }

        @Override
        public BlockState m_7417_(BlockState s, Direction d, BlockState n, net.minecraft.world.level.LevelAccessor l, BlockPos pos, BlockPos np) {
            if (s.m_61143_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_)) {
                // Schedules a water tick whenever a neighbour changes, so the held water flows
                // into newly opened space just as a normal source would.
                l.m_186469_(pos, net.minecraft.world.level.material.Fluids.f_76193_, net.minecraft.world.level.material.Fluids.f_76193_.m_6718_(l));
            }
            return super.m_7417_(s, d, n, l, pos, np);
        }

        @Override
        public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p, net.minecraft.world.phys.shapes.CollisionContext c) {
            // Beacons and posts pass a slim box here; cages pass null and stay full cubes.
            return shape != null ? shape : super.m_5940_(s, l, p, c);
        }
    }

    /** The shark cage: see-through; enough of it around a player counts as a cage (see {@link #caged}). */
    public static class CageBlock extends Wet {
        public CageBlock(BlockBehaviour.Properties p) { super(p, null); }

        /**
         * Uses the same face skipping as windows, so joined cage blocks don't show their inner
         * faces.
         */
        @Override
        public boolean m_6104_(BlockState s, BlockState n, Direction d) { return n.m_60713_(this) || super.m_6104_(s, n, d); }

        @Override
        public boolean m_7420_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p) { return true; }

        @Override
        public void m_5871_(ItemStack s, @Nullable net.minecraft.world.level.BlockGetter l, java.util.List<Component> t, net.minecraft.world.item.TooltipFlag f) {
            t.add(Component.m_237113_("Build a cage around yourself: sharks and the deep's hunters can't bite you in it.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Is {@code p} inside a built shark cage (at least ten cage blocks in the 3×4×3 box around
     *  its body)? Always false while the shark cage is switched off. */
    public static boolean caged(net.minecraft.world.entity.player.Player p) {
        // Cheap early exit before the 36-position scan.
        if (!on("shark_cage")) return false;
        int n = 0;
        BlockPos at = p.m_20183_();
        // The box runs from one below the feet to two above, and one block out on x and z: 3 wide,
        // 4 tall and 3 deep, 36 positions, including the two the player stands in.
        for (BlockPos q : BlockPos.m_121940_(at.m_7918_(-1, -1, -1), at.m_7918_(1, 2, 1))) {
            if (p.m_9236_().m_8055_(q).m_60713_(DeepItems.SHARK_CAGE.get())) n++;
        }
        // Example: a ring of eight at feet level plus the eight above it gives 16 and counts; a
        // floor of nine under the player gives 9 and doesn't.
        return n >= 10; // a real box around the body, not a stray block or two
    }

    /** The sonar beacon: blinks with particles; unless it's an old one, its position is saved per
     *  level so {@link Beacons#near} can find it. */
    public static class BeaconBlock extends Wet {
        /**
         * Old beacons blink more slowly, use a different particle and are never recorded in
         * Beacons.
         */
        final boolean old;

        public BeaconBlock(boolean old, BlockBehaviour.Properties p) {
            // Measured in pixels: a 6×6 column 12 high, centred on the block.
            super(p, net.minecraft.world.level.block.Block.m_49796_(5, 0, 5, 11, 12, 11));
            this.old = old;
        }

        @Override
        public void m_6807_(BlockState s, Level l, BlockPos pos, BlockState was, boolean moving) {
            super.m_6807_(s, l, pos, was, moving);
            // Skipped when the old state was already this block, so a state change such as
            // waterlogging doesn't add the position again; add also ignores duplicates and only
            // marks the data dirty on a real change.
            if (!old && l instanceof ServerLevel sl && !was.m_60713_(this)) Beacons.get(sl).add(pos);
        }

        @Override
        public void m_6810_(BlockState s, Level l, BlockPos pos, BlockState now, boolean moving) {
            // Mirrors the placement hook: the entry is removed only when another block replaces
            // the beacon, not when just its state changes.
            if (!old && l instanceof ServerLevel sl && !now.m_60713_(this)) Beacons.get(sl).remove(pos);
            super.m_6810_(s, l, pos, now, moving);
        }

        @Override
        public void m_214162_(BlockState s, Level l, BlockPos pos, RandomSource r) {
            // Game time in ten-tick steps: new beacons may emit in every other step (t%2==0) and
            // old ones in every fourth, each with a 50% roll per display tick. Example: at game
            // time 40, t=4 and both kinds may emit; at 20, t=2 and only new ones may.
            long t = l.m_46467_() / 10;
            if (t % (old ? 4 : 2) == 0 && r.m_188503_(2) == 0) {
                // Spawns a slowly rising particle just under the beacon's top.
                l.m_7106_(old ? net.minecraft.core.particles.ParticleTypes.f_175827_ : net.minecraft.core.particles.ParticleTypes.f_175830_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.85, pos.m_123343_() + 0.5, 0, 0.02, 0);
            }
        }

        @Override
        public void m_5871_(ItemStack s, @Nullable net.minecraft.world.level.BlockGetter l, java.util.List<Component> t, net.minecraft.world.item.TooltipFlag f) {
            t.add(Component.m_237113_("A blinking beacon: the resonator and the sonar map show the way to it.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Saved positions of placed sonar beacons (per level). */
    public static final class Beacons extends SavedData {
        /**
         * Packed block positions, one for each placed beacon in this level that is not an old one.
         */
        final Set<Long> at = new HashSet<>();

        static Beacons get(ServerLevel l) {
            // Loads from the level's saved-data storage under "thermal68_beacons", or creates an
            // empty set; later calls return the same instance, so add and remove change what gets
            // written back.
            return l.m_8895_().m_164861_(t -> {
                Beacons b = new Beacons();
                // Rebuilds the set from the "At" long array that the save method below writes.
                for (long v : t.m_128467_("At")) b.at.add(v);
                return b;
            }, Beacons::new, "thermal68_beacons");
        }

        /**
         * Marks the data dirty only on a real change, so repeated adds don't trigger a save.
         */
        void add(BlockPos p) { if (at.add(p.m_121878_())) m_77762_(); }
        void remove(BlockPos p) { if (at.remove(p.m_121878_())) m_77762_(); }

        /** The beacons within {@code r} blocks of {@code from} on every axis. */
        public static java.util.List<BlockPos> near(ServerLevel l, BlockPos from, int r) {
            java.util.List<BlockPos> out = new java.util.ArrayList<>();
            // A linear scan of every saved beacon in the level; positions in unloaded chunks are
            // returned too, since only coordinates are compared.
            for (long v : get(l).at) {
                BlockPos b = BlockPos.m_122022_(v);
                // A cube test, not a sphere: with r=100, a beacon 100 blocks away on both x and z
                // (about 141 in a straight line) still counts.
                if (Math.abs(b.m_123341_() - from.m_123341_()) <= r
                        && Math.abs(b.m_123343_() - from.m_123343_()) <= r
                        && Math.abs(b.m_123342_() - from.m_123342_()) <= r) out.add(b);
            }
            return out;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag t) {
            // Stored as a long array of packed positions under "At", the key that get reads back.
            t.m_128428_("At", new java.util.ArrayList<>(at));
            return t;
        }
    }

    // ─────────────────────── the mooring post ──────────────────

    /** A mooring post: its block entity can hold a link to another post. */
    public static class PostBlock extends Wet implements net.minecraft.world.level.block.EntityBlock {
        /**
         * A slim 4×4 post, 14 pixels tall.
         */
        public PostBlock(BlockBehaviour.Properties p) { super(p, net.minecraft.world.level.block.Block.m_49796_(6, 0, 6, 10, 14, 10)); }

        /**
         * Every post gets its own block entity to hold the link, which starts null; nothing in
         * this class sets it.
         */
        @Nullable @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState s) { return new PostBE(pos, s); }
    }

    /** A post's connection: its partner, synced to the client; the render box spans to the partner. */
    public static class PostBE extends BlockEntity {
        /**
         * Position of the partner post, or null when unlinked; written and read as the "Link" tag.
         */
        @Nullable public BlockPos link;

        public PostBE(BlockPos pos, BlockState s) { super(DeepItems.POST_BE.get(), pos, s); }

        @Override
        protected void m_183515_(CompoundTag t) {
            super.m_183515_(t);
            // Omitted when unlinked, so load reads the missing tag back as null.
            if (link != null) t.m_128365_("Link", net.minecraft.nbt.NbtUtils.m_129224_(link));
        }

        @Override
        public void m_142466_(CompoundTag t) {
            super.m_142466_(t);
            link = t.m_128441_("Link") ? net.minecraft.nbt.NbtUtils.m_129239_(t.m_128469_("Link")) : null;
        }

        /**
         * The chunk sync tag carries the full saved data, Link included, so clients know the
         * partner when the post comes into view.
         */
        @Override public CompoundTag m_5995_() { return m_187482_(); }

        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            // Block updates send the same data in a packet built from the update tag above, which
            // keeps the client's link current after a change.
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public net.minecraft.world.phys.AABB getRenderBoundingBox() {
            // When linked, the render box grows to cover both posts, so anything drawn between
            // them isn't culled while only this post is off screen.
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(f_58858_);
            return link == null ? box : box.m_82367_(new net.minecraft.world.phys.AABB(link));
        }
    }

    // ────────────────────────────────────────────── machines

    /** A machine's server-side work, run about once a second. */
    public interface Ticking {
        /**
         * Receives the machine's block entity so the routine can store a status in
         * MachineBE.state.
         */
        void second(ServerLevel level, BlockPos pos, BlockState state, MachineBE be);
    }

    /** The one machine block type; each machine reads state from its BE and does its thing. */
    public static class MachineBlock extends BaseEntityBlock {
        /**
         * The routine for this machine (pump, oxygen or winch), which the ticker below calls.
         */
        final Ticking tick;

        public MachineBlock(BlockBehaviour.Properties p, Ticking tick) {
            super(p);
            this.tick = tick;
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState s) { return new MachineBE(pos, s); }

        /**
         * BaseEntityBlock renders invisible unless this is overridden, so the block model is
         * drawn.
         */
        @Override
        public RenderShape m_7514_(BlockState s) { return RenderShape.MODEL; }

        @Nullable
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> t) {
            // No ticker on the client and none for any other block entity type, so tick only ever
            // receives a MachineBE on the server.
            if (l.f_46443_ || t != DeepItems.MACHINE_BE.get()) return null;
            return (lv, pos, st, be) -> {
                // Spreads machines across the second: each fires when game time mod 20 equals the
                // low four bits of its packed position, a value from 0 to 15. Example: low bits 5
                // fire at ticks 5, 25, 45 and so on. Offsets 16 to 19 are never used.
                if (lv.m_46467_() % 20 == (pos.m_121878_() & 0xF) && be instanceof MachineBE m) {
                    tick.second((ServerLevel) lv, pos, st, m);
                }
            };
        }
    }

    /**
     * The block entity shared by all machines; its one int holds whatever status the routine
     * writes.
     */
    public static class MachineBE extends BlockEntity {
        public int state; // the machine's status: the pump's water count (-1 = not sealed), the O₂ generator's 1/0

        public MachineBE(BlockPos pos, BlockState s) { super(DeepItems.MACHINE_BE.get(), pos, s); }

        @Override
        public void onLoad() {
            super.onLoad();
            // Only O₂ generators register, and only on the server, when the entity comes into a
            // level.
            if (f_58857_ != null && !f_58857_.f_46443_ && m_58900_().m_60713_(DeepItems.O2_GENERATOR.get()))
                O2.add(f_58857_, f_58858_);
        }

        @Override
        public void m_7651_() {
            super.m_7651_();
            // Runs for every machine type; for a machine that isn't a generator the position isn't
            // in the map, so nothing changes.
            if (f_58857_ != null && !f_58857_.f_46443_) O2.remove(f_58857_, f_58858_);
        }

        @Override
        protected void m_183515_(CompoundTag t) {
            super.m_183515_(t);
            // Saving the status keeps readouts across a reload; the pump and oxygen routines
            // rewrite it on their next run anyway.
            t.m_128405_("State", state);
        }

        @Override
        public void m_142466_(CompoundTag t) {
            super.m_142466_(t);
            state = t.m_128451_("State");
        }
    }

    /** Whether the electrical network powers this spot. */
    static boolean powered(Level l, BlockPos pos) {
        // Power comes from the electrical API; the machine routines and the lift anchor ask it on
        // each run or use.
        return com.lk.electrical68.api.E68Power.hasPower(l, pos);
    }

    // ── air pump: drain a sealed pocket of water (at most 900 blocks) touching the pump ──

    public static void pump(ServerLevel l, BlockPos pos, BlockState s, MachineBE be) {
        // When switched off or unpowered, the pump returns without touching state, so the last
        // readout stays.
        if (!on("sea_base") || !powered(l, pos)) return;
        List<BlockPos> water = sealedWater(l, pos, 900);
        if (water == null) { be.state = -1; return; } // not sealed
        // Counts all the water before this run drains any, so a readout of 8 means up to six go
        // now and two in the next second.
        be.state = water.size();
        if (water.isEmpty()) return;
        // Take up to six blocks per second, highest first.
        water.sort((a, b) -> b.m_123342_() - a.m_123342_());
        // Highest first, so the pocket drains from the ceiling down, and at most six per run.
        // Example: 8 blocks at y 10, 10, 9, 9, 9, 8, 8, 8 lose the five at 10 and 9 plus one at 8
        // now.
        for (int i = 0; i < Math.min(6, water.size()); i++) {
            BlockPos q = water.get(i);
            BlockState st = l.m_8055_(q);
            // A waterlogged block stays in place and only loses its water.
            if (st.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_)) {
                l.m_7731_(q, st.m_61124_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_, false), 3);
            } else if (st.m_60734_() instanceof LiquidBlock || st.m_60713_(Blocks.f_49990_)) {
                l.m_7731_(q, Blocks.f_50016_.m_49966_(), 3); // pumped out as air
            } else if (!st.m_60795_()) {
                l.m_7731_(q, Blocks.f_50016_.m_49966_(), 3); // other wet blocks that can't be drained go too
            }
        }
        // The sound plays on every run that found water to drain.
        l.m_5594_(null, pos, SoundEvents.f_11777_, SoundSource.BLOCKS, 0.6f, 0.8f);
    }

    /** The loaded water blocks connected to {@code from}'s neighbours (null if there are more
     *  than {@code max} — the pump is meant for room-sized pockets, not the open sea). */
    @Nullable
    static List<BlockPos> sealedWater(Level l, BlockPos from, int max) {
        // seen doubles as the result; the search is a breadth-first flood across faces.
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        for (var d : Direction.values()) {
            BlockPos n = from.m_121945_(d);
            // Seeds are the pump's water-holding neighbours; a pump with none gets an empty list,
            // which pump reads as a dry room.
            if (l.m_6425_(n).m_205070_(FluidTags.f_13131_) && seen.add(n)) q.add(n);
        }
        while (!q.isEmpty()) {
            BlockPos c = q.poll();
            for (var d : Direction.values()) {
                BlockPos n = c.m_121945_(d);
                // Only loaded positions are followed, so a pocket that runs into unloaded chunks
                // counts only its loaded part. Any water counts, whether flowing or held by a
                // waterlogged block.
                if (!seen.contains(n) && l.m_46749_(n) && l.m_6425_(n).m_205070_(FluidTags.f_13131_)) {
                    seen.add(n);
                    // Stops as soon as the 901st block is found instead of mapping the whole sea,
                    // so a pump open to the ocean returns null after about 901 blocks.
                    if (seen.size() > max) return null;
                    q.add(n);
                }
            }
        }
        // Copied into a list so pump can sort it; a HashSet's order is otherwise arbitrary.
        return new ArrayList<>(seen);
    }

    // ── O₂ generator: running (state 1) while switched on and powered; O2.near finds running ones ──

    public static void oxygen(ServerLevel l, BlockPos pos, BlockState s, MachineBE be) {
        // Recomputed on every run, so a generator goes idle within about a second of losing power
        // or being switched off.
        boolean ok = on("o2_generator") && powered(l, pos);
        be.state = ok ? 1 : 0;
        // One run in three puts out three particles just above the top.
        if (ok && l.f_46441_.m_188503_(3) == 0) { // a few particles while it runs
            l.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123795_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5, 3, 0.2, 0.05, 0.2, 0.02);
        }
    }

    /** Known O₂ generators per dimension; {@link #near} asks for a running one within a radius. */
    public static final class O2 {
        /**
         * Keyed by dimension id string; each value is a concurrent set of packed positions. It
         * lives in memory only and is filled as generators load; it is never saved.
         */
        private static final Map<String, Set<Long>> AT = new ConcurrentHashMap<>();

        static void add(Level l, BlockPos p) {
            // Creates the dimension's set on first use.
            AT.computeIfAbsent(l.m_46472_().m_135782_().toString(), k -> ConcurrentHashMap.newKeySet()).add(p.m_121878_());
        }

        static void remove(Level l, BlockPos p) {
            Set<Long> s = AT.get(l.m_46472_().m_135782_().toString());
            if (s != null) s.remove(p.m_121878_());
        }

        // A generator counts only if it's loaded and its block entity reports it's running.
        public static boolean near(Level l, BlockPos pos, int r) {
            Set<Long> s = AT.get(l.m_46472_().m_135782_().toString());
            if (s == null) return false;
            for (long v : s) {
                BlockPos b = BlockPos.m_122022_(v);
                // Straight-line distance, comparing distSqr with r squared: r=16 accepts a squared
                // distance up to 256. The loaded check comes before the block entity lookup.
                if (b.m_123331_(pos) <= (double) r * r && l.m_46749_(b)
                        && l.m_7702_(b) instanceof MachineBE m && m.state == 1) return true;
            }
            return false;
        }
    }

    // ── winch: no work on tick; using it goes to the lift bag ──

    public static void winch(ServerLevel l, BlockPos pos, BlockState s, MachineBE be) {}

    /** Using a machine: a status readout, tank filling at the O₂ generator, or the winch's lift bag. */
    public static net.minecraft.world.InteractionResult useMachine(BlockState s, Level l, BlockPos pos,
                                                    net.minecraft.world.entity.player.Player p,
                                                    InteractionHand hand) {
        // On the client this reports success and does nothing else; all checks and messages run on
        // the server.
        if (l.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
        ItemStack held = p.m_21120_(hand);
        if (s.m_60713_(DeepItems.AIR_PUMP.get())) {
            if (!on("sea_base")) return off(p);
            // The readout runs its own flood fill, independent of what pump last stored.
            List<BlockPos> w = sealedWater(l, pos, 900);
            if (!powered(l, pos)) say(p, "The air pump has no power.", ChatFormatting.RED);
            else if (w == null) say(p, "This room isn't sealed: the pump can't drain the sea.", ChatFormatting.GOLD);
            else say(p, w.isEmpty() ? "The room is dry." : "Pumping: " + w.size() + " blocks of water left.", ChatFormatting.AQUA);
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        if (s.m_60713_(DeepItems.O2_GENERATOR.get())) {
            if (!on("o2_generator")) return off(p);
            if (!powered(l, pos)) { say(p, "The oxygen generator has no power.", ChatFormatting.RED); return net.minecraft.world.InteractionResult.CONSUME; }
            // Any tank item is topped up to its own max; the fill needs only the switch and power,
            // not a running state.
            if (held.m_41720_() instanceof SeaItems.TankItem t) { // a filling station
                SeaItems.TankItem.setAir(held, t.max);
                l.m_5594_(null, pos, SoundEvents.f_11774_, SoundSource.BLOCKS, 1f, 1.2f);
                say(p, "Filled.", ChatFormatting.AQUA);
            } else {
                say(p, "Making air: the air within 16 blocks stays fresh. Use a tank or rebreather on it to fill it.",
                        ChatFormatting.AQUA);
            }
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        if (s.m_60713_(DeepItems.WINCH.get())) {
            if (!on("deep_tools")) return off(p);
            // The lift bag handles the rest and returns the result.
            return DeepEntities.LiftBag.winch((ServerLevel) l, pos, p);
        }
        // Any other block sent here is left to default handling.
        return net.minecraft.world.InteractionResult.PASS;
    }

    static net.minecraft.world.InteractionResult off(net.minecraft.world.entity.player.Player p) {
        // The shared refusal; CONSUME stops further handling of the click.
        say(p, "That's switched off in this world (Ocean Rework).", ChatFormatting.GRAY);
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    /** A usable machine: status on use, behaviour on tick. */
    public static class UsableMachine extends MachineBlock {
        public UsableMachine(BlockBehaviour.Properties p, Ticking t) { super(p, t); }

        @Override
        public net.minecraft.world.InteractionResult m_6227_(BlockState s, Level l, BlockPos pos,
                                                             net.minecraft.world.entity.player.Player p,
                                                             InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
            // Delegates so that every machine use goes through one dispatcher keyed by the block.
            return useMachine(s, l, pos, p, hand);
        }
    }

    // ────────────────────────────────────────────── the lift anchor

    /** A lift anchor: use to ride to the nearest anchor above in the same column, sneak-use to ride
     *  to the nearest one below. Without power the ride is slow. */
    public static class AnchorBlock extends Block {
        public AnchorBlock(BlockBehaviour.Properties p) { super(p); }

        @Override
        public net.minecraft.world.InteractionResult m_6227_(BlockState s, Level l, BlockPos pos,
                                                             net.minecraft.world.entity.player.Player p,
                                                             InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
            if (l.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
            if (!on("pit_elevators")) return off(p);
            // Sneaking picks down; otherwise the ride goes up.
            boolean down = p.m_6144_();
            // The nearest anchor in the column, in the direction asked.
            BlockPos other = null;
            int dir = down ? -1 : 1;
            // Scans straight up or down the anchor's own x and z, staying inside the world's build
            // height.
            for (int y = pos.m_123342_() + dir; y >= l.m_141937_() && y < l.m_151558_(); y += dir) {
                BlockPos q = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
                // Stops at the first unloaded position, so an anchor beyond an unloaded chunk is
                // not found.
                if (!l.m_46749_(q)) break;
                // Takes the first anchor hit, so with three stacked, the middle one blocks travel
                // to the far one.
                if (l.m_8055_(q).m_60713_(this)) { other = q; break; }
            }
            if (other == null) {
                say(p, "No lift anchor " + (down ? "below" : "above") + " this one in the same column. "
                        + "(Sneak to go down.)", ChatFormatting.GOLD);
                return net.minecraft.world.InteractionResult.CONSUME;
            }
            boolean power = powered(l, pos);
            // Speed 1.2 with power and 0.45 without, passed to DeepEvents.ride.
            DeepEvents.ride((net.minecraft.server.level.ServerPlayer) p, pos, other, power ? 1.2 : 0.45);
            // The distance is just the y difference: from y -40 down to y -120 reads 80 blocks.
            say(p, (down ? "Going down " : "Going up ") + Math.abs(other.m_123342_() - pos.m_123342_()) + " blocks"
                    + (power ? "." : " (no power: slowly)."), ChatFormatting.AQUA);
            return net.minecraft.world.InteractionResult.CONSUME;
        }

        @Override
        public void m_5871_(ItemStack s, @Nullable net.minecraft.world.level.BlockGetter l, java.util.List<Component> t, net.minecraft.world.item.TooltipFlag f) {
            t.add(Component.m_237113_("Put two in the same column (a pit's top and bottom): use one to ride up to the other, sneak-use to ride down. Faster with power.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    // ────────────────────────────────────────────── the four-key vault

    /** The vault lock's state: one socket per key (tooth, scale, chitin, plate) and its facing.
     *  Filling the last socket opens the vault walls. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty TOOTH = net.minecraft.world.level.block.state.properties.BooleanProperty.m_61465_("tooth");
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty SCALE = net.minecraft.world.level.block.state.properties.BooleanProperty.m_61465_("scale");
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty CHITIN = net.minecraft.world.level.block.state.properties.BooleanProperty.m_61465_("chitin");
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty PLATE = net.minecraft.world.level.block.state.properties.BooleanProperty.m_61465_("plate");
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty FACING = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_;

    /**
     * Each key item fills its own socket once; when all four are in, open clears the wall below
     * the lock.
     */
    public static class LockBlock extends Block {
        public LockBlock(BlockBehaviour.Properties p) {
            super(p);
            // Starts with empty sockets, facing north; FACING decides which way open spreads
            // sideways.
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(TOOTH, false).m_61124_(SCALE, false)
                    .m_61124_(CHITIN, false).m_61124_(PLATE, false)
                    .m_61124_(FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(TOOTH, SCALE, CHITIN, PLATE, FACING);
        }

        @Override
        public net.minecraft.world.InteractionResult m_6227_(BlockState s, Level l, BlockPos pos,
                net.minecraft.world.entity.player.Player p, InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
            if (l.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
            if (!on("trench_vault")) return off(p);
            ItemStack held = p.m_21120_(hand);
            // The socket the held item fits, or null for any other item.
            BooleanProperty slot = null;
            if (held.m_150930_(SeaLife.SHARK_TOOTH.get())) slot = TOOTH;
            else if (held.m_150930_(Suits.MIDNIGHT_SCALE.get())) slot = SCALE;
            else if (held.m_150930_(Suits.ABYSSAL_CHITIN.get())) slot = CHITIN;
            else if (held.m_150930_(Suits.HADAL_PLATE.get())) slot = PLATE;
            if (slot != null && !s.m_61143_(slot)) {
                // Creative players keep the key.
                if (!p.m_150110_().f_35937_) held.m_41774_(1);
                BlockState n = s.m_61124_(slot, true);
                l.m_7731_(pos, n, 3);
                l.m_5594_(null, pos, SoundEvents.f_11859_, SoundSource.BLOCKS, 1f, 0.7f);
                // Checked on the new state, so the key that just went in counts.
                if (n.m_61143_(TOOTH) && n.m_61143_(SCALE) && n.m_61143_(CHITIN) && n.m_61143_(PLATE)) {
                    open(l, pos, n);
                }
                // A key whose socket is already filled falls through to the message below instead.
                return net.minecraft.world.InteractionResult.CONSUME;
            }
            // Lists only the missing keys; with none missing, the reply says the vault is open.
            java.util.List<String> need = new java.util.ArrayList<>();
            if (!s.m_61143_(TOOTH)) need.add("a shark tooth");
            if (!s.m_61143_(SCALE)) need.add("a midnight scale");
            if (!s.m_61143_(CHITIN)) need.add("abyssal chitin");
            if (!s.m_61143_(PLATE)) need.add("a hadal plate");
            say(p, need.isEmpty() ? "All four sockets are filled: the vault stands open."
                    : "Four sockets, shaped for keys from four depths. Still needs "
                    + String.join(", ", need) + ".", ChatFormatting.AQUA);
            return net.minecraft.world.InteractionResult.CONSUME;
        }

        // Opens the vault: the vault wall blocks one and two below the lock, across the lock and one
        // block to either side, give way to water; players within 12 blocks are told.
        static void open(Level l, BlockPos lock, BlockState s) {
            Direction f = s.m_61143_(FACING);
            // The sideways axis, clockwise from the facing.
            Direction side = f.m_122427_();
            // Six spots: one and two blocks below the lock, at offsets -1, 0 and 1 along side.
            // Example: a lock at y 64 facing north has side east, so it clears rows y 63 and 62
            // from x-1 to x+1.
            for (int a = -1; a <= 1; a++) for (int dy = 1; dy <= 2; dy++) {
                BlockPos q = lock.m_6625_(dy).m_5484_(side, a);
                // Only vault wall blocks are replaced; anything else there stays.
                if (l.m_8055_(q).m_60713_(DeepItems.VAULT_WALL.get())) {
                    l.m_7731_(q, Blocks.f_49990_.m_49966_(), 3); // the wall gives way to the sea
                }
            }
            l.m_5594_(null, lock, SoundEvents.f_12056_, SoundSource.BLOCKS, 2f, 0.4f);
            l.m_5594_(null, lock, SoundEvents.f_11668_, SoundSource.BLOCKS, 1f, 0.5f);
            // The lock's box grown by 12 on every side, which makes a cube rather than a sphere.
            for (var pl : l.m_45976_(net.minecraft.world.entity.player.Player.class,
                    new net.minecraft.world.phys.AABB(lock).m_82400_(12))) {
                say(pl, "With a deep groan, the vault door slides open.", ChatFormatting.GOLD);
            }
        }
    }

    // ────────────────────────────────────────────── the vent ore

    /** The vent ore: drops 2-6 experience when mined. */
    public static class VentOre extends DropExperienceBlock {
        public VentOre(BlockBehaviour.Properties p) {
            // The range is inclusive at both ends.
            super(p, UniformInt.m_146622_(2, 6));
        }
    }

    // ────────────────────────────────────────────── hull property helpers (registration)

    public static BlockBehaviour.Properties hull(float strength) {
        // Helper for registering hull blocks: the caller sets the hardness, blast resistance is
        // fixed at 1200, the sound is metal, and the right tool is needed for drops. HullBlock's
        // constructor adds random ticks on top of these properties.
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                .m_60913_(strength, 1200).m_60918_(SoundType.f_56725_).m_60999_();
    }
}
