package com.lk.electrical68.grid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Makes a lit block flicker for about three seconds before it goes dark, then hands it
 * back to {@link ForeignDevices#enforce}.
 *
 * <p>Applies to any block with a {@code lit} property.
 */
public final class LampFlicker {
    private LampFlicker() {}

    /** dimension -> (position -> {ticksRemaining, ticksToNextFlicker}) */
    private static final Map<ResourceKey<Level>, Map<BlockPos, int[]>> DYING =
            new HashMap<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((TickEvent.LevelTickEvent e) -> {
            // Runs once per server level, at the end of its tick.
            if (e.phase == TickEvent.Phase.END && e.level instanceof ServerLevel sl) tick(sl);
        });
    }

    /** Whether this block is currently flickering out. */
    public static boolean active(ServerLevel level, BlockPos pos) {
        Map<BlockPos, int[]> m = DYING.get(level.m_46472_());
        return m != null && m.containsKey(pos);
    }

    /**
     * Starts the flicker-out of a lit block.
     * Returns {@code true} if it was lit.
     */
    public static boolean start(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        BooleanProperty lit = ForeignDevices.boolProp(s, "lit");
        if (lit == null || !s.m_61143_(lit)) return false; // not lit
        // 60 ticks is about three seconds, and the first toggle comes after 2 ticks. Starting
        // again on the same block restarts the countdown.
        DYING.computeIfAbsent(level.m_46472_(), d -> new HashMap<>()).put(pos.m_7949_(), new int[]{60, 2});
        return true;
    }

    /** Cancel a pending flicker-out. */
    public static void cancel(ServerLevel level, BlockPos pos) {
        Map<BlockPos, int[]> m = DYING.get(level.m_46472_());
        if (m != null) m.remove(pos);
    }

    private static void tick(ServerLevel level) {
        Map<BlockPos, int[]> m = DYING.get(level.m_46472_());
        if (m == null || m.isEmpty()) return;
        GridData data = GridData.get(level);
        for (var it = m.entrySet().iterator(); it.hasNext();) {
            Map.Entry<BlockPos, int[]> e = it.next();
            BlockPos pos = e.getKey(); int[] d = e.getValue();
            // Unloaded blocks are dropped without being enforced.
            if (!level.m_46749_(pos)) { it.remove(); continue; }
            BlockState s = level.m_8055_(pos);
            BooleanProperty lit = ForeignDevices.boolProp(s, "lit");
            if (lit == null) { it.remove(); continue; } // changed under us
            // When time runs out, the block goes back to the state the grid gives it.
            if (--d[0] <= 0) {
                it.remove();
                ForeignDevices.enforce(level, data, pos); // apply the grid's real state
                continue;
            }
            if (--d[1] <= 0) {
                // The next toggle comes in 1 to max(2, remaining/8) ticks; with 40 ticks left that
                // is 1 to 5.
                d[1] = 1 + level.f_46441_.m_188503_(Math.max(2, d[0] / 8)); // flickers come faster as it dies
                // The chance of being on falls as the countdown runs out.
                boolean on = level.f_46441_.m_188501_() < 0.25f + d[0] / 120f;
                // The block is only written when the lit value changes, with flag 3 so neighbours
                // and clients are updated.
                if (s.m_61143_(lit) != on) level.m_7731_(pos, s.m_61124_(lit, on), 3);
            }
        }
    }
}
