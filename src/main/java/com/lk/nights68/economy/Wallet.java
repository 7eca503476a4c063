/*
 * Keeps per-player ruble balances and last-known names in EconomyData, credits a pension every
 * minute from server ticks, and serves the /balance, /bal, /pay, /baltop and /eco commands. All
 * reads go through get, which turns a missing, NaN or negative entry into 0, and writes go through
 * set, which rounds to 6 dp, floors at 0 and calls m_77762_ on the data; add and take are built on
 * these two. register must be called to attach the tick and login listeners, and commands must be
 * given the dispatcher for the commands to exist.
 */
package com.lk.nights68.economy;

import com.lk.nights68.skills.SkillTree;
import com.lk.nights68.skills.Skills;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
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
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The ruble economy. {@link #r2} applies {@code Math.round(x*100)/100}
 *  (2 dp, half-up) for display and payments. {@link #tick} credits the
 *  pension to every online player once a minute. */
public final class Wallet {
    /** Base pension ₽/hour before skills (tree PENSION nodes add). */
    public static final double PER_HOUR = 5.0;

    private Wallet() {}

    /**
     * 1200 ticks is one minute at the standard 20 ticks per second; tick() pays out only when
     * m_129921_() is a multiple of this.
     */
    private static final int MINUTE = 1200;

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Wallet::tick);
        MinecraftForge.EVENT_BUS.addListener(Wallet::login);
    }

    /** 2 dp, half-up via {@code Math.round}; non-finite results become 0. */
    public static double r2(double n) {
        // Example: 12.3456 becomes 1234.56, which rounds to 1235 and then divides back to 12.35.
        double v = Math.round(n * 100.0) / 100.0;
        return Double.isFinite(v) ? v : 0;
    }

    /** Stored balances keep 6 dp so the per-minute pension share is not
     *  rounded away. Display still uses {@link #r2}. */
    static double r6(double n) {
        // Example: the base pension share 5/60 = 0.0833333… is stored as 0.083333, whereas r2
        // would round it to 0.08.
        double v = Math.round(n * 1_000_000.0) / 1_000_000.0;
        return Double.isFinite(v) ? v : 0;
    }

    public static String fmt(double n) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the server locale is, so 12.3456
        // always prints as "12.35 ₽".
        return String.format(Locale.ROOT, "%.2f ₽", r2(n));
    }

    public static double get(MinecraftServer s, UUID id) {
        Double v = EconomyData.get(s).balances.get(id);
        // Callers therefore never see a negative or NaN balance, and an unknown UUID reads as 0.0
        // without creating an entry.
        return (v == null || v.isNaN() || v < 0) ? 0.0 : v;
    }

    public static double get(ServerPlayer p) {
        return get(p.f_8924_, p.m_20148_());
    }

    public static double set(MinecraftServer s, UUID id, double v) {
        EconomyData d = EconomyData.get(s);
        // Rounding happens before the floor, and the stored value is returned, so the /eco
        // messages show exactly what was saved.
        v = r6(v);
        if (v < 0) v = 0;
        d.balances.put(id, v);
        d.m_77762_();
        return v;
    }

    public static double add(MinecraftServer s, UUID id, double amount) {
        // A negative amount is accepted and floors at 0 through set: a balance of 3 plus -5 ends
        // at 0.
        return set(s, id, get(s, id) + amount);
    }

    public static double add(ServerPlayer p, double amount) {
        // Also records the player's current name, so name() and /baltop can still label them while
        // they are offline.
        EconomyData.get(p.f_8924_).names.put(p.m_20148_(), p.m_36316_().getName());
        return add(p.f_8924_, p.m_20148_(), amount);
    }

    /** false (no change) if the amount isn't positive or there isn't enough — never goes negative. */
    public static boolean take(MinecraftServer s, UUID id, double amount) {
        if (amount <= 0) return false;
        double bal = get(s, id);
        // The 1e-4 slack lets a balance of 9.99995 pay 10.00; the tiny negative result is then
        // clamped to 0 by set.
        if (bal + 1e-4 < amount) return false;
        set(s, id, bal - amount);
        return true;
    }

    public static boolean take(ServerPlayer p, double amount) {
        return take(p.f_8924_, p.m_20148_(), amount);
    }

    public static String name(MinecraftServer s, UUID id) {
        // Prefers the live name of an online player, then the stored name, then "Unknown".
        ServerPlayer p = s.m_6846_().m_11259_(id);
        if (p != null) return p.m_36316_().getName();
        return EconomyData.get(s).names.getOrDefault(id, "Unknown");
    }

    // --- pension: + (5 base + Stat.PENSION skills) ₽/hour online -----------

    private static void tick(TickEvent.ServerTickEvent e) {
        // Both tick phases fire this event, so filtering on END keeps the payout to one per tick.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer s = e.getServer();
        if (s.m_129921_() % MINUTE != 0) return;
        List<ServerPlayer> all = s.m_6846_().m_11314_();
        // With nobody online nothing is read or written.
        if (all.isEmpty()) return;
        EconomyData d = EconomyData.get(s);
        for (ServerPlayer p : all) {
            // PENSION skill points are added to the 5 ₽/hour base; one sixtieth is paid per
            // minute, so with no bonus each minute adds 0.083333 and sixty minutes give 4.99998.
            double per = PER_HOUR + Skills.stat(p, SkillTree.Stat.PENSION);
            // Writes the map directly instead of calling set, so m_77762_ runs once after the loop
            // rather than once per player.
            d.balances.put(p.m_20148_(), r6(get(s, p.m_20148_()) + per / 60));
        }
        d.m_77762_();
    }

    private static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        EconomyData d = EconomyData.get(p.f_8924_);
        d.names.put(p.m_20148_(), p.m_36316_().getName());
        // putIfAbsent keeps an existing balance; a first login creates a 0.0 entry, which /baltop
        // then filters out.
        d.balances.putIfAbsent(p.m_20148_(), 0.0);
        d.m_77762_();
    }

    // === Commands ==========================================================

    private static MutableComponent t(String s, ChatFormatting... f) {
        // Builds a literal text component with the given formats.
        return Component.m_237113_(s).m_130944_(f);
    }

    public static void commands(CommandDispatcher<CommandSourceStack> d) {
        // With no argument it shows the caller's own balance; naming a player is gated by
        // m_6761_(2).
        d.register(Commands.m_82127_("balance")
                .executes(Wallet::balance)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> {
                            ServerPlayer target = EntityArgument.m_91474_(c, "player");
                            c.getSource().m_288197_(() -> t(target.m_36316_().getName() + ": ",
                                    ChatFormatting.GOLD).m_7220_(t(fmt(Wallet.get(target)),
                                    ChatFormatting.GREEN)), false);
                            return 1;
                        })));
        // Alias for the no-argument /balance form only.
        d.register(Commands.m_82127_("bal").executes(Wallet::balance));
        d.register(Commands.m_82127_("pay")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                                .executes(Wallet::pay))));
        d.register(Commands.m_82127_("baltop").executes(Wallet::baltop));

        // Bare /eco prints the help text; the set, add and take subcommands share one builder.
        d.register(Commands.m_82127_("eco")
                .requires(s -> s.m_6761_(2))
                .executes(c -> {
                    c.getSource().m_288197_(() -> t("Economy (operator):\n", ChatFormatting.GOLD)
                            .m_7220_(t("  /eco set <player> <amount>   set a balance exactly\n"
                                    + "  /eco add <player> <amount>   give rubles\n"
                                    + "  /eco take <player> <amount>  remove rubles (never below 0)",
                                    ChatFormatting.WHITE)), false);
                    return 1;
                })
                .then(eco("set")).then(eco("add")).then(eco("take")));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> eco(String op) {
        return Commands.m_82127_(op)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount",
                                        DoubleArgumentType.doubleArg(op.equals("set") ? 0.0 : 0.01))
                                .executes(c -> {
                                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                                    double amount = DoubleArgumentType.getDouble(c, "amount");
                                    MinecraftServer s = c.getSource().m_81377_();
                                    double now = switch (op) {
                                        case "set" -> Wallet.set(s, target.m_20148_(), amount);
                                        // Uses the player overload, so the target's name is also
                                        // recorded.
                                        case "add" -> Wallet.add(target, amount);
                                        // Unlike take(), this never refuses: it subtracts and lets
                                        // set floor the result, so taking 5 from a balance of 3
                                        // leaves 0.
                                        default -> Wallet.set(s, target.m_20148_(),
                                                Wallet.get(target) - amount);
                                    };
                                    String who = target.m_36316_().getName();
                                    // Reports to the command source with true as the second
                                    // argument, while the target gets its own message below.
                                    c.getSource().m_288197_(() -> t(switch (op) {
                                        case "set" -> "Set " + who + " to " + fmt(now) + ".";
                                        case "add" -> "Gave " + fmt(amount) + " to " + who
                                                + ". Now " + fmt(now) + ".";
                                        default -> "Took " + fmt(amount) + " from " + who
                                                + ". Now " + fmt(now) + ".";
                                    }, ChatFormatting.GREEN), true);
                                    target.m_213846_(switch (op) {
                                        case "set" -> t("Your balance was set to "
                                                + fmt(now) + ".", ChatFormatting.GOLD);
                                        case "add" -> t("You received " + fmt(amount)
                                                + ". Balance: " + fmt(now), ChatFormatting.GREEN);
                                        default -> t("An operator removed " + fmt(amount)
                                                + ". Balance: " + fmt(now), ChatFormatting.RED);
                                    });
                                    return 1;
                                })));
    }

    private static int balance(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        p.m_213846_(t("Balance: ", ChatFormatting.GOLD)
                .m_7220_(t(fmt(get(p)), ChatFormatting.GREEN)));
        // The team vault line appears only when TeamVaults returns a summary for this player.
        TeamVaults.Summary tv = TeamVaults.summary(p);
        if (tv != null)
            p.m_213846_(t("Team vault (" + tv.name() + "): ", ChatFormatting.GRAY)
                    .m_7220_(t(fmt(tv.balance()), ChatFormatting.GREEN)));
        p.m_213846_(t("You earn 5 ₽ per hour played.", ChatFormatting.DARK_GRAY));
        return 1;
    }

    private static int pay(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(c, "player");
        // The amount is rounded to 2 dp first, so the value taken, credited and displayed is the
        // same: 1.239 becomes 1.24.
        double amount = r2(DoubleArgumentType.getDouble(c, "amount"));
        if (amount <= 0) {
            me.m_213846_(t("Amount must be positive.", ChatFormatting.RED));
            return 0;
        }
        // Compares object references, which here are the two resolved player entities.
        if (target == me) {
            me.m_213846_(t("You cannot pay yourself.", ChatFormatting.RED));
            return 0;
        }
        // The sender is debited first and the target is credited only on success, so a failed
        // payment changes neither balance.
        if (!take(me, amount)) {
            me.m_213846_(t("You only have " + fmt(get(me)) + " (need " + fmt(amount) + ").",
                    ChatFormatting.RED));
            return 0;
        }
        add(target, amount);
        me.m_213846_(t("Sent " + fmt(amount) + " to " + target.m_36316_().getName()
                + ".", ChatFormatting.GREEN).m_7220_(t("  (balance " + fmt(get(me)) + ")",
                ChatFormatting.GRAY)));
        target.m_213846_(t(me.m_36316_().getName() + " sent you " + fmt(amount)
                + ".", ChatFormatting.GREEN).m_7220_(t("  (balance " + fmt(get(target)) + ")",
                ChatFormatting.GRAY)));
        return 1;
    }

    private static int baltop(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        MinecraftServer s = me.f_8924_;
        Map<UUID, Double> balances = EconomyData.get(s).balances;
        List<Map.Entry<UUID, Double>> rows = new ArrayList<>(balances.entrySet());
        // Drops null and zero entries, which includes players who have logged in but never earned
        // anything.
        rows.removeIf(e -> e.getValue() == null || e.getValue() <= 0);
        if (rows.isEmpty()) {
            me.m_213846_(t("Nobody has any rubles yet.", ChatFormatting.YELLOW));
            return 1;
        }
        // Compares b against a, giving descending order by balance.
        rows.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        me.m_213846_(t("=== Richest players ===", ChatFormatting.GOLD));
        // Shows at most the top ten rows.
        for (int i = 0; i < Math.min(10, rows.size()); i++) {
            Map.Entry<UUID, Double> r = rows.get(i);
            // The caller's own row is colored AQUA; every other row is WHITE.
            me.m_213846_(t("#" + (i + 1) + " ", ChatFormatting.GRAY)
                    .m_7220_(t(name(s, r.getKey()),
                            r.getKey().equals(me.m_20148_()) ? ChatFormatting.AQUA
                                    : ChatFormatting.WHITE))
                    .m_7220_(t("  ", ChatFormatting.GRAY))
                    .m_7220_(t(fmt(r.getValue()), ChatFormatting.GREEN)));
        }
        me.m_213846_(t("  Personal balances only: team vaults not counted.",
                ChatFormatting.DARK_GRAY));
        return 1;
    }
}
