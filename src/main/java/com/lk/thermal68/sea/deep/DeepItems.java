/*
 * Registers the deep-sea content in one call to init: gear and loot items through SeaItems.reg,
 * blocks through Thermal68.BLOCKS (plus a block item when a feature key is given), then
 * block-entity types and entity types. Every public field stays null until init assigns it. The
 * block-entity suppliers read block fields lazily, so they rely on init having assigned those
 * fields first, which the order of statements inside init ensures.
 */
package com.lk.thermal68.sea.deep;

import com.lk.thermal68.Thermal68;
import com.lk.thermal68.sea.SeaItems;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.RegistryObject;

/** Deep-dive kit, the submersible hull blocks, the vault blocks and the
 *  mining drone. */
public final class DeepItems {
    /**
     * Holds only static registry handles, so it is never instantiated.
     */
    private DeepItems() {}

    /**
     * Item handles, each assigned once inside init; reading one before init runs gives null.
     */
    public static RegistryObject<Item> WELDING_TORCH, TETHER_GUN, FLARE, LIFT_BAG,
            DRONE, SONAR_MAP, DETERRENT, REBREATHER, SCRUBBER, WEIGHT_DROP,
            GUIDE_REEL;
    public static RegistryObject<Item> ABYSSAL_PEARL, VENT_MINERAL;
    public static RegistryObject<Item> LANTERNFISH, SNAILFISH;

    /**
     * Of these, VAULT_WALL, VAULT_LOCK and GUIDE_POST get no block item, and VAULT_DOOR's item is
     * registered but its handle is not kept.
     */
    public static RegistryObject<Block> HULL, REINFORCED_HULL, HULL_WINDOW,
            DEPTH_HULL, DEPTH_WINDOW, VAULT_DOOR, AIR_PUMP, O2_GENERATOR,
            SHARK_CAGE, WINCH, LIFT_ANCHOR, GUIDE_POST, DIVE_BEACON, OLD_BEACON,
            VENT_ORE, VAULT_WALL, VAULT_LOCK;

    /**
     * Bound only to GUIDE_POST.
     */
    public static RegistryObject<BlockEntityType<DeepBlocks.PostBE>> POST_BE;
    /**
     * One type shared by the air pump, oxygen generator and winch.
     */
    public static RegistryObject<BlockEntityType<DeepBlocks.MachineBE>> MACHINE_BE;
    /**
     * Entity types go to SeaItems.ENTITIES rather than a Thermal68 register.
     */
    public static RegistryObject<EntityType<DeepEntities.Flare>> FLARE_ENTITY;
    public static RegistryObject<EntityType<DeepEntities.LiftBag>> LIFT_BAG_ENTITY;
    public static RegistryObject<EntityType<DeepEntities.Drone>> DRONE_ENTITY;

    /**
     * Registers the block under id and, when feature is non-null, a plain BlockItem under the same
     * id and feature. The item supplier calls b.get() lazily, so the block is only looked up when
     * the item is actually built, not during this call.
     */
    private static RegistryObject<Block> block(String id, String feature, Supplier<Block> ctor) {
        RegistryObject<Block> b = Thermal68.BLOCKS.register(id, ctor);
        // A null feature skips the item entirely, which is how the vault wall and lock end up with
        // no block item.
        if (feature != null)
            SeaItems.reg(id, feature, () -> new BlockItem(b.get(), new Item.Properties()));
        return b;
    }

    /** Shared machine look: tough metal that needs the right tool to drop. */
    private static BlockBehaviour.Properties metal(float hardness) {
        // The caller's hardness goes first and 6 second, so every machine shares the same second
        // value and differs only in the first; the cage and beacons chain further settings onto
        // what this returns.
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                .m_60913_(hardness, 6).m_60918_(SoundType.f_56743_).m_60999_();
    }

