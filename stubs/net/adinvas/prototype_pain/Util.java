// Stand-in for prototype_pain's Util: helpers of the medical system.
package net.adinvas.prototype_pain;

import net.adinvas.prototype_pain.fluid_system.MedicalFluid;
import net.minecraft.world.level.material.Fluid;

public class Util {
    /** The medical fluid a plain fluid stands for; none here. */
    public static MedicalFluid getFallback(Fluid fluid) { return null; }
}
