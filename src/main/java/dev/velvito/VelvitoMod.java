/*
 * Builds the mod at load time. The constructor takes the mod event bus and attaches the four
 * deferred registers to it. It then adds three listeners and registers the common shelf-life
 * config. Client hooks are set up only on a client. Later lifecycle events queue the composter
 * entry and the config load onto the main thread. Creative-tab events add the registered items to
 * three vanilla tabs.
 */
package dev.velvito;

import com.mojang.logging.LogUtils;

import dev.velvito.client.ClientSetup;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Entry point: registers the mod's content, config, creative-tab entries and
 * client wiring.
 */
@Mod(VelvitoMod.MODID)
public class VelvitoMod {
    public static final String MODID = "velvito";
    public static final Logger LOGGER = LogUtils.getLogger();

    public VelvitoMod() {
        // Registry and lifecycle events go out on the mod bus, so every register and listener
        // below is attached to this bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The registers are attached in the constructor so that they are on the bus before its
        // registry events fire.
        ModRegistry.ITEMS.register(modBus);
        ModRegistry.BLOCKS.register(modBus);
        ModRegistry.BLOCK_ENTITIES.register(modBus);
        ModRegistry.MENUS.register(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::loadComplete);
        modBus.addListener(this::buildCreativeTabs);

        // Only the spec is handed over here; the values are read into use later by
        // ShelfLifeConfig.load.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ShelfLifeConfig.SPEC);

        // Client wiring (screen, block-entity renderers, item colors) gated to the client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSetup.init(modBus));
    }

    /**
     * enqueueWork defers the put to the main thread, because setup events can run in parallel.
     * ROT.get() is valid by this point because registration has already finished.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Rot belongs in a composter: make it a compostable item.
        event.enqueueWork(() -> ComposterBlock.f_51914_.put(ModRegistry.ROT.get(), 0.65f));
    }

    /**
     * Runs on the main thread once loading is complete, after every register has been populated.
     */
    private void loadComplete(FMLLoadCompleteEvent event) {
        // Load the shelf-life config once the registries are fully populated.
        event.enqueueWork(ShelfLifeConfig::load);
    }

    private void buildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Each event covers one tab, so only the matching branch adds items and any other tab gets
        // nothing. The order of the accept calls is the order the items appear in the tab.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            // One fridge item is added per tier, in the tiers' declaration order.
            for (FridgeTier t : FridgeTier.values()) event.accept(ModRegistry.FRIDGE_ITEMS.get(t));
            event.accept(ModRegistry.FOOD_SHELF_ITEM);
            event.accept(ModRegistry.FERMENTATION_BARREL_ITEM);
            event.accept(ModRegistry.DRYING_RACK_ITEM);
        } else if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(ModRegistry.BIG_JAR);
            event.accept(ModRegistry.COPPER_CANTEEN);
            event.accept(ModRegistry.IRON_CANTEEN);
            event.accept(ModRegistry.DIAMOND_CANTEEN);
        } else if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            event.accept(ModRegistry.ROT);
        }
    }
}
