package com.lk.thermal68.medical;

import com.lk.deeparms68.TaczBridge;
import com.lk.infected68.guns.Guns;
import com.lk.nights68.WorldSettings;
import com.lk.thermal68.net.HearPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;

/**
 * Hearing loss from TACZ gunshots and explosions, on top of prototype_pain's
 * hearing values.
 * <p>
 * Shots raise {@code HearingLoss} by a per-caliber amount with a quadratic
 * distance falloff; a silencer cuts it and shortens the range. Loss past full
 * is banked as "over" points in the player's persistent data
 * ({@code thermal68_deaf}); at {@link #DEAF_AT} the player is marked deaf.
 * While over points remain, hearing loss is pinned at full and the points
 * drain slowly. Worn ear protection reduces gains.
 */
public final class Hearing {
    private Hearing() {}

    // per-shot { flashDeaf 0..1, hearingLossPerShot, spreadRange }. Unlisted classes fall back to FALLBACK.
    private static final Map<String, float[]> BY_CLASS = Map.of(
            "LIGHT",      new float[]{0.00f, 0.012f, 28f},
            "HEAVY",      new float[]{0.00f, 0.035f, 52f},
            "SHOTGUN",    new float[]{0.00f, 0.035f, 48f},
            "DESTRUCTIVE",new float[]{0.00f, 0.080f, 72f},
            "EXPLOSIVE",  new float[]{0.00f, 0.200f, 90f});

    // caliber substrings of the gun's ammo id; row i maps to CALIBER_LOUDNESS[i]
    private static final String[][] CALIBER_KEYS = {
            {"22lr","22wmr",".22","380acp","7.65x20","46x30","57x28","flechette","flares"},
            {"9mm","9x21","9x39","45acp","acp45","40sw","10mm","762x25","compact","0950x38"},
            {"357mag","44mag","50ae","daffas_arsenal:500"},
            {"556x45","545x39","762x39","300blk","58x42","6x35","6.8","medium_ammo","boomstick","5627","56tap","1163x39","52pb"},
            {"308","762x51","762x54","30_06","long_ammo","75b"},
            {"12g","buckshot","20sh"},
            {"338","408","45_70","23mm","16mm"},
            {"50bmg","127x108","145x114","12.7x55","127x55"},
            {"rpg","rocket","40mm","37mm","35x32","120mm","120x570","57mmheat","200rl","105ac","35he","37aphe","rb10"}
    };
    /**
     * These are matched as substrings of the ammo id first, then of the gun id. Any hit makes
     * loudness return null, and the shot costs no hearing.
     */
    private static final String[] SILENT = {"water", "elektrikal", "taser"};
    /**
     * This is the same as the intermediate-rifle row. It is returned as a shared array.
     */
    private static final float[] FALLBACK = {0.00f, 0.025f, 44f};

    // per-caliber presets { flash, loss, range }
    private static final float[][] CALIBER_LOUDNESS = {
            {0.00f, 0.004f, 20f},   // .22 / small pistol / PDW
            {0.00f, 0.012f, 28f},   // 9mm / .45 ACP pistols
            {0.00f, 0.030f, 40f},   // .357 / .44 / .50 AE
            {0.00f, 0.025f, 44f},   // intermediate rifle (5.56 / 5.45 / 7.62x39)
            {0.00f, 0.040f, 52f},   // full-power rifle (.308 / 7.62x51 / 7.62x54)
            {0.00f, 0.035f, 48f},   // shotguns
            {0.00f, 0.080f, 64f},   // .338 / .408 magnum
            {0.00f, 0.150f, 80f},   // .50 BMG / 12.7 / 14.5
            {0.00f, 0.220f, 90f}};  // rockets / grenades / cannon
    public static final float LEVEL = 0.05f;

    /** over value at which the player turns fully deaf */
    public static final float DEAF_AT = 150f;

    /** fraction of each over-point that is actually banked */
    public static final float OVER_RATE = 0.25f;

