/*
 * Exercises the settlement economy blocks through player clicks: the job board's offers, taking,
 * turning in, dropping and expiry of jobs, the generator's fuel tank, and the storehouse's food
 * and water stock. The reset method clears reputation, inventory and any screen before and after
 * each test. board returns the newest board packet, click presses a button of the open board
 * screen by child index, and deliver maps a job type to the item that completes it. vi18 uses all
 * three to take a job it can complete, complete it and collect the pay.
 */
package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.economy.Wallet;
import com.lk.villages68.block.GeneratorBlock;
import com.lk.villages68.client.JobBoardScreen;
import com.lk.villages68.net.BoardPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The job board, the generator and the storehouse. */
class JobsTest {

    @BeforeEach
    @AfterEach
    void reset() {
        V.run("/rep reset Dev");
        V.dev().m_150109_().m_6211_();
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Unlike the dialog helpers, no close packets are skipped; it returns null when no board
     * packet was sent.
     */
    private static BoardPacket board() {
        List<Object> sent = V.dev().f_8906_.sent;
        for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i) instanceof BoardPacket b) return b;
        return null;
    }

    /** Clicks a button of the open board: Work and Town first, then one Take per offer, then Turn in and Drop per job. */
    private static void click(int child) {
        Button b = (Button) Minecraft.m_91087_().f_91080_.m_6702_().get(child);
        // Clicks two pixels inside the button's top-left corner, so the point lands on the button
        // itself.
        Minecraft.m_91087_().click(b.m_252754_() + 2, b.m_252907_() + 2, 0);
    }

    /** What Dev needs in hand to finish a job of that kind, or null for the kinds this test leaves alone. */
    private static Item deliver(String type) {
        // Any other type returns null, which vi18 uses to skip offers it cannot complete.
        return switch (type) {
            case "food" -> Items.f_42406_;
            case "materials", "supplies_iron" -> Items.f_42416_;
            case "supplies_stone" -> Items.f_42594_;
            case "fish" -> Items.f_42526_;
            default -> null;
        };
    }

    @Test
    void vi18_jobBoardOffersTakesAndPaysForWork() {
        // The board's offers are the day's.
        V.sameDay(3000);
        Settlement s = V.town(22000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        s.settlers = 6;
        s.food = 10;
        s.fuel = 20;
        s.board = new BlockPos(22000, 64, V.Z);
        s.generator = new BlockPos(22004, 64, V.Z);
        V.level().m_7731_(s.board, VRegistry.JOB_BOARD.get().m_49966_(), 3);
        V.level().m_7731_(s.generator, VRegistry.GENERATOR.get().m_49966_(), 3);
        V.at(22000, 64, V.Z + 3);
        V.dev().m_150109_().m_6211_();
        // Using the board with an empty hand opens the board screen and sends its packet.
        V.use(s.board, ItemStack.f_41583_);
        assertInstanceOf(JobBoardScreen.class, Minecraft.m_91087_().f_91080_);
        BoardPacket b = board();
        assertEquals(s.name, b.name);
        assertEquals(3, b.offers.size());

        // Take one this test can finish: fuel, culling or a delivery.
        List<Jobs.Job> offers = Jobs.offers(V.dev().f_8924_, s);
        int k = 0;
        while (!offers.get(k).type.equals("fuel") && !offers.get(k).type.equals("cull") && deliver(offers.get(k).type) == null) k++;
        Jobs.Job job = offers.get(k);
        click(2 + k);
        assertEquals(1, board().jobs.size());
        assertTrue(V.dev().messages.get(V.dev().messages.size() - 1).getString().startsWith("New job: " + Jobs.title(job, V.dev().f_8924_)));
        // Not done yet: nothing is paid.
        click(2 + board().offers.size());
        assertEquals(1, board().jobs.size());

        if (job.type.equals("fuel")) {
            ItemStack coal = new ItemStack(Items.f_42413_, 64);
            // Each use feeds one coal worth 3 fuel, as vi20 shows, so the loop runs ceil(need / 3)
            // times; a need of 10 gives 4 uses.
            for (int i = 0; i * 3 < job.need; i++) V.use(s.generator, coal);
        } else if (job.type.equals("cull")) {
            for (int i = 0; i < job.need; i++) {
                Zombie z = EntityType.f_20501_.m_20615_(V.level());
                z.m_6034_(22010, 64, V.Z + 10);
                V.level().m_7967_(z);
                V.dev().f_8941_.attack(z, 1000);
            }
        } else {
            // Two full stacks in slots 20 and 21 give 128 of the item for a delivery job.
            V.dev().m_150109_().m_6836_(20, new ItemStack(deliver(job.type), 64));
            V.dev().m_150109_().m_6836_(21, new ItemStack(deliver(job.type), 64));
        }
        // The wallet is zeroed so its balance after the turn-in equals the job's pay.
        V.money(0);
        V.use(s.board, ItemStack.f_41583_);
        click(2 + board().offers.size());
        assertTrue(board().jobs.isEmpty(), job.type);
        assertEquals(job.emeralds, Wallet.get(V.dev()), 0.001);
        assertTrue(Reputation.of(V.dev(), NpcFaction.DRIFTERS) >= job.rep);

        // Taken once a day, and dropped at will.
        click(2 + k);
        assertTrue(V.dev().messages.get(V.dev().messages.size() - 1).getString().startsWith("You've already taken that one."));
        // Takes the next offer, wrapping with the modulo; with three offers, k = 2 takes offer 0.
        click(2 + (k + 1) % board().offers.size());
        assertEquals(1, board().jobs.size());
        // Offset 1 past the first Turn in is that job's Drop button.
        click(2 + board().offers.size() + 1);
        assertTrue(board().jobs.isEmpty());
        assertTrue(V.dev().messages.get(V.dev().messages.size() - 1).getString().startsWith("Dropped: "));

        // Someone the town doesn't trust gets no work.
        V.rep(NpcFaction.DRIFTERS, -100);
        int m = V.mark();
        V.use(s.board, ItemStack.f_41583_);
        assertTrue(V.since(m).contains(s.name + " won't give work to someone they don't trust."));
    }

    @Test
    void vi18_takenJobsExpireAfterThreeDays() {
        Settlement s = V.town(22000, V.Z - 400, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        s.board = new BlockPos(22000, 64, V.Z - 400);
        V.level().m_7731_(s.board, VRegistry.JOB_BOARD.get().m_49966_(), 3);
        V.at(22000, 64, V.Z - 397);
        V.use(s.board, ItemStack.f_41583_);
        click(2);
        String title = board().jobs.get(0).title();
        Minecraft.m_91087_().m_91152_(null);
        int m = V.mark();
        // 3 × 24000 − 400 = 71600 ticks stays 400 short of three days; the 600 ticks added next
        // reach 72200 and the job expires.
        V.run("tick " + (3 * 24000 - 400));
        assertTrue(!V.since(m).contains("Job expired: "), "still within its three days");
        V.run("tick 600");
        assertTrue(V.since(m).contains("Job expired: " + title), V.since(m));
    }

    @Test
    void vi20_generatorTakesFuel() {
        Settlement s = V.town(22000, V.Z + 400, NpcFaction.WARDENS, Settlement.Kind.GATED);
        s.fuel = 50;
        BlockPos gen = new BlockPos(22000, 64, V.Z + 400);
        // The block is placed unlit so that the assertion after feeding shows that fuelling lit
        // it.
        V.level().m_7731_(gen, VRegistry.GENERATOR.get().m_49966_().m_61124_(GeneratorBlock.LIT, false), 3);
        V.at(22000, 64, V.Z + 402);
        int m = V.mark();
        ItemStack coal = new ItemStack(Items.f_42413_, 10);
        V.use(gen, coal);
        // One coal lifts fuel from 50 to 53 and takes one from the stack of 10.
        assertEquals(53, s.fuel, 0.001);
        assertEquals(9, coal.m_41613_());
        assertTrue(V.level().m_8055_(gen).m_61143_(GeneratorBlock.LIT));
        assertTrue(V.since(m).contains(s.name + " generator: 53% fuel"));
        // Each feed is worth 1 reputation with the Wardens, on top of their reset value of 180.
        assertEquals(180 + 1, Reputation.of(V.dev(), NpcFaction.WARDENS));
        // Sneaking offers the whole stack: it fills the tank, the last lump topping it off.
        ItemStack more = new ItemStack(Items.f_42413_, 64);
        V.dev().m_20260_(true);
        // From 53 the tank needs 47: fifteen lumps reach 98 and the sixteenth tops it off at 100,
        // leaving 48 of the 64.
        V.use(gen, more);
        V.dev().m_20260_(false);
        assertEquals(100, s.fuel, 0.001);
        assertEquals(64 - 16, more.m_41613_());
        m = V.mark();
        V.use(gen, new ItemStack(Items.f_42448_));
        assertTrue(V.since(m).contains("The tank's full."));
        // Away from any town it runs nothing.
        BlockPos lone = new BlockPos(22000, 64, V.Z + 900);
        // This generator is 500 blocks from the town, so it belongs to no settlement.
        V.level().m_7731_(lone, VRegistry.GENERATOR.get().m_49966_(), 3);
        m = V.mark();
        V.use(lone, new ItemStack(Items.f_42413_));
        assertTrue(V.since(m).contains("This generator isn't hooked up to anything."));
    }

    @Test
    void vi21_storehouseStocksFoodAndWater() {
        Settlement s = V.town(22000, V.Z + 1200, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        s.settlers = 2;
        s.food = 10;
        s.water = 0;
        BlockPos store = new BlockPos(22000, 64, V.Z + 1200);
        V.level().m_7731_(store, VRegistry.STOREHOUSE.get().m_49966_(), 3);
        V.at(22000, 64, V.Z + 1202);
        V.use(store, new ItemStack(Items.f_42406_, 3));
        // One of the three food items is taken, adding 5/6 of a ration to the town's 10, which has
        // two settlers.
        assertEquals(10 + 5 / 6f, s.food, 0.001);
        assertEquals(2, V.dev().m_21205_().m_41613_());
        assertEquals(2, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
        int m = V.mark();
        V.use(store, new ItemStack(Items.f_42447_));
        // One water item adds 4 water and leaves the emptied container in hand.
        assertEquals(4, s.water, 0.001);
        assertSame(Items.f_42446_, V.dev().m_21205_().m_41720_());
        // The report shows the 10.83 rations as 11.
        assertTrue(V.since(m).contains(s.name + ": food 11 rations"));
        // A raider camp's shelves take nothing.
        Settlement camp = V.town(22000, V.Z + 1600, NpcFaction.REAVERS, Settlement.Kind.CAMP);
        BlockPos raided = new BlockPos(22000, 64, V.Z + 1600);
        V.level().m_7731_(raided, VRegistry.STOREHOUSE.get().m_49966_(), 3);
        m = V.mark();
        V.use(raided, new ItemStack(Items.f_42406_, 3));
        assertTrue(V.since(m).contains("Empty shelves."));
        // The camp's storehouse takes nothing, so the stack of 3 stays whole.
        assertEquals(3, V.dev().m_21205_().m_41613_());
        assertEquals(NpcFaction.REAVERS, camp.faction);
    }
}
