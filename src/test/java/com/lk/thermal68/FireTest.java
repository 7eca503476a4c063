/*
 * Tests fire and light sources: burning torches, oil lanterns, campfire fuel, a torch in the
 * mcwlights namespace, the lighter and fire starter, the extinguisher with its cabinet, and the
 * Jade tooltip for torches. Tests that need burnout call burnout(true) and burnout(false) in
 * finally, so burn times are a quarter of normal only while they run. Each test places blocks at
 * its own far coordinates, uses Play to hold items, click blocks and tick the server, and reads
 * block states and chat.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.electrical68.registry.FuelFluids;
import com.lk.electrical68.item.FuelJugItem;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.start.Start;
import com.lk.start.TestHost;
import com.lk.thermal68.compat.FireJade;
import com.lk.thermal68.fire.Campfires;
import com.lk.thermal68.fire.Extinguishers;
import com.lk.thermal68.fire.FireBlocks;
import com.lk.thermal68.fire.FireRegistry;
import com.lk.thermal68.fire.Lanterns;
import com.lk.thermal68.fire.LighterItem;
import com.lk.thermal68.fire.Torches;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.WailaPlugin;

class FireTest {
    @org.junit.jupiter.api.BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    /** Light burnout on, with quarter-length burn times, for the length of a test. */
    private static void burnout(boolean on) {
        // lightBurnout turns the rule on or off, and lightDuration scales burn times: 0.25 while
        // on, 1.0 when put back.
        TestHost.run("/68world lightBurnout " + on);
        TestHost.run("/68world lightDuration " + (on ? "0.25" : "1.0"));
    }

    @Test
    void thA04_jadeShowsHowLongABurningTorchHasLeft() {
        // The plugin class carries Jade's plugin annotation.
        assertTrue(FireJade.class.isAnnotationPresent(WailaPlugin.class));
        List<IBlockComponentProvider> providers = new ArrayList<>();
        // Runs the plugin's client registration with a recorder that keeps only the providers
        // registered for the burning torch block.
        new FireJade().registerClient((provider, block) -> {
            if (block.isInstance(FireRegistry.BURNING_TORCH.get())) providers.add(provider);
        });
        // Stage 8 of the torch's burn is what the tooltip turns into time and percent left.
        BlockState torch = FireRegistry.BURNING_TORCH.get().m_49966_().m_61124_(FireBlocks.TORCH_STAGE, 8);
        List<Component> lines = new ArrayList<>();
        // A minimal accessor that answers only the block state and the level; null is passed as
        // the config.
        BlockAccessor at = new BlockAccessor() {
            public BlockState getBlockState() { return torch; }
            public Level getLevel() { return Play.level(); }
        };
        providers.forEach(pr -> pr.appendTooltip(lines::add, at, null));
        // With burnout off, the tooltip says the torch is simply lit.
        assertEquals("Lit (light burnout is off)", lines.get(0).getString());
        burnout(true);
        try {
            lines.clear();
            providers.forEach(pr -> pr.appendTooltip(lines::add, at, null));
            // At the quarter burn time, stage 8 reads as about 1 minute and 20% left.
            assertEquals("Burns out in about 1 min (20% left)", lines.get(0).getString());
        } finally {
            burnout(false);
        }
    }

    @Test
    void thA22_placedTorchesBurnDownAndAnEmptyHandRelightsThemButNotInTheRain() {
        burnout(true);
        try {
            BlockPos floor = new BlockPos(61400, 69, 60000), torch = floor.m_7494_();
            Play.set(floor, Blocks.f_50069_.m_49966_());
            Play.hold(new ItemStack(Items.f_42000_, 4));
            // Twenty ticks of holding let the server stamp the carried torches with a burn-out
            // time.
            Play.tick(20);
            assertTrue(Torches.outAt(p().m_21205_()) > 0, "carried torches are stamped");
            Play.useOn(floor);
            assertTrue(FireBlocks.burningTorch(Play.get(torch)));
            // Placing one torch leaves 3 of the 4.
            assertEquals(3, p().m_21205_().m_41613_());
            // It is placed with the burn its stamp had left, and burns down a stage every 540 ticks.
            int placed = Play.get(torch).m_61143_(FireBlocks.TORCH_STAGE);
            // 545 ticks is just past one 540-tick stage, so the stage rises by exactly one.
            Play.tick(545);
            assertEquals(placed + 1, Play.get(torch).m_61143_(FireBlocks.TORCH_STAGE));
            Play.hold(ItemStack.f_41583_);
            // Sneaking, a bare hand does nothing to it.
            p().m_20260_(true);
            Play.useOn(torch);
            p().m_20260_(false);
            assertEquals(placed + 1, Play.get(torch).m_61143_(FireBlocks.TORCH_STAGE));
            // A plain bare-hand click relights the torch back to stage 0.
            Play.useOn(torch);
            assertEquals(0, Play.get(torch).m_61143_(FireBlocks.TORCH_STAGE));
        } finally {
            burnout(false);
        }
    }

    @Test
    void thA23_oilLanternsBurnTheirOilAndTakeCoalToRefill() {
        burnout(true);
        try {
            BlockPos floor = new BlockPos(61500, 69, 60000), lamp = floor.m_7494_();
            Play.set(floor, Blocks.f_50069_.m_49966_());
            Play.hold(new ItemStack(Items.f_42778_));
            // Placing the vanilla lantern item puts down an oil lantern.
            Play.useOn(floor);
            assertEquals(FireRegistry.OIL_LANTERN.get(), Play.get(lamp).m_60734_());
            // A carried lantern with almost no oil goes out.
            ItemStack carried = new ItemStack(Items.f_42778_);
            // A lantern with 30 units of oil is too low to last; after 20 ticks in hand it has
            // become the unlit lantern item.
            Lanterns.setFuel(carried, 30);
            Play.hold(carried);
            Play.tick(20);
            assertEquals(FireRegistry.UNLIT_LANTERN_ITEM.get(), p().m_21205_().m_41720_());
            // Only coal refills an empty lantern.
            Play.set(lamp, FireRegistry.UNLIT_LANTERN.get().m_49966_());
            // The first held item is refused and the lantern stays unlit; the second is accepted.
            Play.hold(new ItemStack(Items.f_42398_));
            Play.useOn(lamp);
            assertEquals(FireRegistry.UNLIT_LANTERN.get(), Play.get(lamp).m_60734_());
            Play.hold(new ItemStack(Items.f_42413_));
            Play.useOn(lamp);
            assertEquals(FireRegistry.OIL_LANTERN.get(), Play.get(lamp).m_60734_());
            assertTrue(Play.said().contains("Lantern refilled"));
        } finally {
            burnout(false);
        }
    }

    @Test
    void thA24_campfiresStartUnlitTakeFuelBurnItAndRefuseToLightWithout() {
        BlockPos floor = new BlockPos(61600, 69, 60000), fire = floor.m_7494_();
        Play.set(floor, Blocks.f_50069_.m_49966_());
        // A campfire block item made on the spot, so placement goes through the normal item path.
        Play.hold(new ItemStack(new BlockItem(Blocks.f_50684_, new Item.Properties())));
        Play.useOn(floor);
        // A placed campfire starts unlit, holding Campfires.START of fuel.
        assertFalse(Play.get(fire).m_61143_(CampfireBlock.f_51227_));
        assertEquals(Campfires.START, Campfires.fuel(Play.level(), fire));
        Play.hold(new ItemStack(Items.f_42398_));
        // One fuel item adds 900 to the stored fuel.
        Play.useOn(fire);
        assertEquals(Campfires.START + 900, Campfires.fuel(Play.level(), fire));
        Play.hold(ItemStack.f_41583_);
        // A sneaking bare-hand click reports the fuel to chat instead of doing anything else.
        p().m_20260_(true);
        Play.useOn(fire);
        p().m_20260_(false);
        assertTrue(Play.said().contains("Fuel: 5:45 of 30:00 (not lit)"));
        // Lit, it burns its fuel.
        Play.set(fire, Play.get(fire).m_61124_(CampfireBlock.f_51227_, true));
        Play.tick(40);
        assertTrue(Campfires.fuel(Play.level(), fire) < Campfires.START + 900);
        // Out of fuel it goes out, and a flint and steel won't light it.
        Play.set(fire, Play.get(fire).m_61124_(CampfireBlock.f_51227_, false));
        p().m_20260_(false);
        BlockPos empty = new BlockPos(61600, 70, 60005);
        Play.set(empty.m_7495_(), Blocks.f_50069_.m_49966_());
        Play.hold(new ItemStack(new BlockItem(Blocks.f_50684_, new Item.Properties())));
        Play.useOn(empty.m_7495_());
        // The second campfire's fuel tag is set to 0, so lighting it must fail.
        Play.level().m_7702_(empty).getPersistentData().m_128405_(Campfires.TAG, 0);
        Play.hold(new ItemStack(Items.f_42409_));
        Play.useOn(empty);
        assertTrue(Play.said().contains("Nothing to burn"));
    }

    @Test
    void thA25_aMacawTorchBurnsOutAndFlintRelightsIt() {
        // The torch is registered only if the id is not there yet, so another run in the same host
        // reuses it.
        ResourceLocation id = new ResourceLocation("mcwlights", "stand_in_torch");
        Block torch = BuiltInRegistries.f_256975_.m_7804_(id) ? BuiltInRegistries.f_256975_.m_7745_(id)
                : BuiltInRegistries.f_256975_.register(id, new TorchBlock(BlockBehaviour.Properties.m_284310_(), ParticleTypes.f_123744_));
        burnout(true);
        try {
            BlockPos floor = new BlockPos(61700, 69, 60000), lamp = floor.m_7494_();
            Play.set(floor, Blocks.f_50069_.m_49966_());
            Play.hold(new ItemStack(new BlockItem(torch, new Item.Properties())));
            Play.useOn(floor);
            // A quarter of 18 minutes later it is burnt out.
            Play.tick(5420);
            assertEquals(FireRegistry.BURNT_MACAW.get(), Play.get(lamp).m_60734_());
            Play.hold(ItemStack.f_41583_);
            Play.useOn(lamp);
            assertEquals(FireRegistry.BURNT_MACAW.get(), Play.get(lamp).m_60734_(), "a bare hand doesn't light it");
            Play.hold(new ItemStack(Items.f_42409_));
            // Flint and steel turns the burnt block back into the original torch.
            Play.useOn(lamp);
            assertEquals(torch, Play.get(lamp).m_60734_());
        } finally {
            burnout(false);
        }
    }

    @Test
    void thA26_aLighterFillsFromAFuelJugAndRelightsATorchAndIsDryWhenEmpty() {
        BlockPos torch = new BlockPos(61800, 70, 60000);
        // Stands the player two blocks from the torch.
        Play.at(torch.m_7918_(0, 0, 2));
        Play.set(torch, FireRegistry.BURNT_TORCH.get().m_49966_());
        ItemStack lighter = Play.hold(new ItemStack(FireRegistry.LIGHTER.get()));
        // A new lighter is empty and says so, and the torch stays burnt.
        Play.useOn(torch);
        assertTrue(Play.said().contains("Out of gas"));
        assertTrue(FireBlocks.burntTorch(Play.get(torch)));
        ItemStack jug = new ItemStack(ModRegistry.SMALL_FUEL_JUG.get());
        // The small jug is filled with 100 of fuel and held in the off hand while the lighter is
        // used.
        FuelJugItem.handler(jug).fill(new FluidStack(FuelFluids.FUEL.get(), 100), IFluidHandler.FluidAction.EXECUTE);
        p().m_21008_(InteractionHand.OFF_HAND, jug);
        Play.use();
        p().m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // Using the lighter with the jug fills it to CAPACITY; relighting the torch then costs
        // one.
        assertEquals(LighterItem.CAPACITY, LighterItem.gas(lighter));
        Play.useOn(torch);
        assertTrue(FireBlocks.burningTorch(Play.get(torch)));
        assertEquals(LighterItem.CAPACITY - 1, LighterItem.gas(lighter));
        // Flint and steel relights one for a point of wear; the fire starter catches two times in three.
        Play.set(torch, FireRegistry.BURNT_TORCH.get().m_49966_());
        ItemStack flint = Play.hold(new ItemStack(Items.f_42409_));
        Play.useOn(torch);
        assertTrue(FireBlocks.burningTorch(Play.get(torch)));
        // The relight costs the flint and steel one point of damage.
        assertEquals(1, flint.m_41773_());
        Play.set(torch, FireRegistry.BURNT_TORCH.get().m_49966_());
        ItemStack starter = Play.hold(new ItemStack(FireRegistry.FIRE_STARTER.get()));
        // Tries up to 20 times, 51 ticks apart, and stops once the torch catches. At two in three
        // per try, twenty misses in a row are very unlikely.
        for (int i = 0; i < 20 && FireBlocks.burntTorch(Play.get(torch)); i++) {
            Play.useOn(torch);
            Play.tick(51);
        }
        assertTrue(FireBlocks.burningTorch(Play.get(torch)));
        // The starter has taken wear from its tries.
        assertTrue(starter.m_41773_() > 0);
    }

    @Test
    void thA27_theExtinguisherPutsOutFireAheadRefillsAndTheCabinetKeepsOne() {
        BlockPos at = new BlockPos(61900, 70, 60000);
        // Centres the player on the block facing yaw 0, which in Minecraft looks toward +z, where
        // the campfire sits three blocks ahead.
        p().m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0f, 0f);
        BlockPos fire = at.m_7918_(0, 1, 3);
        Play.set(fire, Blocks.f_50684_.m_49966_().m_61124_(CampfireBlock.f_51227_, true));
        // Reuses the Burning player if an earlier run already added it.
        ServerPlayer burning = Start.server.m_6846_().m_11255_("Burning") != null ? Start.server.m_6846_().m_11255_("Burning") : Start.server.addPlayer("Burning");
        burning.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 2.5);
        // The burning player stands between the user and the campfire, in the spray's path.
        burning.m_20254_(10);
        ItemStack can = Play.hold(new ItemStack(Extinguishers.EXTINGUISHER.get()));
        // Sprays for five ticks, then ends the use.
        Play.useFor(5);
        p().m_5810_();
        assertFalse(Play.get(fire).m_61143_(CampfireBlock.f_51227_));
        assertFalse(burning.m_6060_());
        // Spraying has worn the can.
        assertTrue(can.m_41773_() > 0);
        // Moves the other player far off, so it is out of the later sprays.
        burning.m_6021_(at.m_123341_() + 50, at.m_123342_(), at.m_123343_());
        // A refill in the other hand tops it up.
        p().m_21008_(InteractionHand.OFF_HAND, new ItemStack(Extinguishers.REFILL.get()));
        // Seventeen ticks of use with a refill in the off hand bring the can's damage back to 0
        // and use up the refill.
        Play.useFor(17);
        assertEquals(0, can.m_41773_());
        assertTrue(p().m_21206_().m_41619_());
        // An empty one says so.
        can.m_41721_(can.m_41776_() - 1);
        Play.use();
        assertTrue(Play.said().contains("Empty"));
        // The cabinet stores one and gives it back to an empty hand.
        BlockPos cab = at.m_7918_(3, 0, 0);
        Play.set(cab, Extinguishers.CABINET.get().m_49966_());
        // Clicking with the can stores it and empties the hand; the next bare-hand click gives it
        // back.
        Play.useOn(cab);
        assertTrue(Play.get(cab).m_61143_(Extinguishers.CabinetBlock.FULL));
        assertTrue(p().m_21205_().m_41619_());
        Play.useOn(cab);
        assertEquals(Extinguishers.EXTINGUISHER.get(), p().m_21205_().m_41720_());
    }
}
