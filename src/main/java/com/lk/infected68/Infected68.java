/*
 * Builds the mod at load time by wiring every subsystem to one of two event buses. The constructor
 * registers the common config, attaches entity and sound registries and setup listeners to the mod
 * bus, hooks the gameplay systems and the missing-mapping handler onto the Forge game bus, and
 * starts client setup only on the client side. Network channels are registered later, during
 * common setup.
 */
package com.lk.infected68;

import com.lk.infected68.client.InfectedClient;
import com.lk.infected68.combat.CombatTag;
import com.lk.infected68.defense.DefenseWear;
import com.lk.infected68.gore.CreatureGore;
import com.lk.infected68.guns.GunWear;
import com.lk.infected68.hordes.Barricades;
import com.lk.infected68.hordes.Hordes;
import com.lk.infected68.items.CorpseBroomItem;
import com.lk.infected68.limbs.LimbEvents;
import com.lk.infected68.net.InfectedNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

import org.slf4j.Logger;

@Mod(Infected68.MODID)
public class Infected68 {
    public static final String MODID = "infected68";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Infected68() {
        // This mod bus carries registry and lifecycle events, while gameplay handlers below go to
        // MinecraftForge.EVENT_BUS instead.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, InfectedConfig.SPEC);

        // Registries take the mod bus here, in the constructor, so they are attached before
        // registration events fire.
        InfectedEntities.register(bus);
        InfectedSounds.register(bus);
        bus.addListener(InfectedEntities::attributes);
        bus.addListener(InfectedEntities::spawnPlacements);
        bus.addListener(InfectedEntities::creativeTabs);
        bus.addListener(this::common);

        LimbEvents.register(MinecraftForge.EVENT_BUS);

        GunWear.register(MinecraftForge.EVENT_BUS);

        MobToughness.register(MinecraftForge.EVENT_BUS);

        InfectedSpawner.register();

        CorpseBroomItem.register();

        CombatTag.register();

        Hordes.register();
        Barricades.register();

        DefenseWear.register();
        CreatureGore.register();

        MinecraftForge.EVENT_BUS.addListener(Infected68::missing);

        // The nested supplier means InfectedClient is only referenced when running on the client,
        // so a dedicated server never loads it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> InfectedClient.init(bus));
    }

    /** Ignores missing mappings for the removed {@code miner_zombie} entity
     *  and its spawn egg. */
    private static void missing(MissingMappingsEvent e) {
        // Only this mod's namespace is scanned, and the match is on the exact path string, so
        // other entries still report as missing.
        for (MissingMappingsEvent.Mapping<EntityType<?>> m : e.getMappings(ForgeRegistries.Keys.ENTITY_TYPES, MODID))
            if (m.getKey().m_135815_().equals("miner_zombie")) m.ignore();
        for (MissingMappingsEvent.Mapping<Item> m : e.getMappings(ForgeRegistries.Keys.ITEMS, MODID))
            if (m.getKey().m_135815_().equals("miner_zombie_spawn_egg")) m.ignore();
    }

    private void common(FMLCommonSetupEvent event) {
        // enqueueWork defers network registration to the main thread instead of running it on the
        // parallel setup thread.
        event.enqueueWork(InfectedNetwork::register);
    }
}
