/*
 * Tests gun wear, the repair kit, gun oil and the corpse broom by posting Forge events and using
 * items through the test player on the level TestHost boots once. A gun here is any item whose tag
 * holds a GunId string, so the handlers under test recognise it by that tag alone. The player,
 * level and config are shared by every test, so each test resets the config values, held items and
 * inventory slots it changed in a finally block. Results are read from the stack's tag, the kit's
 * damage and the newest entry in the player's message list.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.registry.FuelFluids;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.infected68.guns.GunWear;
import com.lk.start.TestHost;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.common.GunShootEvent;

import de.maxhenkel.corpse.entities.CorpseEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;

/** Gun wear and jams on TACZ's stand-in, the repair kit, gun oil, and the corpse broom. */
class GunsTest {
    /**
     * Set once when the class loads; level() boots the host first so that the level exists before
     * any test runs.
     */
    private static final ServerLevel LEVEL = level();

    private static ServerLevel level() {
        TestHost.boot();
        return TestHost.level();
    }

    /** A TACZ gun: any item carrying a GunId. */
    private static ItemStack gun(String id) {
        ItemStack gun = new ItemStack(Items.f_42416_);
        gun.m_41784_().m_128359_("GunId", id);
        return gun;
    }

    /**
     * Reads the newest message the test player received; with an empty list the get(-1) throws, so
     * callers use it only after an action that sends a message.
     */
    private static String lastMessage() {
        var m = TestHost.player().messages;
        return m.get(m.size() - 1).getString();
    }

    /**
     * Returns what the Forge bus post returns, which is whether the event was cancelled, so true
     * means the trigger pull was blocked.
     */
    private static boolean shoot(ItemStack gun, LogicalSide side) {
        return MinecraftForge.EVENT_BUS.post(new GunShootEvent(TestHost.player(), gun, side));
    }

    /**
     * Posts one server-side GunFireEvent per round, so rounds is the number of shots the wear
     * handler counts.
     */
    private static void fire(ItemStack gun, int rounds) {
        for (int i = 0; i < rounds; i++) MinecraftForge.EVENT_BUS.post(new GunFireEvent(TestHost.player(), gun, LogicalSide.SERVER));
    }

    @Test
    void in14_firedRoundsWearAGunThatJamsWhenWornAndWontFireWornOut() {
        ServerPlayer p = TestHost.player();
        ItemStack gun = gun("tacz:minigun");
        // Worked number: the minigun's full durability is 2000 at multiplier 1.0 (see the tooltip
        // test), so 0.01 gives the MAX of 20 asserted below. Both jam chances at 1.0 make every
        // jam check on a worn gun succeed, which keeps the test deterministic.
        InfectedConfig.DURABILITY_MULTIPLIER.set(0.01);
        InfectedConfig.JAM_CHANCE_START.set(1.0);
        InfectedConfig.JAM_CHANCE_END.set(1.0);
        try {
            fire(gun, 14);
            CompoundTag t = gun.m_41783_();
            assertEquals(14, t.m_128451_(GunWear.WEAR));
            assertEquals(20, t.m_128451_(GunWear.MAX));
            assertTrue(t.m_128441_(GunWear.SEED));
            // Round 15 of 20 crosses into the worn range and sends the worn notice.
            fire(gun, 1);
            assertEquals("message.infected68.gun.worn", lastMessage());
            // A quarter left: the pull jams, the server records it and the chamber clears in 2 s.
            assertTrue(shoot(gun, LogicalSide.SERVER));
            // JAM_AT keeps the wear at which the jam happened, and JAM_UNTIL keeps the game time
            // it ends; 40 ticks is the 2 s above at 20 ticks per second.
            assertEquals(15, t.m_128451_(GunWear.JAM_AT));
            assertEquals(LEVEL.m_46467_() + 40, t.m_128454_(GunWear.JAM_UNTIL));
            // The client-side pull is cancelled too while the jam lasts.
            assertTrue(shoot(gun, LogicalSide.CLIENT));
            assertEquals("message.infected68.gun.jammed", lastMessage());
            // Running 40 ticks reaches JAM_UNTIL, so jammed(gun, now) reports false from here on.
            TestHost.run("tick 40");
            assertFalse(GunWear.jammed(gun, LEVEL.m_46467_()));
            // Creative players take no wear.
            p.m_143403_(GameType.CREATIVE);
            fire(gun, 3);
            assertEquals(15, t.m_128451_(GunWear.WEAR));
            p.m_143403_(GameType.SURVIVAL);
            // Five survival rounds raise wear from 15 to 20, the MAX, which sends the worn-out
            // notice; the next server pull is cancelled.
            fire(gun, 5);
            assertEquals("message.infected68.gun.worn_out", lastMessage());
            assertTrue(shoot(gun, LogicalSide.SERVER));
            // A bow of the archery pack is flagged broken instead.
            ItemStack bow = gun("archery68:crude_bow");
            // Wear starts at 249 so that a single fired round is enough for the handler to set
            // Broken68.
            bow.m_41784_().m_128405_(GunWear.WEAR, 249);
            fire(bow, 1);
            assertTrue(bow.m_41783_().m_128471_("Broken68"));
        } finally {
            // Config values live for the whole run, so they go back to the values other tests run
            // with even when an assertion fails.
            p.m_143403_(GameType.SURVIVAL);
            InfectedConfig.DURABILITY_MULTIPLIER.set(1.0);
            InfectedConfig.JAM_CHANCE_START.set(0.03);
            InfectedConfig.JAM_CHANCE_END.set(0.25);
        }
    }

