/*
 * Iron-bar fence that shocks living entities only while it is both POWERED and holding a charge
 * that is fresh enough. Charges sit in a static, in-memory map per server level that records the
 * game time and owner of each powered position. setPowered writes that map, flips POWERED and
 * schedules a 60-tick check. tickLive then keeps rescheduling while the charge is at most 60 ticks
 * old; otherwise it switches the fence off and drops the entry. TOP and BOTTOM track vertical
 * stacking so only the ends of a column are capped, and client-side random ticks draw sparks along
 * the wires.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.registry.ModRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Electric fence: iron bars; a powered, charged fence shocks anyone walking into it. */
public class ElectricFenceBlock extends IronBarsBlock implements Electrifiable {

    /**
     * The fence uses the same powered property as vanilla blocks.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    /** true where no fence sits above / below this one */
    public static final BooleanProperty TOP = BooleanProperty.m_61465_("top");
    /**
     * Mirrors TOP for the block below.
     */
    public static final BooleanProperty BOTTOM = BooleanProperty.m_61465_("bottom");

    /** charged fences per level, with when and by whom each one was powered */
    private static final Map<ServerLevel, Map<BlockPos, Charge>> CHARGES = new WeakHashMap<>();
    /**
     * time is level game time from m_46467_, and owner may be null. The map has weak keys, so a
     * level's entry can be dropped once that level is no longer referenced.
     */
    private record Charge(long time, @Nullable UUID owner) {}

    public ElectricFenceBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default describes a lone fence: unpowered and capped at both ends.
        m_49959_(m_49966_().m_61124_(POWERED, false)
                .m_61124_(TOP, true).m_61124_(BOTTOM, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // super registers the iron-bar side connections and has to run before the fence's own
        // properties are added.
        super.m_7926_(b);
        b.m_61104_(POWERED, TOP, BOTTOM);
    }

    private static boolean isFence(BlockState s) {
        return s.m_60734_() instanceof ElectricFenceBlock;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // A null from super means the bars cannot be placed, and it is passed on as is.
        BlockState s = super.m_5573_(ctx);
        if (s == null) return null;
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        // A fence directly above clears TOP, and one directly below clears BOTTOM.
        return s.m_61124_(TOP, !isFence(level.m_8055_(pos.m_7494_())))
                .m_61124_(BOTTOM, !isFence(level.m_8055_(pos.m_7495_())));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // The state super returns may not be a fence state, and then it has no TOP or BOTTOM to
        // set.
        BlockState s = super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
        // no cap where another fence continues above or below
        if (!isFence(s)) return s;
        if (dir == Direction.UP) return s.m_61124_(TOP, !isFence(neighbor));
        if (dir == Direction.DOWN) return s.m_61124_(BOTTOM, !isFence(neighbor));
        return s;
    }

    /** Push (or release) a charge into this fence; it switches off unless refreshed within 60 ticks. */
    public static void setPowered(ServerLevel sl, BlockPos p, boolean on, @Nullable UUID owner) {
        // Positions in unloaded chunks are ignored.
        if (!sl.m_46749_(p)) return;
        BlockState s = sl.m_8055_(p);
        // The block must be live according to Electrifiable and must carry POWERED.
        if (!Electrifiable.live(s) || !s.m_61138_(POWERED)) return;

        Map<BlockPos, Charge> m = CHARGES.computeIfAbsent(sl, k -> new HashMap<>());
        // The key is stored as an immutable copy. Removal by p still matches because positions
        // compare by coordinates.
        if (on) m.put(p.m_7949_(), new Charge(sl.m_46467_(), owner));
        else m.remove(p);

        // The state is only written when it actually changes, and flag 2 sends it to clients. A
        // refresh while already on just updates the time, and the tick chain started when the
        // fence turned on keeps running.
        if (s.m_61143_(POWERED) != on) {
            sl.m_7731_(p, s.m_61124_(POWERED, on), 2);
            if (on) sl.m_186460_(p, s.m_60734_(), 60);
        }
    }

    @Nullable
    private static Charge charge(Level level, BlockPos p) {
        // Client levels never have a charge.
        return level instanceof ServerLevel sl ? CHARGES.getOrDefault(sl, Map.of()).get(p) : null;
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        tickLive(state, level, pos);
    }

    /** Scheduled tick: keeps a powered fence on while its charge is fresh, otherwise switches it off. */
    public static void tickLive(BlockState state, ServerLevel level, BlockPos pos) {
        if (!state.m_61138_(POWERED) || !state.m_61143_(POWERED)) return;
        Charge c = charge(level, pos);
        // For example, a fence charged at tick 1000 is checked at 1060; the age of 60 is not over
        // the limit, so it is rescheduled. At 1120, with no refresh, the age of 120 switches it
        // off, so a fence can stay on up to about 120 ticks after its last refresh.
        if (c != null && level.m_46467_() - c.time() <= 60L) {
            level.m_186460_(pos, state.m_60734_(), 60);
        } else {
            level.m_7731_(pos, state.m_61124_(POWERED, false), 2);
            Map<BlockPos, Charge> m = CHARGES.get(level);
            if (m != null) m.remove(pos);
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        shock(state, level, pos, entity);
    }

    /** Damage + knockback for a living entity touching a powered, charged fence. */
    public static void shock(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_) return;
        // A fence that is POWERED but has no map entry, for example after a restart, since the map
        // is held only in memory, does not shock.
        if (!state.m_61138_(POWERED) || !state.m_61143_(POWERED)) return;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return;
        if (le.f_19802_ > 0) return; // still invulnerable from a recent hit

        Charge c = charge(level, pos);
        if (c == null) return;
        // Creative and spectator players are never shocked.
        if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) return;

        // Damage falls back to 4.0 when no config value is available. Knockback, particles and
        // sound happen only if the damage was actually applied.
        if (le.m_6469_(level.m_269111_().m_269548_(), (float) E68Config.safe(E68Config.FENCE_DAMAGE, 4.0))) {
            // Horizontal vector from the block centre to the entity, with Y zeroed.
            Vec3 away = le.m_20182_().m_82546_(Vec3.m_82512_(pos)).m_82542_(1, 0, 1);
            // An entity standing almost exactly at the centre gets a random horizontal direction
            // instead, so a near-zero vector is never normalised.
            if (away.m_82556_() < 1.0e-4) away = new Vec3(le.m_217043_().m_188500_() - 0.5, 0,
                    le.m_217043_().m_188500_() - 0.5);
            // The push is 0.55 horizontally in that direction plus 0.2 upward.
            away = away.m_82541_().m_82490_(0.55);
            le.m_5997_(away.f_82479_, 0.2, away.f_82481_);
            le.f_19864_ = true;
            ServerLevel sl = (ServerLevel) level;
            // 14 spark particles appear at the entity's mid-height.
            sl.m_8767_(ParticleTypes.f_175830_, le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.5,
                    le.m_20189_(), 14, 0.3, 0.4, 0.3, 0.25);
            // Pitch varies randomly between 1.1 and 1.4.
            sl.m_5594_(null, pos, ModRegistry.SND_ZAP.get(), SoundSource.BLOCKS, 0.8f,
                    1.1f + sl.f_46441_.m_188501_() * 0.3f);
        }
    }

