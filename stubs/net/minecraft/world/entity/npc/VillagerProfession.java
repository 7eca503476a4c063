// Stand-in for Minecraft's VillagerProfession: a villager's job, registered under its id.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public record VillagerProfession(String name) {
    /** NONE */
    public static final VillagerProfession f_35585_ = BuiltInRegistries.f_256735_.register(new ResourceLocation("minecraft", "none"), new VillagerProfession("none"));
}
