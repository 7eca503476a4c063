/*
 * Drives the treatment features through the paths the test can reach. These are packets sent on
 * ThermalNetwork.CHANNEL, or handed to a packet's handle with a server-bound context, commands run
 * through TestHost, and direct onMedicalUse calls on health-screen items. Each test sets up a body
 * state through PainData or the prototypepaintest command, applies the treatment, then checks limb
 * values, persistent tags, sent packets or chat text. Tests heal, clear tags and empty hands
 * afterwards so later tests start from a known state. An AfterEach hook also closes any client
 * screen a test opened.
 */
package com.lk.thermal68;

import static com.lk.thermal68.Play.p;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.electrical68.E68Config;
import com.lk.start.TestHost;
import com.lk.thermal68.medical.Crawl;
import com.lk.thermal68.medical.Crutches;
import com.lk.thermal68.medical.Hearing;
import com.lk.thermal68.medical.Hygiene;
import com.lk.thermal68.medical.LodgedBullets;
import com.lk.thermal68.medical.NeedleThreadItem;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.medical.RestHealing;
import com.lk.thermal68.medical.Wraps;
import com.lk.thermal68.medical.AdrenalineFluid;
import com.lk.thermal68.medical.Adrenaline;
import com.lk.thermal68.net.BulletPacket;
import com.lk.thermal68.net.CrawlPacket;
import com.lk.thermal68.net.HearPacket;
import com.lk.thermal68.net.SawPacket;
import com.lk.thermal68.net.ThermalNetwork;

import net.adinvas.prototype_pain.item.ISimpleMedicalUsable;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** Treatment: thA-33 to 39. */
class MedicalTest {
    @BeforeAll
    static void boot() { TestHost.boot(); }

    /** A saw packet from another player's client, as the server's network layer hands it on. */
    private static void fromClient(ServerPlayer sender, SawPacket packet) {
        // The PLAY_TO_SERVER context carries sender as the source, so the handler treats the
        // packet as coming from that player and not from the one p() returns.
        var context = new net.minecraftforge.network.NetworkEvent.Context(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER, sender);
        packet.handle(() -> context);
    }

    private static ItemStack use(ISimpleMedicalUsable item, Limb limb, ItemStack stack) {
        // The same entity is both user and patient; the returned stack is what the item leaves
        // behind, and callers check its count and tags.
        return item.onMedicalUse(limb, p(), p(), stack);
    }

    /** A screen a test opened closes before the next test. */
    @org.junit.jupiter.api.AfterEach
    void closeScreen() { net.minecraft.client.Minecraft.m_91087_().m_91152_(null); }

    @Test
    void thA33_aLodgedBulletHurtsUntilDugOutByHand() {
        // Healing first keeps bullets left by earlier tests out of the count of 2.
        TestHost.run("/prototypepaintest heal Dev");
        TestHost.run("/prototypepaintest apply Dev left_arm bullet 2");
        assertEquals(2, LodgedBullets.count(p(), "LEFT_ARM"));
        Play.tick(40);
        // Forty ticks with two bullets lodged must raise LEFT_ARM pain to at least 30.
        assertTrue(PainData.getLimb(p(), "getLimbPain", Limb.LEFT_ARM, 0f) >= 30f);
        Play.hold(ItemStack.f_41583_);
        int from = Play.mark();
        // With an empty hand, a HANDS request must be answered by an OPEN packet naming LEFT_ARM,
        // the limb that holds the bullets.
        ThermalNetwork.CHANNEL.sendToServer(new BulletPacket(BulletPacket.HANDS, p().m_19879_(), "", 0, false, 0, null));
        assertTrue(Play.sent(BulletPacket.class, from).stream().anyMatch(b -> b.kind == BulletPacket.OPEN && b.limb.equals("LEFT_ARM")));
        // A result for forceps the hand doesn't hold is ignored.
        ThermalNetwork.CHANNEL.sendToServer(new BulletPacket(BulletPacket.RESULT, p().m_19879_(), "LEFT_ARM", LodgedBullets.FORCEPS, true, 0, null));
        assertEquals(2, LodgedBullets.count(p(), "LEFT_ARM"));
        // Only the result that matches the empty hand, HANDS, removes a bullet: the count goes
        // from 2 to 1.
        ThermalNetwork.CHANNEL.sendToServer(new BulletPacket(BulletPacket.RESULT, p().m_19879_(), "LEFT_ARM", LodgedBullets.HANDS, true, 0, null));
        assertEquals(1, LodgedBullets.count(p(), "LEFT_ARM"));
        assertTrue(Play.said().contains("You got the bullet out of your left arm"));
        TestHost.run("/prototypepaintest heal Dev");
    }

