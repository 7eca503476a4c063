/*
 * Runs shared team money vaults as chat commands, with one command tree built twice under two root
 * literals. Every subcommand body goes through run, which resolves the calling player and the
 * server's EconomyData, runs the body, then makes one more call on that data. Teams sit in
 * data.teams under their lowercased name. A player gets in either by asking and being approved by
 * the owner, or by accepting an invite. Deposits and withdrawals move money between the player's
 * Wallet and the team's balance, and membership and money changes are announced to online members.
 */
package com.lk.nights68.economy;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Team vaults: one shared balance per team, under /teambalance and /tb.
 *
 * <p>Joining goes through the owner: you ask and the owner approves, or the
 * owner invites you and you accept.</p>
 */
public final class TeamVaults {

    /**
     * Only static members; the private constructor stops instances from being made.
     */
    private TeamVaults() {}

    /**
     * A snapshot taken when summary is called: it keeps the name and the balance value it was
     * given, so later deposits or withdrawals don't change an existing Summary.
     */
    public record Summary(String name, double balance) {}

    /** What a player's team looks like, or null if they have none. */
    @Nullable
    public static Summary summary(ServerPlayer p) {
        // The team is looked up by the player's UUID through the server's EconomyData, and a null
        // from teamOf comes straight back as null.
        EconomyData.Team t = EconomyData.get(p.f_8924_).teamOf(p.m_20148_());
        return t == null ? null : new Summary(t.name, t.balance);
    }

    // ---- chat helpers ----

    private static MutableComponent t(String s, ChatFormatting... f) {
        // The shared builder for plain coloured text, used by almost every message and by tag.
        return Component.m_237113_(s).m_130944_(f);
    }

