package com.lk.infected68.guns;

import com.lk.infected68.Infected68;
import com.lk.infected68.InfectedConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Gun durability plus the underwater rule — the two gun behaviours that need
 * to cancel a shot.
 *
 * <p>Wear is measured in shots: every fired round on a non-creative player's
 * gun adds one. Below the jam threshold a trigger pull may jam, and the chamber
 * clears itself after a configured delay. At zero shots left the gun won't fire.
 * Repair kits wind wear back.
 *
 * <p>TACZ's event classes are resolved reflectively; without TACZ nothing is
 * registered and this class is inert. Underwater-capable guns are detected by
 * gun id.
 */
public final class GunWear {

    public static final String WEAR = "Infected68Wear";          // accumulated shots
    public static final String MAX = "Infected68Max";            // shot budget
    public static final String SEED = "Infected68Seed";          // per-gun jam-roll seed
    public static final String JAM_AT = "Infected68JamAt";       // wear value the current jam answers
    public static final String JAM_UNTIL = "Infected68JamUntil"; // world tick the chamber clears

    private GunWear() {}

    /** Set client-side by the shoot event; the fire event checks it to stay silent. */
    private static volatile long hideFireUntil;
    /**
     * These are shared across all shooters, so a message for one key is throttled no matter which
     * player raised it.
     */
    private static long lastMessage;
    private static String lastKey = "";

    public static void register(IEventBus forge) {
        // Without TACZ nothing is registered and every method here only reads tags.
        if (!ModList.get().isLoaded("tacz")) return;
        try {
            Class shoot = Class.forName("com.tacz.guns.api.event.common.GunShootEvent");
            Class fire = Class.forName("com.tacz.guns.api.event.common.GunFireEvent");
            // HIGHEST priority lets a cancel here take effect before other listeners act on the
            // shot.
            forge.addListener(EventPriority.HIGHEST, false, shoot, GunWear::onShoot);
            forge.addListener(EventPriority.HIGHEST, false, fire, GunWear::onFire);
        } catch (Throwable t) {
            Infected68.LOGGER.warn("[infected68] TACZ shoot events not found ({}); no gun durability or underwater rule",
                t.toString());
        }
    }

    // --- durability model ---

    public static int wear(ItemStack gun) {
        CompoundTag t = gun.m_41783_();
        return t == null ? 0 : t.m_128451_(WEAR);
    }

    public static int max(ItemStack gun) {
        CompoundTag t = gun.m_41783_();
        if (t != null && t.m_128451_(MAX) > 0) return t.m_128451_(MAX);
        return Guns.maxShots(Guns.gunId(gun));
    }

    public static int left(ItemStack gun) {
        return Math.max(0, max(gun) - wear(gun));
    }

    public static float fraction(ItemStack gun) {
        // The Math.max guards against dividing by zero when the shot budget is 0.
        return (float) left(gun) / Math.max(1, max(gun));
    }

    public static boolean broken(ItemStack gun) {
        return wear(gun) >= max(gun);
    }

    public static long jamUntil(ItemStack gun) {
        CompoundTag t = gun.m_41783_();
        return t == null ? 0L : t.m_128454_(JAM_UNTIL);
    }

    public static boolean jammed(ItemStack gun, long now) {
        return now < jamUntil(gun);
    }

    /** 0 when fresh or above the jam-below threshold, CHANCE_START at the threshold, CHANCE_END when empty. */
    public static float jamChance(ItemStack gun) {
        float f = fraction(gun);
        float below = (float) InfectedConfig.d(InfectedConfig.JAM_BELOW, 0.25);
        // The below <= 0 check also prevents the division by zero in the line that follows.
        if (f > below || below <= 0) return 0f;
        float a = (float) InfectedConfig.d(InfectedConfig.JAM_CHANCE_START, 0.03);
        float b = (float) InfectedConfig.d(InfectedConfig.JAM_CHANCE_END, 0.25);
        // This is a linear ramp. With the defaults 0.25, 0.03 and 0.25: at 25% left the chance is
        // 0.03, at 12.5% it is 0.14, and at 0 it is 0.25.
        return a + (b - a) * (1f - f / below);
    }

