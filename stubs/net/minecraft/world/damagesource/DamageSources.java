// Stand-in for Minecraft's DamageSources: a damage source of each kind the project asks for.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) { this.types = access.m_175515_(Registries.f_268580_); }

    /**
     * Builds a new DamageSource on each call, whereas Minecraft's DamageSources makes its
     * entity-free sources, such as lightning or drowning, once and returns that same instance each
     * time, so identity checks behave differently.
     */
    private DamageSource source(String id, Entity direct, Entity causing) {
        return new DamageSource(types.m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id))), direct, causing);
    }

    /** lightningBolt */
    public DamageSource m_269548_() { return source("lightning_bolt", null, null); }

    /** hotFloor */
    public DamageSource m_269047_() { return source("hot_floor", null, null); }

    /** drown */
    public DamageSource m_269063_() { return source("drown", null, null); }

    /** starve */
    public DamageSource m_269064_() { return source("starve", null, null); }

    /** cactus */
    public DamageSource m_269325_() { return source("cactus", null, null); }

    /** sweetBerryBush */
    public DamageSource m_269555_() { return source("sweet_berry_bush", null, null); }

    /** generic */
    public DamageSource m_269264_() { return source("generic", null, null); }

    /** magic */
    public DamageSource m_269425_() { return source("magic", null, null); }

    /** genericKill */
    public DamageSource m_287172_() { return source("generic_kill", null, null); }

    /** mobAttack */
    public DamageSource m_269333_(Entity mob) { return source("mob_attack", mob, mob); }

    /** thorns */
    public DamageSource m_269374_(Entity entity) { return source("thorns", entity, entity); }

    /** arrow */
    public DamageSource m_269418_(Entity arrow, Entity owner) { return source("arrow", arrow, owner); }

    /** thrown */
    public DamageSource m_269390_(Entity projectile, Entity owner) { return source("thrown", projectile, owner); }

    /** mobProjectile */
    public DamageSource m_269299_(Entity projectile, Entity owner) { return source("mob_projectile", projectile, owner); }

    /** A blast's damage, set off by this entity, on behalf of that one: the host's explosions. */
    public DamageSource explosion(Entity source, Entity causing) { return source("explosion", source, causing); }

    /** indirectMagic */
    public DamageSource m_269036_(Entity projectile, Entity owner) { return source("indirect_magic", projectile, owner); }
}
