/*
 * Shows the auto-seller menu using the vanilla hopper background. It overwrites two of the
 * hopper's slot squares with plain slot colour, and draws the darkened background before the
 * container and tooltips after it.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.logistics.AutoSellerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client GUI for the {@link AutoSellerMenu}. Reuses the vanilla hopper texture rather than
 * shipping custom art.
 */
public class AutoSellerScreen extends AbstractContainerScreen<AutoSellerMenu> {
	private static final ResourceLocation TEX = new ResourceLocation("textures/gui/container/hopper.png");

	public AutoSellerScreen(AutoSellerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// 133 matches the hopper texture's height, and the inventory label sits 94 pixels above
		// the bottom, at y 39.
		this.f_97727_ = 133;
		this.f_97731_ = f_97727_ - 94;
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.m_280218_(TEX, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
		/* Fill two of the hopper's slots with the plain slot colour. */
		int slot = 0xFFC6C6C6;
		// Each fill is an 18 by 18 square, one starting at x 43 and one at x 115, both from y 19
		// to 37.
		graphics.m_280509_(f_97735_ + 43, f_97736_ + 19, f_97735_ + 61, f_97736_ + 37, slot);
		graphics.m_280509_(f_97735_ + 115, f_97736_ + 19, f_97735_ + 133, f_97736_ + 37, slot);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The background is darkened first and tooltips are drawn last, so the tooltips stay on
		// top of the slots.
		m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		m_280072_(graphics, mouseX, mouseY);
	}
}
