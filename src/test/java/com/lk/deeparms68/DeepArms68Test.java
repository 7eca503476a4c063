package com.lk.deeparms68;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.Start;
import com.lk.start.TestHost;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

class DeepArms68Test {
    @Test
    void withTaczStandInItLoadsAndLeavesVanillaBowsAlone() {
        TestHost.boot();
        assertTrue(ModList.get().isLoaded(DeepArms68.MODID));
        assertTrue(DeepArms68.taczLoaded());
        // TACZ's stand-in has no gun items: a vanilla bow is left alone and no dart is tracked.
        Start.player.m_150109_().m_6836_(9, new ItemStack(Items.f_42411_));
        TestHost.run("tick 40");
        assertSame(Items.f_42411_, Start.player.m_150109_().m_8020_(9).m_41720_());
        assertTrue(TaczBridge.DARTS.isEmpty());
    }
}
