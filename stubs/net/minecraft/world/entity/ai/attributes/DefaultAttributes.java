// Stand-in for Minecraft's DefaultAttributes: each living entity type's attributes, as Forge's creation event gave them.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;

public class DefaultAttributes {
    /** The vanilla ones here; the host adds the mods' from EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityType.f_20532_, new AttributeSupplier.Builder().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22265_(),
            EntityType.f_20501_, Zombie.m_34328_().m_22265_()));
    private static final AttributeSupplier NONE = new AttributeSupplier.Builder().m_22265_();

    /** getSupplier */
    public static AttributeSupplier m_22297_(EntityType<?> type) { return SUPPLIERS.getOrDefault(type, NONE); }
}
