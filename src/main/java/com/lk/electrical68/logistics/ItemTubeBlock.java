package com.lk.electrical68.logistics;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** An item tube: {@link Tubes} routes items along touching tubes to the nearest auto seller. */
public class ItemTubeBlock extends Block {

    private static final VoxelShape CORE = Block.m_49796_(4, 4, 4, 12, 12, 12);

    public ItemTubeBlock(Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return CORE;
    }
}
