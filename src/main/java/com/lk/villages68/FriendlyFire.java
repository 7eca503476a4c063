package com.lk.villages68;

import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Member;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * Lets a player switch off hurting friendly townsfolk.
 */
public final class FriendlyFire {

    /**
     * A stored true means friendly fire is on and the player can hit friendly townsfolk. safe() is
     * the negation, so a player with no stored value is protected.
     */
    private static final String KEY = "villages68_friendly_fire_off";

    private FriendlyFire() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(FriendlyFire::attack);
        MinecraftForge.EVENT_BUS.addListener(FriendlyFire::hurt);
    }

    public static boolean safe(Player p) { return !p.getPersistentData().m_128471_(KEY); }

    public static void toggle(ServerPlayer p) {
        // Flips the stored flag. If the player was safe, true is written, safe() then returns
        // false, and the red "ON" message is shown.
        boolean off = safe(p);
        p.getPersistentData().m_128379_(KEY, off);
        p.m_5661_(off
                ? Component.m_237113_("Friendly fire ON: you can hit friendly townsfolk")
                        .m_130940_(ChatFormatting.RED)
                : Component.m_237113_("Friendly fire OFF: friendly townsfolk are safe from you")
                        .m_130940_(ChatFormatting.GREEN), true);
    }

    /** A friendly Member that this player has opted not to be able to hurt. */
    static boolean protectedFrom(Player player, Entity target) {
        // Only server-side players who have not switched friendly fire on are protected.
        if (!(player instanceof ServerPlayer sp) || !safe(player)) return false;
        if (!(target instanceof Member m)) return false;
        // Hostile factions are never protected. After this the order of checks matters: the hire
        // check comes first, so a guard you hired stays protected even while it targets you.
        if (m.faction().hostile()) return false;
        // Your own hire is always protected from you.
        if (target instanceof GuardEntity g && player.m_20148_().equals(g.hirer())) return true;
        // Someone already fighting you can be fought back.
        if (target instanceof net.minecraft.world.entity.Mob mob && mob.m_5448_() == player) return false;
        // A town that is already hostile to you gets no protection.
        Settlement home = m.settlement();
        if (home != null && Hostility.aggroed(home, player)) return false;
        // Protection needs a FRIENDLY standing or better with the target's faction. Neutral
        // townsfolk can always be hit.
        return Reputation.standing(sp, m.faction()).atLeast(Standing.FRIENDLY);
    }

    private static void attack(AttackEntityEvent e) {
        // Only the server decides; the client-side event is left alone.
        if (e.getEntity().m_9236_().f_46443_) return;
        if (protectedFrom(e.getEntity(), e.getTarget())) {
            // Cancelling stops the melee hit, and the player is told how to switch friendly fire
            // back on.
            e.setCanceled(true);
            e.getEntity().m_5661_(Component.m_237113_(
                            "They're friendly. Friendly fire is off (press G to allow it).")
                    .m_130940_(ChatFormatting.YELLOW), true);
        }
    }

    /** Covers damage that attack() does not see, such as projectiles. */
    private static void hurt(LivingAttackEvent e) {
        if (e.getEntity().m_9236_().f_46443_) return;
        DamageSource src = e.getSource();
        // Only damage whose source resolves to a player is considered. Damage from mobs and the
        // environment always goes through.
        if (!(src.m_7639_() instanceof Player p)) return;
        if (protectedFrom(p, e.getEntity())) e.setCanceled(true);
    }
}
