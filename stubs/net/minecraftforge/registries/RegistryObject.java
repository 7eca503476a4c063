// Stand-in for Forge's RegistryObject: a registry entry by id, answering once its registry holds it.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new RegistryObject<>(name, registryKey);
    }

    void bind(T value) { this.value = value; }

    @SuppressWarnings("unchecked")
    private T lookup() {
        // Once found, the value is kept for good; Forge instead refreshes the reference whenever
        // its registry's contents are updated.
        if (value == null) {
            Registry<?> r = BuiltInRegistries.REGISTRY.m_7745_(registryKey.m_135782_());
            if (r != null) value = (T) r.m_7745_(name);
        }
        return value;
    }

    @Override
    public T get() {
        T v = lookup();
        if (v == null) throw new NullPointerException("Registry Object not present: " + name);
        return v;
    }

    public ResourceLocation getId() { return name; }

    public boolean isPresent() { return lookup() != null; }
}
