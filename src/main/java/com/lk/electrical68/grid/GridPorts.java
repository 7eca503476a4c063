/*
 * Turns a clicked block into a list of ports placed in world space, for mod devices, recognised
 * foreign devices and foreign fluid containers. describe first redirects any machine part to its
 * master, then builds either two fixed ports for a foreign kind or the device type's declared
 * ports. describeFluid narrows that result to fluid ports, or gives a fluid-handling foreign block
 * entity one fuel input at the middle of its shape. nearest then picks the port closest to a
 * click.
 */
package com.lk.electrical68.grid;

import com.lk.electrical68.device.Orient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves where a device's ports actually sit in the world.
 */
public final class GridPorts {
    private GridPorts() {}

    /** Port index of the single fluid input given to a foreign fluid container. */
    public static final int FOREIGN_FUEL_IN = 100;

    public record Port(int index, String name, boolean input, Vec3 world, boolean fluid) {
        /**
         * Defaults fluid to false; the foreign-device ports in describe are built this way.
         */
        public Port(int index, String name, boolean input, Vec3 world) { this(index, name, input, world, false); }
    }

    /** The device whose panel was clicked, with all its ports resolved to world space. */
    public record Info(BlockPos pos, List<Port> ports, @Nullable com.lk.electrical68.device.DeviceType type,
                       @Nullable com.lk.electrical68.grid.ForeignDevices.Kind foreign) {
        @Nullable
        public com.lk.electrical68.device.DeviceType type() { return type; }

        @Nullable
        public com.lk.electrical68.grid.ForeignDevices.Kind foreign() { return foreign; }
    }

    /** {@code pos} may be any block of a (possibly multi-block) device; the master is resolved. Null for non-devices. */
    @Nullable
    public static Info describe(Level level, BlockPos pos) {
        // A multi-block part stands in for its master; if no master is found, the block is treated
        // as a non-device.
        BlockState s = level.m_8055_(pos);
        if (s.m_60734_() instanceof com.lk.electrical68.device.MachinePartBlock) {
            BlockPos m = com.lk.electrical68.device.MachinePartBlock.master(level, pos);
            if (m == null) return null;
            pos = m;
            s = level.m_8055_(m);
        }
        // Blocks without a device type are only accepted if they are a recognised foreign kind.
        if (!(s.m_60734_() instanceof com.lk.electrical68.device.HasDeviceType h)) {
            com.lk.electrical68.grid.ForeignDevices.Kind k = com.lk.electrical68.grid.ForeignDevices.kindAt(level, pos, s);
            if (k == null) return null;
            List<Port> ports = new ArrayList<>();
            // Foreign devices always get exactly two ports: index 0 as the input and index 1 as
            // the output.
            ports.add(new Port(0, com.lk.electrical68.grid.ForeignDevices.portName(k, 0), true, com.lk.electrical68.grid.ForeignDevices.portWorld(level, pos, s, 0)));
            ports.add(new Port(1, com.lk.electrical68.grid.ForeignDevices.portName(k, 1), false, com.lk.electrical68.grid.ForeignDevices.portWorld(level, pos, s, 1)));
            return new Info(pos.m_7949_(), ports, null, k);
        }
        // A device block whose state is not a node counts as a non-device.
        if (!h.isNode(s)) return null;
        com.lk.electrical68.device.DeviceType t = h.deviceType();
        List<Port> ports = new ArrayList<>();
        for (com.lk.electrical68.device.DeviceType.PortDef d : t.ports()) {
            // Each declared port keeps its index, name, direction and fluid flag; only its local
            // offset is turned into a world position using the block state.
            ports.add(new Port(d.index(), d.name(), d.input(), Orient.world(pos, s, d.local()), d.fluid()));
        }
        return new Info(pos.m_7949_(), ports, t, null);
    }

    /** Fluid-bearing ports of a pipe target: a device's fluid ports, or one fuel input on a foreign fluid container. */
    @Nullable
    public static Info describeFluid(Level level, BlockPos pos) {
        Info dev = describe(level, pos);
        // A non-null type means a mod device, so one with no fluid ports yields null instead of
        // falling through to the tank check below.
        if (dev != null && dev.type() != null) {
            List<Port> fl = new ArrayList<>();
            for (Port p : dev.ports()) if (p.fluid()) fl.add(p);
            return fl.isEmpty() ? null : new Info(dev.pos(), fl, dev.type(), null);
        }
        BlockEntity be = level.m_7702_(pos);
        // Mod device entities and blocks with no block entity are never treated as foreign tanks.
        if (be instanceof com.lk.electrical68.device.DeviceBlockEntity || be == null) return null;
        // The unsided capability is checked first, then every side; any one exposing a fluid
        // handler is enough.
        boolean tank = be.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.FLUID_HANDLER, null).isPresent();
        if (!tank) for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values())
            if (be.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.FLUID_HANDLER, d).isPresent()) { tank = true; break; }
        if (!tank) return null;
        BlockState s = level.m_8055_(pos);
        net.minecraft.world.phys.shapes.VoxelShape sh = s.m_60808_(level, pos);
        // An empty shape falls back to a small fixed box.
        net.minecraft.world.phys.AABB bb = sh.m_83281_() ? new net.minecraft.world.phys.AABB(0.3, 0, 0.3, 0.7, 0.6, 0.7) : sh.m_83215_();
        // The port sits at the box's horizontal centre and half its height, capped at one block: a
        // full cube gives (x+0.5, y+0.5, z+0.5), the fallback box gives y+0.3.
        Vec3 at = new Vec3(pos.m_123341_() + (bb.f_82288_ + bb.f_82291_) / 2, pos.m_123342_() + Math.min(bb.f_82292_, 1) * 0.5, pos.m_123343_() + (bb.f_82290_ + bb.f_82293_) / 2);
        List<Port> one = new ArrayList<>();
        one.add(new Port(FOREIGN_FUEL_IN, "Fuel In", true, at, true));
        return new Info(pos.m_7949_(), one, null, null);
    }

    /** Nearest port to a click among those matching the role filter and a predicate. */
    @Nullable
    public static Port nearest(Info info, Vec3 hit, @Nullable Boolean wantInput, java.util.function.Predicate<Port> allowed) {
        // A null wantInput accepts both directions; with no matching port the result is null.
        Port best = null; double bestD = Double.MAX_VALUE;
        for (Port p : info.ports()) {
            if (wantInput != null && p.input() != wantInput) continue;
            if (!allowed.test(p)) continue;
            // Squared distance ranks ports the same as true distance, and the strict comparison
            // keeps the first of equally near ports.
            double d = p.world().m_82557_(hit);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

}
