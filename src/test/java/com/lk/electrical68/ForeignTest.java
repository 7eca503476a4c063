/*
 * Puts other mods' blocks on the grid and checks that power drives them. Most tests use the E68
 * helpers to place a test generator, lay a wire to a foreign block and tick. They then read the
 * block state, the grid's per-block data, or the other mod's own fields. Generator output is
 * changed with set:output actions, and ticks of 21 or 70 give the grid time to act before a check.
 * Tests also cover the door controller, bulb wear, tools and dye on a wire, and walkie-talkie
 * drain. The last ones cover the public power query and the vehicle fuel rule. Every test shares
 * one world, so each sits at its own z row near x 6000.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.api.E68Power;
import com.lk.electrical68.compat.ImmersiveVehiclesCompat;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.grid.PowerGate;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.nights68.WorldSettings;

import dev.velvito.FridgeTier;
import dev.velvito.PowerBridge;

import ironfurnaces.tileentity.furnaces.BlockIronFurnaceTileBase;

import java.util.HashMap;
import java.util.Map;

import minecrafttransportsimulator.systems.ConfigSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Blocks of other mods on the grid; the test data pack makes blast furnaces powered lights. */
class ForeignTest {
    @BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    /**
     * The furnace block's default state with its lit property set as asked.
     */
    private static BlockState furnace(boolean lit) {
        return Blocks.f_50620_.m_49966_().m_61124_(BlockStateProperties.f_61443_, lit);
    }

    /**
     * Reads the lit property at p; this only works where the block there has that property.
     */
    private static boolean lit(BlockPos p) { return E68.level().m_8055_(p).m_61143_(BlockStateProperties.f_61443_); }

    /** A screen a test opened closes before the next test. */
    @org.junit.jupiter.api.AfterEach
    void closeScreen() { net.minecraft.client.Minecraft.m_91087_().m_91152_(null); }

    @Test
    void elA23_wiredForeignLightWorksOnlyWithPower() {
        BlockPos g = new BlockPos(6000, 64, 0), f = new BlockPos(6003, 64, 0);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.level().m_46597_(f, furnace(true));
        E68.link(g, 0, f, 0);
        // 21 ticks let the grid reach the furnace, which must then be both powered in grid data
        // and lit.
        E68.tick(21);
        assertTrue(GridData.get(E68.level()).foreignPowered(f));
        assertTrue(lit(f));
        // Output 1 is not enough to keep the light lit, so after 70 ticks it is off.
        E68.act(g, "set:output", "value", 1);
        E68.tick(70);
        assertFalse(lit(f));
        int seen = E68.dev().messages.size();
        // An empty-handed click on the unlit light must tell the player no_power.
        E68.click(f, false);
        assertTrue(E68.told(E68.dev(), seen).contains("msg.electrical68.no_power"));
        E68.act(g, "set:output", "value", 100);
        E68.tick(21);
        assertTrue(lit(f));

        // A velvito fridge draws its cost from the grid like any other machine.
        BlockPos g2 = new BlockPos(6000, 64, 6), fr = new BlockPos(6003, 64, 6);
        E68.place(DeviceType.TEST_GENERATOR, g2);
        // The fridge item is used against the block below fr, so the fridge is placed at fr
        // itself.
        E68.use(new ItemStack(dev.velvito.ModRegistry.FRIDGE_ITEMS.get(FridgeTier.FRIDGE).get()), fr.m_7495_(), Direction.UP, Vec3.m_82512_(fr), false);
        E68.link(g2, 0, fr, 0);
        E68.tick(21);
        // foreignOutputs gives one value per port of the foreign block; port 0 of the wired fridge
        // must read 92.
        assertEquals(92, GridData.get(E68.level()).foreignOutputs(fr)[0]);
    }

    /** A Macaw's lamp: a block that is lit or not. */
    static class Lamp extends Block {
        /**
         * A plain block with default properties; only its lit state matters to the grid.
         */
        Lamp() { super(BlockBehaviour.Properties.m_284310_()); }