    private static MutableComponent btn(String label, ChatFormatting color, String cmd) {
        // Clicking runs cmd as if the player had typed it, so every caller passes a full command
        // that starts with "/teambalance".
        return Component.m_237113_(label).m_130938_(s -> s
            .m_131140_(color)
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd)));
    }

    private static String nameOf(ServerPlayer p) {
        // This profile name is what goes into the members, requests and invites maps, and it is
        // also the argument written into the Approve and Deny buttons.
        return p.m_36316_().getName();
    }

    /** A chat line to everyone on the team who is online. */
    private static void tellTeam(MinecraftServer server, EconomyData.Team t, Component line) {
        // The owner was put into members at create, so the owner also gets every team broadcast.
        for (UUID id : t.members.keySet()) {
            // The lookup by UUID gives null for members who aren't online, and they are skipped.
            ServerPlayer s = server.m_6846_().m_11259_(id);
            if (s != null) s.m_213846_(line);
        }
    }

    private static MutableComponent tag(EconomyData.Team t) {
        // A gold prefix in front of team broadcasts; a team named Alpha gives "[Alpha] ".
        return t("[" + t.name + "] ", ChatFormatting.GOLD);
    }

    // ---- rendering ----

    private static void showNone(ServerPlayer p, EconomyData data) {
        p.m_213846_(t("=== Team Balance ===", ChatFormatting.GOLD));
        p.m_213846_(t("  You're not in a team vault yet.", ChatFormatting.GRAY));
        p.m_213846_(t("  /teambalance create <name>", ChatFormatting.WHITE)
            .m_7220_(t("  — start one", ChatFormatting.GRAY)));
        p.m_213846_(t("  /teambalance join <name>", ChatFormatting.WHITE)
            .m_7220_(t("    — ask to join (owner approves)", ChatFormatting.GRAY)));

        // The flag makes the Invites heading print once, just before the first matching team. A
        // player with no invites sees no heading.
        boolean any = false;
        for (EconomyData.Team t : data.teams.values()) {
            // Each team keeps its own invites map keyed by invitee UUID, so every team is scanned.
            if (!t.invites.containsKey(p.m_20148_())) continue;
            if (!any) p.m_213846_(t("  Invites:", ChatFormatting.GOLD));
            any = true;
            // The button carries the team's display name, and accept lowercases it before the
            // lookup, so the stored casing still works.
            p.m_213846_(t("   " + t.name + "  ", ChatFormatting.WHITE)
                .m_7220_(btn("[ Accept ]", ChatFormatting.GREEN, "/teambalance accept " + t.name)));
        }
    }

    /**
     * Draws the dashboard for a member. Everyone sees the vault, the owner and the roster, and
     * only the owner also sees the pending-request count.
     */
    private static void show(ServerPlayer p, EconomyData.Team t) {
        p.m_213846_(t("=== " + t.name + " ===", ChatFormatting.GOLD));
        p.m_213846_(t("  Vault:   ", ChatFormatting.WHITE).m_7220_(t(Wallet.fmt(t.balance), ChatFormatting.GREEN)));
        p.m_213846_(t("  Owner:   ", ChatFormatting.WHITE).m_7220_(t(t.ownerName, ChatFormatting.AQUA)));
        p.m_213846_(t("  Members: ", ChatFormatting.WHITE).m_7220_(t(String.valueOf(t.members.size()), ChatFormatting.AQUA)));
        // The roster is one comma-joined line with a separator after every entry but the last.
        // Members A (owner), B and C give "A (owner), B, C".
        MutableComponent line = t("   ", ChatFormatting.GRAY);
        List<Map.Entry<UUID, String>> ms = new ArrayList<>(t.members.entrySet());
        for (int i = 0; i < ms.size(); i++) {
            line.m_7220_(t(ms.get(i).getValue() + (ms.get(i).getKey().equals(t.owner) ? " (owner)" : ""), ChatFormatting.WHITE));
            if (i < ms.size() - 1) line.m_7220_(t(", ", ChatFormatting.GRAY));
        }
        p.m_213846_(line);

        // The owner sees what's waiting on the door.
        if (p.m_20148_().equals(t.owner) && !t.requests.isEmpty()) {
            p.m_213846_(
                t("  " + t.requests.size() + " pending request(s) — ", ChatFormatting.GOLD)
                    .m_7220_(btn("[ View ]", ChatFormatting.GREEN, "/teambalance requests")));
        }
        p.m_213846_(t("  /teambalance deposit <amount> | withdraw <amount>", ChatFormatting.DARK_GRAY));
    }

    // ---- execution ----

    private interface Body {
        /**
         * One subcommand's logic, so each of them can share the wrapper in run. It may throw
         * CommandSyntaxException, for example when resolving a player argument.
         */
        void run(ServerPlayer p, EconomyData data, CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException;
    }

    /**
     * Resolves the player and data once, runs the body, then calls a method on the data. A body
     * that returns early after an error message still reaches that call, but a thrown
     * CommandSyntaxException skips it.
     */
    private static int run(CommandContext<CommandSourceStack> c, Body b) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        EconomyData data = EconomyData.get(p.f_8924_);
        b.run(p, data, c);
        data.m_77762_();
        // Always returns 1 once the body returns; refusals are reported only through chat, not
        // through this result.
        return 1;
    }

    /**
     * Gives back the caller's team only when the caller is its owner. Otherwise it sends the
     * reason and returns null, with what completing the sentence "Only the owner can ...".
     */
    @Nullable
    private static EconomyData.Team owned(ServerPlayer p, EconomyData data, String what) {
        EconomyData.Team t = data.teamOf(p.m_20148_());
        if (t == null) { p.m_213846_(t("You're not in a team.", ChatFormatting.RED)); return null; }
        if (!p.m_20148_().equals(t.owner)) {
            p.m_213846_(t("Only the owner can " + what + ".", ChatFormatting.RED));
            return null;
        }
        return t;
    }

    // ---- command tree ----

    public static void commands(CommandDispatcher<CommandSourceStack> d) {
        // Both roots get their own freshly built tree, so /tb and /teambalance behave the same.
        d.register(build("teambalance"));
        d.register(build("tb"));
    }

    /**
     * Builds the whole tree for one root. With no argument the root shows the dashboard or the
     * no-team screen, and each subcommand body runs through run.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String root) { return Commands.m_82127_(root)

        // bare: the dashboard
        .executes(c -> run(c, (p, data, cc) -> {
            // Members get the dashboard; anyone without a team gets the how-to screen with any
            // open invites.
            EconomyData.Team t = data.teamOf(p.m_20148_());
            if (t != null) show(p, t); else showNone(p, data);
        }))

        // create <name> — you start it, you own it, you approve entry
        .then(Commands.m_82127_("create")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(c -> run(c, (p, data, cc) -> {
                    // A player can be in only one team, so anyone who already has one is refused.
                    if (data.teamOf(p.m_20148_()) != null) {
                        p.m_213846_(t("Leave your current team first.", ChatFormatting.RED));
                        return;
                    }
                    String raw = StringArgumentType.getString(cc, "name");
                    // The map key is lowercased, but raw is kept as the display name. "Alpha" and
                    // "ALPHA" therefore collide on the key "alpha".
                    String key = raw.toLowerCase(Locale.ROOT);
                    if (data.teams.containsKey(key)) {
                        p.m_213846_(t("A team called " + raw + " already exists.", ChatFormatting.RED));
                        return;
                    }
                    EconomyData.Team t = new EconomyData.Team();
                    t.name = raw;
                    t.owner = p.m_20148_();
                    t.ownerName = nameOf(p);
                    // The creator becomes both owner and first member, which is what lets teamOf
                    // find them later.
                    t.members.put(p.m_20148_(), nameOf(p));
                    data.teams.put(key, t);
                    p.m_213846_(t("Created team vault \"" + raw + "\". You are the owner.", ChatFormatting.GREEN));
                    p.m_213846_(t("  Invite people with /teambalance invite <player>", ChatFormatting.DARK_GRAY));
                }))))

        // join <name> — files a request for the owner to approve.
        // Already invited? Then it just goes through.
        .then(Commands.m_82127_("join")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(c -> run(c, (p, data, cc) -> {
                    if (data.teamOf(p.m_20148_()) != null) {
                        p.m_213846_(t("You're already in a team.", ChatFormatting.RED));
                        return;
                    }
                    // The name is lowercased the same way create built the key, so any casing
                    // finds the team.
                    String key = StringArgumentType.getString(cc, "name").toLowerCase(Locale.ROOT);
                    EconomyData.Team t = data.teams.get(key);
                    if (t == null) {
                        p.m_213846_(t("No team by that name.", ChatFormatting.RED));
                        return;
                    }
                    // This check runs before the invite check. A player who has both a request and
                    // an invite gets this reply, and the invite stays unused.
                    if (t.requests.containsKey(p.m_20148_())) {
                        p.m_213846_(t("You already asked. Waiting on the owner.", ChatFormatting.YELLOW));
                        return;
                    }

                    // An open invite lets the player straight in.
                    if (t.invites.remove(p.m_20148_()) != null) {
                        // The invite was removed just above, so it is used up, and joining this
                        // way skips the owner's approval.
                        t.members.put(p.m_20148_(), nameOf(p));
                        tellTeam(p.f_8924_, t, tag(t).m_7220_(t(nameOf(p), ChatFormatting.AQUA))
                            .m_7220_(t(" joined.", ChatFormatting.WHITE)));
                        return;
                    }

                    // The request is keyed by UUID and holds the display name, which the requests
                    // list and the buttons then use.
                    t.requests.put(p.m_20148_(), nameOf(p));
                    p.m_213846_(t("Requested to join " + t.name + ". The owner has to approve.", ChatFormatting.GREEN));

                    // An owner who isn't online gets no message now, but the dashboard shows them
                    // the pending count later.
                    ServerPlayer owner = t.owner == null ? null : p.f_8924_.m_6846_().m_11259_(t.owner);
                    if (owner != null) {
                        owner.m_213846_(tag(t).m_7220_(t(nameOf(p), ChatFormatting.AQUA))
                            .m_7220_(t(" wants to join.  ", ChatFormatting.WHITE))
                            .m_7220_(btn("[ Approve ]", ChatFormatting.GREEN, "/teambalance approve " + nameOf(p)))
                            .m_130946_("  ")
                            .m_7220_(btn("[ Deny ]", ChatFormatting.RED, "/teambalance deny " + nameOf(p))));
                    }
                }))))

        // requests — the owner's door
        .then(Commands.m_82127_("requests")
            .executes(c -> run(c, (p, data, cc) -> {
                EconomyData.Team t = owned(p, data, "handle requests");
                if (t == null) return;
                if (t.requests.isEmpty()) {
                    p.m_213846_(t("No pending requests.", ChatFormatting.YELLOW));
                    return;
                }
                p.m_213846_(t("=== Requests for " + t.name + " ===", ChatFormatting.GOLD));
                // Each line holds Approve and Deny buttons that run those commands with the stored
                // name.
                for (String n : t.requests.values()) {
                    p.m_213846_(t("  " + n + "  ", ChatFormatting.WHITE)
                        .m_7220_(btn("[ Approve ]", ChatFormatting.GREEN, "/teambalance approve " + n))
                        .m_130946_("  ")
                        .m_7220_(btn("[ Deny ]", ChatFormatting.RED, "/teambalance deny " + n)));
                }
            })))

        .then(Commands.m_82127_("approve")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(c -> run(c, (p, data, cc) -> {
                    EconomyData.Team t = owned(p, data, "approve");
                    if (t == null) return;
                    // If the name can't be resolved to a player, the exception leaves this body
                    // before anything changes.
                    ServerPlayer target = EntityArgument.m_91474_(cc, "player");
                    if (!t.requests.containsKey(target.m_20148_())) {
                        p.m_213846_(t(nameOf(target) + " hasn't requested to join.", ChatFormatting.RED));
                        return;
                    }
                    // The request is dropped before the team check, so a stale request from
                    // someone who has since joined another team is cleared even though the
                    // approval is refused.
                    t.requests.remove(target.m_20148_());

                    // They could have joined someone else in the meantime.
                    if (data.teamOf(target.m_20148_()) != null) {
                        p.m_213846_(t(nameOf(target) + " is already in a team.", ChatFormatting.RED));
                        return;
                    }
                    // Both join paths end here; the target is added under their current name.
                    t.members.put(target.m_20148_(), nameOf(target));
                    target.m_213846_(t("You were accepted into " + t.name + "!", ChatFormatting.GREEN));
                    tellTeam(p.f_8924_, t, tag(t).m_7220_(t(nameOf(target), ChatFormatting.AQUA))
                        .m_7220_(t(" joined.", ChatFormatting.WHITE)));
                }))))

        .then(Commands.m_82127_("deny")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(c -> run(c, (p, data, cc) -> {
                    EconomyData.Team t = owned(p, data, "deny");
                    if (t == null) return;
                    ServerPlayer target = EntityArgument.m_91474_(cc, "player");
                    // The removal also serves as the existence check: a null result means no
                    // pending request from that player.
                    if (t.requests.remove(target.m_20148_()) == null) {
                        p.m_213846_(t("No request from " + nameOf(target) + ".", ChatFormatting.RED));
                        return;
                    }
                    p.m_213846_(t("Denied " + nameOf(target) + ".", ChatFormatting.YELLOW));
                    target.m_213846_(t("Your request to join " + t.name + " was denied.", ChatFormatting.RED));
                }))))

        // invite <player> — the invited player joins with accept or join
        .then(Commands.m_82127_("invite")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(c -> run(c, (p, data, cc) -> {
                    EconomyData.Team t = owned(p, data, "invite");
                    if (t == null) return;
                    ServerPlayer target = EntityArgument.m_91474_(cc, "player");
                    // This is checked only at invite time, and accept and join check the player's
                    // team status again when they use the invite.
                    if (data.teamOf(target.m_20148_()) != null) {
                        p.m_213846_(t(nameOf(target) + " is already in a team.", ChatFormatting.RED));
                        return;
                    }
                    // A repeat invite from the same team overwrites the old one. Invites from
                    // different teams can coexist because each team keeps its own map.
                    t.invites.put(target.m_20148_(), nameOf(target));
                    p.m_213846_(t("Invited " + nameOf(target) + " to " + t.name + ".", ChatFormatting.GREEN));
                    target.m_213846_(t(nameOf(p) + " invited you to the team vault ", ChatFormatting.GOLD)
                        .m_7220_(t(t.name, ChatFormatting.WHITE))
                        .m_130946_("  ")
                        .m_7220_(btn("[ Accept ]", ChatFormatting.GREEN, "/teambalance accept " + t.name)));
                }))))

        // accept <name> — only works with an open invite from that team
        .then(Commands.m_82127_("accept")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(c -> run(c, (p, data, cc) -> {
                    // An invite alone doesn't override the one-team rule; a member must leave
                    // first.
                    if (data.teamOf(p.m_20148_()) != null) {
                        p.m_213846_(t("You're already in a team.", ChatFormatting.RED));
                        return;
                    }
                    EconomyData.Team t = data.teams.get(StringArgumentType.getString(cc, "name").toLowerCase(Locale.ROOT));
                    if (t == null) {
                        p.m_213846_(t("No team by that name.", ChatFormatting.RED));
                        return;
                    }
                    // Only an invite from this team counts, and removing it uses it up.
                    if (t.invites.remove(p.m_20148_()) == null) {
                        p.m_213846_(t("You don't have an invite to " + t.name + ".", ChatFormatting.RED));
                        return;
                    }
                    t.members.put(p.m_20148_(), nameOf(p));
                    p.m_213846_(t("You joined " + t.name + ".", ChatFormatting.GREEN));
                    tellTeam(p.f_8924_, t, tag(t).m_7220_(t(nameOf(p), ChatFormatting.AQUA))
                        .m_7220_(t(" joined.", ChatFormatting.WHITE)));
                }))))

        // deposit <amount> — moves from YOUR pocket into the shared vault
        .then(Commands.m_82127_("deposit")
            .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                .executes(c -> run(c, (p, data, cc) -> {
                    // Anyone in the team may deposit or withdraw; neither needs the owner.
                    EconomyData.Team t = data.teamOf(p.m_20148_());
                    if (t == null) { p.m_213846_(t("You're not in a team vault.", ChatFormatting.RED)); return; }
                    // The argument's lower bound of 0.01 is enforced by the parser before this
                    // body runs. The amount is put through Wallet.r2 once, so the same value is
                    // taken from the wallet and added to the vault.
                    double amount = Wallet.r2(DoubleArgumentType.getDouble(cc, "amount"));

                    // Take first, add second — money can only vanish, never duplicate.
                    if (!Wallet.take(p, amount)) {
                        // The refusal shows the player's current wallet balance so they can retry
                        // with a smaller amount.
                        p.m_213846_(t("You only have " + Wallet.fmt(Wallet.get(p)) + ".", ChatFormatting.RED));
                        return;
                    }
                    // This line is reached only after Wallet.take succeeded, so the vault grows
                    // only by money that actually left the wallet.
                    t.balance = Wallet.r2(t.balance + amount);

                    p.m_213846_(t("Deposited " + Wallet.fmt(amount) + ".", ChatFormatting.GREEN)
                        .m_7220_(t("  vault " + Wallet.fmt(t.balance) + " | you " + Wallet.fmt(Wallet.get(p)), ChatFormatting.GRAY)));
                    tellTeam(p.f_8924_, t, tag(t).m_7220_(t(nameOf(p), ChatFormatting.AQUA))
                        .m_7220_(t(" deposited " + Wallet.fmt(amount), ChatFormatting.WHITE))
                        .m_7220_(t("  (vault " + Wallet.fmt(t.balance) + ")", ChatFormatting.GRAY)));
                }))))

        .then(Commands.m_82127_("withdraw")
            .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                .executes(c -> run(c, (p, data, cc) -> {
                    EconomyData.Team t = data.teamOf(p.m_20148_());
                    if (t == null) { p.m_213846_(t("You're not in a team vault.", ChatFormatting.RED)); return; }
                    double amount = Wallet.r2(DoubleArgumentType.getDouble(cc, "amount"));
                    // The 1e-4 slack lets someone withdraw a balance held as a value just under
                    // the typed amount. A balance of 4.99999 and an amount of 5.00 give 5.00009,
                    // which is not below 5.00, so the withdrawal goes ahead.
                    if (t.balance + 1e-4 < amount) {
                        p.m_213846_(t("The vault only holds " + Wallet.fmt(t.balance) + ".", ChatFormatting.RED));
                        return;
                    }
                    // The clamp keeps the slack from leaving a negative vault. In the example,
                    // 4.99999 minus 5.00 would go below zero, and max makes it 0.
                    t.balance = Math.max(0, Wallet.r2(t.balance - amount));
                    // The vault is debited before the wallet is credited, so the balance check and
                    // the debit happen back to back.
                    Wallet.add(p, amount);

                    p.m_213846_(t("Withdrew " + Wallet.fmt(amount) + ".", ChatFormatting.GREEN)
                        .m_7220_(t("  vault " + Wallet.fmt(t.balance) + " | you " + Wallet.fmt(Wallet.get(p)), ChatFormatting.GRAY)));
                    tellTeam(p.f_8924_, t, tag(t).m_7220_(t(nameOf(p), ChatFormatting.AQUA))
                        .m_7220_(t(" withdrew " + Wallet.fmt(amount), ChatFormatting.WHITE))
                        .m_7220_(t("  (vault " + Wallet.fmt(t.balance) + ")", ChatFormatting.GRAY)));
                }))))

        .then(Commands.m_82127_("leave")
            .executes(c -> run(c, (p, data, cc) -> {
                EconomyData.Team t = data.teamOf(p.m_20148_());
                if (t == null) { p.m_213846_(t("You're not in a team.", ChatFormatting.RED)); return; }
                // The owner can't leave, which keeps the owner in the team until disband.
                if (p.m_20148_().equals(t.owner)) {
                    p.m_213846_(t("Owners disband instead: /teambalance disband", ChatFormatting.RED));
                    return;
                }
                // Membership only; pending requests and invites of other players are untouched.
                t.members.remove(p.m_20148_());
                p.m_213846_(t("You left " + t.name + ".", ChatFormatting.YELLOW));
                // The leaver is already out of members, so this broadcast reaches only those who
                // stay, and the leaver got their own line above.
                tellTeam(p.f_8924_, t, tag(t).m_7220_(t(nameOf(p), ChatFormatting.AQUA))
                    .m_7220_(t(" left.", ChatFormatting.WHITE)));
            })))

        .then(Commands.m_82127_("kick")
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(c -> run(c, (p, data, cc) -> {
                    EconomyData.Team t = owned(p, data, "kick");
                    if (t == null) return;
                    ServerPlayer target = EntityArgument.m_91474_(cc, "player");
                    // This compares object references, so it refuses the owner targeting
                    // themselves; the owner's own entry is never removed.
                    if (target == p) { p.m_213846_(t("You cannot kick yourself.", ChatFormatting.RED)); return; }
                    // The removal also serves as the membership check: a null result means the
                    // target wasn't a member.
                    if (t.members.remove(target.m_20148_()) == null) {
                        p.m_213846_(t(nameOf(target) + " isn't in your team.", ChatFormatting.RED));
                        return;
                    }
                    target.m_213846_(t("You were removed from " + t.name + ".", ChatFormatting.RED));
                    // The target is already removed, so they are told separately above instead of
                    // through this broadcast.
                    tellTeam(p.f_8924_, t, tag(t).m_7220_(t(nameOf(target), ChatFormatting.AQUA))
                        .m_7220_(t(" was removed.", ChatFormatting.WHITE)));
                }))))

        // disband — whatever is left in the vault goes back to the owner
        .then(Commands.m_82127_("disband")
            .executes(c -> run(c, (p, data, cc) -> {
                EconomyData.Team t = owned(p, data, "disband");
                if (t == null) return;
                // The balance is read before the team is dropped. Only a positive balance is paid
                // back, but the message below shows the amount either way.
                double left = t.balance;
                if (left > 0) Wallet.add(p, left);
                tellTeam(p.f_8924_, t, tag(t).m_7220_(t("The team was disbanded.", ChatFormatting.RED)));
                // The key is rebuilt from t.name. It matches the key made at create, because name
                // was set from the same raw string that was lowercased there.
                data.teams.remove(t.name.toLowerCase(Locale.ROOT));
                p.m_213846_(t("Disbanded " + t.name + ". " + Wallet.fmt(left) + " returned to you.", ChatFormatting.YELLOW));
            })));
    }
}
