// Stand-in for prototype_pain's medical mixer block entity: its tanks of liquid.
package net.adinvas.prototype_pain.blocks.medical_mixer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.templates.FluidTank;

public class MedicalMixerBlockEntity extends BlockEntity {
    private final FluidTank[] Tanks = new FluidTank[3];

    public MedicalMixerBlockEntity(BlockPos pos) {
        super(null, pos, Blocks.f_50016_.m_49966_());
        for (int i = 0; i < Tanks.length; i++) Tanks[i] = new FluidTank(4000);
    }

    /** The player pours a liquid into one tank. */
    public void pour(int tank, FluidStack liquid) {
        Tanks[tank] = new FluidTank(4000) {{ fluid = liquid; }};
    }
}
