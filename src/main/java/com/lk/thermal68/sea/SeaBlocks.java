/*
 * Defines and registers the sea blocks, their two block-entity types and a world-generation
 * feature, and implements how each block behaves. init() fills the static RegistryObject fields.
 * Blocks are registered first; the block-entity suppliers then call get() on those blocks, and the
 * feature comes last. Traps and the smokehouse keep their items in block entities (TrapBE,
 * SmokeBE). The evaporation pan and the stills keep their contents only in integer block-state
 * properties. Every interaction handler checks a SeaTypes.on switch under the same name that was
 * given to block() for that block, and calls SeaItems.off when the switch is off.
 */
package com.lk.thermal68.sea;

import com.lk.electrical68.api.E68Power;
import com.lk.nights68.SeaTypes;
import com.lk.thermal68.Thermal68;
import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Sea blocks: three traps, shellfish beds, evaporation pan, solar still/desalinator and smokehouse. */
public final class SeaBlocks {

    /**
     * Holder for static registrations and nested types only, so it has no instances.
     */
    private SeaBlocks() {}

    /**
     * Separate registry for world-generation features under the "thermal68" namespace; init
     * registers BEDS_FEATURE, the only entry, into it.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "thermal68");

    /**
     * Registers the block through Thermal68.BLOCKS and a BlockItem under the same id through
     * SeaItems.reg, tagged with the feature name. The item supplier calls reg.get() lazily, so the
     * item is only built after the block exists.
     */
    private static RegistryObject<Block> block(String id, String feature, Supplier<Block> supplier) {
        RegistryObject<Block> reg = Thermal68.BLOCKS.register(id, supplier);
        SeaItems.reg(id, feature, () -> new BlockItem(reg.get(), new Item.Properties()));
        return reg;
    }

    /**
     * Shared property chain: callers choose the colour, strength and sound, and every sea block
     * gets the same remaining chained calls.
     */
    private static BlockBehaviour.Properties props(MapColor color, float strength, SoundType sound) {
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60978_(strength)
                .m_60918_(sound).m_60955_();
    }

    /** Three traps: crab pot, fish trap, gill net. */
    public enum Trap { CRAB_POT, FISH_TRAP, GILL_NET }

    /**
     * Null until init runs; nested classes read these through get(), so init must come before any
     * block entity, feature or placement code runs.
     */
    public static RegistryObject<Block> CRAB_POT, FISH_TRAP, GILL_NET;
    public static RegistryObject<Block> OYSTER_BED, MUSSEL_BED, CLAM_BED;
    public static RegistryObject<Block> PAN, SOLAR_STILL, DESALINATOR;
    public static RegistryObject<Block> SMOKEHOUSE;
    public static RegistryObject<BlockEntityType<TrapBE>> TRAP_BE;
    public static RegistryObject<BlockEntityType<SmokeBE>> SMOKE_BE;
    public static RegistryObject<Feature<NoneFeatureConfiguration>> BEDS_FEATURE;

    /**
     * Order matters: TRAP_BE and SMOKE_BE name the trap and smokehouse blocks inside their
     * suppliers. The second argument to block() is the same switch name that the block later
     * passes to SeaTypes.on, for example "seaweed" for the pan.
     */
    public static void init() {
        CRAB_POT = block("crab_pot", "traps",
                () -> new TrapBlock(Trap.CRAB_POT,
                        props(MapColor.f_283825_, 1.0f, SoundType.f_56736_)));
        FISH_TRAP = block("fish_trap", "traps",
                () -> new TrapBlock(Trap.FISH_TRAP,
                        props(MapColor.f_283825_, 1.0f, SoundType.f_56736_)));
        // The gill net has half the strength of the other traps and one extra property call
        // (m_60910_), the same call BedBlock's constructor adds.
        GILL_NET = block("gill_net", "traps",
                () -> new TrapBlock(Trap.GILL_NET,
                        props(MapColor.f_283930_, 0.5f, SoundType.f_56745_).m_60910_()));

        OYSTER_BED = block("oyster_bed", "shellfish",
                () -> new BedBlock("oyster",
                        props(MapColor.f_283947_, 0.8f, SoundType.f_56753_)));
        MUSSEL_BED = block("mussel_bed", "shellfish",
                () -> new BedBlock("mussels",
                        props(MapColor.f_283927_, 0.8f, SoundType.f_56753_)));
        CLAM_BED = block("clam_bed", "shellfish",
                () -> new BedBlock("clams",
                        props(MapColor.f_283761_, 0.8f, SoundType.f_56753_)));

        PAN = block("evaporation_pan", "seaweed",
                () -> new PanBlock(props(MapColor.f_283906_, 1.5f, SoundType.f_56743_)));
        SOLAR_STILL = block("solar_still", "desalination",
                () -> new StillBlock(false, props(MapColor.f_283906_, 1.5f, SoundType.f_56744_)));
        // Same StillBlock class as the solar still. The true flag selects the powered,
        // scheduled-tick path, and the props get double strength plus an extra m_60999_ call.
        DESALINATOR = block("desalinator", "desalination",
                () -> new StillBlock(true, props(MapColor.f_283906_, 3.0f, SoundType.f_56743_)
                        .m_60999_()));

        SMOKEHOUSE = block("smokehouse", "smokehouse",
                () -> new SmokehouseBlock(props(MapColor.f_283825_, 2.5f, SoundType.f_56736_)));

        // One block-entity type serves all three trap blocks; TrapBE does not store its kind, so
        // TrapBlock passes its own kind into each tryCatch call.
        TRAP_BE = Thermal68.BLOCK_ENTITIES.register("sea_trap", () ->
                BlockEntityType.Builder.m_155273_(TrapBE::new,
                        CRAB_POT.get(), FISH_TRAP.get(), GILL_NET.get()).m_58966_(null));
        SMOKE_BE = Thermal68.BLOCK_ENTITIES.register("smokehouse", () ->
                BlockEntityType.Builder.m_155273_(SmokeBE::new, SMOKEHOUSE.get()).m_58966_(null));
        BEDS_FEATURE = FEATURES.register("shellfish_beds", () -> new BedsFeature(NoneFeatureConfiguration.f_67815_));
    }

