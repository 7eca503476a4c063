package com.lk.infected68.limbs;

import com.lk.infected68.MobToughness;
import com.lk.infected68.guns.GunHits;
import com.lk.infected68.guns.Guns;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Per-mob limb damage. Each eligible mob keeps a missing-limb and a broken-limb
 * bitmask plus per-limb hit points in its persistent data. Lost or broken limbs
 * slow the mob, weaken its attacks and make it drop what it holds; some zombies
 * that lose both legs turn into crawlers. Changes are sent to tracking clients.
 */
public final class LimbEvents {
    private LimbEvents() {}

    public static final String KEY = "infected68_limbs";
    public static final int LEGS = Limb.RIGHT_LEG.bit() | Limb.LEFT_LEG.bit();
    public static final int ARMS = Limb.RIGHT_ARM.bit() | Limb.LEFT_ARM.bit();

    /** Client-side legless lookup by entity id. */
    public static java.util.function.IntPredicate CLIENT_LEGLESS = id -> false;

    // Attribute-modifier IDs are mod-specific.
    private static final UUID INJURY_SPEED  = UUID.fromString("9d3e7a52-1c84-4b6f-a2d1-5b0e8c7f3a11");
    private static final UUID INJURY_ATTACK = UUID.fromString("9d3e7a52-1c84-4b6f-a2d1-5b0e8c7f3a12");
    private static final UUID ANIM_SPEED    = UUID.fromString("9d3e7a52-1c84-4b6f-a2d1-5b0e8c7f3a13");

    // Item tags that decide the weapon class of an item.
    public static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> SHARP_TAG =
            net.minecraft.tags.ItemTags.create(new net.minecraft.resources.ResourceLocation("infected68", "sharp_weapons"));
    public static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> BLUNT_TAG =
            net.minecraft.tags.ItemTags.create(new net.minecraft.resources.ResourceLocation("infected68", "blunt_weapons"));
    public static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> PIERCE_TAG =
            net.minecraft.tags.ItemTags.create(new net.minecraft.resources.ResourceLocation("infected68", "piercing_weapons"));

    private static final String SPAWN_ROLLED = "infected68_spawn_rolled";

    /** The kind of weapon that struck — drives what happens to the limb. */
    public enum Weapon { NONE, SHARP, BLUNT, PIERCE, BULLET, ARROW, EXPLOSIVE }

    /** Running animation per mob: {anim, start time, ticks, side}. */
    private static final java.util.Map<LivingEntity, long[]> ANIMS = new java.util.WeakHashMap<>();
    private static final java.util.List<net.minecraft.world.entity.monster.Zombie> TO_CRAWLERS =
            new java.util.ArrayList<>();

    // --- lifecycle --------------------------------------------------------

