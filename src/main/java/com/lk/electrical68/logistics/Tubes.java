package com.lk.electrical68.logistics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.jetbrains.annotations.Nullable;

/** Tube network searches: from a tube to the nearest seller, and from a seller
 *  to the item containers attached to its tubes. */
public final class Tubes {
    private Tubes() {}

    /** Travel time per tube, in ticks. */
    public static final int TICKS_PER_TUBE = 6;

    /** Upper bound on tubes visited in one search. */
    public static final int MAX_TUBES = 512;

    /**
     * tubes is the tube distance counted from the starting tube, which itself counts as 1, so a
     * seller touching the starting tube reports 1.
     */
    public record Seller(AutoSellerBlockEntity seller, int tubes) {}

    /** Walk tubes outward from the given tube (BFS). Returns the nearest seller and
     *  the tube distance, or null if the block isn't a tube or no seller is reached. */
    @Nullable
    public static Seller nearestSeller(Level level, BlockPos tube) {
        if (!(level.m_8055_(tube).m_60734_() instanceof ItemTubeBlock)) return null;
        var seen = new HashMap<BlockPos, Integer>();
        var queue = new ArrayDeque<BlockPos>();
        // The starting tube is distance 1 and each further tube adds 1. For example, tube, tube,
        // seller reports 2.
        seen.put(tube, 1);
        queue.add(tube);
        // The cap counts tube positions recorded in seen, not positions polled. The search stops
        // once 512 are known, even with tubes still queued, and a seller beyond that returns null.
        while (!queue.isEmpty() && seen.size() < MAX_TUBES) {
            BlockPos pos = queue.poll();
            int dist = seen.get(pos);
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = pos.m_121945_(dir);
                // Only tubes are recorded in seen. A non-tube neighbour is checked again from
                // every tube that touches it.
                if (seen.containsKey(neighbor) || !level.m_46749_(neighbor)) continue;
                // The seller test runs before the tube test and returns at once. The first seller
                // found in breadth-first order wins, and sellers at the same distance are ranked
                // by Direction.values() order.
                if (level.m_7702_(neighbor) instanceof AutoSellerBlockEntity seller) {
                    return new Seller(seller, dist);
                }
                if (level.m_8055_(neighbor).m_60734_() instanceof ItemTubeBlock) {
                    seen.put(neighbor, dist + 1);
                    queue.add(neighbor);
                }
            }
        }
        return null;
    }

    /**
     * side is the container's face toward the tube. tubes is the distance of that tube, with the
     * seller's own neighbours at 1.
     */
    public record Source(BlockPos pos, Direction side, int tubes) {}

    /** Walk tubes from the seller to find connected source containers.
     *  Each source's side is the face that touches the tube. Sources are
     *  listed in search order, so nearer ones come first. */
    public static List<Source> sources(Level level, BlockPos seller) {
        var out = new ArrayList<Source>();
        var seen = new HashMap<BlockPos, Integer>();
        var queue = new ArrayDeque<BlockPos>();
        // Seed with the seller's tube neighbors (distance 1).
        for (Direction dir : Direction.values()) {
            BlockPos n = seller.m_121945_(dir);
            if (level.m_46749_(n) && level.m_8055_(n).m_60734_() instanceof ItemTubeBlock) {
                // The seller's position is never put in seen. It is put in visited below, so it
                // can't be reported as a source.
                seen.put(n, 1);
                queue.add(n);
            }
        }
        // BFS: tube neighbors keep going; non-tube neighbors that hold an
        // item handler become sources (distance is the source's tube
        // distance from the seller).
        var visited = new HashSet<BlockPos>();
        visited.add(seller);
        while (!queue.isEmpty() && seen.size() < MAX_TUBES) {
            BlockPos pos = queue.poll();
            int dist = seen.get(pos);
            for (Direction dir : Direction.values()) {
                BlockPos n = pos.m_121945_(dir);
                if (seen.containsKey(n) || !level.m_46749_(n)) continue;
                if (level.m_8055_(n).m_60734_() instanceof ItemTubeBlock) {
                    seen.put(n, dist + 1);
                    queue.add(n);
                } else if (visited.add(n)) {
                    BlockEntity be = level.m_7702_(n);
                    if (be == null) continue;
                    // Sellers and extractors are never sources.
                    if (be instanceof AutoSellerBlockEntity) continue;
                    if (be instanceof TubeExtractorBlockEntity) continue;
                    // dir points from the tube to the container, so its opposite is the container
                    // face that touches the tube.
                    if (be.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
                        out.add(new Source(n, dir.m_122424_(), dist));
                    }
                }
            }
        }
        return out;
    }
}
