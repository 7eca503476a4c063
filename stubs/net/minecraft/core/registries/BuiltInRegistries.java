// Stand-in for Minecraft's BuiltInRegistries: the game's registries; REGISTRY holds them all in load order.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;

public class BuiltInRegistries {
    /** Every registry, in the order the loader fires their registration. */
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("minecraft", "root")));
    public static final MappedRegistry<Item> f_257033_ = add(Registries.f_256913_);
    public static final MappedRegistry<RecipeType<?>> f_256990_ = add(Registries.f_256954_);

    /** Makes a registry and lists it in REGISTRY. */
    public static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> r = new MappedRegistry<>(key);
        REGISTRY.register(key.m_135782_(), r);
        return r;
    }
}
