/*
 * Builds defence scenarios in a live level and checks their outcomes through settlement fields,
 * reputation values, world blocks and the packets and messages recorded on V.dev(). Each test uses
 * its own far-apart coordinates, so settlements from different tests never share a box. The reset
 * method runs before and after every test to restore reputation and close any screen. The helpers
 * are shared: zombie spawns targets, titled searches recorded title packets, and last and choose
 * read and answer the newest open dialog.
 */
package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.WorldSettings;
import com.lk.nights68.economy.Wallet;
import com.lk.villages68.block.TurretBlockEntity;
import com.lk.villages68.client.DialogScreen;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.fortress.ReinforcedBlock;
import com.lk.villages68.net.DialogPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fallen towns and camps, horde nights, turrets, breaching charges, settlers and guards, and what monsters hunt. */
class DefenceTest {

    /**
     * Running on both sides of each test means the next test starts from reset reputation with no
     * screen open, even if this one failed midway.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        V.run("/rep reset Dev");
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Creates, positions and then adds the zombie to the level, and returns it so callers can
     * place things relative to it or read its target.
     */
    private static Zombie zombie(double x, double y, double z) {
        Zombie m = EntityType.f_20501_.m_20615_(V.level());
        m.m_6034_(x, y, z);
        V.level().m_7967_(m);
        return m;
    }