    @Test
    void thA34_blastsDeafenPastFullLossEarmuffsSoftenItAndSurgeryRestores() {
        Play.at(new BlockPos(62100, 70, 60000));
        // Hearing loss is set to 1 before each blast so both blasts start from the same state.
        PainData.set(p(), "setHearingLoss", 1f);
        int from = Play.mark();
        // The blast is four blocks away along x with ExplosionInteraction.NONE, so the test's
        // surroundings keep their blocks.
        Play.level().m_254849_(null, 62104.5, 71.5, 60000.5, 4f, Level.ExplosionInteraction.NONE);
        // The bare reading is the baseline for the earmuff comparison below.
        float bare = Hearing.over(p());
        assertTrue(bare > 0f);
        assertTrue(Play.sent(HearPacket.class, from).stream().anyMatch(h -> h.over > 0f));
        // Restoring first means the second reading starts from zero.
        Hearing.restore(p());
        PainData.set(p(), "setHearingLoss", 1f);
        CuriosApi.equip(p(), "ears", new ItemStack(Thermal68.EARMUFFS.get()));
        Play.level().m_254849_(null, 62104.5, 71.5, 60000.5, 4f, Level.ExplosionInteraction.NONE);
        // With earmuffs in the ears slot, the same blast must give one tenth of the bare value,
        // within 0.001.
        assertEquals(bare * 0.1f, Hearing.over(p()), 1e-3f);
        // Clearing the curios map takes the earmuffs off again.
        CuriosApi.getCuriosInventory(p()).orElse(null).getCurios().clear();
        Play.hold(new ItemStack(Thermal68.EAR_SURGERY_KIT.get()));
        // A full use of the kit must zero over and hearing loss and use up the single kit.
        Play.useFor(61);
        assertEquals(0f, Hearing.over(p()));
        assertEquals(0f, PainData.get(p(), "getHearingLoss", -1f));
        assertTrue(p().m_21205_().m_41619_(), "one use");
        // Head pain is zeroed so it does not carry into later tests.
        PainData.setLimb(p(), "setLimbPain", Limb.HEAD, 0f);
    }

    @Test
    void thA34_theClientLearnsWhenTheOverCounterDrainsToZero() {
        // Starting at 0.003, the counter drains to zero within 40 ticks, and a HearPacket with
        // over 0 must be sent when it does.
        Hearing.setOver(p(), 0.003f);
        int from = Play.mark();
        Play.tick(40);
        assertEquals(0f, Hearing.over(p()));
        assertTrue(Play.sent(HearPacket.class, from).stream().anyMatch(h -> h.over == 0f));
        Hearing.restore(p());
    }

