// Stand-in for Minecraft's NyliumBlock: nylium.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Never bone-mealable here, unlike Minecraft's.
 */
public class NyliumBlock extends Block implements BonemealableBlock {
    public NyliumBlock(BlockBehaviour.Properties properties) { super(properties); }
}
