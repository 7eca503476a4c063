/*
 * Defines the wild grasses, plants and mushrooms in a static table, and `init()` turns each entry
 * into a registered block plus a block item of the same id; mushroom items also get food values
 * from their entry. The extra herb products are registered as static fields when the class loads.
 * `init()` also adds a listener for finished item use, which looks up the eaten item's path in
 * `DEFS` and applies poison or intoxication. `WildPlant` blocks read their shared `Def` to choose
 * the ground they accept, their outline size and whether they sting. `DEFS` is filled by the
 * static block, but `BLOCKS` and `ITEMS` stay empty until `init()` runs, so `tab` and `stack`
 * depend on it.
 */
package com.lk.thermal68.flora;

import com.lk.thermal68.Thermal68;
import com.lk.thermal68.drugs.Intoxication;
import com.lk.thermal68.medical.Poison;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowlFoodItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The wild: grasses, plants and wild mushrooms as placeable blocks, plus the
 * items made from them. Mushrooms are edible; some of them are poisonous.
 */
public final class Flora {

    /**
     * Kind selects the block properties in `props`, the accepted ground and the outline shape of a
     * `WildPlant`.
     */
    public enum Kind { GRASS, PLANT, MUSHROOM }

    /**
     * Nutrition and saturation only reach an item for `MUSHROOM` entries, a `poison` tier above
     * zero is passed unchanged to `Poison.poison` when eaten, and `magic` triggers
     * `Intoxication.shroom`.
     */
    public record Def(String id, Kind kind, int nutrition, float saturation, int poison, boolean magic) {}

    /**
     * Insertion-ordered, so block and item registration and the creative tab follow the order of
     * the static block; keys are the registry ids.
     */
    public static final Map<String, Def> DEFS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> ITEMS = new LinkedHashMap<>();

    /**
     * Shorthand for grasses and plants: no food, no poison, not magic.
     */
    static void def(String id, Kind kind) { def(id, kind, 0, 0F, 0, false); }

    static void def(String id, Kind kind, int food, float sat, int poison, boolean magic) {
        // A repeated id replaces the earlier `Def` but keeps its original position in the
        // `LinkedHashMap`.
        DEFS.put(id, new Def(id, kind, food, sat, poison, magic));
    }

    static {
        // Wild grasses and herbs.
        def("dry_grass", Kind.GRASS);
        def("sedge", Kind.GRASS);
        def("wild_wheat_grass", Kind.GRASS);
        def("clover", Kind.GRASS);
        def("nettle", Kind.GRASS);          // stings players without leg armour
        def("yarrow", Kind.PLANT);
        def("wild_garlic", Kind.PLANT);
        def("cattail", Kind.PLANT);
        def("wild_cannabis", Kind.PLANT);
        def("wild_tobacco", Kind.PLANT);
        // Edible wild mushrooms.
        def("chanterelle", Kind.MUSHROOM, 3, 0.4F, 0, false);
        def("morel", Kind.MUSHROOM, 4, 0.5F, 0, false);
        def("magic_mushroom", Kind.MUSHROOM, 1, 0.1F, 0, true);
        // Poisonous mushrooms: eaten, they apply a poisoning of the given tier.
        def("sulphur_tuft", Kind.MUSHROOM, 2, 0.1F, 1, false);
        def("fly_agaric", Kind.MUSHROOM, 2, 0.1F, 2, false);
        def("panther_cap", Kind.MUSHROOM, 2, 0.1F, 3, false);
        def("deadly_webcap", Kind.MUSHROOM, 2, 0.1F, 4, false);
        // Tier 5 is the highest tier in the table; e.g. eating a `death_cap` calls
        // `Poison.poison(player, 5)`.
        def("death_cap", Kind.MUSHROOM, 2, 0.2F, 5, false);
    }

    /**
     * The supplier only builds the item when the deferred register fires, but the registration
     * itself happens as the class loads, before `init()`.
     */
    public static final RegistryObject<Item> PLANT_FIBER =
            Thermal68.ITEMS.register("plant_fiber", () -> new Item(new Item.Properties()));

