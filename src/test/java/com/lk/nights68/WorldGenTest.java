package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.TestHost;

import de.cadentem.goatman.config.ServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

class WorldGenTest {
    @Test
    void ni12_glowLichenIsClearedFromLoadedChunks() {
        TestHost.boot();
        BlockPos lichen = new BlockPos(400, 30, 40), stone = new BlockPos(401, 30, 40);
        TestHost.level().m_46597_(lichen, Blocks.f_152475_.m_49966_());
        TestHost.level().m_46597_(stone, Blocks.f_50069_.m_49966_());
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(TestHost.level().m_46865_(lichen), TestHost.level(), false));
        TestHost.run("tick");
        assertTrue(TestHost.level().m_8055_(lichen).m_60795_());
        assertEquals(Blocks.f_50069_, TestHost.level().m_8055_(stone).m_60734_());
    }

    @Test
    void ni14_dwellersAreScaledAndSwitchedOffThroughTheirConfigs() {
        TestHost.boot();
        Ni.keeping(() -> {
            TestHost.run("/68world dwellerRate 2");
            assertEquals(ServerConfig.CAN_SPAWN_MIN.getDefault() / 2, ServerConfig.CAN_SPAWN_MIN.get());
            assertEquals(ServerConfig.SPAWN_CHANCE_PER_TICK.getDefault() * 2, ServerConfig.SPAWN_CHANCE_PER_TICK.get(), 1e-12);
            TestHost.run("/68world originSurface true");
            assertTrue(de.cadentem.the_origin.config.ServerConfig.ALLOW_SURFACE_SPAWN.get());
            TestHost.run("/68world dwellers false");
            assertEquals(0.0, ServerConfig.SPAWN_CHANCE_PER_TICK.get());
        });
        assertEquals(ServerConfig.CAN_SPAWN_MIN.getDefault(), ServerConfig.CAN_SPAWN_MIN.get());
        assertFalse(de.cadentem.the_origin.config.ServerConfig.ALLOW_SURFACE_SPAWN.get());
    }
}
