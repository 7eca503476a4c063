/*
 * Declares the mod's main class, which Forge constructs through the @Mod annotation. While the
 * class initializes, static DeferredRegisters collect blocks, items, a block entity type, a mob
 * effect, a loot modifier codec and a creative tab, and the constructor then attaches those
 * registers to the mod event bus. The constructor also initializes and registers the subsystems,
 * the server and client configs and the network channel, and adds listeners on the game event bus.
 * Several items exist only when the prototype_pain mod is loaded; otherwise their fields are null,
 * and the creative tab checks each one before listing it. A missing-mappings handler discards
 * magic_mushroom block and item mappings found in saved worlds.
 */
package com.lk.thermal68;

import com.lk.deeparms68.DeepArms68;
import com.lk.deeparms68.TaczBridge;
import com.lk.thermal68.body.Stamina;
import com.lk.thermal68.carry.Piggyback;
import com.lk.thermal68.client.ThermalClient;
import com.lk.thermal68.death.DeathConfig;
import com.lk.thermal68.death.DeathRules;
import com.lk.thermal68.drugs.Intoxication;
import com.lk.thermal68.drugs.Tobacco;
import com.lk.thermal68.fire.Campfires;
import com.lk.thermal68.fire.Extinguishers;
import com.lk.thermal68.fire.FireRegistry;
import com.lk.thermal68.fire.FireTools;
import com.lk.thermal68.fire.Lanterns;
import com.lk.thermal68.fire.MacawFire;
import com.lk.thermal68.fire.Torches;
import com.lk.thermal68.flora.Flora;
import com.lk.thermal68.gear.BandanaItem;
import com.lk.thermal68.gear.MobLeadItem;
import com.lk.thermal68.injury.DefibrillatorItem;
import com.lk.thermal68.injury.ExtraInjuries;
import com.lk.thermal68.injury.InjurySounds;
import com.lk.thermal68.medical.Adrenaline;
import com.lk.thermal68.medical.AdrenalineFluid;
import com.lk.thermal68.medical.Amputation;
import com.lk.thermal68.medical.AmputationSawItem;
import com.lk.thermal68.medical.Crawl;
import com.lk.thermal68.medical.CrutchItem;
import com.lk.thermal68.medical.DivingGear;
import com.lk.thermal68.medical.EarProtectionItem;
import com.lk.thermal68.medical.EarSurgeryKitItem;
import com.lk.thermal68.medical.ForcepsItem;
import com.lk.thermal68.medical.Hearing;
import com.lk.thermal68.medical.HorsetailBlock;
import com.lk.thermal68.medical.Hygiene;
import com.lk.thermal68.medical.InjuryTest;
import com.lk.thermal68.medical.LodgedBullets;
import com.lk.thermal68.medical.MedicalItems;
import com.lk.thermal68.medical.PainDurability;
import com.lk.thermal68.medical.Poison;
import com.lk.thermal68.medical.PoulticeItem;
import com.lk.thermal68.medical.RestHealing;
import com.lk.thermal68.medical.SalineBags;
import com.lk.thermal68.medical.ShowerBlock;
import com.lk.thermal68.medical.Wraps;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.room.Rooms;
import com.lk.thermal68.sea.Diving;
import com.lk.thermal68.sea.Fishing;
import com.lk.thermal68.sea.OceanWater;
import com.lk.thermal68.sea.Pressure;
import com.lk.thermal68.sea.SeaBlocks;
import com.lk.thermal68.sea.SeaFood;
import com.lk.thermal68.sea.SeaItems;
import com.lk.thermal68.sea.SeaRecipes;
import com.lk.thermal68.sea.abyss.Abyss;
import com.lk.thermal68.sea.abyss.AbyssBlocks;
import com.lk.thermal68.sea.abyss.AbyssGen;
import com.lk.thermal68.sea.abyss.Fabricator;
import com.lk.thermal68.sea.abyss.Suits;
import com.lk.thermal68.sea.deep.DeepEvents;
import com.lk.thermal68.sea.deep.DeepItems;
import com.lk.thermal68.sea.life.SeaLife;
import com.lk.thermal68.sea.sub.Subs;
import com.lk.thermal68.sea.weapons.Guns;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SandBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Mod entry point: holds the registries and wires up all subsystems.
 */
