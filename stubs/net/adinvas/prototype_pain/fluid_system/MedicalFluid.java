// Stand-in for prototype_pain's MedicalFluid: a fluid of the medical system, with its effect and colour.
package net.adinvas.prototype_pain.fluid_system;

import net.adinvas.prototype_pain.ModMedicalRegistry;
import net.minecraft.resources.ResourceLocation;

public class MedicalFluid {
    private final MedicalEffect effect;
    private final int color;

    public MedicalFluid(MedicalEffect effect, int color) {
        this.effect = effect;
        this.color = color;
    }

    public static MedicalFluid getFromId(String id) { return ModMedicalRegistry.MEDICAL_FLUIDS.m_7745_(ResourceLocation.m_135820_(id)); }

    public MedicalEffect getMedicalEffect() { return effect; }
}
