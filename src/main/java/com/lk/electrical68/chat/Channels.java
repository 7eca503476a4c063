/*
 * Keeps server-wide chat channels as saved data, fetched or created through the overworld's data
 * storage under a fixed name. Canal 1 is the built-in public channel and is never stored; private
 * channels take canals 2 to 100, held in a map sorted by canal. A password is kept only as a
 * salted SHA-256 hex string, where an empty string means unlocked. Create, join and delete change
 * the map and then flag the data for saving. Save and load round-trip it through NBT, and load
 * drops out-of-range or nameless entries.
 */
package com.lk.electrical68.chat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public final class Channels extends SavedData {
    /** Channel 1 is the global built-in channel (cannot be created or deleted). */
    public static final int PUBLIC = 1;
    /**
     * Highest canal number; with canal 1 reserved, at most 99 private channels can exist.
     */
    public static final int MAX = 100;

    public static final class Channel {
        public final String name;
        public final int canal;

        /**
         * Empty means no password; otherwise the hex digest from hash().
         */
        final String hash;
        public final UUID owner;
        final Set<UUID> members = new HashSet<>();

        Channel(String name, int canal, String hash, UUID owner) {
            this.name = name;
            this.canal = canal;
            this.hash = hash;
            this.owner = owner;
        }

        public boolean locked() {
            return !hash.isEmpty();
        }

        public int memberCount() {
            return members.size();
        }
    }

    private static final String NAME = "redo68_channels";

    /**
     * TreeMap keeps canals in ascending order, so all(), byName() and saving walk channels by
     * number.
     */
    private final Map<Integer, Channel> byCanal = new TreeMap<>();

    public static Channels get(MinecraftServer s) {
        return s.m_129783_().m_8895_().m_164861_(Channels::load, Channels::new, NAME);
    }

    /**
     * Null or empty password yields "", which leaves the channel unlocked.
     */
    static String hash(String password) {
        if (password == null || password.isEmpty()) return "";
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest(("redo68:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // Fallback if the digest is unavailable; such a hash never equals a SHA-256 hex
            // string, so stored hashes depend on which path ran.
            return Integer.toHexString(password.hashCode());
        }
    }

    public Collection<Channel> all() {
        return Collections.unmodifiableCollection(byCanal.values());
    }

    @Nullable
    public Channel byName(String name) {
        // Case-insensitive, matching create(), which rejects names differing only in case.
        for (Channel c : byCanal.values()) if (c.name.equalsIgnoreCase(name)) return c;
        return null;
    }

    @Nullable
    public Channel byCanal(int canal) {
        return byCanal.get(canal);
    }

    public String name(int canal) {
        // The public canal is answered first because it never exists in the map.
        if (canal == PUBLIC) return "Public";
        Channel c = byCanal.get(canal);
        return c != null ? c.name : "Channel " + canal;
    }

    /** Create a private channel; null if the name is taken, reserved ("public") or no free canal. */
    @Nullable
    public Channel create(String name, @Nullable String password, UUID owner) {
        if (name.equalsIgnoreCase("public") || byName(name) != null) return null;
        // Picks the lowest free canal: with 2 and 3 taken, a new channel gets 4; once 2 to 100 are
        // all used, it returns null.
        for (int n = PUBLIC + 1; n <= MAX; n++) {
            if (!byCanal.containsKey(n)) {
                Channel c = new Channel(name, n, hash(password), owner);
                // The owner becomes the first member, so memberCount() starts at 1.
                c.members.add(owner);
                byCanal.put(n, c);
                m_77762_();
                return c;
            }
        }
        return null;
    }

    public void delete(Channel c) {
        byCanal.remove(c.canal);
        m_77762_();
    }

    /** Join a channel; false if the password is wrong. */
    public boolean join(Channel c, ServerPlayer p, @Nullable String password) {
        // The owner and existing members skip the password check; a null password on a locked
        // channel hashes to "" and fails.
        if (c.locked()
                && !c.owner.equals(p.m_20148_())
                && !c.members.contains(p.m_20148_())
                && !c.hash.equals(hash(password))) return false;
        // The data is flagged only when the player was not already a member.
        if (c.members.add(p.m_20148_())) m_77762_();
        return true;
    }

    /** Whether the player may type in this channel (public always, private when member/owner/op). */
    public boolean allowed(ServerPlayer p, int canal) {
        Channel c = byCanal.get(canal);
        // Unknown canals, including public, are open to everyone.
        if (c == null) return true;
        // Players passing permission level 2 may post even in locked channels.
        return !c.locked() || c.owner.equals(p.m_20148_()) || c.members.contains(p.m_20148_()) || p.m_20310_(2);
    }

    public static Channels load(CompoundTag tag) {
        Channels cs = new Channels();
        // 10 = compound tags
        for (Tag t : tag.m_128437_("Channels", 10)) {
            CompoundTag c = (CompoundTag) t;
            Channel ch = new Channel(
                    c.m_128461_("Name"),
                    c.m_128451_("Canal"),
                    c.m_128461_("Hash"),
                    c.m_128403_("Owner") ? c.m_128342_("Owner") : new UUID(0L, 0L));
            // 11 = int-array tags (UUIDs)
            for (Tag m : c.m_128437_("Members", 11)) ch.members.add(NbtUtils.m_129233_(m));
            // Only canals 2 to 100 with a non-empty name are kept; on a duplicate canal, the later
            // entry wins.
            if (ch.canal > PUBLIC && ch.canal <= MAX && !ch.name.isEmpty()) cs.byCanal.put(ch.canal, ch);
        }
        return cs;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Channel ch : byCanal.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Name", ch.name);
            c.m_128405_("Canal", ch.canal);
            c.m_128359_("Hash", ch.hash);
            c.m_128362_("Owner", ch.owner);
            ListTag m = new ListTag();
            for (UUID u : ch.members) m.add(NbtUtils.m_129226_(u));
            c.m_128365_("Members", m);
            list.add(c);
        }
        tag.m_128365_("Channels", list);
        return tag;
    }
}
