// Stand-in for Jade's BlockAccessor: the block a Jade tooltip is about.
package snownee.jade.api;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAccessor {
    BlockState getBlockState();

    Level getLevel();
}
