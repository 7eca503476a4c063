/*
 * Checks how the mod treats other mods in the pack, mostly by posting Forge events and reading
 * whether a handler cancelled them. Covered are the vehicle mod's fuel table, blocked items and
 * dimension travel, and weapons registered under another mod's namespace. It also covers
 * owner-only breaking of reinforced blocks, power gating of a machine, and seating a carried
 * player on a bed. Some checks instead read values the mod wrote into other mods' configs at boot.
 * Tests share one world and player, so each uses its own coordinates. Tests that put an item in
 * the player's hand empty it again.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.CarvedReinforcedBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.grid.PowerGate;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.start.TestHost;

import java.util.Map;
import java.util.UUID;

import minecrafttransportsimulator.systems.ConfigSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;

/** elB-15 to elB-20: other mods' fuel, pack-wide removals, Survival Instinct weapons, reinforced blocks, power gating, Carry On seats. */
class CompatTest {
    /**
     * Boots once; the fuel and SecurityCraft checks read values set when the host's server
     * started.
     */
    @BeforeAll
    static void boot() { TestHost.boot(); }

    @Test
    void elB15_immersiveVehiclesBurnOnly68FuelSaveNothingAndElectric() {
        Map<String, Map<String, Double>> fuels = ConfigSystem.settings.fuel.fuels;
        // Map.equals needs the fuel's whole ingredient map to match, so any extra ingredient
        // beside e68_fuel fails the check.
        assertEquals(Map.of("e68_fuel", 1.0), fuels.get("diesel"));
        assertEquals(Map.of("minecraft:redstone", 1.0), fuels.get("electricity"));
        assertEquals(Map.of("minecraft:water", 0.0), fuels.get("nothing"));
    }

