/*
 * Lays lanes from each door toward a gate on a plot grid whose cells are indexed i*d+j, with i
 * running along x from site.x0 and j along z from site.z0. connect first builds a solid mask from
 * building footprints, 7x7 tower squares, a 3-cell border ring and unusable ground, plus a road
 * mask of cells that already sit on a road block. For each door it calls find, an A* search, then
 * writes a surface block into the sink for each new cell and now and then calls lamp. The laid set
 * and the solid mask carry over from one door to the next, so later lanes prefer earlier ones, can
 * end on them, and steer around lamp posts.
 */
package com.lk.villages68.world;

import com.lk.villages68.Settlement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lanes between buildings. The path search starts at each door cell and runs towards the gate.
 * The A* grid is the plot itself: building footprints, the towers, the border ring and unusable
 * ground are impassable. A new cell costs 3, an existing road or an already laid lane costs 1,
 * and a bend adds 1, which is enough to draw the lanes into shared routes toward the gate.
 */
final class Roads {

    private Roads() {}

    /**
     * Doors are handled in list order. A door outside the plot, or one whose search fails, is
     * skipped without any block being written.
     */
    static void connect(ServerLevel level, Settlement s, Buildings.Site site, BlockPos gate,
                        List<BlockPos> doors, Buildings.Mat mat, Builder.Sink sink) {
        // Returns before any block is read or any mask is built.
        if (doors.isEmpty()) return;
        int w = site.w, d = site.d;

        boolean[] solid = new boolean[w * d];   // impassable for the search
        for (int[] b : s.buildings) {
            // Only building entries with a fifth element of zero or more block the search. b[0..3]
            // are passed to mark as the inclusive world x,z corners.
            if (b.length > 4 && b[4] >= 0) mark(solid, site, b[0], b[1], b[2], b[3]);
        }
        // Each tower blocks a 7x7 square around its position; a tower at x=100 covers x 97..103.
        for (BlockPos t : s.towers) mark(solid, site, t.m_123341_() - 3, t.m_123343_() - 3,
                t.m_123341_() + 3, t.m_123343_() + 3);
        for (int i = 0; i < w; i++) for (int j = 0; j < d; j++) {
            // With w=20 the ring covers i 0..2 and 17..19.
            if (i < 3 || j < 3 || i >= w - 3 || j >= d - 3) solid[i * d + j] = true; // border ring
            if (site.ground[i * d + j] < 0) solid[i * d + j] = true;
        }

        // Natural ground is walkable; anything else, or ground holding fluid, is not.
        boolean[] road = new boolean[w * d];    // existing road: cheaper to search through
        // The road test runs before the solid check, so a road cell keeps its road flag even
        // inside a footprint or the ring, and find will walk it.
        for (int i = 0; i < w; i++) for (int j = 0; j < d; j++) {
            int g = site.ground[i * d + j];
            if (g < 0) continue;
            // The block one below ground height g is the one a lane would replace.
            BlockState under = level.m_8055_(new BlockPos(site.x0 + i, g - 1, site.z0 + j));
            if (isRoad(under)) { road[i * d + j] = true; continue; }
            if (solid[i * d + j]) continue;
            boolean grass = under.m_204336_(BlockTags.f_144274_)
                    || under.m_204336_(BlockTags.f_13029_)
                    || under.m_204336_(BlockTags.f_13061_)
                    || under.m_60713_(Blocks.f_49994_)
                    || under.m_60713_(Blocks.f_50127_)
                    || under.m_60713_(Blocks.f_50129_)
                    || under.m_204336_(BlockTags.f_198156_);
            // Even a block that matches the ground list stays solid if it is the one excluded
            // block or its fluid state is not empty.
            if (!grass || under.m_60713_(Blocks.f_50093_)
                    || !under.m_60819_().m_76178_()) { solid[i * d + j] = true; continue; }
            // The three blocks above the ground must all be natural.
            boolean headroom = true;
            // &= reads all three heights, g to g+2, and a single failure makes the cell solid.
            for (int dy = 0; dy < 3; dy++)
                headroom &= Builder.natural(level.m_8055_(new BlockPos(site.x0 + i, g + dy, site.z0 + j)));
            if (!headroom) solid[i * d + j] = true;
        }

        // Holds every cell of every lane found so far, including existing road cells walked over.
        // find treats these cells as cost 1 and as stopping points, and lamp avoids them.
        Set<Integer> laid = new HashSet<>();
        // The gate is not bounds-checked; find only needs to come within 3 cells of it on both
        // axes.
        int ai = gate.m_123341_() - site.x0, aj = gate.m_123343_() - site.z0;
        for (BlockPos door : doors) {
            int si = door.m_123341_() - site.x0, sj = door.m_123343_() - site.z0;
            if (si < 0 || sj < 0 || si >= w || sj >= d) continue;
            List<Integer> path = find(site, solid, road, laid, si, sj, ai, aj);
            if (path == null) continue;
            // n counts only newly surfaced cells of this lane, so the lamp spacing restarts for
            // each door.
            int n = 0;
            for (int k : path) {
                // Every path cell goes into laid before the road check, so later searches can stop
                // on existing road this lane used.
                laid.add(k);
                int i = k / d, j = k % d, g = site.ground[k];
                // Existing road cells are left as they are and do not advance the lamp count.
                if (road[k]) continue;
                BlockPos at = new BlockPos(site.x0 + i, g - 1, site.z0 + j);
                BlockState under = level.m_8055_(at);
                sink.put(at, surface(under, s.palette));
                BlockState above = level.m_8055_(at.m_7494_());
                // The block just above the new surface is overwritten only when Builder.natural
                // accepts it and m_60795_ is false for it.
                if (!above.m_60795_() && Builder.natural(above))
                    sink.put(at.m_7494_(), Blocks.f_50016_.m_49966_());
                n++;
                // A lamp post every tenth newly laid cell, on a free cell beside the path.
                if (n % 10 == 5) lamp(level, site, solid, road, laid, path, k, mat, sink);
            }
        }
    }

