// Stand-in for Minecraft's Fluids: the vanilla fluids, registered under their ids.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers no flowing water or lava, unlike Minecraft's Fluids.
 */
public class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = register("empty", new Fluid() {});
    /** WATER */
    public static final FlowingFluid f_76193_ = register("water", new FlowingFluid() {});
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid() {});

    private static <T extends Fluid> T register(String id, T fluid) {
        BuiltInRegistries.FLUID.register(new ResourceLocation("minecraft", id), fluid);
        return fluid;
    }
}
