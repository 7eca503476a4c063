// Stand-in for Minecraft's BoneMealItem: bone meal, which grows what it is used on.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) { super(properties); }

    /** growCrop: answers whether the block took the bone meal; one is used up. */
    public static boolean m_40627_(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof BonemealableBlock b) || !b.m_7370_(level, pos, state, level.f_46443_)) return false;
        if (level instanceof ServerLevel sl && b.m_214167_(level, level.f_46441_, pos, state)) b.m_214148_(sl, level.f_46441_, pos, state);
        stack.m_41774_(1);
        return true;
    }

    /** useOn: grows what it is used on. */
    @Override
    public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        return m_40627_(context.m_43722_(), context.m_43725_(), context.m_8083_()) ? InteractionResult.m_19078_(context.m_43725_().f_46443_) : InteractionResult.PASS;
    }
}
