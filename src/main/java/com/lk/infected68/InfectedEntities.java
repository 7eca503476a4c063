/*
 * Creates deferred registers for entity types, items and blocks under the "infected68" namespace
 * and fills them with four zombie mobs, an acid projectile, spawn eggs, gun-care items and spike
 * and wire defenses. Every entry is built inside a supplier, so a RegistryObject's get() only
 * works after register(bus) has attached the registers to the event bus and registration has run.
 * The attributes, spawnPlacements and creativeTabs methods take Forge events and read those
 * registered objects. Spawn rules combine a configured chance roll, a height test against
 * SURFACE_Y, a night check for dogs, and the Monster check.
 */
package com.lk.infected68;

import com.lk.infected68.defense.BarbedWireBlock;
import com.lk.infected68.defense.RepairHammerItem;
import com.lk.infected68.defense.SpikeBlock;
import com.lk.infected68.entity.AcidSpit;
import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.entity.RunnerZombie;
import com.lk.infected68.entity.SpitterZombie;
import com.lk.infected68.entity.ZombieDog;
import com.lk.infected68.gates.Gates;
import com.lk.infected68.guns.GunRepairKitItem;
import com.lk.infected68.items.CorpseBroomItem;
import com.lk.infected68.items.GunOilBottleItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

