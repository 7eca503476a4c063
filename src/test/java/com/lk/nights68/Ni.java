package com.lk.nights68;

import com.lk.start.Start;
import com.lk.start.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Shared bits of the nights68 tests: a second player, the open screen's buttons, settings kept and put back. */
final class Ni {
    private Ni() {}

    /** A second player, Alex, who joins (logs in) the first time he is asked for. */
    static ServerPlayer alex() {
        TestHost.boot();
        ServerPlayer p = Start.server.m_6846_().m_11255_("Alex");
        if (p != null) return p;
        p = Start.server.addPlayer("Alex");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** Runs a command typed by another player. */
    static void as(ServerPlayer p, String command) {
        Start.server.m_129892_().m_230957_(p.createCommandSourceStack(), command);
    }

    /** Presses the button of the open screen whose label starts with the text. */
    static void press(String label) {
        for (GuiEventListener l : Minecraft.m_91087_().f_91080_.m_6702_())
            if (l instanceof AbstractButton b && b.m_6035_().getString().startsWith(label)) {
                b.m_5691_();
                return;
            }
        throw new AssertionError("no button " + label + " on " + Minecraft.m_91087_().f_91080_);
    }

    /** Runs the body, then puts the world settings back as they were and re-applies them. */
    static void keeping(Runnable body) {
        WorldSettings old = WorldSettings.server.copy();
        try {
            body.run();
        } finally {
            WorldSettings.server = old;
            WorldCommands.applyAll(Start.server);
        }
    }
}
