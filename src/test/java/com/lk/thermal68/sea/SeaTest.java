/*
 * Runs the sea features on a live test server. Each test builds a small patch of world, moves the
 * shared player P there, equips it or puts items in its hands, and advances time with "tick N"
 * through say. It then checks health, air, tank contents, client moodles or the text that say
 * returns. P is one static player used by every test, so reset runs after each test and restores
 * world settings, position, curios, hands, health and weather. Most tests work at their own x/z
 * column between 3000 and 3205, so blocks left by one test do not sit in another's area.
 */
package com.lk.thermal68.sea;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.lk.start.TestHost;
import com.lk.thermal68.client.SeaClient;
import com.lk.thermal68.sea.life.SeaLife;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class SeaTest {
    /**
     * One player serves the whole class; tests change it freely and rely on reset to restore it.
     */
    static final ServerPlayer P = TestHost.player();

    /** Fills the box with a block. */
    static void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState s) {
        // Both corners are inclusive, so fill(x, 40, z, x, 90, z, s) places 51 blocks in one
        // column.
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            TestHost.level().m_46597_(new BlockPos(x, y, z), s);
    }

    static void at(double x, double y, double z) {
        P.m_6021_(x, y, z);
    }

    static String say(String line) {
        // Tests search the returned text for messages; say("") appears below only to read that
        // text after an item use.
        return TestHost.run(line);
    }

    static List<ItemEntity> drops(BlockPos at) {
        // Every item entity in a box grown by 2 blocks on each side of the given block, so drops
        // that scatter slightly are still found.
        return TestHost.level().m_45976_(ItemEntity.class, new AABB(at).m_82400_(2));
    }

    @AfterEach
    void reset() {
        // Re-enables every sea type in SeaTypes.ALL, passed as one comma-joined list.
        say("/68world sea " + String.join(",", com.lk.nights68.SeaTypes.ALL.keySet()));
        // Ocean rework is off between tests; the tests that need it turn it on first.
        say("/68world oceanRework false");
        at(0.5, 100, 0.5);
        // Empties both curio slots the tests use, so a tank from one test cannot supply air or a
        // pressure rating to the next.
        for (String slot : new String[]{"dive_tank", "fins"}) CuriosApi.equip(P, slot, ItemStack.f_41583_);
        P.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        P.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // Full health again, since the pressure test expects an unhurt player to lose health.
        P.m_21153_(P.m_21233_());
        TestHost.level().m_8606_(0, 0, false, false); // a hurricane leaves rain and thunder
    }

    @Test
    void thB23_aTankKeepsADiverBreathingAndItsGaugeReachesTheClient() {
        fill(3000, 40, 3000, 3000, 90, 3000, Blocks.f_49990_.m_49966_());
        at(3000.5, 80, 3000.5);
        ItemStack tank = new ItemStack(SeaItems.SMALL_TANK.get());
        CuriosApi.equip(P, "dive_tank", tank);
        // Air is set below full before ticking, so the next check proves the tank refilled it.
        P.m_20301_(100);
        say("tick 40");
        assertEquals(P.m_6062_(), P.m_20146_(), "air kept full");
        // A fresh tank must read below 24000 after 40 ticks, which shows air was drawn from it.
        assertTrue(SeaItems.TankItem.air(tank) < 24000, "the tank gave air");
        assertNotNull(SeaClient.moodle("tank"), "the tank moodle reached the client");
    }

    @Test
    void thB23_pressureCrushesPastTheRatingOnly() {
        fill(3010, 20, 3010, 3010, 90, 3010, Blocks.f_49990_.m_49966_());
        at(3010.5, 30, 3010.5); // 59 blocks of water over the eyes, rated to 40 bare
        say("tick 40");
        assertTrue(P.m_21223_() < P.m_21233_(), "crushed");
        // Bare at 59 blocks deep, 19 past the rating of 40, the pressure moodle reads level 4.
        assertEquals(4, SeaClient.moodle("pressure").level());
        P.m_21153_(P.m_21233_());
        CuriosApi.equip(P, "dive_tank", new ItemStack(SeaItems.HEAVY_TANK.get())); // rated to 100
        say("tick 40");
        // 59 is under the heavy tank's rating of 100, so 40 more ticks leave health full and the
        // moodle drops to level 1.
        assertEquals(P.m_21233_(), P.m_21223_(), "within the rating");
        assertEquals(1, SeaClient.moodle("pressure").level());
    }

    @Test
    void thB24_aSpearHitsHalfAgainHarderInWater() {
        say("/68world oceanRework true");
        fill(3020, 60, 3020, 3020, 62, 3020, Blocks.f_49990_.m_49966_());
        Mob fish = (Mob) SeaLife.Species.BLUEFIN_TUNA.type.get().m_20615_(TestHost.level());
        fish.m_6034_(3020.5, 60, 3020.5);
        TestHost.level().m_7967_(fish);
        float before = fish.m_21223_();
        P.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SeaItems.FISHING_SPEAR.get()));
        // A hit of 4 from P holding the spear; in water it becomes 4 × 1.5 = 6.
        fish.m_6469_(P.m_269291_().m_269333_(P), 4);
        assertEquals(before - 6, fish.m_21223_(), 0.01);
        // Health is restored so the dry hit is measured from the same starting value.
        fish.m_21153_(before);
        fish.m_6034_(3020.5, 70, 3020.5); // out of the water
        // Cleared before the second hit; the check below expects the full 4 points to land out of
        // water.
        fish.f_20916_ = 0;
        fish.m_6469_(P.m_269291_().m_269333_(P), 4);
        assertEquals(before - 4, fish.m_21223_(), 0.01);
        // The fish is discarded so it does not linger in the shared level.
        fish.m_146870_();
    }

    @Test
    void thB24_heldInstrumentsReadOutOrSayWhyNot() {
        say("/68world oceanRework true");
        at(3030.5, 100, 3030.5);
        P.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SeaItems.GPS.get()));
        // The GPS reports the player's block coordinates, here 3030, 100, 3030.
        assertTrue(say("tick 20").contains("GPS: X 3030  Y 100  Z 3030"));
        P.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SeaItems.SEXTANT.get()));
        // One block at y 110, ten above the player, takes away the open sky the sextant needs.
        fill(3030, 110, 3030, 3030, 110, 3030, Blocks.f_50069_.m_49966_());
        assertTrue(say("tick 20").contains("Sextant: you need an open sky."));
        P.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SeaItems.DEPTH_SOUNDER.get()));
        assertTrue(say("tick 20").contains("Depth sounder: no water under you."));
    }

    @Test
    void thB25_caughtFishComeFromTheCatchTables() {
        say("/68world oceanRework true");
        at(3040.5, 64, 3040.5);
        FishingHook hook = new FishingHook(P, TestHost.level(), 0, 0);
        hook.m_6034_(3042.5, 62, 3040.5);
        boolean sea = false;
        // Up to 8 events are posted; the loop stops at the first one that is not cancelled and
        // whose first drop has been replaced.
        for (int i = 0; i < 8 && !sea; i++) {
            // A fresh mutable list each try: a listener swaps the first drop in place, and the
            // check reads it back from this same list.
            List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Items.f_42526_)));
            ItemFishedEvent e = new ItemFishedEvent(P, drops, 1, hook);
            MinecraftForge.EVENT_BUS.post(e);
            sea = !e.isCanceled() && drops.get(0).m_41720_() != Items.f_42526_;
        }
        assertTrue(sea, "a lake fish from the tables");
    }

    @Test
    void thB26_coldSeasChillASwimmer() {
        say("/68world oceanRework true");
        // 3050 >> 4 = 190 is the chunk coordinate that holds block 3050 on both axes.
        TestHost.level().setBiome(new ChunkPos(3050 >> 4, 3050 >> 4), Biomes.f_48211_);
        fill(3050, 55, 3050, 3050, 62, 3050, Blocks.f_49990_.m_49966_());
        at(3050.5, 60, 3050.5);
        say("tick 20");
        assertEquals(3, SeaClient.moodle("cold_water").level(), "freezing water");
        TestHost.level().setBiome(new ChunkPos(3050 >> 4, 3050 >> 4), Biomes.f_48166_);
        say("tick 20");
        // After the biome switch the moodle is removed entirely rather than set to a lower level.
        assertNull(SeaClient.moodle("cold_water"), "warm water");
    }

    @Test
    void thB27_hurricaneCommandsStartReportAndStopIt() {
        String hits = say("/68sea hurricane start");
        assertTrue(hits.contains("The hurricane hits!"), hits);
        assertTrue(say("/68sea status").contains("Hurricane: now."));
        assertTrue(say("/68sea hurricane stop").contains("The hurricane has passed."));
        assertTrue(say("/68sea status").contains("Hurricane: none."));
        // A second stop with no hurricane running must not report that it passed.
        assertFalse(say("/68sea hurricane stop").contains("passed"), "nothing to stop");
    }

    @Test
    void thB28_shearsCutAKelpStalkIntoSeaweed() {
        say("/68world oceanRework true");
        fill(3060, 60, 3060, 3060, 62, 3060, Blocks.f_50576_.m_49966_());
        BlockPos base = new BlockPos(3060, 60, 3060);
        ItemStack shears = new ItemStack(Items.f_42574_);
        P.m_21008_(InteractionHand.MAIN_HAND, shears);
        // The shears are used on the top face of the lowest of the three stacked blocks, through
        // P's game mode.
        P.f_8941_.useItemOn(P, TestHost.level(), shears, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(base), net.minecraft.core.Direction.UP, base, false));
        assertTrue(TestHost.level().m_8055_(base.m_6630_(2)).m_60713_(Blocks.f_49990_), "cut to water");
        // The seaweed dropped near the base must total 3 across all item entities.
        assertEquals(3, drops(base).stream().filter(d -> d.m_32055_().m_150930_(SeaFood.SEAWEED.get())).mapToInt(d -> d.m_32055_().m_41613_()).sum());
        // One cut costs the shears 1 point of durability.
        assertEquals(1, shears.m_41773_());
    }

    @Test
    void thB29_theCompressorFillsATankForCoal() {
        BlockPos c = new BlockPos(3070, 64, 3070);
        TestHost.level().m_46597_(c, SeaItems.COMPRESSOR.get().m_49966_());
        ItemStack tank = new ItemStack(SeaItems.TANK.get());
        // The tank starts empty, so any air after the second use comes from the compressor.
        SeaItems.TankItem.setAir(tank, 0);
        P.m_21008_(InteractionHand.MAIN_HAND, tank);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(c), net.minecraft.core.Direction.UP, c, false);
        P.f_8941_.useItemOn(P, TestHost.level(), tank, InteractionHand.MAIN_HAND, hit);
        // With no fuel in the inventory the use fails with a message and the tank stays at 0.
        assertTrue(say("").contains("needs a piece of coal"));
        assertEquals(0, SeaItems.TankItem.air(tank));
        // Two of the fuel item go in; a successful fill uses one, so 1 is left.
        P.m_150109_().m_36054_(new ItemStack(Items.f_42413_, 2));
        P.f_8941_.useItemOn(P, TestHost.level(), tank, InteractionHand.MAIN_HAND, hit);
        assertTrue(say("").contains("Tank filled: 200 bar."));
        // 200 bar is 36000 air on this tank.
        assertEquals(36000, SeaItems.TankItem.air(tank));
        assertEquals(1, P.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42413_)).mapToInt(ItemStack::m_41613_).sum());
        // Cleared so the leftover fuel does not carry into other tests.
        P.m_150109_().m_6211_();
    }

    @Test
    void thB29_thePanTakesOnlySeawater() {
        say("/68world oceanRework true");
        BlockPos pan = new BlockPos(3080, 64, 3080);
        TestHost.level().m_46597_(pan, SeaBlocks.PAN.get().m_49966_());
        ItemStack bucket = new ItemStack(Items.f_42447_);
        P.m_21008_(InteractionHand.MAIN_HAND, bucket);
        P.f_8941_.useItemOn(P, TestHost.level(), bucket, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pan), net.minecraft.core.Direction.UP, pan, false));
        // Before the biome change the pan refuses the bucket as fresh water.
        assertTrue(say("").contains("That's fresh water"));
        // Changing this chunk's biome makes the same bucket count as seawater.
        TestHost.level().setBiome(new ChunkPos(pan), Biomes.f_48174_);
        P.f_8941_.useItemOn(P, TestHost.level(), bucket, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pan), net.minecraft.core.Direction.UP, pan, false));
        // One poured bucket sets the pan's WATER property to 4.
        assertEquals(4, (int) TestHost.level().m_8055_(pan).m_61143_(SeaBlocks.PanBlock.WATER));
        assertTrue(P.m_21205_().m_150930_(Items.f_42446_), "the bucket emptied");
    }

    @Test
    void thB39_theLowAirWarningShowsWhilePressureDrawsFaster() {
        fill(3090, 20, 3090, 3090, 90, 3090, Blocks.f_49990_.m_49966_());
        at(3090.5, 30, 3090.5); // past the small tank's rating: 30 ticks of air a second
        ItemStack tank = new ItemStack(SeaItems.SMALL_TANK.get());
        // Starting at 610, one second past the rating draws 30 and leaves 580, which brings up the
        // low-air warning.
        SeaItems.TankItem.setAir(tank, 610);
        CuriosApi.equip(P, "dive_tank", tank);
        assertTrue(say("tick 20").contains("Thirty seconds of air left in your tank."));
        assertEquals(580, SeaItems.TankItem.air(tank));
    }

    @Test
    void thB39_theSounderCountsTheWaterBelowADryBlock() {
        say("/68world oceanRework true");
        // Water from y 55 to 62 is 8 blocks; the bottom reported is the block just below, y 54.
        fill(3095, 55, 3095, 3095, 62, 3095, Blocks.f_49990_.m_49966_());
        at(3095.5, 63, 3095.5); // on the surface
        P.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SeaItems.DEPTH_SOUNDER.get()));
        String said = say("tick 20");
        assertTrue(said.contains("Depth sounder: 8 blocks of water (bottom at y 54)"), said);
    }

    @Test
    void thB39_aFullSmokehouseWaitsWithoutBurningFuel() {
        say("/68world oceanRework true");
        BlockPos at = new BlockPos(3200, 64, 3200);
        TestHost.level().m_46597_(at, SeaBlocks.SMOKEHOUSE.get().m_49966_());
        SeaBlocks.SmokeBE be = (SeaBlocks.SmokeBE) TestHost.level().m_7702_(at);
        be.items.set(0, new ItemStack(Items.f_42526_, 4));
        // Slots 4 to 7 take full stacks of 64, so the results have no room left.
        for (int i = 4; i < 8; i++) be.items.set(i, new ItemStack(Items.f_42594_, 64));
        // Fuel is set directly so the check can see whether any burnt over 20 ticks.
        be.fuel = 100;
        say("tick 20");
        assertEquals(100, be.fuel, "no fuel burnt while the results are full");
        // The block is removed here because reset does not clear blocks.
        TestHost.level().m_46597_(at, Blocks.f_50016_.m_49966_());
    }

    @Test
    void thB39_aDrunkSeawaterBottleDropsWhenTheInventoryIsFull() {
        at(3205.5, 64, 3205.5);
        try {
            // All 36 main inventory slots hold full stacks, so the emptied bottle has nowhere to
            // go.
            for (int i = 0; i < 36; i++) P.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
            ItemStack water = new ItemStack(SeaFood.SEAWATER.get(), 2);
            P.m_21008_(InteractionHand.MAIN_HAND, water);
            P.f_8941_.useItem(P, TestHost.level(), water, InteractionHand.MAIN_HAND);
            say("tick 40");
            // Two bottles went in and one was drunk, so the stack holds 1.
            assertEquals(1, water.m_41613_(), "one drunk");
            assertTrue(drops(P.m_20183_()).stream().anyMatch(d -> d.m_32055_().m_150930_(Items.f_42590_)), "the empty bottle dropped");
        } finally {
            // Cleanup runs even when an assertion fails: the inventory is cleared and nearby item
            // entities are removed.
            P.m_150109_().m_6211_();
            drops(P.m_20183_()).forEach(d -> d.m_146870_());
        }
    }
}
