/*
 * Builds small stone rooms far from the other tests and checks, through the shared test player,
 * that a closed room with a lit fire ends up warmer than the outside air, sends smoke to the
 * player and lowers oxygen, and that the room command reports a closed room or says why an open
 * one is none. Each test ends by moving the player out to a separate spot so later tests start
 * outside.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.SmokePacket;
import com.lk.thermal68.room.Rooms;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;

import org.junit.jupiter.api.Test;

class RoomTest {
    @org.junit.jupiter.api.BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    /** A stone box with 3 x 2 x 3 blocks of air inside, from {@code min}; a lit campfire in its floor. */
    private static void box(BlockPos min, boolean roof) {
        // Loops run one block past the 3 x 2 x 3 interior on each side; layer y = 2 is the roof,
        // laid only when roof is true.
        for (int x = -1; x <= 3; x++)
            for (int y = -1; y <= 2; y++)
                for (int z = -1; z <= 3; z++) {
                    boolean inside = x >= 0 && x <= 2 && y >= 0 && y <= 1 && z >= 0 && z <= 2;
                    if (!inside && (roof || y < 2)) Play.set(min.m_7918_(x, y, z), Blocks.f_50069_.m_49966_());
                }
        // Set after the shell, so the lit fire replaces the stone under the middle of the floor.
        Play.set(min.m_7918_(1, -1, 1), Blocks.f_50684_.m_49966_().m_61124_(CampfireBlock.f_51227_, true));
    }

    @Test
    void thA08_aClosedRoomWithAFireWarmsFillsWithSmokeAndTakesOxygen() {
        BlockPos min = new BlockPos(60600, 70, 60000);
        box(min, true);
        Play.at(min.m_7918_(1, 0, 1));
        PainData.set(p(), "setOxygen", 100f);
        // Packets sent so far, so only those from the coming 400 ticks are searched for smoke.
        int sent = p().f_8906_.sent.size();
        Play.tick(400);
        Float air = Rooms.temperatureAt(p());
        assertNotNull(air);
        assertTrue(air > ThermalModel.outsideAir(Play.level(), min) + 1f, "room " + air);
        assertTrue(p().f_8906_.sent.subList(sent, p().f_8906_.sent.size()).stream()
                .anyMatch(o -> o instanceof SmokePacket s && s.pos.length > 0));
        assertTrue(PainData.get(p(), "getOxygen", 100f) < 100f);
        PainData.set(p(), "setOxygen", 100f);
        Play.at(new BlockPos(60650, 70, 60000));
        Play.tick(10);
    }

    @Test
    void thA09_theRoomCommandDescribesTheRoomOrSaysWhyThereIsNone() {
        BlockPos min = new BlockPos(60700, 70, 60000);
        box(min, true);
        Play.at(min.m_7918_(1, 0, 1));
        Play.tick(20);
        String said = Play.tick(0) + com.lk.start.TestHost.run("/thermal68 room");
        // 18 is the 3 x 2 x 3 air inside; the one heat source is the floor campfire.
        assertTrue(said.contains("Room: 18 blocks of air, 1 heat sources"), said);
        // Without its roof it is open to the sky.
        BlockPos open = new BlockPos(60760, 70, 60000);
        box(open, false);
        Play.at(open.m_7918_(1, 0, 1));
        Play.tick(20);
        assertNull(Rooms.temperatureAt(p()));
        assertTrue(com.lk.start.TestHost.run("/thermal68 room").contains("Not in a room: open to the outside"));
        Play.at(new BlockPos(60800, 70, 60000));
    }
}
