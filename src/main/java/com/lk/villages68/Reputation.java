package com.lk.villages68;

import com.lk.factions68.Faction;
import com.lk.factions68.FactionsData;
import com.lk.nights68.skills.SkillTree;
import com.lk.nights68.skills.Skills;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The save's record of reputation with each NPC faction, kept two ways:
 *
 * PERSONAL: what each player did, per NPC faction.
 *
 * POOLED: a share of what the members of a player faction did, per NPC faction.
 *
 * A player without a faction is judged on personal reputation alone; a member is
 * judged on the average of personal and pooled reputation. Values below the baseline
 * heal slowly back toward it each day.
 */
public final class Reputation extends SavedData {
    private static final String NAME = "villages68_reputation";

    /**
     * Arrays are indexed by NpcFaction ordinal and saved by position, so constants may only be
     * appended, never reordered.
     */
    private final Map<UUID, int[]> players = new HashMap<>();
    /** Pooled rep by player-faction id. */
    private final Map<String, int[]> factions = new HashMap<>();
    /** player → cap key → {game day, amount gained that day}. */
    private final java.util.Map<UUID, java.util.Map<String, long[]>> caps = new java.util.HashMap<>();
    private long lastDrift = -1;

    public static Reputation get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(Reputation::load, Reputation::new, NAME);
    }

    private static int[] fresh() {
        NpcFaction[] all = NpcFaction.values();
        int[] a = new int[all.length];
        for (NpcFaction f : all) a[f.ordinal()] = f.baseline;
        return a;
    }

    public int own(UUID player, NpcFaction f) {
        // A player with no entry reads as baseline without an entry being created.
        int[] a = players.get(player);
        return a == null ? f.baseline : a[f.ordinal()];
    }

    public int pool(String faction, NpcFaction f) {
        int[] a = factions.get(faction);
        return a == null ? f.baseline : a[f.ordinal()];
    }

    /** The player's faction id, or null when solo or when the factions lookup fails. */
    @Nullable
    public static String factionOf(ServerPlayer p) {
        // Any Throwable is caught, so every failure of the lookup also counts as solo.
        try {
            Faction fac = FactionsData.get(p.f_8924_).of(p.m_20148_());
            return fac == null ? null : fac.id;
        } catch (Throwable t) {
            return null; // mod absent at class level: same answer as solo.
        }
    }

    /** Personal and pooled standing, blended. One reader for every caller. */
    public static int of(ServerPlayer p, NpcFaction f) {
        Reputation r = get(p.f_8924_);
        int personal = r.own(p.m_20148_(), f);
        String fac = factionOf(p);
        // Example: personal -21 and pool 0 blend to -10, because division truncates toward zero.
        int val = fac == null ? personal : (personal + r.pool(fac, f)) / 2;
        return Math.max(f.min, Math.min(f.max, val));
    }

    public static Standing standing(ServerPlayer p, NpcFaction f) {
        return Standing.of(of(p, f));
    }

    /** Uncapped change; the player's faction pool receives half of it. */
    public static void change(ServerPlayer p, NpcFaction f, int amount, String reason) {
        change(p, f, amount, reason, null, 0);
    }

    /**
     * Cap-aware change: with a {@code capKey}, POSITIVE gains are clamped to {@code capPerDay}
     * per player per key per in-game day. Returns what you actually got.
     */
    public static int change(ServerPlayer p, NpcFaction f, int amount, String reason,
                             @Nullable String capKey, int capPerDay) {
        if (amount == 0) return 0;
        Reputation r = get(p.f_8924_);
        if (capKey != null && amount > 0) {
            long day = p.f_8924_.m_129783_().m_46467_() / 24000L;
            long[] c = r.caps.computeIfAbsent(p.m_20148_(), k -> new java.util.HashMap<>())
                    .computeIfAbsent(capKey, k -> new long[]{day, 0});
            if (c[0] != day) { c[0] = day; c[1] = 0; } // new day resets the count.
            // Example: with a cap of 10 and 7 already gained today, an amount of 5 gives 3. At the
            // cap the change is dropped with no message.
            amount = (int) Math.min(amount, Math.max(0, capPerDay - c[1]));
            if (amount <= 0) return 0;
            // The count tracks the amount before the skill bonus, so the real daily gain can
            // exceed capPerDay.
            c[1] += amount;
        }
        // Skill bonus to reputation gains.
        if (amount > 0) amount = (int) Math.round(amount
                * (1 + Skills.stat(p, SkillTree.Stat.REP_GAIN)));
        // Read before the write so that a change of standing can be announced.
        Standing before = standing(p, f);
        r.add(p.m_20148_(), f, amount);
        String fac = factionOf(p);
        // Integer halving truncates toward zero: 5 gives 2, -5 gives -2, and 1 gives nothing.
        if (fac != null) r.addPool(fac, f, amount / 2);
        // A favor done for a faction is partly noticed by its ally.
        NpcFaction a = f.ally();
        // Example: a change of 10 gives the ally 2 and its pool 1. Changes smaller than 4 in size
        // never reach the ally.
        if (a != null && Math.abs(amount) >= 4) {
            r.add(p.m_20148_(), a, amount / 4);
            // And a little of that lands on the player faction's pool too.
            if (fac != null) r.addPool(fac, a, amount / 8);
        }
        r.m_77762_();

        Standing after = standing(p, f);
        p.m_5661_(Component.m_237113_((amount > 0 ? "+" : "") + amount + " "
                + f.title + (reason.isEmpty() ? "" : " (" + reason + ")"))
                .m_130940_(amount > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        if (after != before) {
            p.m_213846_(Component.m_237113_("" + f.title + " now see you as ")
                    .m_130940_(f.color).m_7220_(Component.m_237113_(after.title)
                            .m_130944_(after.color, ChatFormatting.BOLD)));
        }
        // The returned and displayed amount is taken before clamping to the faction's range and
        // excludes the ally share.
        return amount;
    }

    private void add(UUID player, NpcFaction f, int amount) {
        int[] a = players.computeIfAbsent(player, k -> fresh());
        a[f.ordinal()] = Math.max(f.min, Math.min(f.max, a[f.ordinal()] + amount));
    }

    private void addPool(String faction, NpcFaction f, int amount) {
        int[] a = factions.computeIfAbsent(faction, k -> fresh());
        a[f.ordinal()] = Math.max(f.min, Math.min(f.max, a[f.ordinal()] + amount));
    }

    /**
     * Sets the personal value directly, with no pool share, no cap and no message.
     */
    public void set(UUID player, NpcFaction f, int value) {
        int[] a = players.computeIfAbsent(player, k -> fresh());
        a[f.ordinal()] = Math.max(f.min, Math.min(f.max, value));
        m_77762_();
    }

    /** Once per day, values below the baseline heal toward it. */
    public void drift(long day) {
        // This compares for equality only, so a call with any other day, even an earlier one,
        // heals again.
        if (lastDrift == day) return;  // heal only once per day
        lastDrift = day;
        for (int[] a : players.values()) heal(a);
        for (int[] a : factions.values()) heal(a);
        m_77762_();
    }

    private static void heal(int[] a) {
        for (NpcFaction f : NpcFaction.values()) {
            // Only values below baseline move, by 12 a day and never past it: -30 with baseline 0
            // becomes -18. Values above baseline never decay.
            if (a[f.ordinal()] < f.baseline)
                a[f.ordinal()] = Math.min(f.baseline, a[f.ordinal()] + 12);
        }
    }

    private static Reputation load(CompoundTag tag) {
        Reputation r = new Reputation();
        r.lastDrift = tag.m_128454_("lastDrift");
        for (Tag t : tag.m_128437_("players", 10)) {
            CompoundTag ct = (CompoundTag) t;
            r.players.put(ct.m_128342_("id"), read(ct.m_128465_("rep")));
        }
        for (Tag t : tag.m_128437_("factions", 10)) {
            CompoundTag ct = (CompoundTag) t;
            r.factions.put(ct.m_128461_("id"), read(ct.m_128465_("rep")));
        }
        return r;
    }

    /** Tolerant of saves from before a faction existed: unknown columns fall back to their baseline. */
    private static int[] read(int[] saved) {
        int[] a = fresh();
        // Longer saved arrays are cut down to the current number of factions.
        System.arraycopy(saved, 0, a, 0, Math.min(saved.length, a.length));
        return a;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("lastDrift", lastDrift);
        ListTag list = new ListTag();
        players.forEach((id, a) -> {
            CompoundTag ct = new CompoundTag();
            ct.m_128362_("id", id);
            ct.m_128385_("rep", a);
            list.add(ct);
        });
        tag.m_128365_("players", list);
        ListTag flist = new ListTag();
        factions.forEach((id, a) -> {
            CompoundTag ct = new CompoundTag();
            ct.m_128359_("id", id);
            ct.m_128385_("rep", a);
            flist.add(ct);
        });
        tag.m_128365_("factions", flist);
        return tag;
    }
}
