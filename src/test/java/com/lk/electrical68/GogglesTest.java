/*
 * Exercises the night-vision goggles, the flashlight and lantern, and thermal view against the
 * booted host. Items are either worn in Curios slots or held, and the tests then tick and check
 * the worn stack's on flag, its charge, potion effects, beam-light blocks and client-side view
 * state. Every test clears the Curios slots or the hand before it ends, so the next one starts
 * bare.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.client.NightVisionClient;
import com.lk.electrical68.client.ThermalVision;
import com.lk.electrical68.item.Chargeables;
import com.lk.electrical68.light.NightVisionItem;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.client.LightmapTweaks;
import com.lk.start.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;

/** elB-33, elB-34, elB-11: lights, night-vision goggles, the night-vision key and view. */
class GogglesTest {
    @BeforeAll
    static void boot() { TestHost.boot(); }

    /**
     * Returns the first stack in the wearer's NightVisionItem.SLOT; because of orElse(null), a
     * wearer without a Curios inventory fails with a NullPointerException.
     */
    private static ItemStack worn(LivingEntity who) {
        return CuriosApi.getCuriosInventory(who).orElse(null).getCurios().get(NightVisionItem.SLOT).getStacks().getStackInSlot(0);
    }

    @Test
    void elB34_theNightVisionKeyTogglesTheWornGogglesOnTheServer() {
        CuriosApi.equip(dev(), NightVisionItem.SLOT, stack(ModRegistry.NIGHT_VISION_2.get()));
        Minecraft.m_91087_().m_91152_(null);
        // N is pressed on the client, and one tick lets the toggle reach the server, where the
        // worn stack's flag is checked.
        Minecraft.m_91087_().pressKey(GLFW.GLFW_KEY_N);
        TestHost.run("tick 1");
        assertTrue(NightVisionItem.isOn(worn(dev())));
        // Charge is sampled just after switching on and must be lower 40 ticks later.
        float charge = Chargeables.getCharge(worn(dev()));
        TestHost.run("tick 40");
        assertTrue(Chargeables.getCharge(worn(dev())) < charge, "it drains while on");
        Minecraft.m_91087_().pressKey(GLFW.GLFW_KEY_N);
        TestHost.run("tick 1");
        assertFalse(NightVisionItem.isOn(worn(dev())));
        // The goggles' effect is taken off and the slots emptied, so the third press hits the
        // empty-slot case and reports it in chat.
        dev().m_21195_(MobEffects.f_19611_);
        CuriosApi.getCuriosInventory(dev()).orElse(null).getCurios().clear();
        int m = mark();
        Minecraft.m_91087_().pressKey(GLFW.GLFW_KEY_N);
        TestHost.run("tick 1");
        assertTrue(said(m).contains("No night vision in your Night Vision slot"), said(m));
    }

    @Test
    void elB34_rightClickSwitchesGogglesAndAFlatBatteryRefuses() {
        ItemStack vnv = hold(new BlockPos(0, 64, 600), stack(ModRegistry.NIGHT_VISION_VNV.get()));
        // Right-clicking with goggles in hand switches them on without any slot.
        use();
        assertTrue(NightVisionItem.isOn(vnv));
        ItemStack flat = hold(new BlockPos(0, 64, 600), stack(ModRegistry.NIGHT_VISION_1.get()));
        // At charge 0 the next use refuses: the flag stays off and "Flat battery" is said.
        Chargeables.setCharge(flat, 0);
        int m = mark();
        use();
        assertFalse(NightVisionItem.isOn(flat));
        assertTrue(said(m).contains("Flat battery"), said(m));
        hold(new BlockPos(0, 64, 600), ItemStack.f_41583_);
    }

