/*
 * Carries out every faction request sent from the menu, each given as an action name plus a tag of
 * arguments. run switches on the name, looks up the sender's faction in FactionsData, checks
 * permissions through op, may and above, then changes the Faction or FactionsData and reports
 * through ok or no. Each rejected branch returns early, which skips the save and broadcast at the
 * end of run. A branch that falls through with changed still true saves the data and pushes it to
 * every player. The helpers below handle removal of the last member, the fallback role for a
 * demoted leader, the persisted "chosen a side" flag and faction-wide chat.
 */
package com.lk.factions68;

import com.lk.nights68.WorldSettings;

import java.awt.Color;
import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/** Every faction action a player can request from the menu. The client only
 *  sends a name + args; this re-checks rank, ownership and ranges so a
 *  hand-crafted packet can't do anything the on-screen menu couldn't. */
public final class FactionActions {
    private FactionActions() {}

    /**
     * Size limits that clean applies when cutting names, tags, descriptions and role names;
     * MAX_ROLES stops role_add once a faction holds 16 roles.
     */
    public static final int NAME_MAX = 24, TAG_MAX = 5, DESC_MAX = 200, ROLE_MAX = 20, MAX_ROLES = 16;

    /** Shows the result on the action bar and reports it to the menu. */
    static void ok(ServerPlayer p, String msg) {
        p.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.GREEN), true);
        FactionsNetwork.status(p, msg, true);
    }
    /**
     * Red twin of ok; the false flag lets the menu tell a refusal from a success.
     */
    static void no(ServerPlayer p, String msg) {
        p.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED), true);
        FactionsNetwork.status(p, msg, false);
    }

    /** How many chunks a faction may hold: a little to start, a few more chunks
     *  for every member — the reward for actually growing. Ops still dodge it. */
    public static int claimLimit(Faction f) { return 9 + 4 * f.members.size(); }
    /**
     * op(p) lets a player skip every rank, ownership and claim-limit test in run.
     */
    private static boolean op(ServerPlayer p) { return p.m_20310_(2); }
    private static boolean may(ServerPlayer p, Faction f, Faction.Perm perm) {
        return op(p) || f.can(p.m_20148_(), perm);
    }
    /**
     * The leader outranks every role except "leader" itself, so even the leader cannot act on the
     * leader role. Non-members never outrank anything. Every other case is decided by
     * Faction.under.
     */
    private static boolean above(ServerPlayer p, Faction f, String targetRole) {
        if (op(p)) return true;
        String mine = f.members.get(p.m_20148_());
        if (mine == null) return false;
        if ("leader".equals(mine)) return !"leader".equals(targetRole);
        return f.under(targetRole, mine);
    }
    /**
     * A null input becomes "". The regex drops only the § character itself, not the code after it.
     * Truncation comes after trim, so with max 5 the input "  Red§cTeam " becomes "RedcTeam" and
     * then "RedcT"; "ab cd" with max 3 would keep a trailing space.
     */
    private static String clean(String s, int max) {
        s = s == null ? "" : s.replaceAll("[\\u00a7\\p{Cntrl}]", "").trim();
        return s.length() > max ? s.substring(0, max) : s;
    }

    // ============================================================ ACTIONS

    public static void run(ServerPlayer p, String action, CompoundTag a) {
        MinecraftServer server = p.f_8924_;
        FactionsData d = FactionsData.get(server);
        Faction mine = d.of(p.m_20148_());
        WorldSettings w = WorldSettings.server;
        // Defaults to true so that mutating branches need not set it; only the read-only branches
        // and the default branch clear it.
        boolean changed = true;

        switch (action) {
            case "open" -> { FactionsNetwork.send(p, true); changed = false; }

            case "create" -> {
                // Creation is blocked only when world settings exist and turn player factions off;
                // with no settings loaded, anyone may create a faction.
                if (w != null && !w.playerFactions && !op(p)) {
                    no(p, "Only the premade factions can be joined on this server"); return;
                }
                if (mine != null) { no(p, "Leave your faction first"); return; }
                String name = clean(a.m_128461_("name"), NAME_MAX);
                // The length is checked after cleaning, so stripped § or control characters don't
                // count towards the three letters.
                if (name.length() < 3) { no(p, "A faction name needs at least 3 letters"); return; }
                if (d.byName(name) != null) { no(p, "There's already a faction called that"); return; }
                // Without a supplied tag, the name's letters and digits are used: "Iron Wolves"
                // becomes "IronWolves", then "IronW", then "IRONW". If nothing remains, as with
                // "!!!", the next line falls back to the first three characters of the name.
                String tag = clean(a.m_128441_("tag") ? a.m_128461_("tag") :
                        name.replaceAll("[^A-Za-z0-9]", ""), TAG_MAX).toUpperCase();
                if (tag.isEmpty()) tag = name.substring(0, Math.min(3, name.length())).toUpperCase();
                // Masking with 0xFFFFFF keeps only 24-bit RGB, which also drops the alpha that
                // HSBtoRGB sets. The default hue comes from m_188501_, with saturation 0.7 and
                // brightness 0.95.
                int color = a.m_128441_("color") ? a.m_128451_("color") & 0xFFFFFF :
                        Color.HSBtoRGB(p.m_217043_().m_188501_(), 0.7f, 0.95f) & 0xFFFFFF;
                Faction f = d.create(name, tag, color);
                f.defaultFlag();
                // The founder becomes both the recorded leader and a member holding the "leader"
                // role.
                f.leader = p.m_20148_();
                d.join(f, p.m_20148_(), p.m_36316_().getName(), "leader");
                chosen(p);
                ok(p, "Founded " + name);
            }

            case "join" -> {
                Faction f = d.get(a.m_128461_("id"));
                // An unknown id, or joining your own faction, ends the request silently with
                // nothing saved.
                if (f == null) return;
                if (mine == f) return;
                if (!f.open && !f.invites.contains(p.m_20148_()) && !op(p)) {
                    no(p, f.name + " is invite-only"); return;
                }
                // leading somewhere big and leaving would orphan them
                if (mine != null && mine.leader != null && mine.leader.equals(p.m_20148_()) &&
                        mine.members.size() > 1 && !mine.premade) {
                    no(p, "You lead " + mine.name + ": hand it to someone else (or disband it) first"); return;
                }
                // The old faction is left first; if that leaves a player-made faction empty, it is
                // deleted.
                if (mine != null) leaveOrDisband(d, mine, p);
                // A player-made faction with no leader hands both the "leader" role and the leader
                // field to whoever joins next. A premade faction without a leader gives the
                // newcomer role instead.
                d.join(f, p.m_20148_(), p.m_36316_().getName(),
                        f.leader == null && !f.premade ? "leader" : f.newcomerRole());
                if (f.leader == null && !f.premade) f.leader = p.m_20148_();
                chosen(p);
                tellAll(server, f, p.m_36316_().getName() + " joined " + f.name);
            }

            // Only marks the player as having picked a side; faction data is untouched, so nothing
            // is saved.
            case "independent" -> { chosen(p); changed = false; }

            case "leave" -> {
                if (mine == null) return;
                leaveOrDisband(d, mine, p);
                // mine still refers to the faction object, so its name is readable even if
                // leaveOrDisband just deleted it.
                ok(p, "You left " + mine.name);
            }

            case "disband" -> {
                if (mine == null) return;
                // Only the recorded leader or an op may disband, and premade factions also need an
                // op.
                if (!p.m_20148_().equals(mine.leader) && !op(p)) {
                    no(p, "Only the leader can disband the faction"); return;
                }
                if (mine.premade && !op(p)) { no(p, "Premade factions can't be disbanded"); return; }
                // Members are told before removal while the faction still lists them.
                tellAll(server, mine, mine.name + " was disbanded");
                d.remove(mine);
            }

            case "invite" -> {
                if (mine == null || !may(p, mine, Faction.Perm.INVITE)) { no(p, "You can't invite people"); return; }
                // Only online players can be found; the name is trimmed but otherwise matched as
                // given.
                ServerPlayer who = server.m_6846_().m_11255_(a.m_128461_("name").trim());
                if (who == null) { no(p, "No player online called that"); return; }
                if (mine.members.containsKey(who.m_20148_())) { no(p, who.m_36316_().getName() + " is already in " + mine.name); return; }
                // The stored UUID is what join checks to let the player into an invite-only
                // faction.
                mine.invites.add(who.m_20148_());
                // The invite text takes the faction's colour, and the green "[ Join ]" part runs
                // "/f join <id>" when clicked.
                who.m_213846_(Component.m_237113_(p.m_36316_().getName() + " invited you to join " + mine.name + ".  ")
                        .m_130938_(s -> s.m_178520_(mine.color))
                        .m_7220_(Component.m_237113_("[ Join ]").m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GREEN)
                                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/f join " + mine.id))
                                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Join " + mine.name))))));
                ok(p, "Invited " + who.m_36316_().getName());
            }

            case "kick" -> {
                // A missing "u" UUID or a non-member target is ignored silently.
                if (mine == null || !a.m_128403_("u")) return;
                UUID u = a.m_128342_("u");
                String role = mine.members.get(u);
                if (role == null) return;
                // Needs the KICK permission and a strictly higher rank than the target's role, so
                // no one but an op can kick the leader.
                if (!(may(p, mine, Faction.Perm.KICK) && above(p, mine, role))) {
                    no(p, "You can only kick members ranked below you"); return;
                }
                // Falls back to "?" when no display name is stored for that UUID.
                String n = mine.names.getOrDefault(u, "?");
                d.leave(mine, u);
                ServerPlayer who = server.m_6846_().m_11259_(u);
                // Offline members get no notice; they are simply gone from the member list.
                if (who != null) who.m_213846_(Component.m_237113_("You were kicked from " + mine.name).m_130940_(ChatFormatting.RED));
                ok(p, "Kicked " + n);
            }

            case "setrole" -> {
                if (mine == null || !a.m_128403_("u")) return;
                UUID u = a.m_128342_("u");
                String from = mine.members.get(u);
                String to = a.m_128461_("role");
                // The "leader" role can't be assigned here; leadership only moves through the
                // "leader" action, which also updates the leader field.
                if (from == null || mine.role(to) == null || "leader".equals(to)) return;
                // The sender must outrank both the member's current role and the role it moves to.
                if (!(may(p, mine, Faction.Perm.PROMOTE) && above(p, mine, from) && above(p, mine, to))) {
                    no(p, "You can only move members between roles below your own"); return;
                }
                mine.members.put(u, to);
                ok(p, mine.names.getOrDefault(u, "?") + " is now " + mine.role(to).name);
            }

            case "leader" -> {
                if (mine == null || !a.m_128403_("u")) return;
                UUID u = a.m_128342_("u");
                // The target must already be a member, and only the current leader or an op may
                // hand over.
                if (!(mine.members.containsKey(u) && (p.m_20148_().equals(mine.leader) || op(p)))) {
                    no(p, "Only the leader can hand over the faction"); return;
                }
                // The outgoing leader drops to firstUnder's role, provided they are still a
                // member.
                if (mine.leader != null && mine.members.containsKey(mine.leader))
                    mine.members.put(mine.leader, firstUnder(mine));
                mine.leader = u;
                // This runs after the demotion, so handing leadership to yourself restores your
                // "leader" role.
                mine.members.put(u, "leader");
                tellAll(server, mine, mine.names.getOrDefault(u, "?") + " now leads " + mine.name);
            }

            case "info" -> {
                if (mine == null || !may(p, mine, Faction.Perm.EDIT_INFO)) { no(p, "You can't edit the faction's details"); return; }
                if (a.m_128441_("name")) {
                    String n = clean(a.m_128461_("name"), NAME_MAX);
                    Faction other = d.byName(n);
                    // A rename is skipped silently if the name is shorter than 3 characters or
                    // belongs to another faction; keeping the faction's own name is allowed.
                    if (n.length() >= 3 && (other == null || other == mine)) mine.name = n;
                }
                // An empty tag after cleaning is ignored, but an empty description is stored.
                if (a.m_128441_("tag")) { String t = clean(a.m_128461_("tag"), TAG_MAX).toUpperCase(); if (!t.isEmpty()) mine.tag = t; }
                if (a.m_128441_("desc")) mine.description = clean(a.m_128461_("desc"), DESC_MAX);
                if (a.m_128441_("color")) mine.color = a.m_128451_("color") & 0xFFFFFF;
                if (a.m_128441_("openJoin")) mine.open = a.m_128471_("openJoin");
                if (a.m_128441_("ff")) mine.friendlyFire = a.m_128471_("ff");
                ok(p, "Saved");
            }

            case "relcolors" -> {
                if (mine == null || !may(p, mine, Faction.Perm.RELATIONS)) return;
                int[] c = a.m_128465_("c");
                // An array of the wrong length is ignored. No message is sent either way, yet
                // changed stays true, so the data is still saved and broadcast.
                if (c.length == mine.relColors.length)
                    for (int i = 0; i < c.length; i++) mine.relColors[i] = c[i] & 0xFFFFFF;
            }

            case "relation" -> {
                if (mine == null || !may(p, mine, Faction.Perm.RELATIONS)) { no(p, "You can't set relations"); return; }
                Faction other = d.get(a.m_128461_("id"));
                if (other == null || other == mine) return;
                // Only this faction's view of the other is set; the other faction's own relation
                // entry is left as it was.
                Faction.Relation r = Faction.Relation.of(a.m_128451_("r"));
                mine.relations.put(other.id, r);
                // The other faction's members hear about it, with a war message when the new
                // relation is HOSTILE.
                tellAll(server, other, r == Faction.Relation.HOSTILE ?
                        mine.name + " has declared war on you" : mine.name + " now sees you as " + r.label.toLowerCase());
                ok(p, other.name + ": " + r.label);
            }

            case "flag" -> {
                if (mine == null || !may(p, mine, Faction.Perm.EDIT_FLAG)) { no(p, "You can't edit the flag"); return; }
                int[] px = a.m_128465_("px");
                // The flag must hold exactly 1024 ints; unlike colours, the values are stored
                // unmasked.
                if (px.length != 1024) return;
                mine.flag = px;
                ok(p, "Flag saved");
            }

            case "role_add" -> {
                if (mine == null || !may(p, mine, Faction.Perm.MANAGE_ROLES)) return;
                String parent = a.m_128461_("parent");
                if (mine.role(parent) == null || mine.roles.size() >= MAX_ROLES) return;
                // A new role may sit under the sender's own role or under any role the sender
                // outranks.
                if (!op(p) && !parent.equals(mine.members.get(p.m_20148_())) && !above(p, mine, parent)) {
                    no(p, "You can only add roles under your own"); return;
                }
                String name = clean(a.m_128461_("name"), ROLE_MAX);
                if (name.isEmpty()) name = "New Role";
                String id = FactionsData.idFor(name);
                int n = 2;
                String base = id;
                while (mine.role(id) != null) id = base + "_" + (n++);
                Faction.Role r = new Faction.Role(id, name, parent, 0xDDDDDD);
                mine.roles.add(r);
                ok(p, "Added " + name);
            }

            case "role_edit" -> {
                if (mine == null || !may(p, mine, Faction.Perm.MANAGE_ROLES)) return;
                Faction.Role r = mine.role(a.m_128461_("role"));
                // The role must exist, and the sender must outrank it unless it is the leader
                // role. The leader role itself may be edited only by the recorded leader or an op.
                if (!(r != null && ("leader".equals(r.id) || above(p, mine, r.id))
                        && (!"leader".equals(r.id) || op(p) || p.m_20148_().equals(mine.leader)))) {
                    no(p, "You can only edit roles below your own"); return;
                }
                if (a.m_128441_("name")) { String n = clean(a.m_128461_("name"), ROLE_MAX); if (!n.isEmpty()) r.name = n; }
                if (a.m_128441_("color")) r.color = a.m_128451_("color") & 0xFFFFFF;
                // The leader role's permissions and parent are never changed here.
                if (a.m_128441_("perms") && !"leader".equals(r.id)) {
                    EnumSet<Faction.Perm> want = Faction.fromBits(a.m_128451_("perms"));
                    // Requested permission bits the sender lacks are dropped, so a non-op can only
                    // hand out permissions they hold.
                    if (!op(p)) want.removeIf(pm -> !mine.can(p.m_20148_(), pm)); // can't grant what you don't have
                    r.perms = want;
                }
                if (a.m_128441_("parent") && !"leader".equals(r.id)) {
                    String np = a.m_128461_("parent");
                    // The new parent must exist and must not be the role itself or one of its
                    // descendants, which keeps the role tree free of cycles. It must also be the
                    // sender's own role or one the sender outranks.
                    if (mine.role(np) != null && !np.equals(r.id) && !mine.under(np, r.id) &&
                            (above(p, mine, np) || np.equals(mine.members.get(p.m_20148_())))) r.parent = np;
                }
            }

            case "role_del" -> {
                if (mine == null || !may(p, mine, Faction.Perm.MANAGE_ROLES)) return;
                Faction.Role r = mine.role(a.m_128461_("role"));
                // The leader role can't be deleted, and the sender must outrank the role being
                // removed.
                if (r == null || "leader".equals(r.id) || !above(p, mine, r.id)) return;
                // members and sub-roles slide up to the removed role's parent
                for (var e : mine.members.entrySet()) if (e.getValue().equals(r.id)) e.setValue(r.parent);
                for (Faction.Role o : mine.roles) if (r.id.equals(o.parent)) o.parent = r.parent;
                mine.roles.remove(r);
                ok(p, "Removed " + r.name);
            }

            case "claim", "unclaim" -> {
                // Turning claiming off blocks only new claims; unclaiming still works.
                if (action.equals("claim") && Claims.claimingOff()) { no(p, "Land claiming is switched off on this world"); return; }
                if (mine == null || !may(p, mine, Faction.Perm.CLAIM)) { no(p, "You can't claim land for your faction"); return; }
                // Acts on the chunk the player is standing in.
                ChunkPos c = p.m_146902_();
                Faction owner = d.claimAt(p.m_9236_(), c);
                if (action.equals("claim")) {
                    if (owner == mine) { no(p, "Already yours"); return; }
                    if (owner != null && !op(p)) { no(p, "This land belongs to " + owner.name); return; }
                    // The cap grows with membership: 3 members give 9 + 4×3 = 21 chunks.
                    if (mine.claimCount() >= claimLimit(mine) && !op(p)) {
                        no(p, "Your faction can claim " + claimLimit(mine) + " chunks (4 more for each member)"); return;
                    }
                    // Only an op reaches this line on someone else's land; the chunk is taken from
                    // its owner before being claimed.
                    if (owner != null) d.unclaim(owner, p.m_9236_(), c); // stealing it (op)
                    d.claim(mine, p.m_9236_(), c);
                    ok(p, "Claimed this chunk for " + mine.name + " (" + mine.claimCount() + "/" + claimLimit(mine) + ")");
                } else {
                    // Members with CLAIM may unclaim only their own chunks; an op may unclaim any
                    // owned chunk. Unowned land is refused for everyone.
                    if (owner != mine && !(owner != null && op(p))) { no(p, "This chunk isn't yours"); return; }
                    d.unclaim(owner, p.m_9236_(), c);
                    ok(p, "Unclaimed this chunk");
                }
                Claims.forget(p);
            }

            // Unknown action names are ignored with nothing saved.
            default -> changed = false;
        }

        // d.m_77762_() runs only on the fall-through path, followed by a broadcast of the state to
        // every player.
        if (changed) { d.m_77762_(); FactionsNetwork.all(server); }
    }

    private static String firstUnder(Faction f) {
        // Picks the first role in list order whose parent is "leader", falling back to the
        // newcomer role when no such role exists.
        for (Faction.Role r : f.roles) if ("leader".equals(r.parent)) return r.id;
        return f.newcomerRole();
    }

    /** Removes the player from the faction; a player-made faction left empty
     *  is deleted, a premade one stays. */
    private static void leaveOrDisband(FactionsData d, Faction f, ServerPlayer p) {
        d.leave(f, p.m_20148_());
        // Premade factions stay even with no members, so they can be joined again later.
        if (f.members.isEmpty() && !f.premade) d.remove(f);
    }

    // ============================================================ HELPERS

    /** Marks "I've chosen a side" in the persisted player data, so it
     *  survives death. */
    static void chosen(ServerPlayer p) {
        // The nested compound is written back under the same key, so the flag is stored even when
        // that compound did not exist before.
        CompoundTag pd = p.getPersistentData().m_128469_("PlayerPersisted");
        pd.m_128379_("factions68_chosen", true);
        p.getPersistentData().m_128365_("PlayerPersisted", pd);
    }
    static boolean hasChosen(ServerPlayer p) {
        return p.getPersistentData().m_128469_("PlayerPersisted").m_128471_("factions68_chosen");
    }

    static void tellAll(MinecraftServer server, @Nullable Faction f, String msg) {
        // A null faction does nothing, so callers can pass a lookup result straight in. Only
        // online members receive the message, prefixed with the tag in the faction's colour.
        if (f == null) return;
        for (UUID u : f.members.keySet()) {
            ServerPlayer m = server.m_6846_().m_11259_(u);
            if (m != null) m.m_213846_(Component.m_237113_("[" + f.tag + "] ")
                    .m_130938_(s -> s.m_178520_(f.color))
                    .m_7220_(Component.m_237113_(msg).m_130940_(ChatFormatting.GRAY)));
        }
    }
}
