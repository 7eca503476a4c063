// Stand-in for Minecraft's SaplingBlock: a sapling.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SaplingBlock extends BushBlock implements BonemealableBlock {
    public SaplingBlock(BlockBehaviour.Properties properties) { super(properties); }
}
