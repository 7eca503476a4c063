package com.lk.deeparms68;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Talks to TACZ only reflectively.
 */
public final class TaczBridge {

    private TaczBridge() {}

    /** Registered with TACZ as an export resource pack for the guns. */
    public static final String PACK = "/assets/deeparms68/custom/deeparms68_pack";
    /** The separate TACZ pack for archery. */
    public static final String ARCHERY_PACK = "/assets/deeparms68/custom/archery68_pack";

    static void init() {
        try {
            Class<?> rm = Class.forName("com.tacz.guns.api.resource.ResourceManager",
                    false, TaczBridge.class.getClassLoader());
            // All three packs share one try, so a failure skips the remaining registrations.
            rm.getMethod("registerExportResource", Class.class, String.class)
                    .invoke(null, DeepArms68.class, PACK);
            rm.getMethod("registerExportResource", Class.class, String.class)
                    .invoke(null, DeepArms68.class, ARCHERY_PACK);
            rm.getMethod("registerExportResource", Class.class, String.class)
                    .invoke(null, DeepArms68.class, "/assets/deeparms68/custom/civ68_pack");
            DeepArms68.LOGGER.info("68 Deep Arms: gun pack registered with TACZ");
        } catch (Throwable t) {
            DeepArms68.LOGGER.error("68 Deep Arms: couldn't register the gun pack with TACZ", t);
        }

        // Both event names route here; one missing from this TACZ is logged and skipped.
        listen("com.tacz.guns.api.event.common.GunShootEvent", TaczBridge::onShoot);
        listen("com.tacz.guns.api.event.common.GunFireEvent", TaczBridge::onShoot);
        listen("com.tacz.guns.api.event.common.EntityHurtByGunEvent$Pre", TaczBridge::onHurt);

        MinecraftForge.EVENT_BUS.addListener(TaczBridge::onJoin);
        MinecraftForge.EVENT_BUS.addListener(TaczBridge::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener(TaczBridge::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> NAGGED.clear());

        Archery.init();
    }

    /**
     * Register an event listener by class name. A missing class is logged and skipped.
     */
    @SuppressWarnings("unchecked")
    static void listen(String cls, Consumer<Event> listener) {
        try {
            Class<? extends Event> type = (Class<? extends Event>) Class.forName(
                    cls, false, TaczBridge.class.getClassLoader());
            // Runs at HIGH priority and skips events another listener has already cancelled.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, (Class<Event>) type, listener);
        } catch (Throwable t) {
            DeepArms68.LOGGER.error("68 Deep Arms: couldn't listen for {}", cls, t);
        }
    }

    /** True if this stack is one of our TACZ guns. */
    public static boolean ours(ItemStack stack) {
        return stack != null && stack.m_41782_()
                && stack.m_41783_().m_128461_("GunId").startsWith("deeparms:");
    }

    static boolean ours(ResourceLocation gun) {
        return gun != null && "deeparms".equals(gun.m_135827_());
    }

    /** Submerged, or standing in a water block. */
    public static boolean wet(Entity e) {
        return e.m_20069_()
                || e.m_9236_().m_6425_(e.m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    /**
     * Outside water our guns don't fire: the event is cancelled, and a player is told why at most
     * once every 40 ticks.
     */
    static void onShoot(Event e) {
        try {
            LivingEntity shooter = (LivingEntity) e.getClass().getMethod("getShooter").invoke(e);
            ItemStack gun = (ItemStack) e.getClass().getMethod("getGunItemStack").invoke(e);
            if (shooter == null || !ours(gun) || wet(shooter)) return;
            // Only a dry shot from one of our guns gets here.
            if (e.isCancelable()) e.setCanceled(true);
            if (shooter instanceof ServerPlayer p) {
                long now = p.m_9236_().m_46467_();
                Long last = NAGGED.get(p.m_20148_());
                // The check is strict: after a message at tick 70, the next can come at tick 111.
                if (last == null || now - last > 40) {
                    NAGGED.put(p.m_20148_(), now);
                    p.m_5661_(
                            Component.m_237113_("It only fires underwater.").m_130940_(ChatFormatting.GRAY),
                            true);
                }
            }
        } catch (Throwable ignored) {}
    }

    static final Map<UUID, Long> NAGGED = new HashMap<>();

    /** Accessors of TACZ's hurt event, resolved reflectively on first use. */
    static Method hurtGunId, hurtTarget, hurtBullet, hurtSetAmount;

    /** A hit from one of our guns is voided unless the target or the bullet is in water. */
    static void onHurt(Event e) {
        try {
            // Accessors are cached from the first event's class, which holds because only
            // EntityHurtByGunEvent$Pre is routed here.
            if (hurtGunId == null) {
                hurtGunId = e.getClass().getMethod("getGunId");
                hurtTarget = e.getClass().getMethod("getHurtEntity");
                hurtBullet = e.getClass().getMethod("getBullet");
                hurtSetAmount = e.getClass().getMethod("setBaseAmount", float.class);
            }
            if (!ours((ResourceLocation) hurtGunId.invoke(e))) return;
            Entity t = (Entity) hurtTarget.invoke(e);
            Entity b = (Entity) hurtBullet.invoke(e);
            // A hit lands only when each of target and bullet is either null or in water, so a wet
            // target struck by a dry bullet is still voided.
            if ((t == null || wet(t)) && (b == null || wet(b))) return;   // wet shots land
            // Cancelling is preferred; a non-cancelable event instead has its base damage set to
            // zero.
            if (e.isCancelable()) e.setCanceled(true);
            else hurtSetAmount.invoke(e, 0f);
        } catch (Throwable ignored) {}
    }

    /** Our darts currently in the world. */
    static final Set<Entity> DARTS = Collections.newSetFromMap(new WeakHashMap<>());

    static void onJoin(EntityJoinLevelEvent e) {
        // isBullet must run first: it is what sets bulletGunId.
        if (!isBullet(e.getEntity())) return;
        try {
            if (!ours((ResourceLocation) bulletGunId.invoke(e.getEntity()))) return;
        } catch (Throwable t) {
            return;   // not a kinetic bullet we can identify — not ours to keep
        }
        // This lock guards both DARTS and VEL. Both are weak, so entries of collected entities
        // vanish without removal.
        synchronized (DARTS) {
            DARTS.add(e.getEntity());
            VEL.put(e.getEntity(), e.getEntity().m_20184_());
        }
    }

    /** Players currently given night vision by the UPR-17 scope. */
    static final Set<UUID> NV = new HashSet<>();

    /** The last velocity set on each dart underwater. */
    static final Map<Entity, Vec3> VEL = new java.util.WeakHashMap<>();
    static final double DRAG = 0.012;      // per tick
    static final double SINK = 0.004;

    static void onLevelTick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        List<Entity> dead = new ArrayList<>();
        synchronized (DARTS) {
            if (DARTS.isEmpty()) return;
            Iterator<Entity> it = DARTS.iterator();
            while (it.hasNext()) {
                Entity d = it.next();
                if (d.m_9236_() != e.level) continue;
                if (d.m_213877_()) { it.remove(); continue; }   // landed/despawned by TACZ; nothing ours to keep
                // Dry darts are handled after the loop, so particles and discards happen outside
                // the lock.
                if (!wet(d)) { dead.add(d); it.remove(); continue; }
                // Underwater: slow by drag and sink a little every tick.
                Vec3 v = VEL.get(d);
                // A stored speed under 0.001 (squared length below 1.0e-6) falls back to the
                // entity's own motion.
                if (v == null || v.m_82556_() < 1.0e-6) v = d.m_20184_();
                // 0.988 is 1 − DRAG. A speed of 2.0 becomes 1.976 after one tick and about 1.09
                // after 50, while falling a further 0.004 each tick.
                v = v.m_82490_(0.988).m_82520_(0, -SINK, 0);
                // Stored back so the next tick continues from this value.
                VEL.put(d, v);
                d.m_20256_(v);
            }
        }
        for (Entity d : dead) {
            if (d.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123769_, d.m_20185_(), d.m_20186_(), d.m_20189_(), 6, 0.1, 0.1, 0.1, 0.05);
            d.m_146870_();
        }
    }

    /** Whether this player is aiming a gun. Via TACZ's IGunOperator, reflectively. */
    static Method fromLiving, isAiming;
    static boolean aiming(Player p) {
        try {
            if (fromLiving == null) {
                Class<?> op = Class.forName("com.tacz.guns.api.entity.IGunOperator");
                fromLiving = op.getMethod("fromLivingEntity", net.minecraft.world.entity.LivingEntity.class);
                isAiming = op.getMethod("getSynIsAiming");
            }
            // Any failure, including TACZ being absent, counts as not aiming.
            return (Boolean) isAiming.invoke(fromLiving.invoke(null, p));
        } catch (Throwable t) { return false; }
    }

    /** UPR-17: while you aim the rifle, you get night vision. */
    static void scopeVision(ServerPlayer p) {
        ItemStack held = p.m_21205_();
        boolean on = held.m_41782_() && "deeparms:upr17".equals(held.m_41783_().m_128461_("GunId"))
                && aiming(p);
        if (on) {
            MobEffectInstance cur = p.m_21124_(MobEffects.f_19611_);
            // The 260-tick effect is renewed once under 220 remain, about every 40 ticks while
            // aiming.
            if (cur == null || cur.m_19557_() < 220)   // refresh before it runs low
                p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, true, false, false));
            NV.add(p.m_20148_());
        } else if (NV.remove(p.m_20148_())) {
            // Only remove a short, ambient effect like the one the scope gives.
            MobEffectInstance cur = p.m_21124_(MobEffects.f_19611_);
            // Night vision longer than 260 ticks or not ambient is left in place, though the
            // player still leaves NV.
            if (cur != null && cur.m_19557_() <= 260 && cur.m_19571_())
                p.m_21195_(MobEffects.f_19611_);
        }
    }