    /**
     * True only if some recorded title packet's text equals the string exactly, so callers clear
     * the sent list first to ignore titles from earlier steps.
     */
    private static boolean titled(String text) {
        return V.dev().f_8906_.sent.stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket t && t.f_179392_().getString().equals(text));
    }

    @Test
    void vi06_overrunTownIsClearedByKillingItsDead() {
        V.floor(12000, V.Z, 30);
        Settlement s = V.town(12000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        s.state = Settlement.State.OVERRUN;
        V.at(12000, 64, V.Z);
        // Runs at most 80 rounds of 100 ticks, killing every live hostile mob inside s.box(4)
        // after each round, and stops early once 16 kills since the fall are counted.
        for (int i = 0; i < 80 && s.killsSinceFall < 16; i++) {
            V.run("tick 100");
            for (Mob m : V.level().m_6443_(Mob.class, s.box(4), x -> x instanceof Enemy && x.m_6084_())) V.dev().f_8941_.attack(m, 1000);
        }
        assertTrue(s.killsSinceFall >= 16, "the dead kept coming until the quota fell: " + s.killsSinceFall);
        // Cleared here so titled only sees a title produced by the 1300 ticks that follow.
        V.dev().f_8906_.sent.clear();
        V.run("tick 1300");
        assertEquals(Settlement.State.ABANDONED, s.state);
        assertTrue(titled(s.name + " cleared"));
        // The reset puts the Drifters at 0, as the /rep listing in ReputationTest shows, so
        // clearing the town must leave Dev at exactly 120.
        assertEquals(120, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
    }

    @Test
    void vi06_campAndFortressFallWhenTheirFightersDie() {
        // The last two arguments give no settlers and one guard, so a single kill empties the
        // camp.
        Settlement camp = V.peopled(12000, V.Z + 400, NpcFaction.REAVERS, Settlement.Kind.CAMP, 0, 1);
        GuardEntity reaver = V.in(GuardEntity.class, camp).get(0);
        V.dev().f_8941_.attack(reaver, 1000);
        assertEquals(0, camp.guards);
        V.dev().f_8906_.sent.clear();
        V.run("tick 40");
        assertEquals(Settlement.State.ABANDONED, camp.state);
        assertTrue(titled(camp.name + " wiped out"));
        // Wardens start at 180 after a reset, so wiping out a Reaver camp must add at least 90 to
        // the Wardens.
        assertTrue(Reputation.of(V.dev(), NpcFaction.WARDENS) >= 180 + 10 + 80);

        // A fortress is held by its soldiers and its Juggernaut.
        V.run("/rep reset Dev");
        Settlement fort = V.town(12000, V.Z + 800, NpcFaction.REMNANT, Settlement.Kind.FORTRESS);
        fort.juggernaut = true;
        // One ordinary guard plus the juggernaut flag, so after 120 ticks exactly two guards stand
        // in the fort, one of them heavy.
        fort.guards = fort.maxGuards = 1;
        V.floor(12000, V.Z + 800, 30);
        V.at(12000, 64, V.Z + 800);
        V.run("tick 120");
        List<GuardEntity> held = V.in(GuardEntity.class, fort);
        assertEquals(2, held.size());
        GuardEntity big = held.stream().filter(GuardEntity::heavy).findFirst().orElseThrow();
        assertEquals("The Juggernaut", big.m_7755_().getString());
        // Killing every holder, the heavy one included, clears the juggernaut flag, and the fort
        // falls within the next 40 ticks.
        for (GuardEntity g : held) V.dev().f_8941_.attack(g, 1000);
        assertFalse(fort.juggernaut);
        V.dev().f_8906_.sent.clear();
        V.run("tick 40");
        assertEquals(Settlement.State.ABANDONED, fort.state);
        assertTrue(titled(fort.name + " has fallen"));
    }

    @Test
    void vi07_hordeNightAttacksTowns() {
        // The world settings and the day time are shared by all tests, so their old values are
        // kept here and restored in finally whatever the outcome.
        WorldSettings w = V.settings();
        boolean nights = w.hordeNights;
        int every = w.hordeEvery;
        long time = V.level().m_46468_();
        Settlement near = V.town(14000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        near.settlers = 4;
        V.floor(14000, V.Z, 75);
        Settlement far = V.town(14000, V.Z + 3000, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        far.settlers = 1;
        V.at(14000, 64, V.Z);
        w.hordeNights = true;
        w.hordeEvery = 1;
        try {
            // Rounds the day time down to the start of its day and adds 13100; for example 30000
            // becomes 24000 + 13100 = 37100, and the 1700 ticks below reach 38800, still in that
            // night.
            V.level().m_8615_((V.level().m_46468_() / 24000L) * 24000L + 13100);
            int m = V.mark();
            V.run("tick 1700");
            assertTrue(V.since(m).contains("The horde is coming for " + near.name + "! Help hold it."), V.since(m));
            assertTrue(near.attackUntil > V.level().m_46467_());
            // Horde mobs carry the infected68_horde flag in their persistent data, and some must
            // have gathered within box(60) of the near town.
            assertFalse(V.level().m_6443_(Mob.class, near.box(60), x -> x.getPersistentData().m_128471_("infected68_horde")).isEmpty());
            // Far from anyone the fight is settled by numbers, and a lone settler doesn't hold.
            assertEquals(0, far.population());
            // The far town lies 3000 blocks from the player and has one settler, so its fight is
            // resolved without spawned mobs and it ends overrun.
            assertEquals(Settlement.State.OVERRUN, far.state);
        } finally {
            w.hordeNights = nights;
            w.hordeEvery = every;
            V.level().m_8615_(time);
        }
    }

    @Test
    void vi22_turretShootsMonstersOnItsCharge() {
        V.floor(16000, V.Z, 10);
        V.at(16000, 64, V.Z - 5);
        BlockPos at = new BlockPos(16000, 64, V.Z);
        // The turret item is used on the block below, so the turret lands at the position itself.
        V.use(at.m_7495_(), new ItemStack(VRegistry.TURRET_ITEM.get()));
        TurretBlockEntity t = assertInstanceOf(TurretBlockEntity.class, V.level().m_7702_(at));
        int m = V.mark();
        V.use(at, new ItemStack(Items.f_42451_));
        // A single feed item gives 20 shots, and the reply states the same count.
        assertEquals(20, t.charge());
        assertTrue(V.since(m).contains("Turret: 20 shots left"));
        V.run("tick 20");
        // With no monster in range the charge stays at 20.
        assertEquals(20, t.charge(), "nothing to shoot at");
        zombie(16005, 64, V.Z + 5);
        V.run("tick 20");
        assertTrue(t.charge() < 20, "it fired at the zombie: " + t.charge());
        // A town's turret runs on the town's generator and takes no feed.
        Settlement s = V.town(16000, V.Z + 400, NpcFaction.WARDENS, Settlement.Kind.GATED);
        BlockPos bound = new BlockPos(16000, 64, V.Z + 400);
        V.level().m_7731_(bound, VRegistry.TURRET.get().m_49966_(), 3);
        ((TurretBlockEntity) V.level().m_7702_(bound)).setSettlementId(s.id);
        m = V.mark();
        V.use(bound, new ItemStack(Items.f_42451_));
        assertTrue(V.since(m).contains(s.name + "'s turret: powered (generator at 60%)"), V.since(m));
    }

    @Test
    void vi23_breachingChargeBlowsThroughReinforcedConcrete() {
        int z = V.Z + 16800;
        // Builds a reinforced wall 9 blocks wide (x ±4) and 5 high (y 64 to 68) in the plane z.
        for (int x = 16000 - 4; x <= 16000 + 4; x++)
            for (int y = 64; y <= 68; y++) V.level().m_7731_(new BlockPos(x, y, z), VRegistry.REINFORCED.get().m_49966_(), 3);
        V.at(16000, 64, z - 4);
        // Used on the north face of the wall's middle block, so the charge is placed one block
        // toward the player, at z - 1.
        V.use(new BlockPos(16000, 66, z), net.minecraft.core.Direction.NORTH, new ItemStack(VRegistry.BREACHING_CHARGE_ITEM.get()));
        BlockPos charge = new BlockPos(16000, 66, z - 1);
        assertSame(VRegistry.BREACHING_CHARGE.get(), V.level().m_8055_(charge).m_60734_());
        V.run("tick 120");
        // At 20 ticks a second, 120 ticks is short of seven seconds, so the wall is still whole;
        // the 21 ticks that follow bring the total to 141, past 140.
        assertSame(VRegistry.REINFORCED.get(), V.level().m_8055_(new BlockPos(16000, 66, z)).m_60734_(), "it beeps for seven seconds");
        V.run("tick 21");
        assertTrue(V.level().m_8055_(charge).m_60795_());
        // The blast leaves a 3×3 hole centred on the wall block behind the charge, at x ±1 and y
        // 65 to 67.
        for (int x = -1; x <= 1; x++) for (int y = 65; y <= 67; y++)
            assertTrue(V.level().m_8055_(new BlockPos(16000 + x, y, z)).m_60795_());
        // The blast cracks what it doesn't remove.
        assertEquals(1, V.level().m_8055_(new BlockPos(16002, 66, z)).m_61143_(ReinforcedBlock.CRACKS));
        assertEquals(1, V.level().m_8055_(new BlockPos(16000, 64, z)).m_61143_(ReinforcedBlock.CRACKS));
        assertEquals(0, V.level().m_8055_(new BlockPos(16004, 66, z)).m_61143_(ReinforcedBlock.CRACKS));
        // What its label says is what it does.
        List<net.minecraft.network.chat.Component> tip = new java.util.ArrayList<>();
        // Fills the list with the item's tooltip lines; the first line must describe the
        // seven-second delay.
        VRegistry.BREACHING_CHARGE_ITEM.get().m_7373_(new ItemStack(VRegistry.BREACHING_CHARGE_ITEM.get()), V.level(), tip, null);
        assertTrue(tip.get(0).getString().startsWith("Stick it on a wall: 7 seconds later"));
    }

    @Test
    void vi24_settlerHurtByMonsterCallsTheGuards() {
        Settlement s = V.peopled(18000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN, 1, 2);
        SettlerEntity e = V.in(SettlerEntity.class, s).get(0);
        // Guards within call of the settler come for whatever hurt them.
        GuardEntity near = V.in(GuardEntity.class, s).get(0);
        // The settler is placed 3 blocks from the guard and the zombie 2 from the settler, so the
        // guard is within call.
        e.m_6034_(near.m_20185_() + 3, near.m_20186_(), near.m_20189_());
        Zombie z = zombie(e.m_20185_() + 2, e.m_20186_(), e.m_20189_());
        // Hurting the settler for 2 with the zombie as the source must succeed before the guard
        // can react to it.
        assertTrue(e.m_6469_(V.level().m_269111_().m_269333_(z), 2));
        assertSame(z, near.m_5448_());
        // Right-clicked, they talk (a settler's AI otherwise runs on goals the stand-in never steps).
        V.talk(e);
        assertInstanceOf(DialogScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void vi25_guardHiresOutToAlliesForPay() {
        Settlement s = V.peopled(18000, V.Z + 400, NpcFaction.DRIFTERS, Settlement.Kind.OPEN, 0, 4);
        GuardEntity g = V.in(GuardEntity.class, s).get(0);
        V.at(g.m_20185_() + 1, g.m_20186_(), g.m_20189_());
        V.talk(g);
        DialogPacket d = last();
        DialogPacket.Option hire = d.options.stream().filter(o -> o.id().equals("hire")).findFirst().orElseThrow();
        // With reputation 0 the hire option is shown but disabled, with a hint naming the Allied
        // requirement.
        assertFalse(hire.enabled(), "only the Allied may hire");
        assertEquals("Only for Allied players", hire.hint());

        // 600 puts Dev at Allied with the Drifters, as ReputationTest confirms for the Wardens.
        V.rep(NpcFaction.DRIFTERS, 600);
        V.money(100);
        V.talk(g);
        // With only 100 in the wallet the hire fails, and the guard's last line asks Dev to come
        // back.
        choose("hire");
        assertTrue(V.dev().messages.get(V.dev().messages.size() - 1).getString().endsWith("Come back when you've got it."));
        V.money(200);
        V.talk(g);
        choose("hire");
        assertEquals(V.dev().m_20148_(), g.hirer());
        // A wallet of 200 left at 50 means hiring cost 150.
        assertEquals(50, Wallet.get(V.dev()), 0.001);
        // Hiring takes one of the four guards off the town's count.
        assertEquals(3, s.guards);
        // A hired guard is safe from its hirer.
        assertFalse(V.dev().f_8941_.attack(g, 5));
    }

    @Test
    void vi31_monstersHuntSettlersAndGuards() {
        Zombie z = zombie(20000, 64, V.Z);
        // A zombie's target selector must hold exactly two Hunt goals.
        assertEquals(2, z.f_21346_.m_148105_().stream().filter(w -> w.m_26015_() instanceof MobTargets.Hunt).count());
        Mob p = EntityType.f_20531_.m_20615_(V.level());
        V.level().m_7967_(p);
        assertTrue(p.f_21346_.m_148105_().stream().noneMatch(w -> w.m_26015_() instanceof MobTargets.Hunt));
    }

    @Test
    void vi34_thrownNpcWeaponsNeverDrop() {
        ItemStack javelin = new ItemStack(Items.f_42425_);
        javelin.m_41784_().m_128379_("villages68_npc", true);
        // Adding an ItemEntity whose stack carries villages68_npc must fail, while the same item
        // without the tag is added normally.
        assertFalse(V.level().m_7967_(new ItemEntity(V.level(), 20000, 64, V.Z + 400, javelin)));
        assertTrue(V.level().m_7967_(new ItemEntity(V.level(), 20000, 64, V.Z + 400, new ItemStack(Items.f_42425_))));
    }

    /**
     * Scans recorded packets from newest to oldest, skipping close packets, and returns null when
     * no dialog packet is found.
     */
    private static DialogPacket last() {
        List<Object> sent = V.dev().f_8906_.sent;
        for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i) instanceof DialogPacket d && !d.close) return d;
        return null;
    }

    /**
     * If the id is not among the options the loop runs past the list and get throws, failing the
     * test.
     */
    private static void choose(String id) {
        DialogPacket d = last();
        assertNotNull(d);
        int i = 0;
        while (!d.options.get(i).id().equals(id)) i++;
        Minecraft.m_91087_().pressKey(32);
        // The second key is offset by the option's position; option 2, for example, gives 51.
        Minecraft.m_91087_().pressKey(49 + i);
    }
}
