// Stand-in for Minecraft's WalkAnimationState: a limb swing that never moves.
package net.minecraft.world.entity;

public class WalkAnimationState {
    /** speed */
    public float m_267711_(float partialTick) { return 0; }

    /** position */
    public float m_267590_(float partialTick) { return 0; }
}
