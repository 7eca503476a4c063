// Stand-in for Minecraft's DamageTypes: the keys of the vanilla damage kinds the project names.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only some of Minecraft's DamageTypes keys (for example, no in_fire or explosion key), so
 * code naming any other vanilla damage type won't compile against this stub.
 */
public interface DamageTypes {
    /** ON_FIRE */
    ResourceKey<DamageType> f_268631_ = key("on_fire");
    /** LIGHTNING_BOLT */
    ResourceKey<DamageType> f_268450_ = key("lightning_bolt");
    /** LAVA */
    ResourceKey<DamageType> f_268546_ = key("lava");
    /** HOT_FLOOR */
    ResourceKey<DamageType> f_268434_ = key("hot_floor");
    /** IN_WALL */
    ResourceKey<DamageType> f_268612_ = key("in_wall");
    /** CRAMMING */
    ResourceKey<DamageType> f_268613_ = key("cramming");
    /** DROWN */
    ResourceKey<DamageType> f_268722_ = key("drown");
    /** STARVE */
    ResourceKey<DamageType> f_268441_ = key("starve");
    /** FALL */
    ResourceKey<DamageType> f_268671_ = key("fall");
    /** MAGIC */
    ResourceKey<DamageType> f_268444_ = key("magic");
    /** INDIRECT_MAGIC */
    ResourceKey<DamageType> f_268515_ = key("indirect_magic");
    /** WITHER */
    ResourceKey<DamageType> f_268530_ = key("wither");
    /** DRAGON_BREATH */
    ResourceKey<DamageType> f_268493_ = key("dragon_breath");
    /** PLAYER_ATTACK */
    ResourceKey<DamageType> f_268565_ = key("player_attack");
    /** MOB_ATTACK */
    ResourceKey<DamageType> f_268448_ = key("mob_attack");
    /** THORNS */
    ResourceKey<DamageType> f_268440_ = key("thorns");
    /** GENERIC_KILL */
    ResourceKey<DamageType> f_286979_ = key("generic_kill");

    private static ResourceKey<DamageType> key(String id) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id)); }
}
