// Stand-in for Minecraft's DamageSource: the kind of damage, who dealt it, what hit and where.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity, directEntity;
    private final Vec3 position;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.position = position;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    /** getEntity */
    public Entity m_7639_() { return causingEntity; }

    /** getDirectEntity */
    public Entity m_7640_() { return directEntity; }

    /** getSourcePosition */
    public Vec3 m_7270_() { return position != null ? position : directEntity != null ? directEntity.m_20182_() : null; }

    /** getMsgId */
    public String m_19385_() { return type.m_203334_().msgId(); }

    /** is */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }

    /** is */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
