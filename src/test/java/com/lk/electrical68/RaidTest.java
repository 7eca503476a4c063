/*
 * Drives the charge workflow on a booted host and reads its results from block states, chat lines
 * said since mark(), and item or block-entity NBT. charge() places a charge, and the tests then
 * link it with the wireless detonator or with detonator cord tied to a blasting machine, fire it,
 * and check what is left. One test sets off two explosions at power 4, without and with a Rocket
 * as source, to compare which reinforced blocks survive. Another reads three override recipes from
 * the server's recipe manager. All tests share one level, and each works at its own coordinates.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.raid.BlastingMachineBlockEntity;
import com.lk.electrical68.raid.ChargeBlock;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-37: charges placed, linked by the remote or the cord, fired, the blasting machine firing its links;
 * the TaCZ rocket recipes replaced at start. */
public class RaidTest {
    /**
     * Runs once before any test; level() and the Act helpers are used only after the host is
     * booted.
     */
    @BeforeAll
    static void boot() { TestHost.boot(); }

    /**
     * Sets Blocks.f_50069_ at floor, holds item at floor.m_7494_() offset by (0, 0, 2), and uses
     * it on floor's UP face. The returned floor.m_7494_() is where callers then expect a
     * ChargeBlock.
     */
    private static BlockPos charge(BlockPos floor, ItemStack item) {
        set(floor, Blocks.f_50069_);
        hold(floor.m_7494_().m_7918_(0, 0, 2), item);
        useOn(floor, Direction.UP);
        return floor.m_7494_();
    }

    @Test
    void elB37_remoteLinksAChargeAndFiresIt() {
        // The reinforced block set at m_7918_(1, 0, 0) sits right beside the charge, so the last
        // assert shows how far the blast reaches.
        BlockPos c = charge(new BlockPos(-5300, 64, -5300), stack(ModRegistry.PLASTIC_EXPLOSIVE.get()));
        assertInstanceOf(ChargeBlock.class, block(c));
        set(c.m_7918_(1, 0, 0), ModRegistry.CARVED_REINFORCED.get());
        // hold returns the stack in hand, so the 'Charges' entry read at the end reflects what
        // linking and firing did to this exact stack.
        ItemStack remote = hold(c.m_7918_(0, 0, 3), stack(ModRegistry.WIRELESS_DETONATOR.get()));
        // said(m) returns only what was said after mark(), so messages from earlier steps cannot
        // satisfy the asserts.
        int m = mark();
        useOn(c, Direction.UP);
        // LINKED on the block state shows that the link is recorded in the world as well as on the
        // remote.
        assertTrue(level().m_8055_(c).m_61143_(ChargeBlock.LINKED));
        // use() with no target fires the remote, and the log must hold both the link message and
        // the firing count.
        use();
        assertTrue(said(m).contains("Linked (1/16)") && said(m).contains("1 charge set off"), said(m));
        assertSame(Blocks.f_50016_, block(c));
        assertSame(Blocks.f_50016_, block(c.m_7918_(1, 0, 0)), "the blast breaks the reinforced block beside it");
        // A fired charge is dropped from the remote: the 'Charges' entry reads back with length 0.
        assertTrue(remote.m_41783_().m_128467_("Charges").length == 0);
    }

    @Test
    void elB37_anUnlinkedChargeGoesOffByItselfALinkedOneWaits() {
        // free is never linked; held, four blocks west, is linked by the remote before any ticks
        // pass.
        BlockPos free = charge(new BlockPos(-5310, 64, -5300), stack(ModRegistry.TINY_PLASTIC_EXPLOSIVE.get()));
        BlockPos held = charge(new BlockPos(-5314, 64, -5300), stack(ModRegistry.TINY_PLASTIC_EXPLOSIVE.get()));
        hold(held.m_7918_(0, 0, 2), stack(ModRegistry.WIRELESS_DETONATOR.get()));
        useOn(held, Direction.UP);
        // One tick past ChargeBlock.FUSE is enough for the unlinked charge to clear itself, while
        // the linked one must still be a ChargeBlock.
        TestHost.run("tick " + (ChargeBlock.FUSE + 1));
        assertSame(Blocks.f_50016_, block(free));
        assertInstanceOf(ChargeBlock.class, block(held));
    }

    @Test
    void elB37_theRemoteRefusesOutOfRangeAndForgetsWhenSneaking() {
        BlockPos c = charge(new BlockPos(-5320, 64, -5300), stack(ModRegistry.C4.get()));
        // Linked from one block away; the same remote stack is then carried 100 blocks along z, so
        // its stored link goes with it.
        ItemStack remote = hold(c.m_7918_(0, 0, 1), stack(ModRegistry.WIRELESS_DETONATOR.get()));
        useOn(c, Direction.UP);
        hold(c.m_7918_(0, 0, 100), remote);
        int m = mark();
        use();
        assertTrue(said(m).contains("Out of range"), said(m));
        assertInstanceOf(ChargeBlock.class, block(c));
        // A sneaking use() clears the remote's links: back in range, the next use reports none
        // linked and the charge is untouched.
        sneak(true);
        use();
        sneak(false);
        hold(c.m_7918_(0, 0, 1), remote);
        m = mark();
        use();
        assertTrue(said(m).contains("No charges linked here"), said(m));
        assertInstanceOf(ChargeBlock.class, block(c));
    }

