// Stand-in for Minecraft's StemBlock: a melon or pumpkin stem.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StemBlock extends BushBlock implements BonemealableBlock {
    public StemBlock(BlockBehaviour.Properties properties) { super(properties); }
}
