/*
 * Registers the mod's chat commands on the Forge event bus and implements their handlers. These
 * cover reputation viewing and admin edits, brotherhood, surrender and bribe, settlement locating,
 * teleporting, status and plots, admin fortress and growth tools, and a war summary. Each command
 * branch parses its arguments and hands the player to static helpers such as Reputation, Peace,
 * Locate, Plots, Growth and War. Most handlers that need a player return 0 when the source entity
 * is not a ServerPlayer. The literals "rep" and "settlement" are registered more than once, and
 * Brigadier merges same-named literals into one node, so their subcommands end up in a single
 * tree.
 */
package com.lk.villages68;

import com.lk.villages68.money.Money;
import com.lk.villages68.world.Discovery;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class VCommands {
    private VCommands() {
    }

    /**
     * Call once during mod setup; it only subscribes commands, and the tree itself is built later,
     * whenever Forge fires RegisterCommandsEvent.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(VCommands::commands);
    }

    /**
     * Builds the whole command tree on the dispatcher handed over by the event; nothing here runs
     * a command, it only wires literals, arguments, suggestion providers and handlers.
     */
    private static void commands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // Plain "/rep" shows the caller's own standings; "/rep set <player> <faction> <value>"
        // sits behind the m_6761_(2) gate, and the integer argument rejects values outside
        // -1000..1000 before the handler runs.
        d.register(Commands.m_82127_("rep").executes(VCommands::rep)
                .then(Commands.m_82127_("set").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("faction", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            // Suggests lowercase enum names, while the handler
                                            // upper-cases the input before valueOf, so any letter
                                            // case is accepted.
                                            for (NpcFaction f : NpcFaction.values()) b.suggest(f.name().toLowerCase(Locale.ROOT));
                                            return b.buildFuture();
                                        })
                                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(-1000, 1000))
                                                .executes(c -> {
                                                    ServerPlayer p = EntityArgument.m_91474_(c, "player");
                                                    NpcFaction f;
                                                    try {
                                                        // valueOf throws IllegalArgumentException for a name
                                                        // that matches no NpcFaction constant; that is
                                                        // caught so the caller gets a short hint and the
                                                        // command returns 0 instead of erroring.
                                                        f = NpcFaction.valueOf(StringArgumentType.getString(c, "faction").toUpperCase(Locale.ROOT));
                                                    } catch (IllegalArgumentException ex) {
                                                        c.getSource().m_81352_(Component.m_237113_("wardens, drifters or reavers"));
                                                        return 0;
                                                    }
                                                    // Reputation is stored per player id (m_20148_) and
                                                    // faction; the confirmation below reads the value
                                                    // back through Reputation.of instead of echoing the
                                                    // argument, so it shows whatever that lookup returns
                                                    // after the set.
                                                    Reputation.get(p.f_8924_).set(p.m_20148_(), f, IntegerArgumentType.getInteger(c, "value"));
                                                    c.getSource().m_288197_(() -> Component.m_237113_(p.m_7755_().getString() + " is now at "
                                                            + Reputation.of(p, f) + " with " + f.title), true);
                                                    return 1;
                                                }))))));
        // Adds "reset" under the same "rep" literal; with no faction argument resetRep gets null
        // and resets every faction.
        d.register(Commands.m_82127_("rep")
                .then(Commands.m_82127_("reset").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> resetRep(c, null))
                                .then(Commands.m_82129_("faction", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            for (NpcFaction f : NpcFaction.values()) b.suggest(f.name().toLowerCase(Locale.ROOT));
                                            return b.buildFuture();
                                        })
                                        .executes(c -> resetRep(c, StringArgumentType.getString(c, "faction")))))));
        // With no arguments it lists via Hands.list; "name" takes a greedy string, so the rest of
        // the line, spaces included, becomes the name. The Hands result is the command result.
        d.register(Commands.m_82127_("brotherhood").executes(c -> {
                    Entity e = c.getSource().m_81373_();
                    return e instanceof ServerPlayer p ? Hands.list(p) : 0;
                })
                .then(Commands.m_82127_("name")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(c -> {
                            Entity e = c.getSource().m_81373_();
                            return e instanceof ServerPlayer p ? Hands.name(p, StringArgumentType.getString(c, "name")) : 0;
                        }))));
        // The command result is whatever Peace.surrender returns, or 0 from a non-player source.
        d.register(Commands.m_82127_("surrender").executes(c -> {
            Entity e = c.getSource().m_81373_();
            return e instanceof ServerPlayer p ? Peace.surrender(p) : 0;
        }));
        // With no faction, Peace.bribe receives null; the suggestions offer only two names, but
        // valueOf accepts any NpcFaction constant typed by hand.
        d.register(Commands.m_82127_("bribe").executes(c -> {
                    Entity e = c.getSource().m_81373_();
                    return e instanceof ServerPlayer p ? Peace.bribe(p, null) : 0;
                })
                .then(Commands.m_82129_("faction", StringArgumentType.word())
                        .suggests((c, b) -> {
                            b.suggest("wardens");
                            b.suggest("drifters");
                            return b.buildFuture();
                        }).executes(c -> {
                    Entity e = c.getSource().m_81373_();
                    if (!(e instanceof ServerPlayer p)) return 0;
                    try {
                        return Peace.bribe(p, NpcFaction.valueOf(
                                StringArgumentType.getString(c, "faction").toUpperCase(Locale.ROOT)));
                    } catch (IllegalArgumentException ex) {
                        c.getSource().m_81352_(Component.m_237113_("wardens or drifters"));
                        return 0;
                    }
                })));
        // "locate" defaults to the filter string "any"; "tp" takes block x and z only, and the
        // chosen height is left to Locate.teleport.
        d.register(Commands.m_82127_("settlement")
                .then(Commands.m_82127_("locate").requires(s -> s.m_6761_(2))
                        .executes(c -> locate(c, "any"))
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                .suggests(VCommands::types)
                                .executes(c -> locate(c, StringArgumentType.getString(c, "type")))))
                .then(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                        .executes(c -> {
                                            Entity e = c.getSource().m_81373_();
                                            if (!(e instanceof ServerPlayer p)) return 0;
                                            Locate.teleport(p, IntegerArgumentType.getInteger(c, "x"),
                                                    IntegerArgumentType.getInteger(c, "z"));
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("to")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .suggests((c, b) -> {
                                    // Offers every stored settlement name, in the order all()
                                    // returns them.
                                    for (Settlement x : Settlements.get(c.getSource().m_81377_()).all())
                                        b.suggest(x.name);
                                    return b.buildFuture();
                                })
                                .executes(c -> {
                                    Entity e = c.getSource().m_81373_();
                                    if (!(e instanceof ServerPlayer p)) return 0;
                                    // Matching is case-insensitive: an exact match always replaces
                                    // the current pick, while a substring match is taken only
                                    // while nothing is picked yet. For "oak" with "Oakford" listed
                                    // before "Oak", Oakford is picked first and then replaced by
                                    // Oak. With two exact matches, the later one wins.
                                    String n = StringArgumentType.getString(c, "name").toLowerCase(Locale.ROOT);
                                    Settlement best = null;
                                    for (Settlement x : Settlements.get(p.f_8924_).all()) {
                                        if (x.name.toLowerCase(Locale.ROOT).equals(n) || best == null
                                                && x.name.toLowerCase(Locale.ROOT).contains(n)) best = x;
                                    }
                                    if (best == null) {
                                        c.getSource().m_81352_(Component.m_237113_("No settlement called that (yet)."));
                                        return 0;
                                    }
                                    // Teleports to the settlement's center column, not to the
                                    // point typed or suggested.
                                    Locate.teleport(p, best.center.m_123341_(), best.center.m_123343_());
                                    return 1;
                                }))));
        // "/locate settlement [type]" mirrors "/settlement locate [type]" and shares the same
        // handler and suggestions.
        d.register(Commands.m_82127_("locate").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("settlement")
                        .executes(c -> locate(c, "any"))
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                .suggests(VCommands::types)
                                .executes(c -> locate(c, StringArgumentType.getString(c, "type"))))));
        d.register(Commands.m_82127_("war").executes(VCommands::war));
        // Bare "/settlement" runs here; a bare "plot" behaves like "plot info", and every plot
        // subcommand passes its action to plot(), which runs it only for a player source.
        d.register(Commands.m_82127_("settlement").executes(VCommands::here)
                .then(Commands.m_82127_("list").requires(s -> s.m_6761_(2))
                        .executes(VCommands::list))
                .then(Commands.m_82127_("plot")
                        .executes(c -> plot(c, Plots::info))
                        .then(Commands.m_82127_("buy").executes(c -> plot(c, Plots::buy)))
                        .then(Commands.m_82127_("sell").executes(c -> plot(c, Plots::sell)))
                        .then(Commands.m_82127_("info").executes(c -> plot(c, Plots::info)))
                        .then(Commands.m_82127_("list").executes(c -> plot(c, Plots::list)))
                        .then(Commands.m_82127_("show").executes(c -> plot(c, Plots::show)))
                        .then(Commands.m_82127_("trusted").executes(c -> plot(c, Plots::trusted)))
                        .then(Commands.m_82127_("trust")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> {
                                            // The target is resolved outside the lambda because
                                            // EntityArgument can throw CommandSyntaxException,
                                            // which a Consumer cannot throw; this way a bad
                                            // selector is reported as a normal command error.
                                            ServerPlayer who = EntityArgument.m_91474_(c, "player");
                                            return plot(c, p -> Plots.trust(p, who, true));
                                        })))
                        .then(Commands.m_82127_("untrust")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(c -> {
                                            ServerPlayer who = EntityArgument.m_91474_(c, "player");
                                            return plot(c, p -> Plots.trust(p, who, false));
                                        }))))
                .then(Commands.m_82127_("buyplot").executes(c -> {
                    Entity e = c.getSource().m_81373_();
                    if (e instanceof ServerPlayer p) Laws.buyPlot(p);
                    return 1;
                }))
                .then(Commands.m_82127_("makefortress").requires(s -> s.m_6761_(2))
                        .executes(VCommands::makeFortress))
                .then(Commands.m_82127_("locatefortress").requires(s -> s.m_6761_(2))
                        .executes(VCommands::locateFortress))
                .then(Commands.m_82127_("ageup").requires(s -> s.m_6761_(2)).executes(c -> {
                    Entity e = c.getSource().m_81373_();
                    if (!(e instanceof ServerPlayer p)) return 0;
                    Settlement s = Settlements.get(p.f_8924_).nearest(p.m_20183_(), 300.0, Growth::ages);
                    if (s == null) {
                        c.getSource().m_81352_(Component.m_237113_("No Warden or Drifter town within 300 blocks."));
                        return 0;
                    }
                    if (s.age() == Age.IMPERIAL) {
                        c.getSource().m_81352_(Component.m_237113_(s.name + " is already in the Elite Era."));
                        return 0;
                    }
                    Growth.advance(p.m_284548_(), s);
                    // m_77762_ on the Settlements object follows every settlement change this file
                    // makes (ageup, grow, makefortress).
                    Settlements.get(p.f_8924_).m_77762_();
                    return 1;
                }))
                .then(Commands.m_82127_("grow").requires(s -> s.m_6761_(2)).executes(c -> {
                    Entity e = c.getSource().m_81373_();
                    if (!(e instanceof ServerPlayer p)) return 0;
                    Settlement s = Settlements.get(p.f_8924_).nearest(p.m_20183_(), 300.0, Growth::ages);
                    if (s == null) {
                        c.getSource().m_81352_(Component.m_237113_("No Warden or Drifter town within 300 blocks."));
                        return 0;
                    }
                    // The old size is captured before Growth.grow so the message can show "old ->
                    // new"; if grow leaves the size unchanged, the same title appears on both
                    // sides.
                    Settlement.Size was = s.size;
                    Growth.grow(s);
                    Settlements.get(p.f_8924_).m_77762_();
                    c.getSource().m_288197_(() -> Component.m_237113_(s.name + ": " + was.title + " -> " + s.size.title
                            + " (it builds out when you're near)."), true);
                    return 1;
                })));
    }

    /**
     * Suggests Locate.TYPES plus a few '+'-joined combinations; these are only hints, and what is
     * actually accepted is decided by Locate.filter.
     */
    private static CompletableFuture<Suggestions> types(CommandContext<CommandSourceStack> c, SuggestionsBuilder b) {
        for (String t : Locate.TYPES) b.suggest(t);
        for (String t : new String[]{"wardens+town", "wardens+city", "drifters+village", "drifters+trading_post", "reavers+town"})
            b.suggest(t);
        return b.buildFuture();
    }

    /**
     * Turns the type string into a Predicate through Locate.filter, where null means unrecognised;
     * it then finds the nearest match and prints a clickable line. The command result is the
     * rounded distance, so "any" at 1234 blocks yields 1234.
     */
    private static int locate(CommandContext<CommandSourceStack> c, String type) {
        Predicate<Settlement> f = Locate.filter(type);
        if (f == null) {
            c.getSource().m_81352_(Component.m_237113_("Unknown type. Try: " + String.join(", ", Locate.TYPES)
                    + " (combine with +, like wardens+town)"));
            return 0;
        }
        // Searches the level obtained from the source's server through m_129783_, starting at the
        // source position rather than at a player, so it also works from a non-player source.
        ServerLevel l = c.getSource().m_81377_().m_129783_();
        BlockPos from = BlockPos.m_274446_(c.getSource().m_81371_());
        Locate.Found found = Locate.nearest(l, from, f, 40);
        if (found == null) {
            // Makes the filter text readable, for example "wardens+trading_post" becomes "wardens
            // trading post"; the distance in this message is fixed wording and is not computed
            // from the 40 passed above.
            c.getSource().m_81352_(Component.m_237113_("No " + type.replace('+', ' ').replace('_', ' ')
                    + " within about 20,000 blocks."));
            return 0;
        }
        Settlement s = found.s();
        // The m_123331_ result is square-rooted and rounded, so it is used as a squared distance;
        // a value of 2500 gives 50.
        int dist = (int) Math.round(Math.sqrt(found.at().m_123331_(from)));
        // Ruins are shown as just "Ruins"; otherwise the text is an age title (only when
        // Growth.ages holds), the faction and the lowercased size. Any variant other than STANDARD
        // is appended in parentheses.
        String what = (s.kind == Settlement.Kind.RUIN ? "Ruins"
                : (Growth.ages(s) ? s.age().title + " " : "") + s.faction.title + " " + s.size.title.toLowerCase(Locale.ROOT))
                + (s.variant != Settlement.Variant.STANDARD
                ? " (" + s.variant.title.toLowerCase(Locale.ROOT) + ")" : "");
        // Clickable: teleports you there if you have the rank to use the command.
        String tp = "/settlement tp " + found.at().m_123341_() + " " + found.at().m_123343_();
        // Bold name in the faction colour, gray details, then a green underlined [Teleport] that
        // runs the tp command and shows it on hover; "(not visited yet)" is added when
        // found.visited() is false.
        MutableComponent msg = Component.m_237113_(s.name)
                .m_130944_(s.faction.color, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(", " + what + ", " + dist + " blocks away at " + found.at().m_123341_()
                        + ", " + found.at().m_123343_() + (found.visited() ? "" : " (not visited yet)") + " ")
                        .m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("[Teleport]").m_130938_(st -> st
                        .m_131140_(ChatFormatting.GREEN).m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, tp))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(tp)))));
        c.getSource().m_288197_(() -> msg, false);
        return dist;
    }

    /**
     * A null faction or "all" in any case selects every NpcFaction; otherwise exactly one is
     * parsed. The list is therefore never empty when the loop and the message run.
     */
    private static int resetRep(CommandContext<CommandSourceStack> c, @Nullable String faction)
            throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(c, "player");
        List<NpcFaction> list = new ArrayList<>();
        if (faction == null || faction.equalsIgnoreCase("all")) {
            list.addAll(List.of(NpcFaction.values()));
        } else {
            try {
                list.add(NpcFaction.valueOf(faction.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                c.getSource().m_81352_(Component.m_237113_("wardens, drifters, reavers or remnant"));
                return 0;
            }
        }
        // Each selected faction is set back to its baseline and also passed to Hostility.forgive,
        // so a reset clears both the number and that hostility state.
        for (NpcFaction f : list) {
            Reputation.get(p.f_8924_).set(p.m_20148_(), f, f.baseline);
            Hostility.forgive(p, f);
        }
        // The message says "every faction" whenever more than one faction was reset, otherwise the
        // single faction's title.
        c.getSource().m_288197_(() -> Component.m_237113_("Reset " + p.m_7755_().getString()
                + "'s reputation with " + (list.size() > 1 ? "every faction" : list.get(0).title)
                + " to where it starts."), true);
        return 1;
    }

    /**
     * Prints a gold header and one line per NpcFaction: its title, the Standing bucket for the
     * current value, and the raw number in gray.
     */
    private static int rep(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        p.m_213846_(Component.m_237113_("Your reputation").m_130944_(ChatFormatting.GOLD,
                ChatFormatting.BOLD));
        for (NpcFaction f : NpcFaction.values()) {
            int rep = Reputation.of(p, f);
            Standing st = Standing.of(rep);
            p.m_213846_(Component.m_237113_("  " + f.title + ": ").m_130940_(f.color)
                    .m_7220_(Component.m_237113_(st.title).m_130944_(st.color, ChatFormatting.BOLD))
                    .m_7220_(Component.m_237113_(" (" + rep + ")").m_130940_(ChatFormatting.GRAY)));
        }
        // The averaging note appears only when Reputation.factionOf finds a faction for the
        // player.
        if (Reputation.factionOf(p) != null) {
            p.m_213846_(Component.m_237113_("  (what they see is the average of yours and your faction's)")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        // These thresholds are literal text and are not read from Standing, so they must be edited
        // by hand if the Standing cutoffs change.
        p.m_213846_(Component.m_237113_("  Hostile below -300: shot on sight. Unfriendly below -50: warned off. "
                + "Friendly from 150: beds, fair prices. Allied from 500: discounts, the good stock, hired guns.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        return 1;
    }

    /**
     * Picks the nearest settlement within 1500 blocks with built == 0 that is not already a
     * fortress, converts it through Discovery.makeFortress, and reports its position. The distance
     * is truncated, not rounded, so 1499.9 shows as 1499.
     */
    private static int makeFortress(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        Settlements d = Settlements.get(p.f_8924_);
        Settlement s = d.nearest(p.m_20183_(), 1500.0, x -> x.built == 0 && x.kind != Settlement.Kind.FORTRESS);
        if (s == null) {
            c.getSource().m_81352_(Component.m_237113_("No unbuilt settlement within 1500 blocks. Find a village "
                    + "you haven't been near yet (they build once you're within 160 blocks)."));
            return 0;
        }
        Discovery.makeFortress(p.m_284548_(), s);
        d.m_77762_();
        int dist = (int) Math.sqrt(s.center.m_123331_(p.m_20183_()));
        c.getSource().m_288197_(() -> Component.m_237113_(s.name + " is now a Remnant fortress, "
                + dist + " blocks away at " + s.center.m_123341_() + ", " + s.center.m_123343_()
                + ". It builds when you get within 160 blocks. Bring breaching charges.")
                .m_130940_(NpcFaction.REMNANT.color), true);
        return 1;
    }

    /**
     * Uses a very large radius with a FORTRESS-only filter, so in practice it finds the nearest
     * fortress anywhere; the report adds the lowercased state title and whether the Juggernaut
     * flag is set.
     */
    private static int locateFortress(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        Settlement s = Settlements.get(p.f_8924_).nearest(p.m_20183_(), 1.0E7,
                x -> x.kind == Settlement.Kind.FORTRESS);
        if (s == null) {
            c.getSource().m_81352_(Component.m_237113_("No fortress found yet. They're one village in about 250, "
                    + "at least 2000 blocks from spawn (or /settlement makefortress)."));
            return 0;
        }
        int dist = (int) Math.sqrt(s.center.m_123331_(p.m_20183_()));
        c.getSource().m_288197_(() -> Component.m_237113_(s.name + ": " + s.center.m_123341_() + ", " + s.center.m_123343_()
                + " (" + dist + " blocks), " + s.state.title.toLowerCase(Locale.ROOT)
                + (s.juggernaut ? ", Juggernaut alive" : "")).m_130940_(NpcFaction.REMNANT.color), false);
        return 1;
    }

    /**
     * Prefers the settlement whose area contains the player, via at(); only if there is none does
     * it fall back to the nearest of any kind within 400 blocks.
     */
    private static int here(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        Settlements d = Settlements.get(p.f_8924_);
        Settlement s = d.at(p.m_20183_());
        if (s == null) s = d.nearest(p.m_20183_(), 400.0, x -> true);
        if (s == null) {
            p.m_213846_(Component.m_237113_("No settlement within 400 blocks.").m_130940_(ChatFormatting.GRAY));
            return 0;
        }
        int dist = (int) Math.sqrt(s.center.m_123331_(p.m_20183_()));
        MutableComponent head = Component.m_237113_(s.name)
                .m_130944_(s.faction.color, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(" (" + (s.contains(p.m_20183_()) ? "you're here" : dist + " blocks away") + ")")
                        .m_130940_(ChatFormatting.GRAY));
        p.m_213846_(head);
        // The description is chosen in order: ruins, then a Reaver-held town with a known
        // origFaction, then fortress, then camp, then "<faction> <size> (<kind>)".
        String what = s.kind == Settlement.Kind.RUIN ? "Ruins"
                : (s.origFaction != null && s.reaverHeld()
                        ? s.origFaction.title + " " + s.size.title.toLowerCase(Locale.ROOT) + " held by the Reavers"
                        : s.kind == Settlement.Kind.FORTRESS ? "Remnant fortress"
                        : s.faction.title + " " + (s.kind == Settlement.Kind.CAMP ? "camp"
                                : s.size.title.toLowerCase(Locale.ROOT) + " (" + s.kind.title.toLowerCase(Locale.ROOT) + ")"));
        // Ruins never get a variant suffix, matching the Ruins case in locate.
        if (s.variant != Settlement.Variant.STANDARD && s.kind != Settlement.Kind.RUIN)
            what += ", " + s.variant.title.toLowerCase(Locale.ROOT);
        p.m_213846_(Component.m_237113_("  " + what + ", " + s.state.title.toLowerCase(Locale.ROOT))
                .m_130940_(ChatFormatting.WHITE));
        // These three branches exclude each other, so a friendly town never also gets the fortress
        // or raider lines.
        if (s.friendlyTown()) {
            p.m_213846_(Component.m_237113_("  " + String.format("%d settlers, %d guards. ", s.settlers, s.guards)
                    + Needs.summary(s)).m_130940_(ChatFormatting.GRAY));
            Standing st = Reputation.standing(p, s.faction);
            p.m_213846_(Component.m_237113_("  They see you as ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(st.title).m_130940_(st.color)));
            // Towns at IMPERIAL show "(the last era)"; others show rounded development against the
            // next age's requirement, for example dev 42.6 with devToNext 100 prints "43/100".
            if (Growth.ages(s)) {
                Age a = s.age();
                p.m_213846_(Component.m_237113_("  " + a.title).m_130940_(a.color)
                        .m_7220_(Component.m_237113_(a == Age.IMPERIAL ? " (the last era)"
                                : String.format(" \u00b7 %d/%d development to the %s",
                                Math.round(s.dev), a.devToNext, a.next().title))
                                .m_130940_(ChatFormatting.GRAY)));
                // The project line appears only when Growth.project resolves the stored project;
                // progress is scaled to percent and rounded, so 0.456 shows as 46%.
                Growth.Project pr = Growth.project(s.project);
                if (pr != null) {
                    p.m_213846_(Component.m_237113_("  Town project: " + pr.title() + " ("
                            + Math.round(Growth.progress(s) * 100.0F) + "%, bring materials at the job board)")
                            .m_130940_(ChatFormatting.GOLD));
                }
            }
            // The laws line is printed only while Laws.on() is true.
            if (Laws.on()) p.m_213846_(Component.m_237113_("  Laws: "
                    + String.join("; ", Laws.describe(Laws.of(s, p.m_284548_()))))
                    .m_130940_(ChatFormatting.GOLD));
            // The "yours" count is shown only when the player owns at least one plot; the price
            // shown is Plots.price for this settlement, formatted by Money.fmt for this player.
            int mine = Plots.owned(s, p.m_20148_());
            p.m_213846_(Component.m_237113_("  Plots: " + s.plots.size() + " sold"
                    + (mine > 0 ? ", " + mine + " yours" : "") + ". /settlement plot buy buys the chunk "
                    + "you're in (" + Money.fmt(p, Plots.price(s)) + "), /settlement plot show marks them")
                    .m_130940_(ChatFormatting.GRAY));
        } else if (s.kind == Settlement.Kind.FORTRESS && s.active()) {
            p.m_213846_(Component.m_237113_("  Twelve-block reinforced walls, no gates, about "
                    + s.guards + " Remnant soldiers" + (s.juggernaut ? " and a Juggernaut guarding the vault" : "")
                    + ". Only breaching charges get through.").m_130940_(ChatFormatting.RED));
        } else if (s.reaverHeld()) {
            p.m_213846_(Component.m_237113_("  About " + s.guards + " raiders. They shoot on sight.")
                    .m_130940_(ChatFormatting.RED));
        }
        // This check runs for every kind of settlement, friendly or not.
        if (War.underAttack(p.f_8924_, s.id)) p.m_213846_(Component.m_237113_("  Under attack, "
                + "or about to be.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        return 1;
    }

    /**
     * Runs the action only for a player source, but always returns 1, so the result does not show
     * whether anything happened.
     */
    private static int plot(CommandContext<CommandSourceStack> c,
            Consumer<ServerPlayer> f) {
        if (c.getSource().m_81373_() instanceof ServerPlayer p) f.accept(p);
        return 1;
    }

    /**
     * Counts every friendly town: Wardens towns go to the Wardens tally and all others to
     * Drifters. Reaver-held places count as camps, and as captured when they have an origFaction.
     * Settlements that are neither are skipped.
     */
    private static int war(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        Settlements d = Settlements.get(p.f_8924_);
        War w = War.get(p.f_8924_);
        int wardens = 0, drifters = 0, reavers = 0, captured = 0;
        int fightersW = 0, fightersD = 0, fightersR = 0;
        for (Settlement s : d.all()) {
            if (s.friendlyTown()) {
                if (s.faction == NpcFaction.WARDENS) {
                    wardens++;
                    fightersW += s.guards;
                } else {
                    drifters++;
                    fightersD += s.guards;
                }
            } else if (s.reaverHeld()) {
                reavers++;
                fightersR += s.guards;
                if (s.origFaction != null) captured++;
            }
        }
        // When War.enabled() is false the header says so, but the counts, ops and news are still
        // printed.
        p.m_213846_(Component.m_237113_("The war").m_130944_(ChatFormatting.DARK_RED,
                ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(War.enabled() ? "" : " (off in this world: Faction war setting)")
                        .m_130940_(ChatFormatting.GRAY)));
        p.m_213846_(Component.m_237113_("  Wardens: " + wardens + " towns, " + fightersW + " guards")
                .m_130940_(NpcFaction.WARDENS.color));
        p.m_213846_(Component.m_237113_("  Drifters: " + drifters + " towns, " + fightersD + " guards")
                .m_130940_(NpcFaction.DRIFTERS.color));
        p.m_213846_(Component.m_237113_("  Reavers: " + reavers + " camps"
                + (captured > 0 ? " (" + captured + " of them captured towns)" : "") + ", " + fightersR + " raiders")
                .m_130940_(NpcFaction.REAVERS.color));
        // The tally entries are read by position as raids, Warden strikes, towns fallen and places
        // retaken, in that order.
        int[] k = w.tally();
        p.m_213846_(Component.m_237113_(String.format(
                "  So far: %d raids, %d Warden strikes, %d towns fallen, %d places taken back or wiped out",
                k[0], k[1], k[2], k[3])).m_130940_(ChatFormatting.GRAY));
        // Operations whose target id no longer resolves are skipped; a missing source settlement
        // just drops the "from" part.
        for (War.Op o : w.ops()) {
            Settlement from = d.byId(o.from), t = d.byId(o.target);
            if (t == null) continue;
            int dist = (int) Math.sqrt(t.center.m_123331_(p.m_20183_()));
            p.m_213846_(Component.m_237113_("  " + (o.live ? "Fighting at " : "On the march: ")
                    + (o.reavers ? "Reavers" : "Wardens") + (from != null ? " from " + from.name : "")
                    + " -> " + t.name + " (" + dist + " blocks from you)")
                    .m_130940_(ChatFormatting.GOLD));
        }
        // Shows at most the first six entries of w.news(), or a fallback line when the list is
        // empty.
        List<String> news = w.news();
        for (int i = 0; i < Math.min(6, news.size()); i++) {
            p.m_213846_(Component.m_237113_("  " + news.get(i)).m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (news.isEmpty()) p.m_213846_(Component.m_237113_("  No fighting yet.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        return 1;
    }

    /**
     * Copies all() into a new list before sorting, so the stored collection keeps its order; the
     * sort uses the squared distance to the player, and only the nearest twelve are printed.
     */
    private static int list(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        List<Settlement> l = new ArrayList<>(Settlements.get(p.f_8924_).all());
        l.sort(Comparator.comparingDouble(s -> s.center.m_123331_(p.m_20183_())));
        for (int i = 0; i < Math.min(12, l.size()); i++) {
            Settlement s = l.get(i);
            p.m_213846_(Component.m_237113_(s.describe() + " at " + s.center.m_123344_()
                    + " (" + (int) Math.sqrt(s.center.m_123331_(p.m_20183_())) + " blocks)")
                    .m_130940_(ChatFormatting.GRAY));
        }
        return 1;
    }
}
