package com.lk.thermal68.room;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Flood-fills the air around a start position, through the six sides of each cell,
 * into a sealed room, or tells why it is not one.
 */
final class RoomScanner {
    enum Status { ROOM, OUTSIDE, TOO_BIG, NOT_AIR }


    static final Direction[] DIRS = Direction.values();

    private RoomScanner() {}

    /** A position is under open sky when it is at or above the heightmap that ignores leaves. */
    static boolean openSky(ServerLevel level, int x, int y, int z) {
        // Leaves give no cover, so air under a canopy counts as open sky.
        return y >= level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /** The result of one scan */
    record Result(Status status, Room room, LongArrayList visited) {}

    /**
     * Flood from the air cell at `start` through air. Air under open sky counts as a vent;
     * more than `maxVents` of them, leaving the world height or reaching an unloaded block
     * means outside, and more than `maxCells` cells means too big.
     */
    static Result scan(ServerLevel level, BlockPos start, int maxCells, int maxVents) {
        LongArrayList visited = new LongArrayList();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        // A start that fails this check is reported as NOT_AIR, not as OUTSIDE like an unloaded
        // neighbour below.
        if (!level.m_46749_(start)) return new Result(Status.NOT_AIR, null, visited);
        if (Face.classify(level, start, level.m_8055_(start)) != Face.AIR) {
            return new Result(Status.NOT_AIR, null, visited);
        }

        // The start goes into visited before the sky check, so an OUTSIDE result still lists it.
        visited.add(start.m_121878_());

        if (openSky(level, start.m_123341_(), start.m_123342_(), start.m_123343_()))
            return new Result(Status.OUTSIDE, null, visited);

        Long2IntOpenHashMap idx = new Long2IntOpenHashMap();
        // A missing position reads as -1. The neighbour table and Room.cell rely on this.
        idx.defaultReturnValue(-1);
        idx.put(start.m_121878_(), 0);

        LongOpenHashSet ventCells = new LongOpenHashSet();

        int minY = level.m_141937_();
        int maxY = level.m_151558_();

        // visited is both the queue and the cell list. A cell's place in it is its index in idx
        // and in the room.
        for (int head = 0; head < visited.size(); head++) {
            long p = visited.getLong(head);
            int x = BlockPos.m_121983_(p), y = BlockPos.m_122008_(p), z = BlockPos.m_122015_(p);

            for (Direction d : DIRS) {
                int nx = x + d.m_122429_(), ny = y + d.m_122430_(), nz = z + d.m_122431_();
                long n = BlockPos.m_121882_(nx, ny, nz);
                // Vent cells are counted once and never queued, so the flood stops at open sky.
                if (idx.containsKey(n) || ventCells.contains(n)) continue;

                // This is checked before any block is read, so a step past the height limit means
                // outside, whatever is there.
                if (ny < minY || ny >= maxY) return new Result(Status.OUTSIDE, null, visited);
                m.m_122178_(nx, ny, nz);

                // an unloaded neighbour ends the scan
                if (!level.m_46749_(m)) return new Result(Status.OUTSIDE, null, visited);

                BlockState s = level.m_8055_(m);
                if (Face.classify(level, m, s) != Face.AIR) continue;

                if (openSky(level, nx, ny, nz)) {
                    ventCells.add(n);
                    if (ventCells.size() > maxVents) return new Result(Status.OUTSIDE, null, visited);
                } else {
                    // This is checked before adding, so a room never holds more than maxCells
                    // cells. Exactly maxVents vents still makes a room.
                    if (visited.size() >= maxCells) return new Result(Status.TOO_BIG, null, visited);
                    idx.put(n, visited.size());
                    visited.add(n);
                }
            }
        }
        return new Result(Status.ROOM, build(level, visited, idx, ventCells.size()), visited);
    }

    private static void addSource(Long2ObjectLinkedOpenHashMap<IntArrayList> sources, long p, int cell) {
        IntArrayList l = sources.get(p);
        if (l == null) sources.put(p, l = new IntArrayList());
        l.add(cell);
    }

    private static Room build(ServerLevel level, LongArrayList cells, Long2IntOpenHashMap idx, int vents) {
        int n = cells.size();
        int[] nb = new int[n * 6];
        byte[] face = new byte[n * 6];
        IntArrayList doorSlot = new IntArrayList();
        LongArrayList doorFar = new LongArrayList();
        LongOpenHashSet closedDoors = new LongOpenHashSet();
        LongOpenHashSet openDoors = new LongOpenHashSet();
        // Heat sources per block
        Long2ObjectLinkedOpenHashMap<IntArrayList> sources = new Long2ObjectLinkedOpenHashMap<>();

        float mass = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (int i = 0; i < n; i++) {
            long p = cells.getLong(i);
            int x = BlockPos.m_121983_(p), y = BlockPos.m_122008_(p), z = BlockPos.m_122015_(p);

            m.m_122178_(x, y, z);
            BlockState own = level.m_8055_(m);
            // A cell that counts as air may still hold a block. A candidate there heats its own
            // cell.
            if (!own.m_60795_() && HeatSources.candidate(own)) addSource(sources, p, i);

            for (int d = 0; d < 6; d++) {
                Direction dir = DIRS[d];
                long q = BlockPos.m_121882_(x + dir.m_122429_(), y + dir.m_122430_(), z + dir.m_122431_());
                int j = idx.get(q);
                nb[i * 6 + d] = j;
                if (j >= 0) continue;

                m.m_122178_(x + dir.m_122429_(), y + dir.m_122430_(), z + dir.m_122431_());
                BlockState s = level.m_8055_(m);
                Face f = Face.classify(level, m, s);
                // air outside the room is open sky, so it is a vent
                if (f == Face.AIR) f = Face.VENT;

                face[i * 6 + d] = (byte) f.ordinal();
                // Wall mass grows by one face's mass for each outer face.
                mass += f.mass;

                if (f.door) {
                    doorSlot.add(i * 6 + d);
                    // One step out reaches the door block; two steps reach the block past it.
                    doorFar.add(BlockPos.m_121882_(x + 2 * dir.m_122429_(), y + 2 * dir.m_122430_(), z + 2 * dir.m_122431_()));
                    (f == Face.DOOR_OPEN ? openDoors : closedDoors).add(q);
                }
                // nothing behind a vent is a source
                if (f != Face.VENT && HeatSources.candidate(s)) addSource(sources, q, i);
            }
        }

        // resolve each source to the cells it can reach.
        long[] srcPos = new long[sources.size()];
        int[][] srcCells = new int[sources.size()][];
        int[][] smokeCells = new int[sources.size()][];
        int k = 0;

        for (var e : sources.long2ObjectEntrySet()) {
            srcPos[k] = e.getLongKey();
            srcCells[k] = e.getValue().toIntArray();

            // a source inside the room smokes into the cell above it, if there is one
            int own = idx.get(e.getLongKey());
            if (own >= 0) {
                int above = nb[own * 6 + Room.UP];
                smokeCells[k] =  new int[] {above >= 0 ? above : own};
            } else {
                smokeCells[k] = srcCells[k];
            }
            k++;
        }

        // door blocks counted in pairs, but at least one if there are any
        int closed = Math.max(closedDoors.isEmpty() ? 0 : 1, closedDoors.size() / 2);
        int open = Math.max(openDoors.isEmpty() ? 0 : 1, openDoors.size() / 2);

        return new Room(cells.toLongArray(), idx, nb, face, doorSlot.toIntArray(), doorFar.toLongArray(),srcPos, srcCells, smokeCells,
        mass, vents, closed, open);
    }
}
