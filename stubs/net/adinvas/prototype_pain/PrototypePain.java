// Stand-in for prototype_pain, loaded as a mod: only its medical fluid, the Forge fluid the project looks up by id.
package net.adinvas.prototype_pain;

import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("prototype_pain")
public class PrototypePain {
    static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "prototype_pain");
    static {
        FLUIDS.register("medical_fluid", () -> new Fluid() {});
    }

    public PrototypePain() { FLUIDS.register(FMLJavaModLoadingContext.get().getModEventBus()); }
}
