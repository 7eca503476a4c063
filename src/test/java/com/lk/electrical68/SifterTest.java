/*
 * Works the manual sifter through right-clicks that change its SAND and STAGE block-state values.
 * It also runs the electric sifter's block entity under the tick command, without and with a wired
 * generator, by writing its slots directly: slot 0 is input and slots 1 to 4 take results.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.electrical68.sifter.ElectricSifterBlockEntity;
import com.lk.electrical68.sifter.ManualSifterBlock;
import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-38: sifting sand by hand and in the powered electric sifter. */
class SifterTest {
    @BeforeAll
    static void boot() { TestHost.boot(); }

    @Test
    void elB38_sandGoesInAndFiveShakesSiftOneOut() {
        BlockPos s = new BlockPos(1100, 64, 1100);
        set(s, ModRegistry.MANUAL_SIFTER.get());
        // Two uses with a stack of 2 load both: SAND reads 2, and the returned stack is empty.
        ItemStack sand = hold(s.m_7918_(0, 0, 2), new ItemStack(Items.f_41830_, 2));
        useOn(s, Direction.UP);
        useOn(s, Direction.UP);
        assertEquals(2, level().m_8055_(s).m_61143_(ManualSifterBlock.SAND));
        assertTrue(sand.m_41619_());
        hold(s.m_7918_(0, 0, 2), ItemStack.f_41583_);
        // SHAKES - 1 empty-handed uses raise STAGE to SHAKES - 1 without taking sand. The next use
        // sifts one: SAND goes from 2 to 1 and STAGE back to 0.
        for (int i = 0; i < ManualSifterBlock.SHAKES - 1; i++) useOn(s, Direction.UP);
        assertEquals(ManualSifterBlock.SHAKES - 1, level().m_8055_(s).m_61143_(ManualSifterBlock.STAGE));
        useOn(s, Direction.UP);
        assertEquals(1, level().m_8055_(s).m_61143_(ManualSifterBlock.SAND));
        assertEquals(0, level().m_8055_(s).m_61143_(ManualSifterBlock.STAGE));
    }

    @Test
    void elB38_theElectricSifterWorksOnlyWithPower() {
        BlockPos g = new BlockPos(1110, 64, 1100), s = new BlockPos(1113, 64, 1100);
        device(DeviceType.TEST_GENERATOR, g);
        set(s.m_7495_(), net.minecraft.world.level.block.Blocks.f_50069_);
        hold(s.m_7918_(0, 0, 2), stack(ModRegistry.ELECTRIC_SIFTER_ITEM.get()));
        useOn(s.m_7495_(), Direction.UP);
        ElectricSifterBlockEntity sifter = (ElectricSifterBlockEntity) level().m_7702_(s);
        // Input is written straight into slot 0: two iron_sand from the thermal68 namespace.
        sifter.m_6836_(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("thermal68", "iron_sand")), 2));
        // TIME + 20 ticks is longer than one sifting run; without a wire, slot 0 must still hold
        // 2.
        TestHost.run("tick " + (ElectricSifterBlockEntity.TIME + 20));
        assertEquals(2, sifter.m_8020_(0).m_41613_(), "no power, no sifting");
        wire(g, 0, s, 0);
        TestHost.run("tick " + (ElectricSifterBlockEntity.TIME + 20));
        // Once wired, the same wait sifts exactly one: slot 0 goes from 2 to 1, and slot 1 gets 3
        // nuggets.
        assertEquals(1, sifter.m_8020_(0).m_41613_());
        assertEquals(3, sifter.m_8020_(1).m_41613_(), "iron sand gives three iron nuggets");
        hold(s.m_7918_(0, 0, 2), ItemStack.f_41583_);
        // An empty-handed use on the sifter opens a HopperMenu for dev().
        useOn(s, Direction.UP);
        assertInstanceOf(net.minecraft.world.inventory.HopperMenu.class, dev().f_36096_);
    }

    @Test
    void theElectricSifterWaitsWhenTheResultFitsNoOutputSlot() {
        BlockPos g = new BlockPos(1120, 64, 1100), s = new BlockPos(1123, 64, 1100);
        device(DeviceType.TEST_GENERATOR, g);
        set(s.m_7495_(), net.minecraft.world.level.block.Blocks.f_50069_);
        hold(s.m_7918_(0, 0, 2), stack(ModRegistry.ELECTRIC_SIFTER_ITEM.get()));
        useOn(s.m_7495_(), Direction.UP);
        hold(s.m_7918_(0, 0, 2), ItemStack.f_41583_);
        ElectricSifterBlockEntity sifter = (ElectricSifterBlockEntity) level().m_7702_(s);
        sifter.m_6836_(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("thermal68", "iron_sand")), 2));
        // Slots 1 to 4 are filled beforehand so the nuggets find no room. Input then stays at 2
        // and slot 4 stays at 10 after a full run.
        sifter.m_6836_(1, new ItemStack(Items.f_41830_, 64));
        sifter.m_6836_(2, new ItemStack(Items.f_41831_, 64));
        sifter.m_6836_(3, new ItemStack(Items.f_42587_, 64));
        sifter.m_6836_(4, new ItemStack(Items.f_42398_, 10));
        wire(g, 0, s, 0);
        TestHost.run("tick " + (ElectricSifterBlockEntity.TIME + 20));
        assertEquals(2, sifter.m_8020_(0).m_41613_(), "the iron sand stays until its nuggets fit");
        assertEquals(10, sifter.m_8020_(4).m_41613_());
    }
}
