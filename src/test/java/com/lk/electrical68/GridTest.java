/*
 * Checks the electrical grid end to end through the E68 helpers. Devices are placed at their own
 * coordinates, wired port to port (ports numbered from 0) and ticked, and then their power flags,
 * input and output arrays, the wires in GridData and the client's wire copy are asserted. Some
 * tests also work through the client: they open a DeviceScreen, type into its boxes, press buttons
 * and send packets, or act as a rival player to check ownership. The one shared setting a test
 * changes is put back in a finally block.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.client.ClientAccess;
import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.item.WireItem;
import com.lk.electrical68.screen.DeviceScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GridTest {
    @BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    /** Types into the open screen's box of this label. */
    private static void type(String label, String text) {
        // Sets the text of every EditBox on the open screen whose message equals label; a label
        // that is not found changes nothing.
        for (var w : Minecraft.m_91087_().f_91080_.m_6702_())
            if (w instanceof EditBox box && box.m_6035_().getString().equals(label)) box.m_94144_(text);
    }

    /**
     * Reads the block's ACTIVE property at p, which is the lit state a device shows in the world.
     */
    private static boolean lit(BlockPos p) { return E68.level().m_8055_(p).m_61143_(DeviceBlock.ACTIVE); }

    @Test
    void elA05_generatorLightsWiredLampAndBrokenWiresDrop() {
        BlockPos g = new BlockPos(2000, 64, 0), l = new BlockPos(2003, 64, 0);
        E68.place(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity lamp = E68.place(DeviceType.CAGE_LAMP, l);
        E68.link(g, 0, l, 0);
        // 21 ticks let the grid settle; after that the lamp reads 100 in and 99 out.
        E68.tick(21);
        assertTrue(lamp.isPowered());
        assertTrue(lit(l));
        assertEquals(100, lamp.inputs()[0]);
        assertEquals(99, lamp.outputs()[0]);
        // The generator goes: the wire breaks and drops as an item; the lamp loses power.
        E68.level().m_7471_(g, false);
        // Three ticks are enough for the break to reach both ends: no wires are listed at the
        // lamp, the lamp is unpowered and a dropped item lies within 2 blocks of where the
        // generator stood.
        E68.tick(3);
        assertTrue(GridData.get(E68.level()).wiresAt(l).isEmpty());
        assertFalse(lamp.isPowered());
        assertFalse(E68.level().m_45976_(ItemEntity.class, new AABB(g).m_82400_(2)).isEmpty());
    }

    @Test
    void elA05_wireCapacityLimitsWhatOneWireCarries() {
        BlockPos g = new BlockPos(2000, 64, 10), b = new BlockPos(2003, 64, 10);
        E68.place(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity branch = E68.place(DeviceType.BRANCH, b);
        E68.link(g, 0, b, 0);
        // Capping each wire at 60 makes the branch read 60 instead of 100; the finally restores
        // 1000 even if the assert fails, so later tests are not capped.
        E68Config.WIRE_CAPACITY.set(60);
        try {
            E68.tick(21);
            assertEquals(60, branch.inputs()[0]);
        } finally {
            E68Config.WIRE_CAPACITY.set(1000);
        }
    }

    @Test
    void elA06_deviceScreenRenamesAndSetsFieldsForTheOwnerOnly() {
        BlockPos g = new BlockPos(2000, 64, 20);
        DeviceBlockEntity gen = E68.place(DeviceType.TEST_GENERATOR, g);
        // The player stands 2 blocks along x from the generator and clicks it, which must open a
        // DeviceScreen for that position.
        E68.stand(E68.dev(), g.m_7918_(2, 0, 0));
        E68.click(g, false);
        Minecraft mc = Minecraft.m_91087_();
        assertTrue(mc.f_91080_ instanceof DeviceScreen s && s.pos().equals(g));
        type("Name", "North gen");
        E68.press("Rename");
        assertEquals("North gen", gen.getCustomName());
        // Asking for 250000 yields 100_000 after ticking, so the output field is clamped.
        type("Output (rW)", "250000");
        E68.press("Set");
        E68.tick(21);
        assertEquals(100_000, gen.getProduction());

        BlockPos r = new BlockPos(2000, 64, 24);
        // The timer is placed by the rival, so the screen the dev player opens offers no Name box.
        E68.asRival(p -> E68.place(p, DeviceType.TIMER, r, Direction.UP));
        E68.click(r, false);
        assertFalse(mc.f_91080_.m_6702_().stream().anyMatch(w -> w instanceof EditBox b && b.m_6035_().getString().equals("Name")));
        // The current message count is kept so told checks only the reply to this hand-built
        // rename packet, which is refused with not_owner and leaves the name empty.
        int seen = E68.dev().messages.size();
        net.minecraft.nbt.CompoundTag args = new net.minecraft.nbt.CompoundTag();
        args.m_128359_("text", "Mine now");
        com.lk.electrical68.network.E68Network.sendToServer(new com.lk.electrical68.network.ActionPacket(r, "rename", args));
        assertTrue(E68.told(E68.dev(), seen).contains("not_owner"));
        assertEquals("", E68.at(r).getCustomName());
        mc.m_91152_(null);
    }

    @Test
    void elA07_switchesAndButtonsGateTheLamp() {
        BlockPos g = new BlockPos(2000, 64, 30), s = new BlockPos(2003, 64, 30), l = new BlockPos(2006, 64, 30);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.ELECTRICAL_SWITCH, s);
        DeviceBlockEntity lamp = E68.place(DeviceType.CAGE_LAMP, l);
        // The generator feeds the switch's port 0 and the switch's port 1 feeds the lamp; the
        // switch starts open, so the lamp stays dark until the click.
        E68.link(g, 0, s, 0);
        E68.link(s, 1, l, 0);
        E68.tick(21);
        assertFalse(lamp.isPowered());
        E68.click(s, false);
        E68.tick(3);
        assertTrue(lamp.isPowered());

        BlockPos b = new BlockPos(2009, 64, 30), l2 = new BlockPos(2012, 64, 30);
        E68.place(DeviceType.PUSH_BUTTON, b);
        DeviceBlockEntity lamp2 = E68.place(DeviceType.CAGE_LAMP, l2);
        // The button hangs off the first lamp's port 1, so it only has power while the switch is
        // closed.
        E68.link(l, 1, b, 0);
        E68.link(b, 1, l2, 0);
        E68.click(b, false);
        E68.tick(3);
        assertTrue(lamp2.isPowered());
        // 60 more ticks end the button's pulse and the second lamp goes dark.
        E68.tick(60);
        assertFalse(lamp2.isPowered());
    }

    @Test
    void elA07_generatorSwitchCutsGeneratorsAndGatesFollowTheirRule() {
        BlockPos sw = new BlockPos(2000, 64, 40), g = new BlockPos(2003, 64, 40), and = new BlockPos(2006, 64, 40);
        E68.place(DeviceType.GENERATOR_SWITCH, sw);
        DeviceBlockEntity gen = E68.place(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity gate = E68.place(DeviceType.AND_GATE, and);
        // The switch feeds the generator's port 1 while the generator's port 0 feeds the AND gate.
        E68.link(sw, 0, g, 1);
        E68.link(g, 0, and, 0);
        E68.tick(21);
        // With only one input wired, the gate is powered but its output is 0.
        assertEquals(0, gate.outputs()[0]);
        assertTrue(gate.isPowered());
        // Clicking the switch cuts the generator: its output drops to 0 and the gate loses power.
        E68.click(sw, false);
        E68.tick(21);
        assertEquals(0, gen.outputs()[0]);
        assertFalse(gate.isPowered());
    }

    @Test
    void elA08_padSeismicAndRadioSensorsPulse() {
        BlockPos g = new BlockPos(2000, 64, 50), pad = new BlockPos(2003, 64, 50), l = new BlockPos(2006, 64, 50);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.PRESSURE_PAD, pad);
        DeviceBlockEntity lamp = E68.place(DeviceType.CAGE_LAMP, l);
        E68.link(g, 0, pad, 0);
        E68.link(pad, 1, l, 0);
        E68.tick(21);
        assertFalse(lamp.isPowered());
        // Standing on the pad passes power to the lamp within 3 ticks, and moving away to the
        // origin ends it within 30.
        E68.stand(E68.dev(), pad);
        E68.tick(3);
        assertTrue(lamp.isPowered());
        E68.stand(E68.dev(), new BlockPos(0, 0, 0));
        E68.tick(30);
        assertFalse(lamp.isPowered());

        BlockPos s = new BlockPos(2009, 64, 50), l2 = new BlockPos(2012, 64, 50), stone = new BlockPos(2009, 64, 55);
        E68.place(DeviceType.SEISMIC_SENSOR, s);
        DeviceBlockEntity lamp2 = E68.place(DeviceType.CAGE_LAMP, l2);
        E68.link(l, 1, s, 0);
        E68.link(s, 1, l2, 0);
        // Standing on the pad again keeps the first lamp, and so the seismic sensor behind it,
        // powered.
        E68.stand(E68.dev(), pad);
        E68.level().m_46597_(stone, Blocks.f_50069_.m_49966_());
        // The dev player's own break does not trip the sensor, but the same break by the rival
        // does.
        E68.dev().f_8941_.m_9280_(stone);
        E68.tick(3);
        assertFalse(lamp2.isPowered());
        E68.level().m_46597_(stone, Blocks.f_50069_.m_49966_());
        E68.asRival(r -> r.f_8941_.m_9280_(stone));
        E68.tick(3);
        assertTrue(lamp2.isPowered());
        E68.stand(E68.dev(), new BlockPos(0, 0, 0));

        BlockPos g1 = new BlockPos(2018, 64, 50), tx = new BlockPos(2015, 64, 50), rx = new BlockPos(2015, 64, 56), g2 = new BlockPos(2018, 64, 56);
        E68.place(DeviceType.TEST_GENERATOR, g1);
        DeviceBlockEntity sender = E68.place(DeviceType.RF_BROADCASTER, tx);
        E68.place(DeviceType.TEST_GENERATOR, g2);
        DeviceBlockEntity receiver = E68.place(DeviceType.RF_RECEIVER, rx);
        E68.link(g1, 0, tx, 0);
        E68.link(g2, 0, rx, 0);
        // Only the sender is set to 7 at first, so the receiver, still on its own setting, outputs
        // 0; setting it to 7 too makes it output.
        sender.setCfgInt("frequency", 7);
        E68.tick(25);
        assertEquals(0, receiver.outputs()[0]);
        receiver.setCfgInt("frequency", 7);
        E68.tick(25);
        assertTrue(receiver.outputs()[0] > 0);
    }

    @Test
    void elA12_batteryChargesFromLeftoverAndRunsTheLampOnCharge() {
        BlockPos g = new BlockPos(2000, 64, 60), b = new BlockPos(2003, 64, 60), l = new BlockPos(2006, 64, 60);
        DeviceBlockEntity gen = E68.place(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity bat = E68.place(DeviceType.SMALL_BATTERY, b);
        DeviceBlockEntity lamp = E68.place(DeviceType.CAGE_LAMP, l);
        E68.link(g, 0, b, 0);
        E68.link(b, 1, l, 0);
        // 200 ticks let the battery store more than 5 from what the lamp leaves over.
        E68.tick(200);
        assertTrue(bat.getCharge() > 5);
        assertTrue(lamp.isPowered());
        // With the generator at 0, the lamp still runs after 22 ticks and the charge has fallen
        // 100 ticks later, so the lamp runs on the battery.
        gen.setCfgInt("output", 0);
        E68.tick(22);
        double c = bat.getCharge();
        assertTrue(lamp.isPowered());
        E68.tick(100);
        assertTrue(bat.getCharge() < c);

        // Batteries never feed each other.
        BlockPos b2 = new BlockPos(2009, 64, 60);
        E68.place(DeviceType.SMALL_BATTERY, b2);
        // E68.wire returns the reply text, which must name battery_chain; the half-made wire left
        // on the player is then cancelled.
        assertTrue(E68.wire(l, 1, b2, 0).contains("battery_chain"));
        WireItem.cancel(E68.dev(), true);
    }

    @Test
    void elA28_explosionsStripWiresAndWakeSeismicSensors() {
        BlockPos g = new BlockPos(2000, 64, 70), s = new BlockPos(2003, 64, 70), l = new BlockPos(2006, 64, 70);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.SEISMIC_SENSOR, s);
        DeviceBlockEntity lamp = E68.place(DeviceType.CAGE_LAMP, l);
        E68.link(g, 0, s, 0);
        E68.link(s, 1, l, 0);
        // A second generator and lamp 30 blocks along x are set up to show that a blast strips
        // only nearby wires.
        BlockPos far = new BlockPos(2030, 64, 70);
        E68.place(DeviceType.TEST_GENERATOR, far);
        E68.place(DeviceType.CAGE_LAMP, far.m_7918_(3, 0, 0));
        E68.link(far, 0, far.m_7918_(3, 0, 0), 0);
        E68.tick(21);
        // The first blast, at z 75, 5 blocks off the wires, breaks only the placed block; that
        // wakes the sensor, which powers the lamp.
        E68.level().m_46597_(new BlockPos(2001, 64, 75), Blocks.f_50069_.m_49966_());
        E68.level().m_254849_(null, 2001.5, 64.5, 75, 2, Level.ExplosionInteraction.TNT);
        E68.tick(3);
        assertTrue(lamp.isPowered());
        // The second blast sits on the wires at z 70.5 and strips the generator's wires, darkening
        // the lamp, while the far pair about 28 blocks away keeps its wire.
        E68.level().m_254849_(null, 2001.5, 64.5, 70.5, 2, Level.ExplosionInteraction.TNT);
        E68.tick(3);
        assertTrue(GridData.get(E68.level()).wiresAt(g).isEmpty());
        assertFalse(GridData.get(E68.level()).wiresAt(far).isEmpty());
        assertFalse(lamp.isPowered());
    }

    @Test
    void elA29_loginSendsTheWholeGridAndDimensionChangeDropsTheDraft() {
        BlockPos g = new BlockPos(2000, 64, 80), l = new BlockPos(2003, 64, 80);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.CAGE_LAMP, l);
        E68.link(g, 0, l, 0);
        // The client list is emptied first, so the login event alone must refill it to the
        // server's count.
        ClientAccess.WIRES.clear();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(E68.dev()));
        assertEquals(GridData.get(E68.level()).wires().size(), ClientAccess.WIRES.size());

        var wire = new net.minecraft.world.item.ItemStack(com.lk.electrical68.registry.ModRegistry.wire(7, false), 4);
        // Using the wire on g starts a draft stored on the player; a dimension change, even to the
        // same dimension, must drop it from persistent data and from the client.
        E68.use(wire, g, Direction.UP, E68.port(l, 1), false);
        assertNotNull(WireItem.pending(E68.dev()));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(E68.dev(), Level.f_46428_, Level.f_46428_));
        assertFalse(E68.dev().getPersistentData().m_128441_(WireItem.PENDING));
        // Passes only if the client draft is null or empty.
        assertNull(ClientAccess.pending == null || ClientAccess.pending.m_128456_() ? null : ClientAccess.pending);
    }

    @Test
    void seismicSensorMeasuresFromTheBlastCentre() {
        BlockPos g = new BlockPos(2000, 64, 100), s = new BlockPos(2003, 64, 100), l = new BlockPos(2006, 64, 100);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.SEISMIC_SENSOR, s);
        DeviceBlockEntity lamp = E68.place(DeviceType.CAGE_LAMP, l);
        E68.link(g, 0, s, 0);
        E68.link(s, 1, l, 0);
        E68.tick(21);
        // The only block the blast breaks is 16 blocks from the sensor (its range); the centre is 18.
        E68.level().m_46597_(new BlockPos(2003, 64, 116), Blocks.f_50069_.m_49966_());
        E68.level().m_254849_(null, 2003.5, 64.5, 118.5, 2, Level.ExplosionInteraction.TNT);
        E68.tick(3);
        // Measured from the centre, 18 blocks is past the 16-block range, so the lamp stays off
        // even though a broken block lies within range.
        assertFalse(lamp.isPowered());
    }
}
