// Stand-in for Forge's ForgeMod: Forge's own attributes, made and registered when this class loads.
package net.minecraftforge.common;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> SWIM_SPEED = attribute("swim_speed", 1.0D, 0.0D, 1024.0D);
    public static final RegistryObject<Attribute> ENTITY_REACH = attribute("entity_reach", 3.0D, 0.0D, 1024.0D);
    public static final RegistryObject<Attribute> BLOCK_REACH = attribute("block_reach", 4.5D, 0.0D, 1024.0D);
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = attribute("step_height_addition", 0.0D, -512.0D, 512.0D);

    @SuppressWarnings("unchecked")
    private static RegistryObject<Attribute> attribute(String name, double def, double min, double max) {
        ResourceKey<Registry<Attribute>> key = ResourceKey.m_135788_(new ResourceLocation("minecraft", "attribute"));
        Registry<?> r = BuiltInRegistries.REGISTRY.m_7745_(key.m_135782_());
        MappedRegistry<Attribute> attributes = r != null ? (MappedRegistry<Attribute>) r : BuiltInRegistries.add(key);
        ResourceLocation id = new ResourceLocation("forge", name);
        // Registers straight into the vanilla attribute registry when this class loads, creating
        // that registry if absent; Forge instead registers these attributes through a deferred
        // register.
        if (!attributes.m_7804_(id)) attributes.register(id, new RangedAttribute("forge." + name, def, min, max));
        return RegistryObject.create(id, key, "forge");
    }
}
