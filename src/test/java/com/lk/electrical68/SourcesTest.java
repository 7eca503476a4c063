/*
 * Checks power sources and fuel handling through the E68 helpers in one shared level. It covers
 * solar panels and wind turbines, the oil generator's fuel rules, the solar generator's stored
 * charge, joined ground panels, and the coal generator feeding a charging station. It also covers
 * pedal and crank generators, the pump jack filling a generator through a hose, both refineries,
 * the small tank and the advanced sifter. Tests place devices, wire them with E68.link, advance
 * with E68.tick, and then read getProduction, getFuel and related values. The AfterEach resets
 * m_8606_, sets m_8615_ to 6000 and closes any screen, so the next test starts from the same
 * conditions.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.GroundSolar;
import com.lk.electrical68.device.SlotDeviceBlockEntity;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.item.Chargeables;
import com.lk.electrical68.item.FuelJugItem;
import com.lk.electrical68.menu.SlotDeviceMenu;
import com.lk.electrical68.registry.FuelFluids;
import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SourcesTest {
    @BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    @AfterEach
    void clearSky() {
        // Undoes the m_8606_ setting changed in elA09, and sets m_8615_ back to 6000, the value
        // the solar checks assume.
        E68.level().m_8606_(0, 0, false, false);
        E68.level().m_8615_(6000);
        net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * A jerry can filled with mB of the fluid that DeviceBlockEntity.fluidOf maps kind to. EXECUTE
     * makes the fill land in the stack itself.
     */
    private static ItemStack jug(String kind, int mB) {
        ItemStack jug = new ItemStack(ModRegistry.JERRY_CAN.get());
        FuelJugItem.handler(jug).fill(new FluidStack(DeviceBlockEntity.fluidOf(kind), mB), IFluidHandler.FluidAction.EXECUTE);
        return jug;
    }

    @Test
    void elA09_sunWindAndFuelMakePower() {
        E68.level().m_8615_(6000);
        BlockPos sp = new BlockPos(3000, 64, 0), roofed = new BlockPos(3003, 64, 0), wind = new BlockPos(3006, 64, 0), calm = new BlockPos(3009, 64, 0);
        DeviceBlockEntity panel = E68.place(DeviceType.SOLAR_PANEL, sp);
        DeviceBlockEntity shaded = E68.place(DeviceType.SOLAR_PANEL, roofed);
        DeviceBlockEntity turbine = E68.place(DeviceType.WIND_TURBINE, wind);
        DeviceBlockEntity boxed = E68.place(DeviceType.WIND_TURBINE, calm);
        // A block one above the roofed panel drops its output from 24 to 0. The block three above
        // the boxed turbine is checked on the next lines.
        E68.level().m_46597_(roofed.m_6630_(1), Blocks.f_50069_.m_49966_());
        E68.level().m_46597_(calm.m_6630_(3), Blocks.f_50069_.m_49966_());
        E68.tick(21);
        assertEquals(24, panel.getProduction());
        assertEquals(0, shaded.getProduction());
        // Weather2's wind (the stand-in's calm air) drives the turbine, not vanilla gusts: calm runs at the 0.25 floor.
        assertTrue(turbine.windLine().startsWith("Wind: 0.00 (normal 0.50)"), turbine.windLine());
        // Both turbines give 5, so the block above the boxed one changes nothing under calm air.
        assertEquals(5, turbine.getProduction());
        assertEquals(5, boxed.getProduction());
        // After m_8606_(0, 6000, true, false) and 20 ticks, the open panel's 24 halves to 12.
        E68.level().m_8606_(0, 6000, true, false);
        E68.tick(20);
        assertEquals(12, panel.getProduction());

        BlockPos og = new BlockPos(3012, 64, 0);
        DeviceBlockEntity oil = E68.place(DeviceType.SMALL_OIL_GENERATOR, og);
        E68.tick(21);
        assertEquals(0, oil.getProduction());
        // Gasoline from a jug is refused, leaving fuel at 0. Crude is accepted, and 500 mB gives a
        // production of 45.
        E68.use(jug(DeviceBlockEntity.GASOLINE, 500), og, Direction.UP, Vec3.m_82512_(og), false);
        assertEquals(0, oil.getFuel());
        E68.use(jug(DeviceBlockEntity.CRUDE, 500), og, Direction.UP, Vec3.m_82512_(og), false);
        assertEquals(500, oil.getFuel());
        E68.tick(20);
        assertEquals(45, oil.getProduction());
        // E68.click with true brings production back to 0 within 20 ticks.
        E68.click(og, true);
        E68.tick(20);
        assertEquals(0, oil.getProduction());
    }

    @Test
    void elA09_solarGeneratorStoresDaylightAndGroundPanelsJoin() {
        E68.level().m_8615_(6000);
        BlockPos sg = new BlockPos(3000, 64, 10);
        DeviceBlockEntity gen = E68.place(DeviceType.SOLAR_GENERATOR, sg);
        // 200 ticks at time 6000 store charge while output stays 0. At 18000 the stored charge
        // gives SOLAR_GEN_OUTPUT.
        E68.tick(200);
        assertEquals(0, gen.getProduction());
        assertTrue(gen.getCharge() > 0);
        E68.level().m_8615_(18000);
        E68.tick(20);
        assertEquals(DeviceBlockEntity.SOLAR_GEN_OUTPUT, gen.getProduction());

        E68.level().m_8615_(6000);
        BlockPos a = new BlockPos(3000, 64, 14), b = a.m_7918_(1, 0, 0);
        DeviceBlockEntity root = E68.place(DeviceType.GROUND_SOLAR_PANEL, a);
        // The second panel placed beside the root turns into the extension block. The pair counts
        // as 2 and gives 16 through the root.
        E68.place(DeviceType.GROUND_SOLAR_PANEL, b);
        assertSame(ModRegistry.GROUND_SOLAR_EXTENSION.get(), E68.level().m_8055_(b).m_60734_());
        E68.tick(21);
        assertEquals(2, GroundSolar.count(root));
        assertEquals(16, root.getProduction());
    }

    @Test
    void elA10_coalGeneratorBurnsAndChargingStationCharges() {
        BlockPos g = new BlockPos(3000, 64, 20), c = new BlockPos(3003, 64, 20);
        SlotDeviceBlockEntity gen = (SlotDeviceBlockEntity) E68.place(DeviceType.SMALL_GENERATOR, g);
        SlotDeviceBlockEntity station = (SlotDeviceBlockEntity) E68.place(DeviceType.CHARGING_STATION, c);
        E68.link(g, 0, c, 0);
        E68.dev().m_150109_().m_6836_(0, new ItemStack(Items.f_42446_));
        E68.click(g, false);
        SlotDeviceMenu menu = (SlotDeviceMenu) E68.dev().f_36096_;
        // Slot 28 of the generator's menu holds inventory slot 0, and quick-moving the bucket from
        // there moves nothing.
        assertTrue(menu.m_7648_(E68.dev(), 28).m_41619_()); // a bucket is no fuel
        E68.dev().m_150109_().m_6836_(0, new ItemStack(Items.f_42413_, 2));
        // Quick-moving the stack of 2 f_42413_ puts both into the generator's slot 0. 21 ticks
        // later one has been used and production reads 16.
        menu.m_7648_(E68.dev(), 28);
        assertEquals(2, gen.items().getStackInSlot(0).m_41613_());
        E68.tick(21);
        assertEquals(16, gen.getProduction());
        assertEquals(1, gen.items().getStackInSlot(0).m_41613_());

        ItemStack tablet = new ItemStack(ModRegistry.TABLET.get());
        // The tablet starts at charge 50. Moved in through slot 31 of the station's menu, it must
        // reach at least 55 after 40 ticks.
        Chargeables.setCharge(tablet, 50);
        E68.dev().m_150109_().m_6836_(0, tablet);
        E68.click(c, false);
        ((SlotDeviceMenu) E68.dev().f_36096_).m_7648_(E68.dev(), 31);
        E68.tick(40);
        assertTrue(Chargeables.getCharge(station.items().getStackInSlot(0)) >= 55);
        // Clears inventory slot 0 so the items placed there do not carry into later tests.
        E68.dev().m_150109_().m_6836_(0, ItemStack.f_41583_);
    }

    @Test
    void elA11_pedalsAndCrankMakePowerWhileFed() {
        BlockPos bike = new BlockPos(3000, 64, 30), crank = new BlockPos(3003, 64, 30);
        DeviceBlockEntity b = E68.place(DeviceType.BICYCLE_GENERATOR, bike);
        DeviceBlockEntity k = E68.place(DeviceType.HAND_CRANK_GENERATOR, crank);
        E68.click(crank, false);
        // One click gives 9 at once. With no further clicks, production falls back to 0 within 40
        // ticks.
        assertEquals(9, k.getProduction());
        E68.tick(40);
        assertEquals(0, k.getProduction());

        E68.click(bike, false);
        assertTrue(E68.dev().m_20202_() instanceof SeatEntity);
        E68.tick(40);
        assertEquals(12, b.getProduction());
        // Food level 2 stops the bike: production 0 and bike_hungry within 20 ticks. Food is then
        // restored to 20 and m_8127_ is called on dev().
        E68.dev().m_36324_().m_38705_(2);
        int seen = E68.dev().messages.size();
        E68.tick(20);
        assertEquals(0, b.getProduction());
        assertTrue(E68.told(E68.dev(), seen).contains("bike_hungry"));
        E68.dev().m_36324_().m_38705_(20);
        E68.dev().m_8127_();
    }

    @Test
    void elA13_pumpJackFillsAGeneratorThroughAHose() {
        BlockPos pj = new BlockPos(3000, 64, 40), og = new BlockPos(3000, 64, 46), g = new BlockPos(3004, 64, 40);
        // Fills an 8 by 4 by 8 box of Blocks.f_49992_ below the pump jack, from (-4, -4, -4) to
        // (3, -1, 3) relative to it.
        E68.fill(pj.m_7918_(-4, -4, -4), pj.m_7918_(3, -1, 3), Blocks.f_49992_);
        DeviceBlockEntity pump = E68.place(DeviceType.PUMP_JACK, pj);
        DeviceBlockEntity oil = E68.place(DeviceType.SMALL_OIL_GENERATOR, og);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.link(g, 0, pj, 0);
        E68.tick(300);
        assertTrue(pump.isPowered());
        assertTrue(pump.getFuel() > 0);
        ItemStack hose = new ItemStack(ModRegistry.FUEL_HOSE.get(), 4);
        // One hose stack is used on pump port 1 and then on generator port 0. After 40 ticks the
        // generator has fuel and the pump is empty.
        E68.use(hose, pj, Direction.UP, E68.port(pj, 1), false);
        E68.use(hose, og, Direction.UP, E68.port(og, 0), false);
        E68.tick(40);
        assertTrue(oil.getFuel() > 0);
        assertEquals(0, pump.getFuel());

        // The oil refinery heats up, then turns a crude batch into gasoline.
        BlockPos rf = new BlockPos(3010, 64, 40), g2 = new BlockPos(3010, 64, 46);
        DeviceBlockEntity refinery = E68.place(DeviceType.OIL_REFINERY, rf);
        E68.place(DeviceType.TEST_GENERATOR, g2);
        E68.link(g2, 0, rf, 0);
        // Generator output is raised to 300 for the refinery. Over 1300 ticks one batch takes
        // crude from 300 to 200 and leaves 70 in the second tank.
        E68.act(g2, "set:output", "value", 300);
        E68.use(jug(DeviceBlockEntity.CRUDE, 300), rf, Direction.UP, Vec3.m_82512_(rf), false);
        assertEquals(300, refinery.getFuel());
        E68.tick(1300);
        assertEquals(200, refinery.getFuel());
        assertEquals(70, refinery.getFuel2());

        // Anyone may fill a tank from a container.
        BlockPos tk = new BlockPos(3016, 64, 46);
        DeviceBlockEntity tank = E68.place(DeviceType.SMALL_TANK, tk);
        E68.use(jug(DeviceBlockEntity.CRUDE, 400), tk, Direction.UP, Vec3.m_82512_(tk), false);
        assertEquals(400, tank.stored().getAmount());
        assertSame(FuelFluids.CRUDE.get(), tank.stored().getFluid());
    }

    @Test
    void elA13_plasticRefineryMakesImmersiveVehiclesPlastic() {
        // Immersive Vehicles' plastic, registered under its id as that mod would.
        var id = new net.minecraft.resources.ResourceLocation("mts", "mtsofficialpack.plastic");
        // Registers the plastic item only when its id is absent, so a second run does not register
        // it twice.
        if (!net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7804_(id))
            net.minecraft.core.registries.BuiltInRegistries.f_257033_.register(id, new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        BlockPos rf = new BlockPos(3040, 64, 40), g = new BlockPos(3040, 64, 46);
        DeviceBlockEntity refinery = E68.place(DeviceType.PLASTIC_REFINERY, rf);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.link(g, 0, rf, 0);
        E68.use(jug(DeviceBlockEntity.CRUDE, 300), rf, Direction.UP, Vec3.m_82512_(rf), false);
        // 21 + 20 × 31 = 641 ticks yield one plastic and leave 50 of the 300 crude. Clicking then
        // takes the plastic out.
        E68.tick(21 + 20 * 31);
        assertEquals(1, refinery.plasticStored());
        assertEquals(50, refinery.getFuel());
        int seen = E68.dev().messages.size();
        E68.click(rf, false);
        assertTrue(E68.told(E68.dev(), seen).contains("plastic_taken"));
        assertEquals(0, refinery.plasticStored());
    }

    /**
     * Sums the f_42749_ count over every slot of dev()'s inventory.
     */
    private static int nuggets() {
        int n = 0;
        for (int i = 0; i < E68.dev().m_150109_().m_6643_(); i++)
            if (E68.dev().m_150109_().m_8020_(i).m_150930_(Items.f_42749_)) n += E68.dev().m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void elA14_sifterSiftsNuggetsAndSpillsThemWhenBroken() {
        BlockPos s = new BlockPos(3020, 64, 40), g = new BlockPos(3024, 64, 40);
        // The advanced sifter sits on the same 8 by 4 by 8 box of Blocks.f_49992_ as the pump
        // jack.
        E68.fill(s.m_7918_(-4, -4, -4), s.m_7918_(3, -1, 3), Blocks.f_49992_);
        DeviceBlockEntity sifter = E68.place(DeviceType.ADVANCED_SIFTER, s);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.link(g, 0, s, 0);
        E68.tick(300);
        int made = sifter.getFuel();
        assertTrue(made > 0);
        // The inventory is emptied first, so nuggets() equals exactly what the click handed over.
        E68.dev().m_150109_().m_6211_();
        E68.click(s, false);
        assertEquals(made, nuggets());
        E68.dev().m_150109_().m_6211_();
        E68.tick(200);
        assertTrue(sifter.getFuel() > 0);
        // After another 200 ticks the sifter holds nuggets again. Breaking it spills them as item
        // entities within one block.
        E68.dev().f_8941_.m_9280_(s);
        assertFalse(E68.level().m_45976_(ItemEntity.class, new AABB(s).m_82400_(1)).isEmpty());
    }
}
