package com.lk.infected68.guns;

import com.lk.infected68.Infected68;
import com.lk.infected68.InfectedConfig;
import com.lk.infected68.limbs.HitZones;
import com.lk.infected68.limbs.Limb;
import com.lk.infected68.limbs.LimbEvents;
import com.lk.infected68.net.InfectedNetwork;
import com.lk.infected68.net.LimbPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Works out which gun a hit came from, either from TACZ's hit event or by asking the bullet,
 * counts shotgun pellets per volley, and records gun hits on players for the pain handling.
 */
public final class GunHits {
    private GunHits() {}

    /** One shot: which gun, and whether it was a headshot. */
    public static final class Shot {
        public String gunId;
        public boolean headshot;
        /** World time of the hit. */
        long time;
        /** Bullet entity id, or -1. */
        int bulletId = -1;
    }

    /** Latest TACZ shot per mob; weak keys so gone mobs drop out. */
    private static final Map<LivingEntity, Shot> SHOTS = new WeakHashMap<>();

    /** The pellets of one shotgun blast on one mob, gathered over the tick they land in. */
    private static final class Volley {
        long start, last;
        int shooter;
        /** Pellets the gun fires per shot. */
        int need;
        int total;
        float startHealth;
        boolean done;
        final int[] counts = new int[Limb.ALL.length];
        final float[] damage = new float[Limb.ALL.length];
        /** Bullets already counted, so one bullet hitting several times counts once. */
        final Set<Integer> bullets = new HashSet<>();
    }

    /** A finished volley on a non-player mob. */
    public record Blast(LivingEntity mob, float[] damage, int pellets, int need, float startHealth) {}

    private static final Map<LivingEntity, Volley> VOLLEYS = new WeakHashMap<>();

    /** One incoming gun hit on a player, judged from gun and limb. */
    public static final class PainHit {
        public long time;
        public Limb limb;
        /** Low on the arm (hand) or low on the leg (foot). */
        public boolean hand, foot;
        public Guns.Info info;
        /** Pellets counted for this volley (shotguns only). */
        public int pellets;
        public DamageSource source;
        public final Set<Integer> destroyed = new HashSet<>();
        public int bulletId;
        /** Not yet disarmed by a damage event. */
        boolean armed;
    }

    private static final Map<UUID, PainHit> PAIN = new HashMap<>();

    /** Deaths deferred to the next server tick (see killLater). */
    private static final List<Object[]> KILLS = new ArrayList<>();

    private static boolean painLoaded;
    private static int ticks;

    public static void register(IEventBus forge) {
        forge.addListener(GunHits::onServerTick);
        forge.addListener(EventPriority.LOWEST, GunHits::onDamage);
        painLoaded = ModList.get().isLoaded("prototype_pain");
        if (!ModList.get().isLoaded("tacz")) return;
        // TACZ is optional, so its event class is looked up by name and only when the mod is
        // loaded.
        try {
            Class pre = Class.forName("com.tacz.guns.api.event.common.EntityHurtByGunEvent$Pre");
            // Raw-class registration lets this listen for an event type this code is not compiled
            // against. Cancelled events are not delivered.
            forge.addListener(
                EventPriority.LOWEST, false, pre, GunHits::onTaczPre);
        } catch (Throwable t) {
            // Without the event, shot() falls back to asking the bullet and the shooter's held
            // item.
            Infected68.LOGGER.info("[infected68] TACZ hit event not found ({}); guns are told apart by their bullets instead", t.toString());
        }
    }

    private static void onTaczPre(Event ev) {
        if (ev.isCanceled()) return;
        Object hurt = Guns.call(ev, "getHurtEntity");
        if (!(hurt instanceof LivingEntity le) || le.m_9236_().f_46443_) return;
        Shot s = new Shot();
        Object gun = Guns.call(ev, "getGunId");
        s.gunId = gun == null ? null : gun.toString();
        s.headshot = Boolean.TRUE.equals(Guns.call(ev, "isHeadShot"));
        Object bullet = Guns.call(ev, "getBullet");
        if (bullet instanceof Entity b) s.bulletId = b.m_19879_();
        s.time = le.m_9236_().m_46467_();
        // Only the latest shot per mob is kept. A later hit overwrites it.
        SHOTS.put(le, s);
    }

    /** Shot credit for a hit on {@code e} by this source, or a fallback built from the source. */
    @Nullable
    public static Shot shot(LivingEntity e, DamageSource src) {
        Entity bullet = src.m_7640_();
        Shot s = SHOTS.get(e);
        // The stored shot is reused only if it was recorded this same world tick, and only if the
        // bullet ids agree or either one is unknown.
        if (s != null && s.time == e.m_9236_().m_46467_()
            && (s.bulletId < 0 || bullet == null || bullet.m_19879_() == s.bulletId)) {
            return s;
        }
        s = new Shot();
        s.time = e.m_9236_().m_46467_();
        if (bullet != null) {
            s.bulletId = bullet.m_19879_();
            Object id = Guns.call(bullet, "getGunId");
            if (id instanceof ResourceLocation rl) s.gunId = rl.toString();
        }
        // Last resort: the gun id comes from the shooter's held item.
        if (s.gunId == null && src.m_7639_() instanceof LivingEntity shooter)
            s.gunId = Guns.gunId(shooter.m_21205_());
        // This body never returns null.
        return s;
    }

