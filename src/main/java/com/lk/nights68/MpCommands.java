package com.lk.nights68;

import com.lk.nights68.net.NightsNetwork;
import com.mojang.brigadier.ParseResults;

import java.lang.reflect.Method;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The multiplayer commands of the KubeJS economy scripts (/casino, /ah and /bounty): keeps
 * the scripts' /mpcommands gate in step with the world's setting, and the setting in step
 * with the gate when an op types /mpcommands on|off.
 */
public final class MpCommands {
    /**
     * The gate value last sent. Null means nothing has been sent since the server started, so the
     * next push() always runs.
     */
    @Nullable
    private static Boolean pushed;
    /**
     * Set while push() runs its own command, so command() does not treat that command as one typed
     * by an op.
     */
    private static boolean pushing;

    private MpCommands() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(MpCommands::started);
        MinecraftForge.EVENT_BUS.addListener(MpCommands::command);
    }

    private static void started(ServerStartedEvent e) {
        pushed = null;
        MinecraftServer server = e.getServer();
        WorldSettings w = WorldSettings.server;
        if (w == null) return;
        if (w.mpUnknown) {
            // The setting is unknown for this world: adopt the gate stored in the server's persistent data.
            Boolean old = readGate(server);
            // With no stored data the setting stays unknown and nothing is pushed.
            if (old == null) return;
            w.mpCommands = old;
            w.mpUnknown = false;
            pushed = old;
            WorldSettings.save(server);
            NightsNetwork.sendAll(server);
        } else push(server);
    }

    /**
     * Runs /mpcommands on|off so the scripts match the setting. Does nothing when the command
     * does not exist or the current value was already pushed.
     */
    public static void push(MinecraftServer server) {
        WorldSettings w = WorldSettings.server;
        if (server == null || w == null || w.mpUnknown) return;
        if (pushed != null && pushed == w.mpCommands) return;
        // When the command is not registered, pushed is left as it was, so a later call tries
        // again.
        if (server.m_129892_().m_82094_().getRoot().getChild("mpcommands") == null) return;
        pushed = w.mpCommands;
        pushing = true;
        try {
            server.m_129892_().m_230957_(
                    server.m_129893_().m_81324_(), "mpcommands " + (w.mpCommands ? "on" : "off"));
        } finally {
            pushing = false;
        }
        refresh(server);
    }

    /** The in-game command itself: both ways of typing it, op-gated, persisted and synced. */
    private static void command(CommandEvent e) {
        if (pushing) return;
        ParseResults<CommandSourceStack> parse = e.getParseResults();
        // Accepts the command with or without a slash and with any run of spaces: "/mpcommands
        // off" splits to [mpcommands, off].
        String in = parse.getReader().getString().trim();
        if (in.startsWith("/")) in = in.substring(1);
        String[] words = in.split("\\s+");
        if (words.length != 2 || !words[0].equals("mpcommands")
                || (!words[1].equals("on") && !words[1].equals("off"))) return;
        CommandSourceStack src = parse.getContext().getSource();
        WorldSettings w = WorldSettings.server;
        if (w == null || !src.m_6761_(2)) return;
        boolean on = words[1].equals("on");
        // The event is not cancelled, so the command itself still runs. This only records the
        // choice.
        w.mpCommands = on;
        w.mpUnknown = false;
        // Marks the value as pushed so push() does not send the same command again.
        pushed = on;
        MinecraftServer server = src.m_81377_();
        WorldSettings.save(server);
        NightsNetwork.sendAll(server);
        // Re-send the command trees on the next tick, once this command has run.
        server.m_6937_(new TickTask(server.m_129921_() + 1, () -> refresh(server)));
    }

    /** Re-sends every player their command tree. */
    private static void refresh(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            server.m_129892_().m_82095_(p);
        }
    }

    @Nullable
    private static Boolean readGate(MinecraftServer server) {
        try {
            for (Method m : server.getClass().getMethods()) {
                // The first public no-argument method whose name ends in getPersistentData and
                // that returns a CompoundTag decides the result.
                if (m.getParameterCount() != 0 || !m.getName().endsWith("getPersistentData")
                        || !CompoundTag.class.isAssignableFrom(m.getReturnType())) continue;
                CompoundTag t = (CompoundTag) m.invoke(server);
                // Empty data means unknown (null). Data without the key means the gate is off.
                if (t == null || t.m_128456_()) return null;
                if (!t.m_128441_("mp_commands_gate")) return false;
                // Spaces are removed first, so both "enabled":true and "enabled": true count as
                // on.
                return t.m_128461_("mp_commands_gate").replace(" ", "").contains("\"enabled\":true");
            }
        } catch (Throwable ignored) {
        }
        // No matching method, or any failure, leaves the gate unknown.
        return null;
    }
}
