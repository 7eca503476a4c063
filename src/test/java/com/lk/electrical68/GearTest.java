/*
 * Drives each gear item through the booted test host against one shared player and level. Each
 * test builds a few blocks at its own x coordinate (500 to 620, stepping 20), puts a stack in hand
 * through the Act helpers, uses it, runs server ticks by command and then checks the resulting
 * entity, effect, fuel, water or wear. Because the player and world are shared, most tests hand
 * back an empty stack at the end so the next one starts bare.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.entity.FuelBarrelEntity;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.gear.Climbing;
import com.lk.electrical68.gear.ConcreteSprinklerItem;
import com.lk.electrical68.gear.Gear;
import com.lk.electrical68.gear.GrappleHook;
import com.lk.electrical68.gear.PowerToolItem;
import com.lk.electrical68.gear.StimDart;
import com.lk.electrical68.item.FuelBarrelItem;
import com.lk.electrical68.item.FuelJugItem;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-21 to elB-28: climbing picks, seats, fuel barrels and jugs, the stim pistol, grappling hook, anchor, power tools and sprinkler. */
class GearTest {
    /**
     * Runs once for the class; every test needs the host booted before it touches registries,
     * dev() or level().
     */
    @BeforeAll
    static void boot() { TestHost.boot(); }

    /**
     * Looks an item up by path in the electrical68 namespace; the hammer drill is fetched this way
     * rather than through a Gear constant.
     */
    private static Item item(String id) { return ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("electrical68", id)); }

    @Test
    void elB21_aPickHoldsTheClimberOnAWallAndWears() {
        // The wall column at x 501 sits right beside the climber's own block at x 500.
        BlockPos wall = new BlockPos(501, 80, 500);
        set(wall, Blocks.f_50069_);
        set(wall.m_7494_(), Blocks.f_50069_);
        ItemStack pick = hold(new BlockPos(500, 80, 500), stack(Gear.CLIMBING_PICK.get()));
        // At x 500.72 the player is 0.28 from the wall face at x 501, which counts as touching it;
        // the later move to x 500.5 puts the player 0.5 away, which Climbing treats as out of
        // reach.
        dev().m_6034_(500.72, 80, 500.5);
        assertTrue(Climbing.climbing(dev()), "what the climb mixin asks");
        // The field starts at 5 so the 30-tick run can show the climb zeroing it while the pick
        // holds the player on the wall.
        dev().f_19789_ = 5;
        TestHost.run("tick 30");
        assertEquals(0, dev().f_19789_);
        // Thirty ticks of climbing leave a wear value of exactly 1.
        assertEquals(1, pick.m_41773_());
        dev().m_6034_(500.5, 80, 500.5);
        assertFalse(Climbing.climbing(dev()), "no wall within reach");
        hold(new BlockPos(500, 80, 500), ItemStack.f_41583_);
    }

    @Test
    void elB22_aSeatOnABedEndsWithTheBed() {
        BlockPos bed = new BlockPos(520, 64, 500);
        set(bed, ModRegistry.MEDICAL_BED.get());
        // The player stands two blocks along z from the bed with an empty hand, so the use acts on
        // the bed itself.
        hold(bed.m_7918_(0, 0, 2), ItemStack.f_41583_);
        useOn(bed, Direction.UP);
        assertInstanceOf(SeatEntity.class, dev().m_20202_());
        SeatEntity seat = (SeatEntity) dev().m_20202_();
        set(bed, Blocks.f_50016_);
        // One tick after the bed block is replaced, the seat must be removed and the player no
        // longer riding.
        TestHost.run("tick 1");
        assertTrue(seat.m_213877_());
        assertNull(dev().m_20202_());
    }

    @Test
    void elB23_barrelPlacedFilledFromAJugPickedUpAndBurst() {
        BlockPos floor = new BlockPos(540, 64, 500);
        set(floor, Blocks.f_50069_);
        hold(floor.m_7918_(0, 1, 2), stack(ModRegistry.FUEL_BARREL_ITEM.get()));
        useOn(floor, Direction.UP);
        // The placed barrel is found as an entity within 2 blocks of the floor block.
        FuelBarrelEntity barrel = level().m_45976_(FuelBarrelEntity.class, new net.minecraft.world.phys.AABB(floor).m_82400_(2)).get(0);
        ItemStack jug = hold(floor.m_7918_(0, 1, 2), stack(ModRegistry.SMALL_FUEL_JUG.get()));
        // The jug is filled straight through its fluid handler with 300 gasoline, so the later
        // transfer has to move exactly that amount.
        FuelJugItem.handler(jug).fill(new net.minecraftforge.fluids.FluidStack(com.lk.electrical68.device.DeviceBlockEntity.fluidOf("gasoline"), 300),
                net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        // Interacting while holding the full jug empties it into the barrel, leaving 300 in the
        // barrel and 0 in the jug.
        dev().m_36157_(barrel, InteractionHand.MAIN_HAND);
        assertEquals(300, barrel.getFuel());
        assertEquals(0, FuelJugItem.amount(jug));
        hold(floor.m_7918_(0, 1, 2), ItemStack.f_41583_);
        // Sneaking with an empty hand picks the barrel up instead; the flag is reset right after
        // so later interactions are not sneaking.
        sneak(true);
        dev().m_36157_(barrel, InteractionHand.MAIN_HAND);
        sneak(false);
        assertTrue(barrel.m_213877_());
        // Scans inventory slots for the barrel item; the loop relies on the pickup having added
        // one.
        int slot = 0;
        while (dev().m_150109_().m_8020_(slot).m_41720_() != ModRegistry.FUEL_BARREL_ITEM.get()) slot++;
        assertEquals(300, FuelBarrelItem.fuel(dev().m_150109_().m_8020_(slot)));
        // That slot is emptied so no barrel is carried into later tests.
        dev().m_150109_().m_6836_(slot, ItemStack.f_41583_);
        // A second barrel, built empty, is spawned above the floor to check the burst case.
        FuelBarrelEntity empty = new FuelBarrelEntity(level(), net.minecraft.world.phys.Vec3.m_82512_(floor.m_7494_()), 0, null, 0);
        level().m_7967_(empty);
        // 25 damage is enough to remove an empty barrel.
        empty.m_6469_(level().m_269111_().m_269264_(), 25);
        assertTrue(empty.m_213877_(), "an empty barrel bursts into an item");
    }

    @Test
    void elB24_stimPistolShootsADartOrStimsItsSneakingHolder() {
        BlockPos at = new BlockPos(560, 64, 500);
        hold(at, stack(Gear.STIM_PISTOL.get()));
        // said(m) is read against this mark, so only text sent after it is checked; it also serves
        // as the failure message.
        int m = mark();
        use();
        assertTrue(said(m).contains("No Stim Darts"), said(m));
        // The two darts go in inventory slot 20 rather than the hand, so the pistol has to find
        // its ammo elsewhere in the inventory.
        dev().m_150109_().m_6836_(20, new ItemStack(Gear.STIM_DART.get(), 2));
        // A sneaking use stims the holder, putting the effect on the player and using one dart.
        sneak(true);
        use();
        sneak(false);
        assertNotNull(dev().m_21124_(MobEffects.f_19605_));
        dev().m_21195_(MobEffects.f_19605_);
        // A plain use fires the second dart; the slot count reaching 0 shows that both uses spent
        // one each.
        use();
        assertEquals(0, dev().m_150109_().m_8020_(20).m_41613_());
        // The fired dart is found near the start point and its hit is called directly on a zombie,
        // so the check does not depend on aim or flight.
        StimDart dart = level().m_45976_(StimDart.class, new net.minecraft.world.phys.AABB(at).m_82400_(3)).get(0);
        Zombie target = new Zombie(EntityType.f_20501_, level());
        target.m_6034_(560.5, 64, 503);
        dart.hit(new EntityHitResult(target));
        assertNotNull(target.m_21124_(MobEffects.f_19605_));
        // A dart that hits is discarded.
        assertTrue(dart.m_213877_());
        hold(at, ItemStack.f_41583_);
    }

    @Test
    void elB25_theHookLatchesOntoABlockAndHoldsItsOwner() {
        BlockPos at = new BlockPos(580, 64, 500);
        set(at.m_7918_(0, 1, 4), Blocks.f_50069_);
        hold(at, stack(Gear.GRAPPLING_HOOK.get()));
        use();
        // A non-null result right after use shows that throwing ties the hook to its owner at
        // once.
        GrappleHook hook = GrappleHook.of(dev());
        assertNotNull(hook);
        // Starting at 3, the field must read 0 once the stuck hook holds the owner.
        dev().f_19789_ = 3;
        TestHost.run("tick 3");
        assertTrue(hook.stuck());
        assertEquals(0, dev().f_19789_);
        hold(at, ItemStack.f_41583_);
        // One tick after the hand is emptied, the owner has no hook.
        TestHost.run("tick 1");
        assertNull(GrappleHook.of(dev()), "let go without the hook in hand");
    }

    @Test
    void elB27_hammerDrillBreaksThreeByThreeAndBurnsFuelPerBlock() {
        BlockPos c = new BlockPos(600, 70, 503);
        // Builds the nine-block 3 by 3 face centred on c in the plane z 503.
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) set(c.m_7918_(x, y, 0), Blocks.f_50069_);
        ItemStack hammer = hold(c.m_7918_(0, -1, -3), stack(item("wood_hammer_drill")));
        PowerToolItem tool = (PowerToolItem) hammer.m_41720_();
        dev().m_6034_(600.5, 69.4, 500.5);
        // One coal in slot 21 is the only fuel; the 20 ticks must take it and fill the drill to
        // PER_COAL.
        dev().m_150109_().m_6836_(21, new ItemStack(Items.f_42413_, 1));
        TestHost.run("tick 20");
        assertEquals(PowerToolItem.PER_COAL, tool.fuel(hammer), "refuelled from the coal carried");
        assertTrue(dev().m_150109_().m_8020_(21).m_41619_());
        // Breaking only the centre as the player must clear all nine blocks.
        dev().f_8941_.m_9280_(c);
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) assertSame(Blocks.f_50016_, block(c.m_7918_(x, y, 0)));
        // One unit of fuel goes per block, so nine blocks take PER_COAL down by 9.
        assertEquals(PowerToolItem.PER_COAL - 9, tool.fuel(hammer));
        hold(c, ItemStack.f_41583_);
    }

    @Test
    void elB28_sprinklerFillsAtWaterThenPutsOutFire() {
        BlockPos at = new BlockPos(620, 70, 500);
        set(at.m_7918_(0, 0, 2), Blocks.f_49990_);
        ItemStack sprinkler = hold(at, stack(Gear.CONCRETE_SPRINKLER.get()));
        // The value 20 holds through both uses and is set back to 0 at the end, so later tests do
        // not inherit it.
        dev().m_146926_(20);
        int m = mark();
        use();
        // A single use at water fills the tank to TANK exactly.
        assertEquals(ConcreteSprinklerItem.TANK, ConcreteSprinklerItem.water(sprinkler), said(m));
        set(at.m_7918_(0, 0, 2), Blocks.f_50016_);
        set(at.m_7918_(0, -1, 3), Blocks.f_50069_);
        set(at.m_7918_(0, 0, 3), Blocks.f_50083_);
        // With the water gone and a fire on a solid base one block further out, the same use now
        // sprays; 8 ticks are enough for it to put the fire out and use some water.
        use();
        TestHost.run("tick 8");
        dev().m_5810_();
        dev().m_146926_(0);
        assertSame(Blocks.f_50016_, block(at.m_7918_(0, 0, 3)));
        assertTrue(ConcreteSprinklerItem.water(sprinkler) < ConcreteSprinklerItem.TANK);
        hold(at, ItemStack.f_41583_);
    }
}
