/*
 * Exercises the injury systems and their treatments on the booted server. It covers stethoscope
 * heart packets, rotten and cooked flesh, hunger and thirst, burns, cardiac arrest with the
 * defibrillator, and long falls with locational hits. Tests that need the optional injury kinds
 * call extra(true) inside try and extra(false) in finally; the off call writes back the injury
 * list saved by the on call. Packet checks take Play.mark() before acting and read only the
 * packets sent since that mark. Tests also remove persistent tags and effects, empty the off hand
 * and reset health, so shared state does not leak into the next test.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.TestHost;
import com.lk.thermal68.injury.CardiacArrest;
import com.lk.thermal68.injury.ExtraInjuries;
import com.lk.thermal68.injury.Falls;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.HeartPacket;
import com.lk.thermal68.net.StarvePacket;

import dev.ghen.thirst.foundation.common.capability.IThirst;
import dev.ghen.thirst.foundation.common.capability.ModCapabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

import org.junit.jupiter.api.Test;

/** The body's injuries and their treatment: thA-13 to 15 and 30 to 32. */
class InjuriesTest {
    @org.junit.jupiter.api.BeforeAll
    static void boot() { TestHost.boot(); }

    /**
     * Holds the server's injury list as it was when extra(true) last ran; extra(false) writes this
     * string back, so each on must come before its off.
     */
    private static String injuries;

    /** Extra injuries on, every kind, for the length of a test; off puts the kinds back as they were. */
    static void extra(boolean on) {
        // Only the on call saves the list; the off call reuses whatever was saved last.
        if (on) injuries = String.join(",", com.lk.nights68.WorldSettings.server.injuries);
        // Turning on names all seven kinds; turning off sends back the saved comma-joined list
        // unchanged.
        TestHost.run("/68world injuries " + (on ? "burns,frostbite,concussion,arrows,blunt,cardiac_arrest,big_falls" : injuries));
        TestHost.run("/68world extraInjuries " + on);
    }

    @Test
    void thA13_theStethoscopeHearsAHeartWhileHeldAndStopsWhenPutAway() {
        Play.hold(new ItemStack(Thermal68.STETHOSCOPE.get()));
        // Marking before the use limits beats to packets sent from this use onward.
        int from = Play.mark();
        Play.use();
        Play.tick(20);
        var beats = Play.sent(HeartPacket.class, from);
        // Twenty ticks must bring at least two heart packets; the first carries 70 bpm and the
        // name "you".
        assertTrue(beats.size() >= 2);
        assertEquals(70f, beats.get(0).bpm);
        assertEquals("you", beats.get(0).name);
        Play.hold(ItemStack.f_41583_);
        from = Play.mark();
        Play.tick(10);
        // Once the stethoscope is put away, the first packet after the mark carries bpm -1, which
        // the test takes as the stop.
        assertEquals(-1f, Play.sent(HeartPacket.class, from).get(0).bpm);
    }

    @Test
    void thA14_rottenFleshGivesNecroDecayThatSeedsTheChestButNotInCreative() {
        Object chest = com.lk.thermal68.medical.PvpLocational.limbOf("CHEST");
        // The chest infection starts at 0, so the 30 asserted later comes only from this test's
        // meal.
        PainData.setLimb(p(), "setLimbInfection", chest, 0f);
        // Creative mode applies to the first meal only; survival is restored before the check, so
        // a rot count of 0 shows the creative meal did nothing.
        p().m_143403_(GameType.CREATIVE);
        p().m_36324_().m_38705_(10);
        Play.hold(new ItemStack(Items.f_42583_));
        Play.useFor(33);
        p().m_143403_(GameType.SURVIVAL);
        assertEquals(0, RottenFlesh.rotTicks(p()), "creative players don't catch it");
        p().m_36324_().m_38705_(10);
        Play.hold(new ItemStack(Items.f_42583_));
        Play.useFor(33);
        assertTrue(RottenFlesh.rotTicks(p()) > 0);
        assertTrue(p().m_21023_(Thermal68.NECRO_DECAY.get()));
        // The survival meal must start the rot, apply NECRO_DECAY and put exactly 30 infection on
        // the chest.
        assertEquals(30f, PainData.getLimb(p(), "getLimbInfection", chest, 0f), 1e-4f);
        p().getPersistentData().m_128473_("thermal68_rot");
        p().getPersistentData().m_128473_("thermal68_rot_dose");
        PainData.setLimb(p(), "setLimbInfection", chest, 0f);
        // With both rot tags and the infection cleared, four ticks must be enough for NECRO_DECAY
        // to end.
        Play.tick(4);
        assertFalse(p().m_21023_(Thermal68.NECRO_DECAY.get()));
        p().m_21153_(20f);
    }

