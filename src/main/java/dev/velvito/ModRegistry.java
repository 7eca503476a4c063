/*
 * Registers the mod's items, blocks, block entity types and menu with deferred registers. One
 * block, block item and block entity type is made per fridge tier, and each is kept in an enum map
 * keyed by tier. FridgeBlockEntity looks up its own type in that map. The food shelf, drying rack,
 * fermentation barrel, drink items and fridge menu are registered as single objects. Static fields
 * initialise in textual order, so the tier maps are filled before the mini-fridge aliases read
 * them.
 */
package dev.velvito;

import dev.velvito.drink.BigJarItem;
import dev.velvito.drink.CanteenItem;
import dev.velvito.drink.FermentationBarrelBlock;
import dev.velvito.drink.FermentationBarrelBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All registrations.
 */
public final class ModRegistry {
    /**
     * All four registers use the "velvito" namespace. Ids only need to be unique within each
     * registry.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "velvito");
    /**
     * Registered blocks come from this register and are built when it fires.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "velvito");
    /**
     * The fridge tiers, food shelf, drying rack and fermentation barrel types are added here.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "velvito");
    /**
     * Holds only the fridge menu.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "velvito");

    /** The rot item. */
    public static final RegistryObject<Item> ROT =
            ITEMS.register("rot", () -> new Item(new Item.Properties()));

    // --- Fridges: all tiers registered up front. ---
    public static final Map<FridgeTier, RegistryObject<Block>> FRIDGES = new EnumMap<>(FridgeTier.class);
    /**
     * The block item for each tier shares its tier's id.
     */
    public static final Map<FridgeTier, RegistryObject<Item>> FRIDGE_ITEMS =
            new EnumMap<>(FridgeTier.class);
    /**
     * FridgeBlockEntity's constructor reads this map by tier to pick its own type, so each tier
     * must be present before any fridge block entity is made.
     */
    public static final Map<FridgeTier, RegistryObject<BlockEntityType<FridgeBlockEntity>>> FRIDGE_BES =
            new EnumMap<>(FridgeTier.class);

