/*
 * Mod entry point. The constructor registers the common and client config specs, queues network
 * registration into common setup, and hooks server lifecycle, login and command events on the
 * Forge bus. It also calls each feature's register method, and features handed bus attach to the
 * mod event bus as well. World settings are loaded when the server is about to start, so the
 * server-started hook only runs the sleep-rule fix when WorldSettings.server was set, and they are
 * released when the server stops.
 */
package com.lk.nights68;

import com.lk.nights68.client.NightsClient;
import com.lk.nights68.economy.Economy;
import com.lk.nights68.emotes.Emotes;
import com.lk.nights68.guide.Guide68;
import com.lk.nights68.net.NightsNetwork;
import com.lk.nights68.pvp.Grace;
import com.lk.nights68.signs.Signs;
import com.lk.nights68.skills.Skills;
import com.lk.nights68.tp.Teleports;
import com.lk.nights68.trees.BigTrees;
import com.lk.nights68.trees.PlacedLogs;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod("nights68")
public class Nights68 {
    public static final String MODID = "nights68";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Nights68() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, NightConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, NightClientConfig.SPEC);
        // enqueueWork defers NightsNetwork.register until common setup finishes and runs it on the
        // main thread.
        bus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(NightsNetwork::register));
        MinecraftForge.EVENT_BUS.addListener(Dwellers::onJoin);
        MinecraftForge.EVENT_BUS.addListener(NightClock::onLevelTick);
        MinecraftForge.EVENT_BUS.addListener((ServerAboutToStartEvent e) -> WorldSettings.onServerStarting(e.getServer()));
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> {
            // Runs after WorldSettings.onServerStarting has had its chance to set
            // WorldSettings.server; with no settings the game rule is left alone.
            if (WorldSettings.server != null) SleepRules.fixGameRule(e.getServer(), WorldSettings.server);
        });
        SleepRules.register();
        NoPillagers.register();
        WorldGenToggles.register(bus);
        WorldShape.register();
        BigTrees.register();
        Teleports.register();
        Economy.register();
        PermaSeason.register();
        RandomSpawns.register();
        MpCommands.register();
        CommandToggles.register();
        StarterKits.register();
        DeathStats.register();
        Skills.register();
        WeatherTweaks.register();
        Appetite.register();
        SpartanThrows.register();
        Boomerangs.register(bus);
        Signs.register(bus);
        Guide68.register(bus);
        Crops.register();
        WardenAndPainSleepRules.register();
        DimGlowstoneRule.register();
        Tabs68.register(bus);
        Emotes.register(bus);
        Grace.register(bus);
        PlacedLogs.register();
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> WorldSettings.onServerStopped());
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Each server player is sent NightsNetwork data on login, so every client gets it when
            // joining.
            if (e.getEntity() instanceof ServerPlayer sp) NightsNetwork.send(sp);
        });
        MinecraftForge.EVENT_BUS.addListener(Nights68::commands);
        MinecraftForge.EVENT_BUS.addListener(WorldCommands::register);
        // The nested supplier keeps NightsClient from being loaded on a dedicated server; init
        // runs only on the client distribution.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NightsClient.init(bus));
    }

    /**
     * Registers /tonight, which replies to the caller with Sky.describe for the caller's level at
     * that level's current time and returns 1 as the success count.
     */
    private static void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("tonight").executes(ctx -> {
            ServerLevel level = ctx.getSource().m_81372_();
            String text = Sky.describe(level, level.m_46468_());
            ctx.getSource().m_288197_(() -> Component.m_237113_("Tonight: " + text), false);
            return 1;
        }));
    }
}