    /**
     * One deterministic roll per shot: the gun's seed hashed with its wear
     * value, so the same gun at the same wear always answers the same way (no
     * reroll-by-waiting). A wear value that already jammed once (JAM_AT) won't
     * jam again.
     */
    private static boolean nextPullJams(ItemStack gun) {
        CompoundTag t = gun.m_41783_();
        int w = wear(gun);
        // A jammed pull is cancelled and adds no wear, so without this check the same roll would
        // jam every later pull forever.
        if (t != null && t.m_128441_(JAM_AT) && t.m_128451_(JAM_AT) == w) return false; // this shot was decided already
        float chance = jamChance(gun);
        if (chance <= 0) return false;
        int seed = t == null ? 0 : t.m_128451_(SEED);
        int h = seed * 0x9E3779B9 + w * 0x85EBCA6B; // Knuth + murmur-ish mixing
        h ^= h >>> 16; h *= 0x7FEB352D; h ^= h >>> 15; h *= 0x846CA68B; h ^= h >>> 16;
        // The top 24 bits of h divided by 2^24 give a value in [0, 1).
        return ((h >>> 8) / (float) (1 << 24)) < chance;
    }

    /** Repair kit: wind wear back by a fraction of the shot budget and clear a jam. */
    public static boolean repair(ItemStack gun, float fraction) {
        int w = wear(gun);
        boolean jam = jamUntil(gun) > 0L;
        if (w <= 0 && !jam) return false;
        CompoundTag t = gun.m_41784_();
        // At least one shot is always taken off. With max 200 and fraction 0.4, wear 50 drops to
        // 0, not -30.
        t.m_128405_(WEAR, Math.max(0, w - Math.max(1, Math.round(max(gun) * fraction))));
        t.m_128473_(JAM_UNTIL);
        t.m_128473_(JAM_AT);
        return true;
    }

    /** Guns that may fire underwater. */
    public static boolean underwaterGun(ItemStack gun) {
        String id = Guns.gunId(gun);
        return id != null && id.startsWith("deeparms:");
    }

    public static boolean archery(ItemStack gun) {
        String id = Guns.gunId(gun);
        return id != null && id.startsWith("archery68:");
    }

    private static boolean client(Event ev) {
        return Guns.call(ev, "getLogicalSide") == LogicalSide.CLIENT;
    }

    private static void onShoot(Event ev) {
        if (!(Guns.call(ev, "getShooter") instanceof LivingEntity shooter)) return;
        if (!(Guns.call(ev, "getGunItemStack") instanceof ItemStack gun)) return;
        boolean client = client(ev);

        if (InfectedConfig.b(InfectedConfig.NO_UNDERWATER, true)
                && shooter.m_5842_() && !underwaterGun(gun)) {
            ev.setCanceled(true);
            if (client) feedback(shooter, "underwater", SoundEvents.f_11797_, 0.5f, 1.8f);
            return;
        }

        // Underwater shots are blocked for every shooter, but the wear and jam checks below apply
        // only to non-creative players.
        if (!(shooter instanceof Player p) || p.m_7500_()) return; // creative players take no wear
        if (!InfectedConfig.b(InfectedConfig.DURABILITY, true) || Guns.gunId(gun) == null) return;

        if (broken(gun)) {
            ev.setCanceled(true);
            if (client) feedback(p, "broken", SoundEvents.f_11797_, 0.7f, 0.9f);
            return;
        }

        long now = p.m_9236_().m_46467_();
        if (jammed(gun, now)) {
            ev.setCanceled(true);
            if (client) feedback(p, "jammed", SoundEvents.f_11797_, 0.6f, 1.4f);
            return;
        }

        // The roll depends only on the stack's tag, so client and server reach the same answer
        // from the same tag. Only the server cancels the shot and records the jam.
        if (!archery(gun) && nextPullJams(gun)) {
            if (client) {
                // The server cancels the shot; hide the client-side fire for a
                // short window so it doesn't look like it went off.
                hideFireUntil = System.currentTimeMillis() + 400;
                feedback(p, "jam", SoundEvents.f_11843_, 0.8f, 0.6f);
            } else {
                ev.setCanceled(true); // no shot fired, so no wear counted
                CompoundTag t = gun.m_41784_();
                t.m_128405_(JAM_AT, wear(gun));
                // Seconds are converted to world ticks: 2.0 s is 40 ticks. A repair clears the jam
                // early.
                t.m_128356_(JAM_UNTIL, now + Math.round(InfectedConfig.d(InfectedConfig.JAM_CLEAR_SECONDS, 2.0) * 20));
                p.m_9236_().m_6263_(p, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_11843_, SoundSource.PLAYERS, 0.8f, 0.6f);
            }
        }
    }

