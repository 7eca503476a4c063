// Stand-in for prototype_pain's ModMedicalFluids: the medical fluids the mod registers, by id.
package net.adinvas.prototype_pain;

import net.adinvas.prototype_pain.fluid_system.MedicalFluid;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;

public class ModMedicalFluids {
    public static final RegistryObject<MedicalFluid> SALINE = RegistryObject.create(new ResourceLocation("prototype_pain", "saline"), ModMedicalRegistry.MEDICAL_FLUIDS_KEY, "prototype_pain");
}
