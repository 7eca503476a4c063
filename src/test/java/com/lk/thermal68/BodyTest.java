/*
 * Drives stamina, piggyback carrying and the death rules on the running test host, using Play to
 * tick the server, place players and read chat. Each test turns its rule on through /68world or
 * /deathrules and turns it off again in a finally block, together with any config value it
 * changed, so rules do not carry into later tests. Players and blocks sit at distinct far-off
 * coordinates, so one test's zombies or drops never turn up in another test's checks.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.TestHost;
import com.lk.thermal68.body.Stamina;
import com.lk.thermal68.carry.Piggyback;
import com.lk.thermal68.death.DeathConfig;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.PiggyPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.util.List;

import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;

/** Stamina, carrying and the death rules: thA-16 to 19. */
class BodyTest {
    @BeforeAll
    static void boot() { TestHost.boot(); }

    /**
     * The stamina code's movement speed modifier is looked up by this id.
     */
    private static final java.util.UUID MOVE = java.util.UUID.fromString("5b2f9e7a-1c4d-4e8b-9a3c-670000000001");

    @Test
    void thA16_exertionSpendsStaminaAndAnExhaustedBodyIsSlowedOnlyWhileTheRuleIsOn() {
        // Stamina is set to 20 with the rule off to get a baseline; the 10 ticks let any modifier
        // appear before the checks.
        p().getPersistentData().m_128350_(Stamina.KEY, 20f);
        Play.tick(10);
        BlockState stone = Blocks.f_50069_.m_49966_();
        // The dig speed of stone at the origin while rested is the baseline for the 0.75 factor
        // checked later.
        float rested = stone.m_60625_(p(), Play.level(), BlockPos.f_121853_);
        // With the rule off there is no speed modifier, even though stamina was set.
        assertNull(p().m_21051_(Attributes.f_22279_).m_22111_(MOVE), "off: no slowdown");
        TestHost.run("/68world stamina true");
        try {
            p().getPersistentData().m_128350_(Stamina.KEY, 20f);
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(p()));
            // A jump costs 1.5, scaled by 1.25 when already tired: 20 - 1.875 = 18.125.
            assertEquals(20f - 1.5f * 1.25f, Stamina.get(p()), 1e-4f, "a jump costs more when already tired");
            // The player asks to sprint, and five ticks later the sprint has been refused.
            p().m_6858_(true);
            Play.tick(5);
            assertFalse(p().m_20142_(), "too tired to sprint");
            // The expected modifier is 0.85 / 1.3 - 1, about -0.346. It is the exhausted factor
            // divided by 1.3 for the sprint attempt, stored as an offset from 1.
            assertEquals(0.85f / 1.3f - 1f, p().m_21051_(Attributes.f_22279_).m_22111_(MOVE).m_22218_(), 1e-6, "exhausted, and slower still for trying to sprint");
            assertEquals(0.75f * rested, stone.m_60625_(p(), Play.level(), BlockPos.f_121853_), 1e-6f, "and digs slower");
        } finally {
            // Turning the rule off, removing the stored stamina and ticking 100 times lets the
            // modifier be taken away, which the last assertion checks.
            TestHost.run("/68world stamina false");
            p().getPersistentData().m_128473_(Stamina.KEY);
            Play.tick(100);
        }
        assertNull(p().m_21051_(Attributes.f_22279_).m_22111_(MOVE));
    }

    @Test
    void thA17_theKeyTurnsAnArmsCarryIntoAPiggybackAndSetsTheRiderDown() {
        Play.at(new BlockPos(62500, 70, 60000));
        // With nobody carried, the key is refused.
        ThermalNetwork.CHANNEL.sendToServer(new PiggyPacket(false));
        assertTrue(Play.said().contains("Pick a player up first"));
        ServerPlayer rider = Play.other("Rider", new BlockPos(62500, 70, 60001));
        // Rider mounts the player and the carry data is set to a player carry: this is the arms
        // carry that the key then turns into a piggyback.
        rider.m_7998_(p(), true);
        CarryOnDataManager.getCarryData(p()).carry(CarryOnData.CarryType.PLAYER);
        ThermalNetwork.CHANNEL.sendToServer(new PiggyPacket(false));
        assertTrue(Play.said().contains("Carrying Rider on your back"));
        assertTrue(Piggyback.onBack(p(), rider));
        Play.tick(10);
        // After a few ticks the carrier has the checked effect; it is removed by hand at the end.
        assertTrue(p().m_21023_(MobEffects.f_19597_));
        ThermalNetwork.CHANNEL.sendToServer(new PiggyPacket(false));
        // A second press sets the rider down, so it is no longer riding anything.
        assertNull(rider.m_20202_());
        p().m_21195_(MobEffects.f_19597_);
    }

    @Test
    void thA18_deathLeavesScarsARisenBodyNoXpWoundsAndAHungryRecoveringRespawn() {
        // Switches on every death rule this test checks; the finally block switches the same list
        // off.
        for (String rule : List.of("scars", "risenBody", "loseExperience", "woundsFollow", "respawnHungry", "recovering"))
            TestHost.run("/deathrules " + rule + " true");
        // The risen body is a fresh zombie: no chance of it spawning with a lost arm that can't hold the loot.
        com.lk.infected68.InfectedConfig.SPAWN_INJURY_CHANCE.set(0.0);
        try {
            BlockPos at = new BlockPos(62600, 70, 60000);
            ServerPlayer mortal = Play.other("Mortal", at);
            // A fracture of 60 on the left leg is the wound that should follow the player into the
            // next life.
            PainData.setLimb(mortal, "setLimbFracture", Limb.LEFT_LEG, 60f);
            mortal.m_150109_().m_36054_(new ItemStack(Items.f_42383_));
            // A value of 10 is set on the player first, so the zero dropped below comes from the
            // rule and not from an empty start.
            mortal.f_36079_ = 10;
            int[] xp = {-1};
            // At the lowest priority, the listener sees the final amount after other handlers have
            // changed it, and it records only drops for this player.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingExperienceDropEvent e) -> { if (e.getEntity() == mortal) xp[0] = e.getDroppedExperience(); });
            mortal.m_6074_();
            assertFalse(mortal.m_6084_());
            assertTrue(mortal.messages.stream().anyMatch(m -> m.getString().contains("Your body rises")));
            // No sword dropped on the ground means the sword went into the risen zombie's hand.
            assertEquals(0, Play.dropped(at, Items.f_42383_), "the loot went into the risen body");
            assertTrue(Play.level().m_45976_(Zombie.class, new AABB(at).m_82400_(2)).stream().anyMatch(z -> z.m_21205_().m_41720_() == Items.f_42383_));
            assertEquals(0, xp[0]);
            // The fresh body: the wounds come back, with less blood; scarred, hungry and recovering.
            PainData.setLimb(mortal, "setLimbFracture", Limb.LEFT_LEG, 0f);
            mortal.respawn();
            assertEquals(60f, PainData.getLimb(mortal, "getLimbFracture", Limb.LEFT_LEG, 0f));
            assertEquals(3f, PainData.get(mortal, "getBloodVolume", 0f), 1e-4f);
            // Max health of 18 is the scar, and food at 6 is the hungry respawn.
            assertEquals(18f, mortal.m_21233_(), 1e-4f);
            assertEquals(6, mortal.m_36324_().m_38702_());
            assertTrue(mortal.m_21023_(MobEffects.f_19599_));
            // Removes the zombies nearby, so later tests at other spots start clean.
            Play.level().m_45976_(Zombie.class, new AABB(at).m_82400_(2)).forEach(Zombie::m_146870_);
        } finally {
            com.lk.infected68.InfectedConfig.SPAWN_INJURY_CHANCE.set(0.04);
            for (String rule : List.of("scars", "risenBody", "loseExperience", "woundsFollow", "respawnHungry", "recovering"))
                TestHost.run("/deathrules " + rule + " false");
        }
        // A zombie's bite may infect; at a sure chance it does.
        TestHost.run("/deathrules zombieInfection true");
        // A chance of 1.0 makes the infection certain; the finally block puts back 0.15.
        DeathConfig.INFECT_CHANCE.set(1.0);
        try {
            var zombie = EntityType.f_20501_.m_20615_(Play.level());
            // One point of damage from a zombie-sourced damage type stands for a bite.
            p().m_6469_(Play.damage(DamageTypes.f_268448_, zombie), 1f);
            assertTrue(Play.said().contains("That bite is infected"));
        } finally {
            DeathConfig.INFECT_CHANCE.set(0.15);
            TestHost.run("/deathrules zombieInfection false");
            // Clears the d68Bite marker and heals, so the player enters the next test uninfected
            // and at full health.
            p().getPersistentData().m_128469_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG).m_128473_("d68Bite");
            TestHost.run("/prototypepaintest heal Dev");
            p().m_21153_(20f);
        }
    }

    @Test
    void thA18_theRisenBodyHoldsTheSwordNotGunpowderListedBeforeIt() {
        TestHost.run("/deathrules risenBody true");
        com.lk.infected68.InfectedConfig.SPAWN_INJURY_CHANCE.set(0.0);
        try {
            BlockPos at = new BlockPos(62700, 70, 60000);
            ServerPlayer mortal = Play.other("Powder", at);
            // Slot 0 holds gunpowder before the sword in slot 1, so picking the first item would
            // give the wrong result.
            mortal.m_150109_().m_6836_(0, new ItemStack(Items.f_42403_, 3));
            mortal.m_150109_().m_6836_(1, new ItemStack(Items.f_42383_));
            mortal.m_6074_();
            assertTrue(Play.level().m_45976_(Zombie.class, new AABB(at).m_82400_(2)).stream().anyMatch(z -> z.m_21205_().m_41720_() == Items.f_42383_));
            Play.level().m_45976_(Zombie.class, new AABB(at).m_82400_(2)).forEach(Zombie::m_146870_);
        } finally {
            com.lk.infected68.InfectedConfig.SPAWN_INJURY_CHANCE.set(0.04);
            TestHost.run("/deathrules risenBody false");
        }
    }

    @Test
    void thA19_deathrulesListsSetsAndRefusesUnknownRules() {
        String list = TestHost.run("/deathrules");
        // With every rule off, the listing marks each rule as off.
        assertTrue(list.contains("off risenBody") && list.contains("off scars"), list);
        assertTrue(TestHost.run("/deathrules scars true").contains("scars is now ON"));
        assertTrue(DeathConfig.SCARS.get());
        // The two spaces after ON are part of the listing's column layout.
        assertTrue(TestHost.run("/deathrules").contains("ON  scars"));
        assertTrue(TestHost.run("/deathrules wings true").contains("No rule called wings"));
        TestHost.run("/deathrules scars false");
        assertFalse(DeathConfig.SCARS.get());
    }
}