    static {
        // Every tier registers a block, item and block entity type under its id, and the three
        // registries keep ids apart.
        for (FridgeTier t : FridgeTier.values()) {
            // Commercial tiers get the commercial block, and their hardness follows their base
            // tier. COMMERCIAL_3's base is FREEZER, so it gets 3.5 like the freezer and the others
            // get 2.5.
            RegistryObject<Block> block = BLOCKS.register(t.id, () -> t.commercial()
                    ? new CommercialFridgeBlock(t, BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283906_)
                            .m_60978_(t.base() == FridgeTier.FREEZER ? 3.5f : 2.5f)
                            .m_60918_(SoundType.f_56743_).m_60955_())
                    : new FridgeBlock(t, BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283906_)
                            .m_60978_(t == FridgeTier.FREEZER ? 3.5f : 2.5f)
                            .m_60918_(SoundType.f_56743_)));
            // The map holds the registry handle, not the block, so the block itself is still built
            // later.
            FRIDGES.put(t, block);
            // The supplier calls block.get() only when items register, after the block handle has
            // been filled.
            FRIDGE_ITEMS.put(t, ITEMS.register(t.id, () -> new BlockItem(block.get(), new Item.Properties())));
            // Each type accepts only its own tier's block, so a fridge of another tier can't share
            // it.
            FRIDGE_BES.put(t, BLOCK_ENTITIES.register(t.id,
                    () -> BlockEntityType.Builder.m_155273_(FridgeBlockEntity::new, block.get()).m_58966_(null)));
        }
    }

    /** The Food Shelf. */
    public static final RegistryObject<Block> FOOD_SHELF = BLOCKS.register("food_shelf",
            () -> new FoodShelfBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(1.5f).m_60918_(SoundType.f_56736_).m_60955_().m_278183_()));
    /**
     * Follows the same block, item, block-entity pattern as the fridges, under the id food_shelf.
     */
    public static final RegistryObject<Item> FOOD_SHELF_ITEM =
            ITEMS.register("food_shelf", () -> new BlockItem(FOOD_SHELF.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<FoodShelfBlockEntity>> FOOD_SHELF_BE =
            BLOCK_ENTITIES.register("food_shelf",
                    () -> BlockEntityType.Builder.m_155273_(FoodShelfBlockEntity::new, FOOD_SHELF.get()).m_58966_(null));

    /** The Drying Rack. */
    public static final RegistryObject<Block> DRYING_RACK = BLOCKS.register("drying_rack",
            () -> new DryingRackBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(1.5f).m_60918_(SoundType.f_56736_).m_60955_().m_278183_()));
    /**
     * The drying rack's block, item and type all use the id drying_rack.
     */
    public static final RegistryObject<Item> DRYING_RACK_ITEM =
            ITEMS.register("drying_rack", () -> new BlockItem(DRYING_RACK.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<DryingRackBlockEntity>> DRYING_RACK_BE =
            BLOCK_ENTITIES.register("drying_rack",
                    () -> BlockEntityType.Builder.m_155273_(DryingRackBlockEntity::new, DRYING_RACK.get()).m_58966_(null));

    /** The Fermentation Barrel. */
    public static final RegistryObject<Block> FERMENTATION_BARREL = BLOCKS.register("fermentation_barrel",
            () -> new FermentationBarrelBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5f).m_60918_(SoundType.f_56736_).m_278183_()));
    /**
     * The barrel's block and its block entity type are in the drink package.
     */
    public static final RegistryObject<Item> FERMENTATION_BARREL_ITEM =
            ITEMS.register("fermentation_barrel", () -> new BlockItem(FERMENTATION_BARREL.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<FermentationBarrelBlockEntity>> FERMENTATION_BARREL_BE =
            BLOCK_ENTITIES.register("fermentation_barrel",
                    () -> BlockEntityType.Builder.m_155273_(FermentationBarrelBlockEntity::new, FERMENTATION_BARREL.get()).m_58966_(null));

    // --- Drink containers ---
    public static final RegistryObject<Item> BIG_JAR =
            ITEMS.register("big_jar", () -> new BigJarItem(new Item.Properties()));
    /** Canteen tiers. */
    public static final RegistryObject<Item> COPPER_CANTEEN = ITEMS.register("copper_canteen",
            () -> new CanteenItem(3, new Item.Properties()));
    /**
     * Each canteen tier passes its own number to CanteenItem: copper 3, iron 6, diamond 9.
     */
    public static final RegistryObject<Item> IRON_CANTEEN = ITEMS.register("iron_canteen",
            () -> new CanteenItem(6, new Item.Properties()));
    public static final RegistryObject<Item> DIAMOND_CANTEEN = ITEMS.register("diamond_canteen",
            () -> new CanteenItem(9, new Item.Properties()));

    /** Aliases for the mini fridge tier. */
    public static final RegistryObject<Block> MINI_FRIDGE = FRIDGES.get(FridgeTier.MINI);
    /**
     * It can read the map only because the static block above has already run.
     */
    public static final RegistryObject<Item> MINI_FRIDGE_ITEM = FRIDGE_ITEMS.get(FridgeTier.MINI);

    /**
     * On the client, the menu is rebuilt from a buffer that holds the block position and then a
     * slot count. They must be read in that order.
     */
    public static final RegistryObject<MenuType<FridgeMenu>> FRIDGE_MENU =
            MENUS.register("fridge", () -> IForgeMenuType.create((id, inv, buf) -> {
                BlockPos pos = buf.m_130135_();
                int slots = buf.m_130242_();
                // A plain container of the sent size gives the client the same slot layout as the
                // server. Until sync, its slowdown value stays at the default.
                return new FridgeMenu(id, inv, new SimpleContainer(slots), pos);
            }));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModRegistry() {}
}
