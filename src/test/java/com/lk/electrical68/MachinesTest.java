/*
 * Integration tests for powered machines (life support, ham radio, cane cutter, water filter) and
 * a running generator's client sound. Each builds on its own z row near x 7000 with a test
 * generator and the E68 helpers. Time moves in fixed tick counts, and assertions read block
 * states, device config, menu slots, player messages and the client's played-sound list.
 * WorldSettings.server.chat is restored in a finally block. The class has no AfterEach, so the
 * life-support test dismounts and closes its own screen.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.chat.Radios;
import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.WorldSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MachinesTest {
    @BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    @Test
    void elA34_lifeSupportInjectsThePatientInItsWiredBed() {
        BlockPos g = new BlockPos(7000, 64, 0), ls = new BlockPos(7003, 64, 0);
        E68.place(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity machine = E68.place(DeviceType.LIFE_SUPPORT, ls);
        // Port 1 decides the bed's side: if its z is below the machine's centre (z + 0.5), the
        // foot goes at z - 2 and the head at z - 1 beside the machine; otherwise foot z + 1, head
        // z + 2.
        Vec3 port = E68.port(ls, 1);
        BlockPos foot = port.f_82481_ < ls.m_123343_() + 0.5 ? ls.m_7918_(0, 0, -2) : ls.m_7918_(0, 0, 1);
        E68.use(new ItemStack(ModRegistry.MEDICAL_BED_ITEM.get()), foot.m_7495_(), Direction.UP, Vec3.m_82512_(foot), false);
        BlockPos head = foot.m_7918_(0, 0, 1);
        ItemStack wire = new ItemStack(ModRegistry.wire(7, false), 2);
        // The wire runs from port 1 to the bed head; messages from the first use become the
        // failure text if wiredBed doesn't return head.
        E68.use(wire, ls, Direction.UP, port, false);
        String said = E68.told(E68.dev(), E68.dev().messages.size());
        E68.use(wire, head, Direction.UP, Vec3.m_82512_(head), false);
        assertEquals(head, com.lk.electrical68.device.LifeSupport.wiredBed(E68.level(), machine), said);

        ItemStack jug = new ItemStack(ModRegistry.JERRY_CAN.get());
        // 300 of crude go into a jerry can, which is then used on the machine to fill its tank.
        com.lk.electrical68.item.FuelJugItem.handler(jug).fill(new FluidStack(DeviceBlockEntity.fluidOf("crude"), 300), IFluidHandler.FluidAction.EXECUTE);
        E68.use(jug, ls, Direction.UP, Vec3.m_82512_(ls), false);
        // Clicking the foot seats the player; with no grid link yet, the first inject must report
        // "has no power".
        E68.click(foot, false);
        int seen = E68.dev().messages.size();
        E68.act(ls, "toggle:inject1", null, 0);
        assertTrue(E68.told(E68.dev(), seen).contains("has no power"));
        E68.link(g, 0, ls, 0);
        E68.tick(21);
        // After linking and 21 ticks the player is reseated and the same toggle must inject,
        // reporting 50 mB.
        E68.click(foot, false);
        seen = E68.dev().messages.size();
        E68.act(ls, "toggle:inject1", null, 0);
        assertTrue(E68.told(E68.dev(), seen).contains("Life support: 50 mB"), E68.told(E68.dev(), seen));
        // Dismount and close here, since this class has no AfterEach hook.
        E68.dev().m_8127_();
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void elA35_hamRadioReportsItsChannelWhenChatIsOn() {
        BlockPos g = new BlockPos(7000, 64, 20), r = new BlockPos(7003, 64, 20);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.HAM_RADIO, r);
        E68.link(g, 0, r, 0);
        // With chat still off, clicking the radio only reports that the chat system is off.
        int seen = E68.dev().messages.size();
        E68.click(r, false);
        assertTrue(E68.told(E68.dev(), seen).contains("chat system is off"));
        // Shared server state: saved here and restored in finally so other tests see the old
        // value.
        boolean was = WorldSettings.server.chat;
        WorldSettings.server.chat = true;
        try {
            E68.tick(41);
            // After 41 ticks the radio is listed on channel 1 of this dimension and its block is
            // ACTIVE.
            assertTrue(Radios.on(Radios.dim(E68.level()), 1).stream().anyMatch(x -> x.pos().equals(r)));
            assertTrue(E68.level().m_8055_(r).m_61143_(DeviceBlock.ACTIVE));
            seen = E68.dev().messages.size();
            E68.click(r, false);
            assertTrue(E68.told(E68.dev(), seen).contains("(channel 1), powered"));
            ItemStack walkie = E68.walkie();
            // A walkie tagged canal 5 sets the player's radio to 5; on the rival's radio it must
            // be refused with not_owner, leaving the default 1.
            walkie.m_41784_().m_128405_("walkietalkie.canal", 5);
            E68.use(walkie, r, Direction.UP, Vec3.m_82512_(r), false);
            assertEquals(5, E68.at(r).cfgInt("canal", 1));
            BlockPos theirs = new BlockPos(7006, 64, 20);
            E68.asRival(p -> E68.place(p, DeviceType.HAM_RADIO, theirs, Direction.UP));
            seen = E68.dev().messages.size();
            E68.use(walkie, theirs, Direction.UP, Vec3.m_82512_(theirs), false);
            assertTrue(E68.told(E68.dev(), seen).contains("not_owner"));
            assertEquals(1, E68.at(theirs).cfgInt("canal", 1));
        } finally {
            WorldSettings.server.chat = was;
        }
    }

    @Test
    void elA36_caneCutterCutsStalksAndOpensItsStore() {
        BlockPos g = new BlockPos(7000, 64, 40), c = new BlockPos(7003, 64, 40);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.BAMBOO_CUTTER, c);
        // Two three-tall stalks at z ± 1; after 21 + 20 × 6 = 141 ticks exactly one must be cut,
        // its middle block empty while its base remains.
        BlockPos[] stalks = {c.m_7918_(0, 0, 1), c.m_7918_(0, 0, -1)};
        for (BlockPos s : stalks) for (int y = 0; y < 3; y++) E68.level().m_46597_(s.m_6630_(y), Blocks.f_50130_.m_49966_());
        E68.link(g, 0, c, 0);
        E68.tick(21 + 20 * 6);
        int cut = 0;
        for (BlockPos s : stalks) if (E68.level().m_8055_(s.m_6630_(1)).m_60795_() && E68.level().m_8055_(s).m_60713_(Blocks.f_50130_)) cut++;
        assertEquals(1, cut);
        E68.click(c, false);
        assertTrue(E68.dev().f_36096_ instanceof ChestMenu);
        // The two cut pieces arrive in its store.
        int cane = 0;
        // Counts cane in the first 27 slots only, the store.
        for (int i = 0; i < 27; i++) if (E68.dev().f_36096_.m_38853_(i).m_7993_().m_150930_(Blocks.f_50130_.m_5456_())) cane += E68.dev().f_36096_.m_38853_(i).m_7993_().m_41613_();
        assertEquals(2, cane);
        // The stalk grows back and is cut into the store while the menu is open; the player then
        // takes slot 0, and the new pieces are still there.
        ChestMenu menu = (ChestMenu) E68.dev().f_36096_;
        // Adds cane already in the player's 36 slots, so cane is the total before regrowth.
        for (int i = 27; i < 27 + 36; i++) if (menu.m_38853_(i).m_7993_().m_150930_(Blocks.f_50130_.m_5456_())) cane += menu.m_38853_(i).m_7993_().m_41613_();
        // Both stalks are refilled at heights 1 and 2, then 100 ticks pass with the menu still
        // open.
        for (BlockPos s : stalks) for (int y = 1; y < 3; y++) E68.level().m_46597_(s.m_6630_(y), Blocks.f_50130_.m_49966_());
        E68.tick(20 * 5);
        // Quick-moving slot 0 shifts store items into the player's slots; the final count spans
        // all 63 slots, so this checks that nothing was lost.
        menu.m_150399_(0, 0, ClickType.QUICK_MOVE, E68.dev());
        E68.dev().closeContainer();
        E68.click(c, false);
        // The store's 27 slots come first in the menu, then the player's 36.
        int now = 0;
        for (int i = 0; i < 27 + 36; i++) if (E68.dev().f_36096_.m_38853_(i).m_7993_().m_150930_(Blocks.f_50130_.m_5456_())) now += E68.dev().f_36096_.m_38853_(i).m_7993_().m_41613_();
        E68.dev().closeContainer();
        // Two more than before means one stalk was cut again while the menu was open and the quick
        // move overwrote nothing.
        assertEquals(cane + 2, now);
    }

    @Test
    void elA37_waterFilterPurifiesDirtyWaterWithPower() {
        BlockPos g = new BlockPos(7000, 64, 60), w = new BlockPos(7003, 64, 60);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.WATER_FILTER, w);
        E68.link(g, 0, w, 0);
        ItemStack bucket = new ItemStack(Items.f_42447_);
        // The filled bucket is used on the filter, and the main hand must then hold the item
        // asserted below.
        E68.use(bucket, w, Direction.UP, Vec3.m_82512_(w), false);
        assertSame(Items.f_42446_, E68.dev().m_21120_(InteractionHand.MAIN_HAND).m_41720_());
        int seen = E68.dev().messages.size();
        // A bottle used before any filtering time gets "Nothing clean yet".
        E68.use(new ItemStack(Items.f_42590_), w, Direction.UP, Vec3.m_82512_(w), false);
        assertTrue(E68.told(E68.dev(), seen).contains("Nothing clean yet"));
        // After 21 + 20 × 7 = 161 powered ticks, a second bottle must come back as the asserted
        // potion with a Purity tag of 3.
        E68.tick(21 + 20 * 7);
        E68.use(new ItemStack(Items.f_42590_), w, Direction.UP, Vec3.m_82512_(w), false);
        ItemStack water = E68.dev().m_21120_(InteractionHand.MAIN_HAND);
        assertSame(Potions.f_43599_, PotionUtils.m_43579_(water));
        assertEquals(3, water.m_41783_().m_128451_("Purity"));
    }

    @Test
    void elA40_runningMachineHumsOnTheClient() {
        Minecraft mc = Minecraft.m_91087_();
        BlockPos p = mc.f_91074_.m_20183_().m_7918_(3, 0, 0);
        // before is the played list's length, so only sounds from this test are counted.
        int before = mc.m_91106_().played.size();
        try {
            var gen = (com.lk.electrical68.device.SlotDeviceBlockEntity) E68.place(DeviceType.SMALL_GENERATOR, p);
            // An item in slot 0 makes this generator the running one; 6 ticks later exactly one
            // sound must have been added.
            gen.items().setStackInSlot(0, new ItemStack(Items.f_42413_));
            E68.tick(6);
            assertEquals(before + 1, mc.m_91106_().played.size());
            // An idle one stays silent.
            E68.place(DeviceType.SMALL_GENERATOR, p.m_7918_(0, 0, 3));
            // The second generator, three blocks south, has nothing in its slot and must add no
            // sound in another 6 ticks.
            E68.tick(6);
            assertEquals(before + 1, mc.m_91106_().played.size());
        } finally {
            // Both positions are cleared even on failure, since they follow the client player's
            // position and would linger for later tests.
            E68.level().m_46597_(p, Blocks.f_50016_.m_49966_());
            E68.level().m_46597_(p.m_7918_(0, 0, 3), Blocks.f_50016_.m_49966_());
        }
    }
}
