package com.lk.electrical68.grid;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The solver proper: builds the wire graph, orders it topologically and propagates power
 * forward, then works out backwards how much of each supply is actually used.
 */
public final class GridSolver {
    private GridSolver() {}

    /** The grid node at a position — a device block entity or a foreign block — or {@code null}. */
    @Nullable public static GridNode node(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        if (s.m_60734_() instanceof com.lk.electrical68.device.HasDeviceType h) {
            if (!h.isNode(s)) return null;
            return level.m_7702_(pos) instanceof com.lk.electrical68.device.DeviceBlockEntity be ? be : null;
        }
        var k = ForeignDevices.kindAt(level, pos, s);
        return k != null ? new ForeignDevices.Node(level, pos, s, k) : null;
    }

    /**
     * A foreign node only outputs on port 1 and only takes input on port 0, matching the two ports
     * GridPorts gives it.
     */
    private static boolean validOut(GridNode n, int port) {
        return n instanceof com.lk.electrical68.device.DeviceBlockEntity be ? be.type().isOutputPort(port) : port == 1;
    }
    private static boolean validIn(GridNode n, int port) {
        return n instanceof com.lk.electrical68.device.DeviceBlockEntity be ? be.type().isInputPort(port) : port == 0;
    }
    private static boolean isTransformer(GridNode n) {
        return n instanceof com.lk.electrical68.device.DeviceBlockEntity be && be.type() == com.lk.electrical68.device.DeviceType.TRANSFORMER;
    }

    /**
     * Device output ports are numbered after the inputs, so subtracting the input count indexes
     * the compute() result. For example, with 2 inputs, port 3 maps to output 1. A foreign node
     * has the single output 0.
     */
    private static int outIndex(GridNode n, int port) {
        return n instanceof com.lk.electrical68.device.DeviceBlockEntity be ? port - be.type().inputs.length : 0;
    }

    /** Pipes need a source with a fluid output AND a target that has fluid ports. */
    private static boolean hoseValid(ServerLevel level, Wire w) {
        if (!(level.m_7702_(w.fromPos) instanceof com.lk.electrical68.device.DeviceBlockEntity be) || !be.type().hasFluidOutput()) return false;
        return GridPorts.describeFluid(level, w.toPos) != null;
    }

    /**
     * Any of these makes the wire a control wire, which is then judged only by controlValid. A
     * wire into a bed from anything but Life Support therefore breaks.
     */
    private static boolean isControl(ServerLevel level, Wire w) {
        if (level.m_7702_(w.fromPos) instanceof com.lk.electrical68.device.DeviceBlockEntity f && f.type().isControlPort(w.fromPort)) return true;
        if (level.m_7702_(w.toPos) instanceof com.lk.electrical68.device.DeviceBlockEntity t && t.type().switchPort() == w.toPort) return true;
        return com.lk.electrical68.device.LifeSupport.isBed(level.m_8055_(w.toPos));
    }

    /** Control wires are valid only from a Generator Switch to a device's switch port,
     *  or from Life Support to a bed. */
    private static boolean controlValid(ServerLevel level, Wire w) {
        if (!(level.m_7702_(w.fromPos) instanceof com.lk.electrical68.device.DeviceBlockEntity f) || !f.type().isControlPort(w.fromPort)) return false;
        if (f.type() == com.lk.electrical68.device.DeviceType.GENERATOR_SWITCH)
            return level.m_7702_(w.toPos) instanceof com.lk.electrical68.device.DeviceBlockEntity t && t.type().switchPort() >= 0 && t.type().switchPort() == w.toPort;
        if (f.type() == com.lk.electrical68.device.DeviceType.LIFE_SUPPORT)
            return w.toPort == 0 && com.lk.electrical68.device.LifeSupport.isBed(level.m_8055_(w.toPos));
        return false;
    }

