/*
 * Declares the mod's items, entity types and sounds as deferred registry entries under the
 * electrical68 namespace, and supplies the creative-tab listing for them. Static initialization
 * runs top to bottom, so ITEMS, ENTITIES and SOUNDS exist before any entry is registered. The
 * power tool loop in the static block adds its 36 items between the image tubes and the boat
 * anchor. register must be called with the mod event bus so the three DeferredRegisters attach and
 * the helper classes add their own listeners. fillTab later reads every entry back through get(),
 * so it depends on registration having completed.
 */
package com.lk.electrical68.gear;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/** Gameplay gear: items, entities and sounds. */
public final class Gear {
    /**
     * All three registers share the electrical68 namespace, which also prefixes the entity names
     * and sound locations built further down.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "electrical68");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "electrical68");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "electrical68");

    public static final RegistryObject<Item> CONCRETE_SPRINKLER = ITEMS.register("concrete_sprinkler",
            () -> new ConcreteSprinklerItem(new Item.Properties()));

    public static final RegistryObject<Item> STIM_PISTOL = ITEMS.register("stim_pistol",
            () -> new StimPistolItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * The ammo item is an anonymous Item subclass whose override adds two fixed lines, grey then
     * light purple, to the list it is given.
     */
    public static final RegistryObject<Item> STIM_DART = ITEMS.register("stim_dart",
            () -> new Item(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
                    tip.add(Component.m_237113_("Stim Pistol ammo: one dart, one stim").m_130940_(ChatFormatting.GRAY));
                    tip.add(Component.m_237113_("Regeneration I for 7 seconds").m_130940_(ChatFormatting.LIGHT_PURPLE));
                }
            });

    public static final RegistryObject<Item> CLIMBING_PICK = ITEMS.register("climbing_pick",
            () -> new ClimbingPickItem(new Item.Properties().m_41503_(600)));

    public static final RegistryObject<Item> GRAPPLING_HOOK = ITEMS.register("grappling_hook",
            () -> new GrapplingHookItem(new Item.Properties().m_41503_(256)));

    public static final RegistryObject<Item> CIVILIAN_TUBE = ITEMS.register("civilian_image_tube",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> MILITARY_TUBE = ITEMS.register("military_image_tube",
            () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> PROFESSIONAL_TUBE = ITEMS.register("professional_image_tube",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    // Power tools: one item per power source, kind and tier.
    static final String[] TIER_NAMES = {"wood", "stone", "iron", "gold", "diamond", "netherite"};
    /**
     * The loop below indexes TIER_NAMES and TIERS together and bounds itself on TIERS.length, so
     * both arrays must keep the same length and order; index 3 is gold, which the gas cutoff
     * depends on.
     */
    static final Tier[] TIERS = {Tiers.WOOD, Tiers.STONE, Tiers.IRON, Tiers.GOLD, Tiers.DIAMOND, Tiers.NETHERITE};

    /**
     * Filled once by the static block and returned as-is by drills(); its order is the order the
     * tools appear in the creative tab.
     */
    private static final List<RegistryObject<Item>> POWER_TOOLS = new ArrayList<>();

    static {
        // Three nested loops give 2 power sources × 3 kinds × 6 tiers = 36 registrations; the
        // switch below covers each Kind constant with no default, so a new constant will not
        // compile until it is given a suffix.
        for (boolean lepton : new boolean[]{false, true}) {
            for (PowerToolItem.Kind kind : PowerToolItem.Kind.values()) {
                for (int tier = 0; tier < TIERS.length; tier++) {
                    final String suffix = switch (kind) {
                        case DRILL -> "_drill";
                        case CHAINSAW -> "_chainsaw";
                        case HAMMER -> "_hammer_drill";
                    };
                    // Copies go into final locals because the supplier lambda runs later, at
                    // registry time, and can only capture effectively final values, which the loop
                    // counter tier is not.
                    final Tier material = TIERS[tier];
                    // Tiers 3, 4 and 5 (gold, diamond, netherite) get true; tiers 0 to 2 get
                    // false.
                    final boolean gasOnHigher = tier >= 3;  // gold and up run on gas
                    // Example: lepton true, HAMMER, tier 4 gives electric_diamond_hammer_drill;
                    // with lepton false the prefix is empty and the id is diamond_hammer_drill.
                    final String id = (lepton ? "electric_" : "") + TIER_NAMES[tier] + suffix;
                    POWER_TOOLS.add(ITEMS.register(id, () -> new PowerToolItem(kind, material, gasOnHigher, lepton,
                            // netherite tools don't burn
                            material == Tiers.NETHERITE ? new Item.Properties().m_41486_() : new Item.Properties())));
                }
            }
        }
    }

    /**
     * Covers chainsaws and hammer drills as well as drills: all 36 tools, plain before electric,
     * then in Kind order, then wood to netherite.
     */
    public static List<RegistryObject<Item>> drills() {
        return POWER_TOOLS;
    }

    public static final RegistryObject<Item> BOAT_ANCHOR = ITEMS.register("boat_anchor",
            () -> new BoatAnchorItem(new Item.Properties().m_41487_(1)));

    /**
     * Each piece goes through armor(), which pairs a ReinforcedArmor material with a slot; the id
     * string is passed separately and is not built from the two.
     */
    public static final RegistryObject<Item> REINFORCED_IRON_HELMET = armor("reinforced_iron_helmet", ReinforcedArmor.IRON, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> REINFORCED_IRON_CHESTPLATE = armor("reinforced_iron_chestplate", ReinforcedArmor.IRON, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> REINFORCED_IRON_LEGGINGS = armor("reinforced_iron_leggings", ReinforcedArmor.IRON, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> REINFORCED_IRON_BOOTS = armor("reinforced_iron_boots", ReinforcedArmor.IRON, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> REINFORCED_COPPER_HELMET = armor("reinforced_copper_helmet", ReinforcedArmor.COPPER, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> REINFORCED_COPPER_CHESTPLATE = armor("reinforced_copper_chestplate", ReinforcedArmor.COPPER, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> REINFORCED_COPPER_LEGGINGS = armor("reinforced_copper_leggings", ReinforcedArmor.COPPER, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> REINFORCED_COPPER_BOOTS = armor("reinforced_copper_boots", ReinforcedArmor.COPPER, ArmorItem.Type.BOOTS);

    /**
     * The name given to m_20712_ repeats the namespace and the register key, so the two must be
     * changed together.
     */
    public static final RegistryObject<EntityType<StimDart>> STIM_DART_ENTITY = ENTITIES.register("stim_dart",
            () -> EntityType.Builder.<StimDart>m_20704_(StimDart::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f).m_20702_(6).m_20717_(2)
                    .m_20712_("electrical68:stim_dart"));

    public static final RegistryObject<EntityType<GrappleHook>> GRAPPLE_HOOK = ENTITIES.register("grapple_hook",
            () -> EntityType.Builder.<GrappleHook>m_20704_(GrappleHook::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f).m_20702_(8).m_20717_(1)
                    .m_20716_().m_20712_("electrical68:grapple_hook"));

    /**
     * Each sound's registry id doubles as the path of its ResourceLocation, via sound().
     */
    public static final RegistryObject<SoundEvent> SND_STIM_SHOT = sound("stim_shot");
    public static final RegistryObject<SoundEvent> SND_STIM_HIT = sound("stim_hit");
    public static final RegistryObject<SoundEvent> SND_STIM_DRY = sound("stim_dry");
    public static final RegistryObject<SoundEvent> SND_GRAPPLE_FIRE = sound("grapple_fire");
    public static final RegistryObject<SoundEvent> SND_GRAPPLE_LATCH = sound("grapple_latch");
    public static final RegistryObject<SoundEvent> SND_CLIMB_PICK = sound("climb_pick");
    public static final RegistryObject<SoundEvent> SND_GRAPPLE_REEL = sound("grapple_reel");
    public static final RegistryObject<SoundEvent> SND_ANCHOR_DROP = sound("anchor_drop");
    public static final RegistryObject<SoundEvent> SND_ANCHOR_RAISE = sound("anchor_raise");

    private Gear() {}

    /**
     * Only the supplier is built here; the ArmorItem itself is created when the registry fires,
     * not when the field initializes.
     */
    private static RegistryObject<Item> armor(String id, ReinforcedArmor material, ArmorItem.Type slot) {
        return ITEMS.register(id, () -> new ArmorItem(material, slot, new Item.Properties()));
    }

    /**
     * Registry name and location use the same id, so stim_shot registers as
     * electrical68:stim_shot.
     */
    private static RegistryObject<SoundEvent> sound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("electrical68", id)));
    }

    /**
     * Attaches the three DeferredRegisters to the mod bus, then lets Climbing, GrappleHook,
     * Anchors and PowerToolItem add their listeners; only Anchors receives the mod bus.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        SOUNDS.register(modBus);
        Climbing.register();
        GrappleHook.register();
        Anchors.register(modBus);
        PowerToolItem.register();
    }

    /**
     * Adds entries in a fixed order: the single gear items, every power tool in drills() order,
     * the three image tubes, then iron armor before copper.
     */
    public static void fillTab(CreativeModeTab.Output output) {
        output.m_246326_(STIM_PISTOL.get());
        output.m_246326_(CONCRETE_SPRINKLER.get());
        output.m_246326_(STIM_DART.get());
        output.m_246326_(CLIMBING_PICK.get());
        output.m_246326_(GRAPPLING_HOOK.get());
        output.m_246326_(BOAT_ANCHOR.get());
        for (RegistryObject<Item> drill : drills()) {
            output.m_246326_(drill.get());
        }
        output.m_246326_(CIVILIAN_TUBE.get());
        output.m_246326_(MILITARY_TUBE.get());
        output.m_246326_(PROFESSIONAL_TUBE.get());
        for (RegistryObject<Item> piece : List.of(REINFORCED_IRON_HELMET, REINFORCED_IRON_CHESTPLATE,
                REINFORCED_IRON_LEGGINGS, REINFORCED_IRON_BOOTS, REINFORCED_COPPER_HELMET,
                REINFORCED_COPPER_CHESTPLATE, REINFORCED_COPPER_LEGGINGS, REINFORCED_COPPER_BOOTS)) {
            output.m_246326_(piece.get());
        }
    }
}