    /**
     * Marks an inclusive world-space rectangle, clipped to the plot; cells outside it are ignored,
     * and a rectangle with ax > bx marks nothing.
     */
    private static void mark(boolean[] solid, Buildings.Site site, int ax, int az, int bx, int bz) {
        for (int x = ax; x <= bx; x++) for (int z = az; z <= bz; z++) {
            int i = x - site.x0, j = z - site.z0;
            if (i >= 0 && j >= 0 && i < site.w && j < site.d) solid[i * site.d + j] = true;
        }
    }

    /**
     * A fixed list of blocks. In connect this check runs before the ground test, so any listed
     * block counts as road first.
     */
    static boolean isRoad(BlockState b) {
        return b.m_60713_(Blocks.f_152481_)
                || b.m_60713_(Blocks.f_49994_)
                || b.m_60713_(Blocks.f_50652_)
                || b.m_60713_(Blocks.f_50471_)
                || b.m_60713_(Blocks.f_50064_)
                || b.m_60713_(Blocks.f_50222_)
                || b.m_60713_(Blocks.f_50387_)
                || b.m_60713_(Blocks.f_220844_)
                || b.m_60713_(Blocks.f_220843_);
    }

    /**
     * The palette-2 check comes first, so that palette gets the same block on any ground.
     * Otherwise a tag match, then the five listed blocks, decide, with a default block for
     * everything else.
     */
    private static BlockState surface(BlockState under, int palette) {
        if (palette == 2 || under.m_204336_(BlockTags.f_13029_))
            return Blocks.f_50471_.m_49966_();
        if (under.m_60713_(Blocks.f_50440_)
                || under.m_60713_(Blocks.f_50493_)
                || under.m_60713_(Blocks.f_50546_)
                || under.m_60713_(Blocks.f_50599_)
                || under.m_60713_(Blocks.f_152549_))
            return Blocks.f_152481_.m_49966_();
        return Blocks.f_49994_.m_49966_();
    }

