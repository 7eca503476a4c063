// Stand-in for Forge's IClientFluidTypeExtensions: client look of a fluid type (textures, tint).
package net.minecraftforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    static IClientFluidTypeExtensions of(Fluid fluid) { return of(fluid.getFluidType()); }

    static IClientFluidTypeExtensions of(FluidType type) {
        return type.getRenderPropertiesInternal() instanceof IClientFluidTypeExtensions props ? props : DEFAULT;
    }

    default int getTintColor() { return 0xFFFFFFFF; }

    default ResourceLocation getStillTexture() { return null; }

    /**
     * Forge also has a getFlowingTexture(FluidStack) overload and getOverlayTexture, which this
     * stub lacks.
     */
    default ResourceLocation getFlowingTexture() { return null; }

    default int getTintColor(FluidStack stack) { return getTintColor(); }

    default ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }
}
