// Stand-in for Minecraft's MossBlock: moss.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Never bone-mealable here, unlike Minecraft's.
 */
public class MossBlock extends Block implements BonemealableBlock {
    public MossBlock(BlockBehaviour.Properties properties) { super(properties); }
}
