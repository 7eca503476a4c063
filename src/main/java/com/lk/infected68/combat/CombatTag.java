package com.lk.infected68.combat;

import com.lk.factions68.Faction;
import com.lk.factions68.FactionsData;
import com.lk.infected68.Infected68;
import com.lk.infected68.net.CombatPacket;
import com.lk.infected68.net.InfectedNetwork;
import com.lk.nights68.WorldSettings;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.jetbrains.annotations.Nullable;

/**
 * Combat tag: being hit by (or hitting) a player, taking damage, or having an enemy nearby puts
 * a player "in combat" for a while; during that window there's no /home, /tpa or /rtp, and
 * logging out kills the player.
 *
 * Players in the same faction, or in ALLIED or FRIENDLY factions, are not enemies. Everything
 * is switched through the server's WorldSettings.
 *
 * State lives in the player's persistent data (the game-time tick it runs out at). The client
 * mirrors it from the CombatPacket.
 */
public final class CombatTag {
    private CombatTag() {}

    public static final String KEY = "redo68_combat_until";
    /** game time of the last CombatPacket sent for a renewal; renewals resend at most every
     *  100 ticks, while entering combat always sends */
    public static final String SENT = "redo68_combat_sent";
    // default combat-tag length in ticks (20s); the live length comes from
    // WorldSettings.combatSeconds
    public static final int TICKS = 400;

    /** the live combat-tag length in ticks (at least 5 seconds when set from WorldSettings) */
    public static int ticks() {
        // The player's persistent data holds the stored tick, not a field here, so the tag, login
        // and respawn handlers all read and write the same value.
        WorldSettings w = WorldSettings.server;
        // With no settings this gives 400 / 20 = 20 s, so 400 ticks. A combatSeconds of 3 is
        // raised to 5, giving 100 ticks. A combatSeconds of 30 gives 600 ticks.
        return (w == null ? TICKS / 20 : Math.max(5, w.combatSeconds)) * 20;
    }

