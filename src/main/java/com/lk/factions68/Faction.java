/*
 * Holds one faction's state and converts it to and from a CompoundTag. Members map player UUIDs to
 * role ids, and roles form a tree through their parent ids. Rank therefore comes from walking
 * parents (under, depth, newcomerRole), while can checks permissions, with the leader role
 * overriding them. The constructor installs default roles and a default flag. load replaces these
 * only when the saved data supplies valid ones. power derives a score from members, claims and
 * kills.
 */
package com.lk.factions68;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * One faction: members, roles, relations, claims and flag, with NBT persistence.
 * Hierarchy here means ROLES.
 */
public final class Faction {

    /**
     * Edge length of the square flag. flag holds FLAG*FLAG pixels in row-major order, at index
     * y*FLAG+x.
     */
    public static final int FLAG = 32;
    /**
     * Id of the top role.
     */
    public static final String LEADER = "leader";
    public final String id;
    /**
     * Only entries for current members are written by save, so names of non-members are not kept.
     */
    public final Map<UUID, String> names = new HashMap<>();
    public final List<Role> roles = new ArrayList<>();
    /**
     * Keyed by the other faction's id. A missing key reads as NEUTRAL through relationTo.
     */
    public final Map<String, Relation> relations = new HashMap<>();
    public final Set<UUID> invites = new HashSet<>();
    /**
     * dimension id -> packed chunk longs.
     */
    public final Map<String, Set<Long>> claims = new HashMap<>();
    /**
     * A saved 0 counts as missing, and load fills such entries in.
     */
    public final Map<UUID, Long> joined = new HashMap<>();
    public String name;
    public String tag;
    public String description = "";
    public int color;
    /**
     * One colour per Relation, indexed by ordinal, so the array length must match the enum. load
     * ignores a saved array of any other length.
     */
    public int[] relColors = {0x55FFFF, 0x55FF55, 0xFFFF55, 0xFFAA00, 0xFF5555};
    @Nullable
    public UUID leader;
    /**
     * uuid -> role id. LinkedHashMap keeps join order.
     */
    public final LinkedHashMap<UUID, String> members = new LinkedHashMap<>();
    public int[] flag = new int[FLAG * FLAG];
    public boolean open;
    public boolean premade;
    public boolean friendlyFire;
    /**
     * load compares this with 0 to decide whether the leader's missing join time can fall back to
     * it.
     */
    public long created;
    /**
     * Kills counted toward power().
     */
    public int kills;
    /**
     * Set by load() when missing join times were filled in. Not saved.
     */
    transient boolean upgraded;

    /**
     * A faction's standing: 10 per member, 1 per claimed chunk, 3 per kill.
     */
    public int power() {
        // Example: 3 members, 5 claimed chunks and 2 kills give 30 + 5 + 6 = 41.
        return 10 * members.size() + claimCount() + 3 * kills;
    }

