package com.lk.deeparms68;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bows and crossbows on TACZ, plus the arrow types for them.
 */
public final class Archery {
    private Archery() {}
    /**
     * Our gun and ammo ids all sit under this namespace; every check matches the prefix NS + ":",
     * so an id like "archery68x:bow" is not ours.
     */
    public static final String NS = "archery68";

    /** The three arrow types you can carry. */
    public static final List<String> ARROWS = List.of("wooden_arrow", "stone_arrow", "metal_arrow");

    /** Damage multiplier per arrow type. */
    static final Map<String, Float> DAMAGE = Map.of(
        "wooden_arrow", 0.75f, "stone_arrow", 1.0f, "metal_arrow", 1.25f);
    /** Chance per arrow type that it drops back after hitting a block. */
    static final Map<String, Float> KEEP = Map.of(
        "wooden_arrow", 0.45f, "stone_arrow", 0.60f, "metal_arrow", 0.75f);

    /** Arrow type of each of our bolts in flight, so the right damage is known when it lands. */
    static final Map<Entity, String> FLYING =
        Collections.synchronizedMap(new WeakHashMap<>());

    /** Hooks the TACZ and Forge events. */
    static void init() {
        // TACZ events are bound by class name through TaczBridge, so each handler takes a plain
        // Event and reads its getters reflectively.
        TaczBridge.listen("com.tacz.guns.api.event.common.GunShootEvent", Archery::onShoot);
        TaczBridge.listen("com.tacz.guns.api.event.common.GunFireSelectEvent", Archery::onFireSelect);
        TaczBridge.listen("com.tacz.guns.api.event.common.GunFinishReloadEvent", Archery::onReloaded);
        TaczBridge.listen("com.tacz.guns.api.event.common.EntityHurtByGunEvent$Pre", Archery::onHurt);
        TaczBridge.listen("com.tacz.guns.api.event.server.AmmoHitBlockEvent", Archery::onHitBlock);
        MinecraftForge.EVENT_BUS.addListener(Archery::onJoin);
        MinecraftForge.EVENT_BUS.addListener(Archery::onPlayerTick);
    }

    /** -------- which of ours this gun/ammo is, and which arrow -------- */

    public static boolean ours(ItemStack gun) {
        // The tag check has to come before the GunId read that follows it.
        return gun != null && gun.m_41782_()
            && gun.m_41783_().m_128461_("GunId").startsWith(NS + ":");
    }

    /**
     * Gun ids that get the draw check in onShoot; our crossbows fire at any aim progress.
     */
    static final Set<String> BOWS =
        Set.of("crude_bow", "bow", "compound_bow");
    /** Max shots per gun id. */
    public static final Map<String, Integer> DURABILITY = Map.of(
        "crude_bow", 250, "bow", 650, "compound_bow", 8500,
        "crude_crossbow", 650, "crossbow", 2000, "compound_crossbow", 6500);

    /**
     * Gun id without the namespace, e.g. "archery68:bow" -> "bow". Null, untagged or foreign guns
     * give "", which no map or set here contains.
     */
    static String idOf(ItemStack gun) {
        String id = gun != null && gun.m_41782_() ? gun.m_41783_().m_128461_("GunId") : "";
        return id.startsWith(NS + ":") ? id.substring(NS.length() + 1) : "";
    }

    /** Shots the gun is worth, or 0 if it isn't one of ours. */
    public static int maxShots(ItemStack gun) {
        return DURABILITY.getOrDefault(idOf(gun), 0);
    }

    static boolean isBow(ItemStack gun) {
        return BOWS.contains(idOf(gun));
    }

    /**
     * Returns "" rather than null, so callers can call startsWith on the result without a null
     * check.
     */
    static String ammoId(ItemStack stack) {
        return stack != null && stack.m_41782_() ? stack.m_41783_().m_128461_("AmmoId") : "";
    }

    /** The arrow type a stack is, or null if it isn't one of ours. */
    static String arrowOf(ItemStack stack) {
        // e.g. "archery68:metal_arrow" -> "metal_arrow". An unknown name inside our namespace also
        // gives null.
        String id = ammoId(stack);
        if (!id.startsWith(NS + ":")) return null;
        String name = id.substring(NS.length() + 1);
        return ARROWS.contains(name) ? name : null;
    }

    /** Which arrow a bow/crossbow slings: `Arrow68` when it names a known arrow, else stone. */
    public static String chosen(ItemStack gun) {
        // An unset or unknown Arrow68 falls back to stone, so a fresh gun from gun() slings stone
        // arrows.
        String s = gun.m_41782_() ? gun.m_41783_().m_128461_("Arrow68") : "";
        return ARROWS.contains(s) ? s : "stone_arrow";
    }

