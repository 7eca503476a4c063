/*
 * Exercises the handheld tools through the static Act helpers: each test places devices, gives the
 * test player an item with hold, uses it on blocks, ports or the air, and checks the grid data,
 * the open screen or the chat messages collected after mark. The look helper turns an entity to
 * face a point, so that uses in the air hit a chosen wire or block. Tests share one level and one
 * player, so the AfterEach hook closes the screen and replaces the held item, and each test works
 * at its own coordinates.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.item.RaidDrillItem;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.electrical68.screen.DeviceScreen;
import com.lk.electrical68.screen.LightCustomizerScreen;
import com.lk.electrical68.screen.TerminalScreen;
import com.lk.start.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-29 to elB-32: laying and cutting wires, the grid tools, the light customizer, the raid drill. */
class ToolsTest {
    @BeforeAll
    static void boot() { TestHost.boot(); }

    @AfterEach
    void close() {
        Minecraft.m_91087_().m_91152_(null);
        // Resets the held item through the same hold call the tests use, so the next test does not
        // start with this one's tool.
        hold(BlockPos.f_121853_, ItemStack.f_41583_);
    }

    private static GridData grid() { return GridData.get(level()); }

    /** Turns the entity's eyes to the point. */
    private static void look(LivingEntity e, Vec3 at) {
        // The direction is the unit vector from the entity toward the point; pitch is minus the
        // arcsine of its y part and yaw is atan2(-x, z), both in degrees. A point straight along
        // +z gives pitch 0 and yaw 0, a point directly above gives pitch -90, and one along +x
        // gives yaw -90.
        Vec3 d = at.m_82546_(e.m_146892_()).m_82541_();
        e.m_146926_((float) Math.toDegrees(-Math.asin(d.f_82480_)));
        e.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
    }

    @Test
    void elB29_aWireRunsPortAnchorPortAnUndoRefundsAndTheOwnerCutsAtOnce() {
        // The post block sits one level lower, halfway between generator and lamp, so the wire can
        // be anchored on its top face at y 64.
        BlockPos g = new BlockPos(900, 64, 900), l = new BlockPos(906, 64, 900), post = new BlockPos(903, 63, 900);
        device(DeviceType.TEST_GENERATOR, g);
        device(DeviceType.CAGE_LAMP, l);
        set(post, Blocks.f_50069_);
        ItemStack wire = hold(g.m_7918_(0, 0, 2), new ItemStack(ModRegistry.wire(DyeColor.RED.m_41060_(), false), 16));
        int before = grid().wires().size();
        clickPort(g, 0);
        // Two anchors go on the post's top face, then the use in the air takes the last one back;
        // the refund assertion below relies on that undone anchor.
        useOn(post, Direction.UP, new Vec3(903.5, 64, 900.5));
        useOn(post, Direction.UP, new Vec3(903.9, 64, 900.9));
        use();
        int m = mark();
        clickPort(l, 0);
        assertTrue(said(m).contains("wire_connected"), said(m));
        assertEquals(before + 1, grid().wires().size());
        Wire w = grid().wiresAt(l).get(0);
        // With 16 wires in hand, a finished wire of 5 segments must leave 11, so only the segments
        // actually laid stay spent.
        assertEquals(16 - w.segments(), wire.m_41613_(), "the undone anchor was refunded");
        hold(g.m_7918_(0, 0, 2), stack(ModRegistry.WIRE_STRIPPER.get()));
        // Aiming at the middle point of the wire's point list makes the stripper's use in the air
        // hit this wire.
        look(dev(), w.points.get(w.points.size() / 2));
        use();
        assertNull(grid().wire(w.id), "the owner cuts his own wire at once");
        // The refund may land in any inventory slot, so every slot holding the same wire item is
        // summed and must equal the segment count.
        int back = 0;
        for (int i = 0; i < dev().m_150109_().m_6643_(); i++)
            if (dev().m_150109_().m_8020_(i).m_41720_() == wire.m_41720_()) back += dev().m_150109_().m_8020_(i).m_41613_();
        assertEquals(w.segments(), back, "and gets the wire back");
    }

