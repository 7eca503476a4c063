/*
 * Collects every block, item, block entity type, menu type, entity type, sound and creative tab of
 * the electrical68 namespace into Forge deferred registers. Those registers hold suppliers that
 * run later, when each registry is filled after register(bus) has attached them. Java runs static
 * fields and static blocks in text order, so DEVICE_BLOCKS, DEVICE_ITEMS, COMPONENTS, the wire
 * maps and LARGE_BOAT_ITEMS are filled while the class loads, and later initializers read them.
 * Suppliers that call get() on another handle rely on Forge filling blocks before items and block
 * entity types. The helpers wire, largeBoatItem and block turn game values into registered
 * objects, with fallbacks for some unknown keys.
 */
package com.lk.electrical68.registry;

import com.lk.electrical68.device.CarvedReinforcedBlock;
import com.lk.electrical68.device.CarvedReinforcedBlockEntity;
import com.lk.electrical68.device.ComputerDeskBlock;
import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.ElectricFenceBlock;
import com.lk.electrical68.device.ElectricFenceVariant;
import com.lk.electrical68.device.ElectricWallBlock;
import com.lk.electrical68.device.GroundSolarBlock;
import com.lk.electrical68.device.MachinePartBlock;
import com.lk.electrical68.device.MachinePartBlockEntity;
import com.lk.electrical68.device.MedicalBedBlock;
import com.lk.electrical68.device.SlotDeviceBlockEntity;
import com.lk.electrical68.device.TerminalBlockEntity;
import com.lk.electrical68.device.TubeBlock;
import com.lk.electrical68.device.WireFenceBlock;
import com.lk.electrical68.entity.FuelBarrelEntity;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.item.DeviceBlockItem;
import com.lk.electrical68.item.FuelBarrelItem;
import com.lk.electrical68.item.FuelJugItem;
import com.lk.electrical68.item.GogglesItem;
import com.lk.electrical68.item.GuideBookItem;
import com.lk.electrical68.item.LightCustomizerItem;
import com.lk.electrical68.item.MultimeterItem;
import com.lk.electrical68.item.NetworkLinkerItem;
import com.lk.electrical68.item.OverrideToolItem;
import com.lk.electrical68.item.RaidDrillItem;
import com.lk.electrical68.item.ReinforcedChiselItem;
import com.lk.electrical68.item.TabletItem;
import com.lk.electrical68.item.WireItem;
import com.lk.electrical68.item.WireStripperItem;
import com.lk.electrical68.light.BeamLightBlock;
import com.lk.electrical68.light.LightItem;
import com.lk.electrical68.light.MinerHelmetItem;
import com.lk.electrical68.light.NightVisionItem;
import com.lk.electrical68.logistics.AutoSellerBlock;
import com.lk.electrical68.logistics.AutoSellerBlockEntity;
import com.lk.electrical68.logistics.AutoSellerMenu;
import com.lk.electrical68.logistics.ItemTubeBlock;
import com.lk.electrical68.logistics.TubeExtractorBlock;
import com.lk.electrical68.logistics.TubeExtractorBlockEntity;
import com.lk.electrical68.menu.SlotDeviceMenu;
import com.lk.electrical68.raid.BlastingMachineBlock;
import com.lk.electrical68.raid.BlastingMachineBlockEntity;
import com.lk.electrical68.raid.ChargeBlock;
import com.lk.electrical68.raid.DetonatorCordItem;
import com.lk.electrical68.raid.RemoteDetonatorItem;
import com.lk.electrical68.sifter.ElectricSifterBlock;
import com.lk.electrical68.sifter.ElectricSifterBlockEntity;
import com.lk.electrical68.sifter.ManualSifterBlock;
import com.lk.electrical68.vehicle.BigBoatItem;
import com.lk.electrical68.vehicle.Canoe;
import com.lk.electrical68.vehicle.CanoeItem;
import com.lk.electrical68.vehicle.LargeBoat;
import com.lk.electrical68.vehicle.MotorBoat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state. Every public RegistryObject is a handle whose get() works only once its
 * registry has been filled.
 */
public final class ModRegistry {
    /**
     * Namespace for every registry name here. The entity builders below repeat it inside literal
     * strings such as "electrical68:seat", so renaming it means editing those literals as well.
     */
    public static final String MODID = "electrical68";

    /**
     * A deferred register only queues suppliers. Nothing here is constructed until register(bus)
     * has attached it and Forge fills that registry.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);
    /**
     * Holds the single creative tab TAB, which is registered near the end of the class after every
     * item handle it lists.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    /* ---------------- BLOCKS ---------------- */
    public static final Map<DeviceType, RegistryObject<Block>> DEVICE_BLOCKS = new EnumMap<>(DeviceType.class);
    static {
        // Registers one block per DeviceType except SECURITY_COMPUTER, whose block is
        // COMPUTER_DESK under the name "security_computer". That is why
        // DEVICE_BLOCKS.get(SECURITY_COMPUTER) is null and why block(), blocksOfKind() and the
        // item loop treat that type separately. EnumMap keeps entries in enum order.
        for (DeviceType t : DeviceType.values()) {
            if (t != DeviceType.SECURITY_COMPUTER) {
                // The class is chosen when the block registry is filled: FLUORESCENT_TUBE becomes
                // a TubeBlock and every other type a DeviceBlock, both built from deviceProps(t).
                DEVICE_BLOCKS.put(t, BLOCKS.register(t.id(),
                        () -> t == DeviceType.FLUORESCENT_TUBE ? new TubeBlock(t, deviceProps(t))
                                : new DeviceBlock(t, deviceProps(t))));
            }
        }
    }
    /**
     * Builds per-type block properties. LIGHT-category types get 1.0f instead of 2.0f as the first
     * strength value and a different sound type, and the second value is 6.0f for every type. The
     * three-argument predicate passed last returns false for every state and position.
     */
    private static BlockBehaviour.Properties deviceProps(DeviceType t) {
        BlockBehaviour.Properties p = BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(t.cat == DeviceType.Cat.LIGHT ? 1.0f : 2.0f, 6.0f)
                .m_60918_(t.cat == DeviceType.Cat.LIGHT
                        ? SoundType.f_56762_ : SoundType.f_56743_)
                .m_60955_().m_60924_((s, l, pos) -> false);
        // Only types with a positive light value get a state function. For a type with light 15,
        // the function returns 15 while ACTIVE is true and 0 otherwise; copying the value into lvl
        // lets the lambda capture a plain int.
        if (t.light > 0) {
            final int lvl = t.light;
            p = p.m_60953_(s -> s.m_61143_(DeviceBlock.ACTIVE) ? lvl : 0);
        }
        // PRESSURE_PAD alone gets this extra builder call, the same one the charge blocks receive
        // in charge().
        if (t == DeviceType.PRESSURE_PAD) p = p.m_60910_();
        return p;
    }

