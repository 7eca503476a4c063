// Stand-in for Thirst Was Taken's WaterPurity: how clean water is, 0 (dirty) to 3 (purified).
package dev.ghen.thirst.content.purity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class WaterPurity {
    /** The purity of the water at a place: all water is clean here. */
    public static int getBlockPurity(Level level, BlockPos pos) { return 3; }

    /** What drinking water of this purity does to the player; true when it may be drunk. */
    public static boolean givePurityEffects(Player player, int purity) { return true; }
}