    @Test
    void in15_theRepairKitWorksAGunHeldInTheOtherHandOrClickedInItsSlot() {
        ServerPlayer p = TestHost.player();
        ItemStack kit = new ItemStack(InfectedEntities.GUN_REPAIR_KIT.get());
        ItemStack gun = gun("tacz:minigun");
        try {
            // Nothing to work on: no gun, then a fine gun.
            p.m_21008_(InteractionHand.MAIN_HAND, kit);
            p.f_8941_.useItem(p, LEVEL, kit, InteractionHand.MAIN_HAND);
            // With no gun in the off hand, and then with an unworn gun there, the kit's use never
            // starts.
            assertFalse(p.m_6117_());
            p.m_21008_(InteractionHand.OFF_HAND, gun);
            p.f_8941_.useItem(p, LEVEL, kit, InteractionHand.MAIN_HAND);
            assertFalse(p.m_6117_());
            // Wear 1000 and a jam far in the future give the kit something to fix.
            gun.m_41784_().m_128405_(GunWear.WEAR, 1000);
            gun.m_41784_().m_128356_(GunWear.JAM_UNTIL, LEVEL.m_46467_() + 999);
            p.f_8941_.useItem(p, LEVEL, kit, InteractionHand.MAIN_HAND);
            assertTrue(p.m_6117_());
            // 40 ticks let the use finish. One use removes 800 wear (1000 becomes 200), clears the
            // jam and puts one point of damage on the kit; the message reports 2000 - 200 = 1800
            // of 2000 left.
            TestHost.run("tick 40");
            assertEquals(1000 - 800, GunWear.wear(gun));
            assertEquals(0, GunWear.jamUntil(gun));
            assertEquals(1, kit.m_41773_());
            assertEquals("message.infected68.kit.done 1800 2000", lastMessage());
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            // On the cursor, right-clicked onto the gun's slot: its fifth use spends it.
            kit.m_41721_(4);
            p.m_150109_().m_6836_(20, kit);
            p.m_150109_().m_6836_(21, gun);
            // PICKUP with button 0 (left click) lifts the kit onto the cursor; button 1 (right
            // click) on the gun's slot applies it there.
            p.f_36095_.m_150399_(11, 0, ClickType.PICKUP, p);
            p.f_36095_.m_150399_(12, 1, ClickType.PICKUP, p);
            // The 200 wear left over is less than one use's 800, so it ends at 0 instead of going
            // negative.
            assertEquals(0, GunWear.wear(gun));
            // The spent kit leaves the cursor empty and the gun stays in its own slot.
            assertTrue(p.f_36095_.m_142621_().m_41619_());
            assertEquals(gun, p.m_150109_().m_8020_(21));
        } finally {
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            p.m_150109_().m_6836_(20, ItemStack.f_41583_);
            p.m_150109_().m_6836_(21, ItemStack.f_41583_);
        }
    }

