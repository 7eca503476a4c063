/*
 * Covers the time, night and world rules the mod ties to its world settings: clock pace and fixed
 * time, a pinned season, the /tonight forecast, the personal darkness switch, sleeping, raids and
 * wardens, crop growth, weather2's wind and storms, hunger and thirst rates, and the brightness
 * lightmap. Settings change through /68world commands inside Ni.keeping, which restores the old
 * settings and applies them again, so checks after that block show what the restored settings
 * bring back. The at helper sets the server and client clocks together and puts both back
 * afterwards.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.Start;
import com.lk.start.TestHost;
import com.lk.thermal68.fire.FireRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.Test;

import sereneseasons.season.SeasonHandler;

class NightsTest {
    /** Runs the body at the given time of day, then puts the clock back. */
    private static void at(long time, Runnable body) {
        // The server and client levels keep separate times, so both are set and both are restored
        // in finally.
        long was = TestHost.level().m_46468_();
        TestHost.level().m_8615_(time);
        Minecraft.m_91087_().f_91073_.m_104746_(time);
        try {
            body.run();
        } finally {
            TestHost.level().m_8615_(was);
            Minecraft.m_91087_().f_91073_.m_104746_(was);
        }
    }

    @Test
    void ni07_fixedDayMinutesSlowTheClockAndPermaNightHoldsIt() {
        TestHost.boot();
        Ni.keeping(() -> at(1000, () -> {
            // A 20-minute day runs at half pace, so 100 ticks move the clock about 50; the range
            // of 48 to 52 allows for rounding between ticks.
            TestHost.run("/68world dayMinutes 20");
            long t0 = TestHost.level().m_46468_();
            TestHost.run("tick 100");
            long moved = TestHost.level().m_46468_() - t0;
            assertTrue(moved >= 48 && moved <= 52, "a 20-minute day runs at half pace: " + moved);
            // permaTime 2 holds the time of day at 18000 on both the server and the client.
            TestHost.run("/68world permaTime 2");
            TestHost.run("tick 5");
            assertEquals(18000, TestHost.level().m_46468_() % 24000);
            assertEquals(18000, Minecraft.m_91087_().f_91073_.m_46468_() % 24000);
        }));
    }

    @Test
    void ni08_permaSeasonPinsMidWinterAndTheNightsLengthen() {
        TestHost.boot();
        var data = SeasonHandler.getSeasonSavedData(TestHost.level());
        int was = data.seasonCycleTicks;
        Ni.keeping(() -> {
            // Season 11 pins the cycle halfway through the eleventh sub-season: ten whole
            // sub-seasons plus half of one, each lasting its length in days times 24000 ticks.
            TestHost.run("/68world permaSeason 11");
            TestHost.run("tick");
            int sub = sereneseasons.init.ModConfig.seasons.subSeasonDuration * 24000;
            assertEquals(sub * 10 + sub / 2, data.seasonCycleTicks);
            // In that season the night fills 12.5 of the 20 minutes.
            assertTrue(TestHost.run("/tonight").contains("Night lasts 12.5 of 20 minutes (winter)"));
        });
        data.seasonCycleTicks = was;
    }

    @Test
    void ni08_theForecastGivesTheSetNightAndDayMinutes() {
        TestHost.boot();
        Ni.keeping(() -> {
            TestHost.run("/68world nightMinutes 15");
            TestHost.run("/68world dayMinutes 10");
            // The set minutes are reported as given: 15 of night out of 15 plus 10.
            assertTrue(TestHost.run("/tonight").contains("Night lasts 15.0 of 25 minutes"));
        });
    }

    @Test
    void ni09_truedarknessIsAPersonalClientSwitch() {
        TestHost.boot();
        var local = Minecraft.m_91087_().f_91074_;
        try {
            // The switch is kept in the client config; run without an argument, the command
            // reports the current state, which is still ON.
            TestHost.run("/truedarkness on");
            assertTrue(NightClientConfig.PERSONAL_DARKNESS.get());
            assertTrue(local.messages.get(local.messages.size() - 1).getString().contains("ON"));
            TestHost.run("/truedarkness");
            assertTrue(local.messages.get(local.messages.size() - 1).getString().contains("ON"));
        } finally {
            TestHost.run("/truedarkness off");
        }
        assertFalse(NightClientConfig.PERSONAL_DARKNESS.get());
    }

    @Test
    void ni10_tonightNamesTheMoonOfTheNightAndARandomNight() {
        TestHost.boot();
        // At 18000 on day 0 the moon is full, and four days later it is new.
        at(18000, () -> assertTrue(TestHost.run("/tonight").contains("Tonight: Full Moon (100% lit)")));
        at(4 * 24000 + 18000, () -> assertTrue(TestHost.run("/tonight").contains("New Moon (0% lit)")));
        // with random nights on, a night that rolls one says so
        long t = 18000;
        while (Sky.randomKind(t) < 0) t += 24000;
        at(t, () -> Ni.keeping(() -> {
            TestHost.run("/68world randomNights true");
            assertTrue(TestHost.run("/tonight").contains("Tonight is a"));
        }));
    }

    /** The player right-clicks the bed at night, empty-handed (by day a bed is only lain on), then gets up. */
    private static boolean slept(BlockPos bed) {
        // A one-element array carries the result out of the lambda.
        boolean[] slept = new boolean[1];
        at(18000, () -> {
            Start.player.f_8941_.useItemOn(Start.player, TestHost.level(), ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(bed), Direction.UP, bed, false));
            // Whether the player sleeps is read right after the use, and the player is woken
            // before at puts the clock back.
            slept[0] = Start.player.m_5803_();
            Start.player.m_5796_();
        });
        return slept[0];
    }

    @Test
    void ni11_withSleepingOffABedOnlySetsTheSpawnAndWithItOnThePlayerSleepsAtNight() {
        TestHost.boot();
        BlockPos bed = new BlockPos(360, 64, 40);
        TestHost.level().m_46597_(bed, Blocks.f_50066_.m_49966_());
        assertTrue(slept(bed));
        assertEquals(bed, Start.player.m_8961_());
        // With sleeping off, the player still lies down and the bed becomes the spawn point, but
        // the tick reports that sleeping is off.
        assertTrue(TestHost.run("tick").contains("Sleeping is off in this world"));
        // With sleeping off this rule is held at 101, one above 100, and turning sleeping on sets
        // it back to 100.
        assertEquals(101, Start.server.m_129900_().m_46215_(GameRules.f_151486_));
        Ni.keeping(() -> {
            TestHost.run("/68world sleeping true");
            assertEquals(100, Start.server.m_129900_().m_46215_(GameRules.f_151486_));
            assertTrue(slept(bed));
            assertFalse(TestHost.run("tick").contains("Sleeping is off"));
        });
    }

    @Test
    void ni15_noRaidsNoBadOmenNoWardensAndGlowstoneIsDimmed() {
        TestHost.boot();
        GameRules rules = Start.server.m_129900_();
        // The first rule must be on and the second off.
        assertTrue(rules.m_46207_(GameRules.f_46154_));
        assertFalse(rules.m_46207_(GameRules.f_46124_));
        // The effect that the test name calls Bad Omen is refused and is never present, and the
        // entity the name calls a warden cannot be added to the level.
        assertFalse(Start.player.m_7292_(new MobEffectInstance(MobEffects.f_19594_, 100)));
        assertFalse(Start.player.m_21023_(MobEffects.f_19594_));
        assertFalse(TestHost.level().m_7967_(EntityType.f_217015_.m_20615_(TestHost.level())));
        BlockPos pos = new BlockPos(364, 64, 40);
        TestHost.level().m_46597_(pos, Blocks.f_50141_.m_49966_());
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(TestHost.level(), pos,
                Blocks.f_50141_.m_49966_(), Blocks.f_50069_.m_49966_(), Start.player));
        // Glowstone placed by a player is replaced with the dim glowstone block.
        assertSame(FireRegistry.DIM_GLOWSTONE.get(), TestHost.level().m_8055_(pos).m_60734_());
    }

    @Test
    void ni16_cropsTakeBoneMealAndGrowAllYearUnlessSeasonal() {
        TestHost.boot();
        assertFalse(sereneseasons.init.ModConfig.fertility.seasonalCrops);
        BlockPos pos = new BlockPos(368, 64, 40);
        CropBlock wheat = (CropBlock) Blocks.f_50092_;
        // Wheat starts at age 0; one use of bone meal moves it to exactly age 1 and uses one of
        // the four.
        TestHost.level().m_46597_(pos, wheat.m_52289_(0));
        ItemStack meal = new ItemStack(Items.f_42499_, 4);
        Start.player.m_21008_(InteractionHand.MAIN_HAND, meal);
        Start.player.f_8941_.useItemOn(Start.player, TestHost.level(), meal, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        assertEquals(wheat.m_52289_(1), TestHost.level().m_8055_(pos));
        assertEquals(3, meal.m_41613_());
        BlockEvent.CropGrowEvent.Pre denied = new BlockEvent.CropGrowEvent.Pre(TestHost.level(), pos, wheat.m_52289_(1));
        denied.setResult(Event.Result.DENY);
        MinecraftForge.EVENT_BUS.post(denied);
        // While seasonal crops are off, another listener's denial is reset to default, so crops
        // grow in any season.
        assertEquals(Event.Result.DEFAULT, denied.getResult());
        Ni.keeping(() -> {
            TestHost.run("/68world seasonalCrops true");
            // A hundred ticks let the setting reach the Serene Seasons config.
            TestHost.run("tick 100");
            assertTrue(sereneseasons.init.ModConfig.fertility.seasonalCrops);
            BlockEvent.CropGrowEvent.Pre kept = new BlockEvent.CropGrowEvent.Pre(TestHost.level(), pos, wheat.m_52289_(1));
            kept.setResult(Event.Result.DENY);
            MinecraftForge.EVENT_BUS.post(kept);
            // With seasonal crops on, the denial stands.
            assertEquals(Event.Result.DENY, kept.getResult());
        });
        Start.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void ni17_weather2FollowsTheWorldsWindRainAndTornadoSettings() {
        TestHost.boot();
        // Two storms are added straight to this dimension's storm list: one the test treats as a
        // tornado and one as rain.
        var storms = weather2.ServerTickHandler.getWeatherManagerFor(TestHost.level().m_46472_()).getStormObjects();
        var tornado = new weather2.weathersystem.storm.StormObject(7, true, false);
        var rain = new weather2.weathersystem.storm.StormObject(8, false, false);
        storms.add(tornado);
        storms.add(rain);
        double wind = weather2.config.ConfigWind.windSpeedMax;
        int odds = weather2.config.ConfigStorm.Storm_Rain_OddsTo1;
        Ni.keeping(() -> {
            TestHost.run("/68world windSpeed 0.5");
            TestHost.run("/68world rainRarity 2");
            TestHost.run("/68world tornadoes false");
            // Wind and rain odds are scaled from the values read before the change, and turning
            // tornadoes off also removes the existing tornado storm while the rain storm stays.
            assertEquals(wind * 0.5, weather2.config.ConfigWind.windSpeedMax, 1e-9);
            assertEquals(odds * 2, weather2.config.ConfigStorm.Storm_Rain_OddsTo1);
            assertTrue(weather2.config.ConfigTornado.Storm_NoTornadosOrCyclones);
            assertEquals(-1, weather2.config.ConfigStorm.Storm_PercentChanceOf_F3_Tornado);
            assertFalse(storms.contains(tornado));
            assertTrue(storms.contains(rain));
        });
        // The rain storm is removed by hand, and after keeping the wind and tornado settings are
        // back at the values read before.
        storms.remove(rain);
        assertEquals(wind, weather2.config.ConfigWind.windSpeedMax, 1e-9);
        assertFalse(weather2.config.ConfigTornado.Storm_NoTornadosOrCyclones);
    }

    @Test
    void ni17_stormRarityScalesTheWaterspoutOddsWithTornadoesOn() {
        TestHost.boot();
        int odds = weather2.config.ConfigStorm.Storm_OddsTo1OfHighWindWaterSpout;
        Ni.keeping(() -> {
            TestHost.run("/68world tornadoes true");
            TestHost.run("/68world stormRarity 2");
            // stormRarity multiplies the waterspout odds, checked here with tornadoes on.
            assertEquals(odds * 2, weather2.config.ConfigStorm.Storm_OddsTo1OfHighWindWaterSpout);
        });
    }

    @Test
    void ni18_aHungerRateScalesWhatThePlayerSpends() {
        TestHost.boot();
        var food = Start.player.m_36324_();
        Ni.keeping(() -> {
            // Exhaustion starts at 1; under a hunger rate of 2 the added 0.5 counts double, so it
            // lands on 2.
            food.m_150378_(1f);
            TestHost.run("/68world hungerRate 2");
            food.m_38703_(0.5f);
            TestHost.run("tick");
            assertEquals(2f, food.m_150380_(), 1e-4);
            // in creative nothing is scaled
            Start.player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
            // In creative the added 0.5 is not scaled, so 2 becomes 2.5.
            food.m_38703_(0.5f);
            TestHost.run("tick");
            assertEquals(2.5f, food.m_150380_(), 1e-4);
            Start.player.m_143403_(net.minecraft.world.level.GameType.SURVIVAL);
            // Thirst Was Taken's exhaustion scales by the thirst rate against the hunger rate.
            var thirst = Start.player.getCapability(dev.ghen.thirst.foundation.common.capability.ModCapabilities.PLAYER_THIRST).orElseThrow(IllegalStateException::new);
            TestHost.run("/68world hungerRate 1");
            TestHost.run("/68world thirstRate 2");
            // This tick lets the rate changes take effect before the baseline is read.
            TestHost.run("tick");
            float before = thirst.getExhaustion();
            thirst.setExhaustion(before + 0.5f);
            TestHost.run("tick");
            // With a thirst rate of 2 against a hunger rate of 1, the added 0.5 is doubled to 1.
            assertEquals(before + 1f, thirst.getExhaustion(), 1e-4);
            thirst.setExhaustion(0f);
        });
        // Survival mode and zero exhaustion are restored after keeping.
        Start.player.m_143403_(net.minecraft.world.level.GameType.SURVIVAL);
        food.m_150378_(0f);
    }

    @Test
    void ni09_theBrightnessSettingReshadesTheLightmapEachFrame() throws Exception {
        TestHost.boot();
        var lt = Minecraft.m_91087_().f_91063_.m_109154_();
        com.mojang.blaze3d.platform.NativeImage img = null;
        // The light texture's image field is private and is found by its type rather than by its
        // name.
        for (var f : net.minecraft.client.renderer.LightTexture.class.getDeclaredFields())
            if (f.getType() == com.mojang.blaze3d.platform.NativeImage.class) {
                f.setAccessible(true);
                img = (com.mojang.blaze3d.platform.NativeImage) f.get(lt);
            }
        var pixels = img;
        // the lightmap as vanilla leaves it before each frame: mid grey
        Runnable grey = () -> { for (int i = 0; i < 256; i++) pixels.m_84988_(i % 16, i / 16, 0xFF606060); };
        // Posting the camera-angle event stands for one frame, which is when the lightmap is
        // shaded again.
        Runnable frame = () -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles(null, 1, 0, 0, 0));
        Ni.keeping(() -> {
            TestHost.run("/68world brightness 150");
            grey.run();
            frame.run();
            // At a brightness of 150, the low byte of pixel (3, 0) must rise above the grey's
            // 0x60.
            assertTrue((pixels.m_84985_(3, 0) & 0xFF) > 0x60);
        });
        TestHost.run("tick");
        grey.run();
        frame.run();
        // With the settings restored, a frame leaves the grey untouched.
        assertEquals(0xFF606060, pixels.m_84985_(3, 0));
    }
}
