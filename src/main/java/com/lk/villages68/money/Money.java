package com.lk.villages68.money;

import com.lk.nights68.economy.Wallet;

import net.minecraft.server.level.ServerPlayer;

/**
 * Player money for village trade, routed through nights68's {@link Wallet}.
 */
public final class Money {

    private Money() {
    }

    /** The player's current wallet balance. */
    public static double balance(ServerPlayer p) {
        return Wallet.get(p);
    }

    /** Take {@code amount} from the wallet; non-positive amounts always succeed. */
    public static boolean take(ServerPlayer p, double amount) {
        // Charging happens only for positive amounts, rounded by Wallet.r2.
        if (amount <= 0) return true;
        return Wallet.take(p, Wallet.r2(amount));
    }

    public static void give(ServerPlayer p, double amount) {
        // Non-positive payouts are ignored, so a zero-priced sale pays nothing.
        if (amount <= 0) return;
        Wallet.add(p, Wallet.r2(amount));
    }

    /** Display text in the wallet's own format. */
    public static String fmt(ServerPlayer p, double v) {
        // The player argument doesn't change the text; it matches fmt(double).
        return fmt(v);
    }

    public static String fmt(double v) {
        return Wallet.fmt(v);
    }
}
