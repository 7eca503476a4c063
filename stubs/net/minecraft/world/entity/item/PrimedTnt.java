// Stand-in for Minecraft's PrimedTnt: a lit tnt and its fuse; nothing explodes here.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    /** getFuse */
    public int m_32100_() { return fuse; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--fuse <= 0) m_146870_();
    }
}
