// Stand-in for Minecraft's Shapes: makes and joins voxel shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    /** empty */
    public static VoxelShape m_83040_() { return EMPTY; }

    /** block */
    public static VoxelShape m_83144_() { return BLOCK; }

    /** box */
    public static VoxelShape m_83048_(double x0, double y0, double z0, double x1, double y1, double z1) {
        // Skips Minecraft's IllegalArgumentException when a min exceeds its max, and keeps boxes
        // under 1.0E-7 thick, which Minecraft turns into the empty shape.
        return m_83064_(new AABB(x0, y0, z0, x1, y1, z1));
    }

    /** create */
    public static VoxelShape m_83064_(AABB box) { return new VoxelShape(List.of(box)); }

    /** or */
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        // Concatenates the box lists where Minecraft joins the shapes with OR, so overlapping
        // boxes stay separate and are all listed.
        List<AABB> out = new ArrayList<>(a.boxes);
        out.addAll(b.boxes);
        return new VoxelShape(out);
    }

    /** or */
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... more) {
        for (VoxelShape s : more) first = m_83110_(first, s);
        return first;
    }

    /** join: the cells of the grid both shapes' edges make, kept where op says. */
    public static VoxelShape m_83113_(VoxelShape a, VoxelShape b, BooleanOp op) {
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>(), zs = new TreeSet<>();
        for (VoxelShape s : List.of(a, b)) {
            for (AABB box : s.boxes) {
                xs.add(box.f_82288_);
                xs.add(box.f_82291_);
                ys.add(box.f_82289_);
                ys.add(box.f_82292_);
                zs.add(box.f_82290_);
                zs.add(box.f_82293_);
            }
        }
        Double[] x = xs.toArray(new Double[0]), y = ys.toArray(new Double[0]), z = zs.toArray(new Double[0]);
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i + 1 < x.length; i++)
            for (int j = 0; j + 1 < y.length; j++)
                for (int k = 0; k + 1 < z.length; k++) {
                    double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
                    if (op.m_82701_(inside(a, cx, cy, cz), inside(b, cx, cy, cz)))
                        out.add(new AABB(x[i], y[j], z[k], x[i + 1], y[j + 1], z[k + 1]));
                }
        return new VoxelShape(out);
    }

    private static boolean inside(VoxelShape s, double x, double y, double z) {
        for (AABB b : s.boxes)
            if (x >= b.f_82288_ && x < b.f_82291_ && y >= b.f_82289_ && y < b.f_82292_ && z >= b.f_82290_ && z < b.f_82293_) return true;
        return false;
    }
}
