/*
 * Declares the mod's items, enchantments, menu types, recipe serializer and creative tab as
 * deferred registry entries, plus a key for a shock damage type. Each item goes through item(),
 * which registers it with ITEMS and appends it to ALL. The creative tab fills itself from ALL, so
 * every item declared that way appears in the tab in declaration order. Nothing is registered
 * until register(IEventBus) attaches the five deferred registers to the event bus. The
 * RegistryObject fields can be referenced earlier, but they resolve only after that registration
 * runs.
 */
package com.lk.locks68;

import com.lk.locks68.item.KeyItem;
import com.lk.locks68.item.KeyRingItem;
import com.lk.locks68.item.LockItem;
import com.lk.locks68.item.LockPickItem;
import com.lk.locks68.item.MasterKeyItem;
import com.lk.locks68.menu.KeyRingMenu;
import com.lk.locks68.menu.LockPickingMenu;
import com.lk.locks68.recipe.CloningRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder only; the private constructor blocks instances.
 */
public final class LocksRegistry {
    private LocksRegistry() {}

    public static final String MODID = "locks68";

    /**
     * Every register is created with MODID, so entries get ids such as locks68:wood_lock.
     */
    public static final DeferredRegister<net.minecraft.world.item.Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, MODID);
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    /**
     * item() fills this list during static initialization, so its order matches field declaration
     * order. It must stay declared above SPRING: static fields initialize top to bottom, and if
     * the list were still null when item() first ran, it would throw NullPointerException. The TAB
     * lambda reads it only when the tab's contents are built, by which point every item field has
     * been added.
     */
    public static final java.util.List<RegistryObject<Item>> ALL = new java.util.ArrayList<>();

    /**
     * Only a key naming locks68:shock in the damage type registry; none of the deferred registers
     * here registers a matching entry.
     */
    public static final ResourceKey<DamageType> SHOCK = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation(MODID, "shock"));

    /* ---- components ---- */
    public static final RegistryObject<Item> SPRING = item("spring", () -> new Item(new Item.Properties()));
    /**
     * Crafting components are plain Items with default properties and no behaviour of their own.
     */
    public static final RegistryObject<Item> WOOD_LOCK_MECHANISM = item("wood_lock_mechanism",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> IRON_LOCK_MECHANISM = item("iron_lock_mechanism",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> STEEL_LOCK_MECHANISM = item("steel_lock_mechanism",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> KEY_BLANK = item("key_blank",
            () -> new Item(new Item.Properties()));

    /* ---- locks ---- */
    public static final RegistryObject<Item> WOOD_LOCK    = item("wood_lock",    () -> new LockItem("wood", 5, 15, 4f, new Item.Properties()));
    /**
     * Each LockItem takes a material name and three numeric settings. Diamond pairs the highest
     * first and last values (11 and 100f) with the lowest middle one (10).
     */
    public static final RegistryObject<Item> COPPER_LOCK  = item("copper_lock",  () -> new LockItem("copper", 6, 13, 8f, new Item.Properties()));
    public static final RegistryObject<Item> IRON_LOCK    = item("iron_lock",    () -> new LockItem("iron", 7, 14, 12f, new Item.Properties()));
    public static final RegistryObject<Item> STEEL_LOCK   = item("steel_lock",   () -> new LockItem("steel", 9, 12, 20f, new Item.Properties()));
    public static final RegistryObject<Item> GOLD_LOCK    = item("gold_lock",    () -> new LockItem("gold", 6, 22, 6f, new Item.Properties()));
    public static final RegistryObject<Item> DIAMOND_LOCK = item("diamond_lock", () -> new LockItem("diamond", 11, 10, 100f, new Item.Properties()));

    /* ---- keys ---- */
    public static final RegistryObject<Item> KEY        = item("key", () -> new KeyItem(new Item.Properties()));
    public static final RegistryObject<Item> MASTER_KEY = item("master_key", () -> new MasterKeyItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> KEY_RING   = item("key_ring",   () -> new KeyRingItem(new Item.Properties()));

    /* ---- lock picks ---- */
    public static final RegistryObject<Item> WOOD_LOCK_PICK    = item("wood_lock_pick",    () -> new LockPickItem("wood",    0.20f, new Item.Properties()));
    /**
     * Lock picks differ only by material and the float passed to LockPickItem. It runs from 0.20
     * for wood up to 0.85 for diamond, and gold's 0.25 sits between wood and copper.
     */
    public static final RegistryObject<Item> COPPER_LOCK_PICK  = item("copper_lock_pick",  () -> new LockPickItem("copper",  0.28f, new Item.Properties()));
    public static final RegistryObject<Item> IRON_LOCK_PICK    = item("iron_lock_pick",    () -> new LockPickItem("iron",    0.35f, new Item.Properties()));
    public static final RegistryObject<Item> STEEL_LOCK_PICK   = item("steel_lock_pick",   () -> new LockPickItem("steel",   0.70f, new Item.Properties()));
    public static final RegistryObject<Item> GOLD_LOCK_PICK    = item("gold_lock_pick",    () -> new LockPickItem("gold",    0.25f, new Item.Properties()));
    public static final RegistryObject<Item> DIAMOND_LOCK_PICK = item("diamond_lock_pick", () -> new LockPickItem("diamond", 0.85f, new Item.Properties()));

    /* ---- enchantments ---- */
    public static final RegistryObject<Enchantment> SHOCKING = ENCHANTMENTS.register("shocking",
            () -> new LockEnchantment(Enchantment.Rarity.UNCOMMON, 5, 2, 9, 30, 0));
    /**
     * All three enchantments are LockEnchantment instances that differ only in rarity and their
     * five integer arguments. STURDY alone has a zero fifth argument and a nonzero sixth.
     */
    public static final RegistryObject<Enchantment> STURDY = ENCHANTMENTS.register("sturdy",
            () -> new LockEnchantment(Enchantment.Rarity.RARE, 3, 5, 15, 0, 50));
    public static final RegistryObject<Enchantment> COMPLEXITY = ENCHANTMENTS.register("complexity",
            () -> new LockEnchantment(Enchantment.Rarity.VERY_RARE, 3, 17, 10, 15, 0));

    /* ---- menus ---- */
    public static final RegistryObject<MenuType<LockPickingMenu>> LOCK_PICKING_MENU =
            MENUS.register("lock_picking", () -> IForgeMenuType.create(LockPickingMenu::new));
    /**
     * IForgeMenuType.create wraps a factory that also receives the extra buffer data sent when the
     * menu opens. KeyRingMenu and LockPickingMenu therefore each need a constructor taking the
     * window id, the inventory and that buffer.
     */
    public static final RegistryObject<MenuType<KeyRingMenu>> KEY_RING_MENU =
            MENUS.register("key_ring", () -> IForgeMenuType.create(KeyRingMenu::new));

    /* ---- recipes ---- */
    public static final RegistryObject<RecipeSerializer<CloningRecipe>> CLONING =
            SERIALIZERS.register("cloning", CloningRecipe.Serializer::new);

    /* ---- tab ---- */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("locks", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.locks68"))
            .m_257737_(() -> new ItemStack(IRON_LOCK.get()))
            .m_257501_((p, out) -> { for (RegistryObject<Item> i : ALL) out.m_246326_(i.get()); })
            .m_257652_());

    /**
     * Registers the supplier under name and records the RegistryObject in ALL. The supplier itself
     * runs later, when the item registry fires, not here.
     */
    private static RegistryObject<Item> item(String name, java.util.function.Supplier<Item> s) {
        RegistryObject<Item> r = ITEMS.register(name, s);
        ALL.add(r);
        return r;
    }

    /**
     * Call this once with the mod event bus during mod construction, and each DeferredRegister
     * then adds its entries when its registry's registration event fires. If a register is left
     * out here, its RegistryObjects never resolve.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENCHANTMENTS.register(bus);
        MENUS.register(bus);
        SERIALIZERS.register(bus);
        TABS.register(bus);
    }
}
