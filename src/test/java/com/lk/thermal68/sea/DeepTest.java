/*
 * Exercises the abyss and deep-sea content through the test host by filling small water columns
 * far from spawn, placing the shared SeaTest player in or above them, then using items or ticking
 * the world. Before each test the ocean rework and abyss rules are switched on. Afterwards the
 * abyss is switched off, SeaTest's reset runs and the inventory is emptied, so each test starts
 * from the same state. Items are used through use() and nearby entities are found with near().
 * Tests that reload data take a snapshot of the recipe set first and restore it in a finally
 * block.
 */
package com.lk.thermal68.sea;

import static com.lk.thermal68.sea.SeaTest.P;
import static com.lk.thermal68.sea.SeaTest.at;
import static com.lk.thermal68.sea.SeaTest.fill;
import static com.lk.thermal68.sea.SeaTest.say;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.item.Chargeables;
import com.lk.start.TestHost;
import com.lk.thermal68.client.SeaClient;
import com.lk.thermal68.sea.abyss.Suits;
import com.lk.thermal68.sea.deep.DeepEntities;
import com.lk.thermal68.sea.deep.DeepItems;
import com.lk.thermal68.sea.life.BossParts;
import com.lk.thermal68.sea.life.SeaLife;
import com.lk.thermal68.sea.life.SeaMob;
import com.lk.thermal68.sea.sub.Sub;
import com.lk.thermal68.sea.sub.Subs;
import com.lk.thermal68.sea.weapons.Dart;
import com.lk.thermal68.sea.weapons.Guns;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeepTest {
    @BeforeEach
    void abyssOn() {
        say("/68world oceanRework true");
        say("/68world abyss true");
    }

    @AfterEach
    void reset() {
        say("/68world abyss false");
        // A fresh SeaTest instance runs SeaTest's own reset, so cleanup here stays in step with
        // the sea tests.
        new SeaTest().reset();
        P.m_150109_().m_6211_();
    }

    static void use(ItemStack stack) {
        // The stack goes into the main hand and is then used, so the stack the test holds is the
        // one whose count and charge the asserts later read.
        P.m_21008_(InteractionHand.MAIN_HAND, stack);
        P.f_8941_.useItem(P, TestHost.level(), stack, InteractionHand.MAIN_HAND);
    }

    static <T extends Entity> java.util.List<T> near(Class<T> type, double x, double y, double z) {
        // Searches a cube reaching eight blocks in each direction from the given point, sixteen
        // wide in all.
        return TestHost.level().m_45976_(type, new AABB(x - 8, y - 8, z - 8, x + 8, y + 8, z + 8));
    }

    /** A reload: the host reads the data again, then syncs it to every player. */
    static void reload() {
        TestHost.level().m_7465_().load();
        // A null player in this event means a sync to every player.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(TestHost.level().m_7654_().m_6846_(), null));
    }

    @Test
    void thB31_aDiveLightLightsTheWaterAndDarkWaterTakesNightVision() {
        fill(3100, 55, 3100, 3100, 62, 3100, Blocks.f_49990_.m_49966_());
        at(3100.5, 56, 3100.5);
        ItemStack light = new ItemStack(Suits.DIVE_LIGHT.get());
        Chargeables.setCharge(light, 100);
        use(light); // switch it on
        P.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 600, 0));
        say("tick 5");
        // The eye block is taken while underwater and checked again after moving up, so both
        // asserts look at the same spot.
        BlockPos eye = BlockPos.m_274446_(P.m_146892_());
        assertTrue(TestHost.level().m_8055_(eye).m_60713_(Blocks.f_152480_), "a light at the eyes");
        // Night vision was given for 600 ticks, far longer than the five ticks run, so its absence
        // means the dark water took it away.
        assertNull(P.m_21124_(MobEffects.f_19611_), "night vision put away in the dark water");
        at(3100.5, 70, 3100.5);
        say("tick 5");
        assertTrue(TestHost.level().m_8055_(eye).m_60713_(Blocks.f_49990_), "the water put back");
        assertNotNull(P.m_21124_(MobEffects.f_19611_), "night vision given back");
        P.m_21195_(MobEffects.f_19611_);
    }

    @Test
    void thB32_theFabricatorMakesARecipeFromTheInventory() {
        var rm = TestHost.level().m_7465_();
        // Recipes are recorded before the reload; the finally block hands them back, so the
        // reloaded abyss recipes do not carry over into other tests.
        var before = rm.m_44051_();
        reload(); // the abyss was switched on: its recipes come back with the data
        try {
            BlockPos fab = new BlockPos(3110, 64, 3110);
            var mc = net.minecraft.client.Minecraft.m_91087_();
            TestHost.level().m_46597_(fab, com.lk.thermal68.sea.abyss.Fabricator.BLOCK.get().m_49966_());
            mc.f_91073_.m_46597_(fab, com.lk.thermal68.sea.abyss.Fabricator.BLOCK.get().m_49966_());
            at(3110.5, 64, 3112.5);
            // The click goes through the client so the fabricator screen opens, and the Fabricate
            // button is then found among that screen's widgets by its label.
            mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(fab), net.minecraft.core.Direction.UP, fab, false));
            var fabricate = mc.f_91080_.m_6702_().stream().filter(w -> w instanceof net.minecraft.client.gui.components.Button b
                    && b.m_6035_().getString().equals("Fabricate")).map(w -> (net.minecraft.client.gui.components.Button) w).findFirst().orElseThrow();
            // The first press comes with an empty inventory, so the refusal must appear before
            // anything is made.
            fabricate.m_5691_();
            assertTrue(say("").contains("You don't have everything for that."));
            P.m_150109_().m_36054_(new ItemStack(net.minecraft.world.item.Items.f_42416_, 5));
            P.m_150109_().m_36054_(new ItemStack(net.minecraft.world.item.Items.f_42525_, 2));
            fabricate.m_5691_();
            assertTrue(say("").contains("Fabricated"));
            assertTrue(P.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(Suits.DIVE_LIGHT.get())));
            // Five of the first ingredient went in and exactly one must remain after fabricating,
            // so the recipe takes four.
            assertEquals(1, P.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(net.minecraft.world.item.Items.f_42416_)).mapToInt(ItemStack::m_41613_).sum());
            mc.m_91152_(null);
        } finally {
            rm.m_44024_(before);
        }
    }

    @Test
    void thB30_switchedOffItemsLoseTheirRecipesUntilSwitchedBackOn() {
        var rm = TestHost.level().m_7465_();
        var before = rm.m_44051_();
        var id = new net.minecraft.resources.ResourceLocation("thermal68", "dive_light");
        var server = TestHost.level().m_7654_();
        reload();
        try {
            say("/68world abyss false"); // the suits with it
            // After the abyss is switched off, a sync with no player must drop the dive light
            // recipe.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(server.m_6846_(), null));
            assertTrue(rm.m_44043_(id).isEmpty(), "switched off");
            // A sync naming one player, as on a join, must not bring the recipe back; only the
            // reload after switching the abyss on does that.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(server.m_6846_(), P));
            assertTrue(rm.m_44043_(id).isEmpty(), "one player joining changes nothing");
            say("/68world abyss true");
            reload();
            assertTrue(rm.m_44043_(id).isPresent(), "back on");
        } finally {
            rm.m_44024_(before);
        }
    }

    @Test
    void thB33_aThrownFlareFliesAndADroneNeedsWater() {
        at(3120.5, 70, 3120.5);
        ItemStack flares = new ItemStack(DeepItems.FLARE.get(), 3);
        use(flares);
        // Three flares in the stack and one thrown leaves two in the same stack.
        assertEquals(2, flares.m_41613_());
        assertFalse(near(DeepEntities.Flare.class, 3120.5, 70, 3120.5).isEmpty(), "a flare in flight");
        ItemStack drone = new ItemStack(DeepItems.DRONE.get());
        use(drone);
        // At y 70 the player is out of the water, so the drone refuses and its count stays at one.
        assertTrue(say("").contains("The drone only works underwater."));
        assertEquals(1, drone.m_41613_());
    }

    @Test
    void thB34_aDeterrentRunsUnderwaterOnItsBattery() {
        fill(3130, 55, 3130, 3130, 62, 3130, Blocks.f_49990_.m_49966_());
        at(3130.5, 56, 3130.5);
        ItemStack det = new ItemStack(DeepItems.DETERRENT.get());
        Chargeables.setCharge(det, 100);
        use(det);
        assertTrue(say("").contains("Shark deterrent on."));
        say("tick 20");
        assertNotNull(SeaClient.moodle("deterrent"));
        // The charge starts at 100, so any value below that after 20 ticks shows the battery is
        // being drawn.
        assertTrue(Chargeables.getCharge(det) < 100, "drained");
        Chargeables.setCharge(det, 0);
        // With the charge set to zero, the next 20 ticks must report a flat battery and leave the
        // deterrent off.
        assertTrue(say("tick 20").contains("battery is flat"));
        assertFalse(com.lk.thermal68.sea.deep.DeepGear.Deterrent.on(det));
    }

    @Test
    @SuppressWarnings("unchecked")
    void thB21_theSonarMapShowsWhatSwimsNearby() {
        fill(3135, 55, 3135, 3135, 62, 3135, Blocks.f_49990_.m_49966_());
        at(3135.5, 56, 3135.5);
        SeaMob shark = (SeaMob) SeaLife.Species.REEF_SHARK.type.get().m_20615_(TestHost.level());
        // The shark is placed 10 blocks east of the player, so the contact's dx must be exactly 10
        // (3145.5 minus 3135.5).
        shark.m_6034_(3145.5, 56, 3135.5);
        TestHost.level().m_7967_(shark);
        P.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(DeepItems.SONAR_MAP.get()));
        say("tick 20");
        var contacts = (java.util.List<com.lk.thermal68.net.SonarPacket.Contact>) com.lk.thermal68.client.ClientTest.get(
                com.lk.thermal68.client.sea.SonarHud.class, "contacts");
        assertTrue(contacts.stream().anyMatch(c -> c.kind() == com.lk.thermal68.net.SonarPacket.HUNTER && c.dx() == 10), contacts.toString());
        shark.m_146870_();
    }

    @Test
    void thB35_aBoxJellyfishStingsASwimmerAndOffSpeciesDontSpawn() {
        fill(3140, 55, 3140, 3140, 62, 3140, Blocks.f_49990_.m_49966_());
        at(3140.5, 56, 3140.5);
        SeaMob jelly = (SeaMob) SeaLife.Species.BOX_JELLYFISH.type.get().m_20615_(TestHost.level());
        jelly.m_6034_(3140.5, 56, 3140.5);
        assertTrue(TestHost.level().m_7967_(jelly));
        // The jellyfish is spawned on the player's own spot, and two ticks must bring the sting
        // message and the slowing effect.
        assertTrue(say("tick 2").contains("A box jellyfish!"));
        assertNotNull(P.m_21124_(MobEffects.f_19597_), "slowed by the sting");
        jelly.m_146870_();
        P.m_21195_(MobEffects.f_19597_);
        P.m_21195_(MobEffects.f_19614_);
        // After the sea is switched to tides, adding a reef shark to the level must fail.
        say("/68world sea tides");
        SeaMob shark = (SeaMob) SeaLife.Species.REEF_SHARK.type.get().m_20615_(TestHost.level());
        shark.m_6034_(3140.5, 58, 3140.5);
        assertFalse(TestHost.level().m_7967_(shark), "sharks switched off");
    }

    @Test
    void thB36_theBossTrackerReportsABossNearby() {
        at(3150.5, 70, 3150.5);
        SeaMob boss = (SeaMob) SeaLife.Species.MEGALODON_BOSS.type.get().m_20615_(TestHost.level());
        boss.m_6034_(3200.5, 40, 3150.5);
        TestHost.level().m_7967_(boss);
        fill(3150, 55, 3150, 3150, 62, 3150, Blocks.f_49990_.m_49966_());
        at(3150.5, 56, 3150.5);
        P.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BossParts.TRACKER.get()));
        say("tick 20");
        // Of all the packets sent to the player, only tracking BossPackets with entries are kept,
        // and the reduce keeps the last one sent.
        var sent = P.f_8906_.sent.stream().filter(m -> m instanceof com.lk.thermal68.net.BossPacket b && b.track && !b.entries.isEmpty())
                .map(m -> (com.lk.thermal68.net.BossPacket) m).reduce((a, b) -> b).orElseThrow();
        // Boss x 3200.5 minus player x 3150.5 gives the expected dx of 50.
        assertEquals(50, sent.entries.get(0).dx(), 0.01);
        boss.m_146870_();
    }

    @Test
    void thB37_aSubLaunchesOnWaterTakesItsPilotAndPacksUp() {
        fill(3160, 60, 3160, 3162, 63, 3166, Blocks.f_49990_.m_49966_());
        at(3161.5, 66, 3161.5);
        // Pitch 60 aims down into the water below; it is set back to 0 at the end.
        P.m_146926_(60); // looking down at the water
        ItemStack item = new ItemStack(Subs.SCOUT_ITEM.get());
        use(item);
        // A successful launch uses up the single sub item.
        assertTrue(item.m_41619_(), "launched");
        Sub sub = near(Sub.class, 3161.5, 64, 3161.5).get(0);
        sub.m_6096_(P, InteractionHand.MAIN_HAND);
        assertSame(sub, P.m_20202_(), "aboard");
        P.m_8127_();
        // x 3170.5 lies outside the water filled from x 3160 to 3162, so the second launch is
        // refused.
        at(3170.5, 66, 3161.5);
        use(new ItemStack(Subs.SCOUT_ITEM.get()));
        assertTrue(say("").contains("Put it in the water."));
        P.m_146926_(0);
    }

    @Test
    void thB38_anUnderwaterGunReloadsAndFiresOnlyUnderwater() {
        at(3170.5, 70, 3170.5);
        ItemStack gun = new ItemStack(Guns.P11.get());
        P.m_21008_(InteractionHand.MAIN_HAND, gun);
        P.m_150109_().m_36054_(new ItemStack(Guns.P11_CARTRIDGE.get(), 8));
        use(gun);
        // Eight cartridges are carried, but the reload stops at five.
        assertTrue(say("").contains("Reloading... 5 / 5"));
        use(gun);
        assertTrue(say("").contains("It only fires underwater."));
        fill(3180, 55, 3180, 3180, 62, 3180, Blocks.f_49990_.m_49966_());
        at(3180.5, 56, 3180.5);
        use(gun);
        assertFalse(near(Dart.class, 3180.5, 56, 3180.5).isEmpty(), "a dart in the water");
        // One shot underwater takes the count from five to four.
        assertTrue(say("").contains(": 4 / 5"));
    }

    @Test
    void thB39_aNightVisionPotionOutlastsTheDiversCurio() {
        fill(3190, 55, 3190, 3190, 62, 3190, Blocks.f_49990_.m_49966_());
        at(3190.5, 56, 3190.5);
        top.theillusivec4.curios.api.CuriosApi.equip(P, "night_vision", new ItemStack(Suits.DIVER_NV.get()));
        try {
            // The potion runs 6000 ticks; after ten ticks in and out of the water more than 1000
            // must be left, which only the potion's own length can give.
            P.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 6000, 0));
            say("tick 5");
            at(3190.5, 70, 3190.5);
            say("tick 5");
            MobEffectInstance nv = P.m_21124_(MobEffects.f_19611_);
            assertNotNull(nv, "the potion given back");
            assertTrue(nv.m_19557_() > 1000, "the potion's own length");
        } finally {
            // The curio slot is emptied and the effect removed even when an assert fails, so the
            // next test does not start with them.
            top.theillusivec4.curios.api.CuriosApi.equip(P, "night_vision", ItemStack.f_41583_);
            P.m_21195_(MobEffects.f_19611_);
        }
    }

    @Test
    void thB39_aRebreathersScrubberWearsDownUnderwater() {
        fill(3195, 55, 3195, 3195, 62, 3195, Blocks.f_49990_.m_49966_());
        at(3195.5, 56, 3195.5);
        ItemStack tank = new ItemStack(DeepItems.REBREATHER.get());
        // Starting at 10, forty ticks underwater must leave the scrubber at 8.
        com.lk.thermal68.sea.deep.DeepGear.Rebreather.setScrub(tank, 10);
        top.theillusivec4.curios.api.CuriosApi.equip(P, "dive_tank", tank);
        say("tick 40");
        assertEquals(8, com.lk.thermal68.sea.deep.DeepGear.Rebreather.scrub(tank));
    }
}
