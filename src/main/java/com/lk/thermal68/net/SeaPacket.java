/*
 * Carries the air meter, a variable-length list of moodle rows and seven floats from server to
 * client. encode writes air, max, a row count, then each row's id, level, title, line count and
 * lines, then exactly seven floats; the buffer constructor reads the same sequence. hashCode
 * combines all of this but groups air into steps of 20.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.SeaClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the air meter, the moodle rows and seven flow rates. */
public final class SeaPacket {
    public final int air, max;
    public final List<TraumaPacket.M> moodles;
    /** Seven flow rates; all zeroes when none are given. */
    public final float[] flow;

    public SeaPacket(int air, int max, List<TraumaPacket.M> moodles, float[] flow) {
        this.air = air; this.max = max; this.moodles = moodles;
        // A null flow becomes seven zeros, so encode and hashCode always have an array to read.
        this.flow = flow == null ? new float[7] : flow;
    }

    public SeaPacket(FriendlyByteBuf buf) {
        this.air = buf.m_130242_();
        this.max = buf.m_130242_();
        int n = buf.m_130242_();
        this.moodles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The string limits 64, 128 and 256 for id, title and lines are mirrored in encode and
            // must stay paired.
            String id = buf.m_130136_(64);
            int level = buf.m_130242_();
            String title = buf.m_130136_(128);
            int nl = buf.m_130242_();
            List<String> lines = new ArrayList<>();
            for (int j = 0; j < nl; j++) lines.add(buf.m_130136_(256));
            moodles.add(new TraumaPacket.M(id, level, title, lines));
        }
        this.flow = new float[7];
        // flow was just created with length 7, so exactly seven floats are read, matching what
        // encode writes.
        for (int i = 0; i < flow.length; i++) flow[i] = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(air);
        buf.m_130130_(max);
        buf.m_130130_(moodles.size());
        for (TraumaPacket.M m : moodles) {
            buf.m_130072_(m.id(), 64);
            buf.m_130130_(m.level());
            buf.m_130072_(m.title(), 128);
            buf.m_130130_(m.lines().size());
            for (String l : m.lines()) buf.m_130072_(l, 256);
        }
        // The loop always writes seven floats, padding a shorter array with zeros and dropping
        // anything past index 6.
        for (int i = 0; i < 7; i++) buf.writeFloat(i < flow.length ? flow[i] : 0f);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SeaClient.receive(this));
    }

    @Override
    public int hashCode() {
        // air / 20 is integer division, so air values 40 and 59 hash alike while 39 differs. flow
        // is hashed by its contents, and the moodles list by its records.
        return Objects.hash(air / 20, max, moodles, Arrays.hashCode(flow));
    }
}