    // last-seen { hearing loss, flash loss } per player, to spot per-tick changes
    private static final Map<UUID, float[]> LAST = new HashMap<>();

    /** persistent-data tag holding the "over" counter and the "deaf" flag */
    public static final String DEAF_KEY = "thermal68_deaf";

    public static float over(Player p) {
        return p.getPersistentData().m_128469_(DEAF_KEY).m_128457_("over");
    }

    public static boolean deaf(Player p) {
        return p.getPersistentData().m_128469_(DEAF_KEY).m_128471_("deaf");
    }

    /** Banks over-points, scaled by OVER_RATE and ear protection; at DEAF_AT
     *  the player is marked deaf. Nothing is banked once deaf. */
    static void addOver(ServerPlayer p, float points) {
        // No-op, with no sync, for zero or negative input, or once the deaf flag is set.
        if (points <= 0f || deaf(p)) return;
        // With 10 points and protection 0.4, the banked amount is 10 * 0.25 * 0.6 = 1.5.
        points *= OVER_RATE * (1f - protection(p));
        if (points <= 0f) return;            // ear protection absorbed it
        CompoundTag d = p.getPersistentData().m_128469_(DEAF_KEY);
        float v = d.m_128457_("over");
        // cap at the deaf threshold
        v = Math.min(DEAF_AT, v + points);
        d.m_128350_("over", v);
        // This flag is never cleared here. Only restore, respawn, the recovery in guard, or
        // disabling the setting remove the tag.
        if (v >= DEAF_AT) d.m_128379_("deaf", true);
        p.getPersistentData().m_128365_(DEAF_KEY, d);
        // Forced, so every bank reaches the client even when the change is under 0.5.
        sync(p, true);
    }

    /** Overwrites the over counter (clamped to 0..DEAF_AT), marks deaf at the
     *  threshold, sets hearing loss to full and syncs. */
    public static void setOver(ServerPlayer p, float v) {
        // This fresh tag replaces everything stored under DEAF_KEY, not just "over".
        CompoundTag d = new CompoundTag();
        v = Math.min(DEAF_AT, Math.max(0f, v));
        d.m_128350_("over", v);
        if (v >= DEAF_AT) d.m_128379_("deaf", true);
        p.getPersistentData().m_128365_(DEAF_KEY, d);
        // Loss is set to full even when v is 0. Guard keeps it pinned only while over > 0 or deaf.
        PainData.set(p, "setHearingLoss", 1f);
        sync(p, true);
    }

    /** Clears the over counter, the deaf flag and both hearing losses, and
     *  re-syncs. */
    public static void restore(ServerPlayer p) {
        p.getPersistentData().m_128473_(DEAF_KEY);
        PainData.set(p, "setHearingLoss", 0f);
        PainData.set(p, "setFlashHearingLoss", 0f);
        // With no baseline, the next guard tick skips the protection cut and the small-drop undo,
        // so the drop to 0 is not treated as a tiny drop to restore.
        LAST.remove(p.m_20148_());
        sync(p, true);
    }

    // last { over, deaf } sent to each player; entries drop on logout
    private static final Map<UUID, float[]> SENT = new HashMap<>();

    /** Sends over/deaf to the client; unless forced, skipped while the over
     *  value moved less than 0.5 and the deaf flag is unchanged. */
    static void sync(ServerPlayer p, boolean force) {
        float o = over(p);
        boolean d = deaf(p);
        float[] last = SENT.get(p.m_20148_());
        // This reads as (last[1] > 0f) == d, since > binds tighter than ==. The guard drains 1/240
        // per second, so an unforced sync from draining goes out about every 120 s.
        if (!force && last != null && Math.abs(last[0] - o) < 0.5f && last[1] > 0f == d) return;
        SENT.put(p.m_20148_(), new float[]{o, d ? 1f : 0f});
        ThermalNetwork.to(p, new HearPacket(o, d));
    }

