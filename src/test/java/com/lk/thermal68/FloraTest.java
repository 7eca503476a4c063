/*
 * Runs three JUnit scenarios against a world that TestHost boots once before any test. Items and
 * blocks from Thermal68, Tobacco and Flora are placed, held and used through the Play helpers.
 * Each assertion checks what is left behind: blocks, drops, held stacks, effects or persistent
 * data. Each test works at its own distant coordinates, so block changes from one never meet
 * another. Some tests reset the state they changed before ending, such as health, velocity or a
 * persistent tag.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.thermal68.drugs.Tobacco;
import com.lk.thermal68.flora.Flora;
import com.lk.thermal68.medical.HorsetailBlock;
import com.lk.thermal68.medical.Poison;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;

import org.junit.jupiter.api.Test;

class FloraTest {
    /**
     * One boot for the whole class is enough, because every test below drives Play against the
     * same running world.
     */
    @org.junit.jupiter.api.BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    @Test
    void thA11_grassClippersCutGrassAndBrokenGrassSometimesDropsATobaccoSeed() {
        // The sites at x 61000, 61100 and 61200 are far apart, so blocks set in one test never
        // overlap another test's blocks.
        BlockPos lawn = new BlockPos(61000, 70, 60000);
        Play.set(lawn, Blocks.f_50440_.m_49966_());
        Play.set(lawn.m_7494_(), Blocks.f_50034_.m_49966_());
        Play.hold(new ItemStack(Thermal68.GRASS_CLIPPER.get()));
        Play.useOn(lawn.m_7494_());
        // The plant is cut for two handfuls; the grass block underneath stays.
        assertTrue(Play.get(lawn.m_7494_()).m_60795_());
        assertEquals(2, Play.dropped(lawn, Thermal68.GRASS_CLIPPINGS.get()));
        // One clipping use leaves the held tool's m_41773_ value at 1; the stone check below
        // depends on it staying at 1.
        assertEquals(1, p().m_21205_().m_41773_());
        // A stone is not grass: nothing happens.
        Play.set(lawn.m_7918_(3, 0, 0), Blocks.f_50069_.m_49966_());
        Play.tick(20);
        Play.useOn(lawn.m_7918_(3, 0, 0));
        assertEquals(1, p().m_21205_().m_41773_());
        // By hand, one grass break in about 67 drops a seed.
        Play.hold(ItemStack.f_41583_);
        BlockPos tuft = new BlockPos(61000, 70, 60010);
        // Breaks at most 2000 times and stops at the first seed. At about one in 67, the chance of
        // no seed in 2000 tries is (66/67)^2000, roughly 9e-14, so the loop practically always
        // finds one.
        for (int i = 0; i < 2000 && Play.dropped(tuft, Tobacco.SEEDS.get()) == 0; i++) {
            // The block is set again on every pass, because each break removes it.
            Play.set(tuft, Blocks.f_50034_.m_49966_());
            p().f_8941_.m_9280_(tuft);
        }
        assertEquals(1, Play.dropped(tuft, Tobacco.SEEDS.get()));
    }

    @Test
    void thA12_snowballMakerHorsetailPoulticeAndMobLead() {
        BlockPos snow = new BlockPos(61100, 70, 60000);
        Play.set(snow, Blocks.f_50127_.m_49966_());
        Play.hold(new ItemStack(Thermal68.SNOWBALL_MAKER.get()));
        int balls = Play.count(Items.f_42452_);
        Play.useOn(snow);
        // The count is taken before the use, so the expected balls + 1 holds whatever the
        // inventory already held; the use also leaves the layer property at 7.
        assertEquals(7, Play.get(snow).m_61143_(SnowLayerBlock.f_56581_));
        assertEquals(balls + 1, Play.count(Items.f_42452_));

        BlockPos plant = new BlockPos(61100, 70, 60005);
        Play.set(plant, Thermal68.HORSETAIL.get().m_49966_().m_61124_(HorsetailBlock.AGE, 0));
        Play.hold(new ItemStack(Items.f_42499_));
        Play.useOn(plant);
        // The age starts at 0 and is only required to be at least 1, so a use that advances it
        // more than one step still passes.
        assertTrue(Play.get(plant).m_61143_(HorsetailBlock.AGE) >= 1);

        Play.hold(new ItemStack(Thermal68.HORSETAIL_POULTICE.get(), 2));
        p().m_21195_(MobEffects.f_19605_);
        // The effect is removed just before the timed use, so having it afterwards proves the
        // poultice gave it; the stack of two going to one shows one poultice per completed use.
        Play.useFor(21);
        assertTrue(p().m_21023_(MobEffects.f_19605_));
        assertEquals(1, p().m_21205_().m_41613_());

        Zombie z = EntityType.f_20501_.m_20615_(Play.level());
        z.m_6021_(61101, 70, 60000);
        Play.level().m_7967_(z);
        Play.hold(new ItemStack(Thermal68.MOB_LEAD.get()));
        p().m_36157_(z, InteractionHand.MAIN_HAND);
        // Unnamed, the lead is refused with a message and m_21523_ stays false; once named, the
        // same interaction succeeds and empties the held stack.
        assertTrue(Play.said().contains("Name it with a name tag first."));
        assertFalse(z.m_21523_());
        z.m_6593_(Component.m_237113_("Rex"));
        p().m_36157_(z, InteractionHand.MAIN_HAND);
        assertTrue(z.m_21523_());
        assertTrue(p().m_21205_().m_41619_());
        // The zombie is removed so it does not stay in the shared world for later tests.
        z.m_146870_();
    }

    @Test
    void thA28_wildMushroomsGrowOnMyceliumPoisonOrIntoxicateAndNettleStings() {
        BlockPos ground = new BlockPos(61200, 70, 60000);
        Play.set(ground, Blocks.f_50069_.m_49966_());
        Play.hold(new ItemStack(Flora.ITEMS.get("morel").get()));
        Play.useOn(ground);
        // The same item fails on the first block and succeeds once that block is swapped, so
        // placement depends on the block beneath.
        assertTrue(Play.get(ground.m_7494_()).m_60795_(), "no mushroom on bare stone");
        Play.set(ground, Blocks.f_50195_.m_49966_());
        Play.useOn(ground);
        assertEquals(Flora.BLOCKS.get("morel").get(), Play.get(ground.m_7494_()).m_60734_());

        p().m_36324_().m_38705_(10);
        Play.hold(new ItemStack(Flora.ITEMS.get("sulphur_tuft").get()));
        Play.useFor(33);
        // One use of sulphur_tuft must give Poison level exactly 1; clearing it keeps the poison
        // out of the magic_mushroom check.
        assertEquals(1, Poison.level(p()));
        Poison.clear(p());
        Play.hold(new ItemStack(Flora.ITEMS.get("magic_mushroom").get()));
        Play.useFor(33);
        // Reads the first entry of the int list psQ (NBT type 3) under thermal68_intox.
        int kicksIn = ((net.minecraft.nbt.IntTag) p().getPersistentData().m_128469_("thermal68_intox").m_128437_("psQ", 3).get(0)).m_7047_();
        // The window 781 to 800 accepts a stored value up to 19 below 800 by the time it is read.
        assertTrue(kicksIn > 780 && kicksIn <= 800, "" + kicksIn);
        // Removing the tag keeps the queued intoxication from reaching later tests.
        p().getPersistentData().m_128473_("thermal68_intox");

        BlockPos nettle = new BlockPos(61200, 70, 60005);
        Play.set(nettle, Flora.BLOCKS.get("nettle").get().m_49966_());
        Play.at(nettle);
        p().m_20334_(0.2, 0, 0);
        float hp = p().m_21223_();
        Play.tick(30);
        // Thirty ticks while moving must cost exactly 0.5 health, which is one sting, within a
        // tolerance of 1e-4.
        assertEquals(hp - 0.5f, p().m_21223_(), 1e-4f, "one sting every 1.5 s while moving through it");
        p().m_20334_(0, 0, 0);
        // Velocity and health are put back for the tests that follow.
        p().m_21153_(20f);
    }
}
