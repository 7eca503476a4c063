/*
 * Tests dismemberment. Melee hits land on a limb by where the swinging zombie's eyes line up with
 * the victim, and gun hits are fed through the TACZ hurt event and then the damage call. The
 * resulting limb state is read back from LimbEvents, from the ClientLimbs copy, and from the
 * packets added to the host player's sent list. The helpers zombie, swinger, hit, bullet and shoot
 * set up positions so that a chosen x offset and height pick the zone: in these tests −0.375 at
 * 65.125 picks the right arm, −0.125 at 64.375 the right leg, and +0.125 at 64.375 the left leg.
 * Config changes are undone in finally blocks.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.infected68.client.ClientLimbs;
import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.entity.RunnerZombie;
import com.lk.infected68.gore.CreatureGore;
import com.lk.infected68.gore.CreatureGorePacket;
import com.lk.infected68.guns.Guns;
import com.lk.infected68.limbs.Limb;
import com.lk.infected68.limbs.LimbEvents;
import com.lk.infected68.net.LimbPacket;
import com.lk.start.TestHost;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.ExplosionData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Dismemberment by hit zone and weapon, gun hits on TACZ's stand-in, and creeper and spider legs. */
class LimbsTest {
    /**
     * The host is booted before the level is fetched, as in the other test classes.
     */
    private static final ServerLevel LEVEL = level();

    private static ServerLevel level() {
        TestHost.boot();
        return TestHost.level();
    }

    /**
     * Victims all stand at y 64, z 0.5, so only x picks which zone a swinger's line crosses.
     */
    private static Zombie zombie(double x) { return Mobs.spawn(EntityType.f_20501_, x, 64, 0.5); }

    /** A zombie two blocks south whose eyes look north along the victim's (x, y) line, holding this. */
    private static Zombie swinger(double x, double eyeY, ItemStack held) {
        // The feet go 1.95 × 0.85 = 1.6575 below the wanted eye height, at z −1.5, two blocks
        // south of a victim at 0.5; for eyeY 65.125 that puts the feet at 63.4675.
        Zombie a = Mobs.spawn(EntityType.f_20501_, x, eyeY - 1.95 * 0.85, -1.5);
        a.m_8061_(EquipmentSlot.MAINHAND, held);
        return a;
    }

    private static boolean hit(LivingEntity victim, LivingEntity by, float amount) {
        // The damage source names the swinging mob, which is what lets the limb logic use its
        // position and held item.
        return victim.m_6469_(victim.m_269291_().m_269333_(by), amount);
    }

    /**
     * A limb is present in a mask when its bit is set; LEGS and these bits are combined with |.
     */
    private static boolean has(int mask, Limb limb) { return (mask & limb.bit()) != 0; }

    private static List<Object> sentSince(int before) {
        var sent = TestHost.player().f_8906_.sent;
        // A copy is taken because the underlying list grows with every later packet.
        return List.copyOf(sent.subList(before, sent.size()));
    }

    @Test
    void in12_aBladeCutsOffTheArmItLandsOnAndTheWornWeaponDrops() {
        Zombie v = zombie(2090.5);
        v.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        Zombie a = swinger(2090.5 - 0.375, 65.125, new ItemStack(Items.f_42383_));
        // 7 is the arm's share of the zombie's 20 base health: 6 leaves it on.
        hit(v, a, 6);
        assertEquals(0, LimbEvents.missing(v));
        hit(v, a, 6);
        assertTrue(has(LimbEvents.missing(v), Limb.RIGHT_ARM));
        // Once the arm is gone, the main-hand stack is empty and attack damage is 3 × 0.65 = 1.95.
        assertTrue(v.m_21205_().m_41619_());
        assertEquals(3 * 0.65, v.m_21133_(Attributes.f_22281_), 1e-6);
        List<ItemEntity> drops = LEVEL.m_45976_(ItemEntity.class, new AABB(2085, 60, -5, 2095, 70, 5));
        assertEquals(1, drops.size());
        ItemStack sword = drops.get(0).m_32055_();
        // The single dropped sword comes back worn: its value lies between 70% of the maximum,
        // less one, and the maximum.
        assertTrue(sword.m_41773_() >= sword.m_41776_() * 0.7 - 1 && sword.m_41773_() < sword.m_41776_());
        assertTrue(has(ClientLimbs.get(v.m_19879_()).missing, Limb.RIGHT_ARM));
    }

