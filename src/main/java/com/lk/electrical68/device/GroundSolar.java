package com.lk.electrical68.device;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.registry.ModRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Ground solar panels. A root panel and the extensions touching it form a mesh of up to
 * {@value #MAX} cells. Each mesh resolves to exactly one root, the oldest placed (ties by
 * position); the others become extensions. Output scales with the panels that see the sky
 * (base E68Config GROUND_SOLAR per panel), with daylight and weather applied.
 */
public final class GroundSolar {

    /**
     * The limit is checked before each expansion, so the returned set can exceed MAX by up to 13
     * cells.
     */
    public static final int MAX = 4096;

    private GroundSolar() {
    }

    /**
     * Keys are weak, so block entities that are no longer referenced drop out. Entries are reused
     * for up to 100 ticks by look.
     */
    private static final Map<DeviceBlockEntity, long[]> CACHE = new WeakHashMap<>();

    /** Placement timestamp for the root-resolution order. */
    public static final String PLACED = "gs_placed";

    public static boolean isRoot(BlockState state) {
        return state.m_60734_() instanceof HasDeviceType owner
                && owner.deviceType() == DeviceType.GROUND_SOLAR_PANEL;
    }

    public static boolean isPanel(BlockState state) {
        return isRoot(state) || state.m_60713_(ModRegistry.GROUND_SOLAR_EXTENSION.get());
    }

    /** Whether the mesh around {@code self} holds a root other than {@code self}. */
    public static boolean chainHasRoot(Level level, BlockPos self) {
        for (BlockPos pos : chain(level, self)) {
            // self is excluded, so a lone root reports false.
            if (!pos.equals(self) && isRoot(level.m_8055_(pos))) {
                return true;
            }
        }
        return false;
    }

