// Stand-in for Minecraft's MappedRegistry: a registry backed by maps, in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Function<ResourceLocation, T> maker;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    /** A data-driven registry: an id asked for and not yet there is made by maker (null: none). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Function<ResourceLocation, T> maker) {
        this.key = key;
        this.maker = maker;
    }

    /** Adds an entry; an id already taken is an error, as in the game. */
    public synchronized T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    public Set<Map.Entry<ResourceLocation, T>> entries() { return byId.entrySet(); }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

    @Override
    public ResourceLocation m_7981_(T value) { return byValue.get(value); }

    @Override
    public synchronized T m_7745_(ResourceLocation id) {
        if (id == null) return null;
        T value = byId.get(id);
        // An unknown id is made and registered when a maker is set, unlike Minecraft, whose get
        // gives null.
        if (value == null && maker != null && (value = maker.apply(id)) != null) register(id, value);
        return value;
    }

    @Override
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        T value = m_7745_(k.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(k, value));
    }

    @Override
    public Holder<T> m_263177_(T value) {
        ResourceLocation id = m_7981_(value);
        return new Holder.Reference<>(id == null ? null : ResourceKey.m_135785_(key, id), value);
    }

    @Override
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<Holder<T>> in = new ArrayList<>();
        for (ResourceLocation id : TagLoader.members(tag)) {
            T value = m_7745_(id);
            if (value != null) in.add(new Holder.Reference<>(ResourceKey.m_135785_(key, id), value));
        }
        return in.isEmpty() ? Optional.empty() : Optional.of(new HolderSet.Named<>(in));
    }

    @Override
    public HolderLookup<T> m_255303_() { return this::m_203636_; }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
