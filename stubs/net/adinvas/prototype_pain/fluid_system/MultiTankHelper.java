// Stand-in for prototype_pain's MultiTankHelper: puts medical fluids into an item's tanks.
package net.adinvas.prototype_pain.fluid_system;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

public class MultiTankHelper {
    public static void addMedicalFluid(ItemStack stack, int capacity, String medicalId, FluidStack fluid) {}
}