    /**
     * The default flag is drawn from the color passed here and is not redrawn if color changes
     * later.
     */
    public Faction(String id, String name, String tag, int color) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.color = color;
        defaultRoles();
        defaultFlag();
    }

    public void defaultRoles() {
        // Replaces all existing roles. Members whose role id is no longer present then get null
        // from roleOf.
        roles.clear();
        // The chain runs leader, officer, member, recruit, so recruit is the only leaf and
        // newcomerRole returns it.
        roles.add(new Role(LEADER, "Leader", null, 0xFFD700, Perm.values()));
        roles.add(new Role("officer", "Officer", LEADER, 0x55AAFF,
                Perm.INVITE, Perm.KICK, Perm.PROMOTE, Perm.CLAIM, Perm.EDIT_FLAG, Perm.RELATIONS));
        roles.add(new Role("member", "Member", "officer", 0xFFFFFF, Perm.INVITE));
        roles.add(new Role("recruit", "Recruit", "member", 0xAAAAAA));
    }

    /**
     * Default flag from the faction colour: dark border, light horizontal stripe
     * through the middle.
     */
    public void defaultFlag() {
        int c = 0xFF000000 | color;
        int dark = 0xFF000000 | darker(color, 0.55f);
        int light = 0xFF000000 | lighter(color, 0.45f);
        // The border wins over the stripe. The outer two pixels on each side are dark, rows 14 to
        // 18 (|y-16| <= 2) are light, and the rest is the base colour.
        for (int y = 0; y < FLAG; y++) {
            for (int x = 0; x < FLAG; x++) {
                boolean border = x < 2 || y < 2 || x >= FLAG - 2 || y >= FLAG - 2;
                boolean stripe = Math.abs(y - FLAG / 2) <= 2;
                flag[y * FLAG + x] = border ? dark : stripe ? light : c;
            }
        }
    }

    public static int darker(int rgb, float f) {
        // Scales each channel toward 0 and truncates. For example, 0x80C040 at 0.55 gives 70, 105,
        // 35. Any alpha in rgb is dropped.
        return ((int) (((rgb >> 16) & 255) * f) << 16) | ((int) (((rgb >> 8) & 255) * f) << 8) | (int) ((rgb & 255) * f);
    }

    public static int lighter(int rgb, float f) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        // Moves each channel the fraction f of the way to 255, truncating the step. For example,
        // 0x80C040 at 0.45 gives 185, 220, 149.
        return ((r + (int) ((255 - r) * f)) << 16) | ((g + (int) ((255 - g) * f)) << 8) | (b + (int) ((255 - b) * f));
    }

    @Nullable
    public Role role(@Nullable String id) {
        if (id == null) return null;
        // A linear search by id. If ids repeat, the first match wins.
        for (Role r : roles) if (r.id.equals(id)) return r;
        return null;
    }

    @Nullable
    public Role roleOf(UUID player) {
        // Null both for non-members and for members whose role id has no matching role.
        return role(members.get(player));
    }

    /**
     * Strict hierarchy: true only if {@code below} sits beneath {@code above}.
     */
    public boolean under(String below, String above) {
        Role r = role(below);
        // Walks up parent links. For example, under("recruit", "officer") checks member, then
        // officer, and returns true. A role is never under itself, and the guard stops after 64
        // steps if the parents form a cycle.
        for (int guard = 0; r != null && r.parent != null && guard++ < 64; r = role(r.parent))
            if (r.parent.equals(above)) return true;
        return false;
    }

    /**
     * Who a joiner lands under: the deepest-ranked role that no one else hangs
     * from.
     */
    public String newcomerRole() {
        String best = LEADER;
        int bestDepth = -1;
        for (Role r : roles) {
            // A leaf is a role that no role names as its parent.
            boolean leaf = roles.stream().noneMatch(o -> r.id.equals(o.parent));
            if (!leaf) continue;
            int d = depth(r.id);
            // The strict > keeps the earlier role when depths are equal. With no leaves at all,
            // the result stays LEADER.
            if (d > bestDepth) {
                bestDepth = d;
                best = r.id;
            }
        }
        return best;
    }

    public int depth(String roleId) {
        int d = 0;
        // Counts parent hops until it reaches a role with no parent or an unknown parent, capped
        // at 64. The defaults give leader 0, officer 1, member 2 and recruit 3. An unknown id
        // gives 0.
        for (Role r = role(roleId); r != null && r.parent != null && d < 64; d++, r = role(r.parent)) ;
        return d;
    }

    /**
     * Leader outranks all; otherwise role has it granted.
     */
    public boolean can(UUID player, Perm perm) {
        Role r = roleOf(player);
        // Non-members, and members with an unknown role, have no permissions.
        return r != null && (LEADER.equals(r.id) || r.perms.contains(perm));
    }

    public int claimCount() {
        int n = 0;
        for (Set<Long> s : claims.values()) n += s.size();
        return n;
    }

    public Relation relationTo(String other) {
        // Because absent ids default to NEUTRAL, storing NEUTRAL and removing the key read the
        // same.
        return relations.getOrDefault(other, Relation.NEUTRAL);
    }

    /**
     * Saved as bit positions by ordinal through bits and fromBits, so reordering constants changes
     * what saved masks mean.
     */
    public enum Perm {
        INVITE("Invite players"),
        KICK("Kick members below them"),
        PROMOTE("Change the roles of members below them"),
        CLAIM("Claim and unclaim land"),
        EDIT_INFO("Edit name, tag, description and colour"),
        EDIT_FLAG("Edit the flag"),
        RELATIONS("Set relations with other factions"),
        MANAGE_ROLES("Add and edit roles below them");

        public final String label;

        Perm(String label) {
            this.label = label;
        }
    }

    /**
     * A position. Its hierarchy rank is its DEPTH in the tree, not its position
     * in the list. Nothing here looks a role up by its index.
     */
    public static final class Role {
        /**
         * stable key
         */
        public String id;
        public String name;
        /**
         * id of what sits ABOVE this role; null = top.
         */
        public String parent;
        public int color;
        public EnumSet<Perm> perms = EnumSet.noneOf(Perm.class);

        public Role(String id, String name, @Nullable String parent, int color, Perm... perms) {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.color = color;
            for (Perm p : perms) this.perms.add(p);
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", id);
            t.m_128359_("name", name);
            // A missing parent key loads back as null, which marks a top role.
            if (parent != null) t.m_128359_("parent", parent);
            t.m_128405_("color", color);
            t.m_128405_("perms", bits(perms));
            return t;
        }

        static Role load(CompoundTag t) {
            Role r = new Role(t.m_128461_("id"), t.m_128461_("name"),
                    t.m_128441_("parent") ? t.m_128461_("parent") : null, t.m_128451_("color"));
            // Replaces the empty set built by the constructor with the saved bit mask.
            r.perms = fromBits(t.m_128451_("perms"));
            return r;
        }
    }

    /**
     * Saved by ordinal and used to index relColors, so the constant order is tied to saved data
     * and to the colour arrays.
     */
    public enum Relation {
        ALLIED("Allied"),
        FRIENDLY("Friendly"),
        NEUTRAL("Neutral"),
        UNFRIENDLY("Unfriendly"),
        HOSTILE("At war");

        public final String label;

        Relation(String label) {
            this.label = label;
        }

        public static Relation of(int i) {
            // Clamps out-of-range values: of(-1) gives ALLIED and of(9) gives HOSTILE.
            return values()[Math.max(0, Math.min(values().length - 1, i))];
        }
    }

    // ----- persistence -----

    public static int bits(EnumSet<Perm> s) {
        int b = 0;
        // Ordinal n sets bit 1 << n. The default officer perms give 1+2+4+8+32+64 = 111.
        for (Perm p : s) b |= 1 << p.ordinal();
        return b;
    }

    public static EnumSet<Perm> fromBits(int b) {
        EnumSet<Perm> s = EnumSet.noneOf(Perm.class);
        // Bits with no matching Perm are ignored.
        for (Perm p : Perm.values()) if ((b & 1 << p.ordinal()) != 0) s.add(p);
        return s;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", id);
        t.m_128359_("name", name);
        t.m_128359_("tag", tag);
        t.m_128359_("desc", description);
        t.m_128405_("color", color);
        t.m_128385_("relColors", relColors);
        if (leader != null) t.m_128362_("leader", leader);
        ListTag ms = new ListTag();
        // Iterates in join order, so load rebuilds members in the same order.
        for (var e : members.entrySet()) {
            CompoundTag m = new CompoundTag();
            m.m_128362_("u", e.getKey());
            m.m_128359_("role", e.getValue());
            m.m_128359_("name", names.getOrDefault(e.getKey(), "?"));
            // A missing join time is written as 0, which load treats as missing and refills.
            m.m_128356_("joined", joined.getOrDefault(e.getKey(), 0L));
            ms.add(m);
        }
        t.m_128365_("members", ms);
        ListTag rs = new ListTag();
        for (Role r : roles) rs.add(r.save());
        t.m_128365_("roles", rs);
        CompoundTag rel = new CompoundTag();
        // Keys are other faction ids and values are relation ordinals.
        for (var e : relations.entrySet()) rel.m_128405_(e.getKey(), e.getValue().ordinal());
        t.m_128365_("relations", rel);
        ListTag inv = new ListTag();
        for (UUID u : invites) inv.add(StringTag.m_129297_(u.toString()));
        t.m_128365_("invites", inv);
        CompoundTag cl = new CompoundTag();
        for (var e : claims.entrySet())
            cl.m_128365_(e.getKey(), new LongArrayTag(e.getValue().stream().mapToLong(Long::longValue).toArray()));
        t.m_128365_("claims", cl);
        t.m_128365_("flag", new IntArrayTag(flag));
        t.m_128379_("open", open);
        t.m_128379_("premade", premade);
        t.m_128379_("ff", friendlyFire);
        t.m_128356_("created", created);
        t.m_128405_("kills", kills);
        return t;
    }

    public static Faction load(CompoundTag t) {
        // The constructor builds the default roles and flag first. Later steps overwrite them only
        // from valid saved data.
        Faction f = new Faction(t.m_128461_("id"), t.m_128461_("name"), t.m_128461_("tag"), t.m_128451_("color"));
        f.description = t.m_128461_("desc");
        int[] rc = t.m_128465_("relColors");
        // An array of the wrong length keeps the default, so relColors[ordinal] stays in range.
        if (rc.length == Relation.values().length) f.relColors = rc;
        if (t.m_128403_("leader")) f.leader = t.m_128342_("leader");
        // 10 = compound tags
        for (Tag e : t.m_128437_("members", 10)) {
            CompoundTag m = (CompoundTag) e;
            UUID u = m.m_128342_("u");
            f.members.put(u, m.m_128461_("role"));
            f.names.put(u, m.m_128461_("name"));
            if (m.m_128454_("joined") > 0) f.joined.put(u, m.m_128454_("joined"));
        }
        ListTag rs = t.m_128437_("roles", 10);
        // An empty or absent role list keeps the default roles.
        if (!rs.isEmpty()) {
            f.roles.clear();
            for (Tag e : rs) f.roles.add(Role.load((CompoundTag) e));
        }
        CompoundTag rel = t.m_128469_("relations");
        for (String k : rel.m_128431_()) f.relations.put(k, Relation.of(rel.m_128451_(k)));
        // 8 = string tags
        for (Tag e : t.m_128437_("invites", 8))
            try {
                f.invites.add(UUID.fromString(e.m_7916_()));
            } catch (IllegalArgumentException ignored) {
            }
        CompoundTag cl = t.m_128469_("claims");
        for (String dim : cl.m_128431_()) {
            Set<Long> s = new HashSet<>();
            for (long l : cl.m_128467_(dim)) s.add(l);
            f.claims.put(dim, s);
        }
        int[] fl = t.m_128465_("flag");
        // A flag of any other size is discarded, leaving the default drawn from the loaded colour.
        if (fl.length == FLAG * FLAG) f.flag = fl;
        f.open = t.m_128471_("open");
        f.premade = t.m_128471_("premade");
        f.friendlyFire = t.m_128471_("ff");
        f.created = t.m_128454_("created");
        f.kills = t.m_128451_("kills");
        // Members saved without a join time: the leader gets the creation time, others now.
        long now = System.currentTimeMillis();
        // Runs after members, leader and created are all loaded, because the fallback needs all
        // three.
        for (UUID u : f.members.keySet())
            if (!f.joined.containsKey(u)) {
                f.joined.put(u, u.equals(f.leader) && f.created > 0 ? f.created : now);
                f.upgraded = true;
            }
        return f;
    }
}
