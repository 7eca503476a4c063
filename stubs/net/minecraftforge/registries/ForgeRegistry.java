// Stand-in for Forge's ForgeRegistry: Forge's view of the same entries as the game's registry.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final MappedRegistry<V> registry;

    public ForgeRegistry(MappedRegistry<V> registry) { this.registry = registry; }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() { return (ResourceKey<Registry<V>>) registry.m_123023_(); }

    @Override
    public V getValue(ResourceLocation key) { return registry.m_7745_(key); }

    @Override
    public ResourceLocation getKey(V value) { return registry.m_7981_(value); }

    @Override
    public boolean containsKey(ResourceLocation key) { return registry.m_7804_(key); }

    @Override
    public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        registry.forEach(out::add);
        return out;
    }

    @Override
    public Iterator<V> iterator() { return registry.iterator(); }
}