    static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        scopeVision(p);
        // Once a second, swap legacy items in the inventory for their replacements.
        if (p.f_19797_ % 20 != 7) return;
        net.minecraft.world.entity.player.Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            ItemStack replacement = convert(s);
            if (replacement != null) inv.m_6836_(i, replacement);
        }
    }

    /** A gun or ammo item we used to ship → its TACZ-backed replacement, or null to leave it alone. */
    public static ItemStack convert(ItemStack s) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // Only items in the thermal68 namespace convert, and a gun mapping wins over an ammo
        // mapping.
        if (id == null || !"thermal68".equals(id.m_135827_())) return null;
        String gunId = GUNS.get(id.m_135815_());
        String ammoId = AMMO.get(id.m_135815_());
        if (gunId != null) {
            ItemStack out = gun(gunId);
            return out.m_41619_() ? null : out;
        }
        if (ammoId != null) {
            // The legacy stack's count is kept.
            ItemStack out = ammo(ammoId, s.m_41613_());
            return out.m_41619_() ? null : out;
        }
        return null;
    }

    /**
     * Map.of throws on a duplicate key and takes at most ten pairs.
     */
    static final Map<String, String> GUNS = Map.of(
            "spear_pistol", "spear_pistol",
            "spp1", "spp1",
            "p11", "p11",
            "harpoon_gun", "harpoon_gun",
            "aps", "aps",
            "ads", "ads",
            "upr17", "upr17",
            "lal", "lal"
    );

    /**
     * All three legacy LAL darts map to the one lal_dart. This map holds nine pairs, one under
     * Map.of's limit.
     */
    static final Map<String, String> AMMO = Map.of(
            "sps_cartridge", "sps_cartridge",
            "p11_cartridge", "p11_cartridge",
            "harpoon", "harpoon",
            "mps_dart", "mps_dart",
            "psp_round", "psp_round",
            "gyrojet_round", "gyrojet_round",
            "lal_dart", "lal_dart",
            "lal_dart_light", "lal_dart",
            "lal_dart_heavy", "lal_dart"
    );

    /** The guns that hold the trigger: the APS and the ADS. Everything else is semi-auto. */
    static final Set<String> AUTO = Set.of("aps", "ads");

    /** TACZ's bullet entity class. */
    static final String BULLET = "com.tacz.guns.entity.EntityKineticBullet";
    static Class<?> bulletClass;
    static Method bulletGunId;
    static boolean bulletMissing;

    /** Finds TACZ's bullet class in the entity's class hierarchy; resolved once. */
    static boolean isBullet(Entity e) {
        // Once found, the class is checked with isInstance. Once found without getGunId, every
        // later call returns false.
        if (bulletClass != null) return bulletClass.isInstance(e);
        if (bulletMissing) return false;
        // The walk stops before Entity, so only subclasses are checked.
        for (Class<?> c = e.getClass(); c != null && c != Entity.class; c = c.getSuperclass()) {
            if (!BULLET.equals(c.getName())) continue;
            try {
                bulletGunId = c.getMethod("getGunId");
                bulletClass = c;
                return true;
            } catch (Throwable t) {
                bulletMissing = true;
                DeepArms68.LOGGER.warn("68 Deep Arms: this TACZ's bullets have no getGunId(); darts won't die out of water");
                return false;
            }
        }
        return false;
    }

    /** True for our darts in flight. */
    public static boolean ourDart(Entity e) {
        if (e == null || !isBullet(e)) return false;
        // bulletGunId is set by the isBullet call above.
        try { return ours((ResourceLocation) bulletGunId.invoke(e)); }
        catch (Throwable t) { return false; }
    }

    /** Whether any of our darts is within r of a point. */
    public static boolean dartNear(Level level, Vec3 at, double r) {
        synchronized (DARTS) {
            for (Entity d : DARTS)
                if (d.m_9236_() == level && d.m_20182_().m_82557_(at) <= r * r) return true;
        }
        return false;
    }

    /** A TACZ gun stack with our GunId. */
    public static ItemStack gun(String id) {
        net.minecraft.world.item.Item item =
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "modern_kinetic_gun"));
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item);
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        // The deeparms: prefix is what both ours checks look for.
        tag.m_128359_("GunId", "deeparms:" + id);
        tag.m_128359_("GunFireMode", AUTO.contains(id) ? "AUTO" : "SEMI");
        return stack;
    }

    /** A stack of one of our TACZ ammo items, with the right AmmoId. */
    public static ItemStack ammo(String id, int count) {
        net.minecraft.world.item.Item item =
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "ammo"));
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        stack.m_41784_().m_128359_("AmmoId", "deeparms:" + id);
        return stack;
    }

    /** The item paths of every legacy gun and ammo item. */
    public static java.util.Set<String> legacyIds() {
        // A fresh mutable set, so callers can change it without touching GUNS or AMMO.
        java.util.Set<String> s = new java.util.HashSet<>(GUNS.keySet());
        s.addAll(AMMO.keySet());
        return s;
    }
}
