/*
 * Holds locks in a static map keyed by each Lockable's id, with every access synchronized on the
 * class.
 */
package com.lk.locks68.client;

import com.lk.locks68.core.Lockable;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Client-side mirror of known locks, keyed by id.
 */
public final class ClientLocks {
    private ClientLocks() {}

    private static final Int2ObjectOpenHashMap<Lockable> ALL = new Int2ObjectOpenHashMap<>();

    /**
     * A lock whose id is already present replaces the older entry.
     */
    public static synchronized void add(Lockable lk) { ALL.put(lk.id, lk); }
    public static synchronized void remove(int id) { ALL.remove(id); }
    public static synchronized Lockable get(int id) { return ALL.get(id); }
    public static synchronized void clear() { ALL.clear(); }
    /**
     * Returns a copy, so callers can iterate after the lock is released.
     */
    public static synchronized Collection<Lockable> all() { return new ArrayList<>(ALL.values()); }

    /** Returns the locks whose box contains the block position. */
    public static synchronized List<Lockable> at(BlockPos pos) {
        // Scans every lock, and the list is allocated only on the first hit. With no hit the
        // immutable List.of() is returned, so callers must not add to the result.
        List<Lockable> l = null;
        for (Lockable lk : ALL.values()) {
            if (lk.box.contains(pos)) {
                if (l == null) l = new ArrayList<>(1);
                l.add(lk);
            }
        }
        return l == null ? List.of() : l;
    }
}
