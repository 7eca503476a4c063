/*
 * Declares the mod's entity types, blocks, block items, turret block entity and sound as deferred
 * registry entries, each built by a supplier that runs only when Forge fires registration, not
 * when this class loads. register attaches the five DeferredRegisters and two event listeners to
 * the mod event bus, so it must run during mod construction, before those events fire; calling
 * get() on an entry that was never filled throws. Block items and the block entity type call a
 * block's get() inside their suppliers, which works because blocks are registered before items and
 * block entities.
 */
package com.lk.villages68;

import com.lk.villages68.block.GeneratorBlock;
import com.lk.villages68.block.JobBoardBlock;
import com.lk.villages68.block.StorehouseBlock;
import com.lk.villages68.block.TurretBlock;
import com.lk.villages68.block.TurretBlockEntity;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.fortress.BreachingChargeBlock;
import com.lk.villages68.fortress.ReinforcedBlock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/** All our registry objects. */
public final class VRegistry {

    /**
     * Holds only static state and is never instantiated.
     */
    private VRegistry() {}

    /**
     * All five registers share the mod id namespace, so "turret" becomes villages68:turret; the
     * same name can appear in BLOCKS, ITEMS and BLOCK_ENTITIES because each registry keeps its own
     * keys.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Villages68.MODID);
    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, Villages68.MODID);
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, Villages68.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, Villages68.MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, Villages68.MODID);

    /**
     * Settler and guard use identical builder arguments and MobCategory.MISC; only the constructor
     * and the name differ, so a change to one's numbers does not carry over to the other.
     */
    public static final RegistryObject<EntityType<SettlerEntity>> SETTLER =
        ENTITIES.register("settler", () -> EntityType.Builder
            .<SettlerEntity>m_20704_(SettlerEntity::new, MobCategory.MISC)
            .m_20699_(0.6F, 1.95F).m_20702_(10).m_20712_("settler"));

    public static final RegistryObject<EntityType<GuardEntity>> GUARD =
        ENTITIES.register("guard", () -> EntityType.Builder
            .<GuardEntity>m_20704_(GuardEntity::new, MobCategory.MISC)
            .m_20699_(0.6F, 1.95F).m_20702_(10).m_20712_("guard"));

