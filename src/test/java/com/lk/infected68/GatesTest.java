package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.infected68.gates.GateBlock;
import com.lk.infected68.gates.GateBlockEntity;
import com.lk.infected68.gates.GatePartBlock;
import com.lk.infected68.gates.GatePartBlockEntity;
import com.lk.infected68.gates.Gates;
import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Gates of many cells, placed, opened, restyled and broken as one, and the plank fences beside them. */
class GatesTest {
    private static final ServerLevel LEVEL = level();

    private static ServerLevel level() {
        TestHost.boot();
        return TestHost.level();
    }

    /** The player, facing south, uses what it holds on a block (or its top face). */
    private static void use(ItemStack held, BlockPos at, boolean sneaking) {
        ServerPlayer p = TestHost.player();
        p.m_146922_(0);
        p.m_20260_(sneaking);
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        try {
            p.f_8941_.useItemOn(p, LEVEL, held, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(at), Direction.UP, at, false));
        } finally {
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            p.m_20260_(false);
        }
    }

    private static ItemStack item(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("infected68", id)));
    }

    private static boolean open(BlockPos at) { return LEVEL.m_8055_(at).m_61143_(GateBlock.OPEN); }

    @Test
    void in21_aGateFillsItsFootprintOpensRestylesAndBreaksAsOneAndFencesJoinIt() {
        for (int x = 23995; x <= 24005; x++) for (int z = -3; z <= 3; z++) Mobs.stone(x, 63, z);
        ItemStack gate = item("spruce_gate_3x2");
        gate.m_41764_(2);
        // Clicked in the middle: the master steps one cell west, the gate runs east.
        use(gate, new BlockPos(24000, 63, 0), false);
        assertEquals(1, gate.m_41613_());
        BlockPos master = new BlockPos(23999, 64, 0);
        assertInstanceOf(GateBlock.class, LEVEL.m_8055_(master).m_60734_());
        assertEquals(Direction.SOUTH, LEVEL.m_8055_(master).m_61143_(GateBlock.f_54117_));
        for (int x = 23999; x <= 24001; x++) for (int y = 64; y <= 65; y++) {
            BlockPos at = new BlockPos(x, y, 0);
            if (at.equals(master)) continue;
            assertInstanceOf(GatePartBlock.class, LEVEL.m_8055_(at).m_60734_(), at.toString());
            assertEquals(master, ((GatePartBlockEntity) LEVEL.m_7702_(at)).master());
        }
        GateBlockEntity be = (GateBlockEntity) LEVEL.m_7702_(master);
        assertEquals(1, be.style());
        // No room beside another gate's cell: the second one isn't placed.
        use(gate, new BlockPos(24002, 63, 0), false);
        assertEquals(1, gate.m_41613_());

        // A click on any cell opens all of them; sneaking with an empty hand restyles a closed gate.
        use(ItemStack.f_41583_, new BlockPos(24001, 65, 0), false);
        assertTrue(open(master) && open(new BlockPos(24001, 65, 0)) && open(new BlockPos(24000, 64, 0)));
        use(ItemStack.f_41583_, new BlockPos(24000, 64, 0), true);
        assertFalse(open(master));
        assertEquals(1, be.style());
        use(ItemStack.f_41583_, new BlockPos(24000, 64, 0), true);
        assertEquals(2, be.style());
        assertEquals(2, be.m_187482_().m_128451_("Style"));
        for (int i = 0; i < 3; i++) use(ItemStack.f_41583_, master, true);
        assertEquals(0, be.style());

        // Plank fences join the gate along its width, not across it.
        use(item("spruce_picket_fence"), new BlockPos(24002, 63, 0), false);
        BlockState side = LEVEL.m_8055_(new BlockPos(24002, 64, 0));
        assertTrue(side.m_61143_(IronBarsBlock.f_52312_));
        use(item("spruce_picket_fence"), new BlockPos(24000, 63, 1), false);
        assertFalse(LEVEL.m_8055_(new BlockPos(24000, 64, 1)).m_61143_(IronBarsBlock.f_52309_));

        // Breaking one part takes the whole gate.
        TestHost.player().f_8941_.m_9280_(new BlockPos(24001, 65, 0));
        for (int x = 23999; x <= 24001; x++) for (int y = 64; y <= 65; y++) assertTrue(LEVEL.m_8055_(new BlockPos(x, y, 0)).m_60795_());
        assertEquals(Gates.GATES.size(), Gates.GATE_ITEMS.size());
    }
}
