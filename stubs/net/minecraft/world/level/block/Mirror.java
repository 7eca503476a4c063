// Stand-in for Minecraft's Mirror: a mirroring.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** getRotation */
    public Rotation m_54846_(Direction d) {
        boolean flips = this == FRONT_BACK && d.m_122434_() == Direction.Axis.X || this == LEFT_RIGHT && d.m_122434_() == Direction.Axis.Z;
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
