/*
 * Checks the mod's server config, its one-time costs migration, and the registries after boot.
 * config() takes the mod's config of a given type from Forge's tracker. The test saves a config to
 * trigger its reload path, and only the server save migrates old values. Each test boots on its
 * own, as there is no shared setup.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.item.DeviceBlockItem;
import com.lk.electrical68.item.WireItem;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.start.TestHost;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

import org.junit.jupiter.api.Test;

class ConfigRegistryTest {
    /**
     * A linear scan over the configs of that type for the mod id; it fails the test instead of
     * returning null when none matches.
     */
    private static ModConfig config(ModConfig.Type type) {
        for (ModConfig c : ConfigTracker.INSTANCE.configSets().get(type)) if (c.getModId().equals("electrical68")) return c;
        throw new AssertionError("no " + type + " config");
    }

    @Test
    void elA01_serverConfigLoadsAndMigratesOldCostsOnce() {
        TestHost.boot();
        // The server's first load brought a fresh file up to costs version 2.
        assertEquals(2, E68Config.COSTS_VERSION.get());
        assertEquals(29, E68Config.cost(DeviceType.SEARCHLIGHT));
        assertEquals(100_000, E68Config.safe(E68Config.TEST_GENERATOR_MAX, 1));

        // An old file (costs version 1) is migrated when the server config reloads, not the client one.
        E68Config.COSTS_VERSION.set(1);
        E68Config.COSTS.get(DeviceType.SEARCHLIGHT).set(50);
        E68Config.DRILL_DRAIN.set(3);
        // The client save must leave the old 50 in place; only the server save that follows
        // migrates.
        config(ModConfig.Type.CLIENT).save();
        assertEquals(50, E68Config.cost(DeviceType.SEARCHLIGHT));
        config(ModConfig.Type.SERVER).save();
        // The server save moves the searchlight back to 29, drill drain to 8 and the version to 2.
        assertEquals(29, E68Config.cost(DeviceType.SEARCHLIGHT));
        assertEquals(8, E68Config.DRILL_DRAIN.get());
        assertEquals(2, E68Config.COSTS_VERSION.get());
        // Once migrated, an edited cost stays.
        E68Config.COSTS.get(DeviceType.SEARCHLIGHT).set(40);
        // With the version already at 2, this server save keeps the edited 40 instead of migrating
        // again.
        config(ModConfig.Type.SERVER).save();
        assertEquals(40, E68Config.cost(DeviceType.SEARCHLIGHT));
        // Puts the default 29 back for tests that read the cost later.
        E68Config.COSTS.get(DeviceType.SEARCHLIGHT).set(29);
    }

    @Test
    void elA02_everyDeviceWireAndFluidIsRegistered() {
        TestHost.boot();
        // Each device type needs an item under its own id, and that item must place the block
        // registered for the type.
        for (DeviceType t : DeviceType.values()) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("electrical68", t.id()));
            assertTrue(item instanceof DeviceBlockItem, t.id());
            assertSame(ModRegistry.block(t), ((DeviceBlockItem) item).m_40614_());
        }
        long wires = BuiltInRegistries.f_257033_.entries().stream().filter(e -> e.getValue() instanceof WireItem).count();
        // 33 wire items are counted across the whole item registry, whatever mod registered them.
        assertEquals(33, wires);
        assertNotNull(ForgeRegistries.FLUIDS.getValue(new ResourceLocation("electrical68", "e68_fuel")));
        assertNotNull(ForgeRegistries.FLUIDS.getValue(new ResourceLocation("electrical68", "e68_crude")));
        assertEquals(34, ModRegistry.ELECTRIC_VARIANT_ITEMS.size());
        assertNotNull(ModRegistry.DEVICE_BE.get());
        assertNotNull(ModRegistry.SLOT_MENU.get());
    }

    @Test
    void elA30_oldWireCuttersLoadAsWireStripper() {
        TestHost.boot();
        // Two missing ids: the old wire cutters id must be remapped, while an unknown id must be
        // left with no action.
        MissingMappingsEvent e = new MissingMappingsEvent(Map.of(ForgeRegistries.Keys.ITEMS,
                List.of(new ResourceLocation("electrical68", "wire_cutters"), new ResourceLocation("electrical68", "old_thing"))));
        MinecraftForge.EVENT_BUS.post(e);
        var mappings = e.getMappings(ForgeRegistries.Keys.ITEMS, "electrical68");
        assertEquals("remap", mappings.get(0).action);
        assertNull(mappings.get(1).action);
    }
}
