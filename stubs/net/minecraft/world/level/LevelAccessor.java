// Stand-in for Minecraft's LevelAccessor: a readable and writable world.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/**
 * Extends only LevelReader here, while the game's LevelAccessor also inherits entity lookups and
 * time queries through its other parents.
 */
public interface LevelAccessor extends LevelReader {
    /** setBlock */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** removeBlock */
    boolean m_7471_(BlockPos pos, boolean moved);

    /** destroyBlock */
    boolean m_46961_(BlockPos pos, boolean drop);

    /** addFreshEntity */
    boolean m_7967_(Entity entity);

    /** scheduleTick */
    void m_186460_(BlockPos pos, Block block, int delay);

    /** scheduleTick */
    void m_186469_(BlockPos pos, Fluid fluid, int delay);

    /** playSound: no sound plays here. */
    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    /** addParticle: nothing is drawn. */
    void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz);
}
