package com.lk.thermal68.client;

import com.lk.thermal68.net.MixerDumpPacket;
import com.lk.thermal68.net.ThermalNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * A "Dump" button under the medical mixer's GUI, which asks the server to pour out every liquid
 * in the mixer at once.
 *
 * The mixer's screen is recognised by its class name, the same way {@link LimbLayout} finds the
 * health screen.
 */
public final class MixerDumpButton {

    private static final String SCREEN =
        "net.adinvas.prototype_pain.blocks.medical_mixer.MedicalMixerScreen";

    private MixerDumpButton() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(MixerDumpButton::onInit);
    }

    private static void onInit(ScreenEvent.Init.Post e) {
        // Matched by exact class name, so a subclass of the mixer screen gets no button.
        if (!(e.getScreen() instanceof AbstractContainerScreen<?> s)
                || !s.getClass().getName().equals(SCREEN)) return;

        int w = 70;
        // Centred just below the panel.
        int x = s.getGuiLeft() + (s.getXSize() - w) / 2;
        int y = s.getGuiTop() + s.getYSize() + 3;

        // The button only sends the request. The server does the pouring, and nothing is changed
        // on the client here.
        e.addListener(Button.m_253074_(Component.m_237113_("Dump").m_130940_(ChatFormatting.RED),
                b -> ThermalNetwork.CHANNEL.sendToServer(
                    new MixerDumpPacket()))
                .m_252987_(x, y, w, 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_(
                    "Pour out every liquid in the mixer (all its tanks). It's gone for good.")))
                .m_253136_());
    }
}