    /**
     * Last bullet per victim: {bullet id, world time, health bits before the hit}. Lets a bullet
     * that reports several hits on one victim count only once.
     */
    private static final Map<LivingEntity, long[]> LAST_BULLET = new WeakHashMap<>();

    public static boolean firstHit(LivingEntity e, DamageSource src) {
        Entity bullet = src.m_7640_();
        if (bullet == null) return true;
        long now = e.m_9236_().m_46467_();
        long[] last = LAST_BULLET.get(e);
        // The same bullet again within one tick counts as a repeat. Its record is not rewritten,
        // so the stored health stays the value from before its first hit.
        if (last != null && last[0] == bullet.m_19879_() && now - last[1] <= 1) return false;
        // Health is kept as float bits in the long array.
        LAST_BULLET.put(e, new long[]{bullet.m_19879_(), now,
            Float.floatToIntBits(e.m_21223_())});
        return true;
    }

    /** Health before the bullet now being processed - valid whenever firstHit was true. */
    public static float healthBeforeBullet(LivingEntity e, DamageSource src) {
        Entity bullet = src.m_7640_();
        long[] last = LAST_BULLET.get(e);
        if (bullet != null && last != null && last[0] == bullet.m_19879_())
            return Float.intBitsToFloat((int) last[2]);
        return e.m_21223_();
    }

    /** The victim's health as of the current volley's first pellet, else its health now. */
    public static float volleyStartHealth(LivingEntity e) {
        Volley v = VOLLEYS.get(e);
        // The start health holds only within one tick of the volley's first pellet.
        return v != null && e.m_9236_().m_46467_() - v.start <= 1
            ? v.startHealth : e.m_21223_();
    }

    /**
     * Count one pellet of a blast and return how many have landed on this limb so far.
     * Pellets from the same shooter within a tick of the first belong to one volley; a bullet
     * already counted adds its damage but not another pellet. {@code need} is how many pellets
     * the gun fires per shot.
     */
    public static int pellet(LivingEntity mob, DamageSource src, Limb limb, float damage,
                             int need) {
        long now = mob.m_9236_().m_46467_();
        Entity shooter = src.m_7639_();
        Entity bullet = src.m_7640_();
        int sid = shooter == null ? -1 : shooter.m_19879_();
        Volley v = VOLLEYS.get(mob);
        // A new volley starts when there is none, when the last one is done, when more than one
        // tick has passed since its start, or when the shooter differs (-1 when there is none).
        // With a start at tick 100, a pellet at 101 joins the volley and one at 102 starts a new
        // one.
        if (v == null || v.done || now - v.start > 1 || v.shooter != sid) {
            v = new Volley();
            v.start = now;
            v.shooter = sid;
            v.startHealth = mob.m_21223_();
            VOLLEYS.put(mob, v);
        }
        v.last = now;
        // Each pellet overwrites need, with a minimum of 1.
        v.need = Math.max(1, need);
        // A repeat bullet still adds its damage, but it is not counted as another pellet.
        v.damage[limb.ordinal()] += damage;
        // A source with no bullet counts as a new pellet every time.
        if (bullet != null && !v.bullets.add(bullet.m_19879_()))
            return v.counts[limb.ordinal()];
        v.total++;
        return ++v.counts[limb.ordinal()];
    }

