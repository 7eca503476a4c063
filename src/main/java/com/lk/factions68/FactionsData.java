/*
 * Keeps every faction as world saved data in the overworld and answers lookups by id, name, member
 * and claimed chunk. Only the faction map is written to disk. reindex rebuilds the player and
 * chunk indexes from it after load. join, leave, claim and unclaim then patch those indexes in
 * place, while remove rebuilds them all. Each mutating method marks the data dirty so the game
 * saves it later.
 */
package com.lk.factions68;

import java.util.Collection;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public final class FactionsData extends SavedData {

    /**
     * Insertion-ordered, so saving, all() and byName scan factions in creation or load order.
     */
    private final LinkedHashMap<String, Faction> factions = new LinkedHashMap<>();
    // Derived indexes (rebuilt on load; kept in sync on every mutation).
    private final Map<UUID, String> byPlayer = new HashMap<>();
    /**
     * Keys must use the same dimension|long format built by key() and by reindex, or claimAt
     * misses claims.
     */
    private final Map<String, String> claims = new HashMap<>(); // "dim|chunk" -> faction id

    public static FactionsData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        // Reads the data stored under factions68 through load, or starts an empty instance when
        // none exists; callers share that one stored instance.
        return overworld.m_8895_().m_164861_(FactionsData::load, FactionsData::new, "factions68");
    }

    private static FactionsData load(CompoundTag t) {
        FactionsData d = new FactionsData();
        // Type 10 is the NBT compound id, so only compound entries of the list are read.
        for (Tag e : t.m_128437_("factions", 10)) {
            Faction f = Faction.load((CompoundTag) e);
            d.factions.put(f.id, f);
            if (f.upgraded) d.m_77762_(); // resave so upgraded data is written back
        }
        d.reindex();
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        ListTag l = new ListTag();
        for (Faction f : factions.values()) l.add(f.save());
        t.m_128365_("factions", l);
        return t;
    }

    /**
     * Clears, then refills both indexes from each faction's members and per-dimension claim sets;
     * if two factions list the same player or chunk, the later one in map order wins.
     */
    public void reindex() {
        byPlayer.clear();
        claims.clear();
        for (Faction f : factions.values()) {
            for (UUID u : f.members.keySet()) byPlayer.put(u, f.id);
            for (Map.Entry<String, Set<Long>> e : f.claims.entrySet())
                for (long c : e.getValue()) claims.put(e.getKey() + "|" + c, f.id);
        }
    }

    public Collection<Faction> all() {
        return factions.values();
    }

    public @Nullable Faction get(@Nullable String id) {
        return id == null ? null : factions.get(id);
    }

    public @Nullable Faction byName(String name) {
        String n = name.trim().toLowerCase(Locale.ROOT);
        for (Faction f : factions.values()) {
            // The id is compared exactly against the trimmed, lower-cased input, while name and
            // tag are lower-cased first; the first match in map order is returned.
            if (f.id.equals(n) || f.name.toLowerCase(Locale.ROOT).equals(n)
                    || f.tag.toLowerCase(Locale.ROOT).equals(n)) return f;
        }
        return null;
    }

    public @Nullable Faction of(UUID player) {
        return get(byPlayer.get(player));
    }

    public static String idFor(String name) {
        // Example: "  Red Dragons! " trims and lower-cases to "red dragons!", becomes
        // "red_dragons_", then loses the trailing underscore to give "red_dragons"; "!!!" ends up
        // empty and falls back to "faction".
        String s = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        s = s.replaceAll("^_+|_+$", "");
        return s.isEmpty() ? "faction" : s;
    }

    public Faction create(String name, String tag, int color) {
        String base = idFor(name);
        String id = base;
        int n = 2;
        while (factions.containsKey(id)) id = base + "_" + n++;
        Faction f = new Faction(id, name, tag, color);
        f.created = System.currentTimeMillis();
        factions.put(id, f);
        m_77762_();
        return f;
    }

    public void remove(Faction f) {
        factions.remove(f.id);
        // Drops other factions' relation entries for the removed id, then reindex clears its
        // members and chunks out of both indexes.
        for (Faction o : factions.values()) o.relations.remove(f.id);
        reindex();
        m_77762_();
    }

    public void join(Faction f, UUID player, String name, String role) {
        Faction old = of(player);
        // Leaving the old faction first keeps each player in at most one faction, and may hand
        // that faction's leadership to someone else.
        if (old != null) leave(old, player);
        f.members.put(player, role);
        f.names.put(player, name);
        f.joined.put(player, System.currentTimeMillis());
        f.invites.remove(player);
        // Patches the index directly instead of reindexing the whole map.
        byPlayer.put(player, f.id);
        m_77762_();
    }

    public void leave(Faction f, UUID player) {
        f.members.remove(player);
        f.names.remove(player);
        f.joined.remove(player);
        byPlayer.remove(player);
        if (player.equals(f.leader)) {
            f.leader = null;
            UUID next = null;
            int best = Integer.MAX_VALUE;
            // Picks the remaining member whose role has the lowest depth; the strict comparison
            // keeps the first one met on ties. With no members left the leader stays null.
            for (Map.Entry<UUID, String> e : f.members.entrySet()) {
                int d = f.depth(e.getValue());
                if (d < best) { best = d; next = e.getKey(); }
            }
            if (next != null) { f.leader = next; f.members.put(next, "leader"); }
        }
        m_77762_();
    }

    public static String key(Level level, ChunkPos c) {
        // Concatenation turns the dimension location into text, matching the string key that claim
        // uses in the faction's own claim map.
        return level.m_46472_().m_135782_() + "|" + c.m_45588_();
    }

    public @Nullable Faction claimAt(Level level, ChunkPos c) {
        return get(claims.get(key(level, c)));
    }

    public void claim(Faction f, Level level, ChunkPos c) {
        String dim = level.m_46472_().m_135782_().toString();
        f.claims.computeIfAbsent(dim, k -> new HashSet<>()).add(c.m_45588_());
        claims.put(key(level, c), f.id);
        m_77762_();
    }

    public void unclaim(Faction f, Level level, ChunkPos c) {
        String dim = level.m_46472_().m_135782_().toString();
        Set<Long> s = f.claims.get(dim);
        if (s != null) s.remove(c.m_45588_());
        claims.remove(key(level, c));
        m_77762_();
    }

    /** Mutual diplomacy: the side's relation with the higher ordinal decides. Same faction is always ALLIED. */
    public Faction.Relation between(Faction a, Faction b) {
        if (a == b) return Faction.Relation.ALLIED;
        Faction.Relation x = a.relationTo(b.id);
        Faction.Relation y = b.relationTo(a.id);
        // Example: if a's relation to b has ordinal 0 and b's to a has ordinal 2, both sides get
        // the relation of ordinal 2.
        return Faction.Relation.of(Math.max(x.ordinal(), y.ordinal()));
    }
}
