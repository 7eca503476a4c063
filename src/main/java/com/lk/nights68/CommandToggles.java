package com.lk.nights68;

import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.jetbrains.annotations.Nullable;

/**
 * Switches for command groups, and a block on commands while a player is restrained.
 * Blocked commands are refused when run and also hidden through each command's
 * requirement, so they drop out of the player's command tree.
 */
public final class CommandToggles {
    /**
     * Toggleable command groups by key: the first entry is the label to show, the rest
     * are the command roots (without the slash) the group covers.
     */
    public static final Map<String, String[]> GROUPS = new LinkedHashMap<>();
    static {
        // The first element is only the label shown to players. groupOf starts at index 1, so a
        // label such as "/bal, /pay" is never matched as a command root.
        GROUPS.put("tpa", new String[] { "/tpa", "tpa", "tpaccept", "tpdeny", "tpauto" });
        GROUPS.put("home", new String[] { "/home", "home", "sethome" });
        GROUPS.put("rtp", new String[] { "/rtp", "rtp" });
        GROUPS.put("pm", new String[] { "/pm", "pm" });
        GROUPS.put("shop", new String[] { "/shop", "shop", "sell" });
        GROUPS.put("money", new String[] { "/bal, /pay", "bal", "balance", "baltop", "pay", "teambalance", "tb" });
        GROUPS.put("casino", new String[] { "/casino", "casino" });
        GROUPS.put("ah", new String[] { "/ah", "ah" });
        GROUPS.put("bounty", new String[] { "/bounty", "bounty" });
        GROUPS.put("factions", new String[] { "/f (factions)", "f", "factions" });
    }

    /**
     * The last restraint result per player, written once a second by onPlayerTick. A stored true
     * blocks commands even between samples.
     */
    private static final Map<UUID, Boolean> CUFFED = new HashMap<>();
    /**
     * Set before the lookup runs, so a missing or incompatible mod costs one failed lookup and is
     * never retried.
     */
    private static boolean cuffTried;
    private static java.lang.reflect.Method getCap, isRestrained;

    private CommandToggles() {}

    public static void register() {
        // LOWEST lets listeners at higher priority register their commands first, so their roots
        // are wrapped too. HIGHEST on the command event cancels before other listeners act on it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, CommandToggles::wrap);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CommandToggles::onCommand);
        MinecraftForge.EVENT_BUS.addListener(CommandToggles::onPlayerTick);
    }

    /** Which named group a command root belongs to, or null if it's in none. */
    public static @Nullable String groupOf(String root) {
        for (var e : GROUPS.entrySet()) {
            // Scans in insertion order, so a root listed in two groups belongs to the first.
            for (int i = 1; i < e.getValue().length; i++) if (e.getValue()[i].equals(root)) return e.getKey();
        }
        return null;
    }

    public static String label(String group) {
        String[] g = GROUPS.get(group);
        // An unknown key is shown as the key itself.
        return g == null ? group : g[0];
    }

    private static boolean groupOff(String root) {
        WorldSettings w = WorldSettings.server;
        String g = groupOf(root);
        // With no server settings loaded, no group counts as off.
        return w != null && g != null && w.commandsOff.contains(g);
    }

