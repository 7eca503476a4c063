/*
 * Wires 68 Lite into the client. init loads the settings, registers the open key, queues
 * EmbeddiumPage.register for client setup, and hooks tick, render and screen events on the Forge
 * bus, handing most to LiteRuntime. keys watches the open key and makes one deferred reapply, and
 * buttons adds an entry button to option screens.
 */
package com.lk.lite68;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class LiteClient {
    private LiteClient() {}

    // The key that opens the 68 Lite screen.
    public static final KeyMapping OPEN = new KeyMapping("key.lite68.open",
            InputConstants.f_84822_.m_84873_(), "key.categories.lite68");

    /**
     * Set the first time the reapply condition holds and never cleared, so the reapply runs at
     * most once while the game runs.
     */
    private static boolean reapplied;

    public static void init(IEventBus modBus) {
        Lite.load();
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(OPEN));
        modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(EmbeddiumPage::register));
        MinecraftForge.EVENT_BUS.addListener(LiteRuntime::tick);
        MinecraftForge.EVENT_BUS.addListener(LiteClient::keys);
        MinecraftForge.EVENT_BUS.addListener(LiteClient::buttons);
        MinecraftForge.EVENT_BUS.addListener((RenderLivingEvent.Pre<?, ?> event) -> LiteRuntime.livingPre(event));
        MinecraftForge.EVENT_BUS.addListener(LiteRuntime::nameTag);
        LiteWeather.init();
    }

    /** Opens the screen on the key, and re-applies the settings once the first screen is up. */
    private static void keys(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        while (OPEN.m_90859_()) mc.m_91152_(new LiteScreen(mc.f_91080_));
        // The loop above drains every queued press of OPEN. The reapply waits for the first END
        // tick where both checked client values are as required, then sets reapplied even when 68
        // Lite is off, so switching it on later doesn't trigger this.
        if (!reapplied && mc.f_91080_ != null && mc.m_91265_() == null) {
            reapplied = true;
            if (Lite.on()) { Knobs.apply(); LiteTextures.sync(); }
        }
    }

    /** The button on Options and the video settings pages. */
    private static void buttons(ScreenEvent.Init.Post event) {
        Screen s = event.getScreen();
        String name = s.getClass().getName();
        // Options, vanilla video settings, and Sodium/Embeddium option screens get the button.
        boolean video = s instanceof VideoSettingsScreen
                || name.contains("SodiumOptionsGUI")
                || name.toLowerCase().contains("embeddium");
        // Sodium and Embeddium screens are matched by class name, "embeddium" ignoring case, as
        // their types aren't referenced here.
        if (!(s instanceof OptionsScreen) && !video) return;

        // The label is fixed when the screen initialises, so it shows the switch as of that
        // moment.
        String label = Lite.on() ? "68 Lite Mode: ON" : "68 Lite Mode...";
        event.addListener(Button.m_253074_(Component.m_237113_(label),
                b -> Minecraft.m_91087_().m_91152_(new LiteScreen(s)))
                .m_252987_(6, s.f_96544_ - 26, 112, 20).m_253136_());
    }
}