    @Test
    void elB34_wornVnvGivesNightVision() {
        ItemStack vnv = stack(ModRegistry.NIGHT_VISION_VNV.get());
        // The ON tag is written into the stack so it is worn already switched on; 20 ticks give
        // the wearer the effect.
        vnv.m_41784_().m_128379_(NightVisionItem.ON, true);
        CuriosApi.equip(dev(), NightVisionItem.SLOT, vnv);
        TestHost.run("tick 20");
        assertNotNull(dev().m_21124_(MobEffects.f_19611_));
        CuriosApi.getCuriosInventory(dev()).orElse(null).getCurios().clear();
        dev().m_21195_(MobEffects.f_19611_);
    }

    /**
     * Counts BEAM_LIGHT blocks in a box 7 wide (x -3 to 3), 8 high (y -3 to 4) and 22 deep (z -1
     * to 20) around the point.
     */
    private static int beams(BlockPos at) {
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-3, -3, -1), at.m_7918_(3, 4, 20)))
            if (block(p) == ModRegistry.BEAM_LIGHT.get()) n++;
        return n;
    }

    @Test
    void elB33_aFlashlightLightsTheViewWhileOnAndAWornLanternToo() {
        BlockPos at = new BlockPos(40, 64, 620);
        ItemStack light = hold(at, stack(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("electrical68", "flashlight"))));
        // One use switches the flashlight on; after 20 ticks the box holds some beam blocks and
        // the charge is below 100.
        use();
        TestHost.run("tick 20");
        assertTrue(beams(at) > 0);
        assertTrue(Chargeables.getCharge(light) < 100);
        hold(at, ItemStack.f_41583_);
        // 25 ticks after the hand is emptied, no beam blocks remain, since nothing keeps them.
        TestHost.run("tick 25");
        assertEquals(0, beams(at), "the tokens go out when no beam keeps them");
        ItemStack lantern = stack(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("electrical68", "portable_electric_lantern")));
        // The lantern is switched on before it goes in the belt slot, and 4 ticks are enough for
        // it to light the same box.
        com.lk.electrical68.light.LightItem.setOn(lantern, true);
        CuriosApi.equip(dev(), "belt", lantern);
        TestHost.run("tick 4");
        assertTrue(beams(at) > 0, "worn on the belt");
        CuriosApi.getCuriosInventory(dev()).orElse(null).getCurios().clear();
        // The last 25 ticks let the lantern's blocks go out so later tests find none.
        TestHost.run("tick 25");
    }

    @Test
    void elB11_wornThermalGogglesTurnTheClientViewThermal() {
        ItemStack thermal = stack(ModRegistry.NIGHT_VISION_THERMAL.get());
        thermal.m_41784_().m_128379_(NightVisionItem.ON, true);
        // Thermal view is client state, so the goggles go on the client player and active is
        // checked after one tick.
        CuriosApi.equip(Minecraft.m_91087_().f_91074_, NightVisionItem.SLOT, thermal);
        TestHost.run("tick 1");
        assertTrue(ThermalVision.active);
        // While thermal is on, the lightmap's night-vision supplier must give 4.
        assertEquals(4, LightmapTweaks.nightVision.getAsInt());
        var near = new net.minecraft.world.entity.monster.Zombie(net.minecraft.world.entity.EntityType.f_20501_, level());
        // A zombie 10 blocks along x counts as warm; after moving 60 further, 70 in all, it is
        // past the 48-block range the message names.
        near.m_6034_(Minecraft.m_91087_().f_91074_.m_20185_() + 10, Minecraft.m_91087_().f_91074_.m_20186_(), Minecraft.m_91087_().f_91074_.m_20189_());
        assertTrue(ThermalVision.warm(near), "what the outline mixins ask");
        near.m_6034_(near.m_20185_() + 60, near.m_20186_(), near.m_20189_());
        assertFalse(ThermalVision.warm(near), "beyond 48 blocks");
        CuriosApi.getCuriosInventory(Minecraft.m_91087_().f_91074_).orElse(null).getCurios().clear();
        TestHost.run("tick 1");
        assertFalse(ThermalVision.active);
        // The night-vision key binding must exist on the client.
        assertNotNull(NightVisionClient.KEY);
    }
}
