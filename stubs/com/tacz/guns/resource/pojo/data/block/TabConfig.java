// Stand-in for TACZ's TabConfig: one recipe tab of a workbench.
package com.tacz.guns.resource.pojo.data.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record TabConfig(ResourceLocation id, String name, ItemStack icon) {
}
