/*
 * Exercises the infected mobs against a booted test host: the timed pack spawner, light-adapting
 * runners, tripping, the spitter's acid, crawler and dog traits, and the toughness multipliers
 * every hostile mob gets on joining. Each test spawns its mobs at its own coordinates so the tests
 * don't see each other's entities. Tests that change the world time go through at(), and tests
 * that change a config value set it back in a finally block so later tests see the defaults. The
 * game is advanced only through TestHost.run("tick N"), so every timing assertion counts those
 * ticks.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.infected68.client.ClientLimbs;
import com.lk.infected68.entity.AcidSpit;
import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.entity.RunnerZombie;
import com.lk.infected68.entity.SpitterZombie;
import com.lk.infected68.entity.ZombieDog;
import com.lk.infected68.limbs.LimbEvents;
import com.lk.nights68.WorldSettings;
import com.lk.start.TestHost;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The infected mobs, their spawner, and the toughness of every hostile mob. */
class InfectedMobsTest {
    /**
     * Booting the host has to happen before the first level is fetched, so the level is built by a
     * helper that boots first.
     */
    private static final ServerLevel LEVEL = level();

    private static ServerLevel level() {
        TestHost.boot();
        return TestHost.level();
    }

    /**
     * Every mob in this class stands at height 64, on the same level.
     */
    private static <T extends Mob> T spawn(EntityType<T> type, double x, double z) { return Mobs.spawn(type, x, 64, z); }

    /** Day (true) or night, for the body of a test; the time goes back afterwards. */
    private static void at(long dayTime, Runnable body) {
        // The old value is read first so that the finally block can restore it even if an
        // assertion inside the body throws.
        long was = LEVEL.m_46468_();
        LEVEL.m_8615_(dayTime);
        try {
            body.run();
        } finally {
            LEVEL.m_8615_(was);
        }
    }

    @Test
    void in04_theSpawnerPutsAPackOfInfectedOnGroundAroundAPlayer() {
        ServerPlayer p = TestHost.player();
        Vec3 was = p.m_20182_();
        WorldSettings w = WorldSettings.current();
        boolean infected = w.infected;
        // A floor 70 blocks around a spot far from the other tests.
        for (int x = 4930; x <= 5070; x++) for (int z = 4930; z <= 5070; z++) Mobs.stone(x, 62, z);
        // The search box is wider than the floor, so a mob placed off the floor would still be
        // counted and would fail the height check.
        AABB near = new AABB(4900, 0, 4900, 5100, 100, 5100);
        try {
            p.m_6021_(5000.5, 63, 5000.5);
            // 18000 is inside the night window; in03 shows that dogs spawn at a time of 14000 and
            // not at 1000.
            at(18000, () -> {
                // Switched off for this world: nothing comes.
                w.infected = false;
                TestHost.run("tick 400");
                // 400 ticks is 20 seconds, one spawn roll with the start config, and with the
                // switch off that roll must produce nothing.
                assertTrue(LEVEL.m_6249_(null, near, InfectedSpawner::isInfected).isEmpty());
                // Switched on, at night, with the start's config (a roll every 20 seconds, half of them go ahead): the first pack comes.
                w.infected = true;
                // The loop stops as soon as anything appears; 20 rounds of 400 ticks give 20
                // rolls, so with half of them going ahead the chance that all fail is 2^-20.
                for (int i = 0; i < 20 && LEVEL.m_6249_(null, near, InfectedSpawner::isInfected).isEmpty(); i++) TestHost.run("tick 400");
            });
            List<net.minecraft.world.entity.Entity> pack = LEVEL.m_6249_(null, near, InfectedSpawner::isInfected);
            assertFalse(pack.isEmpty());
            for (var m : pack) {
                // Each mob has to stand one block above the stone at 62, on the floor and not
                // inside it.
                assertEquals(63, m.m_20186_());
                // The squared value is compared with 20 × 20 = 400, which requires at least 20
                // blocks between mob and player.
                assertTrue(m.m_20280_(p) >= 20 * 20, "too close: " + m.m_20182_());
            }
            // At most three within 96 blocks: a full count spawns no more.
            assertTrue(pack.size() <= 3 + 2);
        } finally {
            // The player, the switch and every entity near the floor are reset, so the spawn area
            // is empty for any later run.
            w.infected = infected;
            p.m_6021_(was.f_82479_, was.f_82480_, was.f_82481_);
            for (var m : LEVEL.m_6249_(null, near, e -> !(e instanceof ServerPlayer))) m.m_146870_();
        }
    }

