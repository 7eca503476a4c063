/*
 * Sends an action code and a node name from the client to the server, where handle dispatches them
 * to Skills for the sending player. send is the client-side entry point, and the action codes are
 * the BUY, RESET and REFRESH constants.
 */
package com.lk.nights68.net;

import com.lk.nights68.skills.Skills;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: buy a node, reset your tree, or request a fresh sync. */
public final class SkillActionPacket {

    public static final int BUY = 0;
    public static final int RESET = 1;
    public static final int REFRESH = 2;

    public final int action;
    public final String node;

    public SkillActionPacket(int action, String node) {
        this.action = action;
        this.node = node;
    }

    public SkillActionPacket(FriendlyByteBuf buf) {
        action = buf.m_130242_();
        node = buf.m_130136_(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130072_(node, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        ctx.get().setPacketHandled(true);
        // The packet is marked handled before this check, so a request with no sender, or one that
        // arrives while the skill system is off, is dropped silently.
        if (p == null || !Skills.on()) return;
        switch (action) {
            case BUY -> Skills.buy(p, node);
            case RESET -> Skills.reset(p, false);
            // Any code other than BUY or RESET falls through to a sync, including REFRESH and any
            // unknown value.
            default -> Skills.sync(p, false);
        }
    }

    public static void send(int action, String node) {
        NightsNetwork.CHANNEL.sendToServer(new SkillActionPacket(action, node));
    }
}
