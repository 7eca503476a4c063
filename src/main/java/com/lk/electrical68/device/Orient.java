package com.lk.electrical68.device;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Placement frame helpers: FACE (floor/wall/ceiling) and FACING turn points,
 * offsets and shapes authored facing north into the placed orientation.
 */
public final class Orient {
    private Orient() {}

    /**
     * States without the property are treated as floor-mounted.
     */
    public static AttachFace face(BlockState state) {
        return state.m_61138_(BlockStateProperties.f_61376_)
                ? state.m_61143_(BlockStateProperties.f_61376_) : AttachFace.FLOOR;
    }

    /**
     * States without the property are treated as facing north, which is the authored frame.
     */
    public static Direction facing(BlockState state) {
        return state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_) : Direction.NORTH;
    }

    private static int steps(Direction dir) {
        return switch (dir) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            // NORTH, UP and DOWN need no turn.
            default -> 0;
        };
    }

    /**
     * A model-coordinate point (base north, 0..16 pixels) in block-local space
     * (0..1), turned by the state's face and facing.
     */
    public static Vec3 local(BlockState state, double px, double py, double pz) {
        // Pixels are centred on the block before rotating, so turns pivot around the block centre.
        // For example, px 16 becomes 0.5, rotates, then shifts back into the 0..1 range.
        return rotate(face(state), facing(state),
                px / 16 - 0.5, py / 16 - 0.5, pz / 16 - 0.5).m_82520_(0.5, 0.5, 0.5);
    }

    public static Vec3 local(BlockState state, Vec3 pixel) {
        return local(state, pixel.f_82479_, pixel.f_82480_, pixel.f_82481_);
    }

    /** One model-coordinate point rotated into world space at the given block position. */
    public static Vec3 world(BlockPos pos, BlockState state, Vec3 pixel) {
        return local(state, pixel).m_82520_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** Frame-space point (block units, centred at 0) into world space: face rolls the
     *  floor frame, then whole steps of facing() turn it to the right of north. */
    public static Vec3 rotate(AttachFace face, Direction facing,
            double x, double y, double z) {
        // A wall mount rolls the floor frame a quarter turn: y takes z and z takes -y. A point at
        // y -0.5 ends at z 0.5.
        if (face == AttachFace.WALL) {
            double ny = z, nz = -y;
            y = ny; z = nz;
        } else if (face == AttachFace.CEILING) {
            // Flipping both y and z is a half turn, not a mirror, so shapes keep their handedness.
            y = -y;
            z = -z;
        }
        for (int i = 0, n = steps(facing); i < n; i++) {
            // One quarter turn per step. An authored north point (0, 0, -0.5) becomes (0.5, 0, 0)
            // after one step (EAST) and (0, 0, 0.5) after two (SOUTH).
            double nx = -z, nz = x;
            x = nx; z = nz;
        }
        return new Vec3(x, y, z);
    }

    /** Screen "up" from the placement frame: UP on the floor, DOWN on the ceiling,
     *  the facing on a wall. */
    public static Direction up(BlockState state) {
        return switch (face(state)) {
            case FLOOR -> Direction.UP;
            case CEILING -> Direction.DOWN;
            default -> facing(state);
        };
    }

    /** A block offset authored from base north, turned by the facing only. */
    public static BlockPos partOffset(BlockState state, int[] offset) {
        // The offset rotates about the master, not the block centre, and the face is ignored.
        Vec3 v = rotate(AttachFace.FLOOR, facing(state), offset[0], offset[1], offset[2]);
        // Rounding returns whole blocks even though the rotation works in doubles.
        return new BlockPos((int) Math.round(v.f_82479_), (int) Math.round(v.f_82480_),
                (int) Math.round(v.f_82481_));
    }

    /** Multiblock footprint in world space: master + rotated parts. */
    public static List<BlockPos> partPositions(BlockPos master, BlockState state,
            int[][] parts) {
        List<BlockPos> list = new ArrayList<>();
        for (int[] offset : parts) list.add(master.m_121955_(partOffset(state, offset)));
        return list;
    }

    /** Pixel box (from,to) in the model frame, rotated to block-local space. */
    public static VoxelShape shape(BlockState state, double[] box) {
        Vec3 a = local(state, box[0], box[1], box[2]);
        Vec3 b = local(state, box[3], box[4], box[5]);
        // Rotation can swap which corner is smaller, so every axis is re-sorted. A box at x 0..4
        // turned one step ends with its z range taken from -x.
        AABB aabb = new AABB(
                Math.min(a.f_82479_, b.f_82479_), Math.min(a.f_82480_, b.f_82480_),
                Math.min(a.f_82481_, b.f_82481_), Math.max(a.f_82479_, b.f_82479_),
                Math.max(a.f_82480_, b.f_82480_), Math.max(a.f_82481_, b.f_82481_));
        return Shapes.m_83064_(aabb);
    }
}
