/*
 * An end-to-end check that the life-support machine's inject button delivers its tank's medical
 * fluid through prototype_pain's registry. boot registers a test fluid whose effect appends the
 * player's name, amount and limb to INJECTED. Bag is a fluid-holding item used to fill the
 * machine's tank. The test wires generator, machine and bed, tanks 500 mB tagged with that fluid's
 * MedicalId, seats the player and presses the button, expecting exactly one recorded injection.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.start.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.adinvas.prototype_pain.ModMedicalRegistry;
import net.adinvas.prototype_pain.fluid_system.MedicalFluid;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidHandlerItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-40: the life-support machine injects its tank's medical fluid through prototype_pain. */
class MedicalTest {
    /**
     * Class-wide and never cleared, so the exact-list assertion holds only while this test is the
     * one that injects prototype_pain:e68_test_drip.
     */
    static final List<String> INJECTED = new ArrayList<>();

    @BeforeAll
    static void boot() {
        TestHost.boot();
        // prototype_pain registers its medical fluids, each with what it does when injected.
        ModMedicalRegistry.MEDICAL_FLUIDS.register(new ResourceLocation("prototype_pain", "e68_test_drip"),
                new MedicalFluid((player, ml, limb) -> INJECTED.add(player.m_7755_().getString() + " " + ml + " " + limb), 0xFFFFFF));
    }

    /** A drip bag, as prototype_pain's are: an item holding a fluid. */
    static final class Bag extends Item {
        /**
         * FluidHandlerItemStack caps the bag at 1000 mB, so the 500 mB fill fits.
         */
        Bag() { super(new Item.Properties()); }

        @Override
        public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) { return new FluidHandlerItemStack(stack, 1000); }
    }

    /** A screen a test opened closes before the next test. */
    @org.junit.jupiter.api.AfterEach
    void closeScreen() { net.minecraft.client.Minecraft.m_91087_().m_91152_(null); }

    @Test
    void elB40_theInjectButtonGivesThePatientTheFluidsMedicalEffect() {
        BlockPos g = new BlockPos(1400, 64, 1400), ls = new BlockPos(1403, 64, 1400), bed = new BlockPos(1403, 64, 1402);
        device(DeviceType.TEST_GENERATOR, g);
        device(DeviceType.LIFE_SUPPORT, ls);
        wire(g, 0, ls, 0);
        set(bed.m_7495_(), net.minecraft.world.level.block.Blocks.f_50069_);
        hold(bed.m_7918_(0, 0, 3), stack(ModRegistry.MEDICAL_BED_ITEM.get()));
        dev().m_146922_(180);
        useOn(bed.m_7495_(), Direction.UP);
        // Eight wires in hand; the clicked port index is LIFE_SUPPORT.inputs.length, one past the
        // last input index, and using the bed next must report wire_connected.
        hold(ls.m_7918_(0, 0, 2), new ItemStack(ModRegistry.wire(net.minecraft.world.item.DyeColor.GRAY.m_41060_(), false), 8));
        clickPort(ls, DeviceType.LIFE_SUPPORT.inputs.length);
        int m = mark();
        useOn(bed, Direction.UP);
        assertTrue(said(m).contains("wire_connected"), said(m));

        // The fluid is plain water carrying a MedicalId tag that names the registered test fluid.
        CompoundTag medical = new CompoundTag();
        medical.m_128359_("MedicalId", "prototype_pain:e68_test_drip");
        ItemStack bag = new ItemStack(new Bag());
        bag.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.FLUID_HANDLER_ITEM).orElse(null)
                .fill(new FluidStack(Fluids.f_76193_, 500, medical), IFluidHandler.FluidAction.EXECUTE);
        hold(ls.m_7918_(0, 0, 2), bag);
        useOn(ls, Direction.UP);
        hold(bed.m_7918_(0, 0, 2), ItemStack.f_41583_);
        // With an empty hand, using the bed seats the player.
        useOn(bed, Direction.UP);
        assertInstanceOf(SeatEntity.class, dev().m_20202_());
        // 20 ticks let the grid power the machine before its menu is opened.
        TestHost.run("tick 20");
        m = mark();
        useOn(ls, Direction.UP);
        // Expects one injection of 50.0 into RIGHT_ARM for the player named Dev, with the said
        // text as failure message.
        press("Inject tank 1");
        assertEquals(List.of("Dev 50.0 RIGHT_ARM"), INJECTED, said(m));
        dev().m_8127_();
    }
}