    private static void onFire(Event ev) {
        if (client(ev)) {
            // This cancels the client-side fire for up to 400 ms after a jam roll.
            if (System.currentTimeMillis() < hideFireUntil) ev.setCanceled(true);
            return;
        }
        if (!(Guns.call(ev, "getShooter") instanceof Player p) || p.m_7500_()) return;
        if (!InfectedConfig.b(InfectedConfig.DURABILITY, true)) return;
        if (!(Guns.call(ev, "getGunItemStack") instanceof ItemStack gun) || Guns.gunId(gun) == null) return;

        CompoundTag t = gun.m_41784_();
        // The seed is created on the first counted shot and never replaced, so each gun keeps its
        // own sequence of jam rolls.
        if (!t.m_128441_(SEED)) t.m_128405_(SEED, p.m_217043_().m_188502_());
        int max = Guns.maxShots(Guns.gunId(gun));
        // The budget is written on every shot, so a stack keeps the value current at its last
        // shot.
        t.m_128405_(MAX, max);
        int w = t.m_128451_(WEAR) + 1;
        t.m_128405_(WEAR, w);

        // Worn-out archery weapons are flagged broken and get no warning.
        if (archery(gun) && w >= max) {
            t.m_128379_("Broken68", true);
            return;
        }

        // Warnings at exact crossings only, so they aren't repeated every shot.
        if (w == max) {
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12018_, SoundSource.PLAYERS, 0.9f, 0.8f);
            p.m_5661_(Component.m_237115_("message.infected68.gun.worn_out").m_130940_(ChatFormatting.RED), true);
        } else if (w == (int) Math.floor(max * (1.0 - InfectedConfig.d(InfectedConfig.JAM_BELOW, 0.25)))) {
            p.m_5661_(Component.m_237115_("message.infected68.gun.worn").m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** Throttled so a held right-click doesn't chatter. */
    private static void feedback(LivingEntity shooter, String key, SoundEvent sound, float volume, float pitch) {
        if (!(shooter instanceof Player p)) return;
        long now = System.currentTimeMillis();
        // The same key within 350 ms is dropped. A different key always goes through and restarts
        // the window.
        if (key.equals(lastKey) && now - lastMessage < 350) return;
        lastKey = key;
        lastMessage = now;
        p.m_5496_(sound, volume, pitch);
        ChatFormatting colour = key.equals("underwater") ? ChatFormatting.AQUA
            : key.equals("broken") ? ChatFormatting.RED : ChatFormatting.GOLD;
        p.m_5661_(Component.m_237115_("message.infected68.gun." + key).m_130940_(colour), true);
    }

    /** Durability line for the gun's tooltip, or null when durability is off. */
    @Nullable
    public static Component tooltip(ItemStack gun) {
        if (!InfectedConfig.b(InfectedConfig.DURABILITY, true)) return null;
        int left = left(gun), max = max(gun);
        float f = (float) left / Math.max(1, max);
        ChatFormatting c = f <= 0 ? ChatFormatting.DARK_RED
            : f <= InfectedConfig.d(InfectedConfig.JAM_BELOW, 0.25) ? ChatFormatting.RED
            : f <= 0.5f ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
        return Component.m_237110_("tooltip.infected68.gun.durability", left, max).m_130940_(c);
    }
}
