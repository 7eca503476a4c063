package com.lk.electrical68.grid;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Ownership and trust checks. Trust isn't tracked per machine; each owner has
 * one list of trusted players.
 *
 * <p>The server keeps the lists in world SavedData; the client keeps a local
 * set of owners that trust the local player, so the same question can be
 * answered on either side.
 */
public final class Ownership {
    private Ownership() {}

    /** Owner, creative operator (permission level 2), or a player the owner trusts. */
    public static boolean canManage(Player player, @Nullable UUID owner) {
        // A machine with no owner can be managed by anyone. isOwner treats null the same way.
        if (owner == null) return true;
        if (player.m_20148_().equals(owner)) return true;
        if (player.m_150110_().f_35937_ && player.m_20310_(2)) return true;
        // Off the server this is answered from CLIENT_TRUSTED_BY. That set holds only owners that
        // trust the local player, so the answer means something only when player is the local
        // player.
        if (player.m_9236_().f_46443_) return CLIENT_TRUSTED_BY.contains(owner);
        MinecraftServer server = player.m_20194_();
        // A player with no server gets false rather than an exception.
        return server != null && TrustData.get(server).isTrusted(owner, player.m_20148_());
    }

    /** Client-side mirror: owners that trust the local player. */
    public static final Set<UUID> CLIENT_TRUSTED_BY = new HashSet<>();

    /** True for the owner, or when there is no owner. */
    public static boolean isOwner(Player player, @Nullable UUID owner) {
        return owner == null || player.m_20148_().equals(owner);
    }

    /** Trust lists per owner, stored in the overworld's saved data. */
    public static final class TrustData extends SavedData {
        private final Map<UUID, Set<UUID>> trusted = new HashMap<>();
        private final Map<UUID, String> names = new HashMap<>();

        /**
         * There is one instance per server, created empty when nothing is saved under
         * "electrical68_trust", so a trust list applies in every dimension.
         */
        public static TrustData get(MinecraftServer server) {
            return server.m_129783_().m_8895_().m_164861_(
                TrustData::load, TrustData::new, "electrical68_trust");
        }

        public boolean isTrusted(UUID owner, UUID player) {
            Set<UUID> s = trusted.get(owner);
            return s != null && s.contains(player);
        }

        public Set<UUID> trustedBy(UUID owner) {
            // Returns the owner's live set if one exists, and an immutable empty set otherwise.
            // Change trust through add and remove rather than through this result.
            return trusted.getOrDefault(owner, Collections.emptySet());
        }

        /**
         * Scans every owner, so the cost grows with the number of owners. Owners whose set has
         * been emptied never match.
         */
        public Set<UUID> ownersTrusting(UUID player) {
            Set<UUID> out = new HashSet<>();
            for (Map.Entry<UUID, Set<UUID>> e : trusted.entrySet())
                if (e.getValue().contains(player)) out.add(e.getKey());
            return out;
        }

        public String name(UUID id) {
            // Without a stored name, this falls back to the first 8 characters of the UUID string,
            // e.g. "1b4e28ba" for 1b4e28ba-2fa1-11d2-883f-0016d3cca427.
            return names.getOrDefault(id, id.toString().substring(0, 8));
        }

        public void add(UUID owner, UUID player, String name) {
            trusted.computeIfAbsent(owner, k -> new HashSet<>()).add(player);
            // Names are kept per player, not per owner, so the latest add sets the name shown
            // under every owner's list.
            names.put(player, name);
            m_77762_();
        }

        public void remove(UUID owner, UUID player) {
            Set<UUID> s = trusted.get(owner);
            // The emptied set and the player's stored name are both kept. Removing a pair that was
            // never added changes no entries.
            if (s != null) s.remove(player);
            m_77762_();
        }

        public static TrustData load(CompoundTag tag) {
            TrustData d = new TrustData();
            // Type 10 selects compound entries, matching the casts below.
            for (Tag t : tag.m_128437_("Owners", 10)) {
                CompoundTag o = (CompoundTag) t;
                UUID owner = o.m_128342_("Owner");
                Set<UUID> set = new HashSet<>();
                for (Tag p : o.m_128437_("Trusted", 10)) {
                    CompoundTag pc = (CompoundTag) p;
                    UUID id = pc.m_128342_("Id");
                    set.add(id);
                    // When a player appears under several owners, the last entry read sets the
                    // name. save writes the same name for each entry, so the entries agree.
                    d.names.put(id, pc.m_128461_("Name"));
                }
                d.trusted.put(owner, set);
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag owners = new ListTag();
            for (Map.Entry<UUID, Set<UUID>> e : trusted.entrySet()) {
                CompoundTag o = new CompoundTag();
                o.m_128362_("Owner", e.getKey());
                ListTag list = new ListTag();
                for (UUID id : e.getValue()) {
                    CompoundTag pc = new CompoundTag();
                    pc.m_128362_("Id", id);
                    pc.m_128359_("Name", names.getOrDefault(id, ""));
                    list.add(pc);
                }
                o.m_128365_("Trusted", list);
                owners.add(o);
            }
            tag.m_128365_("Owners", owners);
            return tag;
        }
    }
}
