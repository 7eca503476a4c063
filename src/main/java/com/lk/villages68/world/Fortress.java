package com.lk.villages68.world;

import com.lk.villages68.Settlement;
import com.lk.villages68.VRegistry;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Fortress construction: the perimeter wall, the towers and the vault. */
public final class Fortress {
    private Fortress() {}

    /** The reinforced block the fortress is built from. */
    private static BlockState concrete() {
        return VRegistry.REINFORCED.get().m_49966_();
    }

    /** Wall height above the ground and foundation depth below it. */
    public static final int WALL = 12, FOOT = 8;

    /** Tower deck height above the highest ground under the tower. */
    public static final int TOWER = 16;

    /** Builds the fortress wall along s.wall: a foundation, the wall itself and a cleared top,
     *  with turrets, lanterns and barbed wire on the wall top. */
    public static void walls(ServerLevel l, Settlement s, RandomSource r, Builder.Sink put,
                             BiConsumer<BlockPos, Integer> turret) {
        // The plan holds 4 ints per column: x, z, ground height and a fourth value this method
        // does not read.
        if (s.wall.length < 4) s.wall = Builder.planWall(l, s);
        BlockState pate = concrete();
        // Wire is placed only when the lookup yields a block other than air.
        Block wire = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("infected68", "barbed_wire"));
        int cols = s.wall.length / 4;
        for (int i = 0; i < cols; i++) {
            int x = s.wall[i * 4], z = s.wall[i * 4 + 1], g = s.wall[i * 4 + 2];
            // solid from the foundation up to the wall top
            for (int y = -FOOT; y < WALL; y++) put.put(new BlockPos(x, g + y, z), pate);
            // clear three blocks above the wall
            for (int y = WALL; y <= WALL + 2; y++) put.put(new BlockPos(x, g + y, z), Blocks.f_50016_.m_49966_());
            BlockPos top = new BlockPos(x, g + WALL, z);
            // The turret check comes first. 12 is never a multiple of 8, so turrets sit at 12, 36,
            // ..., lanterns at 0, 8, 16, 24, ..., and wire on the remaining even columns.
            if (i % 24 == 12) {
                turret.accept(top, s.id); // a turret every 24 columns
            } else if (i % 8 == 0) {
                put.put(top, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, false));
            } else if (wire != null && wire != Blocks.f_50016_ && (i % 2 == 0)) {
                put.put(top, wire.m_49966_());
            }
            if (i % 24 == 12) s.turrets.add(top);
        }
    }

    /** Eight towers at the corners and edge midpoints of the bounds. Each gets a turret on its deck,
     *  recorded in s.turrets, and an anchor one step toward the centre, recorded in s.towers. */
    public static void towers(ServerLevel l, Settlement s, RandomSource r, Builder.Sink put,
                              BiConsumer<BlockPos, Integer> turret) {
        s.towers.clear();
        // With a span of 100, qx is 25 and the midpoint tower stands at minX + 50.
        int qx = (s.maxX - s.minX) / 4, qz = (s.maxZ - s.minZ) / 4;
        int[][] at = {{s.minX, s.minZ}, {s.maxX, s.minZ}, {s.minX, s.maxZ}, {s.maxX, s.maxZ},
                {s.minX + 2 * qx, s.minZ}, {s.minX + 2 * qx, s.maxZ},
                {s.minX, s.minZ + 2 * qz}, {s.maxX, s.minZ + 2 * qz}};
        BlockPos ctr = new BlockPos((s.minX + s.maxX) / 2, 0, (s.minZ + s.maxZ) / 2);
        for (int[] c : at) {
            final int cx = c[0], cz = c[1];
            int hi = Integer.MIN_VALUE;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                hi = Math.max(hi, Builder.ground(l, cx + dx, cz + dz));
            // A tower is skipped only when no spot in its 5x5 footprint has non-negative ground.
            if (hi == Integer.MIN_VALUE || hi < 0) continue;
            int plat = hi + TOWER;          // deck height
            // solid 5x5 column from below the ground up to the deck
            BlockState pate = concrete();
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                for (int y = hi - FOOT; y < plat; y++) put.put(new BlockPos(cx + dx, y, cz + dz), pate);
            // deck + crenellated battlement ring
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                put.put(new BlockPos(cx + dx, plat, cz + dz), pate);
                for (int y = 1; y <= 3; y++) put.put(new BlockPos(cx + dx, plat + y, cz + dz), Blocks.f_50016_.m_49966_());
                boolean edge = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                // Java's % keeps the sign, so an odd negative sum gives -1 and still fails the
                // test, and merlons alternate evenly round the whole ring.
                if (edge && ((dx + dz) % 2 == 0)) put.put(new BlockPos(cx + dx, plat + 1, cz + dz), pate);
            }
            // a lantern on the deck's outer corner, away from the centre
            int sx = Integer.signum(ctr.m_123341_() - cx), sz = Integer.signum(ctr.m_123343_() - cz);
            // A zero sign, at an edge midpoint, is treated as +1. That lantern therefore sits on
            // the minus side of that axis.
            put.put(new BlockPos(cx - 3 * (sx == 0 ? 1 : sx), plat + 2, cz - 3 * (sz == 0 ? 1 : sz)),
                    Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, false));
            // a turret in the middle of the deck, the anchor one step toward the centre
            BlockPos top = new BlockPos(cx, plat + 1, cz);
            turret.accept(top, s.id);
            s.turrets.add(top);
            // The anchor uses the same zero-as-one rule, stepping one block diagonally.
            s.towers.add(new BlockPos(cx + (sx == 0 ? 1 : sx), plat + 1, cz + (sz == 0 ? 1 : sz)));
        }
    }

    /** A small sealed vault beside the anchor holding six chests. Records a spot in s.vault. */
    public static void vault(ServerLevel l, Settlement s, BlockPos anchor, RandomSource r,
                             Builder.Sink put, BiConsumer<BlockPos, Long> chest) {
        // The vault's corner is offset +6 in x and -4 in z from the anchor.
        int ox = anchor.m_123341_() + 6, oz = anchor.m_123343_() - 4;
        final int size = 9, h = 6;
        // Ground is read at the vault's middle, falling back to the anchor's height.
        int g = Builder.ground(l, ox + size / 2, oz + size / 2); if (g < 0) g = anchor.m_123342_();
        BlockState pate = concrete();
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) for (int y = -3; y <= h; y++) {
            // The shell is the 9x9 border, a floor from y -3 to -1 and a roof at y 5. Layer 6 is
            // always cleared, leaving an interior from y 0 to 4.
            boolean shell = x == 0 || x == size - 1 || z == 0 || z == size - 1 || y <= -1 || y >= h - 1;
            BlockPos p = new BlockPos(ox + x, g + y, oz + z);
            put.put(p, shell && y <= h - 1 ? pate : Blocks.f_50016_.m_49966_());
        }
        // 6 chests on the interior floor
        int[][] spots = {{2, 2}, {4, 2}, {6, 2}, {2, 6}, {4, 6}, {6, 6}};
        // Chests stand on the first air layer, each with its own draw from r.
        for (int[] sp : spots) chest.accept(new BlockPos(ox + sp[0], g, oz + sp[1]), r.m_188505_());
        // lanterns on the floor at both ends
        put.put(new BlockPos(ox + 1, g, oz + size / 2), Blocks.f_50681_.m_49966_());
        put.put(new BlockPos(ox + size - 2, g, oz + size / 2), Blocks.f_50681_.m_49966_());
        // This spot lies two blocks beyond the vault's minimum-z wall, outside the shell.
        s.vault = new BlockPos(ox + size / 2, g, oz - 2);
    }
}
