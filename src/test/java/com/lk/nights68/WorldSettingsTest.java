/*
 * Checks how world settings are loaded, saved to 68world.properties in the world folder, sent to
 * the client and pushed into other systems, and how the /68world command and its editor screen
 * change them. Settings live in two copies, WorldSettings.server and WorldSettings.client; the
 * tests read both to show that a change reached each side. Tests that change state do it inside
 * Ni.keeping or undo it in finally blocks. This covers the edited common TOML file, the world time
 * and the season cycle counter.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.client.WorldEditScreen;
import com.lk.start.Start;
import com.lk.start.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

import sereneseasons.season.SeasonHandler;

class WorldSettingsTest {
    /**
     * Resolves the per-world settings file inside the running server's world folder.
     */
    private static Path file() {
        return Start.server.m_129843_(LevelResource.f_78182_).resolve("68world.properties");
    }

    @Test
    void ni01_bothConfigsAreRegisteredAndTheForecastReadsThem() throws Exception {
        TestHost.boot();
        Map<String, ModConfig> configs = new HashMap<>();
        // Indexes every registered mod config by file name, so both of this mod's config specs can
        // be looked up.
        for (var set : ConfigTracker.INSTANCE.configSets().values())
            for (ModConfig c : set) configs.put(c.getFileName(), c);
        assertEquals(NightConfig.SPEC, configs.get("nights68-common.toml").getSpec());
        assertEquals(NightClientConfig.SPEC, configs.get("nights68-client.toml").getSpec());
        // a night whose sky isn't clear turns clear once an admin turns cloudy nights off in the config file
        Path toml = FMLPaths.CONFIGDIR.get().resolve("nights68-common.toml");
        String text = Files.readString(toml);
        long t = 18000;
        while (Sky.sky(TestHost.level(), t) == 0) t += 24000;
        long was = TestHost.level().m_46468_();
        TestHost.level().m_8615_(t);
        try {
            // Before the config edit, the forecast for that night does not report a clear sky.
            assertFalse(TestHost.run("/tonight").contains("clear sky"));
            Files.writeString(toml, text.replace("cloudyNights = true", "cloudyNights = false"));
            // Reloading makes the rewritten file take effect without a restart, before the
            // forecast is read again.
            configs.get("nights68-common.toml").reload();
            assertTrue(TestHost.run("/tonight").contains("clear sky"));
        } finally {
            // The original text is written back and reloaded, and the world time restored, whether
            // or not the assertions passed.
            Files.writeString(toml, text);
            configs.get("nights68-common.toml").reload();
            TestHost.level().m_8615_(was);
        }
    }

    @Test
    void ni02_theStartResolvesSavesAndAppliesTheWorldsSettings() throws Exception {
        TestHost.boot();
        // The saved file must already hold the live season length, so the start wrote the file
        // out.
        assertTrue(Files.readString(file()).contains("seasonDays=" + WorldSettings.server.seasonDays));
        // the season length is pushed into Serene Seasons, the mob cap scaled by the spawn rate
        assertEquals(WorldSettings.server.seasonDays / 3, sereneseasons.init.ModConfig.seasons.subSeasonDuration);
        // The base monster cap is 70; a rate of 2 scales it to 140, as the editor test expects.
        assertEquals(Math.round(70 * WorldSettings.server.mobRate), MobCategory.MONSTER.m_21608_());
    }

    @Test
    void ni03_loginSendsEverySettingTheClientReads() {
        TestHost.boot();
        Ni.keeping(() -> {
            WorldSettings.server.industrialTools = true;
            WorldSettings.server.hungerRate = 2f;
            WorldSettings.server.chatRange = 96;
            // A fresh client copy means the values checked below can only have arrived with the
            // login sync.
            WorldSettings.client = new WorldSettings();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Start.player));
            assertTrue(WorldSettings.client.industrialTools);
            assertEquals(2f, WorldSettings.client.hungerRate);
            assertEquals(96, WorldSettings.client.chatRange);
        });
    }

    @Test
    void ni05_theEditorSavesAPresetOnTheServer() {
        TestHost.boot();
        Ni.keeping(() -> {
            // With no arguments, /68world opens the editor; the Hardcore preset and the Save
            // button are then pressed on it.
            TestHost.run("/68world");
            Ni.press("Hardcore");
            Ni.press("Save");
            // The confirmation appears only in the output of the next tick.
            assertTrue(TestHost.run("tick").contains("World settings saved."));
            // The Hardcore preset carries a mob rate of 2, which scales the monster cap to 140.
            assertEquals(2f, WorldSettings.server.mobRate);
            assertEquals(140, MobCategory.MONSTER.m_21608_());
        });
    }

    @Test
    void ni06_68worldWithoutArgumentsOpensTheEditor() {
        TestHost.boot();
        // Any open screen is cleared first, so the instanceof check can only pass because of this
        // command; it is cleared again afterwards.
        Minecraft.m_91087_().m_91152_(null);
        TestHost.run("/68world");
        assertInstanceOf(WorldEditScreen.class, Minecraft.m_91087_().f_91080_);
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void ni06_68worldChangesOneSettingSavesAndSyncsIt() {
        TestHost.boot();
        Ni.keeping(() -> {
            WorldSettings before = WorldSettings.server;
            assertTrue(TestHost.run("/68world chat true").contains("chatSystem set to true"));
            // A change replaces the server settings object instead of changing it in place, so the
            // old reference must differ.
            assertNotSame(before, WorldSettings.server);
            assertTrue(WorldSettings.server.chat);
            assertTrue(WorldSettings.client.chat);
            // Given a name and no value, the command reports the current value.
            assertTrue(TestHost.run("/68world chat").contains("chatSystem = true"));
            try {
                assertTrue(Files.readString(file()).contains("chatSystem=true"));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void ni06_68worldRefusesUnknownAndFixedSettingsAndNonOps() {
        TestHost.boot();
        assertTrue(TestHost.run("/68world bogus 1").contains("No setting called bogus."));
        // deepWorld cannot change once the world exists, and its value stays false.
        assertTrue(TestHost.run("/68world deepWorld true").contains("fixed once the world exists"));
        assertFalse(WorldSettings.server.deepWorld);
        Start.player.permissionLevel = 0;
        try {
            // As a non-operator the command does not run, so there is no "set to" reply and the
            // setting stays off.
            assertFalse(TestHost.run("/68world chat true").contains("set to"));
            assertFalse(WorldSettings.server.chat);
        } finally {
            Start.player.permissionLevel = 4;
        }
    }

    @Test
    void ni06_aNewSeasonLengthKeepsThePlaceInTheYear() {
        TestHost.boot();
        var data = SeasonHandler.getSeasonSavedData(TestHost.level());
        int was = data.seasonCycleTicks;
        Ni.keeping(() -> {
            // The cycle is put 100000 ticks in. After the season length changes, the position is
            // rescaled to keep the same place in the year, which gives 200000 here.
            data.seasonCycleTicks = 100_000;
            TestHost.run("/68world seasonDays 18");
            assertEquals(18, WorldSettings.server.seasonDays);
            assertEquals(200_000, data.seasonCycleTicks);
            // 18 days split into three sub-seasons gives 6 days each.
            assertEquals(6, sereneseasons.init.ModConfig.seasons.subSeasonDuration);
            // an out-of-range length is clamped, as in the file
            TestHost.run("/68world seasonDays 500");
            // 500 is above the limit, so it is stored as MAX_DAYS, the same clamp the file
            // applies.
            assertEquals(WorldSettings.MAX_DAYS, WorldSettings.server.seasonDays);
        });
        // The cycle position is restored and the current season settings applied again, outside
        // Ni.keeping.
        data.seasonCycleTicks = was;
        WorldSettings.applySeasons(WorldSettings.server, false);
    }
}
