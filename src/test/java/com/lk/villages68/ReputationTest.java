/*
 * Checks faction reputation through the /rep, /surrender and /bribe commands and through
 * storehouse donations, reading results back with Reputation.of and Reputation.standing. The reset
 * method runs a full reputation reset before and after each test, so each test starts from the
 * listing asserted first: Wardens 180, Drifters 0, Reavers and Remnant -1000. Surrender comes
 * before bribing: a bribe is refused until a ceasefire is declared, and paying restores Neutral
 * and lowers the raised hands.
 */
package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.emotes.Emotes;
import com.lk.nights68.economy.Wallet;
import com.lk.villages68.entity.SettlerEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Standing with the NPC factions, and making peace with them. */
class ReputationTest {

    @BeforeEach
    @AfterEach
    void reset() {
        V.run("/rep reset Dev");
    }

    @Test
    void vi13_reputationCommands() {
        String rep = V.run("/rep");
        assertTrue(rep.startsWith("Your reputation\n  The Wardens: Friendly (180)\n  Drifters: Neutral (0)\n"
                + "  Reavers: Hostile (-1000)\n  The Remnant: Hostile (-1000)\n"), rep);
        // 600 is enough for Allied standing.
        assertTrue(V.run("/rep set Dev wardens 600").contains("Dev is now at 600 with The Wardens"));
        assertEquals(Standing.ALLIED, Reputation.standing(V.dev(), NpcFaction.WARDENS));
        // The Reavers never rise above -400.
        V.run("/rep set Dev reavers 1000");
        // Setting the Reavers to 1000 is held at their ceiling of -400.
        assertEquals(-400, Reputation.of(V.dev(), NpcFaction.REAVERS));
        assertTrue(V.run("/rep reset Dev wardens").contains("Reset Dev's reputation with The Wardens to where it starts."));
        // Resetting one faction returns only that one to its start; the Reavers keep -400 until
        // everything is reset.
        assertEquals(180, Reputation.of(V.dev(), NpcFaction.WARDENS));
        assertEquals(-400, Reputation.of(V.dev(), NpcFaction.REAVERS));
        V.run("/rep reset Dev all");
        assertEquals(-1000, Reputation.of(V.dev(), NpcFaction.REAVERS));

        // Mistakes change nothing.
        assertTrue(V.run("/rep set Dev pirates 5").contains("wardens, drifters or reavers"));
        assertTrue(V.run("/rep reset Dev pirates").contains("wardens, drifters, reavers or remnant"));
        V.run("/rep set Dev drifters 5000");
        // An out-of-range value of 5000 leaves reputation unchanged.
        assertEquals(0, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
        // At permission level 0 setting is refused but viewing still works; level 4 is restored in
        // finally.
        V.dev().permissionLevel = 0;
        try {
            V.run("/rep set Dev drifters 300");
            assertEquals(0, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
            assertTrue(V.run("/rep").startsWith("Your reputation"), "anyone may look");
        } finally {
            V.dev().permissionLevel = 4;
        }
    }

    @Test
    void vi13_reputationSpillsToAlliesAndCapsDailyGains() {
        Settlement s = V.town(26000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
        s.water = 0;
        net.minecraft.core.BlockPos store = new net.minecraft.core.BlockPos(26000, 64, V.Z);
        V.level().m_7731_(store, VRegistry.STOREHOUSE.get().m_49966_(), 3);
        V.at(26000, 64, V.Z + 2);
        // Water is worth its 4 points to the Drifters, and a quarter of that to their allies.
        V.use(store, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42447_));
        assertEquals(4, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
        // The Wardens gain a quarter of the 4 points, 1, on top of their 180.
        assertEquals(181, Reputation.of(V.dev(), NpcFaction.WARDENS));
        // Water counts for at most 30 a day.
        for (int i = 0; i < 12; i++) V.use(store, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42447_));
        // Thirteen waters would be worth 52, but the day's gain from water is held at 30.
        assertEquals(30, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
    }

    @Test
    void vi14_surrenderAndBribe() {
        V.at(-26000, 64, V.Z);
        assertTrue(V.run("/surrender").contains("Nobody near here has a quarrel with you."));
        Settlement s = V.peopled(-26000, V.Z + 400, NpcFaction.DRIFTERS, Settlement.Kind.OPEN, 2, 0);
        // At -100 the nearby Drifter town has a quarrel with Dev, so surrender now applies.
        V.rep(NpcFaction.DRIFTERS, -100);
        assertTrue(V.run("/bribe drifters").contains("Surrender first (/surrender)."));
        assertTrue(V.run("/bribe reavers").contains("Reavers don't take bribes. They take everything."));
        String said = V.run("/surrender");
        assertTrue(said.contains(s.name + "'s guards will hold fire for 60 seconds."), said);
        // The quoted price is 7700.00.
        assertTrue(said.contains("They'll call it square for 7700.00"), said);
        assertTrue(Peace.ceasefire(V.dev(), NpcFaction.DRIFTERS));
        assertTrue(Emotes.surrendered(V.dev()), "hands up");
        V.money(100);
        assertTrue(V.run("/bribe").contains("You don't have 7700.00"));
        // A failed bribe leaves reputation at -100.
        assertEquals(-100, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
        V.money(10000);
        assertTrue(V.run("/bribe").contains("Drifters call it square: you're Neutral with them again."));
        // Paying 7700 from 10000 leaves 2300, and standing returns to 0.
        assertEquals(2300, Wallet.get(V.dev()), 0.001);
        assertEquals(0, Reputation.of(V.dev(), NpcFaction.DRIFTERS));
        assertFalse(Emotes.surrendered(V.dev()));

        // Hands up by the emote near an angry town starts the ceasefire; hitting them breaks it.
        V.rep(NpcFaction.DRIFTERS, -100);
        // Sending the surrender emote key has the same effect as /surrender once 20 ticks have
        // run.
        Emotes.CHANNEL.sendToServer(new Emotes.Key(Emotes.SURRENDER));
        int m = V.mark();
        V.run("tick 20");
        assertTrue(V.since(m).contains(s.name + "'s guards will hold fire for 60 seconds."), V.since(m));
        SettlerEntity e = V.in(SettlerEntity.class, s).get(0);
        Emotes.CHANNEL.sendToServer(new Emotes.Key(Emotes.SURRENDER));
        // Hitting a settler during the ceasefire ends it and announces the break.
        V.dev().f_8941_.attack(e, 1);
        assertFalse(Peace.ceasefire(V.dev(), NpcFaction.DRIFTERS));
        assertTrue(V.since(m).contains("You broke the ceasefire."));
    }
}
