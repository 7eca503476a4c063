/*
 * Builds the faction leaderboards and the value, power and member lines of a faction's info page
 * as chat messages, and counts kills between factions. The death listener added by register raises
 * a faction's kills on the shared FactionsData, and that tally shows in the leaderboard hover
 * text. show takes a board key and sends a title, a row of clickable tabs that rerun /f top for
 * another board, and then up to ten ranked rows. value and since are shared helpers: value adds up
 * members' wallets for ranking and for info, and since turns a join or founding time into elapsed
 * days, hours and minutes.
 */
package com.lk.factions68;

import com.lk.nights68.economy.Wallet;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public final class FactionBoards {

    /**
     * Private because the class has only static members and is never instantiated.
     */
    private FactionBoards() {
    }

    /**
     * Must be called once at startup for kills to be counted; the Factions68 constructor calls it.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(FactionBoards::death);
    }

    /** An outside player killed by a member of another faction adds one to its tally. */
    private static void death(LivingDeathEvent e) {
        // Only player deaths count; other entities dying are ignored.
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;
        // Skips deaths whose source does not resolve to a ServerPlayer, so mob kills and kills
        // with no player behind them never count.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        // A player who kills themselves adds nothing.
        if (killer == victim) return;
        FactionsData d = FactionsData.get(killer.f_8924_);
        Faction kf = d.of(killer.m_20148_());
        // The killer must be in a faction and the victim must not share it; a victim with no
        // faction (d.of returns null) still counts, because null never equals kf.
        if (kf == null || kf == d.of(victim.m_20148_())) return;
        // Each qualifying kill adds exactly one.
        kf.kills++;
        d.m_77762_();
    }

    /** Every member's wallet added up. */
    public static double value(MinecraftServer s, Faction f) {
        // Starts at zero, so a faction with no members is worth 0. Example: members holding 120.5
        // and 30 give 150.5.
        double v = 0;
        for (UUID u : f.members.keySet()) {
            v += Wallet.get(s, u);
        }
        return v;
    }

    /** How long ago a timestamp was, as days/hours/minutes. */
    public static String since(long epochMs) {
        // Elapsed time is floored to whole minutes and clamped at zero, so a timestamp in the
        // future reads as 0m.
        long mins = Math.max(0, (System.currentTimeMillis() - epochMs) / 60_000);
        long d = mins / (60 * 24);
        long h = (mins % (60 * 24)) / 60;
        long m = mins % 60;
        // Example: 1501 minutes gives d = 1, h = 1, m = 1 and prints "1d 1h". Minutes are dropped
        // once there is at least a day, and under a day the hours and minutes show.
        if (d > 0) return d + "d " + h + "h";
        if (h > 0) return h + "h " + m + "m";
        // Under an hour only minutes print, such as 45m.
        return m + "m";
    }

    /**
     * Builds one clickable tab: the active board's label is gold and the others aqua, and the on
     * flag is also passed to the style. Clicking runs /f top with the board key, and the label
     * "Value" hovers as "Show the value leaderboard".
     */
    private static MutableComponent tab(String label, String board, boolean on) {
        return Component.m_237113_("[ " + label + " ]")
                .m_130938_(s -> s.m_131140_(on ? ChatFormatting.GOLD : ChatFormatting.AQUA)
                        .m_131136_(on)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/f top " + board))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("Show the " + label.toLowerCase() + " leaderboard"))));
    }

    /**
     * Sends one leaderboard to the command source and always returns 1. FactionCommands passes
     * "power", "value" or "time". Any other string gets the power title and the power sort, but
     * then no tab is highlighted.
     */
    public static int show(CommandContext<CommandSourceStack> c, String board) {
        MinecraftServer s = c.getSource().m_81377_();
        FactionsData d = FactionsData.get(s);
        // Console and other non-player sources get a null me, so mine is null and no row is marked
        // as the caller's own faction.
        UUID me = c.getSource().m_81373_() instanceof ServerPlayer p ? p.m_20148_() : null;
        Faction mine = me == null ? null : d.of(me);
        String title = switch (board) {
            case "value" -> "Richest factions";
            case "time" -> "Longest in their faction";
            default -> "Most powerful factions";
        };
        c.getSource().m_288197_(() -> Component
                .m_237113_("=== " + title + " ===").m_130940_(ChatFormatting.GOLD), false);

        // The three tabs go on one line, separated by spaces, so the player can switch boards by
        // clicking.
        c.getSource().m_288197_(() -> tab("Power", "power", board.equals("power"))
                .m_130946_(" ")
                .m_7220_(tab("Value", "value", board.equals("value")))
                .m_130946_(" ")
                .m_7220_(tab("Time", "time", board.equals("time"))), false);

        if (board.equals("time")) {
            // Local record holding a member's stored name, their faction and their join time in
            // epoch milliseconds.
            record Row(String player, Faction f, long since) {}
            List<Row> rows = new ArrayList<>();
            for (Faction f : d.all()) {
                // Walks join times rather than members. Entries whose UUID is no longer in members
                // are skipped, so only current members rank, and a member with no joined entry is
                // left out.
                for (var e : f.joined.entrySet()) {
                    if (f.members.containsKey(e.getKey())) {
                        // Names missing from f.names show as ?.
                        rows.add(new Row(f.names.getOrDefault(e.getKey(), "?"), f, e.getValue()));
                    }
                }
            }
            // The longer you've been there, the higher you stand.
            rows.sort(Comparator.comparingLong(Row::since));
            // The empty notice is sent, but the method still returns 1.
            if (rows.isEmpty()) {
                c.getSource().m_288197_(() -> Component
                        .m_237113_("  Nobody's in a faction yet.").m_130940_(ChatFormatting.GRAY), false);
            }
            // Caps output at ten rows. The rank is copied into a fresh local n on each pass
            // because the message lambda needs an effectively final value.
            for (int i = 0; i < Math.min(10, rows.size()); i++) {
                Row r = rows.get(i);
                int n = i + 1;
                c.getSource().m_288197_(() -> Component
                        .m_237113_("#" + n + " ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(r.player())
                                .m_130940_(ChatFormatting.WHITE))
                        .m_7220_(Component.m_237113_("  [" + r.f().tag + "]")
                                .m_130938_(st -> st.m_178520_(r.f().color)))
                        .m_7220_(Component
                                .m_237113_("  " + since(r.since())).m_130940_(ChatFormatting.GREEN)), false);
            }
            return 1;
        }

        // Sorted on a new list, so the collection that all() returns keeps its own order.
        List<Faction> list = new ArrayList<>(d.all());
        if (board.equals("value")) {
            // Both comparators put b before a, which gives descending order, and value is worked
            // out from the wallets again on each comparison. Example: factions worth 500 and 200
            // rank 500 first.
            list.sort((a, b) -> Double.compare(value(s, b), value(s, a)));
        } else {
            list.sort((a, b) -> Integer.compare(b.power(), a.power()));
        }
        if (list.isEmpty()) {
            c.getSource().m_288197_(() -> Component
                    .m_237113_("  No factions yet.").m_130940_(ChatFormatting.GRAY), false);
        }
        for (int i = 0; i < Math.min(10, list.size()); i++) {
            Faction f = list.get(i);
            int n = i + 1;
            // The figure shown matches the sort: the formatted wallet total on the value board,
            // and otherwise the power number followed by "power".
            String amount = board.equals("value")
                    ? Wallet.fmt(value(s, f)) : f.power() + " power";
            // Each entry runs /f info for that faction when clicked. Its hover lists members,
            // claimed chunks and kills, and the style flag is on only for the caller's own
            // faction.
            c.getSource().m_288197_(() -> Component
                    .m_237113_("#" + n + " ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component
                            .m_237113_("[" + f.tag + "] " + f.name)
                            .m_130938_(st -> st.m_178520_(f.color)
                                    .m_131136_(f == mine)
                                    .m_131142_(new ClickEvent(
                                            ClickEvent.Action.RUN_COMMAND, "/f info " + f.name))
                                    .m_131144_(new HoverEvent(
                                            HoverEvent.Action.f_130831_,
                                            Component.m_237113_(
                                                    f.members.size() + " members, " + f.claimCount()
                                                            + " chunks, " + f.kills
                                                            + " kills. Click for more.")))))
                    .m_7220_(Component.m_237113_("  " + amount)
                            .m_130940_(ChatFormatting.GREEN)), false);
        }
        // Only the value board gets the value footer. Every other board gets the power footer.
        if (!board.equals("value")) {
            c.getSource().m_288197_(() -> Component
                    .m_237113_("  Power: 10 per member, 1 per chunk of land, 3 per outside player killed.")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
        } else {
            c.getSource().m_288197_(() -> Component
                    .m_237113_("  Value: everyone's rubles added up.")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        return 1;
    }

    /**
     * Adds value, power, founding age, the member list and a leaderboard link to the info page.
     * FactionCommands.info sends the header lines first and then calls this.
     */
    public static void info(CommandContext<CommandSourceStack> c, Faction f) {
        MinecraftServer s = c.getSource().m_81377_();
        // The founded part is an empty string when created is 0 or less, so a faction with no
        // founding time shows no age.
        c.getSource().m_288197_(() -> Component
                .m_237113_("Value: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(Wallet.fmt(value(s, f)))
                        .m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("   Power: ")
                        .m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.valueOf(f.power()))
                        .m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component
                        .m_237113_(f.created > 0 ? "   Founded " + since(f.created) + " ago" : "")
                        .m_130940_(ChatFormatting.GRAY)), false);

        // Members, earliest joiners first, each with how long they've been there.
        List<UUID> people = new ArrayList<>(f.members.keySet());
        // Members with no join time sort as Long.MAX_VALUE and fall to the end; List.sort is
        // stable, so ties keep the order of the member map.
        people.sort(Comparator.comparingLong(
                u -> f.joined.getOrDefault(u, Long.MAX_VALUE)));
        // Every member goes into this one component, which is built up in place and sent as a
        // single chat line.
        MutableComponent line = Component
                .m_237113_("Members: ").m_130940_(ChatFormatting.GRAY);
        for (int i = 0; i < people.size(); i++) {
            UUID u = people.get(i);
            // A member with no role is shown in white (0xFFFFFF); otherwise the role's colour is
            // used.
            Faction.Role r = f.roleOf(u);
            // A missing join time falls back to the current time, so since prints 0m for it.
            line.m_7220_(Component
                            .m_237113_(f.names.getOrDefault(u, "?"))
                            .m_130938_(st -> st.m_178520_(r == null ? 0xFFFFFF : r.color)))
                    .m_7220_(Component
                            .m_237113_(" (" + since(f.joined.getOrDefault(u,
                                    System.currentTimeMillis())) + ")")
                            .m_130940_(ChatFormatting.DARK_GRAY));
            // Commas go between names only, with none after the last.
            if (i < people.size() - 1) {
                line.m_7220_(Component.m_237113_(", ")
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
        c.getSource().m_288197_(() -> line, false);

        // Runs /f top with no board, which FactionCommands routes to the power board.
        c.getSource().m_288197_(() -> Component
                .m_237113_("[ Leaderboards ]").m_130938_(st -> st.m_131140_(ChatFormatting.AQUA)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/f top"))), false);
    }
}
