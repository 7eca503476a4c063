// Stand-in for Minecraft's Fluid: a kind of fluid, its still state and its Forge fluid type.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraftforge.fluids.FluidType;

public abstract class Fluid {
    private final FluidState still = new FluidState(this, true);
    private FluidType type;

    /** defaultFluidState */
    public final FluidState m_76145_() { return still; }

    /** is */
    public boolean m_205067_(TagKey<Fluid> tag) { return TagLoader.contains(tag, this); }

    /** isSame */
    public boolean m_6212_(Fluid other) { return other == this; }

    /**
     * Builds a type from the registry id; Forge uses fixed vanilla types and throws for other
     * fluids.
     */
    public FluidType getFluidType() {
        if (type == null) {
            ResourceLocation id = BuiltInRegistries.FLUID.m_7981_(this);
            type = new FluidType(FluidType.Properties.create().descriptionId(id == null ? "fluid.unregistered" : "fluid." + id.m_135827_() + "." + id.m_135815_()));
        }
        return type;
    }
}