    @Test
    void thA35_healthScreenItemsWrapStitchProtectHealAndAdrenalineSpeedsYouUp() {
        var wrap = (ISimpleMedicalUsable) Thermal68.COMPRESSION_WRAP.get();
        // On LEFT_LEG a wrap uses one of 16; on HEAD the stack stays at 16.
        assertEquals(15, use(wrap, Limb.LEFT_LEG, new ItemStack((net.minecraft.world.item.Item) wrap, 16)).m_41613_());
        assertTrue(Wraps.wrapped(p(), "LEFT_LEG"));
        assertEquals(16, use(wrap, Limb.HEAD, new ItemStack((net.minecraft.world.item.Item) wrap, 16)).m_41613_(), "not on the head");
        Wraps.setWrapped(p(), "LEFT_LEG", false);

        var needle = (ISimpleMedicalUsable) Thermal68.NEEDLE_THREAD.get();
        PainData.setLimb(p(), "setLimbSkinHealth", Limb.RIGHT_ARM, 50f);
        ItemStack threaded = use(needle, Limb.RIGHT_ARM, new ItemStack((net.minecraft.world.item.Item) needle));
        // One stitch raises skin health from 50 to 55 and takes one thread, leaving MAX - 1.
        assertEquals(55f, PainData.getLimb(p(), "getLimbSkinHealth", Limb.RIGHT_ARM, 0f), 1e-4f);
        assertEquals(NeedleThreadItem.MAX - 1, NeedleThreadItem.thread(threaded));
        // With the thread set to 0, the next use must leave skin health at 55.
        NeedleThreadItem.setThread(threaded, 0);
        use(needle, Limb.RIGHT_ARM, threaded);
        assertEquals(55f, PainData.getLimb(p(), "getLimbSkinHealth", Limb.RIGHT_ARM, 0f), 1e-4f, "no thread, no stitch");
        PainData.setLimb(p(), "setLimbSkinHealth", Limb.RIGHT_ARM, 100f);

        var neo = (ISimpleMedicalUsable) Thermal68.NEOSPORIN.get();
        ItemStack tube = use(neo, Limb.LEFT_HAND, new ItemStack((net.minecraft.world.item.Item) neo));
        // Neosporin on the left hand sets only bit L_HAND in the Neosporin int under Hygiene.KEY,
        // and the tube's Durability falls to 80.
        assertEquals(1 << Hygiene.L_HAND, p().getPersistentData().m_128469_(Hygiene.KEY).m_128451_("Neosporin"));
        assertEquals(80f, tube.m_41783_().m_128457_("Durability"), 1e-4f);
        p().getPersistentData().m_128473_(Hygiene.KEY);

        ItemStack bandage = new ItemStack(Thermal68.HORSETAIL_BANDAGE.get());
        // A bandage placed with m_6836_ at index 20 must carry a Durability of 100 after ten
        // ticks; index 20 is emptied again afterwards.
        p().m_150109_().m_6836_(20, bandage);
        Play.tick(10);
        assertEquals(100f, bandage.m_41783_().m_128457_("Durability"), 1e-4f);
        p().m_150109_().m_6836_(20, ItemStack.f_41583_);

        // Injecting 50 into LEFT_ARM makes adrenaline active; ten ticks later, the f_22279_
        // attribute must hold the modifier with the fixed UUID.
        AdrenalineFluid.ADRENALINE.get().getMedicalEffect().applyInjected(p(), 50f, Limb.LEFT_ARM);
        assertTrue(Adrenaline.active(p()));
        Play.tick(10);
        assertNotNull(p().m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_)
                .m_22111_(java.util.UUID.fromString("6ad1e3c2-68ad-4e1a-9b0c-5f2d7a1c0128")));
    }

    @Test
    void thA35_aRenamedTubeOrBandageStillHasItsUses() {
        var neo = (ISimpleMedicalUsable) Thermal68.NEOSPORIN.get();
        ItemStack tube = new ItemStack((net.minecraft.world.item.Item) neo);
        // An empty display compound is the tag a rename adds; the extra tag must not stop
        // Durability from being written as 80.
        tube.m_41700_("display", new net.minecraft.nbt.CompoundTag());
        tube = use(neo, Limb.LEFT_HAND, tube);
        assertEquals(80f, tube.m_41783_().m_128457_("Durability"), 1e-4f);
        p().getPersistentData().m_128473_(Hygiene.KEY);
        var pad = (ISimpleMedicalUsable) Thermal68.HORSETAIL_BANDAGE.get();
        ItemStack bandage = new ItemStack((net.minecraft.world.item.Item) pad);
        bandage.m_41700_("display", new net.minecraft.nbt.CompoundTag());
        bandage = use(pad, Limb.LEFT_HAND, bandage);
        assertEquals(80f, bandage.m_41783_().m_128457_("Durability"), 1e-4f);
    }

    @Test
    void thA36_amputationAsksConsentSawsAndSeversOnlyAfterEnoughStrokes() {
        // With no request pending, consent answers that there is none.
        assertTrue(TestHost.run("/amputationconsent yes").contains("You have no amputation request"));
        ServerPlayer surgeon = Play.other("Surgeon", new BlockPos(62200, 70, 60001));
        Play.at(new BlockPos(62200, 70, 60000));
        surgeon.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Thermal68.AMPUTATION_SAW.get()));
        // The surgeon holds the saw and asks to cut LEFT_HAND of the entity whose id is
        // p().m_19879_(); the consent prompt must reach that player.
        fromClient(surgeon, SawPacket.request(p().m_19879_(), "LEFT_HAND"));
        assertTrue(Play.said().contains("wants to amputate your left hand"));
        TestHost.run("/amputationconsent yes");
        // After consent, the surgeon's f_8906_.sent list must hold an OPEN saw packet.
        assertTrue(surgeon.f_8906_.sent.stream().anyMatch(o -> o instanceof SawPacket s && s.kind == SawPacket.OPEN));
        for (int i = 0; i < 3; i++) fromClient(surgeon, new SawPacket(SawPacket.STROKE, p().m_19879_(), "LEFT_HAND", false));
        fromClient(surgeon, new SawPacket(SawPacket.DONE, p().m_19879_(), "LEFT_HAND", false));
        // Three strokes followed by DONE must not sever the hand.
        assertFalse(com.lk.thermal68.medical.Amputation.amputated(p(), "LEFT_HAND"), "three strokes aren't enough");
        // Sawing your own: no consent, straight to the saw.
        Play.hold(new ItemStack(Thermal68.AMPUTATION_SAW.get()));
        int from = Play.mark();
        // Your own request opens the saw directly. Ten strokes then DONE do sever, so the strokes
        // needed lie between four and ten.
        ThermalNetwork.CHANNEL.sendToServer(SawPacket.request(p().m_19879_(), "LEFT_HAND"));
        assertTrue(Play.sent(SawPacket.class, from).stream().anyMatch(s -> s.kind == SawPacket.OPEN));
        for (int i = 0; i < 10; i++) ThermalNetwork.CHANNEL.sendToServer(new SawPacket(SawPacket.STROKE, p().m_19879_(), "LEFT_HAND", false));
        ThermalNetwork.CHANNEL.sendToServer(new SawPacket(SawPacket.DONE, p().m_19879_(), "LEFT_HAND", false));
        assertTrue(com.lk.thermal68.medical.Amputation.amputated(p(), "LEFT_HAND"));
        // Healing restores the hand for the tests after.
        TestHost.run("/prototypepaintest heal Dev");
    }

    @Test
    void thA37_zombieHitsDirtyYouCleanWaterWashesDirtyWaterDoesNotAndTheShowerRinses() {
        // Hygiene is turned on only inside this try, and finally turns it off again.
        TestHost.run("/68world hygiene true");
        try {
            p().getPersistentData().m_128473_(Hygiene.KEY);
            var zombie = net.minecraft.world.entity.EntityType.f_20501_.m_20615_(Play.level());
            // A 1-point hit whose source is a zombie must add dirt to the chest.
            p().m_6469_(Play.damage(net.minecraft.world.damagesource.DamageTypes.f_268448_, zombie), 1f);
            assertTrue(Hygiene.dirt(p())[Hygiene.CHEST] > 0f);
            p().m_20260_(true);
            // Both bottles come from the same potion; only the Purity int of 3 on the second one
            // makes the difference between too dirty and clean.
            ItemStack dirty = PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_);
            Play.hold(dirty);
            Play.use();
            assertTrue(Play.said().contains("too dirty to wash with"));
            ItemStack clean = PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_);
            clean.m_41784_().m_128405_("Purity", 3);
            Play.hold(clean);
            Play.use();
            p().m_20260_(false);
            assertTrue(Play.said().contains("Washed clean"));
            assertEquals(0f, Hygiene.dirt(p())[Hygiene.CHEST]);
            // Under a running, powered shower the dirt comes off.
            p().m_6469_(Play.damage(net.minecraft.world.damagesource.DamageTypes.f_268448_, zombie), 1f);
            float dirt = Hygiene.dirt(p())[Hygiene.CHEST];
            BlockPos shower = new BlockPos(62300, 72, 60000);
            // The player stands two blocks below the shower.
            Play.at(shower.m_6625_(2));
            Play.set(shower, Thermal68.SHOWER.get().m_49966_());
            // REQUIRE_POWER_OTHER_MODS is set to false so the shower runs without a supply; the
            // inner finally sets it back to true.
            E68Config.REQUIRE_POWER_OTHER_MODS.set(false);
            try {
                Play.hold(ItemStack.f_41583_);
                Play.useOn(shower);
                Play.tick(12);
            } finally {
                E68Config.REQUIRE_POWER_OTHER_MODS.set(true);
            }
            // Twelve ticks under the running shower must lower chest dirt below its value after
            // the second hit.
            assertTrue(Hygiene.dirt(p())[Hygiene.CHEST] < dirt);
        } finally {
            TestHost.run("/68world hygiene false");
            p().m_21153_(20f);
        }
    }

    @Test
    void thA38_crawlingRestingAndSleepHealFracturesAndCrutchesCountOnSoundArms() {
        // Sending the same CrawlPacket twice turns crawling on, then off.
        ThermalNetwork.CHANNEL.sendToServer(new CrawlPacket(0, true));
        assertTrue(Crawl.crawling(p()));
        assertEquals(Pose.SWIMMING, p().getForcedPose());
        ThermalNetwork.CHANNEL.sendToServer(new CrawlPacket(0, true));
        assertFalse(Crawl.crawling(p()));

        PainData.setLimb(p(), "setLimbFracture", Limb.LEFT_LEG, 50f);
        p().m_5802_(new BlockPos(62400, 70, 60000));
        // A fracture of 50, then m_5802_ at a position, must make the rest kind BED.
        assertEquals(RestHealing.Rest.BED, RestHealing.rest(p()));
        Play.tick(20);
        // Prototype Pain heals one point; lying in bed, half as much again.
        PainData.setLimb(p(), "setLimbFracture", Limb.LEFT_LEG, 49f);
        Play.tick(20);
        assertEquals(48.5f, PainData.getLimb(p(), "getLimbFracture", Limb.LEFT_LEG, 0f), 1e-3f);
        // Sleeping through the night heals at twice the rate.
        long now = Play.level().m_46468_();
        // Posting the event directly stands in for a night's sleep; 48.5 - 2 = 46.5.
        MinecraftForge.EVENT_BUS.post(new SleepFinishedTimeEvent(Play.level(), now + 10000, now));
        assertEquals(46.5f, PainData.getLimb(p(), "getLimbFracture", Limb.LEFT_LEG, 0f), 1e-3f);
        p().m_5796_();
        PainData.setLimb(p(), "setLimbFracture", Limb.LEFT_LEG, 0f);
        // By day a bed is a place to lie down and rest.
        BlockPos bed = new BlockPos(62400, 70, 60005);
        Play.set(bed, net.minecraft.world.level.block.Blocks.f_50018_.m_49966_());
        Play.at(bed.m_7918_(1, 0, 0));
        Play.hold(ItemStack.f_41583_);
        long time = Play.level().m_46468_();
        // The time is set to 1000 only for the use and then put back, so the world time after the
        // test is unchanged.
        Play.level().m_8615_(1000);
        Play.useOn(bed);
        Play.level().m_8615_(time);
        assertEquals(RestHealing.Rest.BED, RestHealing.rest(p()));
        p().m_8127_();

        p().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Thermal68.CRUTCH.get()));
        p().m_21008_(InteractionHand.OFF_HAND, new ItemStack(Thermal68.CRUTCH.get()));
        // Two crutches count 2 when no limb is reported; with LEFT_HAND reported, only 1 counts.
        assertEquals(2, Crutches.count(p(), l -> false));
        assertEquals(1, Crutches.count(p(), l -> l.equals("LEFT_HAND")), "a broken hand can't hold one");
        p().m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        Play.hold(ItemStack.f_41583_);
    }

    @Test
    void thA39_theTestCommandListsAppliesAndHealsInjuriesAndNamesMistakes() {
        // With extra injuries off, the check each second wipes frost, maybe in the command's own tick.
        TestHost.run("/68world extraInjuries true");
        try {
            String list = TestHost.run("/prototypepaintest list");
            // The list output must include the frost thresholds 25, 50 and 75.
            assertTrue(list.contains("over 25: frostnip, over 50: frostbite, over 75: severe"), list);
            // Frostbite of 30 is over 25, so LEFT_LEG is at frost stage 1.
            TestHost.run("/prototypepaintest apply Dev left_leg frostbite 30");
            assertEquals(1, com.lk.thermal68.injury.ExtraInjuries.frostStageOf(p(), "LEFT_LEG"));
            TestHost.run("/prototypepaintest apply Dev right_leg fracture 40");
            assertEquals(40f, PainData.getLimb(p(), "getLimbFracture", Limb.RIGHT_LEG, 0f));
            TestHost.run("/prototypepaintest apply Dev body dislocation");
            // The all form sets HEAD dislocation to 30; the body form without a value is run but
            // not checked.
            TestHost.run("/prototypepaintest apply Dev all dislocation 30");
            assertEquals(30f, PainData.getLimb(p(), "getLimbDislocated", Limb.HEAD, 0f));
            // An unknown limb or injury name must come back as error text, not as a thrown error.
            assertTrue(TestHost.run("/prototypepaintest apply Dev tail fracture").contains("No such limb"));
            assertTrue(TestHost.run("/prototypepaintest apply Dev left_leg sneeze").contains("No such injury"));
            assertTrue(TestHost.run("/prototypepaintest heal Dev").contains("Healed Dev completely"));
            // Healing must zero the fracture and the frost stage.
            assertEquals(0f, PainData.getLimb(p(), "getLimbFracture", Limb.RIGHT_LEG, -1f));
            assertEquals(0, com.lk.thermal68.injury.ExtraInjuries.frostStageOf(p(), "LEFT_LEG"));
        } finally {
            TestHost.run("/68world extraInjuries false");
        }
    }
}
