// Stand-in for Minecraft's Clearable: something that can be emptied.
package net.minecraft.world;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface Clearable {
    /** clearContent */
    void m_6211_();

    /** tryClear */
    static void m_18908_(BlockEntity be) {
        if (be instanceof Clearable c) c.m_6211_();
    }
}
