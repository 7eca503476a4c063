/*
 * Keeps the economy's persistent state as SavedData stored under NAME, fetched through the server
 * by get, which loads it with load or starts empty. Callers change the public maps and fields
 * directly, and nothing in this class marks the data as changed, so that is up to callers. On
 * save, the three per-player maps are folded into a single "wallets" list keyed by id, and teams
 * are written as a "teams" list. load splits those lists back into the same maps, applying its own
 * filters on the way.
 */
package com.lk.nights68.economy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Everything 68combined's economy needs to remember, in the world's save:
 * rubles, players' names, elytra purchase times and team vaults.
 */
public final class EconomyData extends SavedData {
    private static final String NAME = "redo68_economy";

    /**
     * Members, requests and invites map player id to display name. LinkedHashMap keeps their order
     * across save and load, because they are written and read back as ordered lists.
     */
    public static final class Team {
        public String name;
        public UUID owner;
        public String ownerName;
        public double balance;
        public final Map<UUID, String> members = new LinkedHashMap<>();
        public final Map<UUID, String> requests = new LinkedHashMap<>();
        public final Map<UUID, String> invites = new LinkedHashMap<>();

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("name", name);
            // A null owner writes no "owner" entry, so load finds no id and restores null. A null
            // ownerName is written as "".
            if (owner != null) t.m_128362_("owner", owner);
            t.m_128359_("ownerName", ownerName == null ? "" : ownerName);
            t.m_128347_("balance", balance);
            t.m_128365_("members", people(members));
            t.m_128365_("requests", people(requests));
            t.m_128365_("invites", people(invites));
            return t;
        }

        static Team load(CompoundTag t) {
            Team x = new Team();
            x.name = t.m_128461_("name");
            x.owner = t.m_128403_("owner") ? t.m_128342_("owner") : null;
            x.ownerName = t.m_128461_("ownerName");
            x.balance = t.m_128459_("balance");
            // Lists are requested with compound elements (NBT type 10), which is what makes the
            // cast in read safe.
            read(t.m_128437_("members", 10), x.members);
            read(t.m_128437_("requests", 10), x.requests);
            read(t.m_128437_("invites", 10), x.invites);
            return x;
        }
    }

    /** Wallets by player id. */
    public final Map<UUID, Double> balances = new HashMap<>();
    /** Last known names for wallets. */
    public final Map<UUID, String> names = new HashMap<>();
    /** Last elytra purchase time per player. */
    public final Map<UUID, Long> elytra = new HashMap<>();
    /** Team vaults keyed by the lowercased team name. */
    public final Map<String, Team> teams = new LinkedHashMap<>();
    /** Set once the kubejs_persistent_data.nbt import has run (never twice). */
    public boolean imported;

    public static EconomyData get(net.minecraft.server.MinecraftServer s) {
        return s.m_129783_().m_8895_().m_164861_(EconomyData::load, EconomyData::new, NAME);
    }

    /** The team a player is a member of, or null. */
    public Team teamOf(UUID player) {
        // A linear scan over the teams in insertion order; if a player is a member of several
        // teams, the first one wins.
        for (Team t : teams.values()) if (t.members.containsKey(player)) return t;
        return null;
    }

    // ---------------- nbt ----------------

    private static ListTag people(Map<UUID, String> m) {
        ListTag l = new ListTag();
        for (Map.Entry<UUID, String> e : m.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", e.getKey());
            c.m_128359_("name", e.getValue() == null ? "" : e.getValue());
            l.add(c);
        }
        return l;
    }

    private static void read(ListTag l, Map<UUID, String> into) {
        for (Tag e : l) {
            CompoundTag c = (CompoundTag) e;
            // Entries without an id are skipped; an id that appears again overwrites the earlier
            // name.
            if (c.m_128403_("id")) into.put(c.m_128342_("id"), c.m_128461_("name"));
        }
    }

    private static EconomyData load(CompoundTag t) {
        EconomyData d = new EconomyData();
        d.imported = t.m_128471_("imported");
        for (Tag e : t.m_128437_("wallets", 10)) {
            CompoundTag c = (CompoundTag) e;
            if (!c.m_128403_("id")) continue;
            UUID id = c.m_128342_("id");
            // Every wallet entry that has an id gets a balance, so a player who was saved only for
            // their name reloads with a balance of 0.0.
            d.balances.put(id, c.m_128459_("rubles"));
            if (!c.m_128461_("name").isEmpty()) d.names.put(id, c.m_128461_("name"));
            // Only a time above 0 is restored, so a saved elytra time of 0 is dropped on reload.
            if (c.m_128454_("elytra") > 0) d.elytra.put(id, c.m_128454_("elytra"));
        }
        for (Tag e : t.m_128437_("teams", 10)) {
            Team x = Team.load((CompoundTag) e);
            // Teams with no name are dropped, and a later team whose name lowercases to the same
            // key replaces the earlier one.
            if (x.name != null && !x.name.isEmpty()) d.teams.put(x.name.toLowerCase(java.util.Locale.ROOT), x);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        t.m_128379_("imported", imported);
        // The union of all three key sets, so a player who appears in any one map gets exactly one
        // wallet entry, with 0.0 rubles and an empty name filling the gaps.
        Set<UUID> ids = new HashSet<>(balances.keySet());
        ids.addAll(names.keySet());
        ids.addAll(elytra.keySet());
        ListTag w = new ListTag();
        for (UUID id : ids) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", id);
            c.m_128347_("rubles", balances.getOrDefault(id, 0.0));
            c.m_128359_("name", names.getOrDefault(id, ""));
            if (elytra.containsKey(id)) c.m_128356_("elytra", elytra.get(id));
            w.add(c);
        }
        t.m_128365_("wallets", w);
        ListTag tl = new ListTag();
        for (Team x : teams.values()) tl.add(x.save());
        t.m_128365_("teams", tl);
        return t;
    }
}