    /** Fluorescent tubes chain: a wire leaving a tube that isn't fed by a wire is treated
     *  as leaving the wire-fed tube of the same group, if there is one. */
    private static Wire throughFixture(ServerLevel level, GridData data, Wire w) {
        // Pipes are never rerouted. The replacement wire keeps the id, ports, colour and points,
        // and changes only the source position.
        if (!w.hose && level.m_46749_(w.fromPos) && level.m_7702_(w.fromPos) instanceof com.lk.electrical68.device.DeviceBlockEntity d
                && d.type() == com.lk.electrical68.device.DeviceType.FLUORESCENT_TUBE && !data.fedByWire(w.fromPos))
            for (BlockPos p : com.lk.electrical68.device.TubeBlock.group(level, w.fromPos))
                if (!p.equals(w.fromPos) && data.fedByWire(p))
                    return new Wire(w.id, w.owner, w.color, p, w.fromPort, w.toPos, w.toPort, w.points, w.invis, w.hose);
        return w;
    }

    /** Recompute everything connected. */
    public static void solve(ServerLevel level, GridData data) {
        // 1. Membership + adjacency.
        long now = level.m_46467_();
        // Seconds since the last solve, at 20 ticks per second and capped at 5; the first solve
        // counts as 1. For example, 40 ticks gives 2.0.
        double dt = data.lastSolve < 0 ? 1.0 : Math.min(5.0, (now - data.lastSolve) / 20.0);
        data.lastSolve = now;
        Map<BlockPos, GridNode> nodes = new HashMap<>();
        Map<BlockPos, List<Wire>> incoming = new HashMap<>();
        Map<BlockPos, List<Wire>> outgoing = new HashMap<>();
        List<Wire> broken = new ArrayList<>();
        Map<Long, BlockPos> brokenDrop = new HashMap<>();
        for (Wire w0 : data.wires()) {
            Wire w = throughFixture(level, data, w0);
            if (w.hose) {
                // Pipes bypass the node graph; only their endpoints are checked.
                if (level.m_46749_(w.fromPos) && level.m_46749_(w.toPos) && !hoseValid(level, w)) {
                    broken.add(w);
                    brokenDrop.put(w.id, w.fromPos);
                }
                continue;
            }
            // Only wires with both ends loaded are checked.
            if (level.m_46749_(w.fromPos) && level.m_46749_(w.toPos)) {
                if (isControl(level, w)) {
                    if (!controlValid(level, w)) { broken.add(w);
                        // The drop position is the far end when the source is a device, and the
                        // source end otherwise.
                        brokenDrop.put(w.id, level.m_7702_(w.fromPos) instanceof com.lk.electrical68.device.DeviceBlockEntity ? w.toPos : w.fromPos); }
                    continue;
                }
                GridNode from = nodes.computeIfAbsent(w.fromPos, p -> node(level, p));
                GridNode to = nodes.computeIfAbsent(w.toPos, p -> node(level, p));
                // Wires with a missing end or an invalid port break.
                if (from == null || to == null || !validOut(from, w.fromPort) || !validIn(to, w.toPort)) {
                    broken.add(w);
                    // The drop goes at the source end when the source is missing, otherwise at the
                    // target end.
                    brokenDrop.put(w.id, from == null ? w.fromPos : w.toPos);
                } else { outgoing.computeIfAbsent(w.fromPos, k -> new ArrayList<>()).add(w);
                         incoming.computeIfAbsent(w.toPos, k -> new ArrayList<>()).add(w); }
            }
        }
        nodes.values().removeIf(Objects::isNull); // positions that hold no node
        for (Wire w : broken) data.removeWire(w.id, brokenDrop.get(w.id), null);
        // Nodes enter the map only through wires, so only a broken wire can leave a node with no
        // valid wire. Such nodes are dropped here.
        if (!broken.isEmpty()) nodes.keySet().removeIf(p -> !incoming.containsKey(p) && !outgoing.containsKey(p));

        // 2. In-degrees: wires from known nodes, self-loops ignored.
        Map<BlockPos, Integer> indeg = new HashMap<>();
        for (BlockPos p : nodes.keySet()) indeg.put(p, 0);
        // Self-loops and wires from outside the graph don't count, so a node wired to itself can
        // still start the order.
        for (var e : incoming.entrySet()) if (nodes.containsKey(e.getKey())) {
            int c = 0;
            for (Wire w : e.getValue()) if (nodes.containsKey(w.fromPos) && !w.fromPos.equals(w.toPos)) c++;
            indeg.put(e.getKey(), c);
        }

        // 3. Topological order (Kahn's algorithm).
        Deque<BlockPos> queue = new ArrayDeque<>();
        for (var e : indeg.entrySet()) if (e.getValue() == 0) queue.add(e.getKey());
        List<BlockPos> order = new ArrayList<>(nodes.size());
        Set<BlockPos> done = new HashSet<>();
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // A node can be queued more than once, through parallel wires or a self-loop driving
            // its count below zero. It is placed only once.
            if (!done.add(p)) continue;
            order.add(p);
            for (Wire w : outgoing.getOrDefault(p, List.of())) {
                if (!nodes.containsKey(w.toPos)) continue;
                int dd = indeg.merge(w.toPos, -1, Integer::sum);
                if (dd <= 0) queue.add(w.toPos);
            }
        }
        // Nodes on or behind a cycle were never reached: they go last.
        for (BlockPos p : nodes.keySet()) if (!done.contains(p)) order.add(p);