    /**
     * A* over 4-neighbour cells. Returns the cell indices from the door to the goal inclusive, or
     * null.
     */
    private static List<Integer> find(Buildings.Site site, boolean[] solid, boolean[] road, Set<Integer> laid,
                                      int si, int sj, int ai, int aj) {
        int w = site.w, d = site.d, start = si * d + sj;
        // cost holds the best known path cost to each cell. from holds its predecessor, with -1
        // for the start and for unreached cells.
        int[] cost = new int[w * d], from = new int[w * d];
        Arrays.fill(cost, Integer.MAX_VALUE);
        Arrays.fill(from, -1);
        cost[start] = 0;
        // Entries are {cell, cost + h}. Stale duplicates stay queued, and when polled they are
        // expanded again using the cell's current cost.
        PriorityQueue<int[]> open = new PriorityQueue<>((a, b) -> Integer.compare(a[1], b[1]));
        open.add(new int[]{start, h(si, sj, ai, aj)});
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        int n = 0;
        // At most 9000 polls, stale entries included; when the budget runs out or the queue
        // empties, null is returned.
        while (!open.isEmpty() && n++ < 9000) {
            int[] cur = open.poll();
            int k = cur[0], i = k / d, j = k % d;
            // The goal is any cell within 3 of the gate on both axes, or a road or laid cell more
            // than 3 steps from the door. Road at distance 2 from the door therefore does not end
            // the search. The start cell itself can meet the gate condition, giving a one-cell
            // path.
            boolean done = Math.abs(i - ai) <= 3 && Math.abs(j - aj) <= 3
                    || k != start && (road[k] || laid.contains(k)) && Math.abs(i - si) + Math.abs(j - sj) > 3;
            if (done) {
                List<Integer> path = new ArrayList<>();
                // The loop prepends while walking back through from, so the list begins with the
                // door cell.
                for (int x = k; x != -1; x = from[x]) path.add(0, x);
                return path;
            }
            for (int[] dd : dirs) {
                int ni = i + dd[0], nj = j + dd[1];
                if (ni < 0 || nj < 0 || ni >= w || nj >= d) continue;
                int nk = ni * d + nj;
                // Road cells stay passable even where they are marked solid.
                if (solid[nk] && !road[nk]) continue;
                if (Math.abs(site.ground[nk] - site.ground[k]) > 1) continue;
                // from[k]/d != i tells whether the last step changed i; a mismatch with this step
                // adds 1. For example, after stepping from (i-1,j) into (i,j), a move to a new
                // cell (i,j+1) costs 3+1=4, while carrying straight on onto a laid cell costs 1.
                // The first step from the start never pays the bend cost.
                int c = cost[k] + (road[nk] || laid.contains(nk) ? 1 : 3)
                        + (from[k] >= 0 && (from[k] / d != i ? 1 : 0) != (dd[0] != 0 ? 1 : 0) ? 1 : 0);
                if (c < cost[nk]) {
                    cost[nk] = c; from[nk] = k;
                    open.add(new int[]{nk, c + h(ni, nj, ai, aj)});
                }
            }
        }
        return null;
    }

    /**
     * Manhattan distance times 2; a cell 4 columns and 3 rows from the gate scores 14.
     */
    private static int h(int i, int j, int ai, int aj) {
        return (Math.abs(i - ai) + Math.abs(j - aj)) * 2;
    }

    /** A lamp post: two fences with a lamp on top, on an open cell beside the lane. */
    private static void lamp(ServerLevel level, Buildings.Site site, boolean[] solid, boolean[] road,
                             Set<Integer> laid, List<Integer> path, int k, Buildings.Mat mat, Builder.Sink sink) {
        // Tries the neighbours in the order +i, -i, +j, -j and uses the first one that qualifies;
        // if none does, no post is placed.
        int d = site.d, i = k / d, j = k % d;
        for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            int ni = i + o[0], nj = j + o[1];
            if (ni < 0 || nj < 0 || ni >= site.w || nj >= d) continue;
            int nk = ni * d + nj;
            // A neighbour is rejected if it is solid, road, laid, on this lane, or more than one
            // block higher or lower than the lane cell.
            if (solid[nk] || road[nk] || laid.contains(nk) || path.contains(nk)
                    || Math.abs(site.ground[nk] - site.ground[k]) > 1) continue;
            int g = site.ground[nk];
            // The post is set at ground height g, one block above the surface the lanes use, so it
            // stands on the ground.
            BlockPos p = new BlockPos(site.x0 + ni, g, site.z0 + nj);
            sink.put(p, mat.fence());
            sink.put(p.m_7494_(), mat.fence());
            sink.put(p.m_6630_(2), Blocks.f_50681_.m_49966_());
            solid[nk] = true;   // nothing paths through a lamp post
            return;
        }
    }

}
