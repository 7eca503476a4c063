// Stand-in for Forge's MissingMappingsEvent: saved ids of a loaded world that its registries no longer have.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final Map<ResourceKey<?>, List<ResourceLocation>> missing;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    public MissingMappingsEvent() { this(Map.of()); }

    /** The ids, per registry, that the saved world had and the registries lack. */
    public MissingMappingsEvent(Map<ResourceKey<?>, List<ResourceLocation>> missing) { this.missing = missing; }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        List<Mapping<T>> out = new ArrayList<>();
        for (ResourceLocation id : missing.getOrDefault(registryKey, List.of())) {
            if (!id.m_135827_().equals(modid)) continue;
            Mapping<T> m = (Mapping<T>) mappings.stream().filter(x -> x.key.equals(id)).findFirst().orElse(null);
            if (m == null) mappings.add(m = new Mapping<>(id));
            out.add(m);
        }
        return out;
    }

    public static class Mapping<T> {
        private final ResourceLocation key;
        /** What the mods chose: null (the default, the world warns), "ignore" or "remap". */
        public String action;

        public Mapping(ResourceLocation key) { this.key = key; }

        public ResourceLocation getKey() { return key; }

        public void ignore() { action = "ignore"; }

        public void remap(T target) { action = "remap"; }
    }
}
