/*
 * Defines a small waterlogged block and a world-gen feature that scatters it on ocean floors.
 * init() must run first: BLOCK and FEATURE stay null until it registers them, and both the item
 * supplier and the feature's placement call BLOCK.get(). The block hurts a server-side player who
 * touches it low enough through SeaHurt.foot, with a 40-tick cooldown kept in the player's
 * persistent data. Both the touch damage and the generation are gated by SeaTypes.on("urchins").
 */
package com.lk.thermal68.sea.life;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.sea.SeaBlocks;
import com.lk.thermal68.sea.SeaItems;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

/** Sea urchins: a waterlogged block scattered on the seafloor by a world-gen feature. Touching one hurts a foot
 *  (see SeaHurt.foot), with a short cooldown per player. */
public final class SeaUrchin {

    private SeaUrchin() {}

    /**
     * Assigned by init(); null until then.
     */
    public static RegistryObject<Block> BLOCK;
    public static RegistryObject<Feature<NoneFeatureConfiguration>> FEATURE;

    static void init() {
        BLOCK = Thermal68.BLOCKS.register("sea_urchin", () -> new UrchinBlock(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_).m_60978_(0.3f).m_60918_(SoundType.f_56753_).m_60955_().m_60910_()));
        SeaItems.reg("sea_urchin", "urchins", () -> new BlockItem(BLOCK.get(), new Item.Properties()));
        FEATURE = SeaBlocks.FEATURES.register("sea_urchins", () -> new UrchinFeature(NoneFeatureConfiguration.f_67815_));
    }

    public static class UrchinBlock extends Block implements SimpleWaterloggedBlock {

        /**
         * The constructor defaults this to false, and placement sets it from the fluid at the
         * spot.
         */
        public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
        /**
         * A box from 4 to 12 pixels horizontally and 0 to 6 high, centred on the block and
         * returned for every state and context.
         */
        private static final VoxelShape SHAPE = Block.m_49796_(4, 0, 4, 12, 6, 12);

        UrchinBlock(Properties p) {
            super(p);
            m_49959_(this.f_49792_.m_61090_().m_61124_(WATERLOGGED, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(WATERLOGGED); }

        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            // Waterlogged only when the fluid type at the placement position is the same one
            // m_5888_ reports for waterlogged states.
            return m_49966_().m_61124_(WATERLOGGED, ctx.m_43725_().m_6425_(ctx.m_8083_()).m_76152_() == Fluids.f_76193_);
        }

        @Override
        public FluidState m_5888_(BlockState state) {
            return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
        }

        @Override
        public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }

        @Override
        public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
            // Survives only when the block below reports its upward face as able to support it.
            return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
        }

        @Override
        public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
            // Losing support replaces the urchin with the default state of Blocks.f_50016_ on any
            // neighbour change.
            if (!m_7898_(state, level, pos)) return Blocks.f_50016_.m_49966_();
            // A waterlogged urchin schedules a tick for its fluid, as other waterlogged blocks do,
            // so nearby fluid keeps updating.
            if (state.m_61143_(WATERLOGGED)) level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
            return super.m_7417_(state, dir, neighbour, level, pos, neighbourPos);
        }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity e) {
            // The client side and non-players are ignored, so damage and the cooldown are handled
            // only on the server.
            if (level.f_46443_ || !(e instanceof ServerPlayer p)) return;
            // Players for whom m_7500_ or m_6144_ is true are skipped, and so is everyone while
            // urchins are disabled.
            if (p.m_7500_() || p.m_6144_() || !SeaTypes.on("urchins")) return;
            // Only a player whose y is at most half a block above the urchin's base is hurt; for
            // an urchin at y 60, 60.4 hurts and 60.6 does not.
            if (p.m_20186_() > pos.m_123342_() + 0.5) return;
            long now = level.m_46467_();
            // A missing key reads as 0, so the first touch fires as soon as game time is at least
            // 40.
            long last = p.getPersistentData().m_128454_("t68_urchin");
            // Cooldown of 40 ticks; if the game time went backwards, the cooldown is ignored.
            if (now - last < 40 && now >= last) return;
            p.getPersistentData().m_128356_("t68_urchin", now);
            // Urchins always get the non-barb values: 25 pain and no bleeding.
            SeaHurt.foot(p, "urchin");
        }
    }

    public static class UrchinFeature extends Feature<NoneFeatureConfiguration> {

        UrchinFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

        @Override
        public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
            // Returns false without touching the world while urchins are disabled.
            if (!SeaTypes.on("urchins")) return false;
            WorldGenLevel level = ctx.m_159774_();
            RandomSource r = ctx.m_225041_();
            BlockPos o = ctx.m_159777_();
            int placed = 0;
            // Makes ten attempts, each at a random offset of -4..4 on x and z around the origin,
            // so at most ten urchins per placement.
            for (int i = 0; i < 10; i++) {
                int x = o.m_123341_() + r.m_188503_(9) - 4;
                int z = o.m_123343_() + r.m_188503_(9) - 4;
                BlockPos floor = new BlockPos(x, level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, x, z), z);
                // The floor spot must hold Blocks.f_49990_, and the spot above must hold a fluid
                // in the FluidTags.f_13131_ tag.
                if (level.m_8055_(floor).m_60713_(Blocks.f_49990_) && level.m_6425_(floor.m_7494_()).m_205070_(FluidTags.f_13131_)) {
                    BlockState under = level.m_8055_(floor.m_7495_());
                    // The ground below must be in one of the two block tags or be Blocks.f_49994_.
                    if (under.m_204336_(BlockTags.f_13061_) || under.m_60713_(Blocks.f_49994_) || under.m_204336_(BlockTags.f_13029_)) {
                        // Flag 2 sends the change to clients without notifying neighbours.
                        level.m_7731_(floor, BLOCK.get().m_49966_().m_61124_(UrchinBlock.WATERLOGGED, true), 2);
                        placed++;
                    }
                }
            }
            // Reports success when at least one of the ten attempts placed an urchin.
            return placed > 0;
        }
    }
}
