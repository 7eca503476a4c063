// Stand-in for Minecraft's BlockItem: the item of a block, which places it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() { return block; }

    /** useOn: the block goes beside the clicked face; Forge's EntityPlaceEvent may take it back; then its onPlace and setPlacedBy, and one item is used. */
    @Override
    public InteractionResult m_6225_(UseOnContext c) {
        Level level = c.m_43725_();
        BlockPlaceContext place = new BlockPlaceContext(c.m_43723_(), c.m_43724_(), c.m_43722_(), new BlockHitResult(c.m_43720_(), c.m_43719_(), c.m_8083_(), false));
        BlockPos pos = place.m_8083_();
        BlockState old = level.m_8055_(pos), state = block.m_5573_(place);
        if (state == null || !old.m_247087_() || !level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.m_8055_(c.m_8083_()), c.m_43723_()))) {
            level.m_7731_(pos, old, 11);
            return InteractionResult.FAIL;
        }
        state.m_60734_().m_6807_(state, level, pos, old, false);
        block.m_6402_(level, pos, state, c.m_43723_(), c.m_43722_());
        if (c.m_43723_() == null || !c.m_43723_().m_150110_().f_35937_) c.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
