// Stand-in for Minecraft's FluidState: a fluid in a block, source or flowing.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public class FluidState {
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    /** getType */
    public Fluid m_76152_() { return fluid; }

    /** isEmpty */
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }

    /** isSource */
    public boolean m_76170_() { return source && !m_76178_(); }

    /** is */
    public boolean m_205070_(TagKey<Fluid> tag) { return TagLoader.contains(tag, fluid); }
}