    /**
     * Must run before the registers fire, since every supplier here is only stored, not called,
     * and the block-entity suppliers read block fields set earlier in this method.
     */
    public static void init() {
        WELDING_TORCH = SeaItems.reg("welding_torch", "deep_tools", DeepGear.WeldingTorch::new);
        TETHER_GUN = SeaItems.reg("tether_gun", "deep_tools", DeepGear.TetherGun::new);
        FLARE = SeaItems.reg("underwater_flare", "deep_tools", DeepGear.FlareItem::new);
        LIFT_BAG = SeaItems.reg("lift_bag", "deep_tools", DeepGear.LiftBagItem::new);
        DRONE = SeaItems.reg("mining_drone", "mining_drone", DeepGear.DroneItem::new);
        // Uses the generic SeaItems.Tool with a description string instead of a dedicated DeepGear
        // class.
        SONAR_MAP = SeaItems.reg("sonar_map", "sonar_map", () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(1), "An upgraded depth resonator: hold it underwater for a sonar picture of the water around you (the walls, creatures, beacons, the way down), as well as the resonator's readout."));
        DETERRENT = SeaItems.reg("shark_deterrent", "shark_cage", DeepGear.Deterrent::new);
        REBREATHER = SeaItems.reg("rebreather", "rebreather", DeepGear.Rebreather::new);
        // Shares the "rebreather" feature key with REBREATHER, so both are registered under the
        // same feature.
        SCRUBBER = SeaItems.reg("co2_scrubber", "rebreather", () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(16), "A CO2 scrubber canister: keep some on you and your rebreather loads them (half an hour each)."));
        WEIGHT_DROP = SeaItems.reg("weight_drop", "weight_drop", DeepGear.WeightDrop::new);
        GUIDE_REEL = SeaItems.reg("guide_line_reel", "guide_rope", DeepGear.GuideReel::new);
        // The pearl, mineral and both fish all use the "deep_loot" feature key.
        ABYSSAL_PEARL = SeaItems.reg("abyssal_pearl", "deep_loot", () -> new SeaItems.Tool(
                new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.RARE),
                "A pearl from the deep, faintly glowing. Worth a lot to the right buyer."));
        VENT_MINERAL = SeaItems.reg("vent_mineral", "deep_loot", () -> new SeaItems.Tool(
                new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.UNCOMMON),
                "Metal-rich crust from around the hydrothermal vents. Sells well."));
        // The fish are plain Items with food properties; snailfish passes larger values (3 and
        // 0.3f against 2 and 0.2f) and also sets a rarity.
        LANTERNFISH = SeaItems.reg("lanternfish", "deep_loot", () -> new Item(
                new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder()
                        .m_38760_(2).m_38758_(0.2f).m_38757_().m_38767_())));
        SNAILFISH = SeaItems.reg("snailfish", "deep_loot", () -> new Item(
                new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.UNCOMMON)
                        .m_41489_(new net.minecraft.world.food.FoodProperties.Builder()
                                .m_38760_(3).m_38758_(0.3f).m_38757_().m_38767_())));

        // the submersible: hull tiers, windows, door, machines, rigging
        HULL = block("pressure_hull", "sea_base", () -> new DeepBlocks.HullBlock(3, DeepBlocks.hull(8f)));
        // Same class as HULL, with larger values for both arguments (5 and 20f against 3 and 8f).
        REINFORCED_HULL = block("reinforced_hull", "sea_base", () -> new DeepBlocks.HullBlock(5, DeepBlocks.hull(20f)));
        // Carries the same first argument as its hull (3), with a lower hull value (6f against
        // 8f); the depth window follows the same pattern (99, 40f against 50f).
        HULL_WINDOW = block("hull_window", "sea_base", () -> new DeepBlocks.WindowBlock(3,
                DeepBlocks.hull(6f).m_60955_().m_60971_((s, l, p) -> false).m_60960_((s, l, p) -> false).m_60924_((s, l, p) -> false)));
        // The depth-proof pair uses the "dive_gear" feature key rather than "sea_base".
        DEPTH_HULL = block("depth_proof_hull", "dive_gear", () -> new DeepBlocks.HullBlock(99, DeepBlocks.hull(50f)));
        DEPTH_WINDOW = block("depth_proof_window", "dive_gear", () -> new DeepBlocks.WindowBlock(99,
                DeepBlocks.hull(40f).m_60955_().m_60971_((s, l, p) -> false).m_60960_((s, l, p) -> false).m_60924_((s, l, p) -> false)));
        // Registered directly instead of through block() so its item can be a DoubleHighBlockItem
        // rather than the plain BlockItem the helper would make.
        VAULT_DOOR = Thermal68.BLOCKS.register("vault_door", () -> new DeepBlocks.VaultDoor(
                DeepBlocks.hull(10f).m_60955_()));
        // VAULT_DOOR.get() runs inside the supplier, after the block above exists.
        SeaItems.reg("vault_door", "sea_base", () -> new DoubleHighBlockItem(VAULT_DOOR.get(), new Item.Properties()));
        // All three machines use the same UsableMachine class and differ only in the method
        // reference passed in and their hardness (3.5f, 3.5f, 3f).
        AIR_PUMP = block("air_pump", "sea_base", () -> new DeepBlocks.UsableMachine(metal(3.5f), DeepBlocks::pump));
        O2_GENERATOR = block("oxygen_generator", "o2_generator", () -> new DeepBlocks.UsableMachine(metal(3.5f), DeepBlocks::oxygen));
        WINCH = block("salvage_winch", "deep_tools", () -> new DeepBlocks.UsableMachine(metal(3f), DeepBlocks::winch));
        SHARK_CAGE = block("shark_cage", "shark_cage", () -> new DeepBlocks.CageBlock(
                metal(5f).m_60955_().m_60971_((s, l, p) -> false).m_60960_((s, l, p) -> false)));
        LIFT_ANCHOR = block("lift_anchor", "pit_elevators", () -> new DeepBlocks.AnchorBlock(metal(4f)));
        // Bypasses block() so no item is registered, and builds its own properties instead of
        // using metal().
        GUIDE_POST = Thermal68.BLOCKS.register("guide_post", () -> new DeepBlocks.PostBlock(
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283916_)
                        .m_60978_(0.3f).m_60918_(SoundType.f_56745_).m_60955_().m_60953_(s -> 7)));
        // dive beacons: the new one glows brighter than the old one
        DIVE_BEACON = block("dive_beacon", "dive_beacons", () -> new DeepBlocks.BeaconBlock(
                false, metal(2f).m_60955_().m_60953_(s -> 12)));
        OLD_BEACON = block("old_dive_beacon", "dive_beacons", () -> new DeepBlocks.BeaconBlock(
                true, metal(2f).m_60955_().m_60953_(s -> 7)));
        // The ore's 4f and 6f match the pattern of metal() but are spelled out here so a different
        // colour, sound and light level can be set.
        VENT_ORE = block("vent_mineral_ore", "deep_loot", () -> new DeepBlocks.VentOre(
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283771_)
                        .m_60913_(4f, 6f).m_60918_(SoundType.f_154677_).m_60999_().m_60953_(s -> 3)));

        // the vault: unbreakable wall and lock, with no block items
        VAULT_WALL = block("vault_wall", null, () -> new Block(
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                        .m_60913_(-1f, 3.6e6f).m_60918_(SoundType.f_56725_).m_222994_()));
        // Same properties as the vault wall plus a light level of 5, and its own LockBlock class.
        VAULT_LOCK = block("vault_lock", null, () -> new DeepBlocks.LockBlock(
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                        .m_60913_(-1f, 3.6e6f).m_60918_(SoundType.f_56725_).m_222994_().m_60953_(s -> 5)));

        // GUIDE_POST.get() is only called when the registry builds this type, so it needs the
        // block registered above.
        POST_BE = Thermal68.BLOCK_ENTITIES.register("guide_post",
                () -> BlockEntityType.Builder.m_155273_(DeepBlocks.PostBE::new, GUIDE_POST.get()).m_58966_(null));
        // Lists exactly the three UsableMachine blocks; another block using MachineBE would have
        // to be added to this list.
        MACHINE_BE = Thermal68.BLOCK_ENTITIES.register("deep_machine",
                () -> BlockEntityType.Builder.m_155273_(DeepBlocks.MachineBE::new,
                        AIR_PUMP.get(), O2_GENERATOR.get(), WINCH.get()).m_58966_(null));

        // The flare names its type argument explicitly; the other two builders let Java infer it
        // from the constructor reference.
        FLARE_ENTITY = SeaItems.ENTITIES.register("underwater_flare", () -> EntityType.Builder
                .<DeepEntities.Flare>m_20704_(DeepEntities.Flare::new, net.minecraft.world.entity.MobCategory.MISC)
                .m_20699_(0.25f, 0.25f).m_20702_(8).m_20717_(5).m_20712_("underwater_flare"));
        LIFT_BAG_ENTITY = SeaItems.ENTITIES.register("lift_bag", () -> EntityType.Builder
                .m_20704_(DeepEntities.LiftBag::new, net.minecraft.world.entity.MobCategory.MISC)
                .m_20699_(0.98f, 0.98f).m_20702_(10).m_20717_(2).m_20712_("lift_bag"));
        DRONE_ENTITY = SeaItems.ENTITIES.register("mining_drone", () -> EntityType.Builder
                .m_20704_(DeepEntities.Drone::new, net.minecraft.world.entity.MobCategory.MISC)
                .m_20699_(0.6f, 0.45f).m_20702_(8).m_20717_(2).m_20712_("mining_drone"));
    }
}