    @Test
    void in06_infectedAreNeverBabiesAdaptToLightAndRegenerateWithTheirLimbs() {
        // 1000 is daytime, so the runner stands in sunlight until the stone block covers it.
        at(1000, () -> {
            RunnerZombie r = spawn(InfectedEntities.RUNNER.get(), 1100.5, 800.5);
            r.m_6863_(true);
            // The call before this asks for a baby, and the check here is that the runner still
            // reports it is not one.
            assertFalse(r.m_6162_());
            TestHost.run("tick 20");
            // Bright daylight: noticed from less far.
            assertEquals(40 * 0.6, r.m_21133_(Attributes.f_22277_), 1e-6);
            // A block overhead at y 70 shades the runner; after 20 more ticks the range is 40 ×
            // 1.5 = 60 and the second value is 0.33 × 1.25 = 0.4125.
            Mobs.stone(1100, 70, 800);
            TestHost.run("tick 20");
            assertEquals(40 * 1.5, r.m_21133_(Attributes.f_22277_), 1e-6);
            assertEquals(0.33 * 1.25, r.m_21133_(Attributes.f_22279_), 1e-6);
            r.m_21153_(10);
            CompoundTag limbs = new CompoundTag();
            limbs.m_128350_("H2", 1.0F);
            // The limb tag is stored under LimbEvents.KEY with a value of 1.0 for "H2", so the
            // regeneration tick has a wound to work on.
            r.getPersistentData().m_128365_(LimbEvents.KEY, limbs);
            TestHost.run("tick 50");
            // Over 50 ticks the mob gains one point (10 to 11), and the stored "H2" value doubles
            // from 1.0 to 2.0 on the same schedule.
            assertEquals(11, r.m_21223_());
            assertEquals(2.0F, limbs.m_128457_("H2"));
        });
    }

    @Test
    void in07_aRunningRunnerTripsFaceFirstAndGetsUpLater() {
        // A chance of 1.0 makes the trip certain; the finally block puts back 0.01.
        InfectedConfig.TRIP_CHANCE.set(1.0);
        try {
            RunnerZombie r = spawn(InfectedEntities.RUNNER.get(), 1200.5, 800.5);
            Zombie prey = spawn(EntityType.f_20501_, 1210.5, 800.5);
            TestHost.run("tick 1");
            assertFalse(LimbEvents.isDown(r));
            // Chasing on the ground at speed, into a new block.
            r.m_6710_(prey);
            r.m_6853_(true);
            r.m_20334_(0.3, 0, 0);
            r.m_6478_(MoverType.SELF, new Vec3(1, 0, 0));
            TestHost.run("tick 1");
            assertTrue(LimbEvents.isDown(r));
            // While it is down, the speed attribute reads exactly 0.
            assertEquals(0, r.m_21133_(Attributes.f_22279_), 1e-9);
            ClientLimbs.State s = ClientLimbs.get(r.m_19879_());
            // The client copy of the limb state carries animation 3 with a tick count between 51
            // and 84; after 85 more ticks the runner is up again with its speed back above 0.2.
            assertEquals(3, s.anim);
            assertTrue(s.animTicks >= 51 && s.animTicks <= 84, "ticks " + s.animTicks);
            TestHost.run("tick 85");
            assertFalse(LimbEvents.isDown(r));
            assertTrue(r.m_21133_(Attributes.f_22279_) > 0.2);
        } finally {
            InfectedConfig.TRIP_CHANCE.set(0.01);
        }
    }

    @Test
    void in08_aSpitterWindsUpSpitsAcidThatPoisonsAndNeverHurtsItsOwner() throws Exception {
        SpitterZombie s = spawn(InfectedEntities.SPITTER.get(), 1300.5, 800.5);
        Zombie target = spawn(EntityType.f_20501_, 1310.5, 800.5);
        // Its spit goal asks for the shot; the windup locks it for 26 ticks.
        s.m_6504_(target, 1.0F);
        // The charge starts at WINDUP, and canSpit stays false until the windup has counted down.
        assertEquals(SpitterZombie.WINDUP, s.getCharge());
        assertFalse(s.canSpit());
        AABB around = new AABB(1290, 50, 790, 1320, 80, 810);
        // After 25 ticks there is still no spit; the 26th tick releases exactly one.
        TestHost.run("tick 25");
        assertTrue(LEVEL.m_45976_(AcidSpit.class, around).isEmpty());
        TestHost.run("tick 1");
        List<AcidSpit> spits = LEVEL.m_45976_(AcidSpit.class, around);
        assertEquals(1, spits.size());
        AcidSpit spit = spits.get(0);
        // The target stands 10 blocks along +x, so the spit has to be moving that way.
        assertTrue(spit.m_20184_().f_82479_ > 0);
        // The host's collision hands the hit over.
        Method hit = Projectile.class.getDeclaredMethod("m_6532_", HitResult.class);
        hit.setAccessible(true);
        float before = target.m_21223_();
        hit.invoke(spit, new EntityHitResult(target));
        // A direct hit costs exactly 7, adds the effect, removes the spit and leaves an area cloud
        // in the box.
        assertEquals(before - 7, target.m_21223_(), 1e-4);
        assertTrue(target.m_21023_(MobEffects.f_19614_));
        assertTrue(spit.m_213877_());
        assertFalse(LEVEL.m_45976_(AreaEffectCloud.class, around).isEmpty());
        // A spit landing on the spitter itself does no harm.
        AcidSpit own = new AcidSpit(LEVEL, s);
        float hp = s.m_21223_();
        hit.invoke(own, new EntityHitResult(s));
        assertEquals(hp, s.m_21223_());
    }

