// Stand-in for Minecraft's FishingHook: a fishing bobber and its player.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }

    /**
     * This stub ignores luck and lureSpeed; Minecraft's stores them and throws the hook forward.
     */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.f_20533_, level);
        m_5602_(player);
        m_7678_(player.m_20185_(), player.m_20188_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
    }

    /** getPlayerOwner */
    public Player m_37168_() { return m_19749_() instanceof Player p ? p : null; }
}
