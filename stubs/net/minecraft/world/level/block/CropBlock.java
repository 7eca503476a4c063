// Stand-in for Minecraft's CropBlock: a crop that grows through its ages.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock implements BonemealableBlock {
    private static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 7);

    public CropBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(AGE); }

    /** getBaseSeedId */
    protected ItemLike m_6404_() { return Items.f_42404_; }

    /** getStateForAge */
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(AGE, age); }

    /** isValidBonemealTarget */
    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return !m_52307_(state); }

    /** isBonemealSuccess */
    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    /** performBonemeal */
    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal adds one age here; Minecraft adds a random two to five, capped at seven.
        level.m_7731_(pos, m_52289_(Math.min(7, state.m_61143_(AGE) + 1)), 2);
    }

    /** isRandomlyTicking: until fully grown */
    @Override
    public boolean m_6724_(BlockState state) { return !m_52307_(state); }

    /** randomTick: one age more */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each random tick grows here; Minecraft needs light nine or more and a chance roll.
        if (!m_52307_(state)) level.m_7731_(pos, m_52289_(state.m_61143_(AGE) + 1), 2);
    }

    /** isMaxAge */
    public boolean m_52307_(BlockState state) { return state.m_61143_(AGE) >= 7; }
}
