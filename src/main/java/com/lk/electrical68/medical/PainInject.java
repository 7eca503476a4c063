package com.lk.electrical68.medical;

import net.adinvas.prototype_pain.Util;
import net.adinvas.prototype_pain.fluid_system.MedicalFluid;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fluids.FluidStack;

/**
 * Injects a fluid into a player by reusing prototype_pain's medical effects: the fluid (or its
 * "MedicalId" tag) maps to a MedicalFluid whose medical effect is applied to the right arm.
 */
public final class PainInject {
    private PainInject() {}

    /**
     * Returns false without touching the player when no medical effect can be found. The effect
     * always goes to the right arm, and ml is passed on unchanged.
     */
    public static boolean inject(ServerPlayer target, FluidStack fs, float ml) {
        MedicalFluid mf = Util.getFallback(fs.getFluid());
        // A MedicalId in the tag replaces the fluid's fallback only if it resolves. An unknown id
        // keeps the fallback.
        if (fs.hasTag() && fs.getTag().m_128441_("MedicalId")) {
            MedicalFluid m = MedicalFluid.getFromId(fs.getTag().m_128461_("MedicalId"));
            if (m != null) mf = m;
        }
        // Covers both an unmapped fluid and a mapped fluid that has no medical effect.
        if (mf == null || mf.getMedicalEffect() == null) return false;
        mf.getMedicalEffect().applyInjected(target, ml, Limb.RIGHT_ARM);
        return true;
    }
}