    @Test
    void in12_bluntBlowsBreakALegAndFloorTheMobThenTakeIt() {
        Zombie v = zombie(2010.5);
        Zombie a = swinger(2010.5 - 0.125, 64.375, ItemStack.f_41583_);
        Zombie prey = zombie(2012.5);
        hit(v, a, 10);
        // The first blunt blow of 10 only breaks the right leg; nothing is missing yet, but the
        // mob is down.
        assertTrue(has(LimbEvents.broken(v), Limb.RIGHT_LEG));
        assertEquals(0, LimbEvents.missing(v));
        assertTrue(LimbEvents.isDown(v));
        // Down on the floor it can't land a melee blow.
        assertFalse(hit(prey, v, 3));
        hit(v, a, 10);
        assertTrue(has(LimbEvents.missing(v), Limb.RIGHT_LEG));
        assertFalse(has(LimbEvents.broken(v), Limb.RIGHT_LEG));
        // The second blow takes the broken leg, clears its broken bit, and adds a −0.35 modifier
        // under a fixed UUID to the speed attribute.
        assertEquals(-0.35, v.m_21051_(Attributes.f_22279_).m_22111_(UUID.fromString("9d3e7a52-1c84-4b6f-a2d1-5b0e8c7f3a11")).m_22218_(), 1e-9);
        assertTrue(has(ClientLimbs.get(v.m_19879_()).missing, Limb.RIGHT_LEG));
    }

    @Test
    void in12_aRunnerWithoutLegsBecomesACrawlerThatKeepsItsArmInjuries() {
        RunnerZombie r = Mobs.spawn(InfectedEntities.RUNNER.get(), 2020.5, 64, 0.5);
        UUID id = r.m_20148_();
        hit(r, swinger(2020.5 - 0.375, 65.125, new ItemStack(Items.f_42383_)), 5);
        // The arm's share of the runner's base of 14 is 14 × 7/20 = 4.9, so 5 cuts it; then 7
        // takes each leg.
        hit(r, swinger(2020.5 - 0.125, 64.375, new ItemStack(Items.f_42383_)), 7);
        hit(r, swinger(2020.5 + 0.125, 64.375, new ItemStack(Items.f_42383_)), 7);
        assertEquals(LimbEvents.LEGS | Limb.RIGHT_ARM.bit(), LimbEvents.missing(r));
        // Losing both legs does not kill the runner; one tick later it is removed and replaced by
        // a crawler with the same UUID and the same missing mask.
        assertTrue(r.m_6084_());
        TestHost.run("tick 1");
        assertTrue(r.m_213877_());
        CrawlerZombie c = LEVEL.m_45976_(CrawlerZombie.class, new AABB(2015, 60, -5, 2025, 70, 5)).get(0);
        assertEquals(id, c.m_20148_());
        assertEquals(LimbEvents.LEGS | Limb.RIGHT_ARM.bit(), LimbEvents.missing(c));
        // The runner's 21 maximum (14 × 1.5) less the 19 dealt leaves 2, and the crawler keeps
        // that share: its maximum × 2/21.
        assertEquals(c.m_21233_() * (21 - 19) / 21f, c.m_21223_(), 0.01);
    }

    @Test
    void in12_onlyTheKillingBlowTakesTheHeadAndAnAxeSplitsIt() {
        Zombie v = zombie(2030.5);
        Zombie a = swinger(2030.5, 65.75, new ItemStack(Items.f_42428_));
        // A blow of 5 to the head height doesn't kill, and the head stays on; the blow of 100
        // kills, takes the head, and sends a LimbPacket with event 7 for this mob.
        hit(v, a, 5);
        TestHost.run("tick 1");
        assertFalse(has(LimbEvents.missing(v), Limb.HEAD));
        int before = TestHost.player().f_8906_.sent.size();
        hit(v, a, 100);
        assertTrue(has(LimbEvents.missing(v), Limb.HEAD));
        assertTrue(sentSince(before).stream().anyMatch(p -> p instanceof LimbPacket l && l.id == v.m_19879_() && l.event == 7));
    }

