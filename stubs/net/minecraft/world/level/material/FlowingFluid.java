// Stand-in for Minecraft's FlowingFluid: a fluid that flows, its source and flowing kinds; no flowing here.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public abstract class FlowingFluid extends Fluid {
    /** getSource */
    public FluidState m_76068_(boolean falling) { return m_5613_().m_76145_(); }

    /** getSource */
    public Fluid m_5613_() { return this; }

    /** getTickDelay */
    public int m_6718_(LevelReader level) { return 5; }
}