    /**
     * Does this ammo stack fit this gun? Ours match by the chosen arrow type;
     * other guns match the ammo id of their TACZ gun data.
     */
    public static boolean ammoOfGun(ItemStack gun, ItemStack ammo) {
        // Our guns ignore TACZ's ammo id. Only the currently chosen type matches, so other arrow
        // types being carried don't count.
        if (ours(gun)) {
            String a = arrowOf(ammo);
            return a != null && a.equals(chosen(gun));
        }
        String gid = gun != null && gun.m_41782_() ? gun.m_41783_().m_128461_("GunId") : "";
        String aid = ammoId(ammo);
        if (gid.isEmpty() || aid.isEmpty()) return false;
        try {
            // Each method is looked up once and cached. Any reflection failure, or an unknown gun,
            // counts as no match.
            if (gunIndex == null) gunIndex = Class.forName("com.tacz.guns.api.TimelessAPI")
                .getMethod("getCommonGunIndex", ResourceLocation.class);
            Optional<?> idx = (Optional<?>) gunIndex.invoke(null, new ResourceLocation(gid));
            if (idx.isEmpty()) return false;
            Object data = idx.get();
            if (gunData == null) gunData = data.getClass().getMethod("getGunData");
            Object gd = gunData.invoke(data);
            if (dataAmmo == null) dataAmmo = gd.getClass().getMethod("getAmmoId");
            return new ResourceLocation(aid).equals(dataAmmo.invoke(gd));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reflection caches, filled lazily on first use and null until then.
     */
    static Method gunIndex, gunData, dataAmmo, fromLiving, aimProgress, aiming;

    static Field bulletAmmo;

    /** TACZ aiming progress: 0 when not aiming, 1 when it can't be read. */
    static float aimProgress(LivingEntity e) {
        try {
            if (fromLiving == null) {
                Class<?> op = Class.forName("com.tacz.guns.api.entity.IGunOperator");
                fromLiving = op.getMethod("fromLivingEntity", LivingEntity.class);
                aimProgress = op.getMethod("getSynAimingProgress");
                aiming = op.getMethod("getSynIsAiming");
            }
            Object op = fromLiving.invoke(null, e);
            // Not aiming gives 0 whatever the progress value is. A failed lookup gives 1, so shots
            // are not cancelled when TACZ can't be read.
            if (!(boolean) aiming.invoke(op)) return 0f;
            return (float) aimProgress.invoke(op);
        } catch (Throwable t) {
            return 1f;
        }
    }

    static void onShoot(Event ev) {
        try {
            LivingEntity shooter = (LivingEntity) ev.getClass().getMethod("getShooter").invoke(ev);
            ItemStack gun = (ItemStack) ev.getClass().getMethod("getGunItemStack").invoke(ev);
            if (shooter == null || !ours(gun)) return;
            // bows only: a shot drawn less than 88% is cancelled
            if (!isBow(gun)) return;
            // e.g. progress 0.85 is cancelled and 0.88 fires. An event that can't be cancelled
            // fires regardless.
            if (aimProgress(shooter) < 0.88f && ev.isCancelable()) ev.setCanceled(true);
        } catch (Throwable ignored) {}
    }

    /**
     * Arrow types found in the inventory, each listed once, in the order of the first slot holding
     * it.
     */
    static Set<String> carried(Player player) {
        Set<String> out = new LinkedHashSet<>();
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            String a = arrowOf(inv.m_8020_(i));
            if (a != null) out.add(a);
        }
        return out;
    }

    /** Fire-mode key cycles to the next arrow type carried. */
    static void onFireSelect(Event ev) {
        try {
            LivingEntity shooter = (LivingEntity) ev.getClass().getMethod("getShooter").invoke(ev);
            ItemStack gun = (ItemStack) ev.getClass().getMethod("getGunItemStack").invoke(ev);
            if (!ours(gun)) return;
            if (ev.isCancelable()) ev.setCanceled(true); // our guns aren't modes
            // The event is cancelled on both sides, but the arrow is switched only for a server
            // player.
            if (!(shooter instanceof ServerPlayer player)) return;
            List<String> have = new ArrayList<>(carried(player));
            if (have.isEmpty()) return; // nothing to switch to
            // When the chosen type isn't carried, indexOf gives -1 and the pick is index 0. e.g.
            // have = [stone, metal] with metal chosen: i = 1, (1 + 1) % 2 = 0, so stone.
            int i = have.indexOf(chosen(gun));
            String next = have.get((i + 1) % have.size());
            gun.m_41784_().m_128359_("Arrow68", next);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11678_, SoundSource.PLAYERS, 0.5f, 1.6f);
        } catch (Throwable ignored) {}
    }

