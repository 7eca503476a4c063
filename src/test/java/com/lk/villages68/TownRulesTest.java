/*
 * Checks the rules a town enforces on Dev: breaking and placing blocks, turret tampering and
 * explosives, bed rent, locked stores and blasts. It also covers plots with trust lists, optional
 * town laws, the cost of hurting townsfolk and the friendly-fire toggle. Each test places its own
 * town along x 8000 at a different z offset with V.town or V.peopled. Results are read from
 * reputation, Wallet balance, block state and the chat captured between V.mark and V.since.
 * keepTime and reset save and restore the level time and wipe Dev's reputation around every test,
 * and reset also closes any open client screen.
 */
package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.WorldSettings;
import com.lk.nights68.economy.Wallet;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A town's rules: its blocks, beds and stores, its plots and laws, what hurting its people costs, and friendly fire. */
class TownRulesTest {
    private static final BlockState STONE = Blocks.f_50069_.m_49966_();

    /**
     * Level time saved before each test, so tests that jump to night or a fixed hour can put it
     * back.
     */
    private long time;

    @BeforeEach
    void keepTime() {
        time = V.level().m_46468_();
        V.run("/rep reset Dev");
    }

    @AfterEach
    void reset() {
        V.level().m_8615_(time);
        V.run("/rep reset Dev");
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Sets STONE at pos, has p's f_8941_ act on it, then returns the m_60795_ check of what is
     * left, so true means the break went through.
     */
    private static boolean broken(ServerPlayer p, BlockPos pos) {
        V.level().m_7731_(pos, STONE, 3);
        p.f_8941_.m_9280_(pos);
        return V.level().m_8055_(pos).m_60795_();
    }

    @Test
    void vi10_townBlocksAreNotPlayersToTake() {
        Settlement s = V.town(8000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        V.at(8000, 64, V.Z);
        V.run("tick 30");
        int m = V.mark();
        // Inside the town the break is refused and the town's message is shown.
        assertFalse(broken(V.dev(), new BlockPos(8001, 64, V.Z + 1)));
        assertTrue(V.since(m).contains("This is " + s.name + "'s. You can't take it apart."));
        // Using the storehouse item on the block at y 63 would build at y 64, which stays empty.
        V.use(new BlockPos(8002, 63, V.Z + 2), new ItemStack(VRegistry.STOREHOUSE_ITEM.get()));
        assertTrue(V.level().m_8055_(new BlockPos(8002, 64, V.Z + 2)).m_60795_(), "nothing gets built");

        // Tampering with a turret costs reputation and sets the guards on Dev.
        BlockPos turret = new BlockPos(8003, 64, V.Z + 3);
        V.level().m_7731_(turret, VRegistry.TURRET.get().m_49966_(), 3);
        V.dev().f_8941_.m_9280_(turret);
        // Breaking a turret costs 40 with the Drifters.
        assertEquals(-40, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
        assertTrue(Hostility.aggroed(s, V.dev()));

        // Planting explosives is seen.
        V.run("/rep reset Dev");
        V.use(new BlockPos(8004, 63, V.Z + 4), new ItemStack(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation("electrical68", "c4"))));
        // Placing the c4 item from electrical68 inside the town costs 25.
        assertEquals(-25, Reputation.of(V.dev(), NpcFaction.DRIFTERS));

        // Outside any town, and in creative anywhere, blocks come away.
        assertTrue(broken(V.dev(), new BlockPos(8000, 64, V.Z + 200)));
        V.dev().m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        // Creative is set only inside try, and finally returns Dev to survival.
        try {
            assertTrue(broken(V.dev(), new BlockPos(8001, 64, V.Z + 1)));
        } finally {
            V.dev().m_143403_(net.minecraft.world.level.GameType.SURVIVAL);
        }
    }

    @Test
    void vi10_bedsStoresAndBlasts() {
        Settlement s = V.town(8000, V.Z + 400, NpcFaction.WARDENS, Settlement.Kind.GATED);
        V.at(8000, 64, V.Z + 400);
        BlockPos bed = new BlockPos(8005, 64, V.Z + 405), chest = new BlockPos(8006, 64, V.Z + 406);
        V.level().m_7731_(bed, Blocks.f_50066_.m_49966_(), 3);
        V.level().m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);

        // A bed costs 40 to a Friendly player (the Wardens start there), and nobody sleeps free. By
        // night: by day a bed is for resting (thermal68), which the town doesn't charge for.
        V.level().m_8615_(14000);
        // 30 is below the 40 a bed costs, so the first use only reports the price.
        V.money(30);
        V.run("tick 30");
        int m = V.mark();
        V.use(bed, ItemStack.f_41583_);
        assertTrue(V.since(m).contains("A bed in " + s.name + " costs 40.00"), V.since(m));
        V.money(100);
        V.use(bed, ItemStack.f_41583_);
        // 100 minus the 40 rent leaves 60.
        assertEquals(60, Wallet.get(V.dev()), 0.001);
        // Renting records the town's id in Dev's persistent data under Protection.RENTED.
        assertEquals(s.id, V.dev().getPersistentData().m_128451_(Protection.RENTED));
        // At reputation 0 Dev is no longer Friendly and is refused a bed.
        V.rep(NpcFaction.WARDENS, 0);
        V.run("tick 30");
        m = V.mark();
        V.use(bed, ItemStack.f_41583_);
        assertTrue(V.since(m).contains("No beds for strangers in " + s.name));
        V.level().m_8615_(1000);

        // The stores are for the Allied.
        V.run("tick 30");
        m = V.mark();
        V.use(chest, ItemStack.f_41583_);
        assertTrue(V.since(m).contains("Locked. That belongs to the people of " + s.name));
        // At 600 Dev is Allied and the store opens.
        V.rep(NpcFaction.WARDENS, 600);
        m = V.mark();
        V.use(chest, ItemStack.f_41583_);
        assertFalse(V.since(m).contains("Locked."));

        // Dev's own blast costs standing with the town; a monster's spares the town's blocks.
        V.rep(NpcFaction.WARDENS, 200);
        // Two positions are inside the town and the third is 600 blocks from its centre; the list
        // is mutable because the handler edits it.
        List<BlockPos> blocks = new ArrayList<>(List.of(bed, chest, new BlockPos(8000, 64, V.Z + 1000)));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(V.level(), new Explosion(V.level(), V.dev(), 8005, 64, V.Z + 405, 4), blocks, new ArrayList<>()));
        // Dev as the explosion's source costs 15, and the list keeps all three blocks.
        assertEquals(200 - 15, Reputation.of(V.dev(), NpcFaction.WARDENS));
        assertEquals(3, blocks.size());
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(V.level(), new Explosion(V.level(), null, 8005, 64, V.Z + 405, 4), blocks, new ArrayList<>()));
        // With no source, the two town blocks are dropped and only the outside one stays.
        assertEquals(List.of(new BlockPos(8000, 64, V.Z + 1000)), blocks);
    }

    @Test
    void vi10_plotOwnersAndTrustedGoAheadOthersAreRefused() {
        Settlement s = V.town(8000, V.Z + 800, NpcFaction.WARDENS, Settlement.Kind.GATED);
        V.at(8010, 64, V.Z + 810);
        // 1000 covers the 500 plot price.
        V.money(1000);
        V.run("/settlement plot buy");
        ChunkPos c = new ChunkPos(new BlockPos(8010, 64, V.Z + 810));
        // plots maps the chunk's m_45588_ key to the owner's UUID.
        assertEquals(V.dev().m_20148_(), s.plots.get(c.m_45588_()));
        // A block offset by 3 and 3 from the chunk's own coordinates, inside the bought chunk, as
        // the owner's successful break shows.
        BlockPos onPlot = new BlockPos(c.m_45604_() + 3, 64, c.m_45605_() + 3);
        // A second player is added to the server's list; finally removes it so later tests see
        // only Dev.
        ServerPlayer ally = V.dev().f_8924_.addPlayer("Ally");
        try {
            ally.m_6034_(8010, 64, V.Z + 810);
            assertTrue(broken(V.dev(), onPlot), "the owner digs on their plot");
            // Noting the message count lets the next assert read exactly the message the stranger
            // gets.
            int m = ally.messages.size();
            assertFalse(broken(ally, onPlot), "a stranger doesn't");
            assertTrue(ally.messages.get(m).getString().contains("That's Dev's plot. Hands off."));
            V.run("/settlement plot trust Ally");
            assertTrue(broken(ally, onPlot), "a trusted player does");
            V.run("/settlement plot untrust Ally");
            assertFalse(broken(ally, onPlot));
            // Off the plot the town's own rule holds, for the owner too.
            assertFalse(broken(V.dev(), new BlockPos(8000, 64, V.Z + 780)));
        } finally {
            ally.m_146870_();
            V.dev().f_8924_.players().remove(ally);
        }
    }

    @Test
    void vi15_plotsAreBoughtShownAndSold() {
        Settlement s = V.town(8000, V.Z + 1200, NpcFaction.WARDENS, Settlement.Kind.GATED);
        V.at(8010, 64, V.Z + 1210);
        // 100 is short of the 500 price, so buy only quotes it.
        V.money(100);
        assertTrue(V.run("/settlement plot buy").contains("A plot in " + s.name + " costs 500.00"));
        assertTrue(V.run("/settlement plot info").contains("For sale: this chunk of " + s.name));
        V.money(1000);
        String bought = V.run("/settlement plot buy");
        assertTrue(bought.contains("Bought the plot at "), bought);
        // 1000 minus the 500 price leaves 500.
        assertEquals(500, Wallet.get(V.dev()), 0.001);
        assertTrue(V.run("/settlement plot buy").contains("This plot's already yours."));
        assertTrue(V.run("/settlement plot info").startsWith("Your plot in " + s.name));
        assertTrue(V.run("/settlement plot list").contains("Your plots (1):"));
        assertTrue(V.run("/settlement plot show").contains(s.name + ": 1 plot sold, 1 yours."));
        assertTrue(V.run("/settlement plot trusted").startsWith("Nobody's trusted on your plots."));
        // Stepping onto the plot names it on the action bar.
        V.at(8010, 64, V.Z + 1190);
        V.run("tick 10");
        int m = V.mark();
        V.at(8010, 64, V.Z + 1210);
        V.run("tick 10");
        assertTrue(V.since(m).contains("Your plot · " + s.name));

        // The town's own ground isn't for sale, nor is land to a stranger.
        V.at(8000 - 24, 64, V.Z + 1200 - 24);
        assertTrue(V.run("/settlement plot buy").contains("That chunk runs past the edge of town."));
        V.at(8010, 64, V.Z + 1190);
        // Reputation 0 is below Friendly, so land isn't sold.
        V.rep(NpcFaction.WARDENS, 0);
        assertTrue(V.run("/settlement plot buy").contains(s.name + " only sells land to friends (Friendly or better)."));
        V.at(8010, 64, V.Z + 1210);
        double before = Wallet.get(V.dev());   // the minute's pension may have come meanwhile
        // The plot sells back for 300 of the 500 paid.
        assertTrue(V.run("/settlement plot sell").contains("back to the town for 300.00"));
        assertEquals(before + 300, Wallet.get(V.dev()), 0.001);
        assertTrue(s.plots.isEmpty());
        // 800 blocks from the centre there is no town to buy in.
        V.at(8010, 64, V.Z + 2000);
        assertTrue(V.run("/settlement plot buy").contains("Stand where you want the plot"));
    }

    @Test
    void vi11_townLawsTurnCrimesIntoReputation() {
        WorldSettings w = V.settings();
        // The world's townLaws setting is saved and forced on, and finally restores it.
        boolean laws = w.townLaws;
        w.townLaws = true;
        V.sameDay(1000);
        try {
            Settlement s = V.town(8000, V.Z + 1600, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
            // Laws is a bit set; these three flags give the three lines of the law list below.
            s.laws = Laws.BREAK | Laws.BUILD | Laws.CURFEW;
            // Dev waits 100 blocks out first so moving in counts as entering and the laws are
            // announced.
            V.at(8000, 64, V.Z + 1500);
            V.run("tick 20");
            int m = V.mark();
            V.at(8000, 64, V.Z + 1600);
            V.run("tick 20");
            assertTrue(V.since(m).contains("Laws of " + s.name + ":\n  - No breaking anything that isn't yours\n  - No building without a plot\n  - Strangers out by dark"), V.since(m));
            // Breaking goes through, at a price.
            assertTrue(broken(V.dev(), new BlockPos(8001, 64, V.Z + 1601)));
            // With the breaking law the block comes away, but the Drifters take 30.
            assertEquals(-30, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
            // After dark, a stranger is warned once and then fined.
            V.level().m_8615_(14000);
            m = V.mark();
            // 800 ticks of night cover both the warning and the fine, 25 more, for 55 in all.
            V.run("tick 800");
            assertTrue(V.since(m).contains(s.name + ": strangers out by dark. Leave, or it'll cost you."));
            assertEquals(-30 - 25, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
        } finally {
            w.townLaws = laws;
        }
    }

    @Test
    void vi12_hurtingTownsfolkAndTrespassing() {
        // A peopled town with two settlers and two guards, the argument order trader() and the
        // gift test also use.
        Settlement s = V.peopled(8000, V.Z + 2000, NpcFaction.DRIFTERS, Settlement.Kind.OPEN, 2, 2);
        SettlerEntity e = V.in(SettlerEntity.class, s).get(0);
        V.dev().f_8941_.attack(e, 1);
        // A light hit costs 15, sets the town against Dev, and every guard targets Dev.
        assertEquals(-15, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
        assertTrue(Hostility.aggroed(s, V.dev()));
        for (GuardEntity g : V.in(GuardEntity.class, s)) assertSame(V.dev(), g.m_5448_());
        V.dev().f_8941_.attack(e, 100);
        // A 100-damage blow costs a further 350.
        assertEquals(-15 - 350, Reputation.of(V.dev(), NpcFaction.DRIFTERS));

        // An unfriendly visitor is warned off, then shot at.
        V.run("/rep reset Dev");
        // At -100 Dev is unfriendly but not yet aggroed; the ticks take the town from warning
        // through last warning to firing.
        V.rep(NpcFaction.DRIFTERS, -100);
        assertFalse(Hostility.aggroed(s, V.dev()));
        int m = V.mark();
        V.run("tick 200");
        String said = V.since(m);
        assertTrue(said.contains("Get out of " + s.name + ". Now."), said);
        assertTrue(said.contains("Last warning!"), said);
        assertTrue(said.contains(s.name + "'s guards open fire!"), said);
        assertTrue(Hostility.aggroed(s, V.dev()));
    }

    @Test
    void vi30_friendlyFireKeyLetsDevHitFriends() {
        // One settler and no guards in a Warden town, where Dev starts Friendly.
        Settlement s = V.peopled(8000, V.Z + 2400, NpcFaction.WARDENS, Settlement.Kind.GATED, 1, 0);
        SettlerEntity e = V.in(SettlerEntity.class, s).get(0);
        float health = e.m_21223_();
        int m = V.mark();
        // With friendly fire off the attack reports false and the settler's health is unchanged.
        assertFalse(V.dev().f_8941_.attack(e, 2));
        assertEquals(health, e.m_21223_());
        assertTrue(V.since(m).contains("They're friendly. Friendly fire is off (press G to allow it)."));
        // The key toggles friendly fire; finally toggles it back and ticks so the change takes
        // effect.
        Minecraft.m_91087_().pressKey(71);
        V.run("tick 1");
        assertTrue(V.since(m).contains("Friendly fire ON: you can hit friendly townsfolk"));
        try {
            assertTrue(V.dev().f_8941_.attack(e, 2));
            assertEquals(health - 2, e.m_21223_());
        } finally {
            Minecraft.m_91087_().pressKey(71);
            V.run("tick 1");
        }
        assertTrue(V.since(m).contains("Friendly fire OFF: friendly townsfolk are safe from you"));
        // Once toggled off, Dev is treated as safe to friendly townsfolk again.
        assertTrue(FriendlyFire.safe(V.dev()));
    }
}
