// Stand-in for Minecraft's StandingAndWallBlockItem: a block item for standing and wall blocks.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

public class StandingAndWallBlockItem extends BlockItem {
    public StandingAndWallBlockItem(Block block, Block wallBlock, Properties properties, Direction attachment) { super(block, properties); }
}