    /** Occasional spark off a powered block, anywhere up to the given height. */
    public static void sparks(BlockState state, Level level, BlockPos pos,
                              RandomSource random, double height) {
        // Sparks appear on one call in ten, anywhere in the middle half of the block horizontally
        // and from its base up to the given height.
        if (!state.m_61138_(POWERED) || !state.m_61143_(POWERED) || random.m_188503_(10) != 0) return;
        level.m_7106_(ParticleTypes.f_175830_,
                pos.m_123341_() + 0.25 + random.m_188500_() * 0.5,
                pos.m_123342_() + random.m_188500_() * height,
                pos.m_123343_() + 0.25 + random.m_188500_() * 0.5,
                (random.m_188500_() - 0.5) * 0.05, 0.02, (random.m_188500_() - 0.5) * 0.05);
    }

    /**
     * Five wire heights as fractions of the block, evenly spaced 0.1875 apart.
     */
    private static final double[] WIRES = {0.16875, 0.35625, 0.54375, 0.73125, 0.91875};

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Sparks appear on about one random tick in eight.
        if (!state.m_61143_(POWERED) || random.m_188503_(8) != 0) return;
        // at the height of one of the five wires
        double y = pos.m_123342_() + WIRES[random.m_188503_(WIRES.length)];
        double x = pos.m_123341_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        // along one of this block's own arms, so the spark springs from where the wire is
        double t = random.m_188500_() * 0.5;
        Direction[] dirs = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        Direction d = dirs[random.m_188503_(4)];
        // If the bar has no arm toward d, the spark stays at the centre post.
        if (state.m_61143_(IronBarsBlock.f_52314_.get(d))) {
            x += d.m_122429_() * t;
            z += d.m_122431_() * t;
        }
        level.m_7106_(ParticleTypes.f_175830_, x, y, z,
                (random.m_188500_() - 0.5) * 0.05, 0.02, (random.m_188500_() - 0.5) * 0.05);
    }
}