    /** Volleys whose pellets just finished landing, on non-player mobs. */
    public static List<Blast> finishedBlasts() {
        if (VOLLEYS.isEmpty()) return List.of();
        List<Blast> out = new ArrayList<>();
        Iterator<Map.Entry<LivingEntity, Volley>> it = VOLLEYS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Volley> e = it.next();
            LivingEntity mob = e.getKey();
            Volley v = e.getValue();
            // Entries for removed mobs are dropped at once.
            if (mob == null || mob.m_213877_()) { it.remove(); continue; }
            long now = mob.m_9236_().m_46467_();
            if (v.done) {
                // Keep finished volleys for a while before dropping them.
                if (now - v.last > 40) it.remove();
                continue;
            }
            if (v.last >= now) continue;    // events from this tick may still be coming
            v.done = true;
            // A player's volley is marked done but not reported. Its pellets reach PainHit.pellets
            // instead.
            if (!(mob instanceof Player))
                out.add(new Blast(mob, v.damage.clone(), v.total, v.need, v.startHealth));
        }
        return out;
    }

    /** A player has been shot: remember how, for painHit to read back this tick. */
    public static void playerHit(Player p, DamageSource src, float amount) {
        if (!painLoaded || p.m_9236_().f_46443_ || !InfectedConfig.b(InfectedConfig.GUNS_HURT_PLAYERS, true)) return;
        if (LimbEvents.weapon(src) != LimbEvents.Weapon.BULLET) return;
        Shot shot = shot(p, src);
        Guns.Info info = Guns.forHit(shot == null ? null : shot.gunId, amount);
        if (info.cls() == Guns.GunClass.NONE) {
            // Not a known gun: disarm any pending hit and record nothing.
            PainHit old = PAIN.get(p.m_20148_());
            if (old != null) old.armed = false;
            return;
        }
        HitZones.Hit hit = HitZones.locateDetail(p, src, false);
        // TACZ's headshot flag overrides the located limb.
        Limb limb = shot != null && shot.headshot ? Limb.HEAD : hit.limb();
        PainHit ph = PAIN.get(p.m_20148_());
        long now = p.m_9236_().m_46467_();
        // One PainHit per player per tick. A second hit in the same tick overwrites the fields but
        // keeps the destroyed set.
        if (ph == null || ph.time != now) { ph = new PainHit(); PAIN.put(p.m_20148_(), ph); }
        ph.time = now;
        ph.limb = limb;
        // Arm hits with up() below 0.3 count as the hand; leg hits with up() below 0.22 count as
        // the foot.
        ph.hand = limb.isArm() && hit.up() < 0.3;
        ph.foot = limb.isLeg() && hit.up() < 0.22;
        ph.info = info;
        ph.source = src;
        ph.bulletId = src.m_7640_() == null ? -1 : src.m_7640_().m_19879_();
        ph.pellets = info.cls() == Guns.GunClass.SHOTGUN
            ? pellet(p, src, limb, amount, info.pellets()) : 0;
        // Stays armed until the next LivingDamageEvent for this player disarms it.
        ph.armed = true;
    }

    /** A damage event on the player disarms the pending hit. */
    private static void onDamage(LivingDamageEvent ev) {
        if (PAIN.isEmpty() || !(ev.getEntity() instanceof Player p)) return;
        PainHit ph = PAIN.get(p.m_20148_());
        if (ph != null) ph.armed = false;
    }

    /** The player's pending gun hit from this tick, if still armed. */
    @Nullable
    public static PainHit painHit(Player p) {
        PainHit ph = PAIN.get(p.m_20148_());
        // Only a hit from the current tick is returned.
        return ph != null && ph.armed && ph.time == p.m_9236_().m_46467_() ? ph : null;
    }

    /** Kills the player at the end of the next server tick, credited to this source. */
    public static void killLater(Player p, DamageSource src) {
        synchronized (KILLS) {
            // Guarded by the same lock the tick handler uses to drain the list. Index 1 holds the
            // causing entity and index 2 the direct entity.
            KILLS.add(new Object[]{p, src.m_7639_(), src.m_7640_()});
        }
    }

    /** Send a shot player's limb gore to everyone tracking them and to the player. */
    public static void playerGore(Player p, Limb limb, boolean destroyed) {
        LimbPacket pkt = new LimbPacket(p.m_19879_(), 0, 0,
            destroyed && limb != Limb.BODY ? 4 : 5,
            limb.ordinal(), 0, 0, 1);
        InfectedNetwork.toTracking(p, pkt);
        // Also sent straight to the shot player.
        if (p instanceof ServerPlayer sp) InfectedNetwork.to(sp, pkt);
    }

    private static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // painHit never returns an entry from an earlier tick, so clearing every 200 ticks only
        // frees stale entries.
        if (++ticks % 200 == 0 && !PAIN.isEmpty()) PAIN.clear();
        if (KILLS.isEmpty()) return;
        List<Object[]> list;
        synchronized (KILLS) {
            // Copied and cleared under the lock. Kills queued while this loop runs wait for the
            // next tick.
            list = new ArrayList<>(KILLS);
            KILLS.clear();
        }
        for (Object[] k : list) {
            Player p = (Player) k[0];
            // Skips players that are already dead or removed, or for whom m_7500_ or m_5833_
            // holds.
            if (!p.m_6084_() || p.m_213877_() || p.m_7500_() || p.m_5833_()) continue;
            // Clear the hurt cooldown so the kill damage isn't ignored.
            p.f_19802_ = 0;
            try {
                // Credit the shooter and bullet with the kill.
                DamageSource kill = new DamageSource(
                    p.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(DamageTypes.f_286979_),
                    (Entity) k[2], (Entity) k[1]);
                p.m_6469_(kill, Float.MAX_VALUE);
            } catch (RuntimeException ignored) { /* fall through to kill() below */ }
            // If the damage didn't kill, force it.
            if (p.m_6084_()) p.m_6074_();
        }
    }
}