        // 4. Forward pass: each node gets the outputs of its sources, capped per wire.
        Map<BlockPos, int[]> ins = new HashMap<>();
        Map<BlockPos, int[]> outs = new HashMap<>();
        int wireCap = com.lk.electrical68.E68Config.safe(com.lk.electrical68.E68Config.WIRE_CAPACITY, 1000);
        // Nodes fed by a battery, directly or through other nodes.
        Set<BlockPos> batteryFed = new HashSet<>();
        // Both sets are rebuilt from scratch in step 6.
        data.poweredLights.clear(); data.poweredSafeZones.clear();
        for (BlockPos p : order) {
            GridNode n = nodes.get(p);
            boolean fed = false;
            // A node is battery-fed if any incoming wire comes from a battery or a battery-fed
            // node. Sources come earlier in the order, so they are decided first.
            for (Wire w : incoming.getOrDefault(p, List.of()))
                if (batteryFed.contains(w.fromPos) || nodes.get(w.fromPos) instanceof com.lk.electrical68.device.DeviceBlockEntity sb && sb.type().isBattery()) { fed = true; }
            if (fed) batteryFed.add(p);
            if (n instanceof com.lk.electrical68.device.DeviceBlockEntity db && db.type().isBattery()) db.batteryFedByBattery = fed;
            // Wires into a port beyond the node's input count are ignored.
            int[] in = new int[n.inputCount()];
            for (Wire w : incoming.getOrDefault(p, List.of())) {
                GridNode src = nodes.get(w.fromPos); int[] o = outs.get(w.fromPos);
                if (src == null || o == null) continue;
                int oi = outIndex(src, w.fromPort);
                if (oi >= 0 && oi < o.length && w.toPort < in.length) {
                    // A wire carries at most wireCap, except between two transformers.
                    int carried = o[oi];
                    if (wireCap > 0 && carried > wireCap && !(isTransformer(src) && isTransformer(n))) carried = wireCap;
                    in[w.toPort] += carried;
                }
            }
            ins.put(p, in);
            outs.put(p, n.compute(in, data.isOverridden(p), data));
        }

