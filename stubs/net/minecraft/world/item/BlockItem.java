// Stand-in for Minecraft's BlockItem: the item of a block; used on a block it places its block where it can stay.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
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

    /** useOn: the block goes beside the clicked face in the state it picks (Forge's place event may undo it), its placer is told, one item is used. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        BlockPlaceContext place = new BlockPlaceContext(player, context.m_43724_(), context.m_43722_(), hit(context));
        Level level = context.m_43725_();
        BlockPos pos = place.m_8083_();
        BlockState state = block.m_5573_(place);
        if (state == null || !level.m_8055_(pos).m_60629_(place) || !state.m_60710_(level, pos)) return InteractionResult.FAIL;
        BlockState old = level.m_8055_(pos);
        level.m_7731_(pos, state, 11);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.m_8055_(context.m_8083_()), player))) {
            level.m_7731_(pos, old, 11);
            return InteractionResult.FAIL;
        }
        block.m_6402_(level, pos, state, player, context.m_43722_());
        if (!player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static net.minecraft.world.phys.BlockHitResult hit(UseOnContext context) {
        return new net.minecraft.world.phys.BlockHitResult(context.m_43720_(), context.m_43719_(), context.m_8083_(), false);
    }
}
