// Stand-in for Minecraft's AbstractGlassBlock: glass.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Adds nothing to Block, unlike Minecraft's glass, which lets skylight through.
 */
public abstract class AbstractGlassBlock extends Block {
    protected AbstractGlassBlock(BlockBehaviour.Properties properties) { super(properties); }
}