public final class InfectedEntities {
    /**
     * All three registers share the "infected68" namespace; none of their entries exist until
     * register(bus) attaches them to the bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "infected68");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "infected68");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "infected68");

    /**
     * Each entity type is built lazily inside its supplier in MobCategory.MISC, and the string
     * passed to m_20712_ repeats the registry name; runner and spitter share the builder numbers
     * 0.6 and 1.95, while the crawler uses 0.95 and 0.6.
     */
    public static final RegistryObject<EntityType<RunnerZombie>> RUNNER = ENTITIES.register("runner", () -> EntityType.Builder.<RunnerZombie>m_20704_(RunnerZombie::new, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_("runner"));
    public static final RegistryObject<EntityType<SpitterZombie>> SPITTER = ENTITIES.register("spitter", () -> EntityType.Builder.<SpitterZombie>m_20704_(SpitterZombie::new, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_("spitter"));
    public static final RegistryObject<EntityType<CrawlerZombie>> CRAWLER = ENTITIES.register("crawler", () -> EntityType.Builder.<CrawlerZombie>m_20704_(CrawlerZombie::new, MobCategory.MISC).m_20699_(0.95F, 0.6F).m_20702_(8).m_20712_("crawler"));
    public static final RegistryObject<EntityType<ZombieDog>> ZOMBIE_DOG = ENTITIES.register("zombie_dog", () -> EntityType.Builder.<ZombieDog>m_20704_(ZombieDog::new, MobCategory.MISC).m_20699_(0.6F, 0.85F).m_20702_(10).m_20712_("zombie_dog"));
    /**
     * Unlike the four mobs, ACID_SPIT adds an m_20717_(10) call and gets no entry in attributes.
     */
    public static final RegistryObject<EntityType<AcidSpit>> ACID_SPIT = ENTITIES.register("acid_spit", () -> EntityType.Builder.<AcidSpit>m_20704_(AcidSpit::new, MobCategory.MISC).m_20699_(0.3F, 0.3F).m_20702_(6).m_20717_(10).m_20712_("acid_spit"));

    /**
     * Each egg receives the RegistryObject itself rather than get(), so the entity type is
     * resolved later; the two hex ints are the primary and secondary colours given to
     * ForgeSpawnEggItem.
     */
    public static final RegistryObject<Item> RUNNER_EGG = ITEMS.register("runner_spawn_egg", () -> new ForgeSpawnEggItem(RUNNER, 0x3D5A3A, 0xB02A1E, new Item.Properties()));
    public static final RegistryObject<Item> SPITTER_EGG = ITEMS.register("spitter_spawn_egg", () -> new ForgeSpawnEggItem(SPITTER, 0x3D5A3A, 0x9BD12A, new Item.Properties()));
    public static final RegistryObject<Item> CRAWLER_EGG = ITEMS.register("crawler_spawn_egg", () -> new ForgeSpawnEggItem(CRAWLER, 0x3D5A3A, 0x5A1A14, new Item.Properties()));
    public static final RegistryObject<Item> DOG_EGG = ITEMS.register("zombie_dog_spawn_egg", () -> new ForgeSpawnEggItem(ZOMBIE_DOG, 0x55574F, 0x7A1C16, new Item.Properties()));
    public static final RegistryObject<Item> GUN_REPAIR_KIT = ITEMS.register("gun_repair_kit", () -> new GunRepairKitItem(new Item.Properties()));
    public static final RegistryObject<Item> EMPTY_GUN_OIL_BOTTLE = ITEMS.register("empty_gun_oil_bottle", () -> new GunOilBottleItem(new Item.Properties().m_41487_(16)));
    /**
     * The supplier calls EMPTY_GUN_OIL_BOTTLE.get(), so it can only run once that bottle item has
     * been created.
     */
    public static final RegistryObject<Item> GUN_OIL = ITEMS.register("gun_oil", () -> new Item(new Item.Properties().m_41487_(16).m_41495_(EMPTY_GUN_OIL_BOTTLE.get())));
    /**
     * Anonymous Item subclass whose m_7373_ override appends one gray line, built from its tooltip
     * key, to the given list.
     */
    public static final RegistryObject<Item> ANIMAL_FAT_BOTTLE = ITEMS.register("animal_fat_bottle", () -> new Item(new Item.Properties().m_41487_(16)) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_("tooltip.infected68.animal_fat_bottle").m_130940_(net.minecraft.ChatFormatting.GRAY));
        }
    });
    public static final RegistryObject<Item> CORPSE_BROOM = ITEMS.register("corpse_broom", () -> new CorpseBroomItem(new Item.Properties().m_41503_(128)));

    /**
     * spikes registers both the block and its item; the two floats go to the SpikeBlock
     * constructor in order, rising from wooden 2.0/0.35 to copper 3.0/0.45 and iron 4.0/0.55.
     */
    public static final RegistryObject<Block> WOODEN_SPIKES = spikes("wooden_spikes", 2.0F, 0.35F, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(1.5F, 2.0F).m_60918_(SoundType.f_56736_).m_278183_().m_60955_());
    public static final RegistryObject<Block> COPPER_SPIKES = spikes("copper_spikes", 3.0F, 0.45F, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283750_).m_60913_(3.0F, 6.0F).m_60999_().m_60918_(SoundType.f_154663_).m_60955_());
    public static final RegistryObject<Block> IRON_SPIKES = spikes("iron_spikes", 4.0F, 0.55F, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(4.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_).m_60955_());
    /**
     * Only the block is registered here; its item is BARBED_WIRE_ITEM further down.
     */
    public static final RegistryObject<Block> BARBED_WIRE = BLOCKS.register("barbed_wire", () -> new BarbedWireBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(2.0F, 4.0F).m_60918_(SoundType.f_56728_).m_60955_().m_60910_()));
    /**
     * Registers the block under n and an item under the same n whose supplier calls b.get(); that
     * works because Forge fills the block registry before the item registry.
     */
    private static RegistryObject<Block> spikes(String n, float d, float k, BlockBehaviour.Properties p) {
        RegistryObject<Block> b = BLOCKS.register(n, () -> new SpikeBlock(d, k, p));
        ITEMS.register(n, () -> tipped(b.get(), "tooltip.infected68.spikes"));
        return b;
    }
    /**
     * Wraps b in a BlockItem whose tooltip gets one gray line from key k; both the spike items and
     * the barbed wire item use it.
     */
    private static Item tipped(Block b, String k) {
        return new BlockItem(b, new Item.Properties()) {
            @Override
            public void m_7373_(ItemStack i, @Nullable Level l, List<Component> t, TooltipFlag f) {
                t.add(Component.m_237115_(k).m_130940_(net.minecraft.ChatFormatting.GRAY));
            }
        };
    }
    /**
     * Uses instanceof on the state's block, so subclasses count too; all four defense blocks
     * declared here match.
     */
    public static boolean isDefense(BlockState s) {
        return s.m_60734_() instanceof SpikeBlock || s.m_60734_() instanceof BarbedWireBlock;
    }
    /**
     * BARBED_WIRE is declared earlier and is therefore already set when this field is initialised;
     * BARBED_WIRE.get() itself only runs when the supplier does.
     */
    public static final RegistryObject<Item> BARBED_WIRE_ITEM = ITEMS.register("barbed_wire", () -> tipped(BARBED_WIRE.get(), "tooltip.infected68.barbed_wire"));
    public static final RegistryObject<Item> REPAIR_HAMMER = ITEMS.register("repair_hammer", () -> new RepairHammerItem(new Item.Properties().m_41503_(250)));
    /**
     * Threshold for surface(): a position passes when its m_123342_ value is at least 40, so 40
     * passes and 39 fails.
     */
    public static final int SURFACE_Y = 40;

    private InfectedEntities() {}

    /**
     * Gates attaches its own registers between the entity and block registers; leaving out any of
     * these calls means that register's entries are never created.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        Gates.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }

    /**
     * Supplies an attribute set for each of the four mobs; get() needs the entity types already
     * registered, and ACID_SPIT is left out.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(RUNNER.get(), RunnerZombie.m_34328_().m_22265_());
        event.put(SPITTER.get(), SpitterZombie.m_34328_().m_22265_());
        event.put(CRAWLER.get(), CrawlerZombie.m_34328_().m_22265_());
        event.put(ZOMBIE_DOG.get(), ZombieDog.createAttributes().m_22265_());
    }

    /**
     * Each rule uses REPLACE, so it overrides any predicate already present for that type. The &&
     * chain short-circuits: the chance roll runs first, and Monster.m_219013_ is consulted only
     * when every earlier test passes. The crawler skips surface() and so is not held to SURFACE_Y,
     * while the dog also needs night().
     */
    public static void spawnPlacements(SpawnPlacementRegisterEvent event) {
        event.register(RUNNER.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (t, l, r, p, rand) -> chance(InfectedConfig.RUNNER_CHANCE, rand) && surface(p) && Monster.m_219013_(t, l, r, p, rand), SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(SPITTER.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (t, l, r, p, rand) -> chance(InfectedConfig.SPITTER_CHANCE, rand) && surface(p) && Monster.m_219013_(t, l, r, p, rand), SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(CRAWLER.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (t, l, r, p, rand) -> chance(InfectedConfig.CRAWLER_CHANCE, rand) && Monster.m_219013_(t, l, r, p, rand), SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ZOMBIE_DOG.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (t, l, r, p, rand) -> chance(InfectedConfig.DOG_CHANCE, rand) && surface(p) && night(l) && Monster.m_219013_(t, l, r, p, rand), SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /**
     * Passes when the random draw is below what InfectedConfig.d returns for this setting, called
     * with 1.0 as its second argument; for example, a returned 0.25 passes a draw of 0.1 and fails
     * a draw of 0.3.
     */
    private static boolean chance(ForgeConfigSpec.DoubleValue value, RandomSource random) {
        return random.m_188500_() < InfectedConfig.d(value, 1.0D);
    }

    private static boolean surface(BlockPos pos) {
        return pos.m_123342_() >= SURFACE_Y;
    }

    /**
     * Reduces the level's time value modulo 24000 and accepts only 13001 to 22999; for example,
     * 37500 becomes 13500 and passes, while 13000 and 23000 both fail.
     */
    private static boolean night(ServerLevelAccessor level) {
        long time = level.m_6018_().m_46468_() % 24000L;
        return time > 13000L && time < 23000L;
    }

    /**
     * Each if is checked on its own, so one tab key can collect several groups: f_256869_ gets the
     * repair kit plus the oil, fat and broom items, and f_256797_ gets the kit plus the defense
     * group.
     */
    public static void creativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.m_246326_(RUNNER_EGG.get());
            event.m_246326_(SPITTER_EGG.get());
            event.m_246326_(CRAWLER_EGG.get());
            event.m_246326_(DOG_EGG.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256869_ || event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.m_246326_(GUN_REPAIR_KIT.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(EMPTY_GUN_OIL_BOTTLE.get());
            event.m_246326_(GUN_OIL.get());
            event.m_246326_(ANIMAL_FAT_BOTTLE.get());
            event.m_246326_(CORPSE_BROOM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256791_ || event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.m_246326_(WOODEN_SPIKES.get());
            event.m_246326_(COPPER_SPIKES.get());
            event.m_246326_(IRON_SPIKES.get());
            event.m_246326_(BARBED_WIRE.get());
            event.m_246326_(REPAIR_HAMMER.get());
        }
        // Gate items are added first, then fence items, each in the order of its list in Gates.
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            for (RegistryObject<Item> gate : Gates.GATE_ITEMS) event.m_246326_(gate.get());
            for (RegistryObject<Item> fence : Gates.FENCE_ITEMS) event.m_246326_(fence.get());
        }
    }

    /**
     * True only for NATURAL and CHUNK_GENERATION; every other MobSpawnType gives false.
     */
    public static boolean natural(MobSpawnType reason) {
        return reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
    }
}