    /**
     * The turret's property chain matches the generator's except for the extra m_60955_() call,
     * which the job board and breaching charge also use.
     */
    public static final RegistryObject<Block> TURRET =
        BLOCKS.register("turret", () -> new TurretBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_).m_60913_(12.0F, 1200.0F).m_60918_(SoundType.f_56743_)
            .m_60955_().m_60999_()));

    public static final RegistryObject<Block> GENERATOR =
        BLOCKS.register("generator", () -> new GeneratorBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_).m_60913_(12.0F, 1200.0F).m_60918_(SoundType.f_56743_)
            .m_60999_()));

    public static final RegistryObject<Block> JOB_BOARD =
        BLOCKS.register("job_board", () -> new JobBoardBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283825_).m_60913_(8.0F, 1200.0F).m_60918_(SoundType.f_56736_).m_60955_()));

    public static final RegistryObject<Block> STOREHOUSE =
        BLOCKS.register("storehouse", () -> new StorehouseBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283825_).m_60913_(8.0F, 1200.0F).m_60918_(SoundType.f_56736_)));

    /**
     * Reinforced concrete: unbreakable by tools (hardness -1), drops no loot and lets nothing
     * spawn on it; a breaching charge is the way through.
     */
    public static final RegistryObject<Block> REINFORCED =
        BLOCKS.register("reinforced_concrete", () -> new ReinforcedBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283947_).m_60913_(-1.0F, 3600000.0F).m_60918_(SoundType.f_56742_)
            .m_222994_().m_60922_((state, level, pos, type) -> false)));
    /**
     * REINFORCED.get() runs inside the supplier, so it resolves only during item registration,
     * after the block exists; calling it in a plain static initialiser would throw.
     */
    public static final RegistryObject<Item> REINFORCED_ITEM =
        ITEMS.register("reinforced_concrete", () -> new BlockItem(REINFORCED.get(), new Item.Properties()));

    /** The breaching charge: stick to reinforced concrete, 7s, then it blows the block away. */
    public static final RegistryObject<Block> BREACHING_CHARGE =
        BLOCKS.register("breaching_charge", () -> new BreachingChargeBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283818_).m_60978_(0.6F).m_60918_(SoundType.f_56743_).m_60955_().m_60910_()));
    public static final RegistryObject<Item> BREACHING_CHARGE_ITEM =
        ITEMS.register("breaching_charge", () -> new BlockItem(BREACHING_CHARGE.get(),
            new Item.Properties().m_41487_(8)) {
            // The anonymous subclass exists only to add tooltip lines. The 7 seconds in the text
            // is a literal and is not read from the block, so it must be edited by hand if the
            // fuse changes.
            @Override @SuppressWarnings("deprecation")
            public void m_7373_(ItemStack stack, @Nullable Level level,
                    List<Component> tip, TooltipFlag flag) {
                // Both lines are added on every call whatever the flag or level, so they show with
                // or without advanced tooltips and also when level is null.
                tip.add(Component.m_237113_("Stick it on a wall: 7 seconds later it blows a hole through reinforced concrete")
                    .m_130940_(ChatFormatting.GRAY));
                tip.add(Component.m_237113_("Raid equipment: the way into a Remnant fortress")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            }
        });

    public static final RegistryObject<Item> STOREHOUSE_ITEM =
        ITEMS.register("storehouse", () -> new BlockItem(STOREHOUSE.get(),
            new Item.Properties()));

    public static final RegistryObject<Item> TURRET_ITEM =
        ITEMS.register("turret", () -> new BlockItem(TURRET.get(),
            new Item.Properties().m_41487_(4)) {
            @Override @SuppressWarnings("deprecation")
            public void m_7373_(ItemStack stack, @Nullable Level level,
                    List<Component> tip, TooltipFlag flag) {
                // The shot counts in this text are literals and are not derived from any code
                // here, so they must be kept in step with the turret's real ammunition values by
                // hand.
                tip.add(Component.m_237113_("Shoots the infected and other monsters near it (never players)")
                    .m_130940_(ChatFormatting.GRAY));
                tip.add(Component.m_237113_("Feed it redstone (20 shots) or coal (10 shots): right-click")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            }
        });
    public static final RegistryObject<Item> GENERATOR_ITEM =
        ITEMS.register("generator", () -> new BlockItem(GENERATOR.get(),
            new Item.Properties()));
    public static final RegistryObject<Item> JOB_BOARD_ITEM =
        ITEMS.register("job_board", () -> new BlockItem(JOB_BOARD.get(),
            new Item.Properties()));
    /**
     * Unlike the neighbouring entries this item has no block behind it; its behaviour lives in
     * Hands.OrdersItem.
     */
    public static final RegistryObject<Item> WORK_ORDERS =
        ITEMS.register("work_orders", () -> new Hands.OrdersItem(new Item.Properties().m_41487_(1)));

    /**
     * The egg receives the RegistryObject itself rather than SETTLER.get(), so it can be built
     * without the entity type being resolved yet; the two ints are the egg's base and spot colours
     * as RGB.
     */
    public static final RegistryObject<Item> SETTLER_EGG =
        ITEMS.register("settler_spawn_egg", () -> new ForgeSpawnEggItem(
            SETTLER, 0x8C6F45, 0xE0B98A, new Item.Properties()));

    public static final RegistryObject<Item> GUARD_EGG =
        ITEMS.register("guard_spawn_egg", () -> new ForgeSpawnEggItem(
            GUARD, 0x2F3F5C, 0x9A9A9A, new Item.Properties()));

    /**
     * The type is valid for one block only, TURRET; a TurretBlockEntity placed inside any other
     * block would not match this type.
     */
    public static final RegistryObject<BlockEntityType<TurretBlockEntity>> TURRET_BE =
        BLOCK_ENTITIES.register("turret", () -> BlockEntityType.Builder
            .m_155273_(TurretBlockEntity::new, TURRET.get()).m_58966_(null));

    /**
     * The ResourceLocation repeats the registry name, so the event's own location and its registry
     * key are both villages68:turret_fire.
     */
    public static final RegistryObject<SoundEvent> TURRET_FIRE =
        SOUNDS.register("turret_fire", () -> SoundEvent
            .m_262824_(new ResourceLocation(
                Villages68.MODID, "turret_fire")));

    /** Called by the mod constructor. */
    public static void register(IEventBus bus) {
        // Each register is attached here exactly once; a register that is not attached before
        // registration fires leaves all of its entries unfilled.
        ENTITIES.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        SOUNDS.register(bus);
        // Both listeners only read RegistryObjects, which are already filled by the time attribute
        // creation and tab building fire.
        bus.addListener(VRegistry::attributes);
        bus.addListener(VRegistry::tabs);
    }

    /**
     * Each custom mob type has to get its attribute map from this event; m_22265_() is called on
     * the builder returned by the entity's own attributes().
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(SETTLER.get(), SettlerEntity.attributes().m_22265_());
        event.put(GUARD.get(), GuardEntity.attributes().m_22265_());
    }

    private static void tabs(BuildCreativeModeTabContentsEvent event) {
        // Every item registered in this class appears in exactly one of these three tabs; a new
        // item must be added to a branch here, or it shows in no creative tab.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.m_246326_(SETTLER_EGG.get());
            event.m_246326_(GUARD_EGG.get());
        } else if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.m_246326_(TURRET_ITEM.get());
            event.m_246326_(WORK_ORDERS.get());
            event.m_246326_(GENERATOR_ITEM.get());
            event.m_246326_(JOB_BOARD_ITEM.get());
            event.m_246326_(STOREHOUSE_ITEM.get());
            event.m_246326_(REINFORCED_ITEM.get());
        } else if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.m_246326_(BREACHING_CHARGE_ITEM.get());
        }
    }
}
