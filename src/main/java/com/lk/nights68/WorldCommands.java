package com.lk.nights68;

import com.lk.electrical68.chat.ChatSystem;
import com.lk.nights68.net.NightsNetwork;
import com.lk.nights68.net.WorldEditPacket;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The /68world command (operators): with no argument it opens the world settings editor, with a
 * setting it shows that setting, and with a setting and a value it changes that one setting and
 * re-applies the world's settings.
 */
public final class WorldCommands {
    private WorldCommands() {}

    /** Short names used in messages elsewhere, to their keys in 68world.properties. */
    private static final Map<String, String> ALIASES = Map.of(
            "chat", "chatSystem", "infected", "infectedSpawning");

    /**
     * Fixed once the world exists, as the editor keeps them too: the starting sub-season and the
     * world's shape.
     */
    private static final Set<String> FIXED = Set.of(
            "startingSubSeason", "deepOceans", "deepWorld", "abyssWorld", "skyAdd");

    public static void register(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("68world")
                .requires(s -> s.m_6761_(2))
                .executes(WorldCommands::open)
                .then(Commands.m_82129_("setting", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(names(), b))
                        .executes(WorldCommands::show)
                        .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                .executes(WorldCommands::set))));
    }

    /** Every setting's key plus the short names, for suggestions. */
    private static Set<String> names() {
        Set<String> out = new TreeSet<>(WorldSettings.toProperties(new WorldSettings()).stringPropertyNames());
        out.addAll(ALIASES.keySet());
        return out;
    }

    /** The properties key a typed name stands for (any letter case), or null. */
    private static String key(String typed) {
        String alias = ALIASES.get(typed.toLowerCase(Locale.ROOT));
        if (alias != null) return alias;
        for (String k : WorldSettings.toProperties(new WorldSettings()).stringPropertyNames())
            if (k.equalsIgnoreCase(typed)) return k;
        return null;
    }

    private static int open(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        if (WorldSettings.server == null) return fail(c, "The world settings aren't loaded yet.");
        NightsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), WorldEditPacket.open(WorldSettings.server));
        return 1;
    }

    private static int show(CommandContext<CommandSourceStack> c) {
        WorldSettings w = WorldSettings.server;
        if (w == null) return fail(c, "The world settings aren't loaded yet.");
        String key = key(StringArgumentType.getString(c, "setting"));
        if (key == null) return fail(c, "No setting called " + StringArgumentType.getString(c, "setting") + ".");
        String now = WorldSettings.toProperties(w).getProperty(key, "unknown");
        c.getSource().m_288197_(() -> Component.m_237113_(key + " = " + now).m_130940_(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> c) {
        WorldSettings old = WorldSettings.server;
        if (old == null) return fail(c, "The world settings aren't loaded yet.");
        String key = key(StringArgumentType.getString(c, "setting"));
        if (key == null) return fail(c, "No setting called " + StringArgumentType.getString(c, "setting") + ".");
        if (FIXED.contains(key)) return fail(c, key + " is fixed once the world exists.");
        // The value goes through the file format, so it is parsed and clamped as the file is.
        Properties p = WorldSettings.toProperties(old);
        p.setProperty(key, StringArgumentType.getString(c, "value").trim());
        WorldSettings n = WorldSettings.fromProperties(p);
        // A new season length rescales the running year, as the editor does.
        int days = n.seasonDays;
        n.seasonDays = old.seasonDays;
        WorldSettings.server = n;
        MinecraftServer server = c.getSource().m_81377_();
        if (days != old.seasonDays) WorldSettings.changeSeasonLength(server, days);
        applyAll(server);
        String now = WorldSettings.toProperties(WorldSettings.server).getProperty(key, "unknown");
        c.getSource().m_288197_(() -> Component.m_237113_(key + " set to " + now).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int fail(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_81352_(Component.m_237113_(text));
        return 0;
    }

    /**
     * Re-applies the installed settings (WorldSettings.server) to the running world: saves them,
     * hands each subsystem its values and sends them to every player.
     */
    public static void applyAll(MinecraftServer server) {
        WorldSettings w = WorldSettings.server;
        if (server == null || w == null) return;
        WorldSettings.save(server);
        SpawnRate.apply(w.mobRate);
        WorldSettings.applySeasons(w, false);
        Dwellers.apply(server);
        Crops.apply(w);
        WeatherTweaks.apply(server);
        SleepRules.fixGameRule(server, w);
        MpCommands.push(server);
        ChatSystem.apply(server);
        CommandToggles.resend(server);
        NightsNetwork.sendAll(server);
    }
}
