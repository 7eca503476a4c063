/*
 * Declares three sound events under the thermal68 namespace in a deferred register. register(bus)
 * must be called with the bus that fires registry events, or the RegistryObject fields never
 * resolve.
 */
package com.lk.thermal68.injury;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Sounds added for the new mechanics. */
public final class InjurySounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "thermal68");

    public static final RegistryObject<SoundEvent> DEFIB_CHARGE  = make("defib_charge");
    public static final RegistryObject<SoundEvent> DEFIB_SHOCK   = make("defib_shock");
    public static final RegistryObject<SoundEvent> COUGH         = make("cough");

    private InjurySounds() {}

    /**
     * Each name serves as both the registry key and the ResourceLocation path, so "cough" becomes
     * thermal68:cough; the supplier runs only when the register is fired.
     */
    private static RegistryObject<SoundEvent> make(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("thermal68", name)));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
