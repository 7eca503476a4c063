/*
 * Registers two fluids, fuel and crude oil, each as a FluidType plus a source and a flowing fluid,
 * through two DeferredRegisters in the electrical68 namespace. For each kind, the source and
 * flowing fluids get Properties built from the RegistryObjects of its type, source and flowing
 * fluid, so the three refer to each other through registry handles. Each FluidType also gives the
 * client a still and a flowing texture. register(IEventBus) attaches both registers to the bus.
 */
package com.lk.electrical68.registry;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The two fluids, fuel and crude oil: their fluid types and their source and flowing fluids.
 */
public final class FuelFluids {

    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "electrical68");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "electrical68");

    /**
     * Used as the registry path for the fuel type and source; the flowing fluid adds "_flowing".
     * The description id becomes "fluid_type.electrical68.e68_fuel".
     */
    public static final String NAME = "e68_fuel";

    /**
     * Fuel is set to density 800 and viscosity 1200, while crude uses 900 and 4000, so crude is
     * the heavier and thicker of the two.
     */
    public static final RegistryObject<FluidType> FUEL_TYPE = TYPES.register(NAME, () -> new FluidType(
            FluidType.Properties.create()
                    .descriptionId("fluid_type.electrical68." + NAME)
                    .density(800).viscosity(1200)
                    .canSwim(false).canDrown(false) // no swimming and no drowning in it
    ) {
        @Override public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
            consumer.accept(new IClientFluidTypeExtensions() {
                @Override public ResourceLocation getStillTexture() {
                    return new ResourceLocation("electrical68", "block/fuel_still");
                }

                @Override public ResourceLocation getFlowingTexture() {
                    return new ResourceLocation("electrical68", "block/fuel_flow");
                }
            });
        }
    });

    /**
     * The supplier runs only when the register fires. props() passes RegistryObjects rather than
     * values, so the source can name the flowing fluid before that fluid exists.
     */
    public static final RegistryObject<ForgeFlowingFluid.Source> FUEL = FLUIDS.register(NAME,
            () -> new ForgeFlowingFluid.Source(props()));
    public static final RegistryObject<ForgeFlowingFluid.Flowing> FUEL_FLOWING = FLUIDS.register(NAME + "_flowing",
            () -> new ForgeFlowingFluid.Flowing(props()));

    // ---- crude oil ---------------------------------------------------------

    public static final String CRUDE_NAME = "e68_crude";

    /**
     * Built the same way as FUEL_TYPE, with its own name and textures.
     */
    public static final RegistryObject<FluidType> CRUDE_TYPE = TYPES.register(CRUDE_NAME, () -> new FluidType(
            FluidType.Properties.create()
                    .descriptionId("fluid_type.electrical68." + CRUDE_NAME)
                    .density(900).viscosity(4000)
                    .canSwim(false).canDrown(false)
    ) {
        @Override public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
            consumer.accept(new IClientFluidTypeExtensions() {
                @Override public ResourceLocation getStillTexture() {
                    return new ResourceLocation("electrical68", "block/crude_still");
                }

                @Override public ResourceLocation getFlowingTexture() {
                    return new ResourceLocation("electrical68", "block/crude_flow");
                }
            });
        }
    });

    public static final RegistryObject<ForgeFlowingFluid.Source> CRUDE = FLUIDS.register(CRUDE_NAME,
            () -> new ForgeFlowingFluid.Source(crudeProps()));
    public static final RegistryObject<ForgeFlowingFluid.Flowing> CRUDE_FLOWING = FLUIDS.register(CRUDE_NAME + "_flowing",
            () -> new ForgeFlowingFluid.Flowing(crudeProps()));

    /**
     * Each call builds a new Properties object, so the crude source and flowing fluids get equal
     * but separate instances.
     */
    private static ForgeFlowingFluid.Properties crudeProps() {
        return new ForgeFlowingFluid.Properties(CRUDE_TYPE, CRUDE, CRUDE_FLOWING);
    }

    private FuelFluids() {
    }

    /**
     * Same pattern as crudeProps(): fuel's type, source and flowing handles in that order.
     */
    private static ForgeFlowingFluid.Properties props() {
        return new ForgeFlowingFluid.Properties(FUEL_TYPE, FUEL, FUEL_FLOWING);
    }

    /**
     * Both registers must be attached. Without TYPES, the fluids' Properties would point at a type
     * that is never registered.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
        FLUIDS.register(bus);
    }
}