        /**
         * Lit is the block's only state property, so it has exactly two states.
         */
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(BlockStateProperties.f_61443_); }
    }

    /** A block of another mod whose block entity this makes. */
    static class Machine extends Block implements EntityBlock {
        /**
         * Holding the supplier per instance lets one Machine class make any foreign block entity
         * it is given.
         */
        final BlockEntityType.BlockEntitySupplier<?> tile;

        Machine(BlockEntityType.BlockEntitySupplier<?> tile) { super(BlockBehaviour.Properties.m_284310_()); this.tile = tile; }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) { return tile.m_155267_(pos, state); }
    }

    /** A Smokeleaf machine: it takes Forge Energy. */
    static class HerbTile extends BlockEntity {
        /**
         * stored adds up every unsimulated receive; it is the value the tests read to see whether
         * the grid fed energy.
         */
        int stored;
        final IEnergyStorage energy = new IEnergyStorage() {
            // Every offer is accepted in full and a simulated call stores nothing; the 100,000
            // maximum is reported but never checked.
            public int receiveEnergy(int max, boolean simulate) { if (!simulate) stored += max; return max; }
            public int getEnergyStored() { return stored; }
            public int getMaxEnergyStored() { return 100_000; }
            public boolean canReceive() { return true; }
        };

        /**
         * Built with a null block entity type; the tests only use its energy capability and
         * stored.
         */
        HerbTile(BlockPos pos, BlockState state) { super(null, pos, state); }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Only the energy capability is answered, on any side; any other capability gets an
            // empty optional.
            return cap == ForgeCapabilities.ENERGY ? LazyOptional.of(() -> energy).cast() : LazyOptional.empty();
        }
    }

    /**
     * An id already in the block registry returns the block registered before and b is dropped.
     * Running the test again in the same process therefore doesn't register the id twice.
     */
    private static Block block(String ns, String path, Block b) {
        ResourceLocation id = new ResourceLocation(ns, path);
        return BuiltInRegistries.f_256975_.m_7804_(id) ? BuiltInRegistries.f_256975_.m_7745_(id) : BuiltInRegistries.f_256975_.register(id, b);
    }

    @Test
    void elA23_otherModsDevicesFollowTheGrid() {
        Block lamp = block("mcwlights", "iron_ceiling_light", new Lamp());
        Block furnace = block("ironfurnaces", "iron_furnace", new Machine((p, st) -> new BlockIronFurnaceTileBase(null, p, st, 0, true)));
        Block herb = block("smokeleafindustry", "herb_grinder", new Machine(HerbTile::new));
        Block tv = block("waterframes", "tv", new Block(BlockBehaviour.Properties.m_284310_()));
        // Three generators at z 60, 64 and 68 each feed one foreign block three blocks along x;
        // the TV at z 72 gets no wire.
        BlockPos g = new BlockPos(6000, 64, 60), l = g.m_7918_(3, 0, 0), g2 = g.m_7918_(0, 0, 4), f = g2.m_7918_(3, 0, 0);
        BlockPos g3 = g.m_7918_(0, 0, 8), h = g3.m_7918_(3, 0, 0), t = g.m_7918_(3, 0, 12);
        for (BlockPos p : new BlockPos[]{g, g2, g3}) E68.place(DeviceType.TEST_GENERATOR, p);
        E68.level().m_46597_(l, lamp.m_49966_().m_61124_(BlockStateProperties.f_61443_, true));
        E68.level().m_46597_(f, furnace.m_49966_());
        E68.level().m_46597_(h, herb.m_49966_());
        E68.level().m_46597_(t, tv.m_49966_());
        ((BlockIronFurnaceTileBase) E68.level().m_7702_(f)).factoryCookTime[0] = 100;
        E68.link(g, 0, l, 0);
        E68.link(g2, 0, f, 0);
        E68.link(g3, 0, h, 0);
        E68.tick(21);
        assertTrue(E68.level().m_8055_(l).m_61143_(BlockStateProperties.f_61443_));
        // A factory furnace draws 11 rW for its one busy slot.
        assertEquals(89, GridData.get(E68.level()).foreignOutputs(f)[0]);
        HerbTile fe = (HerbTile) E68.level().m_7702_(h);
        assertTrue(fe.stored > 0, "a powered Smokeleaf machine is fed FE");
        // An unwired WaterFrames screen refuses use.
        int seen = E68.dev().messages.size();
        E68.click(t, false);
        assertTrue(E68.told(E68.dev(), seen).contains("msg.electrical68.no_power"));

        // Generators g and g3 go to 0, while g2 and its furnace are left running.
        E68.act(g, "set:output", "value", 0);
        E68.act(g3, "set:output", "value", 0);
        E68.tick(70);
        assertFalse(E68.level().m_8055_(l).m_61143_(BlockStateProperties.f_61443_));
        // After 70 ticks at zero output, five more ticks must add nothing to the Smokeleaf
        // machine's stored energy.
        int was = fe.stored;
        E68.tick(5);
        assertEquals(was, fe.stored);
    }

    @Test
    void elA24_doorControllerOpensAndShutsTheDoorsBesideIt() {
        // The door is one block along x from the controller; its lower half uses the default state
        // and the upper half is set explicitly.
        BlockPos g = new BlockPos(6000, 64, 20), c = new BlockPos(6003, 64, 20), d = c.m_7918_(1, 0, 0);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.DOOR_CONTROLLER, c);
        E68.level().m_46597_(d, Blocks.f_50154_.m_49966_());
        E68.level().m_46597_(d.m_7494_(), Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
        E68.link(g, 0, c, 0);
        E68.tick(21);
        // Both halves must read open once the controller is powered.
        assertTrue(E68.level().m_8055_(d).m_61143_(DoorBlock.f_52727_));
        assertTrue(E68.level().m_8055_(d.m_7494_()).m_61143_(DoorBlock.f_52727_));
        E68.act(g, "set:output", "value", 0);
        // Three ticks after output 0 the lower half must be shut.
        E68.tick(3);
        assertFalse(E68.level().m_8055_(d).m_61143_(DoorBlock.f_52727_));
    }

    @Test
    void elA25_litLampsWearTheirBulbsWhichCanBeReplaced() {
        BlockPos g = new BlockPos(6000, 64, 30), f = new BlockPos(6003, 64, 30);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.level().m_46597_(f, furnace(true));
        E68.link(g, 0, f, 0);
        // The burnout setting is shared world state, so it is saved here and restored in finally.
        boolean was = WorldSettings.server.lightBurnout;
        WorldSettings.server.lightBurnout = true;
        try {
            E68.tick(21);
            ItemStack bulbs = new ItemStack(ModRegistry.LIGHT_BULB.get(), 2);
            int seen = E68.dev().messages.size();
            // With burnout on, a bulb used on the lit lamp must be taken from the stack of two and
            // the player told New bulb in.
            E68.use(bulbs, f, Direction.UP, Vec3.m_82512_(f), false);
            assertEquals(1, bulbs.m_41613_());
            assertTrue(E68.told(E68.dev(), seen).contains("New bulb in"));
            // A bulb in a lamp that never burnt is not used up.
            E68.use(bulbs, f, Direction.UP, Vec3.m_82512_(f), false);
            assertEquals(1, bulbs.m_41613_());
        } finally {
            WorldSettings.server.lightBurnout = was;
        }
    }

    @Test
    void elA26_toolsActBeforeTheBlockAndDyeRecoloursTheWire() {
        BlockPos g = new BlockPos(6000, 64, 40), s = new BlockPos(6003, 64, 40);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.ELECTRICAL_SWITCH, s);
        E68.link(g, 0, s, 0);
        // ACTIVE is recorded first; the chisel and multimeter must act as tools and leave the
        // switch state unchanged.
        boolean on = E68.level().m_8055_(s).m_61143_(com.lk.electrical68.device.DeviceBlock.ACTIVE);
        E68.use(new ItemStack(ModRegistry.REINFORCED_CHISEL.get()), s, Direction.UP, Vec3.m_82512_(s), false);
        E68.use(new ItemStack(ModRegistry.MULTIMETER.get()), s, Direction.UP, Vec3.m_82512_(s), false);
        assertEquals(on, E68.level().m_8055_(s).m_61143_(com.lk.electrical68.device.DeviceBlock.ACTIVE));

        Wire w = GridData.get(E68.level()).wiresAt(s).get(0);
        // The midpoint of the wire's first and last points, the spot the player is turned to look
        // at.
        Vec3 mid = w.points.get(0).m_82549_(w.points.get(w.points.size() - 1)).m_82490_(0.5);
        Vec3 eye = mid.m_82520_(0, 2, -1.5);
        // Subtracting the eye height puts the player's eyes, not feet, 2 above and 1.5 back along
        // z from the midpoint.
        E68.dev().m_6034_(eye.f_82479_, eye.f_82480_ - E68.dev().m_20192_(), eye.f_82481_);
        Vec3 look = mid.m_82546_(eye);
        // Yaw atan2(-x, z) and pitch -asin(y/length) aim the view along look. Here look is (0, -2,
        // 1.5) with length 2.5, which gives yaw 0 and pitch asin(0.8), about 53.13 degrees,
        // looking down.
        E68.dev().m_146922_((float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_)));
        E68.dev().m_146926_((float) -Math.toDegrees(Math.asin(look.f_82480_ / look.m_82553_())));
        // An unregistered red dye item, three of them; recolouring the wire must use exactly one.
        ItemStack dye = new ItemStack(new DyeItem(DyeColor.RED, new net.minecraft.world.item.Item.Properties()), 3);
        E68.use(dye, s, Direction.UP, Vec3.m_82512_(s), false);
        assertEquals(DyeColor.RED.m_41060_(), GridData.get(E68.level()).wiresAt(s).get(0).color);
        assertEquals(2, dye.m_41613_());
        // Rotation is reset so later tests don't click with this aim.
        E68.dev().m_146922_(0);
        E68.dev().m_146926_(0);
    }

    @Test
    void elA27_switchedOnWalkieTalkieRunsDown() {
        ItemStack on = E68.walkie(), off = E68.walkie();
        // Only the first walkie gets the activate flag; both start at the same 0.02 charge.
        on.m_41784_().m_128379_("walkietalkie.activate", true);
        com.lk.electrical68.item.Chargeables.setCharge(on, 0.02f);
        com.lk.electrical68.item.Chargeables.setCharge(off, 0.02f);
        E68.dev().m_150109_().m_6836_(5, on);
        E68.dev().m_150109_().m_6836_(6, off);
        int seen = E68.dev().messages.size();
        // After 20 ticks in the inventory, the active one must be at 0 with its flag cleared, and
        // the inactive one unchanged.
        E68.tick(20);
        assertFalse(on.m_41783_().m_128471_("walkietalkie.activate"));
        assertEquals(0f, com.lk.electrical68.item.Chargeables.getCharge(on));
        assertEquals(0.02f, com.lk.electrical68.item.Chargeables.getCharge(off));
        assertTrue(E68.told(E68.dev(), seen).contains("walkie_dead"));
        // Slots 5 and 6 are emptied so the walkies don't keep draining in later tests.
        E68.dev().m_150109_().m_6836_(5, ItemStack.f_41583_);
        E68.dev().m_150109_().m_6836_(6, ItemStack.f_41583_);
    }

    @Test
    void elA38_otherModsAskWhetherABlockHasPower() {
        BlockPos g = new BlockPos(6000, 64, 50), fr = new BlockPos(6003, 64, 50), stone = new BlockPos(6003, 64, 54);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.use(new ItemStack(dev.velvito.ModRegistry.FRIDGE_ITEMS.get(FridgeTier.MINI).get()), fr.m_7495_(), Direction.UP, Vec3.m_82512_(fr), false);
        E68.level().m_46597_(stone, Blocks.f_50069_.m_49966_());
        // Plain stone, never wired, answers true, while the unwired fridge answers false through
        // both E68Power and PowerBridge.
        assertTrue(E68Power.hasPower(E68.level(), stone));
        assertFalse(E68Power.hasPower(E68.level(), fr));
        assertFalse(PowerBridge.hasPower(E68.level(), fr));
        // The two-argument disabled check must agree: the unwired fridge is gated off, and after
        // wiring and 21 ticks it is not.
        assertTrue(PowerGate.disabled(E68.level(), fr));
        E68.link(g, 0, fr, 0);
        E68.tick(21);
        assertTrue(PowerBridge.hasPower(E68.level(), fr));
        assertFalse(PowerGate.disabled(E68.level(), fr));
    }

    @Test
    void elA39_immersiveVehiclesBurnsOnly68FuelAfterAServerStart() {
        Map<String, Map<String, Double>> fuels = ConfigSystem.settings.fuel.fuels;
        // Two extra fuels are added, one made from biodiesel and one from electricity.
        fuels.put("biodiesel", new HashMap<>(Map.of("biodiesel", 1.0)));
        fuels.put("electric_test", new HashMap<>(Map.of("electricity", 1.0)));
        // A posted server start must rewrite biodiesel to use e68_fuel only and leave the
        // electricity fuel as it was.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(E68.level().m_7654_()));
        assertEquals(Map.of("e68_fuel", 1.0), fuels.get("biodiesel"));
        assertEquals(Map.of("electricity", 1.0), fuels.get("electric_test"));
        // Applying the rule again changes nothing.
        ImmersiveVehiclesCompat.applyFuelRule();
        assertEquals(Map.of("e68_fuel", 1.0), fuels.get("biodiesel"));
        // Both test fuels are removed so the shared fuel table is as it was before.
        fuels.remove("biodiesel");
        fuels.remove("electric_test");
    }
}
