package com.lk.villages68.money;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * A money request for one player: {@code op} names what is asked and {@code amount} how much.
 * A handler that answers marks the event handled, sets whether it went through, and reports
 * the balance.
 */
public class MoneyEvent extends Event {
    /**
     * Fields not set by a handler keep Java defaults, so an unanswered request reads as not
     * handled, not ok, with a balance of 0.
     */
    private final ServerPlayer player;
    private final String op;
    private final double amount;
    private boolean handled, ok;
    private double balance;

    /**
     * A request with no player, asking "get" for an amount of 0.
     */
    public MoneyEvent() { this(null, "get", 0); }

    public MoneyEvent(ServerPlayer player, String op, double amount) {
        this.player = player; this.op = op; this.amount = amount;
    }

    public ServerPlayer getPlayer() { return player; }
    public String getOp() { return op; }
    public double getAmount() { return amount; }
    public boolean isHandled() { return handled; }
    public void setHandled(boolean v) { handled = v; }
    public boolean isOk() { return ok; }
    public void setOk(boolean v) { ok = v; }
    public double getBalance() { return balance; }
    public void setBalance(double v) { balance = v; }
}