    @Test
    void in09_crawlersSlowWhatTheyHitAndHealFasterDogsLeapBurnAndHeal() {
        // Daytime, so the unshaded dog stands in sunlight and the block at y 70 shades the other
        // one.
        at(1000, () -> {
            CrawlerZombie c = spawn(InfectedEntities.CRAWLER.get(), 1400.5, 800.5);
            Zombie target = spawn(EntityType.f_20501_, 1401.5, 800.5);
            assertTrue(c.m_7327_(target));
            // The effect that the crawler's hit leaves on the target reads 1.
            assertEquals(1, target.m_21124_(MobEffects.f_19597_).m_19564_());
            assertFalse(c.m_6147_());
            c.m_21153_(5);
            TestHost.run("tick 50");
            // The crawler goes from 5 to 7 in 50 ticks, twice the one point a runner gains in
            // in06.
            assertEquals(7, c.m_21223_());

            ZombieDog sunny = spawn(InfectedEntities.ZOMBIE_DOG.get(), 1420.5, 800.5);
            ZombieDog shaded = spawn(InfectedEntities.ZOMBIE_DOG.get(), 1430.5, 800.5);
            Mobs.stone(1430, 70, 800);
            // The sunny dog's goal selector holds a LeapAtTargetGoal.
            assertTrue(sunny.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof LeapAtTargetGoal));
            shaded.m_21153_(5);
            TestHost.run("tick 50");
            // In sunlight one dog burns; the shaded one doesn't, and goes from 5 to 6 in 50 ticks.
            assertTrue(sunny.m_6060_());
            assertFalse(shaded.m_6060_());
            assertEquals(6, shaded.m_21223_());
        });
    }

    @Test
    void in10_hostileMobsJoinTougherByTheirOwnOrTheGlobalMultipliers() {
        Zombie plain = spawn(EntityType.f_20501_, 1500.5, 800.5);
        // A plain zombie joins at 30, its base 20 times the global multiplier of 1.5.
        assertEquals(30, plain.m_21233_(), 1e-4);
        assertEquals(30, plain.m_21223_(), 1e-4);
        // The bear is built from a fresh builder and added by hand; at 20 it shows that a creature
        // keeps its own value.
        PolarBear bear = EntityType.Builder.<PolarBear>m_20704_(PolarBear::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20712_("polar_bear").m_20615_(LEVEL);
        LEVEL.m_7967_(bear);
        assertEquals(20, bear.m_21233_(), 1e-4);
        // Lines that aren't "id=health[,damage]" are skipped.
        InfectedConfig.TOUGHNESS_OVERRIDES.set(List.of("minecraft:zombie=3,1.5", "minecraft:husk", "minecraft:husk=lots"));
        try {
            Zombie tuned = spawn(EntityType.f_20501_, 1501.5, 800.5);
            // The override "=3,1.5" gives 20 × 3 = 60 health and 1.5 × 3 = 4.5 damage; the other
            // two lines are malformed, so the second mob type keeps the global 30.
            assertEquals(60, tuned.m_21233_(), 1e-4);
            assertEquals(4.5, tuned.m_21133_(Attributes.f_22281_), 1e-4);
            assertEquals(30, spawn(EntityType.f_20458_, 1502.5, 800.5).m_21233_(), 1e-4);
            InfectedConfig.TOUGHNESS_BLACKLIST.set(List.of("minecraft:zombie"));
            // A blacklisted id skips the multipliers entirely and stays at its base 20.
            assertEquals(20, spawn(EntityType.f_20501_, 1503.5, 800.5).m_21233_(), 1e-4);
        } finally {
            InfectedConfig.TOUGHNESS_OVERRIDES.set(List.of());
            InfectedConfig.TOUGHNESS_BLACKLIST.set(List.of());
        }
        InfectedConfig.HEALTH_PER_DAY.set(0.1);
        try {
            // The time is set to day 5. With 0.1 per day the day bonus is 0.5, and the result 40
            // fits 20 × (1.5 + 0.5); the bonus is also stored under "infected68_day_bonus".
            at(5 * 24000 + 1000, () -> {
                Zombie old = spawn(EntityType.f_20501_, 1504.5, 800.5);
                assertEquals(40, old.m_21233_(), 1e-4);
                assertEquals(0.5, old.getPersistentData().m_128459_("infected68_day_bonus"), 1e-9);
            });
        } finally {
            InfectedConfig.HEALTH_PER_DAY.set(0.0);
        }
    }

    @Test
    void in11_vanillaZombiesRegenerateOnlyWhenSwitchedOn() {
        Zombie z = spawn(EntityType.f_20501_, 1600.5, 800.5);
        z.m_21153_(10);
        TestHost.run("tick 60");
        // With the switch off, 60 ticks bring no gain. With it on, 50 ticks bring exactly one
        // point, the same rate the runner showed in in06.
        assertEquals(10, z.m_21223_());
        InfectedConfig.REGEN_VANILLA.set(true);
        try {
            TestHost.run("tick 50");
            assertEquals(11, z.m_21223_());
        } finally {
            InfectedConfig.REGEN_VANILLA.set(false);
        }
    }
}
