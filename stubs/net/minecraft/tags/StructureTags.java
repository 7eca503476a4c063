// Stand-in for Minecraft's StructureTags: the vanilla structure tags the project checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureTags {
    /** VILLAGE */
    public static final TagKey<Structure> f_215889_ = create(new ResourceLocation("minecraft", "village"));

    private static TagKey<Structure> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256944_, id); }
}
