// Stand-in for prototype_pain's ModMedicalRegistry: the medical fluid registry, listed with the game's registries.
package net.adinvas.prototype_pain;

import net.adinvas.prototype_pain.fluid_system.MedicalFluid;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ModMedicalRegistry {
    public static final ResourceKey<Registry<MedicalFluid>> MEDICAL_FLUIDS_KEY = ResourceKey.m_135788_(new ResourceLocation("prototype_pain", "medical_fluids"));
    public static final MappedRegistry<MedicalFluid> MEDICAL_FLUIDS = BuiltInRegistries.add(MEDICAL_FLUIDS_KEY);
}
