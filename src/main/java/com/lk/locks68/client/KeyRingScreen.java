/*
 * Draws the key ring menu's screen by stitching two pieces of the vanilla 54-slot chest texture
 * into a shorter panel.
 */
package com.lk.locks68.client;

import com.lk.locks68.menu.KeyRingMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class KeyRingScreen extends AbstractContainerScreen<KeyRingMenu> {
    private static final ResourceLocation TEX =
            new ResourceLocation("textures/gui/container/generic_54.png");

    public KeyRingScreen(KeyRingMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Set to 132, and the next field is derived from it as 132 - 94 = 38.
        this.f_97727_ = 132;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        // The first piece copies 35 rows from the texture's top. The second starts 18 + 17 = 35
        // pixels lower, directly beneath it, and copies 96 rows from texture row 126, so the panel
        // is 131 pixels tall.
        g.m_280218_(TEX, f_97735_, f_97736_, 0, 0, f_97726_, 35);
        g.m_280218_(TEX, f_97735_, f_97736_ + 18 + 17, 0, 126, f_97726_, 96);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The first call runs before the superclass draws the menu, and the last runs after
        // everything the superclass draws.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        this.m_280072_(g, mx, my);
    }
}
