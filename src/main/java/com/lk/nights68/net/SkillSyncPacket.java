/*
 * Sends one player's skill state from the server to the client: two flags, xp and two other long
 * values, two death counts, and a map of node name to rank. Decoding mirrors encode field for
 * field. handle first sets the static SkillTree fields and then, on the client, passes the packet
 * to SkillClient. off() builds the all-zero packet used when the tree is off.
 */
package com.lk.nights68.net;

import com.lk.nights68.client.SkillClient;
import com.lk.nights68.skills.SkillTree;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the player's skill state. */
public final class SkillSyncPacket {

    public final boolean on;
    public final boolean open;
    public final long xp;
    public final long resetIn;
    public final long lastGain;
    public final Map<String, Integer> ranks;
    public final int deaths;
    public final int best;

    /**
     * The parameter order differs from the wire order, where resetIn and lastGain come right after
     * xp. Match arguments by name when calling this constructor.
     */
    public SkillSyncPacket(boolean on, boolean open, long xp, Map<String, Integer> ranks,
            long resetIn, int deaths, int best, long lastGain) {
        this.on = on;
        this.open = open;
        this.xp = xp;
        this.ranks = ranks;
        this.resetIn = resetIn;
        this.deaths = deaths;
        this.best = best;
        this.lastGain = lastGain;
    }

    /** State for when the skill tree is off: nothing owned, all zero. */
    public static SkillSyncPacket off() {
        return new SkillSyncPacket(false, false, 0, new HashMap<>(), 0, 0, 0, 0);
    }

    public SkillSyncPacket(FriendlyByteBuf buf) {
        on = buf.readBoolean();
        open = buf.readBoolean();
        xp = buf.m_130258_();
        resetIn = buf.m_130258_();
        lastGain = buf.m_130258_();
        deaths = buf.m_130242_();
        best = buf.m_130242_();
        // The number of rank entries is clamped to 512. The ranks map is a fresh HashMap filled
        // only from the buffer.
        int n = Math.min(512, buf.m_130242_());
        ranks = new HashMap<>();
        for (int i = 0; i < n; i++) ranks.put(buf.m_130136_(64), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(on);
        buf.writeBoolean(open);
        buf.m_130103_(xp);
        buf.m_130103_(resetIn);
        buf.m_130103_(lastGain);
        buf.m_130130_(deaths);
        buf.m_130130_(best);
        buf.m_130130_(ranks.size());
        // Iteration order does not matter, because each entry is written as a key and then its
        // value and is read back into a map.
        ranks.forEach((k, v) -> {
            buf.m_130072_(k, 64);
            buf.m_130130_(v);
        });
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        // Stats are applied on every side; only the screen update is client-only.
        SkillTree.clientOn = on;
        // Stats are derived from the received ranks rather than sent on the wire, so they always
        // agree with this packet's ranks map.
        SkillTree.clientStats = SkillTree.stats(ranks);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SkillClient.receive(this));
    }
}
