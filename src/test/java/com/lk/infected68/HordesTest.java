/*
 * Tests horde nights by setting the level's day time and running server ticks through TestHost on
 * the shared level and player. Each test lays a stone floor far from the other tests, moves the
 * player onto it and changes WorldSettings or the horde data. The finally block restores those
 * values, the time and the player's position, and discards every mob in the test's area. Horde
 * mobs are picked out by the boolean flag stored under Hordes.TAG in their persistent data.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.infected68.hordes.Hordes;
import com.lk.nights68.WorldSettings;
import com.lk.start.TestHost;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.Test;

/** Horde nights: the warning at dusk, the hunting horde with its raider, and the release at dawn. */
class HordesTest {
    @Test
    void in22_atDuskOfAHordeDayAWarningRunsThenAHordeHuntsThePlayerUntilDawn() {
        ServerLevel level = TestHost.level();
        ServerPlayer p = TestHost.player();
        WorldSettings w = WorldSettings.current();
        Vec3 was = p.m_20182_();
        // The day time and the settings are saved so that the finally block can put the world back
        // for later tests.
        long time = level.m_46468_();
        AABB area = new AABB(5900, 0, 5900, 6100, 100, 6100);
        // Stone under the whole area gives horde mobs ground to spawn on inside the box that is
        // searched.
        for (int x = 5935; x <= 6065; x++) for (int z = 5935; z <= 6065; z++) Mobs.stone(x, 62, z);
        boolean nights = w.hordeNights;
        int every = w.hordeEvery, raiders = w.raiderNight;
        try {
            p.m_6021_(6000.5, 63, 6000.5);
            w.hordeNights = true;
            // With both counts at 1, the chosen day is a horde day and its horde brings a raider.
            w.hordeEvery = 1;
            w.raiderNight = 1;
            // No mob spawning, no warning.
            level.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(false, null);
            // Day 40 plus 13000 ticks, the dusk time from which the warning starts.
            level.m_8615_(40 * 24000L + 13000);
            TestHost.run("tick 20");
            // -1 means that no countdown is running.
            assertEquals(-1, Hordes.countdown());
            level.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(true, null);
            int before = p.f_8906_.sent.size();
            TestHost.run("tick 20");
            // The warning started within these 20 ticks, so the countdown has fallen less than 20
            // below WARNING_TICKS.
            assertTrue(Hordes.countdown() > Hordes.WARNING_TICKS - 20);
            assertTrue(p.f_8906_.sent.subList(before, p.f_8906_.sent.size()).stream()
                    .anyMatch(s -> s instanceof ClientboundSetTitleTextPacket t && t.f_179392_().getString().startsWith("HORDE #")));
            // No horde mobs exist while the warning runs.
            assertTrue(level.m_6443_(Mob.class, area, m -> m.getPersistentData().m_128471_(Hordes.TAG)).isEmpty());
            TestHost.run("tick " + Hordes.WARNING_TICKS);
            assertEquals(-1, Hordes.countdown());
            assertTrue(p.messages.stream().anyMatch(m -> m.getString().equals("The horde is here.")));
            List<Mob> horde = level.m_6443_(Mob.class, area, m -> m.getPersistentData().m_128471_(Hordes.TAG));
            // At least five spawn. Each targets the player, is persistent and spawns more than 20
            // blocks away; squared distances are compared, so 20 becomes 400.
            assertTrue(horde.size() >= 5, "horde of " + horde.size());
            for (Mob m : horde) {
                assertEquals(p, m.m_5448_());
                assertTrue(m.m_21532_());
                assertTrue(m.m_20280_(p) > 20 * 20);
            }
            // Exactly one carries the raider flag because raiderNight is 1.
            assertEquals(1, horde.stream().filter(m -> m.getPersistentData().m_128471_("e68_raider")).count());
            // Dawn: hunters stop hunting; those far from every player go.
            level.m_8615_(41 * 24000L + 100);
            TestHost.run("tick 20");
            for (Mob m : horde) {
                assertFalse(m.getPersistentData().m_128471_("infected68_horde_hunt"));
                assertEquals(m.m_20280_(p) >= 48 * 48, m.m_213877_()); // a player within 48 (not at 48) keeps it
            }
            // A hunter loaded from disk by day is taken back, and let go at the next check.
            Mob loaded = Mobs.spawn(net.minecraft.world.entity.EntityType.f_20501_, 6090.5, 63, 6000.5);
            loaded.getPersistentData().m_128379_("infected68_horde_hunt", true);
            // The third argument marks the join as loaded from disk, the case in which a daytime
            // hunter is taken back.
            MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(loaded, level, true));
            TestHost.run("tick 20");
            assertTrue(loaded.m_213877_());
            // The same day doesn't warn twice.
            level.m_8615_(41 * 24000L + 13000 - 24000);
            TestHost.run("tick 20");
            assertEquals(-1, Hordes.countdown());
        } finally {
            w.hordeNights = nights;
            w.hordeEvery = every;
            w.raiderNight = raiders;
            level.m_8615_(time);
            p.m_6021_(was.f_82479_, was.f_82480_, was.f_82481_);
            for (Mob m : level.m_45976_(Mob.class, area)) m.m_146870_();
        }
    }

    @Test
    void in22_aHordeOnOpenGroundBringsAllItsMobs() {
        ServerLevel level = TestHost.level();
        ServerPlayer p = TestHost.player();
        WorldSettings w = WorldSettings.current();
        // The horde data count and lastDay are saved so that the finally block can restore them.
        Hordes.Data d = Hordes.Data.get(level.m_7654_());
        Vec3 was = p.m_20182_();
        long time = level.m_46468_();
        int count = d.count;
        long lastDay = d.lastDay;
        float growth = w.hordeGrowth;
        int raiders = w.raiderNight;
        AABB area = new AABB(7900, 0, 7900, 8100, 100, 8100);
        for (int x = 7935; x <= 8065; x++) for (int z = 7935; z <= 8065; z++) Mobs.stone(x, 62, z);
        try {
            p.m_6021_(8000.5, 63, 8000.5);
            // Day 50 at 15000 ticks, after dusk.
            level.m_8615_(50 * 24000L + 15000);
            w.hordeGrowth = 2f;
            // With raiderNight at 0, no raider is added to the count below.
            w.raiderNight = 0;
            // The tenth horde at growth 2 is at full strength: 60 mobs for a lone player.
            d.count = 9;
            // Starts a horde at once; after WARNING_TICKS + 1 ticks the warning has run out and
            // the mobs are in the area.
            Hordes.now(level.m_7654_());
            TestHost.run("tick " + (Hordes.WARNING_TICKS + 1));
            assertEquals(60, level.m_6443_(Mob.class, area, m -> m.getPersistentData().m_128471_(Hordes.TAG)).size());
        } finally {
            d.count = count;
            d.lastDay = lastDay;
            w.hordeGrowth = growth;
            w.raiderNight = raiders;
            level.m_8615_(time);
            p.m_6021_(was.f_82479_, was.f_82480_, was.f_82481_);
            for (Mob m : level.m_45976_(Mob.class, area)) m.m_146870_();
        }
    }
}