    @Test
    void in16_anEmptyBottleFillsWithGunOilFromATankHoldingCrudeOil() {
        ServerPlayer p = TestHost.player();
        BlockPos at = new BlockPos(27000, 64, 0);
        // Places a small tank and fills it through its fluid capability with 15 mB of crude oil.
        LEVEL.m_46597_(at, ModRegistry.DEVICE_BLOCKS.get(DeviceType.SMALL_TANK).get().m_49966_());
        IFluidHandler tank = LEVEL.m_7702_(at).getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null);
        tank.fill(new FluidStack(FuelFluids.CRUDE.get(), 15), IFluidHandler.FluidAction.EXECUTE);
        ItemStack bottles = new ItemStack(InfectedEntities.EMPTY_GUN_OIL_BOTTLE.get(), 2);
        p.m_21008_(InteractionHand.MAIN_HAND, bottles);
        try {
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(at), Direction.UP, at, false);
            // One bottle uses 10 mB: the tank goes from 15 to 5, the stack of 2 drops to 1 and a
            // gun oil item is added to the inventory.
            p.f_8941_.useItemOn(p, LEVEL, bottles, InteractionHand.MAIN_HAND, hit);
            assertEquals(1, bottles.m_41613_());
            assertEquals(5, tank.getFluidInTank(0).getAmount());
            assertTrue(p.m_150109_().f_35974_.stream().anyMatch(i -> i.m_150930_(InfectedEntities.GUN_OIL.get())));
            // 5 mB left is not enough.
            p.f_8941_.useItemOn(p, LEVEL, bottles, InteractionHand.MAIN_HAND, hit);
            assertEquals(1, bottles.m_41613_());
            assertEquals("Needs at least 10 mB of crude oil in it", lastMessage());
        } finally {
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // Removes every gun oil item so that later tests start without one.
            for (int i = 0; i < p.m_150109_().m_6643_(); i++)
                if (p.m_150109_().m_8020_(i).m_150930_(InfectedEntities.GUN_OIL.get())) p.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
    }

    @Test
    void in17_theCorpseBroomSweepsAwayOnlyEmptyCorpses() {
        ServerPlayer p = TestHost.player();
        ItemStack broom = new ItemStack(InfectedEntities.CORPSE_BROOM.get());
        // Three corpses: one holding an item, one with no items, and one whose only stack is
        // empty; the third counts as empty.
        CorpseEntity full = new CorpseEntity(LEVEL, List.of(new ItemStack(Items.f_42416_)));
        CorpseEntity empty = new CorpseEntity(LEVEL, List.of());
        CorpseEntity hit = new CorpseEntity(LEVEL, List.of(ItemStack.f_41583_));
        for (CorpseEntity c : List.of(full, empty, hit)) {
            c.m_6034_(27010, 64, 0);
            LEVEL.m_7967_(c);
        }
        p.m_21008_(InteractionHand.MAIN_HAND, broom);
        try {
            // A right click on the corpse that holds an item isn't cancelled and leaves it in the
            // world; on the empty corpse the event is cancelled and the corpse is removed.
            assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, full)));
            assertFalse(full.m_213877_());
            assertEquals("There's still stuff in this corpse: empty it first", lastMessage());
            assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, empty)));
            assertTrue(empty.m_213877_());
            // An attack sweeps as well, and the list holding only an empty stack counts as empty.
            assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, hit)));
            assertTrue(hit.m_213877_());
            // Each sweep costs one point of durability: two sweeps give damage 2.
            assertEquals(2, broom.m_41773_());
            // Anything but a corpse is left to the normal handling.
            var zombie = Mobs.spawn(EntityType.f_20501_, 27012.5, 64, 0.5);
            // Attacking a zombie with the broom isn't cancelled.
            assertFalse(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, zombie)));
        } finally {
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
