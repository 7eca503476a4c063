package com.lk.infected68;

import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

/** Puts mobs and blocks into the shared test world, each test at its own spot. */
final class Mobs {
    private Mobs() {}

    /** A mob that joins the world here, without the random spawn injury. */
    static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.m_20615_(TestHost.level());
        mob.getPersistentData().m_128379_("infected68_spawn_rolled", true);
        mob.m_7678_(x, y, z, 0, 0);
        TestHost.level().m_7967_(mob);
        return mob;
    }

    static void stone(int x, int y, int z) {
        TestHost.level().m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
    }
}