    /**
     * Shows a gray literal message to the player; every status line in this file goes through
     * here.
     */
    static void say(Player player, String msg) {
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(msg)
                .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
    }

    /** Looks up one of the sea food items by its id. */
    @SuppressWarnings("deprecation")
    private static net.minecraft.world.item.Item food(String id) {
        // Resolves string ids such as "raw_crab" or a BedBlock's food field through SeaFood.ITEMS,
        // so every id used in this file must be a key of that map.
        return SeaFood.ITEMS.get(id).get();
    }

    /** Daytime, no rain and open sky above: where pans and solar stills work. */
    private static boolean sunny(Level level, BlockPos pos) {
        // The rain check and the open-sky check both test pos.m_7494_() rather than pos itself;
        // all three conditions must hold.
        return level.m_46461_() && !level.m_46758_(pos.m_7494_()) && level.m_45527_(pos.m_7494_());
    }

    /** Crab pot, fish trap, gill net: wait underwater, then check the block. */
    public static class TrapBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
        public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

        /**
         * Chooses the collision shape, whether bait is accepted, which catch table is used, and
         * whether the trap wears out.
         */
        final Trap kind;
        private static final VoxelShape POT = Block.m_49796_(2, 0, 2, 14, 9, 14);
        private static final VoxelShape TRAP = Block.m_49796_(1, 0, 3, 15, 8, 13);
        private static final VoxelShape NET = Block.m_49796_(0, 0, 7, 16, 16, 9);

        /**
         * Default state is not waterlogged; the placement method then sets the real value from the
         * fluid already at the spot.
         */
        TrapBlock(Trap kind, BlockBehaviour.Properties properties) {
            super(properties.m_60977_());
            this.kind = kind;
            m_49959_(this.f_49792_.m_61090_().m_61124_(WATERLOGGED, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(WATERLOGGED);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            return m_49966_().m_61124_(WATERLOGGED,
                    ctx.m_43725_().m_6425_(ctx.m_8083_()).m_76152_() == Fluids.f_76193_);
        }

        @Override
        @SuppressWarnings("deprecation")
        public FluidState m_5888_(BlockState state) {
            // Reports a fluid while waterlogged, so the block behaves as filled with that fluid.
            return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
        }

        @Override
        @SuppressWarnings("deprecation")
        public BlockState m_7417_(BlockState state, net.minecraft.core.Direction direction,
                                  BlockState neighborState, LevelAccessor level, BlockPos pos,
                                  BlockPos neighborPos) {
            // While waterlogged, every neighbour change passes Fluids.f_76193_ and its
            // m_6718_(level) value to the level before the normal update runs.
            if (state.m_61143_(WATERLOGGED)) {
                level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
            }
            return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        }

        @Override
        @SuppressWarnings("deprecation")
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // GILL_NET is the fall-through branch, so any kind other than the first two gets the
            // NET shape.
            return kind == Trap.CRAB_POT ? POT : kind == Trap.FISH_TRAP ? TRAP : NET;
        }

        @Override
        @SuppressWarnings("deprecation")
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new TrapBE(pos, state);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // A trap that is dry, or with the "traps" switch off, never catches; otherwise the
            // catch attempt is left to the block entity, if one is present.
            if (!state.m_61143_(WATERLOGGED) || !SeaTypes.on("traps")) return;
            if (level.m_7702_(pos) instanceof TrapBE trap) trap.tryCatch(level, pos, kind, random);
        }

        @Override
        @SuppressWarnings("deprecation")
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            // When level.f_46443_ is set the result is SUCCESS with no change; all the state
            // changes below happen only on the other side.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (!(level.m_7702_(pos) instanceof TrapBE trap)) return InteractionResult.PASS;
            if (!SeaTypes.on("traps")) { SeaItems.off(player); return InteractionResult.CONSUME; }

