/*
 * Checks the thermal server logic through the shared test player: config defaults migrated on
 * reload, how a campfire, a powered regulator and worn padding change the temperature felt, how
 * cold slows walking, and how water and heat build wetness and thirst. Each test uses its own
 * far-off coordinates and restores the global settings it changes, inside finally blocks where a
 * failed assertion could skip the restore.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.electrical68.E68Config;
import com.lk.nights68.Appetite;
import com.lk.start.TestHost;
import com.lk.thermal68.client.ClientWet;
import com.lk.thermal68.medical.PainData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class ThermalTest {
    @org.junit.jupiter.api.BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    @Test
    void thA01_oldCampfireDefaultsAreMigratedOnceWhenTheConfigLoads() {
        TestHost.boot();
        // A new file starts at defaults version 1 and is brought up to 2 when it loads.
        assertEquals(2, ThermalConfig.DEFAULTS_VERSION.get());
        // The mod's container and its server config found by spec; posting a Reloading event for
        // that config on the mod's bus is what drives the migration checked below.
        ModContainer mod = ModList.get().getMods().stream().filter(m -> m.getModId().equals(Thermal68.MODID)).findFirst().orElseThrow();
        ModConfig server = mod.getConfigs().stream().filter(c -> c.getSpec() == ThermalConfig.SPEC).findFirst().orElseThrow();
        assertTrue(mod.getConfigs().stream().anyMatch(c -> "68death-server.toml".equals(c.getFileName())));
        // An old file with the old campfire value: reloading brings it to the new default.
        ThermalConfig.DEFAULTS_VERSION.set(1);
        ThermalConfig.CAMPFIRE_TEMP.set(38.5);
        mod.getEventBus().post(new ModConfigEvent.Reloading(server));
        assertEquals(40.5, ThermalConfig.CAMPFIRE_TEMP.get());
        assertEquals(2, ThermalConfig.DEFAULTS_VERSION.get());
        // Once migrated, a value the owner picked stays.
        ThermalConfig.CAMPFIRE_TEMP.set(39.0);
        mod.getEventBus().post(new ModConfigEvent.Reloading(server));
        assertEquals(39.0, ThermalConfig.CAMPFIRE_TEMP.get());
        ThermalConfig.CAMPFIRE_TEMP.set(40.5);
    }

    @Test
    void thA03_aCampfireWarmsTheAirTheBodyFollowsAndColdSlows() {
        BlockPos at = new BlockPos(60200, 70, 60000);
        Play.at(at);
        float open = ThermalModel.ambient(p());
        Play.set(at.m_7918_(2, 0, 0), Blocks.f_50684_.m_49966_().m_61124_(CampfireBlock.f_51227_, true));
        float fire = ThermalModel.ambient(p());
        // A soul campfire does 60%: two blocks away is within the full-strength half of its range.
        assertEquals(open + 0.6f * (40.5f - open), fire, 0.01f);
        // One step of the body moves it toward what is felt, never past it.
        float body = ThermalModel.step(p(), 30f, fire);
        // The step starts from 30 and the fire's ambient is above 30, so the new body value must
        // lie strictly between them.
        assertTrue(body > 30f && body < fire);
        // A cold body walks slower; a warm one gets its speed back.
        ColdSlowness.update(p(), 33f);
        // The slowness is a movement speed modifier found by a fixed UUID: at 33 degrees it is
        // -0.075, at 36.6 it is removed.
        assertEquals(-0.075, p().m_21051_(Attributes.f_22279_).m_22111_(java.util.UUID.fromString("6c1d6f5e-68a1-4c0b-9b5f-3e8a2d7c1f68")).m_22218_(), 1e-6);
        ColdSlowness.update(p(), 36.6f);
        assertNull(p().m_21051_(Attributes.f_22279_).m_22111_(java.util.UUID.fromString("6c1d6f5e-68a1-4c0b-9b5f-3e8a2d7c1f68")));
        Play.set(at.m_7918_(2, 0, 0), Blocks.f_50016_.m_49966_());
    }

    @Test
    void thA05_aPoweredRegulatorHoldsItsAreaAndCyclesSizeAndPower() {
        BlockPos reg = new BlockPos(60300, 70, 60000);
        // The player stands on the regulator with an empty hand, so later uses reach the block
        // itself.
        Play.set(reg, Thermal68.REGULATOR.get().m_49966_());
        Play.at(reg.m_7494_());
        Play.hold(ItemStack.f_41583_);
        Play.tick(20);
        // Without grid power it stays off and holds nothing.
        assertFalse(Play.get(reg).m_61143_(ThermalRegulatorBlock.ACTIVE));
        assertNull(com.lk.thermal68.Regulators.holdAt(Play.level(), p().m_20182_()));
        // Lifting the power rule lets the regulator run without a grid; the finally block puts it
        // back even if an assertion fails.
        E68Config.REQUIRE_POWER_OTHER_MODS.set(false);
        try {
            Play.tick(20);
            assertTrue(Play.get(reg).m_61143_(ThermalRegulatorBlock.ACTIVE));
            assertEquals(36.0f, ThermalModel.ambient(p()), 1e-4f);
            Play.useOn(reg);
            ThermalRegulatorBlockEntity be = (ThermalRegulatorBlockEntity) Play.level().m_7702_(reg);
            assertEquals(1, be.mode());
            // A plain use moved the mode from 0 to 1; a sneaking use changes power instead,
            // reported as overdrive at level 4.
            p().m_20260_(true);
            Play.useOn(reg);
            p().m_20260_(false);
            assertTrue(Play.said().contains("Overdrive power"));
            assertEquals(4, be.power());
        } finally {
            E68Config.REQUIRE_POWER_OTHER_MODS.set(true);
        }
    }

    @Test
    void thA06_theConfiguratorSetsACustomRoomAndRefusesOneTooBig() {
        BlockPos reg = new BlockPos(60400, 70, 60000);
        Play.set(reg, Thermal68.REGULATOR.get().m_49966_());
        ItemStack tool = Play.hold(new ItemStack(Thermal68.CONFIGURATOR.get()));
        ThermalRegulatorBlockEntity be = (ThermalRegulatorBlockEntity) Play.level().m_7702_(reg);
        // On the regulator before any corner: it says so and changes nothing.
        Play.useOn(reg);
        assertEquals(0, be.mode());
        Play.useOn(new BlockPos(60395, 69, 59995));
        // The corner at x 60430 makes the area too wide, so the regulator keeps mode 0 while
        // corner B stays on the tool.
        Play.useOn(new BlockPos(60430, 72, 60005));
        Play.useOn(reg);
        assertEquals(0, be.mode(), "31 blocks across is over the limit");
        assertNotNull(ConfiguratorItem.corner(tool, "B"));
        // Sneak-use in the air clears the corners.
        p().m_20260_(true);
        Play.use();
        p().m_20260_(false);
        assertNull(ConfiguratorItem.corner(tool, "A"));
        Play.useOn(new BlockPos(60395, 69, 59995));
        // Inclusive sizes: x 60395..60404 is 10, z 59995..60005 is 11, y 69..72 is 4, giving
        // custom mode 3 named 10x11x4.
        Play.useOn(new BlockPos(60404, 72, 60005));
        Play.useOn(reg);
        assertEquals(3, be.mode());
        assertEquals("10x11x4 room", be.sizeName());
    }

    @Test
    void thA07_paddingInAPaddingSlotWarmsAndOtherSlotsDoNot() {
        // A ring slot is not a padding slot: no pieces count and a felt 30 stays 30.
        CuriosApi.equip(p(), "ring", new ItemStack(Thermal68.FUR_PADDING.get()));
        Play.tick(20);
        assertEquals(0, Padding.of(p()).pieces);
        assertEquals(30f, ThermalModel.felt(p(), 30f), 1e-4f);
        // Fur padding in the body padding slot adds 6 warmth, so a felt 30 becomes 36; all curios
        // are cleared at the end.
        CuriosApi.equip(p(), "padding_body", new ItemStack(Thermal68.FUR_PADDING.get()));
        Play.tick(20);
        assertEquals(6f, Padding.of(p()).warmth, 1e-4f);
        assertEquals(36f, ThermalModel.felt(p(), 30f), 1e-4f);
        CuriosApi.getCuriosInventory(p()).orElse(null).getCurios().clear();
    }

    @Test
    void thA10_waterSoaksTheSkinTheClientHearsAndHeatMakesYouSweat() {
        BlockPos at = new BlockPos(60500, 70, 60000);
        Play.at(at);
        p().getPersistentData().m_128473_("thermal68_wet");
        // Water at the feet and in the block above covers both players standing here.
        Play.set(at, Blocks.f_49990_.m_49966_());
        Play.set(at.m_7494_(), Blocks.f_49990_.m_49966_());
        // Killing a second player checks that death dries the skin without killing the main
        // player; the finally block revives it, moves it away and removes the water.
        ServerPlayer drip = Play.other("Drip", at);
        try {
            Play.tick(4);
            // Death dries the skin.
            assertTrue(Wetness.permille(drip) > 0);
            drip.m_6074_();
            assertEquals(0f, Wetness.permille(drip));
        } finally {
            if (!drip.m_6084_()) drip.respawn();
            drip.m_6021_(at.m_123341_() + 0.5, 90, at.m_123343_() + 5.5);
            Play.set(at, Blocks.f_50016_.m_49966_());
            Play.set(at.m_7494_(), Blocks.f_50016_.m_49966_());
        }
        float wet = Wetness.permille(p());
        // 4 ticks in water at 12 per tick give 48.
        assertEquals(4 * 12f, wet, 1e-4f, "under water: 12 a tick");
        assertTrue(ClientWet.permille() > 0, "the client was told");
        // Out of the water it dries slowly.
        Play.tick(20);
        assertTrue(Wetness.permille(p()) < wet);
        // A hot body sweats, and sweat makes you thirstier.
        PainData.set(p(), "setTemperature", 38.5f);
        Play.tick(20);
        assertEquals(1.5, Appetite.thirstBoost.applyAsDouble(p()), 1e-9);
        PainData.set(p(), "setTemperature", 36.6f);
        Play.tick(20);
        assertEquals(1.0, Appetite.thirstBoost.applyAsDouble(p()), 1e-9);
        p().getPersistentData().m_128473_("thermal68_wet");
    }
}