    @Test
    void thA14_cookedFleshGainsAtMostSixTenthsSaturationOverTheBite() {
        // Cookable Rotten Flesh's item, as that mod registers it (the code knows it only by its namespace)
        var id = new net.minecraft.resources.ResourceLocation("cookable_rotten_flesh", "coocked_rotten_flesh");
        // The item is registered only if the id is missing, so the registration never runs twice
        // for the same id.
        if (!net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7804_(id))
            net.minecraft.core.registries.BuiltInRegistries.f_257033_.register(id, new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()
                    .m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(6).m_38758_(0.5F).m_38767_())));
        p().m_36324_().m_38705_(10);
        p().m_36324_().m_38717_(1f);
        Play.hold(new ItemStack(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(id)));
        Play.useFor(33);
        // Starting from 10 and 1, the expected 16 is 10 plus the 6 passed to the food builder, and
        // 1.6 is the starting 1 plus the 0.6 cap.
        assertEquals(16, p().m_36324_().m_38702_());
        assertEquals(1.6f, p().m_36324_().m_38722_(), 1e-4f, "6 more saturation capped at 0.6 over the 1 before");
        p().getPersistentData().m_128473_("thermal68_rot");
        p().getPersistentData().m_128473_("thermal68_rot_dose");
        p().m_21195_(Thermal68.NECRO_DECAY.get());
        p().m_21153_(20f);
        // Health, effect, rot tags and the m_38705_ value are all put back for later tests.
        p().m_36324_().m_38705_(20);
    }

    @Test
    void thA15_anEmptyStomachSlowsDehydrationCountsAndVanillaStarvingIsTakenOver() {
        // The thirst capability is read with orElse(null); the finally block restores it to 20,
        // whether or not an assertion fails.
        IThirst thirst = p().getCapability(ModCapabilities.PLAYER_THIRST).orElse(null);
        try {
            p().m_36324_().m_38705_(0);
            int from = Play.mark();
            // With the m_38705_ value at 0, eight ticks must apply the effect and send at least
            // one StarvePacket with positive hunger.
            Play.tick(8);
            assertTrue(p().m_21023_(MobEffects.f_19597_));
            assertTrue(Play.sent(StarvePacket.class, from).stream().anyMatch(s -> s.hunger > 0));
            float hp = p().m_21223_();
            // A 1-point hit from the source m_269064_ builds must leave health unchanged.
            p().m_6469_(p().m_269291_().m_269064_(), 1f);
            assertEquals(hp, p().m_21223_(), "the vanilla starving damage is cancelled");
            p().m_36324_().m_38705_(20);
            thirst.setThirst(0);
            // Ticking THIRST_BRAIN + 8 passes that threshold with room to spare, so dyingOfThirst
            // must be true afterwards.
            Play.tick(Starvation.THIRST_BRAIN + 8);
            assertTrue(Starvation.dyingOfThirst(p()));
            // While dying of thirst, felt turns 40 into 43, a shift of 3.
            assertEquals(43f, ThermalModel.felt(p(), 40f), 1e-4f);
        } finally {
            thirst.setThirst(20);
            p().m_36324_().m_38705_(20);
            // Eight ticks after the restore let the thirst state clear before the check that
            // follows the block.
            Play.tick(8);
        }
        assertFalse(Starvation.dyingOfThirst(p()));
    }

    @Test
    void thA30_fireBurnsTheLegsAndAnIcePackCoolsItOnlyWithExtraInjuriesOn() {
        ExtraInjuries.clearAll(p());
        // With the switch off, the same 2-point hit leaves no LEFT_LEG burn, so burns depend on
        // extra injuries.
        p().m_6469_(Play.damage(DamageTypes.f_268631_, null), 2f);
        assertEquals(0f, ExtraInjuries.burn(p(), "LEFT_LEG"), "off: no burns");
        extra(true);
        try {
            p().m_6469_(Play.damage(DamageTypes.f_268631_, null), 2f);
            float burn = ExtraInjuries.burn(p(), "LEFT_LEG");
            // With the switch on, the burn reaches at least 8, and that amount maps to degree 1.
            assertTrue(burn >= 8f, "burn " + burn);
            assertEquals(1, ExtraInjuries.degree(burn));
            // icePack must bring the burn below the value read just before.
            ExtraInjuries.icePack(p(), "LEFT_LEG");
            assertTrue(ExtraInjuries.burn(p(), "LEFT_LEG") < burn);
        } finally {
            ExtraInjuries.clearAll(p());
            extra(false);
            p().m_21153_(20f);
        }
    }

    @Test
    void thA31_lostBloodStopsTheHeartAndTheDefibrillatorRestartsItOnceThereIsBlood() {
        // The patient stands one block along z from the position given to Play.at.
        ServerPlayer patient = Play.other("Patient", new BlockPos(62000, 70, 60001));
        Play.at(new BlockPos(62000, 70, 60000));
        extra(true);
        try {
            // At a blood volume of 2, twenty ticks must bring arrest and a consciousness of 0.
            PainData.set(patient, "setBloodVolume", 2f);
            Play.tick(20);
            assertTrue(CardiacArrest.inArrest(patient));
            assertEquals(0f, PainData.get(patient, "getContiousness", -1f));
            Play.hold(new ItemStack(Thermal68.DEFIBRILLATOR.get()));
            p().m_36157_(patient, InteractionHand.MAIN_HAND);
            // At volume 2 the shock that completes after 51 ticks is refused with a blood message,
            // and the patient stays in arrest.
            assertTrue(Play.tick(51).contains("they've lost too much blood"));
            PainData.set(patient, "setBloodVolume", 5f);
            // At volume 5, shocks are retried up to ten times: 41 ticks for the cooldown, the
            // interaction, then 51 ticks for the charge. The loop stops as soon as the arrest
            // ends.
            for (int i = 0; i < 10 && CardiacArrest.inArrest(patient); i++) {
                Play.tick(41);
                p().m_36157_(patient, InteractionHand.MAIN_HAND);
                Play.tick(51);
            }
            assertFalse(CardiacArrest.inArrest(patient));
        } finally {
            extra(false);
        }
    }

    @Test
    void thA31_aFlatDefibrillatorInHandWhenTheChargeEndsGivesNoShock() {
        ServerPlayer patient = Play.other("Flatline", new BlockPos(62010, 70, 60001));
        Play.at(new BlockPos(62010, 70, 60000));
        extra(true);
        try {
            Play.hold(new ItemStack(Thermal68.DEFIBRILLATOR.get()));
            Play.tick(41); // any earlier shock's cooldown is over
            p().m_36157_(patient, InteractionHand.MAIN_HAND);
            // A new unit with value 30 set through m_41721_ replaces the held unit that started
            // the charge; the test expects that shock to be cancelled when the 51 ticks end.
            ItemStack flat = Play.hold(new ItemStack(Thermal68.DEFIBRILLATOR.get()));
            flat.m_41721_(30);
            assertTrue(Play.tick(51).contains("The shock was cancelled"));
            // A charged unit in the other hand still gives the shock.
            ItemStack charged = new ItemStack(Thermal68.DEFIBRILLATOR.get());
            p().m_21008_(InteractionHand.OFF_HAND, charged);
            ((com.lk.thermal68.injury.DefibrillatorItem) Thermal68.DEFIBRILLATOR.get())
                    .onMedicalUse(net.adinvas.prototype_pain.limbs.Limb.CHEST, p(), patient, charged);
            assertFalse(Play.tick(51).contains("The shock was cancelled"));
            // After the shock, the charged unit's m_41773_ value reads 1.
            assertEquals(1, charged.m_41773_());
        } finally {
            p().m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            Play.tick(41); // the shock's cooldown is over for the tests after
            extra(false);
        }
    }

    @Test
    void thA32_aLongFallTumblesLandsOnTheChestAndArmsAndKeepsYouDown() {
        extra(true);
        try {
            // This event comes before any fall is in progress, so land must return false and leave
            // it alone.
            LivingDamageEvent notFalling = new LivingDamageEvent(p(), Play.damage(DamageTypes.f_268671_, null), 10f);
            assertFalse(Falls.land(notFalling));
            // A fall distance of 12 and a downward velocity of 1.2, then one tick, must put Falls
            // in FALLING with the forced SWIMMING pose.
            p().f_19789_ = 12f;
            p().m_20334_(0, -1.2, 0);
            Play.tick(1);
            assertEquals(Falls.FALLING, Falls.state(p()));
            assertEquals(Pose.SWIMMING, p().getForcedPose());
            LivingDamageEvent fall = new LivingDamageEvent(p(), Play.damage(DamageTypes.f_268671_, null), 10f);
            // Landing while FALLING takes over the event: its amount becomes 0, the state becomes
            // DOWN, and the f_22279_ attribute reads 0.
            assertTrue(Falls.land(fall));
            assertEquals(0f, fall.getAmount());
            assertEquals(Falls.DOWN, Falls.state(p()));
            assertEquals(0.0, p().m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_), 1e-9);
            // A player's blow goes through Prototype Pain's hit on the limb it lands on; a zombie's doesn't.
            ServerPlayer target = Play.other("Target", new BlockPos(62050, 70, 60001));
            // Position and facing are set explicitly beside Target, so the hit does not depend on
            // where earlier steps left things.
            p().m_7678_(62050.5, 70, 60000.5, 0f, 0f);
            LivingDamageEvent hit = new LivingDamageEvent(target, Play.damage(DamageTypes.f_268565_, p()), 4f);
            // handle returning true with the amount zeroed means the event was taken over; with a
            // zombie as the source's entity it returns false.
            assertTrue(com.lk.thermal68.medical.PvpLocational.handle(hit));
            assertEquals(0f, hit.getAmount());
            var zombie = net.minecraft.world.entity.EntityType.f_20501_.m_20615_(Play.level());
            assertFalse(com.lk.thermal68.medical.PvpLocational.handle(new LivingDamageEvent(target, Play.damage(DamageTypes.f_268448_, zombie), 4f)));
        } finally {
            // Fall distance, velocity and the switch are reset, then one tick lets the state go
            // back to NONE, which is checked after finally.
            p().f_19789_ = 0f;
            p().m_20334_(0, 0, 0);
            extra(false);
            Play.tick(1);
        }
        assertEquals(Falls.NONE, Falls.state(p()));
    }
}
