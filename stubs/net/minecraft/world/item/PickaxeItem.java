// Stand-in for Minecraft's PickaxeItem: a pickaxe.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) { super(attackDamage, attackSpeed, tier, BlockTags.f_144282_, properties); }

    /** Forge: a pickaxe digs as a pickaxe. */
    @Override
    public boolean canPerformAction(ItemStack stack, net.minecraftforge.common.ToolAction action) { return action == net.minecraftforge.common.ToolActions.PICKAXE_DIG; }
}