    /**
     * Serves as the block of DeviceType.SECURITY_COMPUTER. The state function yields 4 only when
     * POWERED is true and PART is DESK, because == binds tighter than &&. A powered state with any
     * other PART gives 0, and an unpowered one gives 0 as well.
     */
    public static final RegistryObject<Block> COMPUTER_DESK = BLOCKS.register("security_computer",
            () -> new ComputerDeskBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60913_(2.5f, 8.0f).m_60918_(SoundType.f_56743_).m_60955_()
                    .m_60953_(s -> s.m_61143_(ComputerDeskBlock.POWERED) && s.m_61143_(ComputerDeskBlock.PART)
                            == ComputerDeskBlock.Part.DESK ? 4 : 0)));

    /**
     * PART_BE further down names this block as its only valid block, so the two must stay paired.
     */
    public static final RegistryObject<Block> MACHINE_PART = BLOCKS.register("machine_part",
            () -> new MachinePartBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f).m_60918_(SoundType.f_56743_).m_60955_()
                    .m_222994_()));
    public static final RegistryObject<Block> GROUND_SOLAR_EXTENSION = BLOCKS.register("ground_solar_extension",
            () -> new GroundSolarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283743_)
                    .m_60913_(1.0f, 3.0f).m_60918_(SoundType.f_56743_).m_60955_()));
    /**
     * CARVED_BE further down names this block as its only valid block. Its second strength value
     * of 3600000f is far above the 6.0f and 8.0f used for device blocks.
     */
    public static final RegistryObject<Block> CARVED_REINFORCED = BLOCKS.register("carved_reinforced_block",
            () -> new CarvedReinforcedBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_)
                    .m_60913_(1.5f, 3600000f).m_60918_(SoundType.f_56742_).m_60955_()));

    /**
     * Filled by the static block below ELECTRIC_FENCE with one item per DeviceType,
     * SECURITY_COMPUTER included. Because of that, the creative tab loop over all DeviceType
     * values finds an entry for each type.
     */
    public static final Map<DeviceType, RegistryObject<Item>> DEVICE_ITEMS = new EnumMap<>(DeviceType.class);
    // Wires: one visible and one invisible item per dye color, keyed by the dye id.
    public static final Map<Integer, RegistryObject<Item>> WIRES = new HashMap<>();
    /**
     * Uses the same dye-id keys as WIRES. wire() chooses between the two maps, and the creative
     * tab lists all of WIRES before any of these.
     */
    public static final Map<Integer, RegistryObject<Item>> INVIS_WIRES = new HashMap<>();

    /**
     * Copies every property of Blocks.f_50183_; WIRE_FENCE below copies the same block.
     */
    public static final RegistryObject<Block> ELECTRIC_FENCE = BLOCKS.register("electric_fence",
            () -> new ElectricFenceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50183_)));
    static {
        // Runs after the DEVICE_BLOCKS static block because static initializers run in text order,
        // so DEVICE_BLOCKS.get(t) already holds the handle here. Only blk.get() waits until the
        // item supplier runs, after blocks are registered.
        for (DeviceType t : DeviceType.values()) {
            if (t != DeviceType.SECURITY_COMPUTER) {
                final RegistryObject<Block> blk = DEVICE_BLOCKS.get(t);
                // TEST_GENERATOR gets EPIC rarity, and every other device type registered in this
                // loop gets COMMON.
                DEVICE_ITEMS.put(t, ITEMS.register(t.id(),
                        () -> new DeviceBlockItem(blk.get(),
                                new Item.Properties().m_41497_(
                                        t == DeviceType.TEST_GENERATOR ? Rarity.EPIC : Rarity.COMMON))));
            }
        }
        // Wraps COMPUTER_DESK rather than a DEVICE_BLOCKS entry, which does not exist for this
        // type, and uses UNCOMMON rarity.
        DEVICE_ITEMS.put(DeviceType.SECURITY_COMPUTER, ITEMS.register("security_computer",
                () -> new DeviceBlockItem(COMPUTER_DESK.get(),
                        new Item.Properties().m_41497_(Rarity.UNCOMMON))));
        // Two items per dye color, named "wire_" and "invis_wire_" plus the color name. Both are
        // stored under the color's id, and the trailing true argument marks the invisible one.
        for (DyeColor c : DyeColor.values()) {
            final int id = c.m_41060_();
            WIRES.put(id, ITEMS.register("wire_" + c.m_41065_(), () -> new WireItem(new Item.Properties(), id, false)));
            INVIS_WIRES.put(id, ITEMS.register("invis_wire_" + c.m_41065_(),
                    () -> new WireItem(new Item.Properties().m_41497_(Rarity.UNCOMMON), id, true)));
        }
    }
    /**
     * A hose request ignores color and invis and returns FUEL_HOSE. The field is read only at call
     * time, so its later declaration causes no ordering problem.
     */
    public static Item wire(int color, boolean invis, boolean hose) {
        return hose ? FUEL_HOSE.get() : wire(color, invis);
    }

    // Unknown colors fall back to the gray wire.
    public static Item wire(int color, boolean invis) {
        // For an id no dye color registered, say 99, this lookup gives null and the next line
        // takes the gray entry from the same map. The gray entry exists because the static loop
        // covers every DyeColor, so r is non-null by the return, though get() still needs the item
        // registry filled.
        RegistryObject<Item> r = (invis ? INVIS_WIRES : WIRES).get(color);
        if (r == null) r = (invis ? INVIS_WIRES : WIRES).get(DyeColor.GRAY.m_41060_());
        return r.get();
    }

    /**
     * COMPONENTS is a LinkedHashMap filled from this array, so this order is also the order the
     * creative tab lists components in.
     */
    public static final String[] COMPONENT_IDS = {
            "light_bulb", "led_chip", "glass_lens", "fluorescent_lamp", "copper_coil", "electric_motor",
            "solar_cell", "battery_cell", "turbine_blade", "engine_block", "electrical_parts", "crank_shaft"};
    public static final Map<String, RegistryObject<Item>> COMPONENTS = new LinkedHashMap<>();
    static {
        // Each component is a plain Item with default properties, and its id is also its map key.
        for (String c : COMPONENT_IDS) {
            COMPONENTS.put(c, ITEMS.register(c, () -> new Item(new Item.Properties())));
        }
    }
    public static final RegistryObject<Item> GOGGLES = ITEMS.register("wire_goggles",
            () -> new GogglesItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> GUIDEBOOK =
            ITEMS.register("guidebook", () -> new GuideBookItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WIRE_STRIPPER = ITEMS.register("wire_stripper",
            () -> new WireStripperItem(new Item.Properties().m_41503_(400)));

    /**
     * tipped() wraps the block in a BlockItem that adds one gray tooltip line from the given
     * translation key.
     */
    public static final RegistryObject<Item> ELECTRIC_FENCE_ITEM = ITEMS.register("electric_fence",
            () -> tipped(ELECTRIC_FENCE.get(), "tooltip.electrical68.electric_fence"));

    /* ---------------- medical bed + wire fence ---------------- */
    public static final RegistryObject<Block> MEDICAL_BED = BLOCKS.register("medical_bed",
            () -> new MedicalBedBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283811_)
                    .m_60978_(1.5f).m_60918_(SoundType.f_56743_).m_60955_()
                    .m_278166_(PushReaction.DESTROY)));
    /**
     * Anonymous BlockItem that adds the same kind of gray tooltip line tipped() adds. It also
     * keeps the m_41487_(1) property, which tipped() never sets.
     */
    public static final RegistryObject<Item> MEDICAL_BED_ITEM = ITEMS.register("medical_bed",
            () -> new BlockItem(MEDICAL_BED.get(), new Item.Properties().m_41487_(1)) {
                @Override
                public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
                    tip.add(Component.m_237115_("tooltip.electrical68.medical_bed").m_130940_(ChatFormatting.GRAY));
                }
            });
    public static final RegistryObject<Block> WIRE_FENCE = BLOCKS.register("wire_fence",
            () -> new WireFenceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50183_)));
    public static final RegistryObject<Item> WIRE_FENCE_ITEM = ITEMS.register("wire_fence",
            () -> tipped(WIRE_FENCE.get(), "tooltip.electrical68.wire_fence"));

    /* Electric variants of vanilla fences and walls; each copies the properties of its vanilla block. */
    public static final String[] ELECTRIC_FENCES = {"oak", "spruce", "birch", "jungle", "acacia",
            "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped", "nether_brick"};
    /**
     * "nether_brick" appears in both arrays. The "_fence" and "_wall" suffixes added in the static
     * block keep electric_nether_brick_fence and electric_nether_brick_wall distinct.
     */
    public static final String[] ELECTRIC_WALLS = {"cobblestone", "mossy_cobblestone", "brick",
            "prismarine", "red_sandstone", "mossy_stone_brick", "granite", "stone_brick", "mud_brick",
            "nether_brick", "andesite", "red_nether_brick", "sandstone", "end_stone_brick", "diorite",
            "blackstone", "polished_blackstone", "polished_blackstone_brick", "cobbled_deepslate",
            "polished_deepslate", "deepslate_brick", "deepslate_tile"};
    /**
     * Holds item handles in registration order, all fences first and then all walls, which is the
     * order the creative tab adds them.
     */
    public static final List<RegistryObject<Item>> ELECTRIC_VARIANT_ITEMS = new ArrayList<>();
    static {
        // Example: "oak" becomes electric_oak_fence, copying minecraft:oak_fence into an
        // ElectricFenceVariant, and "granite" becomes electric_granite_wall, an ElectricWallBlock.
        for (String f : ELECTRIC_FENCES) electricVariant(f + "_fence", true);
        for (String w : ELECTRIC_WALLS) electricVariant(w + "_wall", false);
    }
    private static void electricVariant(String vanilla, boolean fence) {
        String name = "electric_" + vanilla;
        // The vanilla block is looked up inside the supplier, while the block registry is being
        // filled, not when the class loads.
        RegistryObject<Block> b = BLOCKS.register(name, () -> {
            var v = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", vanilla));
            // When the lookup yields null, the properties of Blocks.f_50132_ are copied instead,
            // so the variant still registers.
            var p = BlockBehaviour.Properties.m_60926_(v == null ? Blocks.f_50132_ : v);
            return fence ? new ElectricFenceVariant(p)
                    : new ElectricWallBlock(p);
        });
        // The item supplier reads the block handle b, so each item is built only after its block
        // has been registered.
        ELECTRIC_VARIANT_ITEMS.add(ITEMS.register(name,
                () -> tipped(b.get(), "tooltip.electrical68.electric_variant")));
    }

    /**
     * Unlike tipped(), this is a plain Item rather than a block item, carrying one gray tooltip
     * line.
     */
    public static final RegistryObject<Item> COMPACTED_TNT = ITEMS.register("compacted_tnt",
            () -> new Item(new Item.Properties()) {
                @Override
                public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
                    tip.add(Component.m_237115_("tooltip.electrical68.compacted_tnt").m_130940_(ChatFormatting.GRAY));
                }
            });

    /* ---------------- EXPLOSIVES (raid system) ---------------- */
    public static final RegistryObject<Block> TINY_PLASTIC_EXPLOSIVE =
            charge("tiny_plastic_explosive", ChargeBlock.Tier.TINY);
    /**
     * BLASTING_MACHINE_BE further down names this block as its only valid block.
     */
    public static final RegistryObject<Block> BLASTING_MACHINE = BLOCKS.register("blasting_machine",
            () -> new BlastingMachineBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_).m_60913_(1.5f, 3.0f)
                    .m_60918_(SoundType.f_56736_).m_60955_()));
    public static final RegistryObject<Item> BLASTING_MACHINE_ITEM =
            ITEMS.register("blasting_machine", () -> new BlockItem(BLASTING_MACHINE.get(), new Item.Properties()));
    public static final RegistryObject<Item> DETONATOR_CORD =
            ITEMS.register("detonator_cord", () -> new DetonatorCordItem(new Item.Properties()));

    public static final RegistryObject<Item> WIRELESS_DETONATOR =
            ITEMS.register("wireless_detonator", () -> new RemoteDetonatorItem(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * Every charge goes through charge(), which also registers the item with the same id but keeps
     * only the block handle. The creative tab adds these blocks directly, and each Block is an
     * ItemLike that resolves to its item.
     */
    public static final RegistryObject<Block> PLASTIC_EXPLOSIVE =
            charge("plastic_explosive", ChargeBlock.Tier.PLASTIC);
    public static final RegistryObject<Block> PACKED_EXPLOSIVE =
            charge("packed_explosive", ChargeBlock.Tier.PACKED);
    public static final RegistryObject<Block> C4 = charge("c4", ChargeBlock.Tier.C4);

    /* ---------------- tools, fuel containers and lights ---------------- */
    public static final RegistryObject<Item> MULTIMETER =
            ITEMS.register("multimeter", () -> new MultimeterItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> NETWORK_LINKER =
            ITEMS.register("network_linker", () -> new NetworkLinkerItem(new Item.Properties().m_41487_(1)));
    /**
     * Uses the four-argument WireItem constructor and passes 15 where the wire items pass a dye
     * id. wire(color, invis, true) returns this item.
     */
    public static final RegistryObject<Item> FUEL_HOSE = ITEMS.register("fuel_hose",
            () -> new WireItem(new Item.Properties(), 15, false, true));
    /**
     * The three FuelJugItem entries differ only in Size: SMALL, MEDIUM for the jerry can, and
     * LARGE.
     */
    public static final RegistryObject<Item> SMALL_FUEL_JUG =
            ITEMS.register("small_fuel_jug", () -> new FuelJugItem(FuelJugItem.Size.SMALL, new Item.Properties()));
    public static final RegistryObject<Item> JERRY_CAN =
            ITEMS.register("jerry_can", () -> new FuelJugItem(FuelJugItem.Size.MEDIUM, new Item.Properties()));
    public static final RegistryObject<Item> LARGE_FUEL_JUG =
            ITEMS.register("large_fuel_jug", () -> new FuelJugItem(FuelJugItem.Size.LARGE, new Item.Properties()));
    public static final RegistryObject<Item> FUEL_BARREL_ITEM =
            ITEMS.register("fuel_barrel", () -> new FuelBarrelItem(new Item.Properties()));
    public static final RegistryObject<Item> LIGHT_CUSTOMIZER =
            ITEMS.register("light_customizer", () -> new LightCustomizerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> OVERRIDE_TOOL =
            ITEMS.register("override_tool", () -> new OverrideToolItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> TABLET =
            ITEMS.register("tablet", () -> new TabletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    /**
     * The state function here returns the block's own LEVEL property unchanged, whereas
     * deviceProps returns t.light or 0.
     */
    public static final RegistryObject<Block> BEAM_LIGHT = BLOCKS.register("beam_light",
            () -> new BeamLightBlock(BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_()
                    .m_222994_().m_60996_().m_60966_()
                    .m_60953_(s -> s.m_61143_(BeamLightBlock.LEVEL))));
    public static final RegistryObject<Item> FLASHLIGHT =
            ITEMS.register("flashlight", () -> new LightItem(LightItem.Kind.FLASHLIGHT, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TACTICAL_FLASHLIGHT =
            ITEMS.register("tactical_flashlight", () -> new LightItem(LightItem.Kind.TACTICAL, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HAND_CRANK_FLASHLIGHT =
            ITEMS.register("hand_crank_flashlight", () -> new LightItem(LightItem.Kind.CRANK, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ELECTRIC_LANTERN_ITEM =
            ITEMS.register("portable_electric_lantern", () -> new LightItem(LightItem.Kind.LANTERN, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SOLAR_FLASHLIGHT =
            ITEMS.register("solar_flashlight", () -> new LightItem(LightItem.Kind.SOLAR_FLASHLIGHT, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SOLAR_LANTERN_ITEM =
            ITEMS.register("solar_electric_lantern", () -> new LightItem(LightItem.Kind.SOLAR_LANTERN, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SOLAR_TACTICAL_FLASHLIGHT =
            ITEMS.register("solar_tactical_flashlight", () -> new LightItem(LightItem.Kind.SOLAR_TACTICAL, new Item.Properties().m_41487_(1)));
    /**
     * Each NightVisionItem takes a number: 1 to 3 for the three generations, 4 for the thermal
     * monocular and 5 for the VNV goggles.
     */
    public static final RegistryObject<Item> NIGHT_VISION_1 =
            ITEMS.register("night_vision_goggles_gen1", () -> new NightVisionItem(1, new Item.Properties()));
    public static final RegistryObject<Item> NIGHT_VISION_2 =
            ITEMS.register("night_vision_goggles_gen2", () -> new NightVisionItem(2, new Item.Properties()));
    public static final RegistryObject<Item> NIGHT_VISION_3 =
            ITEMS.register("night_vision_goggles_gen3", () -> new NightVisionItem(3, new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> MINER_HELMET =
            ITEMS.register("miner_helmet", () -> new MinerHelmetItem(new Item.Properties()));
    public static final RegistryObject<Item> NIGHT_VISION_THERMAL =
            ITEMS.register("thermal_monocular", () -> new NightVisionItem(4, new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> NIGHT_VISION_VNV =
            ITEMS.register("vnv_goggles", () -> new NightVisionItem(5, new Item.Properties()
                    .m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * Alias for the "light_bulb" component. It must stay below the COMPONENTS static block, or
     * this initializer would run first and read null.
     */
    public static final RegistryObject<Item> LIGHT_BULB = COMPONENTS.get("light_bulb");

    /* ---------------- logistics ---------------- */
    public static final RegistryObject<Block> ITEM_TUBE = BLOCKS.register("item_tube",
            () -> new ItemTubeBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60978_(1.0f).m_60918_(SoundType.f_154663_).m_60955_()));
    public static final RegistryObject<Item> ITEM_TUBE_ITEM = ITEMS.register("item_tube",
            () -> new BlockItem(ITEM_TUBE.get(), new Item.Properties()));
    public static final RegistryObject<Block> TUBE_EXTRACTOR = BLOCKS.register("tube_extractor",
            () -> new TubeExtractorBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60978_(1.5f).m_60918_(SoundType.f_154663_).m_60955_()));
    public static final RegistryObject<Item> TUBE_EXTRACTOR_ITEM = ITEMS.register("tube_extractor",
            () -> new BlockItem(TUBE_EXTRACTOR.get(), new Item.Properties()));
    public static final RegistryObject<Block> AUTO_SELLER = BLOCKS.register("auto_seller",
            () -> new AutoSellerBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60978_(2.5f).m_60918_(SoundType.f_56743_)));
    public static final RegistryObject<Item> AUTO_SELLER_ITEM = ITEMS.register("auto_seller",
            () -> new BlockItem(AUTO_SELLER.get(), new Item.Properties()));

    /* ---------------- sifters ---------------- */
    public static final RegistryObject<Block> MANUAL_SIFTER = BLOCKS.register("manual_sifter",
            () -> new ManualSifterBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                    .m_60978_(1.5f).m_60918_(SoundType.f_56736_).m_60955_()
                    .m_278183_()));
    public static final RegistryObject<Item> MANUAL_SIFTER_ITEM = ITEMS.register("manual_sifter",
            () -> tipped(MANUAL_SIFTER.get(), "tooltip.electrical68.manual_sifter"));
    public static final RegistryObject<Block> ELECTRIC_SIFTER = BLOCKS.register("electric_sifter",
            () -> new ElectricSifterBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60978_(2.5f).m_60918_(SoundType.f_56743_).m_60955_()));
    public static final RegistryObject<Item> ELECTRIC_SIFTER_ITEM = ITEMS.register("electric_sifter",
            () -> tipped(ELECTRIC_SIFTER.get(), "tooltip.electrical68.electric_sifter"));
    /**
     * Built when block entity types are filled, after blocks, so ELECTRIC_SIFTER.get() resolves.
     * Each BlockEntityType below relies on the same order.
     */
    public static final RegistryObject<BlockEntityType<ElectricSifterBlockEntity>> ELECTRIC_SIFTER_BE =
            BLOCK_ENTITIES.register("electric_sifter", () -> BlockEntityType.Builder
                    .m_155273_(ElectricSifterBlockEntity::new, ELECTRIC_SIFTER.get()).m_58966_(null));

    /* ---------------- boats ---------------- */
    public static final Map<Boat.Type, RegistryObject<Item>> LARGE_BOAT_ITEMS = largeBoats();
    public static final RegistryObject<Item> CANOE_ITEM = ITEMS.register("canoe",
            () -> new CanoeItem(false, new Item.Properties()));
    public static final RegistryObject<Item> LARGE_CANOE_ITEM = ITEMS.register("large_canoe",
            () -> new CanoeItem(true, new Item.Properties()));
    /**
     * Uses the two-argument BigBoatItem constructor, while the coal and crude oil boats add 0 and
     * 1 as an extra argument. All three pass null where the large boats pass a Boat.Type.
     */
    public static final RegistryObject<Item> MOTOR_BOAT_ITEM = ITEMS.register("motor_boat",
            () -> new BigBoatItem(null, new Item.Properties()));
    public static final RegistryObject<Item> COAL_MOTOR_BOAT_ITEM = ITEMS.register("coal_motor_boat",
            () -> new BigBoatItem(null, 0, new Item.Properties()));
    public static final RegistryObject<Item> CRUDE_MOTOR_BOAT_ITEM = ITEMS.register("crude_oil_motor_boat",
            () -> new BigBoatItem(null, 1, new Item.Properties()));

    /* ---------------- raid tools ---------------- */
    public static final RegistryObject<Item> RAID_DRILL = ITEMS.register("raid_drill",
            () -> new RaidDrillItem(new Item.Properties().m_41503_(750).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> REINFORCED_CHISEL = ITEMS.register("reinforced_chisel",
            () -> new ReinforcedChiselItem(new Item.Properties().m_41503_(256).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<BlockEntityType<BlastingMachineBlockEntity>> BLASTING_MACHINE_BE =
            BLOCK_ENTITIES.register("blasting_machine", () -> BlockEntityType.Builder
                    .m_155273_(BlastingMachineBlockEntity::new, BLASTING_MACHINE.get()).m_58966_(null));

    /**
     * Valid blocks are those of every DeviceType whose kind is DEVICE, gathered by blocksOfKind
     * when this supplier runs. SLOT_BE and TERMINAL_BE do the same for SLOT and TERMINAL, so a
     * type's kind decides which block entity class its block can carry.
     */
    public static final RegistryObject<BlockEntityType<DeviceBlockEntity>> DEVICE_BE =
            BLOCK_ENTITIES.register("device", () -> BlockEntityType.Builder
                    .m_155273_(DeviceBlockEntity::new, blocksOfKind(DeviceType.Kind.DEVICE)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SlotDeviceBlockEntity>> SLOT_BE =
            BLOCK_ENTITIES.register("slot_device", () -> BlockEntityType.Builder
                    .m_155273_(SlotDeviceBlockEntity::new, blocksOfKind(DeviceType.Kind.SLOT)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<TerminalBlockEntity>> TERMINAL_BE =
            BLOCK_ENTITIES.register("terminal", () -> BlockEntityType.Builder
                    .m_155273_(TerminalBlockEntity::new, blocksOfKind(DeviceType.Kind.TERMINAL)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<MachinePartBlockEntity>> PART_BE =
            BLOCK_ENTITIES.register("machine_part", () -> BlockEntityType.Builder
                    .m_155273_(MachinePartBlockEntity::new, MACHINE_PART.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<TubeExtractorBlockEntity>> TUBE_EXTRACTOR_BE =
            BLOCK_ENTITIES.register("tube_extractor", () -> BlockEntityType.Builder
                    .m_155273_(TubeExtractorBlockEntity::new, TUBE_EXTRACTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<AutoSellerBlockEntity>> AUTO_SELLER_BE =
            BLOCK_ENTITIES.register("auto_seller", () -> BlockEntityType.Builder
                    .m_155273_(AutoSellerBlockEntity::new, AUTO_SELLER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<CarvedReinforcedBlockEntity>> CARVED_BE =
            BLOCK_ENTITIES.register("carved_reinforced", () -> BlockEntityType.Builder
                    .m_155273_(CarvedReinforcedBlockEntity::new, CARVED_REINFORCED.get()).m_58966_(null));

    /**
     * This client-side factory ignores the extra data buffer and needs only the window id and
     * inventory.
     */
    public static final RegistryObject<MenuType<AutoSellerMenu>> AUTO_SELLER_MENU =
            MENUS.register("auto_seller", () -> IForgeMenuType.create((id, inv, buf) -> new AutoSellerMenu(id, inv)));
    public static final RegistryObject<MenuType<SlotDeviceMenu>> SLOT_MENU =
            MENUS.register("slot_device", () -> IForgeMenuType.create((id, inv, buf) -> {
                // Reads a BlockPos from the extra data sent when the menu is opened, so whatever
                // opens this menu must write exactly that position into the buffer.
                BlockPos pos = buf.m_130135_();
                return new SlotDeviceMenu(id, inv, pos);
            }));

    /**
     * The string in the last builder call repeats MODID and the registry name. Keep both in step
     * when renaming, and do the same for each entity below.
     */
    public static final RegistryObject<EntityType<SeatEntity>> SEAT =
            ENTITIES.register("seat", () -> EntityType.Builder.<SeatEntity>m_20704_(SeatEntity::new, MobCategory.MISC)
                    .m_20699_(0.2f, 0.2f).m_20702_(8).m_20698_().m_20712_("electrical68:seat"));
    public static final RegistryObject<EntityType<LargeBoat>> LARGE_BOAT = ENTITIES.register("large_boat",
            () -> EntityType.Builder.<LargeBoat>m_20704_(LargeBoat::new, MobCategory.MISC)
                    .m_20699_(2.0f, 0.75f).m_20702_(10).m_20712_("electrical68:large_boat"));
    public static final RegistryObject<EntityType<MotorBoat>> MOTOR_BOAT = ENTITIES.register("motor_boat",
            () -> EntityType.Builder.<MotorBoat>m_20704_(MotorBoat::new, MobCategory.MISC)
                    .m_20699_(1.375f, 0.5625f).m_20702_(10).m_20712_("electrical68:motor_boat"));
    public static final RegistryObject<EntityType<Canoe>> CANOE = ENTITIES.register("canoe",
            () -> EntityType.Builder.<Canoe>m_20704_(Canoe::new, MobCategory.MISC)
                    .m_20699_(1.6f, 0.5625f).m_20702_(10).m_20712_("electrical68:canoe"));
    /**
     * Shares the Canoe class with CANOE. The two differ only in the first size value, 2.4f against
     * 1.6f.
     */
    public static final RegistryObject<EntityType<Canoe>> LARGE_CANOE = ENTITIES.register("large_canoe",
            () -> EntityType.Builder.<Canoe>m_20704_(Canoe::new, MobCategory.MISC)
                    .m_20699_(2.4f, 0.5625f).m_20702_(10).m_20712_("electrical68:large_canoe"));
    public static final RegistryObject<EntityType<FuelBarrelEntity>> FUEL_BARREL = ENTITIES.register("fuel_barrel",
            () -> EntityType.Builder.<FuelBarrelEntity>m_20704_(FuelBarrelEntity::new, MobCategory.MISC)
                    .m_20699_(0.7f, 1.0f).m_20702_(10).m_20717_(10).m_20712_("electrical68:fuel_barrel"));

    /**
     * Each sound is registered under MODID with its own name as the path; "switch_click", for
     * example, becomes electrical68:switch_click.
     */
    public static final RegistryObject<SoundEvent> SND_SWITCH = sound("switch_click");
    public static final RegistryObject<SoundEvent> SND_GENERATOR = sound("generator_running");
    public static final RegistryObject<SoundEvent> SND_PUMP_MOTOR = sound("pump_jack_motor");
    public static final RegistryObject<SoundEvent> SND_ALARM = sound("alarm_siren");
    public static final RegistryObject<SoundEvent> SND_DRILL = sound("raid_drill");
    public static final RegistryObject<SoundEvent> SND_BUZZ = sound("fluorescent_buzz");
    public static final RegistryObject<SoundEvent> SND_NV_ON = sound("nv_on");
    public static final RegistryObject<SoundEvent> SND_NV_OFF = sound("nv_off");
    public static final RegistryObject<SoundEvent> SND_NV_BEEP = sound("nv_beep");
    public static final RegistryObject<SoundEvent> SND_NV_HUM = sound("nv_hum");
    public static final RegistryObject<SoundEvent> SND_NV_SHORT = sound("nv_short");
    public static final RegistryObject<SoundEvent> SND_RESPAWN_RUMBLE = sound("respawn_rumble");
    public static final RegistryObject<SoundEvent> SND_RANK_REVEAL = sound("rank_reveal");
    public static final RegistryObject<SoundEvent> SND_STOMP = sound("stomp");
    public static final RegistryObject<SoundEvent> SND_STOMP_CRUNCH = sound("stomp_crunch");
    public static final RegistryObject<SoundEvent> SND_EAR_RING = sound("ear_ring");
    public static final RegistryObject<SoundEvent> SND_BOAT_ENGINE = sound("boat_engine");
    public static final RegistryObject<SoundEvent> SND_BOAT_IDLE = sound("boat_idle");
    public static final RegistryObject<SoundEvent> SND_WIRE_PLACE = sound("wire_place");
    public static final RegistryObject<SoundEvent> SND_WIRE_CUT = sound("wire_cut");
    public static final RegistryObject<SoundEvent> SND_ZAP = sound("tesla_zap");
    public static final RegistryObject<SoundEvent> SND_TURBINE = sound("turbine_whoosh");
    public static final RegistryObject<SoundEvent> SND_GENERATOR_LARGE = sound("generator_large");
    public static final RegistryObject<SoundEvent> SND_RELAY = sound("relay_clack");
    public static final RegistryObject<SoundEvent> SND_PUMPJACK = sound("pump_jack");
    public static final RegistryObject<SoundEvent> SND_REFINERY = sound("refinery_loop");

    /** Registers a non-solid, non-colliding charge block of the given tier together with its tooltipped item. */
    private static RegistryObject<Block> charge(String id, ChargeBlock.Tier tier) {
        // Example: charge("c4", C4) registers a block and an item both named c4, with tooltip key
        // tooltip.electrical68.c4. Only the block handle is returned, and the item handle is
        // dropped.
        RegistryObject<Block> b = BLOCKS.register(id, () -> new ChargeBlock(tier,
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283818_).m_60913_(0.5f, 1.0f)
                        .m_60918_(SoundType.f_56745_).m_60955_().m_60910_()));
        ITEMS.register(id, () -> tipped(b.get(), "tooltip.electrical68." + id));
        return b;
    }

    /**
     * Returns a new anonymous BlockItem with default properties whose tooltip hook appends one
     * gray translated line for key. It is called only inside item suppliers, after blocks exist.
     */
    private static Item tipped(Block b, String key) {
        return new BlockItem(b, new Item.Properties()) {
            @Override
            public void m_7373_(ItemStack stack, @Nullable Level l, List<Component> tip, TooltipFlag f) {
                tip.add(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY));
            }
        };
    }

    /**
     * Called from the LARGE_BOAT_ITEMS field initializer, so these items are queued while the
     * class loads, in Boat.Type order. Ids are "large_" plus the type's name string plus "_boat".
     * EnumMap iterates in that same order, which the creative tab follows.
     */
    private static Map<Boat.Type, RegistryObject<Item>> largeBoats() {
        Map<Boat.Type, RegistryObject<Item>> m = new EnumMap<>(Boat.Type.class);
        for (Boat.Type t : Boat.Type.values()) {
            m.put(t, ITEMS.register("large_" + t.m_38429_() + "_boat",
                    () -> new BigBoatItem(t, new Item.Properties())));
        }
        return m;
    }

    /**
     * Returns Items.f_42453_ when the map has no entry for t. That includes t == null, because
     * EnumMap.get returns null for a null key rather than throwing.
     */
    public static Item largeBoatItem(Boat.Type t) {
        RegistryObject<Item> r = LARGE_BOAT_ITEMS.get(t);
        return r == null ? Items.f_42453_ : r.get();
    }

    // The security computer is backed by the computer desk block instead of a device block.
    private static Block[] blocksOfKind(DeviceType.Kind kind) {
        // Called from block entity suppliers, so every block handle is resolved at that point. The
        // array follows DeviceType order and is empty when no type has the given kind.
        List<Block> list = new ArrayList<>();
        for (DeviceType t : DeviceType.values()) {
            if (t.kind == kind) {
                if (t == DeviceType.SECURITY_COMPUTER) list.add(COMPUTER_DESK.get());
                else list.add(DEVICE_BLOCKS.get(t).get());
            }
        }
        return list.toArray(new Block[0]);
    }

    /**
     * Each call queues one SoundEvent whose location is MODID plus the given id; the handle is
     * returned for the SND_ fields above.
     */
    private static RegistryObject<SoundEvent> sound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation(MODID, id)));
    }

    /**
     * The icon is the SOLAR_PANEL device item. The display list runs when the tab's contents are
     * built, after items are registered, so every get() inside can resolve.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.electrical68"))
            .m_257737_(() -> new ItemStack(DEVICE_ITEMS.get(DeviceType.SOLAR_PANEL).get()))
            .m_257501_((params, out) -> {
                out.m_246326_(GUIDEBOOK.get());
                // WIRES and INVIS_WIRES hold an entry for every DyeColor, so these lookups never
                // return null. All visible wires come before all invisible ones.
                for (DyeColor c : DyeColor.values()) out.m_246326_(WIRES.get(c.m_41060_()).get());
                for (DyeColor c : DyeColor.values()) out.m_246326_(INVIS_WIRES.get(c.m_41060_()).get());
                out.m_246326_(GOGGLES.get());
                for (RegistryObject<Item> c : COMPONENTS.values()) out.m_246326_(c.get());
                out.m_246326_(WIRE_STRIPPER.get());
                out.m_246326_(MULTIMETER.get());
                out.m_246326_(NETWORK_LINKER.get());
                out.m_246326_(LIGHT_CUSTOMIZER.get());
                out.m_246326_(FUEL_HOSE.get());
                out.m_246326_(SMALL_FUEL_JUG.get());
                out.m_246326_(JERRY_CAN.get());
                out.m_246326_(LARGE_FUEL_JUG.get());
                out.m_246326_(FUEL_BARREL_ITEM.get());
                out.m_246326_(OVERRIDE_TOOL.get());
                out.m_246326_(TABLET.get());
                out.m_246326_(FLASHLIGHT.get());
                out.m_246326_(TACTICAL_FLASHLIGHT.get());
                out.m_246326_(HAND_CRANK_FLASHLIGHT.get());
                out.m_246326_(ELECTRIC_LANTERN_ITEM.get());
                out.m_246326_(SOLAR_FLASHLIGHT.get());
                out.m_246326_(SOLAR_LANTERN_ITEM.get());
                out.m_246326_(SOLAR_TACTICAL_FLASHLIGHT.get());
                out.m_246326_(REINFORCED_CHISEL.get());
                out.m_246326_(RAID_DRILL.get());
                // Covers every DeviceType, SECURITY_COMPUTER included, because DEVICE_ITEMS holds
                // an entry for each one.
                for (DeviceType t : DeviceType.values()) out.m_246326_(DEVICE_ITEMS.get(t).get());
                out.m_246326_(MEDICAL_BED_ITEM.get());
                out.m_246326_(NIGHT_VISION_1.get());
                out.m_246326_(NIGHT_VISION_2.get());
                out.m_246326_(NIGHT_VISION_3.get());
                out.m_246326_(NIGHT_VISION_THERMAL.get());
                out.m_246326_(NIGHT_VISION_VNV.get());
                out.m_246326_(MINER_HELMET.get());
                out.m_246326_(ITEM_TUBE_ITEM.get());
                out.m_246326_(TUBE_EXTRACTOR_ITEM.get());
                out.m_246326_(AUTO_SELLER_ITEM.get());
                out.m_246326_(MANUAL_SIFTER_ITEM.get());
                out.m_246326_(ELECTRIC_SIFTER_ITEM.get());
                out.m_246326_(COAL_MOTOR_BOAT_ITEM.get());
                out.m_246326_(CRUDE_MOTOR_BOAT_ITEM.get());
                out.m_246326_(MOTOR_BOAT_ITEM.get());
                out.m_246326_(CANOE_ITEM.get());
                out.m_246326_(LARGE_CANOE_ITEM.get());
                for (RegistryObject<Item> b : LARGE_BOAT_ITEMS.values()) out.m_246326_(b.get());
                out.m_246326_(ELECTRIC_FENCE_ITEM.get());
                out.m_246326_(WIRE_FENCE_ITEM.get());
                for (RegistryObject<Item> i : ELECTRIC_VARIANT_ITEMS) out.m_246326_(i.get());
                out.m_246326_(COMPACTED_TNT.get());
                // Charge blocks are passed as blocks; each resolves to the item charge()
                // registered under the same id.
                out.m_246326_(TINY_PLASTIC_EXPLOSIVE.get());
                out.m_246326_(BLASTING_MACHINE_ITEM.get());
                out.m_246326_(DETONATOR_CORD.get());
                out.m_246326_(WIRELESS_DETONATOR.get());
                out.m_246326_(PLASTIC_EXPLOSIVE.get());
                out.m_246326_(PACKED_EXPLOSIVE.get());
                out.m_246326_(C4.get());
            }).m_257652_());

    /**
     * Mirrors the special case in blocksOfKind. SECURITY_COMPUTER maps to COMPUTER_DESK, and every
     * other type to its DEVICE_BLOCKS entry, which the first static block created for all of them.
     */
    public static Block block(DeviceType t) {
        return t == DeviceType.SECURITY_COMPUTER ? COMPUTER_DESK.get() : DEVICE_BLOCKS.get(t).get();
    }

    /**
     * True for any DeviceBlockEntity instance, subclasses included, and false for null, since
     * instanceof rejects null.
     */
    private static boolean isDevice(BlockEntity be) {
        return be instanceof DeviceBlockEntity;
    }

    /**
     * Calling this static method loads the class first, so every static initializer has already
     * queued its entries. The body then attaches the registers in the order blocks, items, block
     * entities, menus, entities, sounds and tabs, and finally hands the bus to FuelFluids.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        ENTITIES.register(bus);
        SOUNDS.register(bus);
        TABS.register(bus);
        FuelFluids.register(bus);
    }

    /**
     * The class is never instantiated; everything in it is static.
     */
    private ModRegistry() {}
}
