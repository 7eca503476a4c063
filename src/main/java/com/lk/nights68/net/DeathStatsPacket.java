/*
 * Sends a list of two-string rows, a score and a rank from the server to the client, where handle
 * passes the whole packet to DeathStatsScreen. The buffer constructor reads the fields in the
 * order encode writes them: row count, the row pairs, score, rank.
 */
package com.lk.nights68.net;

import com.lk.nights68.client.DeathStatsScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: run stats, shown in a screen. */
public final class DeathStatsPacket {

    public final List<String[]> rows;   // two strings per row
    public final int score;
    public final String rank;

    public DeathStatsPacket(List<String[]> rows, int score, String rank) {
        this.rows = rows;
        this.score = score;
        this.rank = rank;
    }

    public DeathStatsPacket(FriendlyByteBuf buf) {
        // The row count read from the buffer is clamped to 64, so a large count cannot make the
        // decoder allocate or loop past 64 rows. Each string is read with the same 64 limit that
        // encode passes.
        int size = Math.min(64, buf.m_130242_());
        rows = new ArrayList<>(size);
        for (int i = 0; i < size; i++) rows.add(new String[] { buf.m_130136_(64), buf.m_130136_(64) });
        score = buf.m_130242_();
        rank = buf.m_130136_(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(rows.size());
        for (String[] r : rows) { buf.m_130072_(r[0], 64); buf.m_130072_(r[1], 64); }
        buf.m_130130_(score);
        buf.m_130072_(rank, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        // The screen call is wrapped so it runs only on the client dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeathStatsScreen.show(this));
    }
}
