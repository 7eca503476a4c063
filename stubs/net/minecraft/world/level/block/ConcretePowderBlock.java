// Stand-in for Minecraft's ConcretePowderBlock: concrete powder.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ConcretePowderBlock extends Block {
    public ConcretePowderBlock(BlockBehaviour.Properties properties) { super(properties); }
}
