// Stand-in for Forge's ForgeHooks: burn times, and asking the mods for their entity types' attributes.
package net.minecraftforge.common;

import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

public class ForgeHooks {
    /** The item's own burn time, or else the furnace fuel table's; 0 for no fuel. */
    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        if (stack.m_41619_()) return 0;
        int t = stack.m_41720_().getBurnTime(stack, recipeType);
        return t >= 0 ? t : AbstractFurnaceBlockEntity.m_58423_().getOrDefault(stack.m_41720_(), 0);
    }

    /** Called by the start after registration: each mod bus gives its entity types' attributes to the game's defaults. */
    public static void modifyAttributes() {
        EntityAttributeCreationEvent event = new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS);
        for (ModContainer mod : ModList.get().getMods()) mod.getEventBus().post(event);
    }
}
