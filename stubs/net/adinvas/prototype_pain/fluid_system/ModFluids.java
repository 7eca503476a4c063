// Stand-in for prototype_pain's ModFluids: the medical source fluid, by id.
package net.adinvas.prototype_pain.fluid_system;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModFluids {
    public static final RegistryObject<Fluid> SRC_MEDICAL = RegistryObject.create(new ResourceLocation("prototype_pain", "src_medical"), ForgeRegistries.FLUIDS.getRegistryKey(), "prototype_pain");
}
