// Stand-in for the Corpse mod's CorpseEntity: a dead player's body that holds their items.
package de.maxhenkel.corpse.entities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CorpseEntity extends Entity {
    public static final EntityType<CorpseEntity> TYPE = EntityType.Builder.<CorpseEntity>m_20704_(CorpseEntity::new, MobCategory.MISC).m_20712_("corpse");
    private final List<ItemStack> items = new ArrayList<>();

    public CorpseEntity(EntityType<CorpseEntity> type, Level level) { super(type, level); }

    /** A corpse holding these items. */
    public CorpseEntity(Level level, List<ItemStack> items) {
        this(TYPE, level);
        this.items.addAll(items);
    }

    public boolean isEmpty() { return items.stream().allMatch(ItemStack::m_41619_); }
}