    @Test
    void elB16_removedItemsCantBeUsedAndTheEndIsClosedToSurvivalPlayers() {
        hold(new BlockPos(1200, 64, 1200), stack(Items.f_42545_));
        var use = new PlayerInteractEvent.RightClickItem(dev(), InteractionHand.MAIN_HAND);
        // post returns true when a handler cancelled the event; using the smoker item must be
        // cancelled.
        assertTrue(MinecraftForge.EVENT_BUS.post(use), "the smoker isn't part of the pack");
        hold(new BlockPos(1200, 64, 1200), stack(Items.f_42413_));
        // Another vanilla item's use must go through, so the refusal is not applied to every held
        // item.
        assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(dev(), InteractionHand.MAIN_HAND)));
        // Travel to one vanilla dimension is cancelled for this player while travel to the other
        // is not.
        assertTrue(MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(dev(), Level.f_46430_)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(dev(), Level.f_46428_)));
        hold(new BlockPos(1200, 64, 1200), ItemStack.f_41583_);
    }

    @Test
    void elB17_survivalInstinctWeaponsCantBeSwungOrUsed() {
        // Survival Instinct registers its weapons as the game loads.
        Item pick = new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties());
        // Registering it under the survival_instinct namespace is what the check depends on; the
        // item itself is a plain stone pickaxe.
        BuiltInRegistries.f_257033_.register(new ResourceLocation("survival_instinct", "bone_pickaxe"), pick);
        hold(new BlockPos(1210, 64, 1200), stack(pick));
        // The zombie is never added to the world; the attack event only needs a target.
        Zombie target = new Zombie(EntityType.f_20501_, level());
        int m = mark();
        assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(dev(), target)));
        assertTrue(said(m).contains("msg.electrical68.weapon_disabled"));
        // Using the weapon must fail as well as swinging it.
        assertEquals(net.minecraft.world.InteractionResult.FAIL, use());
        hold(new BlockPos(1210, 64, 1200), stack(Items.f_42385_));
        assertFalse(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(dev(), target)), "a vanilla pickaxe still swings");
        hold(new BlockPos(1210, 64, 1200), ItemStack.f_41583_);
    }

    @Test
    void elB18_onlyTheOwnerBreaksAReinforcedBlockAndOnlyWithAPickaxe() {
        // Two reinforced blocks two apart: one set up for the test player's UUID, the other for a
        // random one.
        BlockPos mine = new BlockPos(1220, 64, 1203), theirs = new BlockPos(1222, 64, 1203);
        for (BlockPos p : new BlockPos[]{mine, theirs}) set(p, ModRegistry.CARVED_REINFORCED.get());
        ((CarvedReinforcedBlockEntity) level().m_7702_(mine)).setup(Blocks.f_50069_.m_49966_(), dev().m_20148_(), "Dev");
        ((CarvedReinforcedBlockEntity) level().m_7702_(theirs)).setup(Blocks.f_50069_.m_49966_(), UUID.randomUUID(), "Zed");
        hold(new BlockPos(1220, 64, 1200), ItemStack.f_41583_);
        // A single mark serves both refusals, so the second check also searches the text from the
        // first.
        int m = mark();
        // Breaking through the server game mode returns false when refused; with an empty hand
        // even the player's own block must not break.
        assertFalse(dev().f_8941_.m_9280_(mine));
        assertTrue(said(m).contains("Use a pickaxe to break your reinforced blocks"), said(m));
        hold(new BlockPos(1220, 64, 1200), stack(Items.f_42385_));
        // With a pickaxe, the other owner's block still refuses, and right after, the same pickaxe
        // breaks the player's own block.
        assertFalse(dev().f_8941_.m_9280_(theirs));
        assertTrue(said(m).contains("Only the owner can break this reinforced block"), said(m));
        assertTrue(dev().f_8941_.m_9280_(mine));
        hold(new BlockPos(1220, 64, 1200), ItemStack.f_41583_);
        // At server start SecurityCraft's break config was set: tools break, others' blocks don't.
        assertTrue(net.geforcemods.securitycraft.ConfigHandler.SERVER.vanillaToolBlockBreaking.get());
        assertFalse(net.geforcemods.securitycraft.ConfigHandler.SERVER.allowBreakingNonOwnedBlocks.get());
    }

    @Test
    void elB19_otherMachinesStopUnpoweredAndRunPowered() {
        BlockPos g = new BlockPos(1230, 64, 1200), s = new BlockPos(1233, 64, 1200);
        device(DeviceType.TEST_GENERATOR, g);
        set(s, ModRegistry.ELECTRIC_SIFTER.get());
        // Two ticks with no wire, after which the gate must report the sifter disabled.
        TestHost.run("tick 2");
        assertTrue(PowerGate.disabled(level(), s, level().m_8055_(s)), "what the mixins ask of an unpowered machine");
        wire(g, 0, s, 0);
        // After wiring, 21 ticks pass before the power checks, the same wait other grid tests use.
        TestHost.run("tick 21");
        assertFalse(PowerGate.disabled(level(), s, level().m_8055_(s)));
        // PowerGate.CLIENT is a set of positions; the sifter's position must be in it once it is
        // powered.
        assertTrue(PowerGate.CLIENT.contains(s), "the client learns it is powered (the siren's check)");
    }

    @Test
    void elB20_aCarriedPlayerIsSeatedOnTheBedClicked() {
        BlockPos bed = new BlockPos(1240, 64, 1200);
        set(bed, ModRegistry.MEDICAL_BED.get());
        // A second server player joins to be the one carried.
        ServerPlayer fay = dev().f_8924_.addPlayer("Fay");
        try {
            // Fay is forced to ride the test player and the carry data is set to carrying a
            // player, the state a carry by Carry On leaves.
            fay.m_7998_(dev(), true);
            CarryOnData data = CarryOnDataManager.getCarryData(dev());
            data.carry(CarryOnData.CarryType.PLAYER);
            hold(bed.m_7918_(0, 0, 2), ItemStack.f_41583_);
            // An empty-handed click on the bed top must move Fay from the carrier onto a seat
            // entity and end the carry.
            useOn(bed, Direction.UP);
            assertInstanceOf(SeatEntity.class, fay.m_20202_());
            assertFalse(CarryOnDataManager.getCarryData(dev()).isCarrying());
            assertNull(dev().m_20202_(), "the carrier himself stays standing");
        } finally {
            // The cleanup runs in finally so Fay leaves no rider, list entry or entity behind for
            // later tests, even if a check failed.
            fay.m_8127_();
            dev().f_8924_.players().remove(fay);
            fay.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }
}
