/*
 * Makes the tube extractor a model-rendered block that creates one TubeExtractorBlockEntity per
 * placed block. Only the server gets a ticker, and it passes just the level and position to
 * TubeExtractorBlockEntity.serverTick, where the pulling is done.
 */
package com.lk.electrical68.logistics;

import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Sits between a container and a tube; its block entity does the pulling. */
public class TubeExtractorBlock extends BaseEntityBlock {

    public TubeExtractorBlock(Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TubeExtractorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker. The block entity instance isn't passed on, because serverTick
        // works only from the level and position.
        return level.f_46443_ ? null : m_152132_(type, ModRegistry.TUBE_EXTRACTOR_BE.get(),
                (l, p, s, be) -> TubeExtractorBlockEntity.serverTick(l, p));
    }
}
