/*
 * Keeps the locks of one server level in a map by id, plus a map from packed chunk position to the
 * ids whose boxes reach into that chunk, so a position lookup only scans locks listed for its
 * chunk. index and unindex keep both maps in step, and index pushes nextId past every id it sees.
 * add, remove and setLocked each change the registry, send a packet to players tracking the
 * affected chunks and then refresh block entity capabilities in the box. The level field is set by
 * get and is used by send and refreshCaps.
 */
package com.lk.locks68.core;

import com.lk.locks68.net.LockablePackets;
import com.lk.locks68.net.LocksNetwork;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.network.PacketDistributor;

/** Server-side SavedData: the authoritative lock registry plus an index by chunk. */
public class LocksData extends SavedData {
    private static final String NAME = "locks68";

    private final Int2ObjectOpenHashMap<Lockable> all = new Int2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<IntSet> byChunk = new Long2ObjectOpenHashMap<>();
    private int nextId = 1;
    private ServerLevel level;

    public static LocksData get(ServerLevel level) {
        // Loads the saved data or creates an empty instance; the level is attached again on each
        // call because neither load nor the constructor receives it.
        LocksData d = level.m_8895_().m_164861_(LocksData::load, LocksData::new, NAME);
        d.level = level;
        return d;
    }

    private static LocksData load(CompoundTag t) {
        LocksData d = new LocksData();
        // At least 1, so an absent key, which reads as 0, still starts ids at 1.
        d.nextId = Math.max(1, t.m_128451_("NextId"));
        // 10 = compound tag type
        for (Tag e : t.m_128437_("Locks", 10)) {
            // Goes through index so the chunk map is rebuilt, since only the lock list is saved.
            d.index(Lockable.load((CompoundTag) e));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        t.m_128405_("NextId", nextId);
        ListTag l = new ListTag();
        for (Lockable lk : all.values()) l.add(lk.save());
        t.m_128365_("Locks", l);
        return t;
    }

    private void index(Lockable lk) {
        all.put(lk.id, lk);
        // Example: loading ids 3 and 7 with a saved NextId of 5 leaves nextId at 8.
        nextId = Math.max(nextId, lk.id + 1);
        for (ChunkPos c : lk.box.chunks()) {
            // The id is listed under every chunk the box spans, so a box crossing a chunk border
            // is found from either side.
            byChunk.computeIfAbsent(c.m_45588_(), k -> new IntOpenHashSet()).add(lk.id);
        }
    }

    private void unindex(Lockable lk) {
        all.remove(lk.id);
        for (ChunkPos c : lk.box.chunks()) {
            IntSet s = byChunk.get(c.m_45588_());
            if (s != null) {
                s.remove(lk.id);
                // Empty sets are removed, so lookups find no entry rather than an empty one.
                if (s.isEmpty()) byChunk.remove(c.m_45588_());
            }
        }
    }

    public int nextId() {
        return nextId++;
    }

    /**
     * Null when no lock has this id.
     */
    public Lockable byId(int id) {
        return all.get(id);
    }

    public Collection<Lockable> all() {
        return all.values();
    }

    public List<Lockable> inChunk(ChunkPos c) {
        IntSet s = byChunk.get(c.m_45588_());
        List<Lockable> l = new ArrayList<>();
        // Ids listed for the chunk that have no map entry are skipped.
        if (s != null) for (int id : s) {
            Lockable lk = all.get(id);
            if (lk != null) l.add(lk);
        }
        return l;
    }

    public List<Lockable> at(BlockPos pos) {
        // Only the chunk holding pos is consulted, and each lock found there is then checked
        // against its own box, since it may cover only part of that chunk.
        IntSet s = byChunk.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        if (s == null || s.isEmpty()) return List.of();
        List<Lockable> l = new ArrayList<>(1);
        for (int id : s) {
            Lockable lk = all.get(id);
            if (lk != null && lk.box.contains(pos)) l.add(lk);
        }
        return l;
    }

    /** Registers a lock, broadcasts the {@code Add} packet, and refreshes capabilities. */
    public boolean add(Lockable lk) {
        // A duplicate id is rejected with false, and nothing is sent.
        if (all.containsKey(lk.id)) return false;
        index(lk);
        m_77762_();
        send(lk, new LockablePackets.Add(lk));
        refreshCaps(lk);
        return true;
    }

    public void remove(Lockable lk) {
        // Only the exact instance stored under this id is removed, so a different object carrying
        // the same id does nothing.
        if (all.get(lk.id) != lk) return; // stale
        unindex(lk);
        m_77762_();
        send(lk, new LockablePackets.Remove(lk.id));
        refreshCaps(lk);
    }

    public void setLocked(Lockable lk, boolean locked) {
        // No packet or refresh when the state is unchanged.
        if (lk.isLocked() == locked) return;
        lk.setLockedRaw(locked);
        m_77762_();
        send(lk, new LockablePackets.Update(lk.id, locked));
        refreshCaps(lk);
    }

    private void send(Lockable lk, Object msg) {
        for (ChunkPos c : lk.box.chunks()) {
            LevelChunk ch = level.m_7726_().m_7131_(c.f_45578_, c.f_45579_);
            if (ch == null) continue; // chunk not loaded
            // A lock spanning two chunks sends one packet per chunk, so a player tracking both
            // gets it twice.
            LocksNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> ch), msg);
        }
    }

    private void refreshCaps(Lockable lk) {
        // Re-evaluate capabilities of every loaded block entity in the cuboid.
        for (BlockPos p : lk.box.positions()) {
            // Positions that are not loaded are skipped.
            if (!level.m_46749_(p)) continue;
            BlockEntity be = level.m_7702_(p);
            if (be != null) {
                // Invalidating drops capability handlers handed out earlier, and reviving lets new
                // ones be obtained, which can reflect the changed lock state.
                be.invalidateCaps();
                be.reviveCaps();
            }
        }
    }
}
