/*
 * Registers two larger saline bag items and lists them pre-filled in a creative tab. Each Bag
 * keeps its own capacity and hands it, with the saline id, to MultiTankHelper.addMedicalFluid when
 * the tab builds it, or when m_7836_ runs on the server for an untagged stack.
 */
package com.lk.thermal68.medical;

import com.lk.thermal68.Thermal68;

import java.util.List;

import net.adinvas.prototype_pain.ModMedicalFluids;
import net.adinvas.prototype_pain.fluid_system.ModFluids;
import net.adinvas.prototype_pain.fluid_system.MultiTankHelper;
import net.adinvas.prototype_pain.item.multi_tank.SalineSyringeItem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * Larger saline IV bags, built on Prototype Pain's own saline syringe class.
 */
public final class SalineBags {

    /**
     * Null until init runs, which tab checks.
     */
    public static RegistryObject<Item> HUGE;
    public static RegistryObject<Item> MASSIVE;

    private SalineBags() { }

    public static void init() {
        HUGE = Thermal68.ITEMS.register("huge_saline", () -> new Bag(1500));
        MASSIVE = Thermal68.ITEMS.register("massive_saline", () -> new Bag(3500));
    }

    /** Creative tab listing; no-op if the bags were never registered. */
    public static void tab(CreativeModeTab.Output out) {
        // Only HUGE is checked because init sets both fields together.
        if (HUGE == null) return;
        for (var e : List.of(HUGE, MASSIVE)) {
            ItemStack stack = new ItemStack(e.get());
            if (e.get() instanceof Bag bag) bag.setupDefault(stack);
            out.m_246342_(stack);
        }
    }

    static final class Bag extends SalineSyringeItem {
        private final int capacity;

        Bag(int capacity) {
            this.capacity = capacity;
        }

        public int getCapacity() { return capacity; }

        /** Sets up the bag's default saline contents. */
        public void setupDefault(ItemStack stack) {
            try {
                // An amount of 1 of the fluid from m_5613_ is passed along with the capacity; any
                // failure, including the cast, is logged and leaves the stack unfilled.
                FluidStack bit = new FluidStack(
                        ((FlowingFluid) ModFluids.SRC_MEDICAL.get()).m_5613_(), 1);
                MultiTankHelper.addMedicalFluid(stack, capacity,
                        ModMedicalFluids.SALINE.getId().toString(), bit);
            } catch (Throwable t) {
                Thermal68.LOGGER.warn("68: couldn't fill a saline bag ({})", t.toString());
            }
        }

        @Override
        public void m_7836_(ItemStack stack, Level level, Player player) {
            super.m_7836_(stack, level, player);
            // Fills only on the server and only while stack.m_41782_() is false, so a stack
            // already carrying data is left alone.
            if (!level.f_46443_ && !stack.m_41782_()) setupDefault(stack);
        }
    }
}