        // 5. Backward pass: how much of each output and input is actually used.
        Map<BlockPos, int[]> usedIn = new HashMap<>();
        // Reverse order means each target's usedIn is known before its sources. Targets without
        // one, such as cycle members met early, add nothing.
        for (int i = order.size() - 1; i >= 0; i--) {
            BlockPos p = order.get(i);
            GridNode n = nodes.get(p); int[] o = outs.get(p);
            int[] usedOut = new int[o.length];
            for (Wire w : outgoing.getOrDefault(p, List.of())) {
                int[] ui = usedIn.get(w.toPos);
                int oi = outIndex(n, w.fromPort);
                if (ui != null && oi >= 0 && oi < o.length && w.toPort < ui.length) {
                    // Each source takes its share from what is left of the port's use.
                    int credit = Math.min(ui[w.toPort], o[oi]);
                    usedOut[oi] += credit;
                    ui[w.toPort] -= credit;
                }
            }
            int[] in = ins.get(p);
            int totalIn = 0; for (int v : in) totalIn += v;
            int down = 0; for (int u : usedOut) down += u;
            // Nodes that supply their own outputs take only their own draw from the inputs.
            int used = n.suppliesOwnOutputs() ? Math.min(totalIn, n.draw())
                    : Math.min(totalIn, n.draw() + down);
            int[] ui = new int[in.length];
            if (totalIn > 0 && used > 0) {
                int left = used;
                // The use is split across inputs in proportion, rounded down, and the remainder is
                // handed out in port order up to each input's supply. For example, using 5 of
                // inputs [3,4] gives [2,2], then [3,2].
                for (int k = 0; k < in.length; k++) { ui[k] = (int) Math.floor(used * (in[k] / (double) totalIn)); left -= ui[k]; }
                for (int k = 0; k < in.length && left > 0; k++) { int add = Math.min(in[k] - ui[k], left); ui[k] += add; left -= add; }
            }
            usedIn.put(p, ui);
            // postSolve receives dt so effects can scale with the elapsed time.
            n.postSolve(usedOut, dt);
        }

        // 6. Apply results and record powered lights and safe zones.
        for (BlockPos p : order) {
            GridNode n = nodes.get(p);
            n.applyResult(data);
            if (n instanceof com.lk.electrical68.device.DeviceBlockEntity be && be.type().isLight() && be.isPowered())
                data.poweredLights.add(p);
            if (n instanceof com.lk.electrical68.device.DeviceBlockEntity dev && dev.type() == com.lk.electrical68.device.DeviceType.SAFE_ZONE_GENERATOR && dev.isPowered())
                data.poweredSafeZones.add(p);
        }
        // Nodes from the previous solve that are gone now are reset if loaded. Unloaded ones are
        // not reset, and they drop out of data.nodes below.
        for (BlockPos p : data.nodes) if (!nodes.containsKey(p) && level.m_46749_(p)) {
            if (level.m_7702_(p) instanceof com.lk.electrical68.device.DeviceBlockEntity be) be.resetPower(data);
            // A node that left the graph loses its power state; a foreign one is re-enforced.
            Boolean was = data.foreignPowered.remove(p);
            data.foreignIn.remove(p); data.foreignOut.remove(p);
            if (was != null) { ForeignDevices.enforce(level, data, p);
                // Clients hear of the change only if the foreign node had been powered.
                if (was) com.lk.electrical68.network.PoweredSyncPacket.update(level, p, false); }
        }
        data.nodes = new HashSet<>(nodes.keySet());
    }

    /** {@code [produced, used, charge, capacity]} over the given positions. */
    public static int[] totals(ServerLevel level, Collection<BlockPos> positions) {
        // Storage counts toward charge and capacity only, never toward used. Charge and capacity
        // are summed as doubles and rounded once.
        int produced = 0, used = 0; double charge = 0, cap = 0;
        for (BlockPos p : positions) if (level.m_7702_(p) instanceof com.lk.electrical68.device.DeviceBlockEntity be) {
            var t = be.type();
            if (t.cat == com.lk.electrical68.device.DeviceType.Cat.SOURCE) produced += be.getProduction();
            else if (t.cat != com.lk.electrical68.device.DeviceType.Cat.STORAGE) used += be.draw();
            if (t.cat == com.lk.electrical68.device.DeviceType.Cat.STORAGE) { charge += be.getCharge(); cap += be.batteryCapacity(); }
        }
        return new int[]{produced, used, (int) Math.round(charge), (int) Math.round(cap)};
    }
}
