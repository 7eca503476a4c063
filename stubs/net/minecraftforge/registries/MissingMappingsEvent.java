// Stand-in for Forge's MissingMappingsEvent: saved ids a registry no longer has; the stand-in loads no old worlds, so it has none.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String modid) { return List.of(); }

    public static class Mapping<T> {
        private final ResourceLocation key;

        public Mapping(ResourceLocation key) { this.key = key; }

        public ResourceLocation getKey() { return key; }

        public void ignore() {}

        public void remap(T target) {}
    }
}