            ItemStack held = player.m_21120_(hand);
            // Bait speeds up the next catches; gill nets can't be baited.
            if (SeaFood.isBait(held) && kind != Trap.GILL_NET) {
                // Each bait item adds three boosted catches, and the amounts add up with no cap:
                // baiting twice gives 6.
                trap.baited += 3;
                held.m_41774_(1);
                trap.m_6596_();
                say(player, "Baited: the next few catches come quicker.");
                return InteractionResult.CONSUME;
            }
            // Empties all six slots. taken counts single items across stacks, so stacks of 3 and 2
            // report "5 caught".
            int taken = 0;
            for (int i = 0; i < trap.items.size(); i++) {
                ItemStack stack = trap.items.get(i);
                if (stack.m_41619_()) continue;
                taken += stack.m_41613_();
                ItemStack copy = stack.m_41777_();
                // If the inventory does not take all of the copy, what is left of it is dropped;
                // the slot is cleared in either case.
                if (!player.m_150109_().m_36054_(copy) && !copy.m_41619_()) {
                    player.m_36176_(copy, false);
                }
                trap.items.set(i, ItemStack.f_41583_);
            }
            trap.m_6596_();
            if (taken > 0) {
                level.m_5594_(null, pos, SoundEvents.f_11940_, SoundSource.BLOCKS, 0.6f, 1.2f);
            }
            // The dry-trap message wins even when items were just taken out, because the check on
            // WATERLOGGED comes first.
            say(player, !state.m_61143_(WATERLOGGED) ? "It has to be underwater to catch anything."
                    : taken > 0 ? "You empty it: " + taken + " caught." : "Nothing yet.");
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
            // Contents spill only when the block is replaced by a different block, so a state
            // change such as WATERLOGGED flipping keeps them.
            if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof TrapBE trap) {
                net.minecraft.world.Containers.m_19010_(level, pos, trap.items);
            }
            super.m_6810_(state, level, pos, newState, moving);
        }
    }

    public static class TrapBE extends BlockEntity {
        /**
         * Six slots filled in order by tryCatch and emptied all at once by the interaction
         * handler.
         */
        final NonNullList<ItemStack> items = NonNullList.m_122780_(6, ItemStack.f_41583_);
        /**
         * Remaining boosted catches; it goes down only when a catch is actually stored.
         */
        int baited;
        /**
         * Number of stored catches, counted only for gill nets, which are removed at 24.
         */
        int uses;

        public TrapBE(BlockPos pos, BlockState state) {
            super(SeaBlocks.TRAP_BE.get(), pos, state);
        }

        /**
         * The catch chance is 0.35, or 0.7 while baited; a float roll above it ends the attempt,
         * so a baited trap succeeds on about 70% of calls.
         */
        void tryCatch(ServerLevel level, BlockPos pos, Trap kind, RandomSource random) {
            float chance = 0.35f * (baited > 0 ? 2.0f : 1.0f);
            if (random.m_188501_() > chance) return;
            boolean ocean = SeaFood.salty(level, pos);
            // cold is true when the biome's m_47554_() value is below 0.3; it only changes the
            // trout weight in the freshwater fish-trap table.
            boolean cold = level.m_204166_(pos).m_203334_().m_47554_() < 0.3f;
            Item item = catchFor(kind, ocean, cold, random);
            if (item == null) return;

            // Put the catch into the first empty slot or onto a matching stack with room.
            ItemStack toAdd = new ItemStack(item);
            boolean placed = false;
            // Scans from slot 0 and stops at the first slot that is empty or holds a matching
            // (m_150942_) stack with room, so an earlier empty slot wins over a later partial
            // stack.
            for (int i = 0; i < items.size() && !placed; i++) {
                ItemStack cur = items.get(i);
                if (cur.m_41619_()) { items.set(i, toAdd); placed = true; }
                else if (ItemStack.m_150942_(cur, toAdd) && cur.m_41613_() < cur.m_41741_()) {
                    cur.m_41769_(1);
                    placed = true;
                }
            }
            // When nothing takes the catch it is lost: bait is not spent and a gill net's use
            // count does not grow.
            if (!placed) return;                    // full: wait until it's emptied
            if (baited > 0) baited--;
            // Gill nets are spent and removed after a while, dropping their catch.
            if (kind == Trap.GILL_NET && ++uses >= 24) {
                level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_49990_.m_49966_(), 3);
                net.minecraft.world.Containers.m_19010_(level, pos, items);
                net.minecraft.world.Containers.m_18992_(level, pos.m_123341_() + 0.5,
                        pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        new ItemStack(net.minecraft.world.item.Items.f_42401_, 2));
                return;
            }
            m_6596_();
        }

        @Nullable
        private static Item catchFor(Trap kind, boolean ocean, boolean cold, RandomSource random) {
            // Entries are {sea food id or vanilla item, weight}.
            Object[][] table = switch (kind) {
                case CRAB_POT -> ocean
                        ? new Object[][]{{"raw_crab", 40}, {"raw_lobster", 15}, {"sardine", 15},
                                         {"mackerel", 10}, {"seaweed", 10},
                                         {Items.f_42526_, 10}}
                        : new Object[][]{{"eel", 40}, {"catfish", 30},
                                         {Items.f_41867_, 30}};
                case FISH_TRAP -> ocean
                        ? new Object[][]{{"sardine", 50}, {Items.f_42526_, 30}, {Items.f_41867_, 20}}
                        : new Object[][]{{"catfish", 25}, {"eel", 20}, {"carp", 20},
                                         {"bass", 15},
                                         {"trout", cold ? 25 : 10}, {Items.f_42527_, 5}};
                case GILL_NET -> ocean
                        ? new Object[][]{{"sardine", 30}, {"mackerel", 25}, {Items.f_42526_, 20},
                                         {"sea_bass", 15},
                                         {"flounder", 10}}
                        : new Object[][]{{"bass", 30}, {"carp", 30}, {"trout", 20},
                                         {Items.f_42527_, 20}};
            };
            int total = 0;
            // Sums the weights, for example 25+20+20+15+25+5 = 110 for the cold freshwater fish
            // trap, or 95 when not cold because trout drops to 10.
            for (Object[] entry : table) total += (int) entry[1];
            // Draws the roll from 0 up to but not including the total.
            int roll = random.m_188503_(total);
            // Subtracts each weight in turn and takes the first entry that pushes the roll below
            // zero. With roll 50 in the 110 table: 50-25=25, 25-20=5, 5-20=-15, so carp is chosen.
            for (Object[] entry : table) {
                roll -= (int) entry[1];
                if (roll >= 0) continue;
                // Entries hold either an Item, used as is, or a string id resolved through food().
                return entry[0] instanceof Item item ? item : food((String) entry[0]);
            }
            // Reached only if every weight has been subtracted without the roll going below zero.
            return null;
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // The slot list is written with ContainerHelper, and the two counters are written
            // under the keys "Baited" and "Uses".
            net.minecraft.world.ContainerHelper.m_18973_(tag, items);
            tag.m_128405_("Baited", baited);
            tag.m_128405_("Uses", uses);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Reads back the same keys as the save method; a key that is missing reads as 0.
            net.minecraft.world.ContainerHelper.m_18980_(tag, items);
            baited = tag.m_128451_("Baited");
            uses = tag.m_128451_("Uses");
        }
    }

    /** Shellfish bed: grows slowly underwater, harvest by hand. */
    public static class BedBlock extends Block implements SimpleWaterloggedBlock {
        public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
        /**
         * True means ready to harvest. Both the default state and the placement state have it
         * true, so new and generated beds start harvestable.
         */
        public static final BooleanProperty GROWN = BooleanProperty.m_61465_("grown");
        private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 3, 16);

        /**
         * SeaFood id given on harvest, for example "mussels".
         */
        final String food;

        BedBlock(String food, BlockBehaviour.Properties properties) {
            // Adds the same extra m_60910_ call as the gill net on top of the shared properties.
            super(properties.m_60977_().m_60910_());
            this.food = food;
            m_49959_(this.f_49792_.m_61090_()
                    .m_61124_(WATERLOGGED, false).m_61124_(GROWN, true));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(WATERLOGGED, GROWN);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            return m_49966_().m_61124_(WATERLOGGED,
                    ctx.m_43725_().m_6425_(ctx.m_8083_()).m_76152_() == Fluids.f_76193_);
        }

        @Override
        @SuppressWarnings("deprecation")
        public FluidState m_5888_(BlockState state) {
            return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
        }

        @Override
        public boolean m_7898_(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) {
            // The block below must pass m_60783_ for its Direction.UP face; this check is reused
            // on every neighbour change.
            return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), net.minecraft.core.Direction.UP);
        }

        @Override
        @SuppressWarnings("deprecation")
        public BlockState m_7417_(BlockState state, net.minecraft.core.Direction direction,
                                  BlockState neighborState, LevelAccessor level, BlockPos pos,
                                  BlockPos neighborPos) {
            // Support is checked before the fluid handling. When it fails, the bed turns into the
            // default state of Blocks.f_50016_ and nothing else is done.
            if (!m_7898_(state, level, pos)) return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
            if (state.m_61143_(WATERLOGGED)) {
                level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
            }
            return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        }

        @Override
        @SuppressWarnings("deprecation")
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Grows back slowly while underwater.
            if (!state.m_61143_(GROWN) && state.m_61143_(WATERLOGGED) && random.m_188501_() < 0.12f) {
                level.m_7731_(pos, state.m_61124_(GROWN, true), 2);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            // Ungrown beds return PASS on both sides before any other check, so the click falls
            // through to other handling.
            if (!state.m_61143_(GROWN)) return InteractionResult.PASS;
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (!SeaTypes.on("shellfish")) { SeaItems.off(player); return InteractionResult.CONSUME; }
            // Yields 1 or 2 of the food, because m_188503_(2) gives 0 or 1.
            int count = 1 + level.f_46441_.m_188503_(2);
            ItemStack got = new ItemStack(food(food), count);
            if (!player.m_150109_().m_36054_(got)) player.m_36176_(got, false);
            // The bed becomes ungrown and waits for the regrowth chance above.
            level.m_7731_(pos, state.m_61124_(GROWN, false), 3);
            level.m_5594_(null, pos, SoundEvents.f_11825_, SoundSource.BLOCKS, 0.7f, 1.3f);
            return InteractionResult.CONSUME;
        }
    }

    /** Places shellfish beds on the ocean floor: warm oceans get oysters or clams,
     *  cold ones mussels, any other biome one of the three at random. */
    public static class BedsFeature extends Feature<NoneFeatureConfiguration> {

        BedsFeature(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            // With the "shellfish" switch off, the feature places nothing and reports false.
            if (!SeaTypes.on("shellfish")) return false;
            WorldGenLevel level = context.m_159774_();
            BlockPos origin = context.m_159777_();
            RandomSource random = context.m_225041_();
            net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome =
                    level.m_204166_(origin);
            // Matches the biome at the origin against three warm keys and four cold keys. The cold
            // test is applied first, and a biome in neither list picks any of the three kinds.
            boolean warm = biome.m_203565_(net.minecraft.world.level.biome.Biomes.f_48166_)
                    || biome.m_203565_(net.minecraft.world.level.biome.Biomes.f_48167_)
                    || biome.m_203565_(net.minecraft.world.level.biome.Biomes.f_48170_);
            boolean cold = biome.m_203565_(net.minecraft.world.level.biome.Biomes.f_48168_)
                    || biome.m_203565_(net.minecraft.world.level.biome.Biomes.f_48171_)
                    || biome.m_203565_(net.minecraft.world.level.biome.Biomes.f_48211_)
                    || biome.m_203565_(net.minecraft.world.level.biome.Biomes.f_48172_);
            // One kind is chosen per call, so every bed placed by this call is the same kind.
            net.minecraft.world.level.block.Block kind =
                    cold ? MUSSEL_BED.get()
                            : warm ? (random.m_188499_() ? OYSTER_BED.get() : CLAM_BED.get())
                            : java.util.List.of(OYSTER_BED.get(), MUSSEL_BED.get(), CLAM_BED.get())
                                    .get(random.m_188503_(3));
            int placed = 0;
            // Twelve tries, each at an x and z offset between -3 and 3 from the origin;
            // m_188503_(7) gives 0..6.
            for (int i = 0; i < 12; i++) {
                BlockPos pos = origin.m_7918_(random.m_188503_(7) - 3, 0, random.m_188503_(7) - 3);
                // The height comes from the OCEAN_FLOOR_WG heightmap at that column, so y is the
                // first position above the floor.
                pos = new BlockPos(pos.m_123341_(),
                        level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, pos.m_123341_(), pos.m_123343_()),
                        pos.m_123343_());
                // The spot must hold fluid tagged FluidTags.f_13131_ and be the block
                // Blocks.f_49990_; otherwise the try is skipped.
                if (!level.m_6425_(pos).m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                        || !level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_49990_)) continue;
                // needs a suitable floor below and water 2 to 24 blocks deep
                net.minecraft.world.level.block.state.BlockState below =
                        level.m_8055_(pos.m_7495_());
                // The floor must be in one of two block tags or be one of two specific blocks.
                if (!(below.m_204336_(net.minecraft.tags.BlockTags.f_13029_)
                        || below.m_60713_(net.minecraft.world.level.block.Blocks.f_49994_)
                        || below.m_60713_(net.minecraft.world.level.block.Blocks.f_50129_)
                        || below.m_204336_(net.minecraft.tags.BlockTags.f_144274_))) continue;
                // Counts fluid blocks upward from the spot, stopping at 30. A column with 10 fluid
                // blocks gives 10 and passes; 1 fails, and anything over 24 fails.
                int depth = 0;
                BlockPos scan = pos;
                while (depth < 30 && level.m_6425_(scan).m_205070_(net.minecraft.tags.FluidTags.f_13131_)) {
                    depth++;
                    scan = scan.m_7494_();
                }
                if (depth < 2 || depth > 24) continue;
                // Placed already waterlogged and with GROWN at its default of true, using flag 2.
                level.m_7731_(pos, kind.m_49966_().m_61124_(BedBlock.WATERLOGGED, true), 2);
                placed++;
            }
            // Success means at least one of the twelve tries placed a bed.
            return placed > 0;
        }
    }

    /** Evaporation pan: fill with seawater, wait for sun; salt accumulates. */
    public static class PanBlock extends Block {
        /**
         * Filling only happens while water+salt is below 4, and evaporation moves one unit from
         * WATER to SALT, so the total never goes past 4.
         */
        public static final IntegerProperty WATER = IntegerProperty.m_61631_("water", 0, 4);
        public static final IntegerProperty SALT = IntegerProperty.m_61631_("salt", 0, 4);
        private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 4, 16);

        PanBlock(BlockBehaviour.Properties properties) {
            super(properties.m_60977_());
            m_49959_(this.f_49792_.m_61090_().m_61124_(WATER, 0).m_61124_(SALT, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(WATER, SALT);
        }

        @Override
        @SuppressWarnings("deprecation")
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Each call with water present, sunshine and the "seaweed" switch on has a 60% chance
            // to turn one unit of water into salt.
            int water = state.m_61143_(WATER);
            // Evaporation: only in sunshine, one unit of water turns into one of salt
            if (water > 0 && sunny(level, pos)
                    && random.m_188501_() < 0.6f && SeaTypes.on("seaweed")) {
                level.m_7731_(pos, state.m_61124_(WATER, water - 1)
                        .m_61124_(SALT, Math.min(4, state.m_61143_(SALT) + 1)), 3);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (!SeaTypes.on("seaweed")) { SeaItems.off(player); return InteractionResult.CONSUME; }

            ItemStack held = player.m_21120_(hand);
            int water = state.m_61143_(WATER);
            int salt = state.m_61143_(SALT);
            // A seawater bottle adds one unit. Unless player.m_150110_().f_35937_ is set, the held
            // stack shrinks by one and one Items.f_42590_ is added to the inventory.
            if (held.m_150930_(SeaFood.SEAWATER.get()) && water + salt < 4) {
                level.m_7731_(pos, state.m_61124_(WATER, water + 1), 3);
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                    player.m_150109_().m_150079_(new ItemStack(Items.f_42590_));
                }
                level.m_5594_(null, pos, SoundEvents.f_11769_, SoundSource.BLOCKS, 1.0f, 1.0f);
                return InteractionResult.CONSUME;
            }
            // Items.f_42447_ tops WATER up to 4 - salt in one use, for example salt 1 gives water
            // 3. It is refused unless SeaFood.salty holds at the pan's own position.
            if (held.m_150930_(Items.f_42447_) && water + salt < 4) {
                if (!SeaFood.salty(level, pos)) {
                    say(player, "That's fresh water: it needs seawater (fill it by the sea, or use bottles of seawater).");
                    return InteractionResult.CONSUME;
                }
                level.m_7731_(pos, state.m_61124_(WATER, 4 - salt), 3);
                // Unless that same player flag is set, the held item is swapped for
                // Items.f_42446_.
                if (!player.m_150110_().f_35937_) player.m_21008_(hand, new ItemStack(Items.f_42446_));
                level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0f, 1.0f);
                return InteractionResult.CONSUME;
            }
            // Reached when nothing can be added, so clicking a full pan with seawater still
            // harvests it. All salt comes out at once (salt 3 gives 3 SEA_SALT), and the water is
            // kept.
            if (salt > 0) {
                ItemStack got = new ItemStack(SeaFood.SEA_SALT.get(), salt);
                if (!player.m_150109_().m_36054_(got)) player.m_36176_(got, false);
                level.m_7731_(pos, state.m_61124_(SALT, 0), 3);
                level.m_5594_(null, pos, SoundEvents.f_12331_, SoundSource.BLOCKS, 0.8f, 1.4f);
                return InteractionResult.CONSUME;
            }
            say(player, water > 0 ? "Drying in the sun (only in sunshine, out of the rain)."
                    : "Fill it with seawater and leave it in the sun.");
            return InteractionResult.CONSUME;
        }
    }

    /** Still: put in seawater, take out purified water.
     *  Solar Still: works only in the sun. Desalinator: works on 68 Electrical power. */
    public static class StillBlock extends Block {
        /**
         * Same total rule as the pan: SEA is only raised while SEA+FRESH is below 4, and convert
         * moves units from SEA to FRESH.
         */
        public static final IntegerProperty SEA = IntegerProperty.m_61631_("sea", 0, 4);
        public static final IntegerProperty FRESH = IntegerProperty.m_61631_("fresh", 0, 4);
        /**
         * true selects power from E68Power and scheduled ticks; false selects sunshine and the
         * random-chance path.
         */
        final boolean electric;

        StillBlock(boolean electric, BlockBehaviour.Properties properties) {
            super(properties.m_60977_());
            this.electric = electric;
            m_49959_(this.f_49792_.m_61090_().m_61124_(SEA, 0).m_61124_(FRESH, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(SEA, FRESH);
        }

        /**
         * Both kinds stop when the "desalination" switch is off.
         */
        private boolean working(Level level, BlockPos pos) {
            if (!SeaTypes.on("desalination")) return false;
            return electric ? E68Power.hasPower(level, pos) : sunny(level, pos);
        }

        /**
         * Moves one unit if there is any. It does not check working(), so callers must check it
         * first.
         */
        private void convert(ServerLevel level, BlockPos pos, BlockState state) {
            if (state.m_61143_(SEA) > 0) {
                level.m_7731_(pos, state.m_61124_(SEA, state.m_61143_(SEA) - 1)
                        .m_61124_(FRESH, Math.min(4, state.m_61143_(FRESH) + 1)), 3);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Solar still works on random ticks in the sun, desalinator on scheduled ticks
            if (electric || !working(level, pos) || random.m_188501_() >= 0.5f) return;
            convert(level, pos, state);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (!electric) return;                  // solar still: sun only
            // Converts one unit and emits three particles only when powered; when unpowered, the
            // call still reaches the reschedule check below.
            if (working(level, pos)) {
                convert(level, pos, state);
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5,
                        3, 0.2, 0.05, 0.2, 0.01);
            }
            // Reads the current state again, since convert may have changed it. It reschedules in
            // 100 ticks while this block still has seawater, so the still keeps polling while
            // unpowered and stops once SEA is 0.
            if (level.m_8055_(pos).m_60713_(this)
                    && level.m_8055_(pos).m_61143_(SEA) > 0) {
                level.m_186460_(pos, this, 100);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (!SeaTypes.on("desalination")) { SeaItems.off(player); return InteractionResult.CONSUME; }
            ItemStack held = player.m_21120_(hand);
            int sea = state.m_61143_(SEA), fresh = state.m_61143_(FRESH);
            // Adds one unit of seawater; only the held stack shrinks, and no container item is
            // handed back here.
            if (held.m_150930_(SeaFood.SEAWATER.get()) && sea + fresh < 4) {
                level.m_7731_(pos, state.m_61124_(SEA, sea + 1), 3);
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                level.m_5594_(null, pos, SoundEvents.f_11769_, SoundSource.BLOCKS, 1.0f, 1.0f);
                // Filling starts the electric still's 100-tick cycle, which then keeps itself
                // going through the scheduled handler.
                if (electric) level.m_186460_(pos, this, 100);
                return InteractionResult.CONSUME;
            }
            if (fresh > 0) {
                // Hands out one SeaFood.purifiedWater() per unit, each added to the inventory or
                // dropped on its own. FRESH is cleared and SEA is left as it is.
                for (int i = 0; i < fresh; i++) {
                    ItemStack bottle = SeaFood.purifiedWater();
                    if (!player.m_150109_().m_36054_(bottle)) player.m_36176_(bottle, false);
                }
                level.m_7731_(pos, state.m_61124_(FRESH, 0), 3);
                level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 1.0f, 1.0f);
                return InteractionResult.CONSUME;
            }
            say(player, sea == 0 ? "Put bottles of seawater in (up to 4)."
                    : electric ? "Needs 68 Electrical power: about one bottle every 5 seconds."
                    : "Working in the sun: slow, and only in sunshine.");
            return InteractionResult.CONSUME;
        }
    }

    // ---------- Smokehouse ----------

    /** What an item turns into when smoked, or null if it can't be smoked. */
    @Nullable
    static Item smoked(ItemStack stack) {
        // Checks are made in order and the first match decides the result; null means the item is
        // not accepted. The interaction handler and serverTick both rely on this.
        if (stack.m_150930_(Items.f_42579_)) return food("smoked_beef");
        if (stack.m_150930_(Items.f_42485_)) return food("smoked_pork");
        if (stack.m_150930_(Items.f_42581_)) return food("smoked_chicken");
        if (stack.m_150930_(Items.f_42658_)) return food("smoked_mutton");
        if (stack.m_150930_(Items.f_42697_)) return food("smoked_rabbit");
        if (stack.m_150930_(SeaFood.SEAWEED.get())) return food("dried_seaweed");
        // Anything in the SeaFood.RAW_FISH tag, plus two specific items, becomes "smoked_fish".
        if (stack.m_204117_(SeaFood.RAW_FISH)
                || stack.m_150930_(Items.f_42526_) || stack.m_150930_(Items.f_42527_)) {
            return food("smoked_fish");
        }
        return null;
    }

    /** Ticks of smoke one item of fuel gives; 0 if it isn't fuel. */
    static int fuel(ItemStack stack) {
        // Ticks of smoke per item. The checks run in order, so an item matching the first test
        // gets 1600 even if it also carries a tag below; with 400 ticks per cut, 1600 smokes four
        // items.
        if (stack.m_150930_(Items.f_42413_) || stack.m_150930_(Items.f_42414_)) return 1600;
        if (stack.m_204117_(net.minecraft.tags.ItemTags.f_13181_)) return 1200;
        if (stack.m_204117_(net.minecraft.tags.ItemTags.f_13168_)) return 300;
        if (stack.m_150930_(Items.f_42398_)) return 100;
        return 0;
    }

    /** Smokehouse: 4 input slots, 4 result slots, fuel burns down over time. */
    public static class SmokeBE extends BlockEntity {
        /**
         * Slots 0..3 hold raw inputs and slots 4..7 hold smoked results.
         */
        final NonNullList<ItemStack> items = NonNullList.m_122780_(8, ItemStack.f_41583_);
        int fuel;       // ~ ticks of smoking left
        int progress;   // ticks on the current cut

        public SmokeBE(BlockPos pos, BlockState state) {
            super(SeaBlocks.SMOKE_BE.get(), pos, state);
        }

        /**
         * Works on the first input slot holding something that can be smoked. The smokehouse is
         * lit only with fuel, an input, room in the outputs for that input's result, and the
         * switch on.
         */
        void serverTick(Level level, BlockPos pos, BlockState state) {
            int input = -1;
            for (int i = 0; i < 4; i++) {
                if (!items.get(i).m_41619_() && smoked(items.get(i)) != null) { input = i; break; }
            }
            boolean lit = fuel > 0 && input >= 0 && roomFor(smoked(items.get(input)))
                    && SeaTypes.on("smokehouse");
            // Writes the block state only when LIT actually changes, not on every call.
            if (state.m_61143_(SmokehouseBlock.LIT) != lit) {
                level.m_7731_(pos, state.m_61124_(SmokehouseBlock.LIT, lit), 3);
            }
            if (!lit) return;
            // Each lit call spends one fuel and adds one progress, so one item costs 400 fuel.
            // When unlit, progress is kept and resumes later.
            fuel--;
            progress++;
            if (progress < 400) return;             // ~20 s per cut
            // progress resets before the output is placed, so if no output slot takes the result,
            // the raw item stays and timing starts over.
            progress = 0;
            ItemStack raw = items.get(input);
            ItemStack out = new ItemStack(smoked(raw));
            // Drop the result into the output slots
            for (int i = 4; i < 8; i++) {
                ItemStack cur = items.get(i);
                if (cur.m_41619_()) { items.set(i, out); out = ItemStack.f_41583_; break; }
                if (cur.m_150930_(out.m_41720_()) && cur.m_41613_() < cur.m_41741_()) {
                    cur.m_41769_(1);
                    out = ItemStack.f_41583_;
                    break;
                }
            }
            if (!out.m_41619_()) return;            // output full: wait for taking
            // The raw input shrinks only after its result has been stored; only a finished item
            // marks the entity changed.
            raw.m_41774_(1);
            m_6596_();
        }

        /**
         * Same rule as the output loop, checked beforehand so the smokehouse stays unlit while the
         * outputs are full.
         */
        private boolean roomFor(Item item) {
            for (int i = 4; i < 8; i++) {
                ItemStack cur = items.get(i);
                if (cur.m_41619_() || (cur.m_150930_(item) && cur.m_41613_() < cur.m_41741_())) return true;
            }
            return false;
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // The slots are written with ContainerHelper, along with the "Fuel" and "Progress"
            // counters.
            net.minecraft.world.ContainerHelper.m_18973_(tag, items);
            tag.m_128405_("Fuel", fuel);
            tag.m_128405_("Progress", progress);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            net.minecraft.world.ContainerHelper.m_18980_(tag, items);
            fuel = tag.m_128451_("Fuel");
            progress = tag.m_128451_("Progress");
        }
    }

    /** Click to add fuel or raw food, or to take out the results.
     *  Sneaking also takes back the inputs that aren't done. */
    public static class SmokehouseBlock extends BaseEntityBlock {
        public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

        SmokehouseBlock(BlockBehaviour.Properties properties) {
            // The lambda passed to m_60953_ gives 7 while LIT and 0 otherwise.
            super(properties.m_60953_(state -> state.m_61143_(LIT) ? 7 : 0));
            m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false)
                    .m_61124_(HorizontalDirectionalBlock.f_54117_, net.minecraft.core.Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(LIT, HorizontalDirectionalBlock.f_54117_);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            // Facing is taken from the placement context's direction after m_122424_; LIT keeps
            // its default of false.
            return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_,
                    ctx.m_8125_().m_122424_());
        }

        @Override
        @SuppressWarnings("deprecation")
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new SmokeBE(pos, state);
        }

        @Override
        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
                Level level, BlockState state, BlockEntityType<T> type) {
            // No ticker is returned when level.f_46443_ is set; otherwise m_152132_ attaches
            // serverTick only when the type matches SMOKE_BE.
            return level.f_46443_ ? null
                    : m_152132_(type, SeaBlocks.SMOKE_BE.get(), (l, p, s, be) -> be.serverTick(l, p, s));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Only while LIT: two particles per call, each at a random spot in the middle 0.3..0.7
            // of the top face.
            if (!state.m_61143_(LIT)) return;
            for (int i = 0; i < 2; i++) {
                level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123777_,
                        pos.m_123341_() + 0.3 + random.m_188500_() * 0.4,
                        pos.m_123342_() + 1.05, pos.m_123343_() + 0.3 + random.m_188500_() * 0.4,
                        0, 0.04, 0);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (!(level.m_7702_(pos) instanceof SmokeBE be)) return InteractionResult.PASS;
            if (!SeaTypes.on("smokehouse")) { SeaItems.off(player); return InteractionResult.CONSUME; }

            ItemStack held = player.m_21120_(hand);
            int fuelValue = fuel(held);
            // Fuel is accepted while below 20000, and one item can push it past that: 19900+1600
            // gives 21500. The message shows fuel/20 as seconds, so 1600 fuel reads as 80 seconds.
            if (fuelValue > 0 && be.fuel < 20000) {
                be.fuel += fuelValue;
                held.m_41774_(1);
                be.m_6596_();
                SeaBlocks.say(player, "Fuel added (" + be.fuel / 20 + " seconds of smoke).");
                return InteractionResult.CONSUME;
            }
            // A fuel item is never treated as input while there is room for fuel, since that check
            // comes first. Once fuel is at the cap, a fuel item that cannot be smoked falls
            // through to taking the results out.
            if (smoked(held) != null) {
                // hang it in: the first four slots are the input side
                for (int i = 0; i < 4; i++) {
                    ItemStack input = be.items.get(i);
                    // An empty slot takes the whole held stack and ends the loop; this happens
                    // even if a later slot holds a matching stack.
                    if (input.m_41619_()) { be.items.set(i, held.m_41777_()); held.m_41764_(0); break; }
                    if (ItemStack.m_150942_(input, held)) {
                        // Tops up a matching stack as far as its max size, then keeps going to
                        // later slots while anything is left in hand.
                        int move = Math.min(held.m_41613_(), input.m_41741_() - input.m_41613_());
                        input.m_41769_(move);
                        held.m_41774_(move);
                        if (held.m_41619_()) break;
                    }
                }
                // The message is shown even when all four input slots were full of other items and
                // nothing moved.
                be.m_6596_();
                SeaBlocks.say(player, "Hung up to smoke: about 20 seconds each, while there's fuel.");
                return InteractionResult.CONSUME;
            }
            // otherwise: take the results out
            int taken = 0;
            // Sneaking starts at slot 0, so unfinished inputs come back along with the results;
            // otherwise only slots 4..7 are emptied.
            for (int i = player.m_6144_() ? 0 : 4; i < 8; i++) {
                ItemStack stack = be.items.get(i);
                if (stack.m_41619_()) continue;
                taken += stack.m_41613_();
                ItemStack copy = stack.m_41777_();
                if (!player.m_150109_().m_36054_(copy) && !copy.m_41619_()) {
                    player.m_36176_(copy, false);
                }
                be.items.set(i, ItemStack.f_41583_);
            }
            be.m_6596_();
            SeaBlocks.say(player, taken > 0 ? "Took out " + taken + "."
                    : "Put in raw meat, fish or seaweed and some fuel (logs, planks, coal). Sneak-use to take back what's not done.");
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
            // Spills all eight slots when the smokehouse is replaced by a different block, but not
            // when only its state (LIT or facing) changes.
            if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof SmokeBE be) {
                net.minecraft.world.Containers.m_19010_(level, pos, be.items);
            }
            super.m_6810_(state, level, pos, newState, moving);
        }
    }
}
