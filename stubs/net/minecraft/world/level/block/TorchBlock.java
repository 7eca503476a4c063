// Stand-in for Minecraft's TorchBlock: a standing torch.
package net.minecraft.world.level.block;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TorchBlock extends Block {
    public TorchBlock(BlockBehaviour.Properties properties, ParticleOptions flame) { super(properties); }
}
