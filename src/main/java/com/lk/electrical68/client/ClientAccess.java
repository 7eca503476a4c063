package com.lk.electrical68.client;

import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.PowerGate;
import com.lk.electrical68.grid.Wire;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Client-side mirror of the wire graph, fed by packets. */
public final class ClientAccess {
    private ClientAccess() {}

    /**
     * Keyed by wire id. The linked map keeps arrival order for iteration.
     */
    public static final Map<Long, Wire> WIRES = new LinkedHashMap<>();
    /** Pending placement received from the server. */
    public static CompoundTag pending = new CompoundTag();

    public static Collection<Wire> wires() { return WIRES.values(); }

    @Nullable
    public static Wire pickWire(Vec3 eye,
                                Vec3 end,
                                boolean seeInvis) {
        return GridData.pick(WIRES.values(), eye, end, seeInvis);
    }
    /** Foreign powered set, fed by PoweredSyncPacket. */
    public static final Set<BlockPos> POWERED_FOREIGN = PowerGate.CLIENT;

    /** Whether a port already has a cable at either end. */
    public static boolean isPortUsed(BlockPos pos, int port) {
        // This is a linear scan over every wire. A port counts as used whether a wire starts or
        // ends on it.
        for (Wire w : WIRES.values()) {
            if ((w.fromPos.equals(pos) && w.fromPort == port)
                    || (w.toPos.equals(pos) && w.toPort == port)) return true;
        }
        return false;
    }

    public static boolean hasPending() {
        // pending may become null from a packet; only a StartPos key counts as a pending
        // placement.
        return pending != null && pending.m_128441_("StartPos");
    }
}
