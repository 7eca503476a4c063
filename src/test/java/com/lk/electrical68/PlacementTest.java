/*
 * Integration tests for how devices are placed, owned and taken down: mounting face and facing,
 * owner stamps, item names, room checks for multiblocks, spacing between safe-zone generators,
 * machine parts acting for their master, limits on rivals, and medical bed seating. Each test
 * works at its own x, from 1100 to 1500 or at 60000. Devices are placed as the player through E68
 * helpers, or as a second player inside asRival. Assertions read block states, block entities,
 * messages and break speed, and an AfterEach hook closes any screen.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.MachinePartBlock;
import com.lk.electrical68.device.MachinePartBlockEntity;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.menu.SlotDeviceMenu;
import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlacementTest {
    @BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    /** A screen a test opened closes before the next test. */
    @org.junit.jupiter.api.AfterEach
    void closeScreen() { net.minecraft.client.Minecraft.m_91087_().m_91152_(null); }

    @Test
    void elA03_devicesMountOnFloorWallAndCeilingAndAreStamped() {
        BlockPos floor = new BlockPos(1100, 64, 0), wall = new BlockPos(1100, 64, 4), ceiling = new BlockPos(1100, 64, 8);
        DeviceBlockEntity lamp = E68.place(DeviceType.CAGE_LAMP, floor);
        // The placing player's UUID is stored as owner.
        assertEquals(AttachFace.FLOOR, lamp.m_58900_().m_61143_(DeviceBlock.FACE));
        assertEquals(E68.dev().m_20148_(), lamp.getOwner());
        DeviceBlockEntity sconce = E68.place(E68.dev(), DeviceType.WALL_SCONCE, wall, Direction.EAST);
        assertEquals(AttachFace.WALL, sconce.m_58900_().m_61143_(DeviceBlock.FACE));
        assertEquals(Direction.EAST, sconce.m_58900_().m_61143_(DeviceBlock.FACING));
        assertEquals(AttachFace.CEILING, E68.place(E68.dev(), DeviceType.PENDANT_LAMP, ceiling, Direction.DOWN).m_58900_().m_61143_(DeviceBlock.FACE));
        // A floor-only panel clicked onto a wall still lies on the floor.
        DeviceBlockEntity panel = E68.place(E68.dev(), DeviceType.SOLAR_PANEL, new BlockPos(1100, 64, 12), Direction.EAST);
        // A solar panel placed with EAST still lies FLOOR.
        assertEquals(AttachFace.FLOOR, panel.m_58900_().m_61143_(DeviceBlock.FACE));
        // A renamed item names the device; a new generator switch starts on.
        ItemStack named = new ItemStack(ModRegistry.DEVICE_ITEMS.get(DeviceType.TIMER).get());
        // A display Name of "Gate timer" on the item must become the timer's custom name.
        CompoundTag display = new CompoundTag();
        display.m_128359_("Name", "Gate timer");
        named.m_41784_().m_128365_("display", display);
        BlockPos t = new BlockPos(1100, 64, 16);
        E68.use(named, t.m_7495_(), Direction.UP, Vec3.m_82512_(t), false);
        assertEquals("Gate timer", E68.at(t).getCustomName());
        // A newly placed generator switch must start ACTIVE.
        DeviceBlockEntity sw = E68.place(DeviceType.GENERATOR_SWITCH, new BlockPos(1100, 64, 20));
        assertTrue(sw.m_58900_().m_61143_(DeviceBlock.ACTIVE));
    }

    @Test
    void elA03_multiblockNeedsRoomAndSafeZonesKeepTheirDistance() {
        BlockPos at = new BlockPos(1200, 64, 0);
        // Stone on all four horizontal sides leaves LARGE_GENERATOR no room, so placement returns
        // null.
        E68.level().m_46597_(at.m_7918_(1, 0, 0), Blocks.f_50069_.m_49966_());
        E68.level().m_46597_(at.m_7918_(-1, 0, 0), Blocks.f_50069_.m_49966_());
        E68.level().m_46597_(at.m_7918_(0, 0, 1), Blocks.f_50069_.m_49966_());
        E68.level().m_46597_(at.m_7918_(0, 0, -1), Blocks.f_50069_.m_49966_());
        assertNull(E68.place(DeviceType.LARGE_GENERATOR, at));
        assertTrue(E68.level().m_8055_(at).m_60795_());

        BlockPos a = new BlockPos(60000, 64, 0), b = new BlockPos(60100, 64, 0);
        assertNotNull(E68.place(DeviceType.SAFE_ZONE_GENERATOR, a));
        int seen = E68.dev().messages.size();
        // b is 60100 - 60000 = 100 blocks from a, and the refusal quotes that distance; once a is
        // broken b places, then b is broken so later tests find no zone there.
        assertNull(E68.place(DeviceType.SAFE_ZONE_GENERATOR, b));
        assertTrue(E68.told(E68.dev(), seen).contains("Another safe zone generator is 100 blocks away"));
        E68.dev().f_8941_.m_9280_(a);
        assertNotNull(E68.place(DeviceType.SAFE_ZONE_GENERATOR, b));
        E68.dev().f_8941_.m_9280_(b);
    }

    @Test
    void elA04_machinePartsActForTheirMaster() {
        BlockPos m = new BlockPos(1300, 64, 0);
        DeviceBlockEntity gen = E68.place(DeviceType.LARGE_GENERATOR, m);
        // partPositions gives the two extra blocks LARGE_GENERATOR occupies; each must be a
        // MachinePartBlock whose entity names m as master.
        BlockPos[] parts = com.lk.electrical68.device.Orient.partPositions(m, gen.m_58900_(), DeviceType.LARGE_GENERATOR.parts()).toArray(new BlockPos[0]);
        assertEquals(2, parts.length);
        for (BlockPos p : parts) {
            assertTrue(E68.level().m_8055_(p).m_60734_() instanceof MachinePartBlock);
            assertEquals(m, ((MachinePartBlockEntity) E68.level().m_7702_(p)).getMaster());
        }
        BlockState part = E68.level().m_8055_(parts[0]);
        // A part must mine at the master's speed, clone to the generator's item and return the
        // same item-handler instance as the master.
        assertEquals(E68.level().m_8055_(m).m_60625_(E68.dev(), E68.level(), m), part.m_60625_(E68.dev(), E68.level(), parts[0]));
        assertSame(ModRegistry.DEVICE_ITEMS.get(DeviceType.LARGE_GENERATOR).get(),
                part.m_60734_().getCloneItemStack(part, null, E68.level(), parts[0], E68.dev()).m_41720_());
        assertSame(gen.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null),
                E68.level().m_7702_(parts[0]).getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null));
        // Clicking a part opens the master's SlotDeviceMenu; breaking part 0 must take down the
        // master and the other part.
        E68.click(parts[1], false);
        assertTrue(E68.dev().f_36096_ instanceof SlotDeviceMenu menu && menu.pos.equals(m));
        E68.dev().f_8941_.m_9280_(parts[0]);
        assertTrue(E68.level().m_8055_(m).m_60795_());
        assertTrue(E68.level().m_8055_(parts[1]).m_60795_());
    }

    @Test
    void elA31_othersMineOwnedDevicesSlowlyAndCantManageThem() {
        BlockPos mine = new BlockPos(1400, 64, 0), theirs = new BlockPos(1400, 64, 3);
        E68.place(DeviceType.SMALL_OIL_GENERATOR, mine);
        E68.asRival(r -> E68.place(r, DeviceType.SMALL_OIL_GENERATOR, theirs, Direction.UP));
        // The rival's generator must break for this player at own × 0.1, tolerance 1e-6.
        float own = E68.level().m_8055_(mine).m_60625_(E68.dev(), E68.level(), mine);
        float other = E68.level().m_8055_(theirs).m_60625_(E68.dev(), E68.level(), theirs);
        assertTrue(own > 0);
        assertEquals(own * 0.1f, other, 1e-6);
        int seen = E68.dev().messages.size();
        // A flagged click on the rival's device is refused with not_owner and leaves on true; the
        // same click on the player's own flips on to false.
        E68.click(theirs, true);
        assertTrue(E68.told(E68.dev(), seen).contains("msg.electrical68.not_owner"));
        assertTrue(E68.at(theirs).cfgBool("on", true));
        E68.click(mine, true);
        assertFalse(E68.at(mine).cfgBool("on", true));
    }

    @Test
    void elA33_medicalBedSeatsOnePlayer() {
        BlockPos foot = new BlockPos(1500, 64, 0);
        ItemStack bed = new ItemStack(ModRegistry.MEDICAL_BED_ITEM.get());
        // Using the bed item at foot must also put the medical bed on the block south of it.
        E68.use(bed, foot.m_7495_(), Direction.UP, Vec3.m_82512_(foot), false);
        assertSame(ModRegistry.MEDICAL_BED.get(), E68.level().m_8055_(foot.m_121945_(Direction.SOUTH)).m_60734_());
        E68.click(foot, false);
        assertTrue(E68.dev().m_20202_() instanceof SeatEntity);
        // The rival, empty-handed, uses the occupied bed's south block and must get bed_taken and
        // stay unseated.
        E68.asRival(r -> {
            r.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            int seen = r.messages.size();
            r.f_8941_.useItemOn(r, E68.level(), ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(foot.m_121945_(Direction.SOUTH)), Direction.UP, foot.m_121945_(Direction.SOUTH), false));
            assertTrue(E68.told(r, seen).contains("msg.electrical68.bed_taken"));
            assertNull(r.m_20202_());
        });
        // Dismount so later tests start unseated.
        E68.dev().m_8127_();
    }
}
