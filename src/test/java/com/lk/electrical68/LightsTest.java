/*
 * Integration tests for lighting and protective devices, run against a booted test host whose
 * level, player and clock every test in the class shares. Each test builds its devices at its own
 * coordinates, near x 4000 on separate z rows or at x 70000, so grids don't meet. It wires them to
 * a test generator with E68.link, advances time with E68.tick, then asserts on block states,
 * device accessors or spawn events posted on the Forge bus. Several tests put back shared state (a
 * config value, the player's seat, yaw or position) before returning. lit and zombie are the
 * shared helpers, and an AfterEach hook closes any screen left open.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.DeviceBlock;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.ElectricFenceBlock;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.grid.GridData;
import com.lk.electrical68.registry.ModRegistry;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LightsTest {
    @BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    /**
     * Reads the ACTIVE property of the block state at p; the tests use it as the lit or unlit
     * signal.
     */
    private static boolean lit(BlockPos p) { return E68.level().m_8055_(p).m_61143_(DeviceBlock.ACTIVE); }

    /**
     * Builds a zombie positioned at the block's centre (x + 0.5, z + 0.5); callers decide whether
     * to hand it to the level or wrap it in a spawn event.
     */
    private static Zombie zombie(BlockPos at) {
        Zombie z = new Zombie(EntityType.f_20501_, E68.level());
        z.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        return z;
    }

    /** A screen a test opened closes before the next test. */
    @org.junit.jupiter.api.AfterEach
    void closeScreen() { net.minecraft.client.Minecraft.m_91087_().m_91152_(null); }

    @Test
    void elA15_lampsFollowPowerFlickerOutAndTakeTheirBrightness() {
        BlockPos g = new BlockPos(4000, 64, 0), l = new BlockPos(4003, 64, 0);
        DeviceBlockEntity gen = E68.place(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity lamp = E68.place(DeviceType.CAGE_LAMP, l);
        // Unlinked, the lamp's block state yields 0; after linking and 21 ticks the same call must
        // yield 12.
        assertEquals(0, E68.level().m_8055_(l).m_60791_());
        E68.link(g, 0, l, 0);
        E68.tick(21);
        assertEquals(12, E68.level().m_8055_(l).m_60791_());

        ItemStack tool = new ItemStack(ModRegistry.LIGHT_CUSTOMIZER.get());
        // The customizer is used on the lamp and then put in the main hand before the lc:apply
        // packet goes out with brightness 40 and colour 0xFF8800.
        E68.use(tool, l, Direction.UP, Vec3.m_82512_(l), false);
        E68.dev().m_21008_(InteractionHand.MAIN_HAND, tool);
        CompoundTag args = new CompoundTag();
        args.m_128405_("brightness", 40);
        args.m_128405_("rgb", 0xFF8800);
        com.lk.electrical68.network.E68Network.sendToServer(new com.lk.electrical68.network.ActionPacket(l, "lc:apply", args));
        // The device keeps brightness 40 while the block reports light emission 5; both numbers
        // are pinned, so a change in how brightness maps to emission shows up here.
        assertEquals(40, lamp.lightBrightness());
        assertEquals(5, E68.level().m_8055_(l).m_60734_().getLightEmission(E68.level().m_8055_(l), E68.level(), l));

        // Cut the power: the lamp flickers out over 60 ticks, then stays dark.
        E68.act(g, "set:output", "value", 0);
        // litTicks counts ticks where the device already reports no power but the block is still
        // ACTIVE, the flicker-out tail; 80 ticks cover the 60-tick fade with 20 to spare, after
        // which the lamp must be dark.
        int litTicks = 0;
        for (int i = 0; i < 80; i++) {
            E68.tick(1);
            if (!lamp.isPowered() && lit(l)) litTicks++;
        }
        assertTrue(litTicks > 0);
        assertFalse(lit(l));

        // An unwired tube beside a wired one lights with it.
        BlockPos t1 = new BlockPos(4010, 64, 0), t2 = new BlockPos(4011, 64, 0), g2 = new BlockPos(4010, 64, 4);
        E68.stand(E68.dev(), new BlockPos(4010, 64, -5));
        E68.place(DeviceType.FLUORESCENT_TUBE, t1);
        E68.place(DeviceType.FLUORESCENT_TUBE, t2);
        E68.place(DeviceType.TEST_GENERATOR, g2);
        // Only t1 is wired; t2, one block east of it, must also be ACTIVE after 41 ticks.
        E68.link(g2, 0, t1, 0);
        E68.tick(41);
        assertTrue(lit(t1));
        assertTrue(lit(t2));
    }

    @Test
    void elA16_specialLights() {
        BlockPos g = new BlockPos(4000, 64, 20), f = new BlockPos(4003, 64, 20);
        E68.place(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity flood = E68.place(DeviceType.FLOODLIGHT, f);
        E68.link(g, 0, f, 0);
        E68.tick(21);
        assertTrue(lit(f));
        // Only requires at least one matching block somewhere in the 30-block radius, not a beam
        // shape.
        int beam = countLight(f, 30);
        assertTrue(beam > 0);
        int seen = E68.dev().messages.size();
        // The message count is taken first so E68.told sees only what this flagged click produced;
        // the tilt must end at 3.
        E68.click(f, true);
        assertTrue(E68.told(E68.dev(), seen).contains("flood_tilt"));
        assertEquals(3, flood.floodTilt());

        // The emergency light charges on the grid and lights when the grid goes.
        BlockPos e = new BlockPos(4006, 64, 20), a = new BlockPos(4009, 64, 20);
        DeviceBlockEntity em = E68.place(DeviceType.EMERGENCY_LIGHT, e);
        E68.place(DeviceType.ALARM_LIGHT, a);
        // The emergency light is fed from the floodlight's port 1 and feeds the alarm from its own
        // port 1, so all three hang off the one generator.
        E68.link(f, 1, e, 0);
        E68.link(e, 1, a, 0);
        // After 100 ticks on grid power the emergency light has charge but stays dark, while the
        // alarm downstream is lit until clicked off.
        E68.tick(100);
        assertTrue(em.getCharge() > 0);
        assertFalse(lit(e));
        assertTrue(lit(a));
        E68.click(a, false);
        E68.tick(3);
        assertFalse(lit(a));
        // Dropping the generator's output to 0 is what must switch the charged emergency light on
        // within 3 ticks.
        E68.act(g, "set:output", "value", 0);
        E68.tick(3);
        assertTrue(lit(e));

        // The searchlight seats its user, who steers it by looking.
        BlockPos s = new BlockPos(4012, 64, 20);
        DeviceBlockEntity search = E68.place(DeviceType.SEARCHLIGHT, s);
        E68.click(s, false);
        assertTrue(E68.dev().m_20202_() instanceof SeatEntity);
        // Turning the seated player 40 degrees of yaw must swing the searchlight to 40 within 2
        // ticks, tolerance 0.5.
        E68.dev().m_146922_(E68.dev().m_146908_() + 40);
        E68.tick(2);
        assertEquals(40, search.aimYaw(), 0.5);
        // Dismounting and zeroing yaw lets later tests start unseated and facing the same way.
        E68.dev().m_8127_();
        E68.dev().m_146922_(0);

        // The grow light grows covered crops.
        BlockPos roof = new BlockPos(4015, 67, 20), grow = roof.m_7495_(), crop = new BlockPos(4015, 64, 20), g3 = new BlockPos(4018, 64, 20);
        // roof at y 67 covers the column and the crop sits at y 64; the grow light is placed
        // facing down at grow.
        E68.level().m_46597_(roof, Blocks.f_50069_.m_49966_());
        E68.level().m_46597_(crop, Blocks.f_50092_.m_49966_());
        E68.place(E68.dev(), DeviceType.GROW_LIGHT, grow, Direction.DOWN);
        E68.place(DeviceType.TEST_GENERATOR, g3);
        E68.link(g3, 0, grow, 0);
        // GROW_LIGHT_CHANCE is global config; 1.0 keeps the outcome free of random rolls, and
        // finally puts back 0.25 even if ticking throws.
        E68Config.GROW_LIGHT_CHANCE.set(1.0);
        try {
            E68.tick(80);
        } finally {
            E68Config.GROW_LIGHT_CHANCE.set(0.25);
        }
        // Any change from the crop's default state passes.
        assertNotEquals(Blocks.f_50092_.m_49966_(), E68.level().m_8055_(crop));
    }

    /**
     * Counts blocks of one type in the inclusive cube from (-r, -r, -r) to (r, r, r); for r = 30
     * that is 61 × 61 × 61 = 226,981 positions.
     */
    private static int countLight(BlockPos from, int r) {
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(from.m_7918_(-r, -r, -r), from.m_7918_(r, r, r)))
            if (E68.level().m_8055_(p).m_60713_(Blocks.f_152480_)) n++;
        return n;
    }

    @Test
    void elA17_teslaCoilZapsOthersButSparesItsOwner() {
        // The zombie stands at offset (1, 0, 1) from the coil and the player, who placed it, at
        // (-1, 0, 1); after 41 ticks only the zombie may have lost health.
        BlockPos g = new BlockPos(4000, 64, 40), t = new BlockPos(4003, 64, 40);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.TESLA_COIL, t);
        E68.link(g, 0, t, 0);
        Zombie z = zombie(t.m_7918_(1, 0, 1));
        E68.level().m_7967_(z);
        E68.stand(E68.dev(), t.m_7918_(-1, 0, 1));
        float mine = E68.dev().m_21223_();
        E68.tick(41);
        assertTrue(z.m_21223_() < z.m_21233_());
        assertEquals(mine, E68.dev().m_21223_());
        // The zombie is removed and the player returned to the origin block so neither affects
        // later tests.
        z.m_146870_();
        E68.stand(E68.dev(), BlockPos.f_121853_);
    }

    @Test
    void elA18_energizedFenceShocksAndGoesDeadWithoutPower() {
        // In a line east of the energizer: electric fence at +1 and +2, wire fence at +3, each
        // placed by using its item on the block beneath.
        BlockPos g = new BlockPos(4000, 64, 60), en = new BlockPos(4003, 64, 60), f1 = en.m_7918_(1, 0, 0), f2 = en.m_7918_(2, 0, 0), wf = en.m_7918_(3, 0, 0);
        E68.place(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity energizer = E68.place(DeviceType.FENCE_ENERGIZER, en);
        ItemStack fence = new ItemStack(ModRegistry.ELECTRIC_FENCE_ITEM.get(), 2);
        E68.use(fence, f1.m_7495_(), Direction.UP, Vec3.m_82512_(f1), false);
        E68.use(fence, f2.m_7495_(), Direction.UP, Vec3.m_82512_(f2), false);
        E68.use(new ItemStack(ModRegistry.WIRE_FENCE_ITEM.get()), wf.m_7495_(), Direction.UP, Vec3.m_82512_(wf), false);
        E68.link(g, 0, en, 0);
        E68.tick(45);
        // After 45 ticks the far electric piece f2 is POWERED but the wire fence piece is not.
        assertTrue(E68.level().m_8055_(f2).m_61143_(ElectricFenceBlock.POWERED));
        assertFalse(E68.level().m_8055_(wf).m_61143_(ElectricFenceBlock.POWERED));
        // Expected cost 14, written as 10 + 2 * 2 beside the two electric pieces placed above.
        assertEquals(10 + 2 * 2, energizer.cost());
        Zombie z = zombie(f2);
        E68.level().m_7967_(z);
        // Two ticks with a zombie in f2's block must be enough to hurt it.
        E68.tick(2);
        assertTrue(z.m_21223_() < z.m_21233_());
        z.m_146870_();
        E68.act(g, "set:output", "value", 0);
        // With output 0, the fence must lose POWERED within 90 ticks.
        E68.tick(90);
        assertFalse(E68.level().m_8055_(f1).m_61143_(ElectricFenceBlock.POWERED));
    }

    @Test
    void elA19_poweredSafeZoneAndLampsKeepMonstersAway() {
        // Built at x 70000, well away from the safe-zone generators PlacementTest places at x
        // 60000 and 60100.
        BlockPos g = new BlockPos(70000, 64, 0), sz = new BlockPos(70003, 64, 0);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.SAFE_ZONE_GENERATOR, sz);
        E68.link(g, 0, sz, 0);
        E68.tick(21);
        // Before output is raised, the level call with a zombie must return true both 40 and 20
        // blocks out.
        assertTrue(E68.level().m_7967_(zombie(sz.m_7918_(40, 0, 0))));
        assertTrue(E68.level().m_7967_(zombie(sz.m_7918_(20, 0, 0))), "under-powered zone");
        // Output 1000 puts the zone in GridData's powered set within 3 ticks, after which the
        // zombie 20 blocks out is refused.
        E68.act(g, "set:output", "value", 1000);
        E68.tick(3);
        assertTrue(GridData.get(E68.level()).poweredSafeZones().contains(sz));
        assertFalse(E68.level().m_7967_(zombie(sz.m_7918_(20, 0, 0))));
        Zombie natural = zombie(sz.m_7918_(10, 0, 10));
        // A NATURAL FinalizeSpawn at offset (10, 0, 10), passed y 64 directly, must come back
        // cancelled.
        MobSpawnEvent.FinalizeSpawn spawn = new MobSpawnEvent.FinalizeSpawn(natural, E68.level(), natural.m_20185_(), 64, natural.m_20189_(), MobSpawnType.NATURAL);
        MinecraftForge.EVENT_BUS.post(spawn);
        assertTrue(spawn.isSpawnCancelled());
        // The player breaks the zone generator so only the lamp can cancel the spawns checked
        // next.
        E68.dev().f_8941_.m_9280_(sz);
        E68.tick(3);

        // A powered lamp stops natural spawns within 10 blocks.
        BlockPos l = new BlockPos(70006, 64, 0);
        E68.place(DeviceType.CAGE_LAMP, l);
        E68.link(g, 0, l, 0);
        E68.tick(3);
        // Near zombie 4 blocks east of the lamp, far one 30; only the near event may be cancelled,
        // bracketing the 10-block radius.
        Zombie near = zombie(l.m_7918_(4, 0, 0)), far = zombie(l.m_7918_(30, 0, 0));
        MobSpawnEvent.FinalizeSpawn a = new MobSpawnEvent.FinalizeSpawn(near, E68.level(), near.m_20185_(), 64, near.m_20189_(), MobSpawnType.NATURAL);
        MobSpawnEvent.FinalizeSpawn b = new MobSpawnEvent.FinalizeSpawn(far, E68.level(), far.m_20185_(), 64, far.m_20189_(), MobSpawnType.NATURAL);
        MinecraftForge.EVENT_BUS.post(a);
        MinecraftForge.EVENT_BUS.post(b);
        assertTrue(a.isSpawnCancelled());
        assertFalse(b.isSpawnCancelled());
    }
}