    /** The 14 cells a panel touches: above, below, and each side at one below, level and one above. */
    public static List<BlockPos> around(BlockPos pos) {
        // 2 vertical cells plus 4 sides × 3 heights = 14. Horizontal diagonals are not included,
        // so panels that touch only at corners form separate meshes.
        List<BlockPos> touching = new ArrayList<>(14);
        touching.add(pos.m_7494_());
        touching.add(pos.m_7495_());
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int dy = -1; dy <= 1; dy++) {
                touching.add(pos.m_121945_(d).m_6630_(dy));
            }
        }
        return touching;
    }

    /** Breadth-first search over touching loaded panels, stopping at MAX cells. */
    public static Set<BlockPos> chain(Level level, BlockPos start) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        seen.add(start.m_7949_());
        frontier.add(start.m_7949_());
        while (!frontier.isEmpty() && seen.size() < MAX) {
            BlockPos at = frontier.poll();
            for (BlockPos next : around(at)) {
                // Unloaded cells count as gaps, so a mesh crossing unloaded chunks reads as
                // smaller.
                if (!seen.contains(next) && level.m_46749_(next) && isPanel(level.m_8055_(next))) {
                    seen.add(next);
                    frontier.add(next);
                }
            }
        }
        return seen;
    }

    // ------------------------------------------------------------------
    // Resolution
    // ------------------------------------------------------------------

    /** Stamp a root's placement time. */
    public static void stamp(DeviceBlockEntity root, long tick) {
        root.getPersistentData().m_128356_(PLACED, tick);
        root.m_6596_();
    }

    /** Queues the job on the server thread. */
    public static void later(Level level, Runnable run) {
        MinecraftServer server = level.m_7654_();
        // Without a server the job is dropped without running.
        if (server != null) {
            server.m_6937_(new TickTask(server.m_129921_(), run));
        }
    }

    /** Stamped placement time; 0 (oldest) when unstamped. */
    private static long placed(Level level, BlockPos pos) {
        // An unstamped root reads 0 and so wins against any stamped root.
        return level.m_7702_(pos) instanceof DeviceBlockEntity root
                ? root.getPersistentData().m_128454_(PLACED) : 0L;
    }

    /** Earlier stamp first, then lower position. */
    private static boolean older(Level level, BlockPos a, BlockPos b) {
        long ta = placed(level, a);
        long tb = placed(level, b);
        // Equal stamps fall back to the packed position, and the lower one wins.
        return ta != tb ? ta < tb : a.m_121878_() < b.m_121878_();
    }

    /**
     * Resolve the mesh containing {@code start} to exactly one root (the oldest; ties by
     * position). Other roots become extensions in place. A mesh without any root gets
     * {@code start} made its root, stamped now and owned by the given placer.
     */
    public static void normalize(Level level, BlockPos start, @Nullable UUID placer, String placerName) {
        // Does nothing on the client or when start is not a panel.
        if (level.f_46443_ || !isPanel(level.m_8055_(start))) {
            return;
        }
        Set<BlockPos> mesh = chain(level, start);
        BlockPos keep = null;
        List<BlockPos> roots = new ArrayList<>();
        for (BlockPos pos : mesh) {
            if (!isRoot(level.m_8055_(pos))) {
                continue;
            }
            roots.add(pos);
            if (keep == null || older(level, pos, keep)) {
                keep = pos;
            }
        }
        // No root anywhere means start is an extension. It is replaced by a root block, stamped
        // with the current game time, and owned by the placer when one is given.
        if (keep == null) {
            level.m_7731_(start,
                    ModRegistry.DEVICE_BLOCKS.get(DeviceType.GROUND_SOLAR_PANEL).get().m_49966_(), 3);
            if (level.m_7702_(start) instanceof DeviceBlockEntity fresh) {
                fresh.getPersistentData().m_128356_(PLACED, level.m_46467_());
                if (placer != null) {
                    fresh.setOwner(placer, placerName);
                }
            }
            return;
        }
        for (BlockPos loser : roots) {
            if (!loser.equals(keep)) {
                level.m_7731_(loser, ModRegistry.GROUND_SOLAR_EXTENSION.get().m_49966_(), 3);
            }
        }
    }

    /** After a cell is removed, re-resolve every panel mesh still touching it. */
    public static void afterRemoved(Level level, BlockPos pos, @Nullable UUID redistributor,
                                    String redistributorName) {
        if (level.f_46443_) {
            return;
        }
        Set<BlockPos> settled = new HashSet<>();
        // settled stops one mesh from being normalized twice. A removal can split a mesh, and each
        // remaining piece gets its own pass.
        for (BlockPos cut : around(pos)) {
            if (!settled.contains(cut) && level.m_46749_(cut) && isPanel(level.m_8055_(cut))) {
                settled.addAll(chain(level, cut));
                normalize(level, cut, redistributor, redistributorName);
            }
        }
    }

    // ------------------------------------------------------------------
    // Output
    // ------------------------------------------------------------------

    /** [0] panel count, [1] sky-access count, [2] 1 when this root leads the mesh, [3] sample tick. */
    private static long[] look(ServerLevel level, DeviceBlockEntity root) {
        long now = level.m_46467_();
        long[] hit = CACHE.get(root);
        // Results can lag mesh or sky changes by up to 100 ticks.
        if (hit != null && now - hit[3] < 100L) {
            return hit;
        }
        Set<BlockPos> mesh = chain(level, root.m_58899_());
        long open = 0;
        boolean rules = true;
        long me = root.m_58899_().m_121878_();
        for (BlockPos pos : mesh) {
            // Sky access is tested at the cell above each panel.
            if (level.m_45527_(pos.m_7494_())) {
                open++;
            }
            // A duplicate root at a lower position leads instead; this one stays dark.
            if (pos.m_121878_() < me && isRoot(level.m_8055_(pos))) {
                rules = false;
            }
        }
        hit = new long[] {mesh.size(), open, rules ? 1 : 0, now};
        CACHE.put(root, hit);
        return hit;
    }

    public static int output(ServerLevel level, DeviceBlockEntity root) {
        long[] info = look(level, root);
        if (info[2] == 0) {
            return 0;
        }
        // Sunlight scaled by weather: a quarter in thunder, half in rain.
        double sun = DeviceBlockEntity.sunStrength(level, 1.0f)
                * (level.m_46470_() ? 0.25 : level.m_46471_() ? 0.5 : 1.0);
        return (int) Math.round(info[1] * E68Config.safe(E68Config.GROUND_SOLAR, 8) * sun);
    }

    public static int count(DeviceBlockEntity root) {
        long[] info = CACHE.get(root);
        // Before the first sample, count reports 1.
        return info == null ? 1 : (int) info[0];
    }

    /** The GUI dial's 100%: every panel at the configured rate. */
    public static int rated(DeviceBlockEntity root) {
        // Kept at least 1 so the dial never divides by zero.
        return Math.max(1, count(root) * E68Config.safe(E68Config.GROUND_SOLAR, 8));
    }
}
