/*
 * Mod entry point, run once when the mod is constructed. It registers the server and client config
 * specs and the registry entries on the mod bus, queues network registration for common setup, and
 * hooks the game-side events. On the client only, it passes the mod bus to the client setup.
 */
package com.lk.locks68;

import com.lk.locks68.client.LocksClient;
import com.lk.locks68.event.LocksEvents;
import com.lk.locks68.net.LocksNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/** 68 Locks. */
@Mod(Locks68.MODID)
public class Locks68 {
    public static final String MODID = "locks68";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Locks68() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, LocksConfig.SERVER_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, LocksConfig.CLIENT_SPEC);

        LocksRegistry.register(bus);

        // enqueueWork runs the network registration on the main thread after common setup, not on
        // a parallel loading thread.
        bus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(LocksNetwork::register));

        LocksEvents.register();

        // The nested supplier means LocksClient is only loaded on a client, so a dedicated server
        // never touches client classes.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LocksClient.init(bus));
    }
}
