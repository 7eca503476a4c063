// Stand-in for prototype_pain's medical mixer screen; draws nothing.
package net.adinvas.prototype_pain.blocks.medical_mixer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MedicalMixerScreen extends AbstractContainerScreen<MedicalMixerMenu> {
    public MedicalMixerScreen(MedicalMixerMenu menu, Inventory inventory) {
        super(menu, inventory, Component.m_237113_("Medical Mixer"));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {}
}
