package com.lk.infected68.gates;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plank fence that also connects to gates and gate parts along the gate's line.
 */
public class PlankFenceBlock extends FenceBlock {
    public PlankFenceBlock(BlockBehaviour.Properties p) { super(p); }

    @Override
    public boolean m_53329_(BlockState state, boolean sturdy, Direction dir) {
        // Vanilla connections win first; gates only add connections.
        if (super.m_53329_(state, sturdy, dir)) return true;
        // Only states that carry the gate facing property are tested. Everything else falls
        // through to false.
        if ((state.m_60734_() instanceof GateBlock || state.m_60734_() instanceof GatePartBlock)
                && state.m_61138_(GateBlock.f_54117_)) {
            // connect along the gate's width, perpendicular to its facing
            return dir.m_122434_() == state.m_61143_(GateBlock.f_54117_).m_122428_().m_122434_();
        }
        return false;
    }
}
