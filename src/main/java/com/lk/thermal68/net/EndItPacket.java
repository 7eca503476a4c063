package com.lk.thermal68.net;

import com.lk.nights68.WorldSettings;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.medical.EndIt;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: asks the server to begin the end-it sequence for the
 * living sender. Everything after that runs server-side in
 * {@link com.lk.thermal68.medical.EndIt}.
 */
public final class EndItPacket {

    /**
     * No payload: the request itself is the message, so both constructors and encode are empty.
     */
    public EndItPacket() {
    }

    public EndItPacket(FriendlyByteBuf b) {
    }

    public void encode(FriendlyByteBuf b) {
    }

    public void handle(Supplier<NetworkEvent.Context> c) {
        var ctx = c.get();
        ServerPlayer p = ctx.getSender();
        // Marked handled before the checks, so refused requests are still consumed.
        ctx.setPacketHandled(true);
        // A missing or dead sender is ignored.
        if (p == null || !p.m_6084_()) {
            return;
        }
        // no settings yet: allowed; only an explicit off refuses
        WorldSettings s = WorldSettings.server;
        if (s != null && !s.endIt) {
            return;
        }
        EndIt.start(p);
    }

    /* ---- Prototype Pain bridge (no compile-time dependency) ---- */

    /**
     * If Prototype Pain is installed, kills the player through its health
     * capability via reflection. Returns whether that worked: when the mod is
     * absent or its API renamed, it returns false so the caller can fall back
     * to /kill.
     */
    public static boolean ppGiveUp(ServerPlayer p) {
        // record the game time of the give-up
        p.getPersistentData().m_128356_("e68_gaveup", p.m_9236_().m_46467_());
        // The class is looked up by name each call, so Prototype Pain need not exist at compile
        // time. A missing class, field or method, or a throw from killPlayer, lands in the catch
        // and returns false. The give-up time above is stored even then.
        try {
            var cap = (Capability<?>) Class
                    .forName("net.adinvas.prototype_pain.PlayerHealthProvider")
                    .getField("PLAYER_HEALTH_DATA").get(null);
            Object data = p.getCapability(cap).orElse(null);
            if (data == null) {
                return false;
            }
            data.getClass().getMethod("killPlayer",
                    ServerPlayer.class, boolean.class)
                    .invoke(data, p, true);
            // true is returned whenever killPlayer ran, including when the direct kill was needed.
            if (p.m_6084_()) {
                // still alive after Prototype Pain's kill: kill directly
                p.m_6074_();
            }
            return true;
        } catch (Throwable t) {
            Thermal68.LOGGER.debug("68 Thermal: Prototype Pain give-up not found, using /kill ({})",
                    t.toString());
            return false;
        }
    }
}