    /** Reloading remembers the arrow type that was loaded. */
    static void onReloaded(Event ev) {
        try {
            ItemStack gun = (ItemStack) ev.getClass().getMethod("getGunItemStack").invoke(ev);
            LivingEntity who = (LivingEntity) ev.getClass().getMethod("getEntity").invoke(ev);
            if (!ours(gun) || who == null || who.m_9236_().f_46443_) return;
            // Records the type at reload time. onJoin prefers it over Arrow68, so switching after
            // a reload doesn't change what fires.
            gun.m_41784_().m_128359_("Loaded68", chosen(gun));
        } catch (Throwable ignored) {}
    }

    /** Gun breaks: the stack is used up, parts scatter, with particles and sounds. */
    static void breakGun(ServerPlayer player, ItemStack held) {
        ServerLevel level = player.m_284548_();
        // Particles are spawned before the count is set to 0, so they are built from the stack
        // while it still holds the gun.
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, held.m_41777_()),
            player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 12, 0.2, 0.2, 0.2, 0.08);
        held.m_41764_(0);
        for (Item part : new Item[] { Items.f_42398_, Items.f_42401_ }) {
            ItemEntity drop = new ItemEntity(
                level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                new ItemStack(part));
            // With a random value r in [0, 1), (r - 0.5) * 0.15 gives a sideways speed within
            // ±0.075, plus 0.2 upward, so the two parts spread a little.
            drop.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.15, 0.2,
                (level.f_46441_.m_188500_() - 0.5) * 0.15);
            drop.m_32010_(20);
            level.m_7967_(drop);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12630_, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /** Breaks flagged guns, keeps the chosen arrow one that's carried, and swaps vanilla bows, crossbows and arrows for ours. */
    static void onPlayerTick(TickEvent.PlayerTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END || !(ev.player instanceof ServerPlayer player)) return;
        // guns flagged as broken scatter
        for (ItemStack hand : new ItemStack[] { player.m_21205_(), player.m_21206_() })
            if (ours(hand) && hand.m_41783_().m_128471_("Broken68")) breakGun(player, hand);
        // From here on the checks run every 10th tick only: ticks where the counter % 10 == 3.
        if (player.f_19797_ % 10 != 3) return;
        // if your held bow/crossbow's arrow type ran out, fall to one you still have
        ItemStack held = player.m_21205_();
        if (ours(held)) {
            Set<String> have = carried(player);
            // With no arrows carried the choice is left alone; otherwise it takes the first
            // carried type in inventory order.
            if (!have.isEmpty() && !have.contains(chosen(held)))
                held.m_41784_().m_128359_("Arrow68", have.iterator().next());
        }
        // Any tick with % 20 == 13 also has % 10 == 3 (13, 33, 53...), so the swap runs every 20
        // ticks.
        if (player.f_19797_ % 20 != 13) return;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            ItemStack out = null;
            if (stack.m_150930_(Items.f_42411_)) out = gun("crude_bow");
            else if (stack.m_150930_(Items.f_42717_)) out = gun("crossbow");
            else if (stack.m_150930_(Items.f_42412_)) out = arrows("stone_arrow", stack.m_41613_());
            // An empty result, when the TACZ item is missing, leaves the vanilla stack in place.
            // Arrow stacks keep their count.
            if (out != null && !out.m_41619_()) inv.m_6836_(i, out);
        }
    }

    /** One of our guns, semi-auto and unloaded. */
    public static ItemStack gun(String id) {
        // Every gun of ours is TACZ's generic gun item; the GunId tag decides which one it is.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "modern_kinetic_gun"));
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("GunId", NS + ":" + id);
        tag.m_128359_("GunFireMode", "SEMI");
        // Starts with 0 ammo, so it must be reloaded before the first shot.
        tag.m_128405_("GunCurrentAmmoCount", 0);
        return stack;
    }

    /**
     * A stack of count arrows under our namespace. id is not checked against ARROWS; returns an
     * empty stack if TACZ's ammo item is missing.
     */
    public static ItemStack arrows(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "ammo"));
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        stack.m_41784_().m_128359_("AmmoId", NS + ":" + id);
        return stack;
    }

    /** Track each of our bolts as it joins - its arrow type, and its ammo id made real. */
    static void onJoin(EntityJoinLevelEvent ev) {
        if (ev.getLevel().f_46443_ || !TaczBridge.isBullet(ev.getEntity())) return;
        Entity bullet = ev.getEntity();
        try {
            ResourceLocation gid = (ResourceLocation) TaczBridge.bulletGunId.invoke(bullet);
            // Only bolts from archery68 guns are tracked.
            if (gid == null || !NS.equals(gid.m_135827_())) return;
            if (!(bullet instanceof Projectile proj)
                || !(proj.m_19749_() instanceof LivingEntity shooter)) return;
            ItemStack gun = shooter.m_21205_();
            // prefer the type loaded at reload - it survives switching the held arrow
            String arrow = ours(gun) && gun.m_41783_().m_128441_("Loaded68")
                ? gun.m_41783_().m_128461_("Loaded68") : chosen(gun);
            // Guards against a Loaded68 value that isn't a known type.
            if (!ARROWS.contains(arrow)) arrow = "stone_arrow";
            FLYING.put(bullet, arrow);
            // write the arrow type into the bullet's ammo id field
            if (bulletAmmo == null)
                for (Class<?> c = bullet.getClass(); c != null && bulletAmmo == null; c = c.getSuperclass())
                    try { bulletAmmo = c.getDeclaredField("ammoId"); bulletAmmo.setAccessible(true); }
                    catch (NoSuchFieldException h) {}
            // e.g. ammo id becomes archery68:metal_arrow.
            if (bulletAmmo != null) bulletAmmo.set(bullet, new ResourceLocation(NS, arrow));
        } catch (Throwable t) {}
    }

    /** Scales hit damage by the bolt's arrow type. */
    static void onHurt(Event ev) {
        try {
            Entity bullet = (Entity) ev.getClass().getMethod("getBullet").invoke(ev);
            ResourceLocation gid = (ResourceLocation) ev.getClass().getMethod("getGunId").invoke(ev);
            if (gid == null || !NS.equals(gid.m_135827_()) || bullet == null) return;
            // Read, not removed: a bolt that hits several entities keeps its type until it hits a
            // block.
            String arrow = FLYING.get(bullet);
            if (arrow == null) return;
            float base = (float) ev.getClass().getMethod("getBaseAmount").invoke(ev);
            // e.g. base 8 becomes 8 * 1.25 = 10 with a metal arrow and 6 with a wooden one.
            ev.getClass().getMethod("setBaseAmount", float.class)
                .invoke(ev, base * DAMAGE.getOrDefault(arrow, 1f));
        } catch (Throwable t) {}
    }

    /** Arrows are recoverable: some drop where they hit a block, the rest break. */
    static void onHitBlock(Event ev) {
        try {
            Entity bullet = (Entity) ev.getClass().getMethod("getAmmo").invoke(ev);
            // Removed on landing. An untracked bolt returns here without any drop.
            String arrow = FLYING.remove(bullet);
            if (arrow == null || !(bullet.m_9236_() instanceof ServerLevel level)) return;
            BlockHitResult hit = (BlockHitResult) ev.getClass().getMethod("getHitResult").invoke(ev);
            Vec3 hitPos = hit.m_82450_();
            // Every tracked type is in KEEP, so they never use the 0.5 fallback.
            float keep = KEEP.getOrDefault(arrow, 0.5f);
            // e.g. a metal arrow comes back 75% of the time, a wooden one 45%.
            if (level.f_46441_.m_188501_() < keep) {
                // The drop point is pulled back from the hit point, against the bolt's travel, so
                // it doesn't spawn inside the block.
                Vec3 back = bullet.m_20184_().m_82541_().m_82490_(-0.25);
                ItemEntity drop =
                    new ItemEntity(level,
                        hitPos.f_82479_ + back.f_82479_, hitPos.f_82480_ + back.f_82480_, hitPos.f_82481_ + back.f_82481_, arrows(arrow, 1));
                drop.m_20256_(Vec3.f_82478_);
                drop.m_32010_(10);
                level.m_7967_(drop);
                level.m_6263_(null, hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_, SoundEvents.f_11685_, SoundSource.PLAYERS, 0.6f, 1.1f);
            } else {
                level.m_8767_(new ItemParticleOption(
                    ParticleTypes.f_123752_, new ItemStack(Items.f_42398_)),
                    hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_, 6, 0.05, 0.05, 0.05, 0.05);
                level.m_6263_(null, hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_, SoundEvents.f_12630_, SoundSource.PLAYERS, 0.5f, 1.6f);
            }
        } catch (Throwable t) {}
    }
}
