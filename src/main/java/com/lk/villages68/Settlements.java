/*
 * Keeps every settlement in server saved data under one fixed name, together with the set of start
 * chunks already handled and the next id to hand out. get attaches to this store or creates it;
 * add assigns an id and records the settlement's start chunk. The lookups scan all entries in
 * insertion order. load restores all three pieces and keeps nextId above every stored id, and
 * m_7176_ writes them back.
 */
package com.lk.villages68;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/** Server-wide store of every known settlement. */
public final class Settlements extends SavedData {
    private static final String NAME = "villages68_settlements";

    /**
     * Insertion order decides which settlement at returns when footprints overlap, and which one
     * nearest keeps on equal distances.
     */
    private final Map<Integer, Settlement> all = new LinkedHashMap<>();
    private final LongSet seen = new LongOpenHashSet(); // start chunks already recorded
    private int nextId = 1;

    @Nullable private static MinecraftServer server;

    public static Settlements get(MinecraftServer s) {
        return s.m_129783_().m_8895_()
                .m_164861_(Settlements::load, Settlements::new, NAME);
    }

    @Nullable
    public static Settlements get() {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        return s == null ? null : get(s);
    }

    public Collection<Settlement> all() { return all.values(); }

    @Nullable public Settlement byId(int id) { return all.get(id); }

    public boolean seen(long start) { return seen.contains(start); }
    public void markSeen(long start) { seen.add(start); m_77762_(); }

    public Settlement add(Settlement s) {
        // Ids come only from nextId, so each add gets a fresh one even when the start chunk was
        // already seen.
        s.id = nextId++;
        all.put(s.id, s);
        seen.add(s.startChunk);
        m_77762_();
        return s;
    }

    @Nullable
    public Settlement at(BlockPos p) {
        // Returns the first settlement in insertion order whose footprint holds p.
        for (Settlement s : all.values()) if (s.contains(p)) return s;
        return null;
    }

    @Nullable
    public Settlement at(double x, double y, double z) {
        return at(BlockPos.m_274561_(x, y, z));
    }

    @Nullable
    public Settlement nearest(BlockPos p, double maxDist, Predicate<Settlement> filter) {
        Settlement best = null;
        // Distances are compared against maxDist squared; the strict less-than excludes a centre
        // exactly at maxDist, and on a tie the earlier entry is kept.
        double bd = maxDist * maxDist;
        for (Settlement s : all.values()) {
            if (!filter.test(s)) continue;
            double d = s.center.m_123331_(p);
            if (d < bd) { bd = d; best = s; }
        }
        return best;
    }

    public List<Settlement> within(BlockPos p, double dist) {
        List<Settlement> out = new ArrayList<>();
        for (Settlement s : all.values())
            if (s.center.m_123331_(p) < dist * dist) out.add(s);
        return out;
    }

    private static Settlements load(CompoundTag t) {
        Settlements d = new Settlements();
        // Starts at least 1 and is then raised past the highest loaded id, so ids are not reused
        // even when the counter key is missing.
        d.nextId = Math.max(1, t.m_128451_("nextId"));
        for (Tag e : t.m_128437_("all", 10)) {
            Settlement s = Settlement.load((CompoundTag) e);
            d.all.put(s.id, s);
            d.nextId = Math.max(d.nextId, s.id + 1);
        }
        for (long l : t.m_128467_("seen")) d.seen.add(l);
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        t.m_128405_("nextId", nextId);
        ListTag l = new ListTag();
        for (Settlement s : all.values()) l.add(s.save());
        t.m_128365_("all", l);
        t.m_128388_("seen", seen.toLongArray());
        return t;
    }
}
