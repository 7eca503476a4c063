/*
 * Builds spikes, barbed wire and fences on stone floors in the shared test level and checks how
 * they hurt, wear, mend and get clawed. DefenseWear keeps per-position hit counts that grow with
 * hostile hits, and a count that reaches the block's limit breaks the block; breaking or replacing
 * a block drops its record. The repair hammer, used through the player's item-use path, reports
 * the count or resets it for an iron ingot. Zombies with a target wear what blocks them,
 * BlockDamage keeps per-level crack progress that heals over time, and a raider flag lets a zombie
 * break stone.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.infected68.defense.DefenseWear;
import com.lk.infected68.defense.SpikeBlock;
import com.lk.infected68.gates.Gates;
import com.lk.infected68.hordes.BlockDamage;
import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Spikes, barbed wire, their wear and the repair hammer, and zombies clawing at barricades. */
class DefenseTest {
    /**
     * Built as the class loads: TestHost is booted before its level is read, so every test here
     * shares that one level.
     */
    private static final ServerLevel LEVEL = level();

    private static ServerLevel level() {
        TestHost.boot();
        return TestHost.level();
    }

    /**
     * Puts stone at y 63 as the floor and the block at y 64, since spikes and wire need a floor
     * under them.
     */
    private static BlockPos place(Block block, int x, int z) {
        Mobs.stone(x, 63, z);
        BlockPos at = new BlockPos(x, 64, z);
        LEVEL.m_46597_(at, block.m_49966_());
        return at;
    }

    /** The oak plank fence. */
    private static Block fence() { return ((BlockItem) Gates.FENCE_ITEMS.get(0).get()).m_40614_(); }

