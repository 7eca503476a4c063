/*
 * Drives deeparms68's handlers by posting the gun events TACZ would post, then checks whether each
 * was cancelled and what changed on the player, stack or bullet. Helpers place the player, spawn
 * bullets in the test level and post events while returning them, so a test can read their
 * cancelled flag or amounts. cleanUp resets inventory, aiming and position after every test. The
 * tests cover pack export, underwater-only guns and darts, scope effects, item conversion, bows
 * and arrows, ammo matching from TACZ gun data, and the gun smith table tabs.
 */
package com.lk.deeparms68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.start.TestHost;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunFireSelectEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.api.resource.ResourceManager;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** deeparms68 on the TACZ stand-in: TACZ posts its gun events on Forge's bus as a gun is used. */
class DeepArmsTest {
    static ServerPlayer p() { return TestHost.player(); }

    /**
     * Puts the player at the centre of column (x, z) at height 64; tests use separate columns such
     * as 500 and 520, so the blocks they change stay apart.
     */
    static void at(int x, int z) { p().m_6034_(x + 0.5, 64, z + 0.5); }

    /**
     * Returns the same event, so the caller can read what the handlers set, such as isCanceled or
     * getBaseAmount.
     */
    static <E extends Event> E post(E e) {
        MinecraftForge.EVENT_BUS.post(e);
        return e;
    }

    static EntityKineticBullet shoot(LivingEntity shooter, String gunId) {
        EntityKineticBullet b = new EntityKineticBullet(TestHost.level(), shooter, new ResourceLocation(gunId));
        TestHost.level().m_7967_(b);
        return b;
    }

    @AfterEach
    void cleanUp() {
        // Clears the whole inventory, stops aiming and returns to (0, 0), so no test inherits
        // another's held gun, scope state or place.
        p().m_150109_().m_6211_();
        IGunOperator.fromLivingEntity(p()).aiming = false;
        at(0, 0);
    }

    @Test
    void sm21_gunPacksAreHandedToTacz() {
        TestHost.boot();
        assertTrue(DeepArms68.taczLoaded());
        // Each pack must be exported with DeepArms68.class as its owner; the class is compared by
        // identity and the pack id with equals.
        for (String pack : new String[] {TaczBridge.PACK, TaczBridge.ARCHERY_PACK, CivArms.PACK})
            assertTrue(ResourceManager.EXPORTS.stream().anyMatch(e -> e[0] == DeepArms68.class && e[1].equals(pack)), pack);
    }