    /** Asks the Cuffed mod, through reflection, whether the player is restrained; false if it isn't there. */
    public static boolean restrained(Player p) {
        if (!cuffTried) {
            cuffTried = true;
            try {
                Class<?> caps = Class.forName("com.lazrproductions.cuffed.api.CuffedAPI$Capabilities");
                getCap = caps.getMethod("getRestrainableCapability", Player.class);
                isRestrained = Class.forName("com.lazrproductions.cuffed.cap.base.IRestrainableCapability")
                        .getMethod("isRestrained");
            } catch (Throwable t) {
                // A null getCap marks the API as unavailable. isRestrained may still be set but is
                // never used then.
                getCap = null;
            }
        }
        if (getCap == null) return false;
        try {
            Object cap = getCap.invoke(null, p);
            // Any failure, including a result that isn't a Boolean, reaches the catch and reads as
            // not restrained.
            return cap != null && (Boolean) isRestrained.invoke(cap);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Plain sentence for a blocked use, or null if it's fine to run. Permission level 2 is never blocked. */
    private static @Nullable String blocked(CommandSourceStack src, String root) {
        // Sources that aren't players are never blocked, and neither are sources passing the
        // level-2 check.
        if (!(src.m_81373_() instanceof net.minecraft.server.level.ServerPlayer p) || src.m_6761_(2)) return null;
        if (groupOff(root)) return label(groupOf(root)) + " is turned off on this server.";
        // The live check covers players not yet sampled, such as those within their first second
        // online.
        if (Boolean.TRUE.equals(CUFFED.get(p.m_20148_())) || restrained(p))
            return "You can't use commands while you're restrained.";
        return null;
    }

    /**
     * Puts each top-level command behind the checks above. CommandNode's requirement is
     * private, so it goes through reflection, wrapping the existing predicate rather than
     * replacing it.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void wrap(net.minecraftforge.event.RegisterCommandsEvent e) {
        var d = e.getDispatcher();
        java.lang.reflect.Field req;
        try {
            req = CommandNode.class.getDeclaredField("requirement");
            req.setAccessible(true);
        } catch (Throwable t) {
            Nights68.LOGGER.warn("68 Nights: couldn't hook command requirements ({}); turned-off commands are only stopped when run", t.toString());
            return;
        }
        // Iterates a snapshot of the roots present now. Roots added later by other listeners keep
        // their own requirement unwrapped.
        for (var node : java.util.List.copyOf(d.getRoot().getChildren())) {
            // Captured per node so each predicate tests the root it is attached to.
            String name = node.getName();
            try {
                java.util.function.Predicate<CommandSourceStack> old = (java.util.function.Predicate<CommandSourceStack>) req.get(node);
                // A missing requirement is treated as always allowed, so wrapping never hides a
                // command on its own.
                var base = old == null ? (java.util.function.Predicate<CommandSourceStack>) s -> true : old;
                // Both checks must pass. The predicate is evaluated when a command tree is built,
                // so a change in state only shows after the tree is resent.
                req.set(node, (java.util.function.Predicate<CommandSourceStack>) s ->
                        blocked(s, name) == null && base.test(s));
            } catch (Throwable ignored) {}
        }
    }

    /** Refuses a blocked command when it is run, with the reason in red. */
    private static void onCommand(net.minecraftforge.event.CommandEvent e) {
        // Takes the full typed input. "/tpa Steve" becomes root "tpa". Input without spaces is all
        // root.
        String input = e.getParseResults().getReader().getString().trim();
        if (input.startsWith("/")) input = input.substring(1);
        int sp = input.indexOf(' ');
        String root = sp < 0 ? input : input.substring(0, sp);
        String why = blocked(e.getParseResults().getContext().getSource(), root);
        if (why == null) return;
        // Cancelling stops execution. The reason goes only to the sender.
        e.setCanceled(true);
        e.getParseResults().getContext().getSource().m_81352_(Component.m_237113_(why).m_130940_(ChatFormatting.RED));
    }

    /** Checks restraint once a second and resends the command tree when it changes. */
    private static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof net.minecraft.server.level.ServerPlayer p)) return;
        // Samples on one tick in every 20, when the remainder is 7.
        if (p.f_19797_ % 20 != 7) return;
        boolean now = restrained(p);
        Boolean was = CUFFED.put(p.m_20148_(), now);
        // The first sample (was null) never resends. Only a change rebuilds the tree, so blocked
        // commands appear or vanish.
        if (was != null && was != now) p.f_8924_.m_129892_().m_82095_(p);
    }

    /** Push every online player a fresh command tree. */
    public static void resend(@Nullable net.minecraft.server.MinecraftServer s) {
        if (s == null) s = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (s == null) return;
        // Requirements are only re-evaluated as trees are built, so switching a group needs this
        // to take effect for players already online.
        for (var p : s.m_6846_().m_11314_()) s.m_129892_().m_82095_(p);
    }

    public static Set<String> groups() {
        return GROUPS.keySet();
    }
}