    /** whether the server has the combat tag switched on */
    public static boolean enabled() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.combatTag;
    }

    public static void register() {
        // LOWEST so hits cancelled by other handlers don't tag
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, CombatTag::onAttack);
        // any damage taken tags the victim
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, CombatTag::onHurt);
        // proximity tag: an enemy nearby, no damage needed
        MinecraftForge.EVENT_BUS.addListener(CombatTag::onTick);
        MinecraftForge.EVENT_BUS.addListener(CombatTag::onLogin);
        // logging out in combat == death
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CombatTag::onLogout);
        MinecraftForge.EVENT_BUS.addListener(CombatTag::onRespawn);
    }

    public static long until(Player p) {
        return p.getPersistentData().m_128454_(KEY);
    }

    public static boolean inCombat(Player p) {
        // This is false whenever the tag is switched off, even if a run-out tick is still stored.
        return enabled() && until(p) > p.m_9236_().m_46467_();
    }

    /** seconds left (rounded up) */
    public static int secondsLeft(Player p) {
        long left = until(p) - p.m_9236_().m_46467_();
        // For example, 21 ticks left gives (21 + 19) / 20 = 2 s, 20 ticks gives 1 s, and 1 tick
        // gives 1 s.
        return left <= 0 ? 0 : (int) ((left + 19) / 20);
    }

    /** starts or renews the full window and syncs it to the client. why: optional reason
     *  appended to the chat message shown when entering combat */
    public static void tag(ServerPlayer p) { tag(p, null); }
    public static void tag(ServerPlayer p, @Nullable String why) {
        // Players excluded here are neither tagged nor renewed, and get no packet.
        if (!enabled() || p.m_7500_() || p.m_5833_()) return;
        // only entering combat sends a chat message; renewals stay silent
        boolean was = inCombat(p);
        int t = ticks();
        long now = p.m_9236_().m_46467_();
        // entering combat always syncs; a renewal syncs at most every 100 ticks
        boolean send = !was || (now - p.getPersistentData().m_128454_(SENT)) >= 100;
        // This must come after reading was. Once KEY is written, inCombat would always be true, so
        // the entry message and forced sync would never fire. Every tag resets the window to full
        // length; it never adds to time already left.
        p.getPersistentData().m_128356_(KEY, now + t);
        if (send) {
            InfectedNetwork.to(p, new CombatPacket(t));
            p.getPersistentData().m_128356_(SENT, now);
        }
        if (!was) {
            p.m_213846_(Component.m_237113_(
                    "\u2694 In combat for " + (t / 20)
                            + "s: no /home, /tpa or /rtp, and logging out kills you."
                            + (why == null ? "" : "  (" + why + ")"))
                    .m_130940_(ChatFormatting.RED));
        }
    }

    /** the player responsible for a damage source - walks a projectile back to its shooter
     *  and an owned entity back to its owner; null = no player behind it */
    @Nullable
    static ServerPlayer playerBehind(DamageSource src) {
        // The attributed source is checked before the direct one, so its player or owner takes
        // precedence.
        Entity e = src.m_7639_();
        if (e instanceof ServerPlayer p) return p;
        if (e instanceof OwnableEntity o && o.m_269323_() instanceof ServerPlayer sp) return sp;
        Entity direct = src.m_7640_();
        if (direct instanceof ServerPlayer p) return p;
        if (direct instanceof Projectile pr && pr.m_19749_() instanceof ServerPlayer sp) return sp;
        // an owned entity as the direct source credits its owner
        if (direct instanceof OwnableEntity o && o.m_269323_() instanceof ServerPlayer sp) return sp;
        return null;
    }

    /** the player's profile name */
    private static String name(ServerPlayer p) { return p.m_36316_().getName(); }

    // player-vs-player hits tag both the victim and the attacker
    private static void onAttack(LivingAttackEvent e) {
        WorldSettings w = WorldSettings.server;
        if (!enabled() || w == null || !w.combatPlayerDamage) return;
        if (e.isCanceled()) return;
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;
        ServerPlayer attacker = playerBehind(e.getSource());
        // Self-inflicted hits return before either side is tagged.
        if (attacker == null || attacker == victim || attacker.m_5833_()) return;
        if (victim.m_7500_() || victim.m_5833_()) return;
        String v = "hit by " + name(attacker);
        String a = "you hit " + name(victim);
        // tag() applies its own exclusions to each player, so one side may end up tagged alone.
        tag(victim, v);
        tag(attacker, a);
    }

    /** any real damage (amount > 0) tags the victim */
    private static void onHurt(LivingHurtEvent e) {
        WorldSettings w = WorldSettings.server;
        if (!enabled() || w == null || !w.combatAnyDamage) return;
        if (e.isCanceled() || e.getAmount() <= 0) return;
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;
        Entity by = e.getSource().m_7639_();
        // Damage with no source entity still tags, only without a reason.
        tag(victim, by != null ? "hurt by " + by.m_7755_().getString() : null);
    }

    /** once a second, tags a player who has an enemy within combatRange */
    private static void onTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer p)) return;
        // This passes on one tick in 20 for each player, so the player scan below runs once a
        // second rather than every tick.
        if (p.f_19797_ % 20 != 7) return;
        WorldSettings w = WorldSettings.server;
        if (!enabled() || w == null || !w.combatEnemyNear) return;
        if (p.m_7500_() || p.m_5833_()) return;
        ServerLevel lvl = p.m_284548_();
        double r = w.combatRange;
        double r2 = r * r;
        for (ServerPlayer o : lvl.m_6907_()) {
            if (o == p || o.m_5833_() || o.m_7500_()) continue;
            // The check compares against the range squared. A range of 16 compares with 256.
            if (o.m_20280_(p) > r2) continue;
            // The scan stops at the first enemy, so there is at most one tag per pass.
            if (enemies(p, o)) { tag(p, name(o) + " is nearby"); return; }
        }
    }

    /** player-vs-player rule: enemies unless in the same faction or ALLIED/FRIENDLY factions */
    private static boolean enemies(ServerPlayer a, ServerPlayer b) {
        try {
            FactionsData data = FactionsData.get(a.f_8924_);
            Faction fa = data.of(a.m_20148_()), fb = data.of(b.m_20148_());
            if (fa == null || fb == null) return true;  // faction-less = fair game
            if (fa == fb) return false;                 // same faction = never enemies
            Faction.Relation r = data.between(fa, fb);
            return r != Faction.Relation.ALLIED && r != Faction.Relation.FRIENDLY;
        } catch (Throwable t) {
            // Any failure in the faction lookup counts the pair as enemies.
            return true;
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // The value is clamped to 0..ticks(). It is 0 when disabled or when the stored tick has
        // passed. It is capped when the stored window is longer than the current setting.
        long left = enabled() ? (until(p) - p.m_9236_().m_46467_()) : 0;
        InfectedNetwork.to(p, new CombatPacket((int) Math.max(0, Math.min(ticks(), left))));
    }

    /** a living player who logs out in combat while the server is running dies, and the
     *  other players are told */
    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (!p.f_8924_.m_130010_() || !inCombat(p)) return;
        if (!p.m_6084_()) return;
        if (p.m_7500_() || p.m_5833_()) return;
        // The name is read before the kill so that both the warning and the broadcast can use it.
        String who = name(p);
        try {
            // The tag is cleared before the kill. If the kill throws, the player is left untagged
            // and no one is told.
            p.getPersistentData().m_128473_(KEY);
            p.m_21153_(0f);
            p.m_6667_(p.m_269291_().m_287172_());
        } catch (Throwable t) {
            Infected68.LOGGER.warn("68 combat tag: couldn't kill {} for logging out in combat ({})",
                    who, t.toString());
            return;
        }
        Component msg = Component.m_237113_(who + " logged out in combat and died.")
                .m_130940_(ChatFormatting.RED);
        for (ServerPlayer o : p.f_8924_.m_6846_().m_11314_())
            if (o != p) o.m_213846_(msg);
    }

    /** respawn clears the tag and syncs the clear */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // The tag is cleared whether or not the tag is switched on.
        p.getPersistentData().m_128473_(KEY);
        InfectedNetwork.to(p, new CombatPacket(0));
    }
}