    @Test
    void sm22_underwaterGunsAndDartsOnlyWorkWet() {
        at(500, 500);
        ItemStack gun = TaczBridge.gun("lal");
        p().m_21008_(InteractionHand.MAIN_HAND, gun);
        // At (500, 500) there is no water yet, so the shot is cancelled and the last chat line
        // explains why.
        assertTrue(post(new GunShootEvent(p(), gun, LogicalSide.SERVER)).isCanceled());
        assertTrue(p().messages.get(p().messages.size() - 1).getString().contains("It only fires underwater."));
        // Damage from the same gun is cancelled too while dry, even with no bullet entity given.
        assertTrue(post(new EntityHurtByGunEvent.Pre(null, p(), new ResourceLocation("deeparms", "lal"), 6, false)).isCanceled());
        BlockPos water = new BlockPos(500, 64, 500);
        // The water goes in the player's own block, since the player stands at (500.5, 64, 500.5).
        TestHost.level().m_46597_(water, Blocks.f_49990_.m_49966_());
        try {
            assertFalse(post(new GunShootEvent(p(), gun, LogicalSide.SERVER)).isCanceled());
            EntityKineticBullet dart = shoot(p(), "deeparms:lal");
            // The dart sits in the water moving one block per tick east, so after one tick its
            // eastward speed should be below 1 and its vertical speed negative.
            dart.m_6034_(500.5, 64.2, 500.5);
            dart.m_20256_(new Vec3(1, 0, 0));
            assertTrue(TaczBridge.ourDart(dart));
            TestHost.run("tick 1");
            assertTrue(dart.m_20184_().f_82479_ < 1 && dart.m_20184_().f_82480_ < 0); // drag and sink
            assertTrue(TaczBridge.dartNear(TestHost.level(), new Vec3(500, 64, 500), 2));
            // Three blocks east, at x 503.5, is dry, and one tick there removes the dart.
            dart.m_6034_(503.5, 64.2, 500.5); // out of the water
            TestHost.run("tick 1");
            assertTrue(dart.m_213877_());
            // Another mod's bullet is none of ours.
            assertFalse(TaczBridge.ourDart(shoot(p(), "tacz:ak47")));
        } finally {
            // Restoring the block in finally keeps this column dry for other tests, even if an
            // assertion fails.
            TestHost.level().m_46597_(water, Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void sm23_scopeNightVisionAndLegacyGunsConvert() {
        ItemStack upr = TaczBridge.gun("upr17");
        p().m_21008_(InteractionHand.MAIN_HAND, upr);
        IGunOperator.fromLivingEntity(p()).aiming = true;
        // One tick of aiming with upr17 adds the effect, and the next tick without aiming removes
        // it.
        TestHost.run("tick 1");
        assertNotNull(p().m_21124_(MobEffects.f_19611_));
        IGunOperator.fromLivingEntity(p()).aiming = false;
        TestHost.run("tick 1");
        assertNull(p().m_21124_(MobEffects.f_19611_));
        p().m_150109_().m_6836_(20, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("thermal68", "spp1"))));
        p().m_150109_().m_6836_(21, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("thermal68", "lal_dart_heavy")), 7));
        // Twenty ticks let the inventory conversion run over slots 20 and 21: the old gun becomes
        // deeparms:spp1, and the heavy darts become plain lal_dart ammo that keeps its count of 7.
        TestHost.run("tick 20");
        assertEquals("deeparms:spp1", p().m_150109_().m_8020_(20).m_41783_().m_128461_("GunId"));
        ItemStack darts = p().m_150109_().m_8020_(21);
        assertEquals("deeparms:lal_dart", darts.m_41783_().m_128461_("AmmoId"));
        assertEquals(7, darts.m_41613_());
    }

    @Test
    void sm24_bowsAndArrowsOnTacz() {
        at(520, 500);
        ItemStack bow = Archery.gun("bow");
        p().m_21008_(InteractionHand.MAIN_HAND, bow);
        IGunOperator op = IGunOperator.fromLivingEntity(p());
        op.aiming = true;
        op.aimingProgress = 0.5f;
        // aimingProgress is the draw: 0.5 is refused and 0.9 fires, so the threshold lies between
        // them.
        assertTrue(post(new GunShootEvent(p(), bow, LogicalSide.SERVER)).isCanceled()); // not drawn far enough
        op.aimingProgress = 0.9f;
        assertFalse(post(new GunShootEvent(p(), bow, LogicalSide.SERVER)).isCanceled());
        assertFalse(BowSprint.keepSprint(p(), true)); // aiming
        op.aiming = false;
        assertTrue(BowSprint.keepSprint(p(), true));
        // The fire-mode key cycles through the arrows carried.
        p().m_150109_().m_6836_(10, Archery.arrows("metal_arrow", 5));
        p().m_150109_().m_6836_(11, Archery.arrows("wooden_arrow", 5));
        // The select event is cancelled, so the bow's own fire mode is untouched, and the first
        // press picks metal_arrow from slot 10.
        assertTrue(post(new GunFireSelectEvent(p(), bow)).isCanceled());
        assertEquals("metal_arrow", Archery.chosen(bow));
        // Once a reload finishes, the next press moves on to wooden_arrow, and only the chosen
        // arrow counts as ammo for the bow.
        post(new GunFinishReloadEvent(p(), bow));
        post(new GunFireSelectEvent(p(), bow));
        assertEquals("wooden_arrow", Archery.chosen(bow));
        assertTrue(Archery.ammoOfGun(bow, Archery.arrows("wooden_arrow", 1)));
        assertFalse(Archery.ammoOfGun(bow, Archery.arrows("metal_arrow", 1)));
        // The bolt flies with the arrow loaded at reload: metal hits 1.25 times as hard.
        EntityKineticBullet bolt = shoot(p(), "archery68:bow");
        // The bullet carries metal_arrow although wooden is now chosen, because the arrow was
        // fixed at the reload that happened while metal was chosen.
        assertEquals(new ResourceLocation("archery68", "metal_arrow"), bolt.getAmmoId());
        var hurt = post(new EntityHurtByGunEvent.Pre(bolt, p(), new ResourceLocation("archery68", "bow"), 8, false));
        // A base damage of 8 times 1.25 gives 10.
        assertEquals(10, hurt.getBaseAmount(), 0.001);
        post(new AmmoHitBlockEvent(bolt, new BlockHitResult(new Vec3(520, 64, 503), Direction.UP, new BlockPos(520, 64, 503), false)));
        // Hitting a block ends the flight, so the bolt leaves the FLYING map.
        assertFalse(Archery.FLYING.containsKey(bolt));
        // Vanilla bows and arrows are swapped; a gun flagged broken shatters.
        p().m_150109_().m_6836_(12, new ItemStack(Items.f_42411_));
        p().m_150109_().m_6836_(13, new ItemStack(Items.f_42412_, 16));
        TestHost.run("tick 20");
        assertEquals("archery68:crude_bow", p().m_150109_().m_8020_(12).m_41783_().m_128461_("GunId"));
        assertEquals(16, p().m_150109_().m_8020_(13).m_41613_());
        bow.m_41783_().m_128379_("Broken68", true);
        TestHost.run("tick 1");
        // With Broken68 set on the held bow, one tick empties the main hand.
        assertTrue(p().m_21205_().m_41619_());
    }

    @Test
    void sm24_ammoOfOtherGunsComesFromTaczData() {
        // Registers a rifle index whose gun data names 762x39 as its ammo, so matching for this
        // gun is read from TACZ data rather than from arrows.
        TimelessAPI.GUNS.put(new ResourceLocation("tacz", "ak47"), new CommonGunIndex("rifle", new GunData(new ResourceLocation("tacz", "762x39"), null)));
        ItemStack ak = TaczBridge.gun("x");
        ak.m_41783_().m_128359_("GunId", "tacz:ak47");
        ItemStack ammo = TaczBridge.ammo("x", 1);
        ammo.m_41783_().m_128359_("AmmoId", "tacz:762x39");
        assertTrue(Archery.ammoOfGun(ak, ammo));
        ammo.m_41783_().m_128359_("AmmoId", "tacz:9mm");
        assertFalse(Archery.ammoOfGun(ak, ammo));
        ak.m_41783_().m_128359_("GunId", "tacz:unknown");
        // A gun id with no index in GUNS matches no ammo at all.
        assertFalse(Archery.ammoOfGun(ak, ammo));
    }

    @Test
    void sm25_civilianAndMakeshiftTabsOnTheGunSmithTable() {
        TestHost.run("tick 200");
        var tabs = TimelessAPI.getCommonBlockIndex(new ResourceLocation("tacz", "gun_smith_table")).get().getData().getTabs();
        // The test counts exactly one of each tab, not at least one, so a tab added twice fails.
        assertEquals(1, tabs.stream().filter(t -> t.id().toString().equals("civ68:civilian")).count());
        assertEquals(1, tabs.stream().filter(t -> t.id().toString().equals("civ68:makeshift")).count());
    }
}
