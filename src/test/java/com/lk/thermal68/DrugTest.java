/*
 * Covers smoking, edibles and poison. Each test uses an item or calls the drug and poison code on
 * the test player, ticks the server, and reads back effects, limb values from the pain data and
 * the packets queued for the client. Data stored under thermal68 keys in the player's persistent
 * data is removed before or after a test, so the tests do not feed into each other.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.Start;
import com.lk.thermal68.drugs.Intoxication;
import com.lk.thermal68.drugs.Smoking;
import com.lk.thermal68.drugs.Tobacco;
import com.lk.thermal68.drugs.Weed;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.medical.Poison;
import com.lk.thermal68.medical.PvpLocational;
import com.lk.thermal68.net.IntoxPacket;
import com.lk.thermal68.net.PoisonPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class DrugTest {
    @org.junit.jupiter.api.BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    @Test
    void thA20_aCigaretteGivesRegenerationOnCooldownAndLaterHurtsTheChest() {
        // Clears the stored lung damage and any regeneration, so the cigarette's effects are
        // measured from zero.
        p().getPersistentData().m_128473_("thermal68_lungs");
        p().m_21195_(MobEffects.f_19605_);
        // The chest limb is looked up by name and its pain reset to 0.
        Object chest = PvpLocational.limbOf("CHEST");
        PainData.setLimb(p(), "setLimbPain", chest, 0f);
        Play.hold(new ItemStack(Tobacco.CIGARETTE.get(), 2));
        // 33 ticks of use finish one of the two cigarettes, leaving 1 in hand.
        Play.useFor(33);
        assertEquals(1, p().m_21124_(MobEffects.f_19605_).m_19564_());
        assertEquals(1, p().m_21205_().m_41613_());
        // The harm comes 6 to 8 seconds later.
        Play.tick(200);
        // The chest pain of 8 has arrived within the 200 ticks waited.
        assertEquals(8f, PainData.getLimb(p(), "getLimbPain", chest, 0f), 1e-4f);
        assertTrue(Smoking.lungs(p()) > 4f);
        // A second one within 45 seconds brings no regeneration.
        p().m_21195_(MobEffects.f_19605_);
        Play.useFor(33);
        assertFalse(p().m_21023_(MobEffects.f_19605_));
        // Chest pain and oxygen are reset before the next test.
        PainData.setLimb(p(), "setLimbPain", chest, 0f);
        PainData.set(p(), "setOxygen", 100f);
    }

    @Test
    void thA21_anEdibleArrivesLaterAndBluntsPainAndAStrainlessBongDoesNothing() {
        p().getPersistentData().m_128473_("thermal68_intox");
        // The bong hit of something that is no strain is no dose at all.
        Weed.bong(p(), new ItemStack(Items.f_42583_));
        assertFalse(p().getPersistentData().m_128441_("thermal68_intox"));
        // The edible's tag names an ingredient and a duration of 400.
        ItemStack edible = new ItemStack(Items.f_42583_);
        CompoundTag tag = edible.m_41784_();
        tag.m_128359_("active_ingredient", "lemon_haze");
        tag.m_128405_("duration", 400);
        // Records how many packets had already been sent, so only the ones sent by Weed.used are
        // searched.
        int sent = p().f_8906_.sent.size();
        Weed.used(p(), edible);
        assertTrue(p().f_8906_.sent.subList(sent, p().f_8906_.sent.size()).stream().anyMatch(o -> o instanceof IntoxPacket));
        // The dose is delayed, so intoxication is still 0 right after eating.
        assertEquals(0f, Intoxication.level(p()));
        // Waits 910 ticks, after which the dose has taken hold.
        Play.tick(910);
        assertTrue(Intoxication.level(p()) > 0f);
        // A pain factor below 1 means pain is scaled down while intoxicated.
        assertTrue(Intoxication.painFactor(p()) < 1f);
        p().getPersistentData().m_128473_("thermal68_intox");
    }

    @Test
    void thA29_vanillaPoisonBecomesAStageThatFadesAndStageFiveKills() {
        Poison.clear(p());
        // Forge asks whether vanilla poison may apply: it may not, it becomes a stage instead.
        assertFalse(p().m_7292_(new MobEffectInstance(MobEffects.f_19614_, 300, 0)));
        assertFalse(p().m_21023_(MobEffects.f_19614_));
        // The vanilla poison at amplifier 0 becomes stage 2.
        assertEquals(2, Poison.level(p()));
        // A milder exposure never lowers it.
        Poison.poison(p(), 1);
        assertEquals(2, Poison.level(p()));
        // Twenty ticks later, stage 2 applies its own effect and a PoisonPacket has gone to the
        // client.
        Play.tick(20);
        assertTrue(p().m_21023_(MobEffects.f_19613_));
        assertTrue(p().f_8906_.sent.stream().anyMatch(o -> o instanceof PoisonPacket));
        Poison.clear(p());

        // A separate player keeps the lethal case away from the main test player.
        ServerPlayer victim = Start.server.addPlayer("Poisoned");
        victim.m_6021_(61300, 70, 60000);
        Poison.poison(victim, 5);
        // 201 ticks at stage five kill the player; afterwards the stage is 0 and brain health is
        // 0.
        Play.tick(201);
        assertFalse(victim.m_6084_());
        assertEquals(0, Poison.level(victim));
        assertEquals(0f, PainData.get(victim, "getBrainHealth", -1f));
    }
}
