/*
 * Checks what the mod sets up at load: its common config and the fallback readers d and i, the
 * registry entries and their attribute bases, the placement rules for natural spawns, the handling
 * of removed ids in MissingMappingsEvent, and the packet channel. Each test boots the shared host
 * or reads its level or player, and puts back any config value or world time it changes. in28
 * finds its packets by remembering the size of the player's sent list and taking only the entries
 * added after it.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.infected68.gates.Gates;
import com.lk.infected68.gore.CreatureGorePacket;
import com.lk.infected68.net.CombatPacket;
import com.lk.infected68.net.InfectedNetwork;
import com.lk.infected68.net.LimbPacket;
import com.lk.start.TestHost;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

import org.junit.jupiter.api.Test;

/** Loading: the config, the registry entries, the spawn rules, old ids and the packet channel. */
class InfectedSetupTest {
    /**
     * Every id the mod registers lives under the "infected68" namespace.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation("infected68", path); }

    @Test
    void in01_commonConfigLoadsWithItsSectionsAndIsReadWithFallbacks() {
        TestHost.boot();
        // The mod's container is looked up by id, and its first config must be the COMMON one
        // backed by InfectedConfig.SPEC.
        ModContainer mod = ModList.get().getMods().stream().filter(m -> m.getModId().equals("infected68")).findFirst().orElseThrow();
        ModConfig config = mod.getConfigs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertEquals(InfectedConfig.SPEC, config.getSpec());
        // Each value's path is its section followed by its key, which is how the config file
        // groups them.
        assertEquals(List.of("spawning", "runner"), InfectedConfig.RUNNER_CHANCE.getPath());
        assertEquals(List.of("mobHealth", "enabled"), InfectedConfig.TOUGHNESS.getPath());
        assertEquals(List.of("dismemberment", "enabled"), InfectedConfig.LIMBS.getPath());
        // The fallback of 9 is not used, because the loaded value of 1.5 is present.
        assertEquals(1.5, InfectedConfig.d(InfectedConfig.HEALTH_MULTIPLIER, 9));
        InfectedConfig.SPAWN_CAP.set(7);
        try {
            // After the value is set to 7, the reader returns 7 and not the fallback of 3; the
            // finally block restores 3.
            assertEquals(7, InfectedConfig.i(InfectedConfig.SPAWN_CAP, 3));
        } finally {
            InfectedConfig.SPAWN_CAP.set(3);
        }
    }

    @Test
    void in02_entitiesItemsBlocksSoundsAttributesAndTabsAreRegistered() {
        TestHost.boot();
        for (String e : List.of("runner", "spitter", "crawler", "zombie_dog", "acid_spit")) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id(e));
            assertNotNull(type, e);
            // Every one of the five entity types, the projectile included, sits in
            // MobCategory.MISC.
            assertEquals(MobCategory.MISC, type.m_20674_());
        }
        for (String i : List.of("runner_spawn_egg", "spitter_spawn_egg", "crawler_spawn_egg", "zombie_dog_spawn_egg", "gun_repair_kit",
                "empty_gun_oil_bottle", "gun_oil", "animal_fat_bottle", "corpse_broom", "repair_hammer", "wooden_spikes", "barbed_wire", "oak_gate_6x4", "warped_board_fence"))
            assertNotNull(ForgeRegistries.ITEMS.getValue(id(i)), i);
        assertInstanceOf(ForgeSpawnEggItem.class, InfectedEntities.DOG_EGG.get());
        for (String b : List.of("wooden_spikes", "copper_spikes", "iron_spikes", "barbed_wire", "cherry_gate_part"))
            assertNotNull(ForgeRegistries.BLOCKS.getValue(id(b)), b);
        // The gate and fence lists are checked only by their sizes, 88 and 55.
        assertEquals(88, Gates.GATES.size());
        assertEquals(55, Gates.FENCE_ITEMS.size());
        assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(id("limb_off")));
        assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(id("bone_break")));
        var runner = InfectedEntities.RUNNER.get().m_20615_(TestHost.level());
        // The attributes of a freshly created runner report their base values: 14 and 0.33. A
        // dog's first value is 10.
        assertEquals(14.0, runner.m_21051_(Attributes.f_22276_).m_22115_());
        assertEquals(0.33, runner.m_21051_(Attributes.f_22279_).m_22115_());
        assertEquals(10.0, InfectedEntities.ZOMBIE_DOG.get().m_20615_(TestHost.level()).m_21051_(Attributes.f_22276_).m_22115_());
    }

    @Test
    void in03_spawnRulesRollTheChanceAndKeepHeightAndNight() {
        ServerLevel level = TestHost.level();
        long time = level.m_46468_();
        var r = level.m_213780_();
        try {
            level.m_8615_(1000);
            // At the same column a runner may spawn at y 40 but not at y 39, while a crawler may
            // spawn as deep as y −20.
            assertTrue(SpawnPlacements.m_217074_(InfectedEntities.RUNNER.get(), level, MobSpawnType.NATURAL, new BlockPos(900, 40, 900), r));
            assertFalse(SpawnPlacements.m_217074_(InfectedEntities.RUNNER.get(), level, MobSpawnType.NATURAL, new BlockPos(900, 39, 900), r));
            assertTrue(SpawnPlacements.m_217074_(InfectedEntities.CRAWLER.get(), level, MobSpawnType.NATURAL, new BlockPos(900, -20, 900), r));
            // Dogs only at night.
            assertFalse(SpawnPlacements.m_217074_(InfectedEntities.ZOMBIE_DOG.get(), level, MobSpawnType.NATURAL, new BlockPos(900, 64, 900), r));
            // 24000 + 14000 is night on the next day; the same dog position that failed at 1000
            // now passes.
            level.m_8615_(24000 + 14000);
            assertTrue(SpawnPlacements.m_217074_(InfectedEntities.ZOMBIE_DOG.get(), level, MobSpawnType.NATURAL, new BlockPos(900, 64, 900), r));
            // A chance of 0 turns a type off.
            InfectedConfig.SPITTER_CHANCE.set(0.0);
            assertFalse(SpawnPlacements.m_217074_(InfectedEntities.SPITTER.get(), level, MobSpawnType.NATURAL, new BlockPos(900, 64, 900), r));
        } finally {
            InfectedConfig.SPITTER_CHANCE.set(1.0);
            level.m_8615_(time);
        }
    }

    @Test
    void in05_theRemovedMinerZombieIdsAreIgnoredAndOthersKeepTheDefault() {
        TestHost.boot();
        // The event holds two missing entity ids and one missing item id, all under infected68.
        MissingMappingsEvent e = new MissingMappingsEvent(Map.<ResourceKey<?>, List<ResourceLocation>>of(
                ForgeRegistries.Keys.ENTITY_TYPES, List.of(id("miner_zombie"), id("tank")),
                ForgeRegistries.Keys.ITEMS, List.of(id("miner_zombie_spawn_egg"))));
        MinecraftForge.EVENT_BUS.post(e);
        // The mappings come back in the order they were given: the miner ids are set to "ignore",
        // and "tank" keeps a null action, which is the default.
        assertEquals("ignore", e.getMappings(ForgeRegistries.Keys.ENTITY_TYPES, "infected68").get(0).action);
        assertNull(e.getMappings(ForgeRegistries.Keys.ENTITY_TYPES, "infected68").get(1).action);
        assertEquals("ignore", e.getMappings(ForgeRegistries.Keys.ITEMS, "infected68").get(0).action);
    }

    @Test
    void in28_theChannelCarriesItsThreePacketsToTheClient() {
        var player = TestHost.player();
        // The sent list keeps growing as the tests run, so only the part after this size belongs
        // to this test.
        int before = player.f_8906_.sent.size();
        InfectedNetwork.to(player, new LimbPacket(5, 0x30, 0x04, 2, 4, 1, 300, 2));
        InfectedNetwork.to(player, new CombatPacket(0));
        InfectedNetwork.to(player, new CreatureGorePacket(5, 1, 0xFF, -1));
        List<Object> got = player.f_8906_.sent.subList(before, player.f_8906_.sent.size());
        // The three packets arrive in the order they were sent, and their fields are read back
        // unchanged.
        assertEquals(3, got.size());
        LimbPacket limb = (LimbPacket) got.get(0);
        assertEquals(0x30, limb.missing);
        assertEquals(300, limb.animTicks);
        assertEquals(2, limb.animSide);
        CreatureGorePacket gore = (CreatureGorePacket) got.get(2);
        assertEquals(0xFF, gore.mask);
        assertEquals(-1, gore.leg);
    }
}