    @Test
    void cordWiresChargesToTheBlastingMachineWhichFiresThem() {
        // Out of reach of the charges' blasts, which break what stands within them.
        BlockPos machine = new BlockPos(-5330, 65, -5292);
        set(machine, ModRegistry.BLASTING_MACHINE.get());
        BlockPos a = charge(new BlockPos(-5333, 64, -5300), stack(ModRegistry.PACKED_EXPLOSIVE.get()));
        BlockPos b = charge(new BlockPos(-5336, 64, -5300), stack(ModRegistry.PLASTIC_EXPLOSIVE.get()));
        // Starts with 4 cord. After one refused use, the tie to the machine and two links, 2
        // remain.
        ItemStack cord = hold(machine.m_7918_(0, 0, 1), new ItemStack(ModRegistry.DETONATOR_CORD.get(), 4));
        int m = mark();
        useOn(a, Direction.UP);
        // Using the cord on a charge before tying it to a machine only prints the message, which
        // is why links ends at 2.
        assertTrue(said(m).contains("Tie the cord to a blasting machine first"), said(m));
        useOn(machine, Direction.UP);
        useOn(a, Direction.UP);
        useOn(b, Direction.UP);
        // The machine's block entity is read directly, so its links list can be counted and
        // checked empty after firing.
        BlastingMachineBlockEntity be = (BlastingMachineBlockEntity) level().m_7702_(machine);
        assertEquals(2, be.links.size());
        assertEquals(2, cord.m_41613_());
        assertTrue(level().m_8055_(a).m_61143_(ChargeBlock.LINKED));
        // Saved and sent with the links, for the renderer.
        assertEquals(2, be.m_5995_().m_128467_("Links").length);
        // With an empty hand, using the machine fires every charge wired to it.
        hold(machine.m_7918_(0, 0, 1), ItemStack.f_41583_);
        m = mark();
        useOn(machine, Direction.UP);
        assertTrue(said(m).contains("2 charges set off"), said(m));
        assertSame(Blocks.f_50016_, block(a));
        assertSame(Blocks.f_50016_, block(b));
        assertTrue(be.links.isEmpty());
        m = mark();
        useOn(machine, Direction.UP);
        // Once fired, the links are gone, so a second use finds nothing to set off.
        assertTrue(said(m).contains("No charges are wired to it"), said(m));
    }

    /** A TaCZ rocket in flight: what the rule reads of it are its gun and ammo ids. */
    public static final class Rocket extends net.minecraft.world.entity.Entity {
        /**
         * Built on entity type f_20548_ in the shared level; it exists only to be passed as an
         * explosion source.
         */
        Rocket() { super(net.minecraft.world.entity.EntityType.f_20548_, level()); }

        /**
         * Null leaves the ammo id as the only id this entity offers.
         */
        public String getGunId() { return null; }

        public String getAmmoId() { return "tacz:rpg_rocket"; }
    }

    @Test
    void elB37_rocketBlastsBreakReinforcedBlocksOtherBlastsDont() {
        // Reinforced blocks stand two blocks east and west of r. The first blast is centred at x -
        // 1.5, which is exactly the centre of the west block, yet it leaves that block standing.
        BlockPos r = new BlockPos(-5340, 65, -5300);
        set(r.m_7918_(2, 0, 0), ModRegistry.CARVED_REINFORCED.get());
        set(r.m_7918_(-2, 0, 0), ModRegistry.CARVED_REINFORCED.get());
        level().m_254849_(null, r.m_123341_() - 1.5, r.m_123342_() + 0.5, r.m_123343_() + 0.5, 4f, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
        assertSame(ModRegistry.CARVED_REINFORCED.get(), block(r.m_7918_(-2, 0, 0)));
        // The same power-4 blast, centred on r with the Rocket as source, removes both blocks,
        // each two blocks away.
        level().m_254849_(new Rocket(), r.m_123341_() + 0.5, r.m_123342_() + 0.5, r.m_123343_() + 0.5, 4f, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
        assertSame(Blocks.f_50016_, block(r.m_7918_(2, 0, 0)));
        assertSame(Blocks.f_50016_, block(r.m_7918_(-2, 0, 0)));
    }

    @Test
    void elB37_theRocketRecipesAreTheOverridesFromStart() {
        MinecraftServer server = level().m_7654_();
        // Each row gives the recipe path under override/, the result tag key, and the id expected
        // there.
        String[][] overrides = {{"suffuse_aiyasinrpg", "GunId", "suffuse:aiyasinrpg"},
                {"tacz_rpg_rocket", "AmmoId", "tacz:rpg_rocket"}, {"suffuse_pf98a", "GunId", "suffuse:pf98a"}};
        for (String[] o : overrides) {
            // orElseThrow makes a missing recipe fail the test rather than be skipped.
            Recipe<?> r = server.m_129894_().m_44043_(new ResourceLocation("electrical68", "override/" + o[0])).orElseThrow();
            assertEquals(new ResourceLocation("tacz", "gun_smith_table_crafting"), ForgeRegistries.RECIPE_TYPES.getKey(r.m_6671_()));
            // The result built with the server's registry access must carry the expected id string
            // under that key.
            assertEquals(o[2], r.m_8043_(server.m_206579_()).m_41783_().m_128461_(o[1]));
        }
    }
}
