// Stand-in for Thirst Was Taken's WaterPurity: how clean water is, 0 (dirty) to 3 (purified).
package dev.ghen.thirst.content.purity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidStack;

public class WaterPurity {
    /** The purity of the water at a place: all water is clean here. */
    public static int getBlockPurity(Level level, BlockPos pos) { return 3; }

    /** The purity of a block's water: all water is clean here. */
    public static int getBlockPurity(BlockState state) { return 3; }

    /** The purity of a fluid: all water is clean here. */
    public static int getPurity(FluidStack fluid) { return 3; }

    /** The translation key naming a purity: none here, so callers use their own names. */
    public static String getPurityText(int purity) { return ""; }

    /** The colour naming a purity: plain white here. */
    public static int getPurityColor(int purity) { return 0xFFFFFF; }

    /** What drinking water of this purity does to the player; true when it may be drunk. */
    public static boolean givePurityEffects(Player player, int purity) { return true; }
}
