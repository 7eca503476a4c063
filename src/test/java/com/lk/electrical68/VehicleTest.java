/*
 * Puts boats and canoes on water through launch, which builds a small pool, uses the boat item
 * there and returns the spawned entity. The tests then check fuel, riding and the anchor on that
 * entity. Riding starts from an interaction with an empty hand. Each test uses its own spot, 20
 * blocks apart along x, so pools and boats from earlier tests stay out of the search box.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.gear.Anchors;
import com.lk.electrical68.gear.Gear;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.electrical68.vehicle.Canoe;
import com.lk.electrical68.vehicle.MotorBoat;
import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-39 and elB-26: boats and canoes put on water, fuelled and ridden; the anchor holds a boat. */
class VehicleTest {
    @BeforeAll
    static void boot() { TestHost.boot(); }

    /** Dev looks down at a pool of water in front of him and uses the item there. */
    private static <T extends net.minecraft.world.entity.Entity> T launch(BlockPos at, ItemStack item, Class<T> type) {
        // The pool is 3 by 3 water blocks one level below at and 2 to 4 blocks along z; for at
        // (1000, 64, 1000) that is x 999 to 1001, y 63, z 1002 to 1004.
        for (int x = -1; x <= 1; x++) for (int z = 2; z <= 4; z++) set(at.m_7918_(x, -1, z), Blocks.f_49990_);
        hold(at, item);
        // A pitch of 30 degrees tilts the view down onto the pool for the use; it is put back to 0
        // straight after.
        dev().m_146926_(30);
        use();
        dev().m_146926_(0);
        // Returns the first entity of the requested type within 5 blocks of at; get(0) throws when
        // the item spawned nothing, which fails the test.
        return level().m_45976_(type, new AABB(at).m_82400_(5)).get(0);
    }

    @Test
    void elB39_aCoalMotorBoatTakesCoalAndBurnsItUnderWay() {
        BlockPos at = new BlockPos(1000, 64, 1000);
        ItemStack item = stack(ModRegistry.COAL_MOTOR_BOAT_ITEM.get());
        MotorBoat boat = launch(at, item, MotorBoat.class);
        assertTrue(item.m_41619_(), "the item is used up");
        assertEquals(MotorBoat.COAL, boat.kind());
        ItemStack jug = hold(at, stack(ModRegistry.SMALL_FUEL_JUG.get()));
        com.lk.electrical68.item.FuelJugItem.handler(jug).fill(new net.minecraftforge.fluids.FluidStack(
                com.lk.electrical68.device.DeviceBlockEntity.fluidOf("gasoline"), 500), net.minecraftforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        int m = mark();
        // Offering the fuel jug is refused with a coal-only message, and the player is left riding
        // nothing.
        dev().m_36157_(boat, InteractionHand.MAIN_HAND);
        assertTrue(said(m).contains("This boat runs on coal"), said(m));
        assertNull(dev().m_20202_());
        hold(at, new ItemStack(Items.f_42413_, 3));
        // The three-item stack is taken as fuel, and the boat must then report 900.
        dev().m_36157_(boat, InteractionHand.MAIN_HAND);
        assertEquals(900, boat.fuel());
        hold(at, ItemStack.f_41583_);
        dev().m_36157_(boat, InteractionHand.MAIN_HAND);
        assertSame(boat, dev().m_20202_());
        // Setting the player's f_20902_ to 1 for 10 ticks must burn fuel from 900 to 890, one unit
        // a tick.
        dev().f_20902_ = 1;
        TestHost.run("tick 10");
        dev().f_20902_ = 0;
        assertEquals(890, boat.fuel());
        dev().m_8127_();
    }

    @Test
    void elB39_aCanoeGoesOnTheWater() {
        BlockPos at = new BlockPos(1020, 64, 1000);
        Canoe canoe = launch(at, stack(ModRegistry.CANOE_ITEM.get()), Canoe.class);
        // The canoe item launched here must give a canoe whose large() is false.
        assertFalse(canoe.large());
    }

    @Test
    void elB26_theAnchorPinsTheBoatUntilRaised() {
        BlockPos at = new BlockPos(1040, 64, 1000);
        MotorBoat boat = launch(at, stack(ModRegistry.MOTOR_BOAT_ITEM.get()), MotorBoat.class);
        int m = mark();
        hold(at, stack(Gear.BOAT_ANCHOR.get()));
        use();
        // Using the anchor while not in a boat only gives the hint message.
        assertTrue(said(m).contains("Get in a boat to drop the anchor"));
        // The anchor stack is kept, the hand emptied so the interaction puts the player in the
        // boat as in the coal test, and the anchor is then handed back and used from aboard.
        ItemStack anchor = dev().m_21205_();
        hold(at, ItemStack.f_41583_);
        dev().m_36157_(boat, InteractionHand.MAIN_HAND);
        dev().m_21008_(InteractionHand.MAIN_HAND, anchor);
        use();
        assertTrue(Anchors.anchored(boat));
        // Dropping the anchor is also recorded under Anchors.TAG in the boat's persistent data.
        assertTrue(boat.getPersistentData().m_128441_(Anchors.TAG));
        Vec3 was = boat.m_20182_();
        // Moving the boat 3 blocks along x must be undone within one tick, to within 1e-6 of the
        // recorded x.
        boat.m_6034_(was.f_82479_ + 3, was.f_82480_, was.f_82481_);
        TestHost.run("tick 1");
        assertEquals(was.f_82479_, boat.m_20185_(), 1e-6, "pulled back to its anchor");
        // A second use raises the anchor.
        use();
        assertFalse(Anchors.anchored(boat));
        dev().m_8127_();
        hold(at, ItemStack.f_41583_);
    }
}