    public static void register(IEventBus bus) {
        // LOW priority so the amount seen here is the one left after normal-priority listeners
        // have changed it.
        bus.addListener(net.minecraftforge.eventbus.api.EventPriority.LOW, LimbEvents::onHurt);
        bus.addListener(LimbEvents::onAttack);
        bus.addListener(LimbEvents::onTrack);
        bus.addListener(LimbEvents::onJoin);
        bus.addListener(LimbEvents::onSize);
        bus.addListener(LimbEvents::onServerTick);
        bus.addListener(LimbEvents::onLivingTick);
        // LOWEST priority: other death listeners run first, and a cancelled death does not reach
        // this listener.
        bus.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST,
                LimbEvents::onDeath);
        com.lk.infected68.guns.GunHits.register(bus);
    }

    /** Regenerate non-infected zombies when the config allows it. */
    private static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent ev) {
        LivingEntity e = ev.getEntity();
        // Only non-infected zombies, server side.
        if (!(e instanceof net.minecraft.world.entity.monster.Zombie)
                || (e instanceof com.lk.infected68.entity.InfectedZombie)
                || e.m_9236_().f_46443_) {
            return;
        }
        if (!com.lk.infected68.InfectedConfig.b(
                com.lk.infected68.InfectedConfig.REGEN_VANILLA, false)) return;
        int lvl = com.lk.infected68.InfectedConfig.i(
                com.lk.infected68.InfectedConfig.REGEN_LEVEL, 1);
        if (lvl > 0) com.lk.infected68.entity.InfectedZombie.regenerate(e, lvl);
    }

    /** Heal every damaged limb that is neither missing nor broken; fully healed limbs drop their entry. */
    public static void healLimbs(LivingEntity e, float amount) {
        net.minecraft.nbt.CompoundTag root = e.getPersistentData();
        if (!root.m_128441_(KEY)) return;
        net.minecraft.nbt.CompoundTag c = root.m_128469_(KEY);
        int missing = (c.m_128445_("M") | c.m_128445_("B")) & 0xFF;
        for (Limb l : Limb.ALL) {
            String k = "H" + l.ordinal();
            if (c.m_128441_(k) && (missing & l.bit()) == 0) {
                float max = limbMax(e, l);
                float hp = c.m_128457_(k) + amount;
                // Removing the key at full HP keeps the rule that an absent H entry means the limb
                // is at max, as onHurt assumes.
                if (hp >= max) c.m_128473_(k); else c.m_128350_(k, hp);
            }
        }
    }

    public static boolean eligible(LivingEntity e) {
        if (!com.lk.infected68.InfectedConfig.b(com.lk.infected68.InfectedConfig.LIMBS, true)) return false;
        if (e instanceof Player) return false;
        if (e.m_6162_()) return false;
        // Infected zombies always; other mobs only while vanilla limbs are enabled
        if (e instanceof com.lk.infected68.entity.InfectedZombie) return true;
        if (!com.lk.infected68.InfectedConfig.b(com.lk.infected68.InfectedConfig.VANILLA_LIMBS, true)) return false;
        return e instanceof net.minecraft.world.entity.monster.Zombie
                || e instanceof net.minecraft.world.entity.monster.AbstractSkeleton
                || e instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin;
    }

    private static CompoundTag tag(LivingEntity e) {
        CompoundTag root = e.getPersistentData();
        // Unlike missing() and broken(), this creates the limb tag when it is absent.
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }

    /** Missing-limb bitmask. */
    public static int missing(LivingEntity e) {
        CompoundTag root = e.getPersistentData();
        // 0 when the mob has no limb tag.
        return root.m_128441_(KEY) ? root.m_128469_(KEY).m_128445_("M") & 0xFF : 0;
    }

    /** Broken (limp) limb bitmask. */
    public static int broken(LivingEntity e) {
        CompoundTag root = e.getPersistentData();
        return root.m_128441_(KEY) ? root.m_128469_(KEY).m_128445_("B") & 0xFF : 0;
    }

    /** Both legs gone, or born as a crawler — crawls. */
    public static boolean prone(LivingEntity e) {
        return e instanceof com.lk.infected68.entity.CrawlerZombie || (missing(e) & LEGS) == LEGS;
    }

    private static float limbMax(LivingEntity e, Limb l) {
        double frac = l == Limb.HEAD
                ? com.lk.infected68.InfectedConfig.d(com.lk.infected68.InfectedConfig.HEAD_HP, 0.5)
                : l.isArm()
                        ? com.lk.infected68.InfectedConfig.d(com.lk.infected68.InfectedConfig.ARM_HP, 0.35)
                        : com.lk.infected68.InfectedConfig.d(com.lk.infected68.InfectedConfig.LEG_HP, 0.45);
        // At least 1 HP per limb; a base of 20 with a 0.35 fraction gives 7.
        return (float) Math.max(1.0, MobToughness.baseMaxHealth(e) * frac);
    }

    private enum Fate { NONE, BREAK, SEVER, DESTROY, SPLIT }

    // --- server: track hits, compute limb integrity -----------------------

    private static void onHurt(LivingHurtEvent ev) {
        LivingEntity mob = ev.getEntity();
        if (mob.m_9236_().f_46443_) return;
        DamageSource src = ev.getSource();
        float amount = ev.getAmount();
        // Players have no limbs here; only the gun hit logic sees their damage.
        if (mob instanceof Player p) {
            if (amount > 0.0F) GunHits.playerHit(p, src, amount);
            return;
        }
        // Ineligible mobs and damage of zero or less leave limbs untouched.
        if (!eligible(mob) || amount <= 0.0F) return;

        Weapon w = weapon(src);
        if (w == Weapon.NONE) return;

        // Bullets: find the gun and whether this is the first hit of its shot.
        Guns.Info gun = null;
        GunHits.Shot shot = null;
        boolean fresh = true;
        if (w == Weapon.BULLET) {
            fresh = GunHits.firstHit(mob, src);
            shot = GunHits.shot(mob, src);
            gun = Guns.forHit(shot == null ? null : shot.gunId, amount);
            if (gun.cls() == Guns.GunClass.NONE) return; // unknown gun — no limb damage
        }

        boolean prone = prone(mob);
        int missing = missing(mob);
        int broken = broken(mob);
        // Crawlers count as legless even if their own mask lacks the leg bits.
        if (mob instanceof com.lk.infected68.entity.CrawlerZombie) missing |= LEGS;

        CompoundTag c = tag(mob);
        Map<Limb, Float> hits = new EnumMap<>(Limb.class);
        if (w == Weapon.EXPLOSIVE && src.m_7270_() != null) {
            // Explosions hit every remaining limb, scaled by distance from the blast.
            Vec3 at = src.m_7270_();
            for (Limb l : Limb.ALL) {
                if ((missing & l.bit()) != 0 || l == Limb.BODY) continue;
                if (prone && l.isLeg()) continue;
                double dist = HitZones.centre(mob, l, prone).m_82554_(at);
                // Falloff f = 1.2 - dist/3, clamped to 0..1: full damage within 0.6 blocks, 0.7 at
                // 1.5 blocks, nothing from 3.6 blocks on.
                float f = (float) Math.max(0.0, Math.min(1.0, 1.2 - dist / 3.0));
                if (f > 0.0F) hits.put(l, amount * f);
            }
        } else {
            Limb body = shot != null && shot.headshot ? Limb.HEAD : HitZones.locate(mob, src, prone);
            // A hit on a missing limb counts as a body hit.
            if ((missing & body.bit()) != 0) body = Limb.BODY;
            hits.put(body, amount);
        }

        // A single shotgun pellet hit is recorded towards its volley.
        Guns.GunClass gunClass = gun == null ? null : gun.cls();
        int pellets = 0;
        // Only single-limb shotgun hits count as pellets toward the volley.
        if (gunClass == Guns.GunClass.SHOTGUN && hits.size() == 1) {
            pellets = GunHits.pellet(mob, src, hits.keySet().iterator().next(), amount,
                    gun.pellets());
        }

        // EnumMap iterates in enum order, so "first" is the lowest-ordinal limb hit; with no hits
        // (a blast too far away) it falls back to BODY.
        Limb first = hits.isEmpty() ? Limb.BODY : hits.keySet().iterator().next();
        List<Limb> severed = new ArrayList<>();
        List<Limb> destroyed = new ArrayList<>();
        List<Limb> brokeNow = new ArrayList<>();
        boolean burst = false;

        for (var hit : hits.entrySet()) {
            Limb l = hit.getKey();
            float dmg = hit.getValue();
            if (l == Limb.HEAD) {
                // The head's fate is decided now; removal waits for the death
                // event (onDeath), so a survivable head hit leaves it intact.
                Fate headFate = headFate(w, gunClass, gun, pellets, oneShot(mob, src, w, gunClass));
                // Beheading with an axe splits the head instead
                if (headFate == Fate.SEVER && axe(src)) headFate = Fate.SPLIT;
                // A later hit in the same tick without a fate keeps the earlier one
                HeadKill prev = PENDING_HEAD.get(mob);
                long now = mob.m_9236_().m_46467_();
                // A NONE fate must not overwrite a real fate recorded earlier in the same tick, so
                // such a hit is dropped here.
                if (prev != null && prev.time == now && headFate == Fate.NONE) continue;
                int face = 0; // face the bullet left through, for the exit wound
                if (w == Weapon.BULLET && src.m_7640_() != null) {
                    HitZones.Surface sf = HitZones.surfaceFrom(mob, src.m_7640_(), prone,
                            0x3F & ~Limb.HEAD.bit());
                    if (sf != null) face = sf.face();
                }
                PENDING_HEAD.put(mob, new HeadKill(now, headFate,
                        w == Weapon.BULLET && gunClass != Guns.GunClass.SHOTGUN, face));
                continue;
            }
            if (l == Limb.BODY) {
                // Only the first hit of a destructive shot bursts the body.
                if (fresh && gunClass == Guns.GunClass.DESTRUCTIVE) burst = true;
                continue; // body hits don't touch limb HP
            }

            float max = limbMax(mob, l);
            String k = "H" + l.ordinal();
            float hpBefore = c.m_128441_(k) ? c.m_128457_(k) : max;
            // The gun class scales limb damage: a 10-damage hit at a 0.35 share takes 3.5 HP.
            float hp = hpBefore - dmg * limbShare(gunClass);
            // HP is stored even below zero; the deficit keeps growing so HEAVY rounds destroy at
            // -max and blunt blows sever at -max/2.
            c.m_128350_(k, hp);
            boolean wasBroken = (broken & l.bit()) != 0;
            Fate fate = fate(w, gunClass, gun, pellets, l, dmg, hp, max, wasBroken);
            if (fate == Fate.NONE) continue;
            if (fate == Fate.SEVER || fate == Fate.DESTROY) {
                // A lost limb is no longer counted as broken.
                missing |= l.bit(); broken &= ~l.bit();
                (fate == Fate.DESTROY ? destroyed : severed).add(l);
            } else if (!wasBroken) {
                broken |= l.bit();
                brokeNow.add(l);
            }
        }

        // A killing hit gets no fall animation, crawler swap or stagger.
        boolean dies = ev.getAmount() >= mob.m_21223_() + mob.m_6103_();
        // Old masks must be read from the tag before the writes below, or the change test and the
        // legless test would compare against the new values.
        int oldMissing = missing(mob);
        int oldBroken = broken(mob);
        // The masks fit in a byte; every reader masks with 0xFF so the stored signed byte reads
        // back unsigned.
        c.m_128344_("M", (byte) missing);
        c.m_128344_("B", (byte) broken);
        if (missing != oldMissing || broken != oldBroken) applyInjuries(mob, missing, broken);

        // Report new injuries to the blood compat layer
        List<Limb> lost = new ArrayList<>(severed);
        lost.addAll(destroyed);
        com.lk.infected68.compat.BloodCompat.injuries(mob, brokeNow, lost);

        // Survivors may become crawlers, fall down or stagger
        int anim = 0, ticks = 0;
        int side = first.side();
        if (!dies) {
            boolean newLeg = lost.stream().anyMatch(Limb::isLeg)
                    || brokeNow.stream().anyMatch(Limb::isLeg);
            boolean nowLegless = (missing & LEGS) == LEGS;
            // Only the step into leglessness queues a crawler; the swap happens at the end of the
            // server tick, not inside the damage event. The list is shared, so it is locked.
            if (nowLegless && (oldMissing & LEGS) != LEGS && becomesCrawler(mob)) {
                synchronized (TO_CRAWLERS) { TO_CRAWLERS.add((net.minecraft.world.entity.monster.Zombie) mob); }
            } else if (newLeg && !nowLegless && !prone) {
                Limb leg = lost.stream().filter(Limb::isLeg).findFirst()
                        .orElse(brokeNow.stream().filter(Limb::isLeg).findFirst().orElse(first));
                // Fall animation and a random down time from the config range
                anim = mob instanceof com.lk.infected68.entity.RunnerZombie && running(mob)
                        ? 3
                        : mob instanceof com.lk.infected68.entity.InfectedZombie
                                && mob.m_217043_().m_188501_() < 0.45F
                                ? 5
                                : 1;
                int lo = com.lk.infected68.InfectedConfig.i(
                        com.lk.infected68.InfectedConfig.DOWN_MIN_TICKS, 20);
                int hi = Math.max(lo, com.lk.infected68.InfectedConfig.i(
                        com.lk.infected68.InfectedConfig.DOWN_MAX_TICKS, 80));
                // Uniform from lo to hi inclusive; hi is kept at lo or above so the bound is at
                // least 1. 20..80 gives 61 values.
                ticks = lo + mob.m_217043_().m_188503_(hi - lo + 1);
                side = leg.side();
            } else if (mob instanceof com.lk.infected68.entity.RunnerZombie
                    && !prone && first.isLeg() && running(mob)) {
                // 30 to 54 ticks.
                anim = 3; ticks = 30 + mob.m_217043_().m_188503_(25);
            } else if (mob instanceof com.lk.infected68.entity.RunnerZombie && !prone && first.isArm()) {
                anim = 2; ticks = 60;
            }
            // 40 ticks of a runner's fall become 68.
            ticks = slower(mob, anim, ticks);
            if (anim != 0) startAnim(mob, anim, ticks, side);
        }
        // Tell tracking clients what happened to the limbs.
        if (!lost.isEmpty()) {
            for (Limb l : severed) send(mob, missing, broken, 2, l.ordinal(), anim, ticks, side);
            for (Limb l : destroyed) send(mob, missing, broken, 4, l.ordinal(), anim, ticks, side);
        } else if (!brokeNow.isEmpty()) {
            send(mob, missing, broken, 3, brokeNow.get(0).ordinal(), anim, ticks, side);
        } else if (burst) {
            send(mob, missing, broken, 5, Limb.BODY.ordinal(), anim, ticks, side);
        } else if (anim != 0) {
            send(mob, missing, broken, 1, first.ordinal(), anim, ticks, side);
        }
        // Projectile hit reaction, with its strength and the side it came from
        Entity direct = src.m_7640_();
        // Direct entity differing from the attacker means a projectile; explosions, multi-limb
        // hits and hits on a missing limb get no reaction.
        if (fresh && w != Weapon.EXPLOSIVE && direct != null && direct != src.m_7639_()
                && hits.size() == 1 && (missing & first.bit()) == 0) {
            // Strength is amount/1.5 rounded and clamped to 3..10: 6 damage gives 4, 1 gives 3, 30
            // gives 10.
            int power = Math.max(3, Math.min(10, Math.round(amount / 1.5F)));
            com.lk.infected68.net.InfectedNetwork.toTracking(mob, new com.lk.infected68.net.LimbPacket(
                    mob.m_19879_(), missing, broken, 6, first.ordinal(), 0, power,
                    shotFrom(mob, direct)));
        }
    }

    /** Which side the hit came from: 0=front 1=back 2=right 3=left. */
    private static int shotFrom(LivingEntity mob, Entity projectile) {
        Vec3 vel = projectile.m_20184_();
        // A projectile with almost no horizontal motion falls back to the direction from
        // projectile to mob.
        if (vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_ < 1.0E-6) {
            // No horizontal motion — use the relative position instead
            vel = mob.m_20182_().m_82546_(projectile.m_20182_());
        }
        double lr = Math.toRadians(mob.f_20883_);
        // Forward from body yaw is (-sin, cos); the lateral axis is (cos, sin).
        double fx = -Math.sin(lr), fz = Math.cos(lr); // forward
        double lx = Math.cos(lr), lz = Math.sin(lr);
        double len = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
        if (len < 1.0E-6) return 0;
        double fwd = (vel.f_82479_ * fx + vel.f_82481_ * fz) / len;
        double lat = (vel.f_82479_ * lx + vel.f_82481_ * lz) / len;
        // Dot products of ±0.5 split at 60 degrees either side of forward or back; the rest counts
        // as a side hit.
        if (fwd < -0.5) return 0;     // travelling toward the face
        if (fwd > 0.5) return 1;      // travelling away — back wound
        return lat > 0.0 ? 2 : 3;
    }

    /** A head fate decided on hit, carried out in onDeath if the mob dies in the same tick. */
    private record HeadKill(long time, Fate fate, boolean gun, int face) {}

    private static final java.util.Map<LivingEntity, HeadKill> PENDING_HEAD =
            new java.util.WeakHashMap<>();

    private static Fate headFate(Weapon w, Guns.GunClass gc, Guns.Info gun, int pellets, boolean oneShot) {
        // A blade takes the head even without a one-shot kill; removal still waits for death in
        // onDeath.
        if (w == Weapon.SHARP) return Fate.SEVER; // a blade decapitates
        if (!oneShot) return Fate.NONE;           // otherwise only a one-shot kill takes the head
        if (w == Weapon.EXPLOSIVE) return Fate.DESTROY;
        if (w == Weapon.BULLET && gc != null) {
            return switch (gc) {
                case HEAVY, DESTRUCTIVE -> Fate.DESTROY;
                default -> Fate.NONE; // other guns leave the head on
            };
        }
        return Fate.NONE;
    }

    /** True when the mob was at full health before this hit (or before its bullet or volley). */
    private static boolean oneShot(LivingEntity mob, DamageSource src, Weapon w, Guns.GunClass gc) {
        float before = w != Weapon.BULLET ? mob.m_21223_()
                : gc == Guns.GunClass.SHOTGUN
                        ? GunHits.volleyStartHealth(mob) // the whole volley is one effect
                        : GunHits.healthBeforeBullet(mob, src);
        // 0.05 of slack so float rounding still counts as full health.
        return before >= mob.m_21233_() - 0.05F;
    }

    /** Carry out a deferred head kill when the mob dies. */
    private static void onDeath(LivingDeathEvent ev) {
        LivingEntity mob = ev.getEntity();
        if (mob.m_9236_().f_46443_ || PENDING_HEAD.isEmpty()) return;
        HeadKill hk = PENDING_HEAD.remove(mob);
        // Only a head fate from the tick of death counts
        if (hk == null || hk.time != mob.m_9236_().m_46467_() || !eligible(mob)) return;
        if (hk.fate == Fate.SEVER || hk.fate == Fate.DESTROY || hk.fate == Fate.SPLIT) {
            // Packet kinds match onHurt: 2 sever, 4 destroy; 7 is used only for a split.
            removeHead(mob, hk.fate == Fate.DESTROY ? 4 : hk.fate == Fate.SPLIT ? 7 : 2);
        } else if (hk.gun) {
            com.lk.infected68.compat.BloodCompat.exitWound(mob, hk.face);
        }
    }

    /**
     * event is the packet kind sent to clients.
     */
    private static void removeHead(LivingEntity mob, int event) {
        int missing = missing(mob);
        // A head that is already gone sends no second packet or blood event.
        if ((missing & Limb.HEAD.bit()) != 0) return;
        missing |= Limb.HEAD.bit();
        tag(mob).m_128344_("M", (byte) missing);
        send(mob, missing, broken(mob), event, Limb.HEAD.ordinal(), 0, 0, 0);
        com.lk.infected68.compat.BloodCompat.injuries(mob, java.util.List.of(),
                java.util.List.of(Limb.HEAD));
    }

    /**
     * Resolve a finished shotgun volley: once enough pellets landed, the
     * remaining limb that took the most damage is destroyed (or the body
     * bursts, or the head goes on a one-shot kill).
     */
    private static void finishBlast(GunHits.Blast blast) {
        LivingEntity mob = blast.mob();
        // Volleys with fewer than need() pellets change nothing.
        if (!eligible(mob) || blast.pellets() < blast.need()) return;
        int missing = missing(mob) | (mob instanceof com.lk.infected68.entity.CrawlerZombie ? LEGS : 0);
        Limb best = null;
        for (Limb l : Limb.ALL) {
            if ((missing & l.bit()) != 0) continue;
            if (blast.damage()[l.ordinal()] <= 0.0F) continue;
            // Strict > keeps the earlier limb in Limb.ALL order on a tie.
            if (best == null || blast.damage()[l.ordinal()] > blast.damage()[best.ordinal()]) best = l;
        }
        if (best == null) return;
        boolean dead = !mob.m_6084_() || mob.m_21224_();
        if (best == Limb.BODY) {
            send(mob, missing(mob), broken(mob), 5, Limb.BODY.ordinal(), 0, 0, 0);
        } else if (best == Limb.HEAD) {
            // Only a volley that killed from full health takes the head
            if (dead && blast.startHealth() >= mob.m_21233_() - 0.05F) removeHead(mob, 4);
        } else {
            destroyLimb(mob, best);
        }
    }

    /** Destroy a limb and react to it the same way a limb lost in onHurt does. */
    private static void destroyLimb(LivingEntity mob, Limb limb) {
        boolean prone = prone(mob);
        int oldMissing = missing(mob);
        int missing = oldMissing | limb.bit();
        // A limb is never both missing and broken.
        int broken = broken(mob) & ~limb.bit(); // mutually exclusive
        CompoundTag c = tag(mob);
        c.m_128344_("M", (byte) missing);
        c.m_128344_("B", (byte) broken);
        applyInjuries(mob, missing, broken);
        com.lk.infected68.compat.BloodCompat.injuries(mob, java.util.List.of(),
                java.util.List.of(limb));

        int anim = 0, ticks = 0;
        // Only a living, standing mob reacts to losing a leg.
        if (mob.m_6084_() && limb.isLeg() && !prone) {
            boolean nowLegless = (missing & LEGS) == LEGS;
            if (nowLegless && (oldMissing & LEGS) != LEGS && becomesCrawler(mob)) {
                synchronized (TO_CRAWLERS) {
                    TO_CRAWLERS.add((net.minecraft.world.entity.monster.Zombie) mob);
                }
            } else if (!nowLegless && !isDown(mob)) {
                anim = mob instanceof com.lk.infected68.entity.RunnerZombie && running(mob)
                        ? 3
                        : mob instanceof com.lk.infected68.entity.InfectedZombie
                                && mob.m_217043_().m_188501_() < 0.45F
                                ? 5 : 1;
                int lo = com.lk.infected68.InfectedConfig.i(
                        com.lk.infected68.InfectedConfig.DOWN_MIN_TICKS, 20);
                int hi = Math.max(lo, com.lk.infected68.InfectedConfig.i(
                        com.lk.infected68.InfectedConfig.DOWN_MAX_TICKS, 80));
                ticks = slower(mob, anim, lo + mob.m_217043_().m_188503_(hi - lo + 1));
                startAnim(mob, anim, ticks, limb.side());
            }
        }
        send(mob, missing, broken, 4, limb.ordinal(), anim, ticks, limb.side());
    }

    /** Fraction of a hit that lands on the limb's HP, by gun class. */
    private static float limbShare(Guns.GunClass gc) {
        if (gc == null) return 1.0F;
        return switch (gc) {
            case HEAVY -> (float) com.lk.infected68.InfectedConfig.d(
                    com.lk.infected68.InfectedConfig.HEAVY_LIMB_DAMAGE, 0.65);
            case LIGHT -> (float) com.lk.infected68.InfectedConfig.d(
                    com.lk.infected68.InfectedConfig.LIGHT_LIMB_DAMAGE, 0.35);
            case SHOTGUN -> (float) com.lk.infected68.InfectedConfig.d(
                    com.lk.infected68.InfectedConfig.SHOTGUN_LIMB_DAMAGE, 0.5);
            default -> 1.0F;
        };
    }

    private static Fate fate(Weapon w, Guns.GunClass gc, Guns.Info gun, int pellets, Limb l,
                             float dmg, float hp, float max, boolean wasBroken) {
        // Guns follow their own rules, by class.
        if (w == Weapon.BULLET && gc != null) {
            return switch (gc) {
                // Heavy rounds break a limb first, then destroy it once its HP
                // falls a whole limb's worth below zero.
                case HEAVY -> wasBroken
                        ? hp <= -max ? Fate.DESTROY : Fate.NONE
                        : hp <= 0.0F ? Fate.BREAK : Fate.NONE;
                case DESTRUCTIVE -> Fate.DESTROY;
                case SHOTGUN -> hp <= 0.0F ? Fate.BREAK : Fate.NONE;
                default -> hp <= 0.0F ? Fate.BREAK : Fate.NONE;
            };
        }
        if (hp > 0.0F) return Fate.NONE; // other weapons act only once the limb's HP is gone
        return switch (w) {
            case SHARP -> Fate.SEVER;
            // A single explosive share of at least 75% of max destroys the limb; less severs it.
            case EXPLOSIVE -> dmg >= max * 0.75F ? Fate.DESTROY : Fate.SEVER;
            case BLUNT -> wasBroken && hp <= -max * 0.5F ? Fate.SEVER : Fate.BREAK;
            default -> Fate.BREAK; // arrows/pierce break
        };
    }

    private static boolean running(LivingEntity mob) {
        Vec3 vel = mob.m_20184_();
        // A squared horizontal speed above 0.006 is about 0.077 blocks per tick.
        return vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_ > 0.006
                || mob.m_20142_();
    }

    /** Plain zombies, runners and spitters turn into crawlers after losing both legs. */
    private static boolean becomesCrawler(LivingEntity mob) {
        // Compares the exact entity type, so other types built on Zombie do not match.
        return mob.m_6095_() == net.minecraft.world.entity.EntityType.f_20501_
                || mob instanceof com.lk.infected68.entity.RunnerZombie
                || mob instanceof com.lk.infected68.entity.SpitterZombie;
    }

    /** Did the blow come from an axe held by the attacker? When true,
     *  a decapitation resolves as a split. Cleavers/hatchets count too. */
    private static boolean axe(net.minecraft.world.damagesource.DamageSource src) {
        // Only direct melee blows; a thrown or shot item never counts as an axe.
        if (!(src.m_7640_() instanceof LivingEntity user) || src.m_7640_() != src.m_7639_()) return false;
        net.minecraft.world.item.ItemStack stack = user.m_21205_();
        if (stack.m_41720_() instanceof net.minecraft.world.item.AxeItem) return true;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String name = id == null ? "" : id.m_135815_().toLowerCase(java.util.Locale.ROOT);
        // "pickaxe" contains "axe", so it is excluded explicitly.
        return (name.contains("axe") && !name.contains("pickaxe"))
                || name.contains("hatchet") || name.contains("cleaver");
    }

    private static void send(LivingEntity mob, int miss, int brok, int kind, int limb, int anim, int animTicks, int side) {
        com.lk.infected68.net.InfectedNetwork.toTracking(mob, new com.lk.infected68.net.LimbPacket(
                mob.m_19879_(), miss, brok, kind, limb, anim, animTicks, side + 1));
    }

    public static Weapon weapon(DamageSource src) {
        // Explosions are checked first, so they count even with no direct entity.
        if (src.m_269533_(DamageTypeTags.f_268415_)) return Weapon.EXPLOSIVE;

        Entity direct = src.m_7640_(), attacker = src.m_7639_();
        if (direct == null) return Weapon.NONE;
        if (direct == attacker) {
            return attacker instanceof LivingEntity living
                    ? itemClass(living.m_21205_()) : Weapon.NONE;
        }

        // Anything whose entity id, class name or damage type mentions a
        // bullet counts as a gun hit.
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(direct.m_6095_());
        String id = key == null ? "" : key.toString().toLowerCase(java.util.Locale.ROOT);
        String cls = direct.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);
        if (id.contains("bullet") || cls.contains("bullet")
                || src.m_19385_().toLowerCase(java.util.Locale.ROOT).contains("bullet")) {
            return Weapon.BULLET;
        }

        if (!(direct instanceof Projectile)) return Weapon.NONE;
        if (direct instanceof ThrownTrident) return Weapon.PIERCE;
        // A thrown item uses its item's weapon tag.
        if (direct instanceof net.minecraft.world.entity.projectile.ItemSupplier supplier) {
            Weapon tagged = taggedClass(supplier.m_7846_());
            if (tagged != null) return tagged;
        }

        // Otherwise classify by words in the projectile's id.
        for (String w : com.lk.infected68.InfectedConfig.PIERCE_WORDS.get()) {
            if (id.contains(w)) return Weapon.PIERCE;
        }
        for (String w : com.lk.infected68.InfectedConfig.BLUNT_WORDS.get()) {
            if (id.contains(w)) return Weapon.BLUNT;
        }
        for (String w : com.lk.infected68.InfectedConfig.SHARP_WORDS.get()) {
            if (id.contains(w)) return Weapon.SHARP;
        }
        return Weapon.ARROW;
    }

    /** Weapon class from the item tags (null = not tagged). */
    @Nullable
    public static Weapon taggedClass(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_()) return null;
        // Tag priority: pierce, then blunt, then sharp.
        if (stack.m_204117_(PIERCE_TAG)) return Weapon.PIERCE;
        if (stack.m_204117_(BLUNT_TAG)) return Weapon.BLUNT;
        if (stack.m_204117_(SHARP_TAG)) return Weapon.SHARP;
        return null;
    }

    /**
     * Weapon class of a held item. Priority: item tags, tridents, blunt and
     * piercing id words, swords/axes, sharp id words; anything else (including
     * an empty hand) is blunt.
     */
    public static Weapon itemClass(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_()) return Weapon.BLUNT;
        Weapon tagged = taggedClass(stack);
        if (tagged != null) return tagged;
        if (stack.m_41720_() instanceof net.minecraft.world.item.TridentItem) return Weapon.PIERCE;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String id = key == null ? "" : key.m_135815_().toLowerCase(java.util.Locale.ROOT);
        for (String w : com.lk.infected68.InfectedConfig.BLUNT_WORDS.get()) {
            if (id.contains(w)) return Weapon.BLUNT;
        }
        for (String w : com.lk.infected68.InfectedConfig.PIERCE_WORDS.get()) {
            if (id.contains(w)) return Weapon.PIERCE;
        }
        if (stack.m_41720_() instanceof net.minecraft.world.item.SwordItem
                || stack.m_41720_() instanceof net.minecraft.world.item.AxeItem) {
            return Weapon.SHARP;
        }
        for (String w : com.lk.infected68.InfectedConfig.SHARP_WORDS.get()) {
            if (id.contains(w)) return Weapon.SHARP;
        }
        return Weapon.BLUNT;
    }

    public static void applyInjuries(LivingEntity mob, int missing, int broken) {
        applyInjuries(mob, missing, broken, true);
    }

    /**
     * Wear down an item that a mob drops: it keeps a random 1–30% of its
     * durability, or of its shots for guns.
     */
    static net.minecraft.world.item.ItemStack worn(net.minecraft.world.item.ItemStack stack,
                                                   LivingEntity mob) {
        // Example: max 250 and wear 0.1 keep 25 points, so damage is set to 225; at least 1 point
        // is always kept.
        float wear = 0.01F + mob.m_217043_().m_188501_() * 0.29F; // fraction kept, 0.01–0.30
        if (stack.m_41763_()) {
            int max = stack.m_41776_();
            // At least one durability point remains.
            stack.m_41721_(max - Math.max(1, Math.round(max * wear)));
        } else if (com.lk.infected68.guns.Guns.gunId(stack) != null) {
            // Guns keep their wear in their tag
            int max = com.lk.infected68.guns.Guns.maxShots(
                    com.lk.infected68.guns.Guns.gunId(stack));
            net.minecraft.nbt.CompoundTag t = stack.m_41784_();
            t.m_128405_("Infected68Max", max);
            // Guns store the same rule in their tag: used shots are max minus kept.
            t.m_128405_("Infected68Wear", max - Math.max(1, Math.round(max * wear)));
        }
        return stack;
    }

    public static void applyInjuries(LivingEntity mob, int missing, int broken, boolean drop) {
        boolean crawler = mob instanceof com.lk.infected68.entity.CrawlerZombie;
        int armOut = Integer.bitCount(missing & ARMS);
        int armBrk = Integer.bitCount(broken & ARMS & ~missing);
        int legOut = Integer.bitCount(missing & LEGS);
        int legBrk = Integer.bitCount(broken & LEGS & ~missing);

        double speed;
        if (crawler) {
            // Crawlers pull themselves along with their arms.
            speed = armOut >= 2 ? -0.85 : armOut == 1 ? -0.45
                    : armBrk > 0 ? -0.2 * armBrk : 0.0;
        } else if (legOut >= 2) {
            speed = -0.8; // legless
        } else {
            // One lost leg plus one broken leg gives -(0.35 + 0.25) = -0.6; two broken legs give
            // -0.5.
            speed = -(0.35 * legOut + 0.25 * legBrk);
        }
        double attack = -Math.min(0.75, 0.35 * armOut + 0.2 * armBrk);

        // MULTIPLY_TOTAL scales by (1 + amount), so the -0.9 floor leaves at least 10% speed.
        permanent(mob.m_21051_(Attributes.f_22279_), INJURY_SPEED, "infected68 injury", Math.max(-0.9, speed));
        permanent(mob.m_21051_(Attributes.f_22281_), INJURY_ATTACK, "infected68 injury", attack);

        // A severed or broken weapon arm drops the weapon; a ranged weapon also
        // needs the other arm.
        Limb mainArm = mob instanceof Mob m && m.m_21526_()
                ? Limb.LEFT_ARM : Limb.RIGHT_ARM;
        Limb offArm = mainArm == Limb.RIGHT_ARM ? Limb.LEFT_ARM : Limb.RIGHT_ARM;
        int lost = missing | broken;
        var main = mob.m_6844_(EquipmentSlot.MAINHAND);
        if (!main.m_41619_()
                && ((lost & mainArm.bit()) != 0
                || main.m_41720_() instanceof ProjectileWeaponItem
                && (lost & offArm.bit()) != 0)) {
            if (drop) mob.m_19983_(worn(main.m_41777_(), mob));
            mob.m_8061_(EquipmentSlot.MAINHAND,
                    net.minecraft.world.item.ItemStack.f_41583_);
        }
        var off = mob.m_6844_(EquipmentSlot.OFFHAND);
        if (!off.m_41619_() && (lost & offArm.bit()) != 0) {
            if (drop) mob.m_19983_(worn(off.m_41777_(), mob));
            mob.m_8061_(EquipmentSlot.OFFHAND,
                    net.minecraft.world.item.ItemStack.f_41583_);
        }
        // Legless mobs get their smaller hitbox (see onSize).
        if (!crawler && (missing & LEGS) == LEGS) mob.m_6210_();
    }

    /** Drop all limb state and the injury modifiers. */
    private static void clearInjuries(LivingEntity mob) {
        mob.getPersistentData().m_128473_(KEY);
        permanent(mob.m_21051_(Attributes.f_22279_), INJURY_SPEED, "infected68 injury", 0.0);
        permanent(mob.m_21051_(Attributes.f_22281_), INJURY_ATTACK, "infected68 injury", 0.0);
        mob.m_6210_();
    }

    private static void permanent(net.minecraft.world.entity.ai.attributes.AttributeInstance inst,
                                  UUID id, String name, double amount) {
        if (inst == null) return;
        // Remove before adding so the modifier UUID never clashes; an amount of 0 just removes it.
        if (inst.m_22111_(id) != null) inst.m_22120_(id);
        if (amount != 0.0) inst.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Start a limb anim: set a speed penalty for its duration and, except for
     * the arm animation, stop the mob's navigation.
     */
    private static void startAnim(LivingEntity mob, int anim, int ticks, int side) {
        ANIMS.put(mob, new long[] {anim, mob.m_9236_().m_46467_(), ticks, side});
        // -1.0 stops movement entirely for falls; the arm animation keeps 20% speed.
        animSpeed(mob.m_21051_(Attributes.f_22279_), anim == 2 ? -0.8 : -1.0);
        if (mob instanceof Mob m && anim != 2) m.m_21573_().m_26573_();
    }

    private static void animSpeed(net.minecraft.world.entity.ai.attributes.AttributeInstance inst, double amount) {
        if (inst == null) return;
        if (inst.m_22111_(ANIM_SPEED) != null) inst.m_22120_(ANIM_SPEED);
        if (amount != 0.0) inst.m_22118_(new AttributeModifier(ANIM_SPEED, "infected68 down", amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /** Mob is currently playing a fall animation. */
    public static boolean isDown(LivingEntity mob) {
        long[] state = ANIMS.get(mob);
        return state != null && Anim.isFall((int) state[0]);
    }

    /** Runners' falls last 1.7 times as long. */
    private static int slower(LivingEntity mob, int anim, int ticks) {
        return mob instanceof com.lk.infected68.entity.RunnerZombie && Anim.isFall(anim)
                ? Math.round(ticks * 1.7F) : ticks;
    }

    /** Knock a mob down outside the limb logic. */
    public static void knockDown(LivingEntity mob, int anim, int ticks) {
        if (mob.m_6162_() || mob.m_9236_().f_46443_ || isDown(mob) || prone(mob)) return;
        ticks = slower(mob, anim, ticks);
        startAnim(mob, anim, ticks, 0);
        send(mob, missing(mob), broken(mob), 0, 0, anim, ticks, 0);
    }

    /** Server: resolve volleys, spawn crawlers and end finished animations. */
    private static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // Resolve finished shotgun volleys
        for (GunHits.Blast blast : GunHits.finishedBlasts()) {
            finishBlast(blast);
        }
        // Copy and clear under the lock, then convert outside it, so queueing never waits on
        // entity creation.
        if (!TO_CRAWLERS.isEmpty()) {
            java.util.List<net.minecraft.world.entity.monster.Zombie> zombies;
            synchronized (TO_CRAWLERS) {
                zombies = new java.util.ArrayList<>(TO_CRAWLERS);
                TO_CRAWLERS.clear();
            }
            for (net.minecraft.world.entity.monster.Zombie zombie : zombies) {
                toCrawler(zombie);
            }
        }
        if (ANIMS.isEmpty()) return;
        java.util.Iterator<java.util.Map.Entry<LivingEntity, long[]>> it = ANIMS.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<LivingEntity, long[]> en = it.next();
            LivingEntity mob = en.getKey();
            long[] state = en.getValue();
            // Entries for removed or dead mobs are dropped without resetting speed.
            if (mob == null || mob.m_213877_() || !mob.m_6084_()) { it.remove(); continue; }
            long now = mob.m_9236_().m_46467_();
            long elapsed = now - state[1];
            var inst = mob.m_21051_(Attributes.f_22279_);
            if (elapsed >= state[2]) {
                animSpeed(inst, 0.0);
                it.remove();
            } else if (state[0] == 2L && elapsed % 5L == 0L) {
                double frac = 1.0 - (double) elapsed / state[2];
                animSpeed(inst, -0.8 * frac); // the penalty eases off over the animation
            }
        }
    }

    /**
     * Replace a legless zombie with a crawler that keeps its health ratio,
     * name, gear, arm injuries, target and UUID.
     */
    private static void toCrawler(net.minecraft.world.entity.monster.Zombie zombie) {
        if (!zombie.m_6084_() || zombie.m_213877_()
                || !(zombie.m_9236_() instanceof ServerLevel level)) return;
        com.lk.infected68.entity.CrawlerZombie crawler = (com.lk.infected68.entity.CrawlerZombie)
                ((net.minecraft.world.entity.EntityType<?>) com.lk.infected68.InfectedEntities.CRAWLER.get())
                        .m_20615_(level);
        if (crawler == null) return;

        crawler.m_7678_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_(),
                zombie.m_146908_(), zombie.m_146909_());
        var maxHealth = zombie.m_21051_(Attributes.f_22276_);
        var newMax = crawler.m_21051_(Attributes.f_22276_);
        // Max health is copied before the health is set so the ratio uses the new maximum.
        if (maxHealth != null && newMax != null) newMax.m_22100_(maxHealth.m_22115_());
        crawler.f_20883_ = zombie.f_20883_;
        crawler.f_20885_ = zombie.f_20885_;
        // Keeps the health ratio: 10 of 20 on the zombie becomes 10 on a 20-max crawler; never
        // below 1.
        crawler.m_21153_(Math.max(1.0F, crawler.m_21233_()
                * (zombie.m_21223_() / Math.max(1.0F, zombie.m_21233_()))));

        if (zombie.m_8077_()) {
            crawler.m_6593_(zombie.m_7770_());
            crawler.m_20340_(zombie.m_20151_());
        }
        if (zombie.m_21532_()) crawler.m_21530_();
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND }) {
            crawler.m_8061_(slot, zombie.m_6844_(slot).m_41777_());
            // Each copied slot drops with a 0.085 chance.
            crawler.m_21409_(slot, 0.085F);
        }
        // & binds tighter than |, so this is (missing & ARMS) | LEGS: arm losses carry over and
        // both legs are always marked missing on the crawler.
        int legLoss = missing(zombie) & ARMS | LEGS;
        int broken = broken(zombie) & ARMS;
        CompoundTag limbs = tag(crawler);
        limbs.m_128344_("M", (byte) legLoss);
        limbs.m_128344_("B", (byte) broken);
        applyInjuries(crawler, legLoss, broken);
        crawler.m_6710_(zombie.m_5448_());
        java.util.UUID id = zombie.m_20148_();
        // The old zombie is discarded before its UUID goes to the crawler and the crawler is
        // added, so the level never holds two entities with one UUID at once.
        zombie.m_146870_();
        crawler.m_20084_(id);
        level.m_7967_(crawler);
    }

    private static void onAttack(LivingAttackEvent ev) {
        // A mob that is down can't land melee attacks.
        if (ev.getSource().m_7639_() instanceof LivingEntity attacker && ev.getSource().m_7640_() == attacker
                && !attacker.m_9236_().f_46443_ && isDown(attacker)) {
            ev.setCanceled(true);
        }
    }

    private static void onTrack(net.minecraftforge.event.entity.player.PlayerEvent.StartTracking ev) {
        if (!(ev.getTarget() instanceof LivingEntity mob) || !(ev.getEntity() instanceof ServerPlayer sp)) return;
        if (!eligible(mob)) return;
        int missing = missing(mob), broken = broken(mob);
        long[] state = ANIMS.get(mob);
        if (missing == 0 && broken == 0 && state == null) return;
        // Also send what is left of a running animation.
        int anim = 0, rem = 0, side = 1;
        if (state != null) {
            anim = (int) state[0];
            side = (int) state[3] + 1;
            // The remaining time is at least 1 tick, even for an animation that has just ended.
            rem = (int) Math.max(1, state[2] - (mob.m_9236_().m_46467_() - state[1]));
        }
        com.lk.infected68.net.InfectedNetwork.to(sp, new com.lk.infected68.net.LimbPacket(
                mob.m_19879_(), missing, broken, 0, 0, anim, rem, side));
    }

    private static void onJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent ev) {
        if (ev.getLevel().f_46443_ || !(ev.getEntity() instanceof LivingEntity mob)) return;
        // Baby mobs never keep limb state.
        if (mob.m_6162_() && mob.getPersistentData().m_128441_(KEY)) {
            clearInjuries(mob);
        }
        if (!eligible(mob)) return;
        // Only fresh spawns roll an injury, never mobs loaded from disk, and never crawlers.
        if (!ev.loadedFromDisk() && mob instanceof net.minecraft.world.entity.monster.Zombie
                && !(mob instanceof com.lk.infected68.entity.CrawlerZombie)) {
            rollSpawnInjury(mob);
        }
        // Legless mobs need their smaller hitbox (see onSize).
        if (!(mob instanceof com.lk.infected68.entity.CrawlerZombie) && (missing(mob) & LEGS) == LEGS) {
            mob.m_6210_();
        }
    }

    /** A freshly spawned zombie has a small chance to start with a broken or missing limb. */
    private static void rollSpawnInjury(LivingEntity z) {
        CompoundTag root = z.getPersistentData();
        // The flag is set before the roll, so a zombie that rolled no injury never rolls again
        // when it rejoins.
        if (root.m_128471_(SPAWN_ROLLED)) return; // decided once, ever
        root.m_128379_(SPAWN_ROLLED, true);
        if (missing(z) != 0 || broken(z) != 0) return;
        net.minecraft.util.RandomSource rand = z.m_217043_();
        if (rand.m_188500_() >= com.lk.infected68.InfectedConfig.d(
                com.lk.infected68.InfectedConfig.SPAWN_INJURY_CHANCE, 0.04)) return;

        int miss = 0, brok = 0;
        double kind = rand.m_188500_();
        Limb arm = rand.m_188499_() ? Limb.RIGHT_ARM : Limb.LEFT_ARM;
        Limb leg = rand.m_188499_() ? Limb.RIGHT_LEG : Limb.LEFT_LEG;
        // Kind split: 55% one broken arm or leg, 35% a missing arm, 10% a missing leg; at a 0.04
        // chance that is 2.2%, 1.4% and 0.4% of spawns.
        if (kind < 0.55) brok = (rand.m_188499_() ? arm : leg).bit();
        else if (kind < 0.90) miss = arm.bit();
        else miss = leg.bit();
        CompoundTag c = tag(z);
        c.m_128344_("M", (byte) miss);
        c.m_128344_("B", (byte) brok);
        // drop=false, so nothing held at spawn is dropped or worn.
        applyInjuries(z, miss, brok, false); // they were BORN like that — nothing to drop
    }

    private static void onSize(net.minecraftforge.event.entity.EntityEvent.Size ev) {
        Entity entity = ev.getEntity();
        if (!(entity instanceof LivingEntity mob) || entity instanceof com.lk.infected68.entity.CrawlerZombie
                || entity instanceof Player) return;
        boolean legless;
        try {
            if (!eligible(mob)) return;
            // Clients ask CLIENT_LEGLESS instead of reading the tag.
            legless = entity.m_9236_() != null && (entity.m_9236_().f_46443_
                    ? CLIENT_LEGLESS.test(entity.m_19879_())
                    : (missing(mob) & LEGS) == LEGS);
        } catch (Throwable ignored) {
            return; // any failure leaves the size unchanged
        }
        // Legless mobs get a fixed box 0.95 wide and 0.6 high.
        if (legless) ev.setNewSize(EntityDimensions.m_20395_(0.95F, 0.6F), true);
    }
}
