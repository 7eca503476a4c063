/*
 * Boots the mod: the constructor, run once when Forge loads the mod, only attaches listeners and
 * handlers, either to the mod event bus (registries, server config, common setup and some
 * subsystems' mod-bus hooks) or to the global Forge bus (gameplay and server lifecycle events).
 * Nothing runs in play until those buses fire, and network packets are left until common setup.
 */
package com.lk.electrical68;

import com.lk.electrical68.chat.ChatSystem;
import com.lk.electrical68.client.ClientSetup;
import com.lk.electrical68.compat.CarryOnSeats;
import com.lk.electrical68.compat.ImmersiveVehiclesCompat;
import com.lk.electrical68.compat.PackPatches;
import com.lk.electrical68.compat.ReinforcedRules;
import com.lk.electrical68.compat.SurvivalInstinctTweaks;
import com.lk.electrical68.gear.Gear;
import com.lk.electrical68.gear.client.GearClient;
import com.lk.electrical68.grid.Bulbs;
import com.lk.electrical68.grid.GridEvents;
import com.lk.electrical68.grid.LampFlicker;
import com.lk.electrical68.light.Beams;
import com.lk.electrical68.light.NightVisionItem;
import com.lk.electrical68.logistics.Warehouse;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.raid.RocketTweaks;
import com.lk.electrical68.registry.ModRegistry;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(Electrical68.MODID)
public class Electrical68 {
    public static final String MODID = "electrical68";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Electrical68() {
        // This bus carries only this mod's registration and lifecycle events; subsystems that need
        // it receive it as a parameter.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ModRegistry.register(bus);
        // A SERVER config is held per world, so its values exist only once a server has loaded it.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, E68Config.SPEC);
        // Migration runs on the first load and again on every reload, so a file edited on disk is
        // upgraded the same way as a freshly read one.
        bus.addListener((ModConfigEvent.Loading e) -> E68Config.migrate(e));
        bus.addListener((ModConfigEvent.Reloading e) -> E68Config.migrate(e));
        bus.addListener(this::commonSetup);

        // Passing the class rather than an instance subscribes only its static event handlers.
        MinecraftForge.EVENT_BUS.register(GridEvents.class);
        ChatSystem.register();
        Beams.register();
        // These calls get the mod bus, so they can hook mod-side events; the parameterless ones
        // are given no bus here.
        SurvivalInstinctTweaks.init(bus);
        PackPatches.init(bus);
        RocketTweaks.register();
        CarryOnSeats.register();
        Bulbs.register();
        NightVisionItem.register();
        Gear.register(bus);
        Warehouse.register(bus);
        LampFlicker.register();
        ReinforcedRules.register();
        // Immersive Vehicles fuel rule is (re)applied when the server starts
        MinecraftForge.EVENT_BUS.addListener((ServerStartingEvent e) -> ImmersiveVehiclesCompat.applyFuelRule());
        // The second listener repeats the rule after startup has completed, in case it was
        // overwritten in between.
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent e) -> ImmersiveVehiclesCompat.applyFuelRule());

        // client-only wiring
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSetup.init(bus));
        // The nested lambda keeps client-only classes from being loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GearClient.init(bus));
    }

    /**
     * Common setup runs on both sides after registration, so both sides register the same packets
     * before any connection.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Packets are registered here.
        E68Network.register();
    }
}
