// Stand-in for Minecraft's FluidTags: the vanilla fluid tags the project checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    /** WATER */
    public static final TagKey<Fluid> f_13131_ = create(new ResourceLocation("minecraft", "water"));
    /** LAVA */
    public static final TagKey<Fluid> f_13132_ = create(new ResourceLocation("minecraft", "lava"));

    private static TagKey<Fluid> create(ResourceLocation id) { return TagKey.m_203882_(Registries.FLUID, id); }
}
