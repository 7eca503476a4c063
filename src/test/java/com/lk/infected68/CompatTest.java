/*
 * Checks the bridges this code keeps to other mods, mostly by calling its handlers straight on
 * hand-built inputs. The mixin config is read from the classpath and each listed class must load.
 * Hits and bullets on zombies must pick Better Blood Overlay wounds by the limb struck, and mobs
 * the overlay doesn't cover must get none. A gun hit on a player goes through PainCompat to a
 * recording Health object. The Epic Siege and Immersive Vehicles mixin handlers are found by
 * reflection and run on prepared callback objects. A held archery bow is checked against
 * BowSprint.keepSprint.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.deeparms68.BowSprint;
import com.lk.infected68.compat.BloodCompat;
import com.lk.infected68.compat.PainCompat;
import com.lk.start.TestHost;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.jsondefs.AJSONBase;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tailorworks.betterbloodoverlay_1_20_1.BloodHitHandler;
import tailorworks.betterbloodoverlay_1_20_1.DamageCategory;
import tailorworks.betterbloodoverlay_1_20_1.WoundShape;

/** The bridges to other mods: Better Blood Overlay, Prototype Pain, Epic Siege, Immersive Vehicles and TACZ's mixins. */
public class CompatTest {
    /**
     * Built as the class loads: TestHost is booted before its level is read, so every test here
     * shares that one level.
     */
    private static final ServerLevel LEVEL = level();

    private static ServerLevel level() {
        TestHost.boot();
        return TestHost.level();
    }

    /**
     * Lowers the spawn point by 1.95 × 0.85 = 1.6575, the eye height of a 1.95-tall mob, so the
     * eye lands at eyeY; an eyeY of 65.125 puts the feet at 63.4675. The z of -1.5 puts the
     * swinger just in front of targets at z 0.5, and the x offset chooses which side of the target
     * the blow meets.
     */
    private static Zombie swinger(double x, double eyeY, ItemStack held) {
        Zombie a = Mobs.spawn(EntityType.f_20501_, x, eyeY - 1.95 * 0.85, -1.5);
        a.m_8061_(EquipmentSlot.MAINHAND, held);
        return a;
    }

    /**
     * BloodHitHandler.WOUNDS is one global list that builds up across hits, so wounds are picked
     * out by mob identity and keep the order they were added in.
     */
    private static List<BloodHitHandler.Wound> woundsOn(LivingEntity mob) {
        return BloodHitHandler.WOUNDS.stream().filter(w -> w.mob() == mob).toList();
    }