@Mod(Thermal68.MODID)
public class Thermal68 {

    public static final String MODID = "thermal68";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each DeferredRegister only collects suppliers here; nothing is constructed until the
     * constructor attaches the register to the mod bus, and Forge then calls the suppliers during
     * registration.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    /**
     * ITEMS holds this class's own items, the BlockItems for the regulator, horsetail, iron sand
     * and shower blocks, and every bandana added by bandanas().
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MODID);

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    /**
     * Declared after EFFECTS because static fields initialize in textual order; placed above it,
     * this line would call register on a still-null EFFECTS and class initialization would fail.
     */
    public static final RegistryObject<MobEffect> NECRO_DECAY =
            EFFECTS.register("necro_decay", NecroDecayEffect::new);

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    // Thermal Regulator block and its BlockEntity.
    public static final RegistryObject<Block> REGULATOR = BLOCKS.register("thermal_regulator",
            () -> new ThermalRegulatorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(3.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_).m_60999_()));
    /**
     * The supplier reads REGULATOR.get() only when block entity types are registered, which Forge
     * does after blocks, so the block already exists; the type is built from the block entity
     * constructor and that single block.
     */
    public static final RegistryObject<BlockEntityType<ThermalRegulatorBlockEntity>> REGULATOR_BE =
            BLOCK_ENTITIES.register("thermal_regulator", () -> BlockEntityType.Builder
                    .m_155273_(ThermalRegulatorBlockEntity::new, REGULATOR.get())
                    .m_58966_(null));
    /**
     * Shares the id of its block and reads the block lazily through REGULATOR.get(); that works
     * because item suppliers run after blocks are registered, and the other BlockItems below
     * follow the same pattern.
     */
    public static final RegistryObject<Item> REGULATOR_ITEM =
            ITEMS.register("thermal_regulator", () -> new BlockItem(REGULATOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> CONFIGURATOR =
            ITEMS.register("thermal_configurator", () -> new ConfiguratorItem(new Item.Properties()));

    public static final RegistryObject<Item> GRASS_CLIPPINGS =
            ITEMS.register("grass_clippings", () -> new Item(new Item.Properties()));

    // Insulation padding: grass, cooling gel, cloth, heavy fur, thermal.
    public static final RegistryObject<Item> GRASS_PADDING =
            ITEMS.register("grass_padding", () -> new PaddingItem(PaddingItem.Kind.GRASS, new Item.Properties()));
    public static final RegistryObject<Item> GEL_PADDING =
            ITEMS.register("cooling_gel_padding", () -> new PaddingItem(PaddingItem.Kind.GEL, new Item.Properties()));
    public static final RegistryObject<Item> CLOTH_PADDING =
            ITEMS.register("cloth_padding", () -> new PaddingItem(PaddingItem.Kind.CLOTH, new Item.Properties()));
    public static final RegistryObject<Item> FUR_PADDING =
            ITEMS.register("heavy_fur_padding", () -> new PaddingItem(PaddingItem.Kind.HEAVY_FUR, new Item.Properties()));
    public static final RegistryObject<Item> THERMAL_PADDING =
            ITEMS.register("thermal_padding", () -> new PaddingItem(PaddingItem.Kind.THERMAL, new Item.Properties()));

    public static final RegistryObject<Item> STETHOSCOPE =
            ITEMS.register("stethoscope", () -> new StethoscopeItem(new Item.Properties()));

    // ── Prototype-Pain integration: these items are registered only when that mod is loaded. ──
    public static final RegistryObject<Item> COMPRESSION_WRAP = ModList.get().isLoaded("prototype_pain")
            ? ITEMS.register("compression_wrap", MedicalItems::wrap) : null;
    /**
     * Like COMPRESSION_WRAP above, this is evaluated once during class initialization; without
     * prototype_pain the field stays null and nothing is registered under the id, so every use
     * must null-check, as the tab code does.
     */
    public static final RegistryObject<Item> GRASS_BANDAGE = ModList.get().isLoaded("prototype_pain")
            ? ITEMS.register("grass_bandage", MedicalItems::grassBandage) : null;
    public static final RegistryObject<Item> NEEDLE_THREAD = ModList.get().isLoaded("prototype_pain")
            ? ITEMS.register("needle_and_thread", MedicalItems::needleThread) : null;
    /**
     * NEEDLE and CRUTCH sit under the Prototype-Pain heading but are registered unconditionally,
     * so they exist and appear in the tab whether or not that mod is loaded.
     */
    public static final RegistryObject<Item> NEEDLE = ITEMS.register("needle", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CRUTCH = ITEMS.register("crutch",
            () -> new CrutchItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> FORCEPS =
            ITEMS.register("forceps", () -> new ForcepsItem(new Item.Properties()));

    // ── Ear protection; the float is the item's dampening value. ──
    public static final RegistryObject<Item> EARPLUGS =
            ITEMS.register("earplugs", () -> new EarProtectionItem(0.75F, new Item.Properties()));
    /**
     * The dampening values rise from earplugs 0.75 through earmuffs 0.9 and tactical earmuffs 0.97
     * to noise-cancelling earmuffs 1.0.
     */
    public static final RegistryObject<Item> EARMUFFS =
            ITEMS.register("earmuffs", () -> new EarProtectionItem(0.9F, new Item.Properties()));

    // One bandana per dye colour.
    public static final Map<DyeColor, RegistryObject<Item>> BANDANAS = bandanas();
    /**
     * Runs while BANDANAS is being initialized, so ITEMS has to be declared above it. Each pass's
     * lambda captures its own loop variable c, so every supplier builds a bandana of its own
     * colour, one per DyeColor value, each id prefixed "bandana_". The EnumMap keeps DyeColor
     * declaration order, which is also the order the tab lists them in.
     */
    private static Map<DyeColor, RegistryObject<Item>> bandanas() {
        Map<DyeColor, RegistryObject<Item>> m = new EnumMap<>(DyeColor.class);
        for (DyeColor c : DyeColor.values()) {
            m.put(c, ITEMS.register("bandana_" + c.m_41065_(),
                    () -> new BandanaItem(c, new Item.Properties())));
        }
        return m;
    }

    public static final RegistryObject<Item> MOB_LEAD =
            ITEMS.register("mob_lead", () -> new MobLeadItem(new Item.Properties()));

    public static final RegistryObject<Item> TACTICAL_EARMUFFS =
            ITEMS.register("tactical_earmuffs", () -> new EarProtectionItem(0.97F, new Item.Properties()));

    public static final RegistryObject<Item> NOISE_CANCELLING_EARMUFFS =
            ITEMS.register("noise_cancelling_earmuffs", () -> new EarProtectionItem(1.0F, new Item.Properties()));

    public static final RegistryObject<Item> SNOWBALL_MAKER =
            ITEMS.register("snowball_maker", () -> new SnowballMakerItem(new Item.Properties().m_41503_(128)));

    public static final RegistryObject<Block> HORSETAIL =
            BLOCKS.register("horsetail", () -> new HorsetailBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_).m_60910_().m_60966_()
                    .m_60918_(SoundType.f_56740_).m_222979_(BlockBehaviour.OffsetType.XZ)
                    .m_278166_(PushReaction.DESTROY)));
    public static final RegistryObject<Item> HORSETAIL_ITEM =
            ITEMS.register("horsetail", () -> new BlockItem(HORSETAIL.get(), new Item.Properties()));
    // Iron Sand: a falling sand block; the int is its dust colour.
    public static final RegistryObject<Block> IRON_SAND =
            BLOCKS.register("iron_sand", () -> new SandBlock(0x3A3836, BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60978_(0.6F)
                    .m_60918_(SoundType.f_56746_).m_280658_(NoteBlockInstrument.SNARE)));
    public static final RegistryObject<Item> IRON_SAND_ITEM =
            ITEMS.register("iron_sand", () -> new BlockItem(IRON_SAND.get(), new Item.Properties()));
    public static final RegistryObject<Item> HORSETAIL_POULTICE =
            ITEMS.register("horsetail_poultice", () -> new PoulticeItem(new Item.Properties().m_41487_(16)));
    /**
     * HORSETAIL_BANDAGE and NEOSPORIN follow the same prototype_pain rule; in the tab, both go
     * through PainDurability.fix before being added.
     */
    public static final RegistryObject<Item> HORSETAIL_BANDAGE = ModList.get().isLoaded("prototype_pain")
            ? ITEMS.register("horsetail_bandage", MedicalItems::horsetailBandage) : null;
    public static final RegistryObject<Item> NEOSPORIN = ModList.get().isLoaded("prototype_pain")
            ? ITEMS.register("neosporin", MedicalItems::neosporin) : null;

    public static final RegistryObject<Block> SHOWER =
            BLOCKS.register("shower", () -> new ShowerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(1.5F, 6.0F)
                    .m_60918_(SoundType.f_56743_).m_60955_()));
    public static final RegistryObject<Item> SHOWER_ITEM =
            ITEMS.register("shower", () -> new BlockItem(SHOWER.get(), new Item.Properties()));
    public static final RegistryObject<Item> GRASS_CLIPPER =
            ITEMS.register("grass_clipper", () -> new GrassClipperItem(new Item.Properties().m_41503_(238)));

    // Surgery tools and the defibrillator (Prototype-Pain only).
    public static final RegistryObject<Item> AMPUTATION_SAW = ModList.get().isLoaded("prototype_pain")
            ? ITEMS.register("amputation_saw", () -> new AmputationSawItem(new Item.Properties()))
            : null;
    /**
     * The saw, ear surgery kit and defibrillator are all null without prototype_pain, and the tab
     * checks each of them separately.
     */
    public static final RegistryObject<Item> EAR_SURGERY_KIT = ModList.get().isLoaded("prototype_pain")
            ? ITEMS.register("ear_drum_surgery_kit", () -> new EarSurgeryKitItem(new Item.Properties()))
            : null;
    public static final RegistryObject<Item> DEFIBRILLATOR = ModList.get().isLoaded("prototype_pain")
            ? ITEMS.register("defibrillator", () -> new DefibrillatorItem(new Item.Properties()))
            : null;

    /**
     * Registered as MODID:grass_clippings, the same name as the GRASS_CLIPPINGS item, which is
     * allowed because the two live in different registries; the supplier hands back the existing
     * GrassClippingsModifier.CODEC instance.
     */
    public static final RegistryObject<Codec<GrassClippingsModifier>> CLIPPINGS_LOOT =
            LOOT.register("grass_clippings", () -> GrassClippingsModifier.CODEC);

    /**
     * The builder's lambdas run only when the tab's icon and contents are built, after
     * registration, so the get() calls inside resolve; the icon is a FUR_PADDING stack. Entries
     * appear in the order they are added below, and optional items are skipped when their field is
     * null.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup." + MODID))
            .m_257737_(() -> new ItemStack(FUR_PADDING.get()))
            .m_257501_((params, out) -> {
                out.m_246326_(GRASS_CLIPPINGS.get());
                out.m_246326_(GRASS_PADDING.get());
                out.m_246326_(GEL_PADDING.get());
                out.m_246326_(CLOTH_PADDING.get());
                out.m_246326_(FUR_PADDING.get());
                out.m_246326_(THERMAL_PADDING.get());
                out.m_246326_(REGULATOR_ITEM.get());
                out.m_246326_(CONFIGURATOR.get());
                out.m_246326_(STETHOSCOPE.get());
                // Every SeaItems.ALL entry is added unless DeepArms68.taczLoaded() is true and the
                // part of its id returned by m_135815_ appears in TaczBridge.legacyIds(); because
                // of the && short-circuit, legacyIds() is consulted only when TaCZ is present.
                for (RegistryObject<? extends Item> r : SeaItems.ALL) {
                    // With TaCZ loaded, hide the legacy items that it replaces.
                    if (DeepArms68.taczLoaded()
                            && TaczBridge.legacyIds().contains(r.getId().m_135815_()))
                        continue;
                    out.m_246326_(r.get());
                }
                if (COMPRESSION_WRAP != null) out.m_246326_(COMPRESSION_WRAP.get());
                // Bandage-type entries are passed through PainDurability.fix and added as a
                // finished ItemStack via m_246342_ rather than as a plain item, so the tab shows
                // the stack that fix returns.
                if (GRASS_BANDAGE != null) out.m_246342_(PainDurability.fix(
                        new ItemStack(GRASS_BANDAGE.get())));
                out.m_246326_(HORSETAIL_ITEM.get());
                out.m_246326_(IRON_SAND_ITEM.get());
                if (NEEDLE_THREAD != null) out.m_246326_(NEEDLE_THREAD.get());
                out.m_246326_(NEEDLE.get());
                out.m_246326_(CRUTCH.get());
                out.m_246326_(EARPLUGS.get());
                out.m_246326_(FORCEPS.get());
                if (DEFIBRILLATOR != null) out.m_246326_(DEFIBRILLATOR.get());
                if (EAR_SURGERY_KIT != null) out.m_246326_(EAR_SURGERY_KIT.get());
                if (AMPUTATION_SAW != null) out.m_246326_(AMPUTATION_SAW.get());
                out.m_246326_(EARMUFFS.get());
                // Follows the EnumMap's DyeColor declaration order.
                for (RegistryObject<Item> b : BANDANAS.values()) out.m_246326_(b.get());
                out.m_246326_(MOB_LEAD.get());
                out.m_246326_(TACTICAL_EARMUFFS.get());
                out.m_246326_(NOISE_CANCELLING_EARMUFFS.get());
                out.m_246326_(SNOWBALL_MAKER.get());
                out.m_246326_(HORSETAIL_POULTICE.get());
                if (HORSETAIL_BANDAGE != null) out.m_246342_(PainDurability.fix(
                        new ItemStack(HORSETAIL_BANDAGE.get())));
                if (NEOSPORIN != null) out.m_246342_(PainDurability.fix(
                        new ItemStack(NEOSPORIN.get())));
                out.m_246326_(SHOWER_ITEM.get());
                out.m_246326_(GRASS_CLIPPER.get());
                // Fire extinguisher, refill and cabinet.
                out.m_246326_(Extinguishers.EXTINGUISHER.get());
                out.m_246326_(Extinguishers.REFILL.get());
                out.m_246326_(Extinguishers.CABINET_ITEM.get());
                // Fire tools: fire starter, lighter, burnt torch, unlit lantern.
                out.m_246326_(FireRegistry.FIRE_STARTER.get());
                out.m_246326_(FireRegistry.LIGHTER.get());
                out.m_246326_(FireRegistry.BURNT_TORCH_ITEM.get());
                out.m_246326_(FireRegistry.UNLIT_LANTERN_ITEM.get());
                // Tobacco, Flora and SalineBags add their own entries through the same output;
                // SalineBags.tab is called regardless of prototype_pain, unlike SalineBags.init in
                // the constructor.
                Tobacco.tab(out);
                Flora.tab(out);
                SalineBags.tab(out);
            }).m_257652_());

    /**
     * Forge constructs this once while loading the mod; bus is the mod event bus for registry,
     * setup and config events, while MinecraftForge.EVENT_BUS further down receives in-game
     * events.
     */
    public Thermal68() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // These subsystem init calls run before BLOCKS, ITEMS and the other registers in this
        // class are attached to bus.
        FireRegistry.init();
        Tobacco.init();
        Flora.init();
        Extinguishers.init(bus);
        // Prototype-Pain integration: adrenaline fluid and saline bags.
        if (ModList.get().isLoaded("prototype_pain")) {
            AdrenalineFluid.register(bus);
            SalineBags.init();
        }
        SeaItems.init();
        // SeaItems, Fabricator and SeaBlocks expose registers of their own, which are attached to
        // bus here alongside this class's.
        SeaItems.ENTITIES.register(bus);
        SeaFood.init();
        SeaBlocks.init();
        SeaLife.init(bus);
        AbyssBlocks.init();
        AbyssGen.init();
        Suits.init();
        Fabricator.init();
        DeepItems.init();
        Guns.init();
        Subs.init();
        Fabricator.TYPES.register(bus);
        Fabricator.SERIALIZERS.register(bus);
        SeaBlocks.FEATURES.register(bus);
        // Attaching a register to the bus is what makes Forge call its suppliers; a register left
        // unattached leaves its RegistryObjects empty, and their get() calls would throw.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        EFFECTS.register(bus);
        LOOT.register(bus);
        TABS.register(bus);
        InjurySounds.register(bus);
        // ThermalConfig.SPEC takes the default server config file name, so the death settings need
        // the explicit file name given below to get a file of their own.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ThermalConfig.SPEC);
        // The listener is typed ModConfigEvent, so ThermalConfig.migrate receives both loading and
        // reloading events for each of this mod's configs, including the client and death configs;
        // getModEventBus() returns the same bus held in bus.
        FMLJavaModLoadingContext.get().getModEventBus().addListener((ModConfigEvent e) -> ThermalConfig.migrate(e));
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ThermalClientConfig.SPEC);
        // Death settings live in their own server config file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, DeathConfig.SPEC, "68death-server.toml");
        DeathRules.init();
        // Network channel registration is deferred to the common-setup work queue.
        bus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(ThermalNetwork::register));
        // Rooms receives the game bus as an argument, while most later subsystems register
        // themselves through no-argument register() calls.
        Rooms.register(MinecraftForge.EVENT_BUS);
        MinecraftForge.EVENT_BUS.addListener(StethoscopeItem::tick);
        Intoxication.register();
        // missing is hooked on the game bus because MissingMappingsEvent is posted there, not on
        // the mod bus.
        MinecraftForge.EVENT_BUS.addListener(Thermal68::missing);
        Torches.register();
        Lanterns.register();
        Campfires.register();
        MacawFire.register();
        Wetness.register();
        Poison.register();
        Hearing.register();
        LodgedBullets.register();
        Adrenaline.register();
        InjuryTest.register();
        Amputation.register();
        // RestHealing is the only register() call in this list that depends on prototype_pain;
        // every other call runs unconditionally.
        if (ModList.get().isLoaded("prototype_pain")) RestHealing.register();
        ExtraInjuries.register();
        DivingGear.register();
        Piggyback.register();
        Diving.register();
        SeaRecipes.register();
        Stamina.register();
        SeaFood.register();
        Fishing.register();
        OceanWater.register();
        Abyss.register();
        DeepEvents.register();
        Pressure.register();
        Crawl.register();
        Starvation.register();
        RottenFlesh.register();
        Hygiene.register();
        PainDurability.register();
        Wraps.register();
        FireTools.register();

        // Client-only setup; DistExecutor keeps it off the dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ThermalClient::init);
    }

    /** Ignores the removed magic_mushroom block and item when old saves are loaded. */
    private static void missing(MissingMappingsEvent e) {
        // Only this mod's namespace is scanned; a mapping is ignored when its key's m_135815_
        // value equals "magic_mushroom", and any other missing entry is left to Forge's default
        // handling.
        for (MissingMappingsEvent.Mapping<Block> m : e.getMappings(ForgeRegistries.Keys.BLOCKS, MODID)) {
            if (m.getKey().m_135815_().equals("magic_mushroom")) m.ignore();
        }
        // The same check runs separately for items, because block and item mappings arrive as
        // separate lists from their own registries.
        for (MissingMappingsEvent.Mapping<Item> m : e.getMappings(ForgeRegistries.Keys.ITEMS, MODID)) {
            if (m.getKey().m_135815_().equals("magic_mushroom")) m.ignore();
        }
    }
}
