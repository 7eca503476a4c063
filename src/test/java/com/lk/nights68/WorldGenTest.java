/*
 * Tests world generation changes against the running test host. One test clears lichen when a
 * chunk load event is posted, one lowers the overworld's bottom when deepWorld is on at server
 * start, and one drives the dweller mods' configs from /68world settings. Each test puts back what
 * it changed. The dimension test writes the saved dimension type back into the registry holder
 * through reflection.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.Start;
import com.lk.start.TestHost;

import de.cadentem.goatman.config.ServerConfig;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;

import org.junit.jupiter.api.Test;

class WorldGenTest {
    @Test
    void ni12_glowLichenIsClearedFromLoadedChunks() {
        TestHost.boot();
        BlockPos lichen = new BlockPos(400, 30, 40), stone = new BlockPos(401, 30, 40);
        TestHost.level().m_46597_(lichen, Blocks.f_152475_.m_49966_());
        TestHost.level().m_46597_(stone, Blocks.f_50069_.m_49966_());
        // A load event is posted by hand for the chunk holding the lichen, and one tick runs
        // before the checks.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(TestHost.level().m_46865_(lichen), TestHost.level(), false));
        TestHost.run("tick");
        assertTrue(TestHost.level().m_8055_(lichen).m_60795_());
        // The stone next to it stays, so only the lichen was cleared.
        assertEquals(Blocks.f_50069_, TestHost.level().m_8055_(stone).m_60734_());
    }

    @Test
    void ni13_deeperWorldMovesTheOverworldsBottomTo368() throws Exception {
        TestHost.boot();
        Holder<DimensionType> type = Start.server.m_206579_().m_175515_(Registries.f_256862_).m_6246_(LevelStem.f_63971_).f_63975_();
        // The overworld's current dimension type is kept so finally can restore it.
        DimensionType was = type.m_203334_();
        WorldSettings w = WorldSettings.resolve(Start.server);
        boolean deep = w.deepWorld;
        BlockPos below = new BlockPos(402, -300, 40);
        try {
            Ni.keeping(() -> {
                w.deepWorld = true; // as the world's 68world.properties has it when the server starts
                // Posting the start event again applies deepWorld as a server start would.
                MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(Start.server));
            });
            // The bottom is now -368, while the top stays at 320.
            assertEquals(-368, TestHost.level().m_141937_());
            assertEquals(320, TestHost.level().m_151558_());
            // A block at y -300, below the usual bottom, can now be placed.
            assertTrue(TestHost.level().m_46597_(below, Blocks.f_50069_.m_49966_()));
        } finally {
            w.deepWorld = deep;
            TestHost.level().m_46597_(below, Blocks.f_50016_.m_49966_());
            // Holder.Reference's private value field is written through reflection to put the
            // saved type back.
            Field value = Holder.Reference.class.getDeclaredField("value");
            value.setAccessible(true);
            value.set(type, was);
        }
    }

    @Test
    void ni14_dwellersAreScaledAndSwitchedOffThroughTheirConfigs() {
        TestHost.boot();
        Ni.keeping(() -> {
            TestHost.run("/68world dwellerRate 2");
            // A dweller rate of 2 halves the spawn minimum and doubles the chance per tick.
            assertEquals(ServerConfig.CAN_SPAWN_MIN.getDefault() / 2, ServerConfig.CAN_SPAWN_MIN.get());
            assertEquals(ServerConfig.SPAWN_CHANCE_PER_TICK.getDefault() * 2, ServerConfig.SPAWN_CHANCE_PER_TICK.get(), 1e-12);
            TestHost.run("/68world originSurface true");
            assertTrue(de.cadentem.the_origin.config.ServerConfig.ALLOW_SURFACE_SPAWN.get());
            TestHost.run("/68world dwellers false");
            // Turning dwellers off sets the per-tick chance to 0.
            assertEquals(0.0, ServerConfig.SPAWN_CHANCE_PER_TICK.get());
        });
        // Once Ni.keeping returns, both configs are back at their defaults.
        assertEquals(ServerConfig.CAN_SPAWN_MIN.getDefault(), ServerConfig.CAN_SPAWN_MIN.get());
        assertFalse(de.cadentem.the_origin.config.ServerConfig.ALLOW_SURFACE_SPAWN.get());
    }
}
