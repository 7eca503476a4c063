// Stand-in for Minecraft's SweetBerryBushBlock: a sweet berry bush.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SweetBerryBushBlock extends BushBlock implements BonemealableBlock {
    public SweetBerryBushBlock(BlockBehaviour.Properties properties) { super(properties); }
}
