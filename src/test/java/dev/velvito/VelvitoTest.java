/*
 * Exercises the velvito mod in the running game through the shared test host: expiry stamps on
 * food and their turn to rot, the shelf-life file, fridges, the food shelf, the drying rack, the
 * fermentation barrel, the big jar and canteen, and tooltips. Block tests put their block on a
 * stone block set at y 63, each at its own x along z 600, and act as the host's one player through
 * use. Time moves either by host ticks or by jumping the day clock with later. cleanUp runs after
 * every test and undoes what the tests share (day clock, open menu, inventory, sneaking, power
 * rule), so each test starts from the same player and level.
 */
package dev.velvito;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.E68Config;
import com.lk.start.TestHost;

import dev.ghen.thirst.foundation.common.capability.IThirst;
import dev.ghen.thirst.foundation.common.capability.ModCapabilities;
import dev.velvito.client.FridgeScreen;
import dev.velvito.drink.BigJarItem;
import dev.velvito.drink.CanteenItem;
import dev.velvito.drink.FermentationBarrelBlockEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VelvitoTest {
    static ServerPlayer p() { return TestHost.player(); }
    static ServerLevel level() { return TestHost.level(); }

    /** The player stands on this block and right-clicks it with the stack. */
    static InteractionResult use(ItemStack stack, BlockPos pos) {
        // The player is put one block up and two blocks along z from pos, beside the block rather
        // than in its space, so a placed block has room and a placer to face.
        p().m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 2.5);
        // The same stack object is put in the hand and passed on, so what the interaction does to
        // it shows on the caller's reference: in sm37 the flesh stack drops from 25 to 5.
        p().m_21008_(InteractionHand.MAIN_HAND, stack);
        // Goes through the player's interaction manager as a real click would, aimed at the
        // block's centre on its top face.
        return p().f_8941_.useItemOn(p(), level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** Places the block item on the ground at x, z and answers where it went. */
    static BlockPos place(ItemStack item, int x, int z) {
        // y 63 is set to stone first, so the item always has a solid top face to go on, whatever
        // the level held there.
        BlockPos ground = new BlockPos(x, 63, z);
        level().m_46597_(ground, Blocks.f_50069_.m_49966_());
        use(item, ground);
        // The block goes on the clicked top face, so its place is one up: for x 600, z 600 the
        // answer is 600, 64, 600.
        return ground.m_7494_();
    }

    static void close() {
        // Both sides are closed: the server's container first, then the client's screen, which
        // opens along with it in these tests.
        p().closeContainer();
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Negative while later has not run in this test; JUnit makes a new instance for each test
     * method, so it starts at -1 every time.
     */
    long dayTime = -1;

    /** Time passes: the day clock moves on (put back after the test). */
    void later(long ticks) {
        // Only the first call saves the clock, so a test that calls later several times (sm35 does
        // three) is still put back to the time before it started.
        if (dayTime < 0) dayTime = level().m_46468_();
        // The day time jumps without any ticks running; the food's stamps are measured against the
        // new time on the next tick.
        level().m_8615_(level().m_46468_() + ticks);
    }

    @AfterEach
    void cleanUp() {
        // Put back only when later moved it; otherwise the clock is left as the ticks made it.
        if (dayTime >= 0) level().m_8615_(dayTime);
        // f_36095_ is the player's own inventory menu; anything else open here is a container a
        // test left open.
        if (p().f_36096_ != p().f_36095_) close();
        p().m_150109_().m_6211_();
        // sm37 leaves the player sneaking.
        p().m_20260_(false);
        // sm35 turns the power rule off; putting it back is what leaves the unwired fridge of the
        // next fridge test uncooled.
        E68Config.REQUIRE_POWER_OTHER_MODS.set(true);
    }

    @Test
    void sm33_foodSpoilsAndAgesMergeBlended() {
        ItemStack beef = new ItemStack(Items.f_42579_, 4);
        // Slot 9 is in the main inventory; the stack comes in with no stamp, and the ticks that
        // follow give it one.
        p().m_150109_().m_6836_(9, beef);
        TestHost.run("tick 20");
        long exp = Velvito.expiry(beef);
        assertTrue(exp > level().m_46468_());
        // A fresher stack dropped on it merges, with the expiry in between.
        ItemStack fresh = new ItemStack(Items.f_42579_, 4);
        // The fresh stack is stamped a full day after the held one, so a blend must land strictly
        // between exp and exp plus one day.
        fresh.m_41784_().m_128356_(Velvito.TAG, exp + Velvito.DAY);
        // An array so the anonymous SlotAccess below can write back what is left on the cursor.
        ItemStack[] carried = {fresh};
        // Finds the menu slot that holds this very beef object, as the event needs the slot that
        // was clicked.
        var slot = p().f_36095_.f_38839_.stream().filter(s -> s.m_7993_() == beef).findFirst().orElseThrow();
        // Posts the event Forge fires when a carried stack is clicked onto a slot; the SlotAccess
        // reads and writes carried[0] as the cursor.
        MinecraftForge.EVENT_BUS.post(new ItemStackedOnOtherEvent(fresh, beef, slot, ClickAction.PRIMARY, p(), new SlotAccess() {
            public ItemStack m_142196_() { return carried[0]; }
            public boolean m_142104_(ItemStack s) { carried[0] = s; return true; }
        }));
        // 4 and 4 merge into the slot, leaving the cursor empty.
        assertEquals(8, beef.m_41613_());
        assertTrue(Velvito.expiry(beef) > exp && Velvito.expiry(beef) < exp + Velvito.DAY);
        assertTrue(carried[0].m_41619_());
        // Its days run out: rot.
        later(3 * Velvito.DAY);
        TestHost.run("tick 20");
        assertSame(ModRegistry.ROT.get(), p().m_150109_().m_8020_(9).m_41720_());
        // Rot keeps the count: all 8 turn at once.
        assertEquals(8, p().m_150109_().m_8020_(9).m_41613_());
        // What has no shelf life is left alone.
        ItemStack stick = new ItemStack(Items.f_42398_);
        p().m_150109_().m_6836_(10, stick);
        TestHost.run("tick 20");
        // -1 means no stamp was given, even after ticks with the stick held.
        assertEquals(-1, Velvito.expiry(stick));
    }

    @Test
    void sm34_shelfLifeFileIsWrittenAndMigrated() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("velvito-shelf-life.json");
        // The file written at load lists beef at 2 days, the same number the tooltip in sm40
        // shows.
        assertTrue(Files.readString(file).contains("\"minecraft:beef\": 2"));
        // The rot item is registered as compostable with a chance of 0.65.
        assertEquals(0.65f, ComposterBlock.f_51914_.getFloat(ModRegistry.ROT.get()), 1e-6);
        String before = Files.readString(file);
        try {
            // An old file: its untouched old default moves on, a retuned value stays, a bad value is skipped.
            Files.writeString(file, "{ \"minecraft:potato\": 51, \"minecraft:beef\": 9 }");
            // Posts the load-complete event again, on velvito's bus alone, which reads the file
            // once more.
            ModList.get().getMods().stream().filter(m -> m.getModId().equals("velvito")).findFirst().orElseThrow().getEventBus().post(new FMLLoadCompleteEvent());
            // The old default 51 is replaced by the current 21; the hand-set 9 for beef stays.
            assertEquals(21, Velvito.shelfLifeDays(new ItemStack(Items.f_42620_)));
            assertEquals(9, Velvito.shelfLifeDays(new ItemStack(Items.f_42579_)));
            // The file is written back marked with the defaults version it now holds.
            assertTrue(Files.readString(file).contains("\"_defaultsVersion\": 3"));
            ShelfLifeConfig.MULTIPLIER.set(0.5);
            // The multiplier scales the days: 9 times 0.5 is 4.5, answered as 5.
            assertEquals(5, Velvito.shelfLifeDays(new ItemStack(Items.f_42579_)));
        } finally {
            // Restores the multiplier, the file and the loaded values, so later tests see the
            // original shelf lives.
            ShelfLifeConfig.MULTIPLIER.set(1.0);
            Files.writeString(file, before);
            ShelfLifeConfig.load();
        }
    }

    @Test
    void sm35_fridgeOpensTicksAndSlowsSpoilage() {
        // Without this the fridge would need wiring to cool.
        E68Config.REQUIRE_POWER_OTHER_MODS.set(false); // the fridge counts as powered
        BlockPos pos = place(new ItemStack(ModRegistry.FRIDGE_ITEMS.get(FridgeTier.FRIDGE).get()), 600, 600);
        assertEquals(Direction.NORTH, level().m_8055_(pos).m_61143_(FridgeBlock.FACING)); // faces the placer
        FridgeBlockEntity fridge = (FridgeBlockEntity) level().m_7702_(pos);
        // The FRIDGE tier holds 10 stacks.
        assertEquals(10, fridge.m_6643_());
        // An empty-hand click opens both the server menu and the client screen, checked next.
        use(ItemStack.f_41583_, pos);
        FridgeMenu menu = assertInstanceOf(FridgeMenu.class, p().f_36096_);
        FridgeScreen screen = assertInstanceOf(FridgeScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals(10, screen.m_6262_().fridgeSlots());
        ItemStack beef = new ItemStack(Items.f_42579_);
        // A stamp a day out gives the beef a known expiry without waiting for ticks to stamp it.
        beef.m_41784_().m_128356_(Velvito.TAG, level().m_46468_() + Velvito.DAY);
        p().m_150109_().m_6836_(9, beef);
        // Menu slot 10 comes right after the fridge's slots 0 to 9; shift-clicking it moves the
        // beef put in inventory slot 9 into fridge slot 0.
        menu.m_150399_(10, 0, ClickType.QUICK_MOVE, p());
        assertSame(Items.f_42579_, fridge.m_8020_(0).m_41720_());
        // The fridge reports cooling after these 40 ticks.
        TestHost.run("tick 40");
        assertTrue(fridge.isCooling());
        long exp = Velvito.expiry(fridge.m_8020_(0));
        // 5 times slower: of each tick that passes, 4/5 is given back.
        long passed = 0;
        for (int i = 0; i < 3; i++) {
            later(1000);
            passed += 1000;
            TestHost.run("tick 1");
        }
        // The 20 ticks of slack cover the ticks that ran before and between the jumps.
        assertEquals(exp + Math.round(passed * 0.8), Velvito.expiry(fridge.m_8020_(0)), 20); // give or take the ticks of one batch
        Minecraft.m_91087_().pressKey(256); // Escape closes the screen, and the menu with it
        Minecraft.m_91087_().releaseKey(256);
        // Broken, it spills what it holds.
        level().m_46597_(pos, Blocks.f_50016_.m_49966_());
        assertFalse(level().m_6249_(null, new net.minecraft.world.phys.AABB(pos).m_82400_(1), e -> e instanceof net.minecraft.world.entity.item.ItemEntity).isEmpty());
    }

    @Test
    void sm35_unpoweredFridgeDoesNotCoolAndCommercialDoorsOpen() {
        // The power rule is back on here, and nothing is wired to this fridge.
        BlockPos pos = place(new ItemStack(ModRegistry.FRIDGE_ITEMS.get(FridgeTier.COMMERCIAL_2).get()), 610, 600);
        assertSame(CommercialFridgeBlock.class, level().m_8055_(pos.m_7494_()).m_60734_().getClass()); // two tall
        FridgeBlockEntity fridge = (FridgeBlockEntity) level().m_7702_(pos);
        ItemStack beef = new ItemStack(Items.f_42579_);
        beef.m_41784_().m_128356_(Velvito.TAG, level().m_46468_() + Velvito.DAY);
        // Put straight into the fridge's slot, so the beef object read below is the one the fridge
        // holds.
        fridge.m_6836_(0, beef);
        // Clicking the upper block opens the lower one's menu and sets its OPEN state.
        use(ItemStack.f_41583_, pos.m_7494_()); // the upper half opens the lower one
        assertInstanceOf(FridgeMenu.class, p().f_36096_);
        assertTrue(level().m_8055_(pos).m_61143_(CommercialFridgeBlock.OPEN));
        TestHost.run("tick 1");
        later(1000);
        long exp = Velvito.expiry(beef);
        TestHost.run("tick 1");
        assertFalse(fridge.isCooling()); // wired to nothing
        // Unpowered, the fridge gives nothing back: the 1000 ticks count in full and the stamp
        // stays as it was.
        assertEquals(exp, Velvito.expiry(fridge.m_8020_(0)));
        Minecraft.m_91087_().pressKey(256); // Escape closes the screen, and the menu with it
        Minecraft.m_91087_().releaseKey(256);
        // Closing the menu clears OPEN again.
        assertFalse(level().m_8055_(pos).m_61143_(CommercialFridgeBlock.OPEN));
    }

    @Test
    void sm36_foodShelfAgesFoodAtHalfSpeed() {
        BlockPos pos = place(new ItemStack(ModRegistry.FOOD_SHELF_ITEM.get()), 620, 600);
        use(ItemStack.f_41583_, pos);
        FridgeMenu menu = assertInstanceOf(FridgeMenu.class, p().f_36096_);
        // The food shelf opens a FridgeMenu with 6 slots.
        assertEquals(6, menu.fridgeSlots());
        FoodShelfBlockEntity shelf = (FoodShelfBlockEntity) level().m_7702_(pos);
        ItemStack beef = new ItemStack(Items.f_42579_);
        beef.m_41784_().m_128356_(Velvito.TAG, level().m_46468_() + Velvito.DAY);
        shelf.m_6836_(0, beef);
        TestHost.run("tick 1");
        long exp = Velvito.expiry(beef);
        later(1000);
        TestHost.run("tick 1");
        // Half speed: of 1000 ticks passed, 500 come back on the stamp, within 2.
        assertEquals(exp + 500, Velvito.expiry(shelf.shown(0)), 2);
    }

    @Test
    void sm37_dryingRackTurnsFleshIntoLeather() {
        BlockPos pos = place(new ItemStack(ModRegistry.DRYING_RACK_ITEM.get()), 630, 600);
        DryingRackBlockEntity rack = (DryingRackBlockEntity) level().m_7702_(pos);
        ItemStack flesh = new ItemStack(Items.f_42583_, 25);
        use(flesh, pos);
        // The rack takes 20 of the 25 flesh and leaves 5 in the hand.
        assertEquals(20, rack.flesh());
        assertEquals(5, flesh.m_41613_());
        assertEquals(InteractionResult.PASS, use(new ItemStack(Items.f_42398_), pos)); // other items pass
        // 6020 ticks leave the drying done.
        TestHost.run("tick 6020");
        assertTrue(rack.hasLeather());
        // An empty-hand click takes the leather into the inventory.
        use(ItemStack.f_41583_, pos);
        assertTrue(p().m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(Items.f_42454_)));
        // Sneaking with an empty hand takes the flesh back.
        use(new ItemStack(Items.f_42583_, 3), pos);
        p().m_20260_(true);
        // Sneaking with an empty hand takes the 3 new flesh back, leaving 0.
        use(ItemStack.f_41583_, pos);
        assertEquals(0, rack.flesh());
    }

    @Test
    void sm38_fermentationBarrelMakesAlcohol() {
        BlockPos pos = place(new ItemStack(ModRegistry.FERMENTATION_BARREL_ITEM.get()), 640, 600);
        FermentationBarrelBlockEntity barrel = (FermentationBarrelBlockEntity) level().m_7702_(pos);
        IFluidHandler tank = barrel.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.UP).orElseThrow(IllegalStateException::new);
        ItemStack wheat = new ItemStack(Items.f_42405_, 20);
        // A potato is turned away, so the mash stays empty.
        use(new ItemStack(Items.f_42620_), pos); // not fermentable: nothing goes in
        assertTrue(barrel.mash().m_41619_());
        use(wheat, pos);
        assertEquals(20, barrel.mash().m_41613_());
        assertFalse(barrel.fermenting()); // no water yet
        // A pipe fills it with water; then it starts.
        assertEquals(5000, tank.fill(new FluidStack(net.minecraft.world.level.material.Fluids.f_76193_, 6000), IFluidHandler.FluidAction.EXECUTE));
        // With mash and water in, an empty-hand click starts the fermenting.
        use(ItemStack.f_41583_, pos);
        assertTrue(barrel.fermenting());
        TestHost.run("tick 18020");
        assertFalse(barrel.fermenting());
        // After 18020 ticks the water has become alcohol, the amount unchanged at 5000.
        assertEquals("Alcohol", FermentationBarrelBlockEntity.name(tank.getFluidInTank(0)).getString());
        assertEquals(5000, tank.getFluidInTank(0).getAmount());
        // A Big Jar takes 1500 mB of it out.
        ItemStack jar = new ItemStack(ModRegistry.BIG_JAR.get());
        use(jar, pos);
        // The jar is read from the main hand, and 1500 mB of the 5000 leaves 3500.
        assertEquals(1500, BigJarItem.contents(p().m_21205_()).getAmount());
        assertEquals(3500, tank.getFluidInTank(0).getAmount());
    }

    @Test
    void sm39_bigJarAndCanteenFillFromWaterAndCanteenIsDrunk() {
        BlockPos water = new BlockPos(650, 63, 600);
        level().m_46597_(water, Blocks.f_49990_.m_49966_());
        // Pitch 90 looks straight down, so using an item aims at the water.
        p().m_7678_(650.5, 64, 600.5, 0, 90); // looking straight down at the water
        ItemStack jar = new ItemStack(ModRegistry.BIG_JAR.get());
        p().m_21008_(InteractionHand.MAIN_HAND, jar);
        p().f_8941_.useItem(p(), level(), jar, InteractionHand.MAIN_HAND);
        // One use takes 1000 mB and removes the source.
        assertEquals(1000, BigJarItem.contents(p().m_21205_()).getAmount());
        assertTrue(level().m_6425_(water).m_76178_()); // the source was scooped up
        // The source is put back for the canteen.
        level().m_46597_(water, Blocks.f_49990_.m_49966_());
        ItemStack canteen = new ItemStack(ModRegistry.COPPER_CANTEEN.get());
        p().m_21008_(InteractionHand.MAIN_HAND, canteen);
        p().f_8941_.useItem(p(), level(), canteen, InteractionHand.MAIN_HAND);
        assertEquals(3, CanteenItem.sips(canteen));
        // Drinking: hold use for 32 ticks, one sip.
        p().m_7678_(650.5, 64, 600.5, 0, -90); // looking up, away from the water
        IThirst thirst = p().getCapability(ModCapabilities.PLAYER_THIRST).orElseThrow(IllegalStateException::new);
        thirst.setThirst(10);
        p().f_8941_.useItem(p(), level(), canteen, InteractionHand.MAIN_HAND);
        // 32 ticks of use take one of the 3 sips.
        TestHost.run("tick 32");
        assertEquals(2, CanteenItem.sips(canteen));
        assertEquals(10 + CanteenItem.HYDRATION, thirst.getThirst(), "the sip went into Thirst's thirst");
        // Thirst goes back to 20 and the water to air, so later tests find neither.
        thirst.setThirst(20);
        level().m_46597_(water, Blocks.f_50016_.m_49966_());
    }

    @Test
    void sm40_shelfLifeTooltips() {
        ItemStack beef = new ItemStack(Items.f_42579_);
        // Each line is read as its translation key followed by its arguments.
        List<String> lines = beef.m_41651_(p(), TooltipFlag.f_256752_).stream().map(c -> c.getString()).toList();
        assertTrue(lines.contains("tooltip.velvito.shelf_life 2"), lines.toString());
        // Stamped against the client level's time: one day plus 5000 ticks shows as 1d 5h.
        beef.m_41784_().m_128356_(Velvito.TAG, Minecraft.m_91087_().f_91073_.m_46468_() + Velvito.DAY + 5000);
        lines = beef.m_41651_(p(), TooltipFlag.f_256752_).stream().map(c -> c.getString()).toList();
        assertTrue(lines.contains("tooltip.velvito.spoils_in 1d 5h"), lines.toString());
        lines = new ItemStack(ModRegistry.FRIDGE_ITEMS.get(FridgeTier.FREEZER).get()).m_41651_(p(), TooltipFlag.f_256752_).stream().map(c -> c.getString()).toList();
        // The freezer holds 15 stacks and slows spoilage 8 times.
        assertTrue(lines.contains("tooltip.velvito.fridge 15 8x slower"), lines.toString());
        assertTrue(lines.contains("tooltip.velvito.fridge_power"));
    }

    @Test
    void sm34_shelfLifeFileThatCantBeReadIsLeftAsItIs() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("velvito-shelf-life.json");
        String before = Files.readString(file);
        try {
            String edited = "{ \"minecraft:beef\": 9, \"minecraft:potato\": \"lots\" }";
            Files.writeString(file, edited);
            // The potato's value is not a number, so the file can't be read as it should be.
            ShelfLifeConfig.load();
            // The load leaves the file exactly as it was written, not rewritten with defaults.
            assertEquals(edited, Files.readString(file));
        } finally {
            Files.writeString(file, before);
            ShelfLifeConfig.load();
        }
    }
}
