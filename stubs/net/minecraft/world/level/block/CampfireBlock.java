// Stand-in for Minecraft's CampfireBlock: a campfire: lit, signal fire, waterlogged, facing.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * dowse does nothing here; Minecraft's makes smoke on the client and raises a block-change game
 * event.
 */
public class CampfireBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    /** LIT */
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;
    /** SIGNAL_FIRE */
    public static final BooleanProperty f_51228_ = BooleanProperty.m_61465_("signal_fire");

    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_51228_, false).m_61124_(BlockStateProperties.f_61362_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_51227_, f_51228_, BlockStateProperties.f_61362_, HorizontalDirectionalBlock.f_54117_); }

    /** newBlockEntity */
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new CampfireBlockEntity(pos, state); }

    /** dowse: nothing burns here. */
    public static void m_152749_(Entity entity, LevelAccessor level, BlockPos pos, BlockState state) {}
}
