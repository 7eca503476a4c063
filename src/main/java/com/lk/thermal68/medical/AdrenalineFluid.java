/*
 * Registers one medical fluid, adrenaline, whose effect hands every dose to Adrenaline.inject.
 * Injection passes true for full strength, and ingestion passes false so that inject halves both
 * the adrenaline and the consciousness gain. register(bus) attaches the deferred register.
 */
package com.lk.thermal68.medical;

import net.adinvas.prototype_pain.ModMedicalRegistry;
import net.adinvas.prototype_pain.fluid_system.MedicalEffect;
import net.adinvas.prototype_pain.fluid_system.MedicalFluid;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Registers the adrenaline fluid in Prototype Pain's medical fluid registry. Injected doses act at
 *  full strength, swallowed ones at half. */
public final class AdrenalineFluid {
    private AdrenalineFluid() {}

    public static final DeferredRegister<MedicalFluid> FLUIDS =
            DeferredRegister.create(ModMedicalRegistry.MEDICAL_FLUIDS_KEY, "thermal68");

    public static final RegistryObject<MedicalFluid> ADRENALINE =
            FLUIDS.register("adrenaline", () -> new MedicalFluid(new MedicalEffect() {
                @Override
                public void applyInjected(ServerPlayer player, float amount, Limb limb) {
                    // The limb argument is ignored; the dose acts on the whole player.
                    Adrenaline.inject(player, amount, true);
                }

                public void applyIngested(ServerPlayer player, float amount) {
                    // For example, 10 ml swallowed gives 10 × 0.4 × 0.5 = 2 adrenaline units, half
                    // of what an injected dose gives.
                    Adrenaline.inject(player, amount, false);
                }
            }, 0xE8C23A));

    public static void register(IEventBus bus) {
        FLUIDS.register(bus);
    }
}