    /** Explosions bank over-points on nearby players: quadratic falloff over
     *  eight times the blast radius, halved behind cover. TACZ darts are
     *  skipped. */
    private static void explosion(net.minecraftforge.event.level.ExplosionEvent.Detonate e) {
        if (!enabled() || !(e.getLevel() instanceof ServerLevel level)) return;
        net.minecraft.world.phys.Vec3 epos = e.getExplosion().getPosition();
        // Skipped for a TACZ dart, or when one is within 3 blocks of the blast centre.
        if (TaczBridge.ourDart(e.getExplosion().m_253049_())
                || TaczBridge.dartNear(level, epos, 3.0)) return;
        // the radius field isn't public: read it reflectively, 4 if that fails
        float r;
        try {
            java.lang.reflect.Field f = Explosion.class.getDeclaredField("f_46017_");
            f.setAccessible(true);
            r = f.getFloat(e.getExplosion());
        } catch (Throwable ignored) { r = 4f; }
        final float radius = r;
        // A radius of 4 gives a range of 32.
        double range = radius * 8.0;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_() || p.m_7500_()) continue;
            // only players already at full hearing loss, or banking over-points, take more
            if (PainData.get(p, "getHearingLoss", 0f) < 0.995f && over(p) <= 0f) continue;
            double dist = p.m_146892_().m_82554_(epos);
            if (dist > range) continue;
            // With radius 4 and a player at 16 blocks: (1 - 0.5)^2 = 0.25, so 25 * 0.25 = 6.25
            // points, or 3.125 behind cover. addOver then banks a quarter of that.
            float f = (float) Math.pow(1.0 - dist / range, 2.0);
            if (blocked(level, p, epos)) f *= 0.5f;
            addOver(p, 25f * (radius / 4f) * f);
        }
    }

    public static void register() {
        // works on prototype_pain's hearing values, so nothing without it
        if (!net.minecraftforge.fml.ModList.get().isLoaded("prototype_pain")) return;
        // LOWEST: after the other server-tick listeners
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                net.minecraftforge.eventbus.api.EventPriority.LOWEST, Hearing::guard);
        // explosions: no tacz needed
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(Hearing::explosion);
        // login: push the current state to the client
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e) -> {
                    if (e.getEntity() instanceof ServerPlayer p) sync(p, true);
                });
        // respawn: a new life (not an End exit) starts with the over counter cleared
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent e) -> {
                    if (e.getEntity() instanceof ServerPlayer p) {
                        if (!e.isEndConquered()) p.getPersistentData().m_128473_(DEAF_KEY);
                        sync(p, true);
                    }
                });
        // logout: forget the last-sent ear state so the SENT map can't outlive the session.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) ->
                        SENT.remove(e.getEntity().m_20148_()));
        // The listeners above are registered without TACZ. Only the shot hook depends on it.
        if (!net.minecraftforge.fml.ModList.get().isLoaded("tacz")) return;
        try {
            // The class is looked up by name, so TACZ isn't needed to load this class. A failure
            // only logs, and shots then cost nothing.
            Class evtCls = Class.forName("com.tacz.guns.api.event.common.GunShootEvent");
            // LOW: after normal-priority handlers. receiveCanceled=false: cancelled shots cost no hearing.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                    net.minecraftforge.eventbus.api.EventPriority.LOW, false, evtCls, Hearing::onShoot);
        } catch (Throwable t) {
            com.lk.thermal68.Thermal68.LOGGER.warn("68 Thermal: TACZ shoot event not found, guns won't hurt hearing ({})", t.toString());
        }
    }

    /** hearing protection from worn gear: sturdiest EarProtectionItem in a curio slot */
    public static float protection(Player p) {
        // This is an array so the lambda can write to it. No matching curio leaves protection at
        // 0.
        final float[] best = {0f};
        com.lk.electrical68.compat.CuriosItems.forEachStack(p, (slot, s) -> {
            if (s.m_41720_() instanceof EarProtectionItem ear) best[0] = Math.max(best[0], ear.protection);
        });
        return best[0];
    }

    private static Object call(Object o, String name) {
        // Any failure, including a missing method, yields null. The callers' instanceof checks
        // then reject it.
        try { return o.getClass().getMethod(name).invoke(o); } catch (Throwable t) { return null; }
    }

    /**
     * Whether the gun has a silencer on its muzzle. First asks TACZ
     * reflectively for the muzzle attachment id (installed, then built-in):
     * a silencer-like name, or a "silence" key among the attachment's
     * modifiers, counts. If that finds nothing or reflection fails, falls back
     * to NBT keys containing {@code MUZZLE} whose value has a silencer-like
     * name.
     */
    public static boolean suppressed(ItemStack gun) {
        try {
            Class<?> igunCls = Class.forName("com.tacz.guns.api.item.IGun");
            Object iGun = igunCls.getMethod("getIGunOrNull", ItemStack.class).invoke(null, gun);
            if (iGun != null) {
                Class<?> typeCls = Class.forName("com.tacz.guns.api.item.attachment.AttachmentType");
                Object muzzle = Enum.valueOf((Class<Enum>) typeCls, "MUZZLE");
                // Installed attachment first, then built-in. A silencer found in either one
                // counts.
                for (String m : new String[]{"getAttachmentId", "getBuiltInAttachmentId"}) {
                    Object rl = igunCls.getMethod(m, ItemStack.class, muzzle.getClass()).invoke(iGun, gun, muzzle);
                    // A path of "empty" means no muzzle attachment, so that id is skipped.
                    if (rl instanceof net.minecraft.resources.ResourceLocation id && !id.m_135815_().equals("empty")) {
                        if (silencerName(id.toString())) return true;
                        // no telltale name: check the attachment's modifiers
                        Object idx = Class.forName("com.tacz.guns.api.TimelessAPI")
                                .getMethod("getCommonAttachmentIndex", net.minecraft.resources.ResourceLocation.class)
                                .invoke(null, id);
                        if (idx instanceof java.util.Optional<?> o && o.isPresent()) {
                            Object data = o.get().getClass().getMethod("getData").invoke(o.get());
                            Object mods = data == null ? null : data.getClass().getMethod("getModifier").invoke(data);
                            if (mods instanceof java.util.Map<?, ?> mm) for (Object k : mm.keySet())
                                if (String.valueOf(k).toLowerCase(Locale.ROOT).contains("silence")) return true;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        // Also reached when reflection worked but found no silencer.
        CompoundTag tag = gun.m_41783_();
        if (tag == null) return false;
        for (String k : tag.m_128431_())
            if (k.toUpperCase(Locale.ROOT).contains("MUZZLE") && silencerName(tag.m_128423_(k).toString())) return true;
        return false;
    }

    private static boolean silencerName(String s) {
        s = s.toLowerCase(Locale.ROOT);
        return s.contains("silenc") || s.contains("suppress") || s.contains("moderator") || s.contains("oil_filter");
    }

    /** false when the world settings turn hearing loss off; no settings means on */
    public static boolean enabled() {
        WorldSettings w = WorldSettings.server;
        return w == null || w.hearingLoss;
    }

    private static void onShoot(Event ev) {
        if (!enabled()) return;
        // Both getters are called reflectively. A null or non-living shooter ends the handling.
        if (!(call(ev, "getShooter") instanceof LivingEntity shooter)) return;
        // only shots fired on the server count
        if (!(shooter.m_9236_() instanceof ServerLevel level)) return;
        if (!(call(ev, "getGunItemStack") instanceof ItemStack gun)) return;
        String id = Guns.gunId(gun);
        if (id == null) return;
        // deeparms and archery68 guns cost no hearing here
        if (id.startsWith("deeparms:") || id.startsWith("archery68:")) return;
        float[] k = loudness(id);
        if (k == null) return; // water / elektrikal / taser: silent
        boolean silenced = suppressed(gun);
        float flashK = 1f, lossK = 1f;
        // With a silencer, flash drops to 15% and loss to 20%. Half-effect for non-player shooters
        // stacks on top of this.
        if (silenced) { flashK = 0.15f; lossK = 0.2f; }
        // non-player shooters count half
        if (!(shooter instanceof Player)) { flashK *= 0.5f; lossK *= 0.5f; }
        // For a 9mm (range 28): about 9.33 blocks when silenced.
        double maxRange = silenced ? k[2] / 3.0 : k[2];   // silenced carries 1/3 as far

        Vec3 muzzle = shooter.m_146892_();
        for (ServerPlayer player : level.m_6907_()) {
            // Creative bystanders are skipped, but a creative shooter still takes the effect.
            if (player.m_5833_() || (player.m_7500_() && player != shooter)) continue;
            double dist = player.m_146892_().m_82554_(muzzle);
            if (dist > maxRange) continue;
            // the shooter always gets the full effect (ear ringing on themselves);
            // bystanders falloff by distance + are blunted behind solid cover
            float fall;
            if (player == shooter) {
                // The shooter is never checked for cover.
                fall = 1f;
            } else {
                fall = (float) Math.pow(1.0 - dist / maxRange, 2.0);
                if (blocked(level, player, muzzle)) fall *= 0.5f;
            }
            // barely touched: no effect
            if (fall < 0.02f) continue;

            // Every shown preset has flash 0, and the class path zeroes it, so this stays 0 unless
            // a table gains a nonzero flash.
            float flash = k[0] * fall * flashK;
            if (flash > 0f) {
                float cur = PainData.get(player, "getFlashHearingLoss", 0f);
                PainData.set(player, "setFlashHearingLoss", Math.min(1f, cur + flash));
            }

            float loss = PainData.get(player, "getHearingLoss", 0f);
            float addLoss = k[1] * fall * lossK;
            // loss past full is banked as over-points instead of being dropped
            if (loss + addLoss > 1f) addOver(player, (loss + addLoss - 1f) * 100f);
            PainData.set(player, "setHearingLoss", Math.min(1f, loss + addLoss));
        }
    }

    private static boolean blocked(ServerLevel level, Entity player, Vec3 muzzle) {
        // The ray runs from the player's eyes to the muzzle, against block colliders only; fluids
        // are ignored. Any hit counts as cover.
        return level.m_45547_(new ClipContext(player.m_146892_(), muzzle,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS;
    }

    /**
     * Per-shot loudness of a gun: by the caliber of its ammo (CALIBER_KEYS),
     * else by the gun's class (BY_CLASS), else FALLBACK. Returns {flashDeaf,
     * hearingLossPerShot, spreadRange} or null for a silent weapon.
     */
    static float[] loudness(String gunId) {
        String ammo = null;
        // A throwing lookup is treated as no known ammo.
        try { ammo = Guns.ammoOf(gunId); } catch (Throwable ignored) {}
        if (ammo != null) {
            String a = ammo.toLowerCase(Locale.ROOT);
            for (String q : SILENT) if (a.contains(q)) return null;
            // Rows are tried in order and the first substring hit wins. An earlier row's key can
            // therefore claim ammo meant for a later row.
            for (int i = 0; i < CALIBER_KEYS.length; i++)
                for (String key : CALIBER_KEYS[i]) if (a.contains(key)) return CALIBER_LOUDNESS[i];
        }
        // no caliber match: silence keys on the gun id, then the gun's class
        String g = gunId.toLowerCase(Locale.ROOT);
        for (String q : SILENT) if (g.contains(q)) return null;
        Guns.Info info = null;
        try { info = Guns.of(gunId); } catch (Throwable ignored) {}    // lookup failed: no class
        float[] byClass = info == null ? null : BY_CLASS.get(info.cls().name());
        // A copy with flash forced to 0, so the shared BY_CLASS row stays untouched.
        if (byClass != null) return new float[]{0f, byClass[1], byClass[2]};
        return FALLBACK;
    }

    /** End of every server tick. With hearing loss disabled, clears all of it.
     *  Otherwise: ear protection cuts each tick's rise in loss, small per-tick
     *  drops are mostly undone, and while over-points remain hearing loss is
     *  pinned at full and the points drain once a second (not while marked
     *  deaf). */
    private static void guard(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        // Only the END phase runs. With LOWEST priority, this comes after other end-of-tick
        // changes to hearing values.
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        java.util.Set<UUID> seen = new java.util.HashSet<>();
        // hearing loss disabled: strip all ear loss and the over counter off everyone
        if (!enabled()) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (PainData.get(p, "getHearingLoss", 0f) > 0f) PainData.set(p, "setHearingLoss", 0f);
                if (PainData.get(p, "getFlashHearingLoss", 0f) > 0f) PainData.set(p, "setFlashHearingLoss", 0f);
                // A forced sync goes out only to players who still had the tag.
                if (p.getPersistentData().m_128441_(DEAF_KEY)) { p.getPersistentData().m_128473_(DEAF_KEY); sync(p, true); }
            }
            // Cleared so that, after re-enabling, the first tick has no baselines to compare
            // against.
            LAST.clear();
            return;
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            seen.add(p.m_20148_());
            float h = PainData.get(p, "getHearingLoss", 0f);
            float f = PainData.get(p, "getFlashHearingLoss", 0f);
            float[] last = LAST.get(p.m_20148_());
            // ear protection cuts this tick's rise by its protection fraction
            float prot = protection(p);
            if (last != null && prot > 0f) {
                // With last 0.5, now 0.6 and protection 0.4, the result is 0.6 - 0.1 * 0.4 = 0.56.
                if (h > last[0]) { h -= (h - last[0]) * prot; PainData.set(p, "setHearingLoss", h); }
                if (f > last[1]) { f -= (f - last[1]) * prot; PainData.set(p, "setFlashHearingLoss", f); }
            }
            // A drop under 1e-4 has 95% of it put back, so only 5% of the decay sticks. For
            // example, a 0.0001 drop becomes 0.000005.
            if (last != null && h > 0f && h < last[0] && last[0] - h < 1e-4f)
                PainData.set(p, "setHearingLoss", h += (last[0] - h) * 0.95f);
            // A flash drop under 0.006 has 80% of it put back. For example, a 0.005 drop becomes
            // 0.001.
            if (last != null && f > 0f && f < last[1] && last[1] - f < 6e-3f)
                PainData.set(p, "setFlashHearingLoss", f += (last[1] - f) * 0.8f);
            // over counter: pin hearing loss at full; drain once a second unless marked deaf
            CompoundTag od = p.getPersistentData().m_128469_(DEAF_KEY);
            float over = od.m_128457_("over");
            if (over > 0f || od.m_128471_("deaf")) {
                if (h < 1f) { h = 1f; PainData.set(p, "setHearingLoss", 1f); }
                // Runs once every 20 ticks. At 1/240 per second, one over-point lasts 4 minutes. A
                // deaf player never drains.
                if (!od.m_128471_("deaf") && server.m_129921_() % 20 == 0) {
                    over = Math.max(0f, over - 0.004166667f);
                    if (over <= 0f) {
                        // recovered
                        p.getPersistentData().m_128473_(DEAF_KEY);
                    } else {
                        od.m_128350_("over", over);
                        p.getPersistentData().m_128365_(DEAF_KEY, od);
                    }
                    sync(p, over <= 0f);
                }
            }
            // Stores the adjusted values, so the next tick compares against what was actually
            // written.
            LAST.put(p.m_20148_(), new float[]{h, f});
        }
        // Drops baselines for players no longer online.
        LAST.keySet().retainAll(seen);
    }

}