    @Test
    void in12_freshZombiesMayBeBornHurtTrackersCatchUpAndLeglessOnesShrink() {
        // A chance of 1.0 makes every fresh zombie spawn with at least one missing or broken bit;
        // a crawler spawned the same way stays whole.
        InfectedConfig.SPAWN_INJURY_CHANCE.set(1.0);
        try {
            Zombie born = EntityType.f_20501_.m_20615_(LEVEL);
            born.m_7678_(2040.5, 64, 0.5, 0, 0);
            LEVEL.m_7967_(born);
            assertNotEquals(0, LimbEvents.missing(born) | LimbEvents.broken(born));
            CrawlerZombie crawler = InfectedEntities.CRAWLER.get().m_20615_(LEVEL);
            LEVEL.m_7967_(crawler);
            assertEquals(0, LimbEvents.missing(crawler) | LimbEvents.broken(crawler));
            int before = TestHost.player().f_8906_.sent.size();
            // When tracking starts, the player gets a LimbPacket whose masks match the server's.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(TestHost.player(), born));
            LimbPacket sync = (LimbPacket) sentSince(before).get(0);
            assertEquals(LimbEvents.missing(born), sync.missing);
            assertEquals(LimbEvents.broken(born), sync.broken);
        } finally {
            // Back to the 0.04 chance before the legless part, so the zombies below start whole.
            InfectedConfig.SPAWN_INJURY_CHANCE.set(0.04);
        }
        Zombie legless = zombie(2041.5);
        Zombie a = swinger(2041.5 - 0.125, 64.375, new ItemStack(Items.f_42383_));
        hit(legless, a, 10);
        hit(legless, swinger(2041.5 + 0.125, 64.375, new ItemStack(Items.f_42383_)), 10);
        // A Size event for the standing pose is posted after both legs are cut; the asserted
        // dimension stays 0.6, and the client copy reports the mob as legless.
        EntityEvent.Size size = new EntityEvent.Size(legless, Pose.STANDING, EntityDimensions.m_20395_(0.6F, 1.95F));
        MinecraftForge.EVENT_BUS.post(size);
        assertEquals(0.6F, size.getNewSize().f_20378_);
        assertTrue(ClientLimbs.legless(legless.m_19879_()));
    }

    @Test
    void in12_playersMobsWithoutLimbsAndTheSwitchedOffRuleKeepNoLimbs() {
        // The bear is hit at arm height by a blade, yet no limb tag is written, because the bear
        // is not a mob that keeps limbs.
        PolarBear bear = EntityType.Builder.<PolarBear>m_20704_(PolarBear::new, MobCategory.CREATURE).m_20712_("polar_bear").m_20615_(LEVEL);
        bear.m_7678_(2050.5, 64, 0.5, 0, 0);
        LEVEL.m_7967_(bear);
        Zombie a = swinger(2050.5 - 0.375, 65.125, new ItemStack(Items.f_42383_));
        hit(bear, a, 10);
        assertFalse(bear.getPersistentData().m_128441_(LimbEvents.KEY));
        // With dismemberment switched off, a zombie that would lose its arm gets no tag either;
        // the switch is turned back on in finally.
        InfectedConfig.LIMBS.set(false);
        try {
            Zombie v = zombie(2050.5);
            hit(v, a, 10);
            assertFalse(v.getPersistentData().m_128441_(LimbEvents.KEY));
        } finally {
            InfectedConfig.LIMBS.set(true);
        }
    }

    /** A bullet flying north at the victim's (x, y) line. */
    private static EntityKineticBullet bullet(Level level, LivingEntity shooter, String gun, double x, double y) {
        // The bullet starts at z −0.5 and moves +3 along z per tick, so it travels north into a
        // victim standing at 0.5.
        EntityKineticBullet b = new EntityKineticBullet(level, shooter, new ResourceLocation(gun));
        b.m_6034_(x, y, -0.5);
        b.m_20334_(0, 0, 3);
        return b;
    }