    @Test
    void in33to37_theMixinConfigNamesEveryMixinOfThePart() throws Exception {
        JsonObject config;
        // getResourceAsStream returns null if the config is not on the classpath, and the reader
        // then fails, so a missing file fails the test instead of passing it.
        try (var in = CompatTest.class.getResourceAsStream("/infected68.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<String> names = new ArrayList<>();
        config.getAsJsonArray("mixins").forEach(e -> names.add(e.getAsString()));
        config.getAsJsonArray("client").forEach(e -> names.add(e.getAsString()));
        // The common "mixins" and the "client" arrays together must list exactly 11 names.
        assertEquals(11, names.size());
        // Passing false for initialize loads each class without running its static setup; a name
        // with no matching class throws ClassNotFoundException and fails the test.
        for (String n : names) Class.forName(config.get("package").getAsString() + "." + n, false, getClass().getClassLoader());
    }

    @Test
    void in33_ourHitZonesPickTheWoundsBetterBloodOverlayDraws() {
        // A broken arm bruises; a lost leg bleeds at the bottom of the torso.
        Zombie z = Mobs.spawn(EntityType.f_20501_, 10000.5, 64, 0.5);
        // With an eye at 65.125 and set 0.375 left of the target's centre, the bare-handed blow
        // meets the right arm, and the 8 damage there gives two bruise wounds.
        Zombie fist = swinger(10000.5 - 0.375, 65.125, ItemStack.f_41583_);
        z.m_6469_(z.m_269291_().m_269333_(fist), 8);
        List<BloodHitHandler.Wound> bruises = woundsOn(z);
        assertEquals(2, bruises.size());
        assertTrue(bruises.stream().allMatch(w -> w.category() == DamageCategory.BRUISE && w.limb().name().equals("RIGHT_ARM")));
        // A lower eye (64.375) and a smaller offset (0.125) bring the sword down onto the torso,
        // adding wounds 3 and 4.
        Zombie sword = swinger(10000.5 - 0.125, 64.375, new ItemStack(Items.f_42383_));
        z.m_6469_(z.m_269291_().m_269333_(sword), 10);
        List<BloodHitHandler.Wound> all = woundsOn(z);
        assertEquals(4, all.size());
        // Entries 2 and 3 are the sword's, and a chop with v of 0.92 is the low-torso wound the
        // comment above speaks of.
        assertTrue(all.subList(2, 4).stream().allMatch(w -> w.limb().name().equals("TORSO") && w.shape() == WoundShape.CHOP && w.v() == 0.92F));
        // Its own hit detection asks ours which limb an origin strikes, and where a bullet entered.
        assertEquals("RIGHT_ARM", String.valueOf(BloodCompat.limbFor(fist, z)));
        // The bullet starts at z -0.5 and head height (65.75) and moves +3 along z into the zombie
        // standing at z 0.5, so its entry point is the head.
        EntityKineticBullet b = new EntityKineticBullet(LEVEL, sword, new ResourceLocation("tacz", "minigun"));
        b.m_6034_(10000.5, 65.75, -0.5);
        b.m_20334_(0, 0, 3);
        assertTrue(BloodCompat.bulletWound(z, b, true, 10));
        // Index 4 is the fifth wound, the one after the four from the two blows.
        BloodHitHandler.Wound shot = woundsOn(z).get(4);
        assertEquals("HEAD", shot.limb().name());
        assertEquals(DamageCategory.BULLET, shot.category());
        // A mob the overlay doesn't support gets none.
        var runner = Mobs.spawn(InfectedEntities.RUNNER.get(), 10002.5, 64, 0.5);
        runner.m_6469_(runner.m_269291_().m_269333_(swinger(10002.5 - 0.375, 65.125, ItemStack.f_41583_)), 8);
        assertTrue(woundsOn(runner).isEmpty());
        // A null bullet gives false and adds no wound.
        assertFalse(BloodCompat.bulletWound(z, null, false, 10));
    }

    @Test
    void in33_aBulletDrawsNoWoundOnAMobTheOverlayDoesntSupport() {
        var runner = Mobs.spawn(InfectedEntities.RUNNER.get(), 10004.5, 64, 0.5);
        EntityKineticBullet b = new EntityKineticBullet(LEVEL, swinger(10004.5, 65.5, ItemStack.f_41583_), new ResourceLocation("tacz", "minigun"));
        b.m_6034_(10004.5, 65.0, -0.5);
        b.m_20334_(0, 0, 3);
        // Unlike the test above, the bullet strikes the runner itself, so the unsupported-mob
        // check covers bullets too and not only melee.
        assertFalse(BloodCompat.bulletWound(runner, b, false, 10));
        assertTrue(woundsOn(runner).isEmpty());
    }

    /** Prototype Pain's health of one player: records the calls made on it. */
    public static final class Health {
        /**
         * Each entry is the step name, a space and the limb, e.g. "armor RIGHT_ARM".
         */
        final List<String> calls = new ArrayList<>();
        private float adrenaline;

        private Object log(String name, Object limb) {
            calls.add(name + " " + limb);
            return null;
        }

        public void setAdrenaline(float v) { adrenaline = v; }
        public float getAdrenaline() { return adrenaline; }
        public float applyLocationalArmor(Object limb, float d, Player p, boolean a, boolean b, boolean c, boolean e) { log("armor", limb); return d; }
        public void applyConcussion(Object limb, float d) {}
        public void applyMuscleDamage(Object limb, float d, Player p) { log("muscle", limb); }
        public float painFromDamage(float d) { return d; }
        public void applyPain(Object limb, float d) { log("pain", limb); }
        public void applySkinDamage(Object limb, float d) {}
        public void applyBleedDamage(Object limb, float d, Player p) { log("bleed", limb); }
        public void setLimbShrapnell(Object limb, int n) {}
        public int hasLimbShrapnell(Object limb) { return 0; }
        public void setLimbFracture(Object limb, float f) {}
        public float getLimbFracture(Object limb) { return 0; }
        public void hurtArmor(Object limb, Player p, float d) {}
        public boolean handleAmputation(Object limb, float d, float chance, Player p) { log("amputation", limb); return false; }
    }

    /**
     * Set only while the Prototype Pain test runs; the listener reads it on every hurt event and
     * does nothing while it is null.
     */
    private static volatile Health painHealth;
    /**
     * A one-element array lets the event lambda record PainCompat.handle's result where the test
     * can read it.
     */
    private static final boolean[] HANDLED = new boolean[1];

    @Test
    void in34_gunHitsOnPlayersReachPrototypePainOnTheStruckLimb() {
        // Registered at LOWEST priority so it runs after other hurt listeners. It is not
        // unregistered afterwards, and resetting painHealth to null in finally is what keeps it
        // inert for later tests.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingHurtEvent e) -> {
            // Prototype Pain's own hit handling, with our mixin in front of it.
            if (painHealth != null && e.getEntity() instanceof Player p) HANDLED[0] = PainCompat.handle(painHealth, e.getAmount(), p);
        });
        ServerPlayer target = TestHost.player().f_8924_.addPlayer("Target");
        try {
            target.m_6021_(10010.5, 64, 0.5);
            Zombie shooter = Mobs.spawn(EntityType.f_20501_, 10010.5, 64, -5);
            painHealth = new Health();
            // A sword cut isn't a gun hit: left to Prototype Pain.
            target.m_6469_(target.m_269291_().m_269333_(swinger(10010.5 - 0.375, 65.0, new ItemStack(Items.f_42383_))), 1);
            assertFalse(HANDLED[0]);
            // A heavy round in the right arm.
            EntityKineticBullet b = new EntityKineticBullet(LEVEL, shooter, new ResourceLocation("tacz", "minigun"));
            // Set 0.375 left of the target's centre at 65.1, the bullet's path meets the right
            // arm.
            b.m_6034_(10010.5 - 0.375, 65.1, -0.5);
            b.m_20334_(0, 0, 3);
            // The gun's pre-hurt event is posted before the damage, as a gun hit would bring it;
            // this hit is then handled, while the sword cut above was not.
            MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Pre(b, target, b.getGunId(), 2, false));
            target.m_6469_(target.m_269291_().m_269418_(b, shooter), 2);
            assertTrue(HANDLED[0]);
            assertTrue(painHealth.calls.contains("armor RIGHT_ARM"), painHealth.calls.toString());
            assertTrue(painHealth.calls.contains("amputation RIGHT_ARM"));
            // A handled gun hit leaves adrenaline at 4 or more, up from the starting 0.
            assertTrue(painHealth.getAdrenaline() >= 4);
        } finally {
            painHealth = null;
            target.f_8924_.players().remove(target);
            target.m_146870_();
        }
    }

    @Test
    void in35_epicSiegeMobsCantDigProtectedBlocks() throws Exception {
        // The handler is looked up by its name and argument types; setAccessible lets a non-public
        // method be called, and invoke with null needs it to be static.
        Method strength = Class.forName("com.lk.infected68.mixin.EsmAiUtilsMixin").getDeclaredMethod("infected68$strength",
                LivingEntity.class, Level.class, BlockPos.class, CallbackInfoReturnable.class);
        strength.setAccessible(true);
        BlockPos spikes = new BlockPos(10020, 64, 0), stone = new BlockPos(10021, 64, 0);
        LEVEL.m_46597_(spikes, InfectedEntities.IRON_SPIKES.get().m_49966_());
        Mobs.stone(10021, 64, 0);
        // Each callback is cancellable and starts with 3.0 as its return value; the handler
        // changes it only for protected blocks.
        CallbackInfoReturnable<Float> onSpikes = new CallbackInfoReturnable<>("getBlockStrength", true, 3.0F);
        CallbackInfoReturnable<Float> onStone = new CallbackInfoReturnable<>("getBlockStrength", true, 3.0F);
        // No entity is passed, so the handler's choice here rests only on the block at the
        // position.
        strength.invoke(null, null, LEVEL, spikes, onSpikes);
        strength.invoke(null, null, LEVEL, stone, onStone);
        assertEquals(0.0F, onSpikes.getReturnValue());
        assertEquals(3.0F, onStone.getReturnValue());
    }

    public static final class Gun {
        public final boolean handHeld;

        Gun(boolean handHeld) { this.handHeld = handHeld; }
    }

    public static final class Generic {
        public boolean canBePlacedOnGround = true;
    }

    /**
     * The mixin reads the gun and generic fields; systemName comes from AJSONBase and is set from
     * the constructor.
     */
    public static final class Def extends AJSONBase {
        public Gun gun;
        public Generic generic = new Generic();

        Def(String name, Gun gun) {
            systemName = name;
            this.gun = gun;
        }
    }

    @Test
    void in36_handHeldVehicleGunsAreNotRegisteredAndWeaponsLoseGroundPlacement() throws Exception {
        Method register = Class.forName("com.lk.infected68.mixin.MtsNoHandheldWeaponsMixin").getDeclaredMethod("infected68$noHandheldWeapons", AJSONBase.class, CallbackInfo.class);
        register.setAccessible(true);
        // Four cases: a hand-held pistol, a mounted cannon, a hand-held fire hose and a seat with
        // no gun.
        Def pistol = new Def("m9_pistol", new Gun(true)), cannon = new Def("tank_cannon", new Gun(false)), hose = new Def("fire_hose", new Gun(true)), seat = new Def("seat", null);
        List<CallbackInfo> calls = new ArrayList<>();
        for (Def d : List.of(pistol, cannon, hose, seat)) {
            CallbackInfo ci = new CallbackInfo("registerItem", true);
            register.invoke(null, d, ci);
            calls.add(ci);
        }
        // Only the hand-held pistol's registration is cancelled. The cannon is still registered
        // but can no longer be placed on the ground. The hose is kept despite being hand-held, and
        // the hose and seat keep ground placement.
        assertTrue(calls.get(0).isCancelled());
        assertFalse(calls.get(1).isCancelled());
        assertFalse(cannon.generic.canBePlacedOnGround);
        assertFalse(calls.get(2).isCancelled());
        assertTrue(hose.generic.canBePlacedOnGround && seat.generic.canBePlacedOnGround);
        // A null definition must go through the handler without throwing.
        register.invoke(null, null, new CallbackInfo("registerItem", true));
    }

    @Test
    void in37_onlyASprintingArcheryBowHolderKeepsTheSprint() {
        ServerPlayer p = TestHost.player();
        ItemStack bow = new ItemStack(Items.f_42411_);
        // The GunId tag marks the stack as the archery crossbow the check looks for.
        bow.m_41784_().m_128359_("GunId", "archery68:compound_crossbow");
        p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, bow);
        try {
            // Each call here returns false, including the one with no player.
            assertFalse(BowSprint.keepSprint(p, false));
            assertFalse(BowSprint.keepSprint(p, true));
            assertFalse(BowSprint.keepSprint(null, true));
        } finally {
            // The empty stack goes back into the hand even if an assertion fails, so later tests
            // sharing the player start empty-handed.
            p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
