package com.lk.nights68;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;

/**
 * Wind-up throwing for Spartan Weaponry's throwing weapons. Holding the throw past the
 * weapon's full charge builds up a bonus; on release the thrown projectile is sped up by it
 * (capped), and a boomerang's return distance grows with it.
 *
 * No compile-time dependency on Spartan Weaponry: the classes, methods and fields are
 * resolved by reflection.
 *
 * The bonus is recorded on release and only applied to a projectile that joins the world
 * within a tick of it.
 */
public final class SpartanThrows {

    private SpartanThrows() {}

    /** Full wind-up adds at most +60% launch speed. */
    public static final float MAX_BONUS = 0.6f;
    /** Full wind-up (40 ticks past the full charge) counts as a "full" throw. */
    public static final int WIND_UP_TICKS = 40;

    /** Cap on the boosted projectile speed. */
    private static final double MAX_SPEED = 3.9;

    /**
     * init() resolves the classes once; later calls only report whether itemCls resolved.
     */
    private static boolean tried;
    private static Class<?> itemCls;    ///< com.oblivioussp.spartanweaponry.item.ThrowingWeaponItem
    private static Class<?> projCls;    ///< com.oblivioussp.spartanweaponry.entity.projectile.ThrowingWeaponEntity
    /**
     * A null boomerangCls only turns off the return-distance stretch; the speed bonus still works.
     */
    private static Class<?> boomerangCls; ///< BoomerangEntity (null if it couldn't be resolved)

    private static Method getMaxChargeTicks;
    private static Method setDistanceToReturn;
    private static Field maxDistance;

    ///< per player: pending speed bonus and the game time of the release
    private static final Map<UUID, double[]> pending =
            new HashMap<>();

