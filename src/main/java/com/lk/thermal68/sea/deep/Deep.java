package com.lk.thermal68.sea.deep;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.sea.abyss.AbyssGen;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Deep-sea features placed around the abyss pits:
 *
 *  - pits 2 to 4 hold an old beacon, resting on the pit floor beside the pit;
 *  - the trench vault, one per 1536-block grid cell, is a small sealed hall with a locked
 *    entrance, a loot chest, a lit old beacon inside and a flooded passage in front of the lock.
 *
 * All positions are derived from AbyssGen's helpers.
 */
public final class Deep {
    private Deep() {
    }

    /** Loot table of the trench vault chest. */
    public static final ResourceLocation VAULT_LOOT =
            new ResourceLocation("thermal68", "chests/trench_vault");

    /** The old beacon's position beside the nearest pit pitIdx, or null if that pit doesn't hold one. */
    @Nullable
    public static BlockPos oldBeacon(long seed, int x, int z, int pitIdx) {
        if (pitIdx < 2 || pitIdx > 4) return null;
        BlockPos p = AbyssGen.nearestPit(seed, x, z, pitIdx);
        // This offset must stay equal to the one used in generate().
        return new BlockPos(p.m_123341_() + 14 + 3,
                AbyssGen.bottom(pitIdx) + 40, p.m_123343_());
    }

    /** The chunk holding the trench vault of grid cell (cx, cz). */
    public static ChunkPos vaultChunk(long seed, int cx, int cz) {
        BlockPos p = AbyssGen.pit(seed, cx, cz, 4);
        // Offsets move the vault away from the pit. The shift floors negative sums too, so 100+60
        // gives chunk 10 and -5+60 gives chunk 3.
        return new ChunkPos((p.m_123341_() + 60) >> 4, (p.m_123343_() + 40) >> 4);
    }

    /** The nearest trench vault to (x,z) — checks the 3×3 surrounding grid cells. */
    @Nullable
    public static BlockPos nearestVault(long seed, int x, int z) {
        // floorDiv puts x = -1 in cell -1; plain division would give 0.
        int gx = Math.floorDiv(x, 1536), gz = Math.floorDiv(z, 1536);
        BlockPos best = null;
        long bd = Long.MAX_VALUE;
        // The vault's offset can put it outside the query's own cell, so all neighbouring cells
        // are compared.
        for (int dg = -1; dg <= 1; dg++) for (int dz = -1; dz <= 1; dz++) {
            ChunkPos c = vaultChunk(seed, gx + dg, gz + dz);
            // This height is fixed, while vault() finds its y by scanning for the floor, so the
            // two can differ.
            BlockPos p = new BlockPos(c.m_45604_() + 8, AbyssGen.bottom(4) + 44, c.m_45605_() + 8);
            // The long casts stop the squared distances overflowing int; a gap of 50000 squares to
            // 2.5 billion.
            long d = (long) (p.m_123341_() - x) * (p.m_123341_() - x)
                    + (long) (p.m_123343_() - z) * (p.m_123343_() - z);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    public static void generate(WorldGenRegion region, ChunkAccess chunk, ChunkPos cp, long seed, RandomSource r) {
        // The grid cell is taken from the chunk centre.
        int cx = Math.floorDiv(cp.m_45604_() + 8, 1536);
        int cz = Math.floorDiv(cp.m_45605_() + 8, 1536);

        if (SeaTypes.on("dive_beacons")) {
            for (int pi = 2; pi <= 4; pi++) {
                BlockPos pit = AbyssGen.pit(seed, cx, cz, pi);
                int bx = pit.m_123341_() + 14 + 3, bz = pit.m_123343_();
                // Only the chunk holding the beacon column places it, since it writes through that
                // chunk alone.
                if (bx >> 4 != cp.f_45578_ || bz >> 4 != cp.f_45579_) continue;
                int floor = floor(chunk, bx & 15, bz & 15, pi);
                if (floor == Integer.MIN_VALUE) continue;
                chunk.m_6978_(new BlockPos(bx, floor + 1, bz),
                        DeepItems.OLD_BEACON.get().m_49966_().m_61124_(BlockStateProperties.f_61362_, true), false);
            }
        }

        // vaultChunk matches exactly one chunk per cell, so each cell gets one vault.
        if (SeaTypes.on("trench_vault") && vaultChunk(seed, cx, cz).equals(cp))
            vault(region, chunk, cp, r);
    }

    /** First solid block searching down from 13 below the pit top, or MIN_VALUE if there is only air/water. */
    static int floor(ChunkAccess chunk, int lx, int lz, int pitIdx) {
        for (int y = AbyssGen.top(pitIdx) - 13; y > AbyssGen.bottom(pitIdx); y--) {
            BlockState s = chunk.m_8055_(new BlockPos(lx, y, lz));
            if (!s.m_60713_(Blocks.f_49990_) && !s.m_60795_() && s.m_60819_().m_76178_()) return y;
        }
        return Integer.MIN_VALUE;
    }

    /** The trench vault: a 9×9×6 walled hall filled with water, standing on the pit-4 floor. */
    static void vault(WorldGenRegion region, ChunkAccess chunk, ChunkPos cp, RandomSource r) {
        // The floor height is probed only at the chunk's centre column.
        int y0 = floor(chunk, 8, 8, 4);
        if (y0 == Integer.MIN_VALUE) return; // no floor found
        // The hall spans local 4 to 12 on both axes and stays inside this chunk.
        int x0 = cp.m_45604_() + 4, z0 = cp.m_45605_() + 4;

        BlockState wall = DeepItems.VAULT_WALL.get().m_49966_(), water = Blocks.f_49990_.m_49966_();
        for (int x = 0; x < 9; x++) for (int z = 0; z < 9; z++) for (int y = 0; y < 6; y++) {
            boolean shell = x == 0 || x == 8 || z == 0 || z == 8 || y == 0 || y == 5;
            region.m_7731_(new BlockPos(x0 + x, y0 + y, z0 + z), shell ? wall : water, 2);
        }
        // The lock replaces a wall block, so it must be set after the fill loop.
        region.m_7731_(new BlockPos(x0 + 4, y0 + 3, z0),
                DeepItems.VAULT_LOCK.get().m_49966_().m_61124_(DeepBlocks.FACING, Direction.NORTH), 2);

        BlockPos chest = new BlockPos(x0 + 4, y0 + 1, z0 + 6);
        region.m_7731_(chest, Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.NORTH)
                .m_61124_(BlockStateProperties.f_61362_, true), 2);
        // The chest block is placed first, then its loot table is set.
        RandomizableContainerBlockEntity.m_222766_(region, r, chest, VAULT_LOOT);
        region.m_7731_(new BlockPos(x0 + 2, y0 + 1, z0 + 6), Blocks.f_50453_.m_49966_(), 2);
        region.m_7731_(new BlockPos(x0 + 6, y0 + 1, z0 + 5), Blocks.f_50074_.m_49966_(), 2);

        region.m_7731_(new BlockPos(x0 + 4, y0 + 4, z0 + 4),
                DeepItems.OLD_BEACON.get().m_49966_().m_61124_(BlockStateProperties.f_61362_, true), 2);

        // Flooded passage north of the lock, kept inside this chunk.
        for (int x = 3; x <= 5; x++) for (int y = 1; y <= 3; y++) for (int z = -3; z < 0; z++) {
            BlockPos q = new BlockPos(x0 + x, y0 + y, z0 + z);
            if (q.m_123343_() >= cp.m_45605_()) region.m_7731_(q, water, 2);
        }
        chunk.m_8092_(true);
    }
}
