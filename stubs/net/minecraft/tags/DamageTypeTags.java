// Stand-in for Minecraft's DamageTypeTags: the vanilla damagetype tags the project checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    /** IS_EXPLOSION */
    public static final TagKey<DamageType> f_268415_ = create(new ResourceLocation("minecraft", "is_explosion"));
    /** IS_PROJECTILE */
    public static final TagKey<DamageType> f_268524_ = create(new ResourceLocation("minecraft", "is_projectile"));
    /** IS_FALL */
    public static final TagKey<DamageType> f_268549_ = create(new ResourceLocation("minecraft", "is_fall"));
    /** BYPASSES_INVULNERABILITY */
    public static final TagKey<DamageType> f_268738_ = create(new ResourceLocation("minecraft", "bypasses_invulnerability"));
    /** IS_FIRE */
    public static final TagKey<DamageType> f_268745_ = create(new ResourceLocation("minecraft", "is_fire"));

    private static TagKey<DamageType> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_268580_, id); }
}
