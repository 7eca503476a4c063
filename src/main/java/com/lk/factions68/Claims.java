/*
 * Enforces faction land claims and relations in the world through Forge event listeners that
 * register() installs. Block breaks and placements by players go through keptOut, which compares
 * the chunk's owner from FactionsData with the player's faction. Explosions can have claimed
 * blocks removed from their block list. A per-player tick compares the claim underfoot with the id
 * recorded in LAST to post entry notices. Attacks between players are cancelled by membership and
 * alliance. Claim checks read their strength from WorldSettings.server, while the attack check
 * does not consult the settings at all.
 */
package com.lk.factions68;

import com.lk.nights68.WorldSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * The in-world half: claim protection, on-screen territory notices, and
 * protection from same-faction and allied PvP.
 */
public final class Claims {

    private Claims() {
    }

    /**
     * Last faction id each player was standing in, for entry/exit messages.
     */
    private static final Map<UUID, String> LAST = new HashMap<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, Claims::onBreak);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, Claims::onPlace);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, Claims::onExplode);
        MinecraftForge.EVENT_BUS.addListener(Claims::tick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, Claims::friendlyFire);
    }

    /**
     * Clears the player's remembered territory, so the next tick check only records where they
     * stand and posts no notice, because a null previous value suppresses the message.
     */
    static void forget(Player p) {
        LAST.remove(p.m_20148_());
    }

    /**
     * 0 = off; from 2 up, explosions also spare claimed land.
     */
    private static int mode() {
        var w = WorldSettings.server;
        // Returns 0 when no server settings are loaded or land claims are disabled, so
        // claimProtection only counts while claiming is on.
        return w != null && w.landClaims ? w.claimProtection : 0;
    }

    public static boolean claimingOff() {
        var w = WorldSettings.server;
        // Unlike mode(), missing settings count as claiming on here, so the tick check still runs
        // before settings are loaded.
        return w != null && !w.landClaims;
    }

    /**
     * Refuse the action if the claim belongs to a faction that is neither the
     * player's nor allied (creative and op bypass).
     */
    private static boolean keptOut(Player p, Level level, BlockPos pos) {
        // The bypass checks run before any claim lookup. Non-server levels are never protected.
        if (mode() == 0 || !(level instanceof ServerLevel sl)
                || p.m_7500_() || p.m_20310_(2)) return false;
        FactionsData d = FactionsData.get(sl.m_7654_());
        Faction owner = d.claimAt(level, new ChunkPos(pos));
        // Unclaimed chunks pass. Members of the owning faction pass whatever their role.
        if (owner == null || owner.members.containsKey(p.m_20148_())) return false;
        Faction mine = d.of(p.m_20148_());
        // Only ALLIED, as returned by between, lets outsiders act. A player with no faction is
        // always refused in another faction's claim.
        if (mine != null && d.between(mine, owner) == Faction.Relation.ALLIED) return false;
        p.m_5661_(Component.m_237113_("This land belongs to " + owner.name)
                .m_130940_(ChatFormatting.RED), true);
        return true;
    }

    private static void onBreak(BlockEvent.BreakEvent e) {
        // getLevel gives a level accessor, so it must be narrowed to Level before keptOut can use
        // it.
        if (e.getPlayer() != null && e.getLevel() instanceof Level level
                && keptOut(e.getPlayer(), level, e.getPos()))
            e.setCanceled(true);
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent e) {
        // Only placements by players are checked. Other entities placing blocks are never stopped.
        if (e.getEntity() instanceof Player p && e.getLevel() instanceof Level level
                && keptOut(p, level, e.getPos()))
            e.setCanceled(true);
    }

    /**
     * From mode 2 up, explosions leave blocks in claimed chunks untouched.
     */
    private static void onExplode(ExplosionEvent.Detonate e) {
        if (mode() < 2 || !(e.getLevel() instanceof ServerLevel sl)) return;
        FactionsData d = FactionsData.get(sl.m_7654_());
        // Every claimed chunk is spared, whoever owns it. Only the block list is filtered, so
        // entities in the blast are still affected.
        e.getAffectedBlocks().removeIf(pos -> d.claimAt(sl, new ChunkPos(pos)) != null);
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        // checked once a second
        if (p.f_19797_ % 20 != 3 || claimingOff()) return;
        FactionsData d = FactionsData.get(p.f_8924_);
        Faction f = d.claimAt(p.m_9236_(), p.m_146902_());
        // Wilderness is stored as an empty id, so moving between it and any faction id compares as
        // a change.
        String now = f == null ? "" : f.id;
        String was = LAST.put(p.m_20148_(), now);
        // The first check after joining, or after forget(), only records the position. A notice
        // appears only when the id differs from the previous check.
        if (was == null || was.equals(now)) return;
        if (f == null) {
            p.m_5661_(Component.m_237113_("Wilderness")
                    .m_130940_(ChatFormatting.DARK_GREEN), true);
        } else {
            Faction mine = d.of(p.m_20148_());
            // Players with no faction, and members of the faction, see the plain name. Others also
            // get the relation label, coloured from their own faction's relColors and indexed by
            // the relation's ordinal.
            if (mine == null || mine == f) {
                p.m_5661_(Component.m_237113_(f.name + " territory")
                        .m_130938_(s -> s.m_178520_(f.color)), true);
            } else {
                Faction.Relation r = d.between(mine, f);
                p.m_5661_(Component.m_237113_(f.name + " territory")
                        .m_130938_(s -> s.m_178520_(f.color))
                        .m_7220_(Component.m_237113_("  (" + r.label + ")")
                                .m_130938_(s -> s.m_178520_(mine.relColors[r.ordinal()]))), true);
            }
        }
    }

    /**
     * A player struck by a faction member who shouldn't hit them.
     */
    private static void friendlyFire(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;
        Entity src = e.getSource().m_7639_();
        // Only direct player-on-player hits are considered, and hitting yourself is ignored.
        if (!(src instanceof ServerPlayer attacker) || attacker == victim) return;
        FactionsData d = FactionsData.get(victim.f_8924_);
        Faction a = d.of(attacker.m_20148_());
        Faction b = d.of(victim.m_20148_());
        if (a == null || b == null) return;
        // Within one faction, the hit is blocked unless that faction allows friendly fire. Between
        // two factions, it is blocked only when between reports ALLIED. A player without a faction
        // can always hit and always be hit.
        boolean blocked = a == b ? !a.friendlyFire
                : d.between(a, b) == Faction.Relation.ALLIED;
        if (blocked) e.setCanceled(true);
    }
}
