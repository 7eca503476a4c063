/*
 * Adjusts boomerangs from an optional mod reached only through reflection. It scales their item
 * value in Item's f_41371_ field once at common setup, and applies two registered enchantments
 * when a thrown boomerang entity joins a server level. init resolves the mod's classes, a method
 * and a field on first use and leaves them null when the mod is absent; callers check the resolved
 * classes before using them. The BOOMERANG enchantment category tests items with isBoomerang, so
 * both enchantments are limited to items of the resolved boomerang class. register must be given
 * the mod event bus so the deferred enchantment entries and the setup listener are attached.
 */
package com.lk.nights68;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Spartan Weaponry boomerang tweaks: multiplies their durability and registers the
 * "Quick Throw" and "Far Flight" enchantments.
 */
public final class Boomerangs {
    /**
     * Factor applied to the f_41371_ value: 250 becomes Math.round(625.0) = 625.
     */
    public static final double DURABILITY = 2.5;
    private static final DeferredRegister<Enchantment> ENCHANTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "nights68");

    /**
     * These stay null when the mod is missing or a lookup fails; tried limits init to one attempt.
     */
    private static Class<?> boomerangItem, boomerangEntity;
    private static Method weaponItem, setReturn;
    private static Field maxDistance;
    private static boolean tried;

    /**
     * The category's item test is isBoomerang, which runs init on first use.
     */
    public static final EnchantmentCategory BOOMERANG = EnchantmentCategory.create("NIGHTS68_BOOMERANG", Boomerangs::isBoomerang);

    /** The boomerang is thrown faster. */
    public static final RegistryObject<Enchantment> QUICK_THROW =
        ENCHANTS.register("quick_throw", () -> new Simple(Enchantment.Rarity.UNCOMMON, 3));

    /** The boomerang flies further out before it turns for home. */
    public static final RegistryObject<Enchantment> FAR_FLIGHT =
        ENCHANTS.register("far_flight", () -> new Simple(Enchantment.Rarity.UNCOMMON, 3));

    private Boomerangs() {}

    private static final class Simple extends Enchantment {
        private final int max;
        Simple(Rarity r, int max) {
            super(r, BOOMERANG, new EquipmentSlot[]{ EquipmentSlot.MAINHAND });
            this.max = max;
        }
        @Override public int m_6586_() { return max; }
        /**
         * Gives 8, 17 and 26 for levels 1 to 3; m_6175_ adds 20 to these, giving 28, 37 and 46.
         */
        @Override public int m_6183_(int level) { return 8 + (level - 1) * 9; }
        @Override public int m_6175_(int level) { return m_6183_(level) + 20; }
    }

    /** Registers the enchantments and hooks durability tuning. */
    public static void register(IEventBus modBus) {
        ENCHANTS.register(modBus);
        // enqueueWork runs the registry walk on the main thread rather than on the parallel setup
        // thread.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(Boomerangs::durability));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, Boomerangs::onJoin);
    }

    /** Resolve Spartan Weaponry members reflectively. */
    private static void init() {
        if (tried) return;
        tried = true;
        // Without the mod loaded, every resolved member stays null and the boomerang features stay
        // off.
        if (!ModList.get().isLoaded("spartanweaponry")) return;
        try {
            boomerangItem = Class.forName("com.oblivioussp.spartanweaponry.item.BoomerangItem");
            boomerangEntity = Class.forName("com.oblivioussp.spartanweaponry.entity.projectile.BoomerangEntity");
            weaponItem = Class.forName("com.oblivioussp.spartanweaponry.entity.projectile.ThrowingWeaponEntity").getMethod("getWeaponItem");
            setReturn = boomerangEntity.getMethod("setDistanceToReturn", double.class);
            maxDistance = boomerangEntity.getDeclaredField("maxDistance");
            maxDistance.setAccessible(true);
        } catch (Throwable t) {
            // The warning is logged only when the item class itself was not found; if a later
            // lookup fails, the classes found so far stay set.
            if (boomerangItem == null) Nights68.LOGGER.warn("68 Nights: Spartan Weaponry boomerangs not found ({})", t.toString());
        }
    }

    public static boolean isBoomerang(Item item) {
        init();
        return boomerangItem != null && boomerangItem.isInstance(item);
    }

    public static int quickThrow(ItemStack s) {
        // Returns 0 for an empty stack or a non-boomerang, otherwise the Quick Throw level.
        return !s.m_41619_() && isBoomerang(s.m_41720_()) ? s.getEnchantmentLevel(QUICK_THROW.get()) : 0;
    }

    /** Multiply each boomerang's durability. */
    private static void durability() {
        init();
        if (boomerangItem == null) return;
        try {
            Field f = ObfuscationReflectionHelper.findField(Item.class, "f_41371_");
            f.setAccessible(true);
            int n = 0;
            for (Item item : ForgeRegistries.ITEMS) {
                if (!boomerangItem.isInstance(item)) continue;
                int d = f.getInt(item);
                // Only positive values are scaled, and n counts them for the log line.
                if (d > 0) { f.setInt(item, (int) Math.round(d * DURABILITY)); n++; }
            }
            Nights68.LOGGER.info("68 Nights: {} boomerangs last {}x longer", n, DURABILITY);
        } catch (Throwable t) {
            Nights68.LOGGER.warn("68 Nights: couldn't change boomerang durability ({})", t.toString());
        }
    }

    /** As the boomerang materialises: speed the throw by "Quick Throw" and lengthen the "Far Flight" leg. */
    private static void onJoin(EntityJoinLevelEvent e) {
        // Client-side levels (m_5776_) and entities loaded from disk are skipped, so the boost
        // applies once at spawn rather than again on every reload.
        if (e.getLevel().m_5776_() || e.loadedFromDisk()) return;
        Entity ent = e.getEntity();
        init();
        if (boomerangEntity == null || !boomerangEntity.isInstance(ent) || !(ent instanceof Projectile proj)) return;
        try {
            ItemStack s = (ItemStack) weaponItem.invoke(ent);
            if (s == null || s.m_41619_()) return;
            int quick = s.getEnchantmentLevel(QUICK_THROW.get());
            int far = s.getEnchantmentLevel(FAR_FLIGHT.get());
            if (quick > 0) {
                Vec3 v = proj.m_20184_();
                double speed = v.m_82553_();
                // Any Quick Throw level adds 20% to speed, capped at 3.9: 2.0 becomes 2.4 and 3.5
                // becomes 3.9. Scaling by new over old keeps the direction, and near-zero speeds
                // are skipped to avoid dividing by almost nothing.
                if (speed > 1.0E-4) proj.m_20256_(v.m_82490_(Math.min(3.9, speed * 1.2) / speed));
            }
            // Return distance grows by 25% per Far Flight level from maxDistance: level 2 on 16.0
            // gives 24.0.
            if (far > 0) setReturn.invoke(ent, maxDistance.getDouble(ent) * (1.0 + 0.25 * far));
        } catch (Throwable t) { /* reflection failures are ignored */ }
    }
}