    @Test
    void elB29_othersHoldTheStripperToCutAndTheOwnerIsWarned() {
        BlockPos g = new BlockPos(920, 64, 900), l = new BlockPos(925, 64, 900);
        device(DeviceType.TEST_GENERATOR, g);
        device(DeviceType.CAGE_LAMP, l);
        wire(g, 0, l, 0);
        Wire w = grid().wiresAt(l).get(0);
        // A second server player is added for this test; the finally block removes and discards it
        // even when an assertion fails, so it is not left for later tests.
        ServerPlayer eve = dev().f_8924_.addPlayer("Eve");
        try {
            eve.m_6034_(922.5, 63, 902.5);
            eve.m_21008_(InteractionHand.MAIN_HAND, stack(ModRegistry.WIRE_STRIPPER.get()));
            look(eve, w.points.get(w.points.size() / 2));
            int m = mark();
            // A use by someone other than the owner starts a timed cut instead of cutting, and
            // wire_being_cut is reported.
            eve.f_8941_.useItem(eve, level(), eve.m_21205_(), InteractionHand.MAIN_HAND);
            assertTrue(said(m).contains("msg.electrical68.wire_being_cut"), said(m));
            // After 100 ticks the wire must still exist and after a further cutTicks ticks it must
            // be gone, so the cut ends after tick 100 and no later than 100 plus cutTicks.
            TestHost.run("tick 100");
            assertNotNull(grid().wire(w.id), "not yet");
            TestHost.run("tick " + com.lk.electrical68.item.WireStripperItem.cutTicks());
            assertNull(grid().wire(w.id));
        } finally {
            dev().f_8924_.players().remove(eve);
            eve.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    @Test
    void elB30_multimeterOverrideLinkerAndTablet() {
        BlockPos t = new BlockPos(940, 64, 900), l = new BlockPos(943, 64, 900);
        device(DeviceType.GRID_TERMINAL, t);
        device(DeviceType.CAGE_LAMP, l);
        // The multimeter opens the DeviceScreen for the lamp, and the override tool then marks the
        // lamp overridden in the grid data.
        hold(l.m_7918_(0, 0, 2), stack(ModRegistry.MULTIMETER.get()));
        useOn(l, Direction.UP);
        assertInstanceOf(DeviceScreen.class, screen());
        hold(l.m_7918_(0, 0, 2), stack(ModRegistry.OVERRIDE_TOOL.get()));
        useOn(l, Direction.UP);
        assertTrue(grid().isOverridden(l));
        int m = mark();
        // The linker used on a device before any terminal reports linker_no_terminal; using it on
        // the terminal and then on the lamp links the lamp.
        hold(l.m_7918_(0, 0, 2), stack(ModRegistry.NETWORK_LINKER.get()));
        useOn(l, Direction.UP);
        assertTrue(said(m).contains("msg.electrical68.linker_no_terminal"), said(m));
        useOn(t, Direction.UP);
        useOn(l, Direction.UP);
        assertTrue(said(m).contains("msg.electrical68.linked"), said(m));
        ItemStack tablet = hold(t.m_7918_(0, 0, 2), stack(ModRegistry.TABLET.get()));
        // An unlinked tablet used in the air says tablet_unlinked; sneak-using it on the terminal
        // binds it, and 300 blocks further along z it still opens the TerminalScreen.
        use();
        assertTrue(said(m).contains("msg.electrical68.tablet_unlinked"));
        sneak(true);
        useOn(t, Direction.UP);
        sneak(false);
        hold(t.m_7918_(0, 0, 300), tablet);
        use();
        assertInstanceOf(TerminalScreen.class, screen(), "the terminal, from afar");
    }

    @Test
    void elB31_customizerBindsLightsAndItsScreenColoursThem() {
        BlockPos g = new BlockPos(960, 64, 900), l = new BlockPos(963, 64, 900);
        device(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity lamp = device(DeviceType.CAGE_LAMP, l);
        wire(g, 0, l, 0);
        ItemStack customizer = hold(l.m_7918_(0, 0, 2), stack(ModRegistry.LIGHT_CUSTOMIZER.get()));
        int m = mark();
        // The customizer refuses the generator with lc_not_light and stores the lamp in its Lights
        // list, which must then hold exactly one entry.
        useOn(g, Direction.UP);
        assertTrue(said(m).contains("msg.electrical68.lc_not_light"));
        useOn(l, Direction.UP);
        assertEquals(1, customizer.m_41783_().m_128437_("Lights", 10).size());
        use();
        assertInstanceOf(LightCustomizerScreen.class, screen());
        // The colour field is the first EditBox among the screen's widgets; orElseThrow fails the
        // test when the screen has none.
        EditBox hex = (EditBox) screen().m_6702_().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        hex.m_94144_("FF0000");
        // Set takes the hex value, and the Apply button, found by its full formatted label, sends
        // it to the bound lamp, whose colour must then be 0xFF0000.
        press("Set");
        press("\u00A7bApply");
        assertEquals(0xFF0000, lamp.getLightRgb());
    }

    @Test
    void elB32_theRaidDrillBreaksAReinforcedBlockAfterItsTime() {
        BlockPos b = new BlockPos(980, 65, 903);
        set(b, ModRegistry.CARVED_REINFORCED.get());
        ItemStack drill = hold(new BlockPos(980, 64, 900), stack(ModRegistry.RAID_DRILL.get()));
        // The aim point lies on the near face of the block at z 903, halfway up it, so the use
        // targets that block.
        look(dev(), new Vec3(980.15, 65.5, 903.0));
        use();
        assertTrue(dev().m_6117_());
        // Twenty ticks short of drillTicks the block must still be there, and 21 ticks later it
        // must be gone, so the break happens in that last stretch; the drill must also have taken
        // damage.
        TestHost.run("tick " + (RaidDrillItem.drillTicks() - 20));
        assertSame(ModRegistry.CARVED_REINFORCED.get(), block(b));
        TestHost.run("tick 21");
        assertSame(Blocks.f_50016_, block(b));
        assertTrue(drill.m_41773_() > 0, "it wears by the second");
        set(b.m_7918_(0, 0, 0), Blocks.f_50069_);
        int m = mark();
        // Using the drill again, now on an ordinary block put in the same place, is refused with
        // drill_only_reinforced; the pitch is set back to 0 for later tests.
        use();
        assertTrue(said(m).contains("msg.electrical68.drill_only_reinforced"), said(m));
        dev().m_146926_(0);
    }

    @Test
    void elB32_theChiselPutsTheOwnersCarvedBlockBack() {
        BlockPos b = new BlockPos(984, 64, 903);
        set(b, ModRegistry.CARVED_REINFORCED.get());
        ((com.lk.electrical68.device.CarvedReinforcedBlockEntity) level().m_7702_(b)).setup(Blocks.f_50069_.m_49966_(), dev().m_20148_(), "Dev");
        hold(new BlockPos(984, 64, 900), stack(ModRegistry.REINFORCED_CHISEL.get()));
        int m = mark();
        // The block was set up with the test player as its owner; a plain use only gives
        // chisel_restore_hint, while the sneaking use restores the block state it was set up with.
        useOn(b, Direction.NORTH);
        assertTrue(said(m).contains("msg.electrical68.chisel_restore_hint"), said(m));
        sneak(true);
        useOn(b, Direction.NORTH);
        sneak(false);
        assertSame(Blocks.f_50069_, block(b));
    }
}