    // Herb products: leaves, nettle soup (a bowlful), garlic, the bowstring and cattail root.
    public static final RegistryObject<Item> CLOVER_LEAVES = Thermal68.ITEMS.register("clover_leaves", () ->
            new Item(new Item.Properties()));
    public static final RegistryObject<Item> NETTLE_LEAVES = Thermal68.ITEMS.register("nettle_leaves", () ->
            new Item(new Item.Properties()));
    /**
     * A bowl food with nutrition 6 and saturation 0.6, using the same builder calls that `init()`
     * uses for mushroom values.
     */
    public static final RegistryObject<Item> NETTLE_SOUP = Thermal68.ITEMS.register("nettle_soup", () ->
            new BowlFoodItem(new Item.Properties().m_41487_(1)
                    .m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.6F).m_38767_())));
    public static final RegistryObject<Item> YARROW_LEAVES = Thermal68.ITEMS.register("yarrow_leaves", () ->
            new Item(new Item.Properties()));
    public static final RegistryObject<Item> WILD_GARLIC_BULB = Thermal68.ITEMS.register("wild_garlic_bulb", () ->
            new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(2).m_38758_(0.3F).m_38767_())));
    public static final RegistryObject<Item> BOWSTRING = Thermal68.ITEMS.register("bowstring", () ->
            new Item(new Item.Properties()));
    public static final RegistryObject<Item> CATTAIL_ROOT = Thermal68.ITEMS.register("cattail_root", () ->
            new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(3).m_38758_(0.4F).m_38767_())));

    private Flora() {}

    public static void init() {
        for (Def def : DEFS.values()) {
            // The supplier captures `def`, so `props(def)` is evaluated only when the block is
            // actually constructed.
            RegistryObject<Block> block = Thermal68.BLOCKS.register(def.id(), () -> new WildPlant(def, props(def)));
            BLOCKS.put(def.id(), block);
            // A fresh `Properties` per entry, captured by the item supplier below; grasses and
            // plants get no food values.
            var itemProps = new Item.Properties();
            if (def.kind() == Kind.MUSHROOM) {
                var food = new FoodProperties.Builder()
                        .m_38760_(def.nutrition()).m_38758_(def.saturation());
                // Only poisonous or magic entries get this extra builder call: `fly_agaric`
                // (poison 2) does, `chanterelle` (0, false) does not.
                if (def.poison() > 0 || def.magic()) food.m_38765_();
                itemProps.m_41489_(food.m_38767_());
            }
            // The item supplier calls `block.get()`, so the block must already be constructed when
            // the item is created; the item shares the `Def` id, which is what `eaten` relies on.
            ITEMS.put(def.id(), Thermal68.ITEMS.register(def.id(), () ->
                    new BlockItem(block.get(), itemProps)));
        }
        // The eat handler is active only once `init()` has run.
        MinecraftForge.EVENT_BUS.addListener(Flora::eaten);
    }

    /**
     * Every kind shares the base properties, including the XZ offset that `WildPlant`'s shape
     * reads. The switch adds colour and sound per kind, and `GRASS` gets one extra call that
     * `PLANT` lacks.
     */
    static BlockBehaviour.Properties props(Def def) {
        var p = BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()
                .m_222979_(BlockBehaviour.OffsetType.XZ)
                .m_278166_(PushReaction.DESTROY).m_278183_();
        return switch (def.kind()) {
            case GRASS -> p.m_284180_(MapColor.f_283915_).m_60918_(SoundType.f_56740_).m_280170_();
            case PLANT -> p.m_284180_(MapColor.f_283915_).m_60918_(SoundType.f_56740_);
            case MUSHROOM -> p.m_284180_(MapColor.f_283748_).m_60918_(SoundType.f_56711_);
        };
    }

    /** Eating a wild mushroom: poisonous caps apply their poison tier; magic mushrooms intoxicate. */
    private static void eaten(LivingEntityUseItemEvent.Finish event) {
        // Non-player eaters and non-server-player instances are ignored.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        var loc = ForgeRegistries.ITEMS.getKey(
                event.getItem().m_41720_());
        // Only items in the "thermal68" namespace qualify, and their path is the `DEFS` key. Herb
        // products such as `nettle_soup` have no `Def` and stop at the next check, while grass and
        // plant items pass it but have zero poison and no magic, so nothing happens.
        if (loc == null || !"thermal68".equals(loc.m_135827_())) return;
        var def = DEFS.get(loc.m_135815_());
        if (def == null) return;
        // e.g. eating `panther_cap` calls `Poison.poison(sp, 3)`; a poisonous entry that was also
        // magic would get both effects.
        if (def.poison() > 0) Poison.poison(sp, def.poison());
        if (def.magic()) Intoxication.shroom(sp);
    }

    /**
     * Lists every `Def` block item in `DEFS` order first, then the herb products in this fixed
     * order; `ITEMS` is empty before `init()`.
     */
    public static void tab(CreativeModeTab.Output out) {
        for (var item : ITEMS.values()) out.m_246326_(item.get());
        out.m_246326_(PLANT_FIBER.get());
        out.m_246326_(CLOVER_LEAVES.get());
        out.m_246326_(NETTLE_LEAVES.get());
        out.m_246326_(NETTLE_SOUP.get());
        out.m_246326_(YARROW_LEAVES.get());
        out.m_246326_(WILD_GARLIC_BULB.get());
        out.m_246326_(CATTAIL_ROOT.get());
        out.m_246326_(BOWSTRING.get());
    }

    /** A wild plant block; the ground it may stand on depends on its kind. */
    public static class WildPlant extends BushBlock {
        /**
         * The same `Def` instance held in `DEFS`, so its `id` and `kind` drive all per-block
         * behaviour.
         */
        final Def def;
        /**
         * Box coordinates are in sixteenths of a block: `LOW` is 10 wide and 9 high, `MID` is 12
         * wide and 13 high, `SHROOM` is 12 wide and 10 high.
         */
        static final VoxelShape LOW = m_49796_(3, 0, 3, 13, 9, 13);
        static final VoxelShape MID = m_49796_(2, 0, 2, 14, 13, 14);
        static final VoxelShape SHROOM = m_49796_(2, 0, 2, 14, 10, 14);

        public WildPlant(Def def, Properties p) {
            super(p);
            this.def = def;
        }

        @Override
        protected boolean m_6266_(BlockState below, BlockGetter level, BlockPos pos) {
            // Mushrooms accept their own set of two tags and three blocks, checked before any id
            // test.
            if (def.kind() == Kind.MUSHROOM) {
                return below.m_204336_(BlockTags.f_144274_) || below.m_204336_(BlockTags.f_13106_)
                        || below.m_60713_(Blocks.f_152544_) || below.m_60713_(Blocks.f_50195_)
                        || below.m_60713_(Blocks.f_50599_);
            }
            // Matched by id string, so renaming one of these three entries moves it to the default
            // ground rule below.
            if (def.id().equals("dry_grass") || def.id().equals("sedge") || def.id().equals("cattail")) {
                return below.m_204336_(BlockTags.f_144274_) || below.m_204336_(BlockTags.f_13029_)
                        || below.m_60713_(Blocks.f_220864_) || below.m_204336_(BlockTags.f_198156_);
            }
            // Default for every other grass and plant: one tag or one specific block.
            return below.m_204336_(BlockTags.f_144274_) || below.m_60713_(Blocks.f_50093_);
        }

        @Override
        public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
            // Reads the state directly below and passes the position below to the ground check, so
            // the check sees the ground block's own position.
            BlockState below = level.m_8055_(pos.m_7495_());
            return m_6266_(below, level, pos.m_7495_());
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                                   CollisionContext ctx) {
            // Uses the state's random offset, which comes from the XZ offset type set in `props`,
            // so the outline follows where the plant is drawn.
            var offset = state.m_60824_(level, pos);
            // `MUSHROOM` uses `SHROOM`, `GRASS` uses `LOW`, and `PLANT` falls through to `MID`.
            VoxelShape shape = def.kind() == Kind.MUSHROOM ? SHROOM : (def.kind() == Kind.GRASS ? LOW : MID);
            return shape.m_83216_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        }

        /** Nettle stings a moving, non-creative player who has nothing in the legs slot. */
        @Override
        public void m_7892_(BlockState state, Level level,
                BlockPos pos, Entity entity) {
            // Returns at once when the level's `f_46443_` flag is set, for any block other than
            // nettle, for entities that are not players, or when `p.m_7500_()` is true.
            if (level.f_46443_ || !def.id().equals("nettle")
                    || !(entity instanceof Player p) || p.m_7500_()) return;
            var legs = p.m_6844_(EquipmentSlot.LEGS);
            // The tick counter modulo 30 limits stings to one tick in 30. The movement value must
            // reach 1.0e-4, so a player standing still in the nettle is not hurt.
            if (legs.m_41619_() && p.f_19797_ % 30 == 0
                    && p.m_20184_().m_165925_() >= 1.0e-4) {
                p.m_6469_(level.m_269111_().m_269555_(), 0.5F); // brief sting, every 1.5 s
            }
        }
    }

    /**
     * Unknown ids, or any call made before `init()` fills `ITEMS`, yield the shared empty stack
     * instead of throwing.
     */
    public static ItemStack stack(String id) {
        var item = ITEMS.get(id);
        return item == null ? ItemStack.f_41583_ : new ItemStack(item.get());
    }
}