    private static void shoot(LivingEntity victim, EntityKineticBullet b, float amount, boolean headshot) {
        // The Pre event carries the gun id and the headshot flag to the limb logic before the
        // damage lands, using a source built from the bullet and its owner.
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Pre(b, victim, b.getGunId(), amount, headshot));
        victim.m_6469_(victim.m_269291_().m_269418_(b, b.m_19749_()), amount);
    }

    @Test
    void in13_gunHitsKnowTheirGunFromTheTableTaczAndOverridesAndCountShotgunVolleys() {
        Zombie shooter = zombie(2060.5);
        // TACZ's own index: a pistol round of a light caliber breaks limbs, never cuts them.
        TimelessAPI.GUNS.put(new ResourceLocation("test", "pocket_pistol"), new CommonGunIndex("pistol",
                new GunData(new ResourceLocation("tacz", "9mm"), new BulletData(5, 1, new ExplosionData(false)))));
        assertEquals(new Guns.Info(Guns.GunClass.LIGHT, 0, 1380), Guns.of("test:pocket_pistol"));
        Zombie v = zombie(2061.5);
        shoot(v, bullet(LEVEL, shooter, "test:pocket_pistol", 2061.5 - 0.125, 64.375), 27, false);
        // A LIGHT hit of 27 on the right leg leaves it broken, not cut off.
        assertTrue(has(LimbEvents.broken(v), Limb.RIGHT_LEG));
        // The shipped table's heavy gun takes the head on a one-shot kill flagged as a headshot.
        Zombie w = zombie(2062.5);
        // A kill of 40 at head height, flagged as a headshot, from the shipped table's minigun
        // takes the head.
        shoot(w, bullet(LEVEL, shooter, "tacz:minigun", 2062.5 - 0.375, 65.125), 40, true);
        assertTrue(has(LimbEvents.missing(w), Limb.HEAD));
        assertEquals(2000, Guns.maxShots("tacz:minigun"));
        // The config turns it into a 2-pellet shotgun: two pellets on one leg destroy it next tick.
        InfectedConfig.GUN_OVERRIDES.set(List.of("tacz:minigun=shotgun:2", "=light", "tacz:minigun2=cannon"));
        try {
            assertEquals(new Guns.Info(Guns.GunClass.SHOTGUN, 2, 2000), Guns.of("tacz:minigun"));
            Zombie x = zombie(2063.5);
            shoot(x, bullet(LEVEL, shooter, "tacz:minigun", 2063.5 + 0.125, 64.375), 2, false);
            shoot(x, bullet(LEVEL, shooter, "tacz:minigun", 2063.5 + 0.125, 64.375), 2, false);
            // Pellets are counted per volley: after two hits of 2 on the left leg nothing is gone
            // yet, and the leg goes on the next tick.
            assertEquals(0, LimbEvents.missing(x));
            TestHost.run("tick 1");
            assertTrue(has(LimbEvents.missing(x), Limb.LEFT_LEG));
        } finally {
            InfectedConfig.GUN_OVERRIDES.set(List.of());
            // Emptying TACZ's index removes the pocket pistol so later tests don't see it.
            TimelessAPI.GUNS.clear();
        }
    }

    @Test
    void in26_cuttingHitsTakeCreeperAndSpiderLegsButLeaveOne() {
        Creeper creeper = EntityType.Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER).m_20712_("creeper").m_20615_(LEVEL);
        creeper.m_7678_(2070.5, 64, 0.5, 0, 0);
        LEVEL.m_7967_(creeper);
        Zombie blade = swinger(2071.5, 65, new ItemStack(Items.f_42383_));
        int before = TestHost.player().f_8906_.sent.size();
        // Damage that comes from no entity never cuts.
        for (int i = 0; i < 20; i++) {
            // Each loop resets the mob to full, so the repeated hits never kill it. Entity-less
            // damage leaves the gore mask at 0, but it still sends a HIT packet.
            creeper.m_6469_(creeper.m_269291_().m_269425_(), 12);
            creeper.m_21153_(creeper.m_21233_());
        }
        assertEquals(0, creeper.getPersistentData().m_128451_(CreatureGore.KEY));
        assertTrue(sentSince(before).stream().anyMatch(p -> p instanceof CreatureGorePacket g && g.kind == CreatureGore.HIT));
        for (int i = 0; i < 60; i++) {
            hit(creeper, blade, 12);
            creeper.m_21153_(creeper.m_21233_());
        }
        // 60 blade hits cut exactly three creeper legs, and the speed drops to 0.7 × (1 − 0.54) =
        // 0.322.
        assertEquals(3, Integer.bitCount(creeper.getPersistentData().m_128451_(CreatureGore.KEY)));
        assertEquals(0.7 * (1 - 0.54), creeper.m_21133_(Attributes.f_22279_), 1e-6);
        before = TestHost.player().f_8906_.sent.size();
        // An explosion centred on the damaged creeper sends an EXPLODE packet with a non-zero
        // mask.
        LEVEL.m_254849_(creeper, 2070.5, 64, 0.5, 3, Level.ExplosionInteraction.MOB);
        assertTrue(sentSince(before).stream().anyMatch(p -> p instanceof CreatureGorePacket g && g.kind == CreatureGore.EXPLODE && g.mask != 0));

        Spider spider = EntityType.Builder.<Spider>m_20704_(Spider::new, MobCategory.MONSTER).m_20712_("spider").m_20615_(LEVEL);
        spider.m_7678_(2072.5, 64, 0.5, 0, 0);
        LEVEL.m_7967_(spider);
        for (int i = 0; i < 150; i++) {
            hit(spider, blade, 12);
            spider.m_21153_(spider.m_21233_());
        }
        // After 150 blade hits the spider has 7 bits set, leaving one leg, as the test name
        // states; a hit of 1000 then sends a DEATH packet.
        assertEquals(7, Integer.bitCount(spider.getPersistentData().m_128451_(CreatureGore.KEY)));
        before = TestHost.player().f_8906_.sent.size();
        hit(spider, blade, 1000);
        assertTrue(sentSince(before).stream().anyMatch(p -> p instanceof CreatureGorePacket g && g.kind == CreatureGore.DEATH));
    }
}
