// Stand-in for SecurityCraft's SecurityCameraBlock: a camera a player can look through.
package net.geforcemods.securitycraft.blocks;

import net.geforcemods.securitycraft.entity.camera.SecurityCamera;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class SecurityCameraBlock extends Block {
    public SecurityCameraBlock(Properties properties) { super(properties); }

    /** The player now sees through a camera entity at this block. */
    public void mountCamera(Level level, BlockPos pos, Player player) {
        SecurityCamera camera = new SecurityCamera(level, pos);
        level.m_7967_(camera);
        if (player instanceof ServerPlayer sp) sp.m_9213_(camera);
    }
}
