/*
 * Carries four floats and two flags from server to client. The buffer constructor reads them in
 * exactly the order encode writes them, so both sequences must change together. On the client,
 * handle gives level to DrugVisuals and the whole packet to WeedMoodles.
 */
package com.lk.thermal68.net;

import com.lk.thermal68.client.DrugVisuals;
import com.lk.thermal68.client.WeedMoodles;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: current intoxication, plus CBD, tolerance, lungs and the edible/green flags. */
public final class IntoxPacket {
    public final float level;
    public final float cbd, tolerance, lungs;
    public final boolean edible, green;

    public IntoxPacket(float level, float cbd, float tolerance, float lungs, boolean edible, boolean green) {
        this.level = level; this.cbd = cbd; this.tolerance = tolerance; this.lungs = lungs;
        this.edible = edible; this.green = green;
    }
    public IntoxPacket(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in field order: level, cbd,
        // tolerance, lungs, edible, green.
        this(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean());
    }
    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(level);
        buf.writeFloat(cbd); buf.writeFloat(tolerance); buf.writeFloat(lungs);
        buf.writeBoolean(edible); buf.writeBoolean(green);
    }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Both client calls run together inside one client-only task; on a dedicated server
        // nothing runs.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            DrugVisuals.setIntoxication(level);
            WeedMoodles.receive(this);
        });
        ctx.get().setPacketHandled(true);
    }
}