    /**
     * Uses the item on the top face of the block's centre from the player's main hand. The finally
     * block empties the hand even if the use throws.
     */
    private static InteractionResult use(ItemStack held, BlockPos at) {
        ServerPlayer p = TestHost.player();
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        try {
            return p.f_8941_.useItemOn(p, LEVEL, held, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(at), Direction.UP, at, false));
        } finally {
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    private static String lastMessage() {
        var m = TestHost.player().messages;
        return m.get(m.size() - 1).getString();
    }

    @Test
    void in18_spikesHurtAndPushWhatWalksInAndWireCutsWhatMovesInsideIt() {
        BlockPos spikes = place(InfectedEntities.WOODEN_SPIKES.get(), 3000, 0);
        // Spike damage has its own damage type id in the level.
        assertEquals("infected68.spikes", SpikeBlock.source(LEVEL).m_19385_());
        // The zombie starts at z -0.9 and moves 0.7 into the spike cell at z 0 to 1. It loses 2 of
        // its 30 health, is pushed back (negative z velocity), and the spikes log one hit.
        Zombie z = Mobs.spawn(EntityType.f_20501_, 3000.5, 64, -0.9);
        z.m_6478_(MoverType.SELF, new Vec3(0, 0, 0.7));
        assertEquals(28, z.m_21223_(), 1e-4);
        assertTrue(z.m_20184_().f_82481_ < 0);
        assertEquals(1, DefenseWear.get(LEVEL).hitsAt(spikes));
        // Not hostile: hurt, but the spikes don't wear.
        PolarBear bear = EntityType.Builder.<PolarBear>m_20704_(PolarBear::new, MobCategory.CREATURE).m_20699_(0.6F, 1.4F).m_20712_("polar_bear").m_20615_(LEVEL);
        bear.m_7678_(3000.5, 64, 1.9, 0, 0);
        LEVEL.m_7967_(bear);
        bear.m_6478_(MoverType.SELF, new Vec3(0, 0, -0.7));
        assertEquals(18, bear.m_21223_(), 1e-4);
        assertEquals(1, DefenseWear.get(LEVEL).hitsAt(spikes));
        // Spikes and wire need a floor.
        assertFalse(InfectedEntities.IRON_SPIKES.get().m_49966_().m_60710_(LEVEL, new BlockPos(3000, 70, 0)));
        assertTrue(InfectedEntities.IRON_SPIKES.get().m_49966_().m_60710_(LEVEL, spikes));

        BlockPos wire = place(InfectedEntities.BARBED_WIRE.get(), 3002, 0);
        Zombie w = Mobs.spawn(EntityType.f_20501_, 3002.5, 64, 0.2);
        // One tick passes before the moves, and moving by zero inside the wire does no harm. Only
        // the 0.3 step costs 1 health and logs one hit.
        TestHost.run("tick 1");
        w.m_6478_(MoverType.SELF, Vec3.f_82478_);
        assertEquals(30, w.m_21223_(), 1e-4);
        w.m_6478_(MoverType.SELF, new Vec3(0, 0, 0.3));
        assertEquals(29, w.m_21223_(), 1e-4);
        assertEquals(1, DefenseWear.get(LEVEL).hitsAt(wire));
    }

    @Test
    void in19_hostileHitsWearDefencesUntilTheyBreakAndBreakingOrSwappingForgetsTheWear() {
        BlockPos spikes = place(InfectedEntities.WOODEN_SPIKES.get(), 3010, 0);
        Zombie z = Mobs.spawn(EntityType.f_20501_, 3010.5, 64, 0.5);
        // Eleven zero-length moves inside the spikes each log a hit, and the zombie is healed to
        // full after each one so it lives. The twelfth breaks the wooden spikes and clears their
        // count to 0.
        for (int i = 0; i < 11; i++) {
            z.m_6478_(MoverType.SELF, Vec3.f_82478_);
            z.m_21153_(z.m_21233_());
        }
        assertEquals(11, DefenseWear.get(LEVEL).hitsAt(spikes));
        assertEquals(InfectedEntities.WOODEN_SPIKES.get(), LEVEL.m_8055_(spikes).m_60734_());
        z.m_6478_(MoverType.SELF, Vec3.f_82478_);
        assertTrue(LEVEL.m_8055_(spikes).m_60795_());
        assertEquals(0, DefenseWear.get(LEVEL).hitsAt(spikes));

        // Broken by a player: the record goes; replaced without a break: the refresh drops it.
        BlockPos a = place(InfectedEntities.IRON_SPIKES.get(), 3012, 0), b = place(InfectedEntities.IRON_SPIKES.get(), 3014, 0);
        DefenseWear.wear(LEVEL, a, 5);
        DefenseWear.wear(LEVEL, b, 5);
        // The player's break removes the record at once.
        TestHost.player().f_8941_.m_9280_(a);
        assertEquals(0, DefenseWear.get(LEVEL).hitsAt(a));
        // b is swapped for stone with no break event; only the refresh within the next 200 ticks
        // drops its stale count.
        Mobs.stone(3014, 64, 0);
        TestHost.run("tick 200");
        assertEquals(0, DefenseWear.get(LEVEL).hitsAt(b));
    }

    @Test
    void in20_theHammerMendsWornDefencesForAnIronIngot() {
        ServerPlayer p = TestHost.player();
        BlockPos wire = place(InfectedEntities.BARBED_WIRE.get(), 3020, 0);
        ItemStack hammer = new ItemStack(InfectedEntities.REPAIR_HAMMER.get());
        // Unworn: only its state is told.
        assertEquals(InteractionResult.CONSUME, use(hammer, wire));
        assertTrue(lastMessage().endsWith("50 / 50 hits left"), lastMessage());
        DefenseWear.wear(LEVEL, wire, 20);
        use(hammer, wire);
        assertEquals("You need an iron ingot to repair it", lastMessage());
        assertEquals(20, DefenseWear.get(LEVEL).hitsAt(wire));
        // Two iron ingots in slot 30: one repair takes one ingot, costs the hammer 1 durability
        // and resets the wear to 0.
        p.m_150109_().m_6836_(30, new ItemStack(Items.f_42416_, 2));
        try {
            use(hammer, wire);
            assertEquals(0, DefenseWear.get(LEVEL).hitsAt(wire));
            assertEquals(1, p.m_150109_().m_8020_(30).m_41613_());
            assertEquals(1, hammer.m_41773_());
            assertTrue(lastMessage().endsWith("50 / 50 hits left"));
            // Anything but spikes and wire is left to its own use.
            assertEquals(InteractionResult.PASS, use(hammer, new BlockPos(3020, 63, 0)));
        } finally {
            p.m_150109_().m_6836_(30, ItemStack.f_41583_);
        }
    }

    @Test
    void in23_stuckZombiesClawSpikesAndFencesAndRaidersSmashWalls() {
        // The prey stands five blocks past the spikes, so the targeting zombie's path is blocked
        // by them.
        Zombie prey = Mobs.spawn(EntityType.f_20501_, 3100.5, 64, 5.5);
        BlockPos spikes = place(InfectedEntities.IRON_SPIKES.get(), 3100, 1);
        Zombie z = Mobs.spawn(EntityType.f_20501_, 3100.5, 64, 0.5);
        z.m_6710_(prey);
        // A zombie that isn't after anyone leaves things alone.
        Zombie idle = Mobs.spawn(EntityType.f_20501_, 3104.5, 64, 0.5);
        BlockPos idleFence = place(fence(), 3104, 1);
        TestHost.run("tick 40");
        assertTrue(DefenseWear.get(LEVEL).hitsAt(spikes) >= 1);
        assertTrue(z.m_21223_() < z.m_21233_());
        // The idle zombie's fence has no crack after the same 40 ticks.
        assertEquals(0, BlockDamage.progress(LEVEL, idleFence), 1e-6);

        // A fence cracks a 24th at a time, and heals when left alone.
        Zombie f = Mobs.spawn(EntityType.f_20501_, 3108.5, 64, 0.5);
        BlockPos fence = place(fence(), 3108, 1);
        f.m_6710_(Mobs.spawn(EntityType.f_20501_, 3108.5, 64, 5.5));
        TestHost.run("tick 40");
        float cracked = BlockDamage.progress(LEVEL, fence);
        // Each claw cracks a fence by 1/24, so 40 ticks allow at most two cracks, 2/24 plus a
        // float tolerance.
        assertTrue(cracked > 0 && cracked <= 2 / 24f + 1e-6, "crack " + cracked);
        f.m_6710_(null);
        // With no target, 420 ticks of rest heal the crack to 0 and the fence is still there.
        TestHost.run("tick 420");
        assertEquals(0, BlockDamage.progress(LEVEL, fence), 1e-6);
        assertEquals(fence(), LEVEL.m_8055_(fence).m_60734_());

        // Stone stops a plain zombie; a raider breaks it.
        Mobs.stone(3112, 64, 1);
        Mobs.stone(3112, 65, 1);
        Zombie raider = Mobs.spawn(EntityType.f_20501_, 3112.5, 64, 0.5);
        // The "e68_raider" flag in the zombie's persistent data is what lets it break stone;
        // within 100 ticks the lower block is gone.
        raider.getPersistentData().m_128379_("e68_raider", true);
        raider.m_6710_(Mobs.spawn(EntityType.f_20501_, 3112.5, 64, 5.5));
        TestHost.run("tick 100");
        assertTrue(LEVEL.m_8055_(new BlockPos(3112, 64, 1)).m_60795_());
    }

    @Test
    void in23_aCrackInOneDimensionLeavesTheSameSpotInAnotherWhole() {
        BlockPos fence = place(fence(), 3116, 1);
        // A second level for the End on the same server, with the same fence position.
        ServerLevel end = new ServerLevel(LEVEL.m_7654_(), Level.f_46430_);
        // A 0.6 hit in the End leaves no crack at that spot in the overworld. A 0.6 hit in the
        // overworld also returns false, and the fence still stands.
        assertFalse(BlockDamage.hit(end, fence, 0.6f));
        assertEquals(0, BlockDamage.progress(LEVEL, fence), 1e-6);
        assertFalse(BlockDamage.hit(LEVEL, fence, 0.6f));
        assertEquals(fence(), LEVEL.m_8055_(fence).m_60734_());
    }
}
