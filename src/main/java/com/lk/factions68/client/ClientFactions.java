/*
 * Keeps the client's copy of the factions payload: receive() replaces all of it, registers each
 * faction's flag with FlagTextures and either opens a new FactionScreen or refreshes one that is
 * open. The query methods read this state to decide what the screen offers, with op status always
 * passing the checks.
 */
package com.lk.factions68.client;

import com.lk.factions68.Faction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/** Client-side copy of the factions payload, last sync wins. */
public final class ClientFactions {
    private ClientFactions() {}

    /**
     * The whole last payload; op() and self() read from it, so they change only when receive()
     * runs.
     */
    public static CompoundTag data = new CompoundTag();
    public static final List<CompoundTag> FACTIONS = new ArrayList<>();
    @Nullable public static Faction mine;
    public static String myRole = "";

    public static void receive(CompoundTag t) {
        data = t;
        FACTIONS.clear();
        // Type 10 is the NBT compound tag, so only compound entries are listed; each one's flag
        // pixels are handed to FlagTextures under the faction's id.
        for (Tag e : t.m_128437_("factions", 10)) {
            CompoundTag c = (CompoundTag) e;
            FACTIONS.add(c);
            FlagTextures.update(c.m_128461_("id"), c.m_128465_("flag"));
        }
        mine = t.m_128441_("mine") ? Faction.load(t.m_128469_("mine")) : null;
        myRole = t.m_128461_("myRole");
        var mc = Minecraft.m_91087_();
        // When "open" is set, a new screen is opened and given the "choose" flag; otherwise only
        // an already-open FactionScreen refreshes, and any other screen is left alone.
        if (t.m_128471_("open")) {
            mc.m_91152_(new FactionScreen(t.m_128471_("choose")));
        } else if (mc.f_91080_ instanceof FactionScreen fs) {
            fs.refresh();
        }
    }

    public static void status(String msg, boolean good) {
        // Messages are dropped when no FactionScreen is open.
        if (Minecraft.m_91087_().f_91080_ instanceof FactionScreen fs) fs.status(msg, good);
    }

    @Nullable
    public static CompoundTag faction(String id) {
        for (CompoundTag c : FACTIONS) if (c.m_128461_("id").equals(id)) return c;
        return null;
    }

    public static boolean op() { return data.m_128471_("op"); }

    @Nullable
    public static UUID self() { return data.m_128403_("self") ? data.m_128342_("self") : null; }

    public static boolean can(Faction.Perm p) {
        // An op passes every check; otherwise the player needs a faction and a known UUID of their
        // own.
        if (op()) return true;
        if (mine == null) return false;
        UUID me = self();
        return me != null && mine.can(me, p);
    }

    /**
     * An op counts as leader only while in a faction.
     */
    public static boolean leader() { return mine != null && (op() || "leader".equals(myRole)); }

    /** True when we are in a faction and our rank outranks the given one (always for op). */
    public static boolean above(String role) {
        if (mine == null) return false;
        if (op()) return true;
        // The leader outranks every rank except another "leader"; for other ranks, mine.under
        // decides.
        if ("leader".equals(myRole)) return !"leader".equals(role);
        return mine.under(role, myRole);
    }

    public static ListTag list() {
        return data.m_128437_("factions", 10);
    }
}
