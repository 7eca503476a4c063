/*
 * Wires up the client side: registers the overworld's special effects on the mod bus, passes the
 * mod bus to the other client modules' init methods, and subscribes static handlers to the global
 * Forge event bus. Each Forge-bus listener takes its event type from the handler's parameter and
 * runs whenever that event fires.
 */
package com.lk.nights68.client;

import com.lk.lite68.LiteClient;
import com.lk.nights68.emotes.client.EmotesClient;
import com.lk.nights68.signs.client.SignsClient;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public final class NightsClient {
    private NightsClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(NightsClient::effects);
        LiteClient.init(modBus);
        UiMotion.init();

        // Fires on every camera-angle computation, which makes it the once-per-frame lightmap
        // pass.
        MinecraftForge.EVENT_BUS.addListener(LightmapTweaks::onFrame);

        MinecraftForge.EVENT_BUS.addListener(ClientClock::tick);

        MinecraftForge.EVENT_BUS.addListener(ShaderLock::tick);

        MinecraftForge.EVENT_BUS.addListener(CalendarHud::register);
        MinecraftForge.EVENT_BUS.addListener(CalendarHud::render);

        MinecraftForge.EVENT_BUS.addListener(DeathStatsScreen::render);

        MinecraftForge.EVENT_BUS.addListener(DeathStatsScreen::hideVanillaScore);

        // Captured death stats are dropped on logout and on respawn.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> DeathStatsScreen.clear());
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.Clone e) -> DeathStatsScreen.clear());

        RespawnSequence.register();

        MinecraftForge.EVENT_BUS.addListener(DebugScreen::overlay);
        MinecraftForge.EVENT_BUS.addListener(DebugScreen::text);
        MinecraftForge.EVENT_BUS.addListener(DebugScreen::noF1);
        SeasonUi.init();
        SkillClient.init();

        GuideScreen68.setup();

        SignsClient.init(modBus);

        EmotesClient.init(modBus);

        MinecraftForge.EVENT_BUS.addListener(GraceHud::render);
        MinecraftForge.EVENT_BUS.addListener(GraceHud::loggedOut);
    }

    private static void effects(RegisterDimensionSpecialEffectsEvent e) {
        // Keyed by the overworld's effects id, so overworld rendering goes through NightEffects'
        // sky, rain and lightmap overrides.
        e.register(new ResourceLocation("minecraft", "overworld"), new NightEffects());
    }
}
