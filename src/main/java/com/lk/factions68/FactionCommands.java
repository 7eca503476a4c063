/*
 * Defines the chat command tree under both /f and /factions and turns each subcommand into a call
 * to FactionActions or a chat report that only reads. Subcommands that change faction state go
 * through act, which packs any arguments into a CompoundTag and passes the calling player, an
 * action name and that tag to FactionActions.run. Leaderboards go to FactionBoards.show with a
 * board key. info sends its own header lines before FactionBoards.info adds the rest. list and
 * info read factions from the shared FactionsData.
 */
package com.lk.factions68;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/** /factions, and /f for less typing. */
public final class FactionCommands {

    private FactionCommands() {
    }

    /**
     * Both roots get the same tree from build, so each subcommand works under /f and /factions
     * alike.
     */
    public static void register(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        d.register(build("f"));
        d.register(build("factions"));
    }

    /**
     * Runs a faction action as the calling player, with its arguments packed into a tag.
     */
    private static int act(CommandContext<CommandSourceStack> c, String action,
                           BiConsumer<CommandContext<CommandSourceStack>, CompoundTag> args)
            throws CommandSyntaxException {
        // If this throws CommandSyntaxException, the command ends before any argument is packed or
        // the action runs.
        ServerPlayer p = c.getSource().m_81375_();
        CompoundTag t = new CompoundTag();
        // A null args leaves the tag empty, as for open, leave, disband, claim and unclaim.
        if (args != null) args.accept(c, t);
        FactionActions.run(p, action, t);
        // Always returns 1; any success or refusal is up to FactionActions.run.
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> build(String root) {
        // The bare root runs the open action with an empty tag. create takes a greedy string, so a
        // name with spaces arrives whole under "name". join suggests each faction's id but looks
        // the typed text up with byName.
        return Commands.m_82127_(root)
                .executes(c -> act(c, "open", null))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(c -> act(c, "create", (cc, t) ->
                                        t.m_128359_("name", StringArgumentType.getString(cc, "name"))))))
                .then(Commands.m_82127_("join")
                        .then(Commands.m_82129_("faction", StringArgumentType.greedyString())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82981_(
                                        FactionsData.get(c.getSource().m_81377_())
                                                .all().stream().map(f -> f.id), b))
                                .executes(c -> {
                                    // The faction is looked up before act, so an unknown name
                                    // sends an error and returns 0 without calling FactionActions.
                                    Faction f = FactionsData.get(c.getSource().m_81377_())
                                            .byName(StringArgumentType.getString(c, "faction"));
                                    if (f == null) {
                                        c.getSource().m_81352_(
                                                Component.m_237113_("No faction called that"));
                                        return 0;
                                    }
                                    // The action receives the faction's id under "id", not the
                                    // text the player typed.
                                    return act(c, "join", (cc, t) -> t.m_128359_("id", f.id));
                                })))
                .then(Commands.m_82127_("leave")
                        .executes(c -> act(c, "leave", null)))
                .then(Commands.m_82127_("disband")
                        .executes(c -> act(c, "disband", null)))
                .then(Commands.m_82127_("claim")
                        .executes(c -> act(c, "claim", null)))
                .then(Commands.m_82127_("unclaim")
                        .executes(c -> act(c, "unclaim", null)))
                .then(Commands.m_82127_("invite")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> {
                                    // The player is resolved before the action runs, so one that
                                    // can't be resolved fails the command.
                                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                                    // The action gets the resolved player's name under "name".
                                    return act(c, "invite", (cc, t) ->
                                            t.m_128359_("name", target.m_36316_().getName()));
                                })))
                .then(Commands.m_82127_("kick")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> {
                                    // The kicked player travels as a UUID under "u". If it
                                    // can't be resolved, the command fails before the action runs.
                                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                                    return act(c, "kick", (cc, t) ->
                                            t.m_128362_("u", target.m_20148_()));
                                })))
                .then(Commands.m_82127_("list")
                        .executes(FactionCommands::list))
                .then(Commands.m_82127_("top")
                        .executes(c -> FactionBoards.show(c, "power"))
                        .then(Commands.m_82127_("power")
                                .executes(c -> FactionBoards.show(c, "power")))
                        .then(Commands.m_82127_("value")
                                .executes(c -> FactionBoards.show(c, "value")))
                        .then(Commands.m_82127_("time")
                                .executes(c -> FactionBoards.show(c, "time"))))
                .then(Commands.m_82127_("info")
                        .executes(c -> info(c, null))
                        .then(Commands.m_82129_("faction", StringArgumentType.greedyString())
                                .executes(c -> info(c, StringArgumentType.getString(c, "faction")))));
    }

    /**
     * Sends a header, then one line per faction in the order that all() returns; with no factions
     * only the header appears. Premade and open factions get suffixes, as in "  4 members,
     * premade, open".
     */
    private static int list(CommandContext<CommandSourceStack> c) {
        FactionsData d = FactionsData.get(c.getSource().m_81377_());
        c.getSource().m_288197_(() -> Component
                .m_237113_("=== Factions ===").m_130940_(ChatFormatting.GOLD), false);
        for (Faction f : d.all()) {
            c.getSource().m_288197_(() -> Component
                    .m_237113_("[" + f.tag + "] " + f.name)
                    .m_130938_(s -> s.m_178520_(f.color))
                    .m_7220_(Component
                            .m_237113_("  " + f.members.size() + " members"
                                    + (f.premade ? ", premade" : "") + (f.open ? ", open" : ""))
                            .m_130940_(ChatFormatting.GRAY)), false);
        }
        return 1;
    }

    /**
     * With no name, reports on the caller's own faction; otherwise looks one up by name.
     */
    private static int info(CommandContext<CommandSourceStack> c, String name)
            throws CommandSyntaxException {
        FactionsData d = FactionsData.get(c.getSource().m_81377_());
        // The no-name case reads the caller's UUID, so it needs the source to be a player.
        Faction f = name == null
                ? d.of(c.getSource().m_81375_().m_20148_())
                : d.byName(name);
        // The error wording depends on which lookup failed, and the command returns 0.
        if (f == null) {
            c.getSource().m_81352_(Component
                    .m_237113_(name == null ? "You're not in a faction" : "No faction called that"));
            return 0;
        }
        c.getSource().m_288197_(() -> Component
                .m_237113_("[" + f.tag + "] " + f.name)
                .m_130938_(s -> s.m_178520_(f.color).m_131136_(true)), false);
        // The description line is skipped when the description is empty.
        if (!f.description.isEmpty()) {
            c.getSource().m_288197_(() -> Component
                    .m_237113_(f.description).m_130940_(ChatFormatting.GRAY), false);
        }
        // A faction with no leader shows "nobody", and a leader with no stored name shows ?.
        c.getSource().m_288197_(() -> Component
                .m_237113_("Leader: " + (f.leader == null
                        ? "nobody" : f.names.getOrDefault(f.leader, "?"))
                        + "   Members: " + f.members.size() + "   Land: " + f.claimCount() + " chunks")
                .m_130940_(ChatFormatting.GRAY), false);
        // FactionBoards.info adds value, power, founding age, members and the leaderboard link
        // after these header lines.
        FactionBoards.info(c, f);
        return 1;
    }
}
