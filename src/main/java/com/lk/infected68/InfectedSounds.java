/*
 * Registers two sound events under the "infected68" namespace through one deferred register, which
 * register(bus) attaches to the event bus.
 */
package com.lk.infected68;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class InfectedSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "infected68");

    public static final RegistryObject<SoundEvent> BONE_BREAK = sound("bone_break");
    public static final RegistryObject<SoundEvent> LIMB_OFF = sound("limb_off");

    private InfectedSounds() {}

    /**
     * Builds the SoundEvent from a ResourceLocation that reuses the registry name, so each sound's
     * id and registry entry are both "infected68:" plus that name.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("infected68", name)));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
