/*
 * Solar panel block with a full 16×16 footprint but only 3/16 of a block tall in its outline
 * shape. When a cell is removed on the server and its replacement is not a panel,
 * GroundSolar.afterRemoved re-resolves every panel mesh touching that cell, so the meshes split
 * from it keep one root each.
 */
package com.lk.electrical68.device;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GroundSolarBlock extends Block {

    /**
     * Box coordinates are in sixteenths: the full width and depth, and 3 units high.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 3, 16);

    public GroundSolarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                        BlockState replacedBy, boolean moving) {
        // The superclass removal runs first, before the meshes are re-resolved.
        super.m_6810_(state, level, pos, replacedBy, moving);
        // Re-resolve the meshes left behind once this cell stops being a panel.
        if (!level.f_46443_ && !GroundSolar.isPanel(replacedBy)) {
            // No placer is passed, so a mesh that needs a new root gets one with no owner set.
            GroundSolar.afterRemoved(level, pos, null, "");
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        // Only the outline shape is overridden here.
        return SHAPE;
    }

}
