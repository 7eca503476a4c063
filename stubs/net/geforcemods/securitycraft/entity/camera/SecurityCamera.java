// Stand-in for SecurityCraft's SecurityCamera: the entity a player looks through while viewing a camera.
package net.geforcemods.securitycraft.entity.camera;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SecurityCamera extends Entity {
    public SecurityCamera(Level level, BlockPos pos) {
        super(null, level);
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    /** The viewer sees through their own eyes again; the camera entity goes. */
    public void stopViewing(ServerPlayer player) {
        player.m_9213_(player);
        m_146870_();
    }

    /** The camera block's block entity, when it has one. */
    public BlockEntity getBlockEntity() { return m_9236_().m_7702_(m_20183_()); }
}
