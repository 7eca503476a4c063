// Stand-in for Minecraft's Direction: the six directions, their steps, axes and planes.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN(0, -1, 0, -1, "down"), UP(0, 1, 0, -1, "up"), NORTH(0, 0, -1, 2, "north"),
    SOUTH(0, 0, 1, 0, "south"), WEST(-1, 0, 0, 1, "west"), EAST(1, 0, 0, 3, "east");

    private final int dx, dy, dz, data2d;
    private final String name;

    Direction(int dx, int dy, int dz, int data2d, String name) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.data2d = data2d;
        this.name = name;
    }

    /** getStepX */
    public int m_122429_() { return dx; }

    /** getStepY */
    public int m_122430_() { return dy; }

    /** getStepZ */
    public int m_122431_() { return dz; }

    /** getNormal */
    public Vec3i m_122436_() { return new Vec3i(dx, dy, dz); }

    /** get3DDataValue */
    public int m_122411_() { return ordinal(); }

    /** getAxis */
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

    /** get2DDataValue */
    public int m_122416_() { return data2d; }

    /** getOpposite */
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }

    /** getClockWise */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise */
    public Direction m_122428_() { return m_122427_().m_122424_(); }

    /** toYRot */
    public float m_122435_() { return (data2d & 3) * 90; }

    /** from3DDataValue */
    public static Direction m_122376_(int i) { return values()[Math.floorMod(i, 6)]; }

    /** from2DDataValue */
    public static Direction m_122407_(int i) {
        // Negative values wrap with floorMod here, so -1 gives EAST, unlike Minecraft, whose
        // absolute remainder gives WEST. from3DDataValue above differs the same way.
        for (Direction d : Plane.HORIZONTAL) if (d.data2d == Math.floorMod(i, 4)) return d;
        return NORTH;
    }

    /** fromYRot */
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }

    /** getNearest */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        // A zero vector gives DOWN in this stub, unlike Minecraft, which starts from NORTH and
        // returns it.
        double most = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > most) {
                most = dot;
                best = d;
            }
        }
        return best;
    }

    /** orderedByNearest */
    public static Direction[] m_122382_(Entity entity) {
        Vec3 look = entity.m_20154_();
        Direction[] out = values().clone();
        Arrays.sort(out, Comparator.comparingDouble(d -> -(look.f_82479_ * d.dx + look.f_82480_ * d.dy + look.f_82481_ * d.dz)));
        return out;
    }

    @Override
    public String toString() { return name; }

    public enum Axis {
        X, Y, Z;

        /** isHorizontal */
        public boolean m_122479_() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
