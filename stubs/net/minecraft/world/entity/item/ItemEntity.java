// Stand-in for Minecraft's ItemEntity: a dropped stack and its pickup delay.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.f_20461_, level);
        this.item = item;
        m_6034_(x, y, z);
    }

    /** getItem */
    public ItemStack m_32055_() { return item; }

    /** setPickUpDelay */
    public void m_32010_(int ticks) { pickupDelay = ticks; }

    /** setExtendedLifetime: items do not age here. */
    public void m_149678_() {}

    /** setDefaultPickUpDelay */
    public void m_32060_() { pickupDelay = 10; }

    /**
     * This stub's tick has no ageing, motion or merging, so the item never despawns or falls,
     * unlike Minecraft's, which removes it after a set age.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (item.m_41619_()) m_146870_();
    }
}