    public static void register() {
        // Listeners are added only when the mod is loaded; the reflection lookups wait until first
        // use.
        if (!ModList.get().isLoaded("spartanweaponry")) return;
        MinecraftForge.EVENT_BUS.addListener(SpartanThrows::onUseTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, SpartanThrows::onStop);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, SpartanThrows::onJoin);
        // Dropping the record on logout keeps entries from outliving the player's session.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> pending.remove(e.getEntity().m_20148_()));
    }

    private static boolean init() {
        if (tried) return itemCls != null;
        tried = true;
        try {
            itemCls = Class.forName("com.oblivioussp.spartanweaponry.item.ThrowingWeaponItem");
            projCls = Class.forName("com.oblivioussp.spartanweaponry.entity.projectile.ThrowingWeaponEntity");
            getMaxChargeTicks = itemCls.getMethod("getMaxChargeTicks", ItemStack.class);
        } catch (Throwable t) {
            itemCls = null;
            Nights68.LOGGER.warn("68 Nights: Spartan Weaponry throwing weapons not found, no wind-up ({})", t.toString());
            return false;
        }
        // The boomerang lookup is kept separate, so a failure here does not turn off the speed
        // bonus.
        try {
            boomerangCls = Class.forName("com.oblivioussp.spartanweaponry.entity.projectile.BoomerangEntity");
            setDistanceToReturn = boomerangCls.getMethod("setDistanceToReturn", double.class);
            // getDeclaredField finds the field only when it is declared on BoomerangEntity itself,
            // not on a superclass.
            maxDistance = boomerangCls.getDeclaredField("maxDistance");
            maxDistance.setAccessible(true);
        } catch (Throwable t) {
            boomerangCls = null;
        }
        return true;
    }

    private static boolean isThrowingWeapon(ItemStack stack) {
        // The empty check comes first, so init() is never triggered by an empty stack.
        return !stack.m_41619_() && init() && itemCls.isInstance(stack.m_41720_());
    }

    /**
     * Ticks held past the weapon's full charge. With use duration 100, remaining 40 and full
     * charge 20: held 60, extra 40. A charge time of 0 or less counts as 1, and any reflection
     * failure gives 0, meaning no bonus.
     */
    private static int extraTicks(ItemStack stack, int remaining) {
        try {
            int held = stack.m_41779_() - remaining;
            int full = (Integer) getMaxChargeTicks.invoke(stack.m_41720_(), stack);
            return Math.max(0, held - Math.max(1, full));
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Rises linearly to MAX_BONUS at WIND_UP_TICKS: extra 20 gives 0.3 (+30%), and 40 or more
     * gives 0.6.
     */
    private static float bonus(int extra) {
        return MAX_BONUS * Math.min(1f, extra / (float) WIND_UP_TICKS);
    }

    // ==================================================================
    // 1. Per-tick: charge meter + the full wind-up chime
    // ==================================================================

    private static void onUseTick(LivingEntityUseItemEvent.Tick e) {
        if (!(e.getEntity() instanceof ServerPlayer player) || !isThrowingWeapon(e.getItem())) return;
        int extra = extraTicks(e.getItem(), e.getDuration());
        if (extra <= 0) return;
        // Fires on exactly one tick of the hold, the one where extra equals 40.
        if (extra == WIND_UP_TICKS) {
            // chime at full wind-up
            player.m_6330_(SoundEvents.f_11841_, SoundSource.PLAYERS, 0.5f, 1.3f);
        }
        // 10-bar charge meter, refreshed every 4 ticks
        if (extra % 4 != 1 && extra != WIND_UP_TICKS) return;
        // Example: extra 21 gives 10 × 0.525 = 5.25, rounded to 5 bars.
        int bars = Math.round(10f * Math.min(1f, extra / (float) WIND_UP_TICKS));
        String bar = "|".repeat(bars) + ".".repeat(10 - bars);
        player.m_5661_(Component.m_237113_("Wind-up ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("[" + bar + "]").m_130940_(bars >= 10 ? ChatFormatting.GOLD : ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(String.format(" +%d%% throw speed", Math.round(bonus(extra) * 100f))).m_130940_(ChatFormatting.GRAY)),
                true);
    }

    // ==================================================================
    // 2. On release: record the boost
    // ==================================================================

    private static void onStop(LivingEntityUseItemEvent.Stop e) {
        if (!(e.getEntity() instanceof ServerPlayer player) || !isThrowingWeapon(e.getItem())) return;
        int extra = extraTicks(e.getItem(), e.getDuration());
        // A release below full charge clears any older record, so that record cannot boost a later
        // projectile.
        if (extra <= 0) { pending.remove(player.m_20148_()); return; }
        // The game time is stored as a double in the array and cast back to long when compared.
        pending.put(player.m_20148_(),
                new double[]{bonus(extra), player.m_9236_().m_46467_()});
    }

    // ==================================================================
    // 3. The projectile joins the world: apply the boost
    // ==================================================================

    private static void onJoin(EntityJoinLevelEvent e) {
        // Entities loaded from disk are skipped, so existing projectiles are never boosted again.
        if (pending.isEmpty() || e.getLevel().m_5776_() || e.loadedFromDisk()) return;
        Entity ent = e.getEntity();
        if (!(ent instanceof Projectile) || projCls == null || !projCls.isInstance(ent)) return;
        if (!(((Projectile) ent).m_19749_() instanceof ServerPlayer player)) return;
        // The record is removed even when it turns out stale, so one release boosts at most one
        // projectile.
        double[] rec = pending.remove(player.m_20148_());
        if (rec == null) return;                                  // no recorded release
        // Accepts a projectile that spawns in the same tick as the release or the next one.
        if (e.getLevel().m_46467_() - (long) rec[1] > 1) return;  // spawned much later, not this throw

        double b = rec[0];
        ///< scale the velocity by the bonus, capped
        Vec3 v = ent.m_20184_();
        double speed = v.m_82553_();
        // A near-zero speed is skipped, avoiding a division by almost nothing.
        if (speed > 1e-4) {
            // Scaling keeps the direction. Speed 2.0 with b 0.6 gives 3.2; speed 3.0 would give
            // 4.8, so it is capped at 3.9.
            ent.m_20256_(v.m_82490_(Math.min(MAX_SPEED, speed * (1.0 + b)) / speed));
        }
        ///< stretch the boomerang's return distance with the wind-up
        if (boomerangCls != null && boomerangCls.isInstance(ent)) {
            try {
                double dist = maxDistance.getDouble(ent);
                // A full wind-up (b 0.6) gives 2.2× maxDistance. Any failure leaves the distance
                // unchanged.
                setDistanceToReturn.invoke(ent, dist * (1.0 + 2.0 * b));
            } catch (Throwable ignored) {}
        }
    }
}
