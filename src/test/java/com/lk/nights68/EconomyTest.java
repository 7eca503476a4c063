/*
 * Exercises the mod's ruble economy through chat commands run on the TestHost server as the player
 * Dev, with Ni.alex as a second player: setting, paying and ranking balances, the pension paid
 * each minute, the shop's buy and sell prices and refusals, team vaults, and bringing balances
 * over from an older persistent-data file. Balances live in Wallet and EconomyData and carry over
 * between tests on the same host, so each test first sets the amounts it checks. freshMinute moves
 * the clock just past a minute boundary so that no pension is paid in the middle of a check.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.economy.EconomyData;
import com.lk.nights68.economy.Wallet;
import com.lk.start.Start;
import com.lk.start.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

class EconomyTest {
    /**
     * Joins the player's messages from index from onward, one per line, so a check sees only what
     * arrived after the count was taken.
     */
    private static String said(ServerPlayer p, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < p.messages.size(); i++) b.append(p.messages.get(i).getString()).append('\n');
        return b.toString();
    }

    /** Ticks to just past the minute's pension, so none is paid while a test counts rubles. */
    private static void freshMinute() {
        TestHost.boot();
        // The pension is paid at each multiple of 1200 ticks; ticking 1201 minus the tick count
        // mod 1200 lands one tick past the next multiple, so a counter of 500 moves on 701 ticks
        // to 1201.
        TestHost.run("tick " + (1201 - Start.server.m_129921_() % 1200));
    }

    private static void hold(ItemStack s) {
        Start.player.m_21008_(InteractionHand.MAIN_HAND, s);
    }

    @Test
    void ni24_rublesAreSetPaidAndRankedAndAPensionIsPaidEachMinute() {
        ServerPlayer alex = Ni.alex();
        freshMinute();
        // TestHost.run returns the command's output text, which is checked for the expected
        // substring.
        assertTrue(TestHost.run("/eco set Dev 100").contains("Set Dev to 100.00 ₽."));
        TestHost.run("/eco set Alex 0");
        assertTrue(TestHost.run("/pay Alex 30").contains("Sent 30.00 ₽ to Alex."));
        assertTrue(TestHost.run("/balance").contains("Balance: 70.00 ₽"));
        assertTrue(TestHost.run("/balance Alex").contains("Alex: 30.00 ₽"));
        String top = TestHost.run("/baltop");
        // baltop ranks by balance, so Dev at 70 must come before Alex at 30.
        assertTrue(top.indexOf("Dev") < top.indexOf("Alex"), top);
        // one minute of play earns 5/60 ₽
        int left = 1200 - Start.server.m_129921_() % 1200;
        TestHost.run("tick " + left);
        // The pension is 5 rubles an hour, paid at 5/60 a minute, so 70 becomes about 70.0833 and
        // 30 about 30.0833.
        assertEquals(70 + 5.0 / 60, Wallet.get(Start.player), 1e-4);
        assertEquals(30 + 5.0 / 60, Wallet.get(alex), 1e-4);
    }

    @Test
    void ni24_paymentsThatCantGoThroughChangeNothing() {
        Ni.alex();
        freshMinute();
        TestHost.run("/eco set Dev 20");
        // Each refused payment leaves both balances untouched.
        assertTrue(TestHost.run("/pay Alex 25").contains("You only have 20.00 ₽ (need 25.00 ₽)."));
        assertTrue(TestHost.run("/pay Dev 5").contains("You cannot pay yourself."));
        // Taking 50 from 20 brings the balance down to zero and no further.
        assertTrue(TestHost.run("/eco take Dev 50").contains("Now 0.00 ₽."));
        assertEquals(0, Wallet.get(Start.player));
    }

    @Test
    void ni25_theShopSellsFromItsCatalogueAndBuysBackAtHalf() {
        freshMinute();
        TestHost.run("/eco set Dev 100");
        String menu = TestHost.run("/shop");
        // The menu lists open categories only, and Tobacco must not appear.
        assertTrue(menu.contains("[ Tools ]") && menu.contains("[ Farming ]") && !menu.contains("Tobacco"), menu);
        assertTrue(TestHost.run("/shop tools").contains("#1 Iron Pickaxe  12.00 ₽"));
        assertTrue(TestHost.run("/shop search pick").contains("Iron Pickaxe  (Tools)"));
        // Holding the empty stack clears the main hand, so the bought pickaxes can go into it.
        hold(ItemStack.f_41583_);
        assertTrue(TestHost.run("/shop buy tools 1 2").contains("Bought 2x Iron Pickaxe for 24.00 ₽"));
        // Two pickaxes at 12 each cost 24, which leaves 76 of the 100.
        assertEquals(76, Wallet.get(Start.player), 1e-6);
        assertEquals(Items.f_42385_, Start.player.m_21205_().m_41720_());
        // sell without an argument sells one of the held item at half its 12-ruble price, paying 6
        // and bringing 76 to 82.
        assertTrue(TestHost.run("/sell").contains("Sold 1x Iron Pickaxe for 6.00 ₽"));
        hold(new ItemStack(Items.f_42405_, 10));
        // sell all sells the whole held stack: 10 wheat pay 5, or 0.50 each, which brings 82 to
        // 87.
        assertTrue(TestHost.run("/sell all").contains("Sold 10x Wheat for 5.00 ₽"));
        assertEquals(87, Wallet.get(Start.player), 1e-6);
        // The inventory is cleared so the leftover pickaxe does not reach later tests.
        Start.player.m_150109_().m_6211_();
    }

    @Test
    void ni25_theShopRefusesWhatItCant() {
        freshMinute();
        TestHost.run("/eco set Dev 5");
        // With 5 rubles the 12-ruble pickaxe is refused, and both amounts are named in the
        // message.
        assertTrue(TestHost.run("/shop buy tools 1").contains("Need 12.00 ₽, you have 5.00 ₽."));
        assertTrue(TestHost.run("/shop nothing").contains("Unknown category."));
        assertTrue(TestHost.run("/shop buy tools 9").contains("No item #9 there."));
        // Item 4 in tools is refused as creative-only and item 2 in food as not for sale, so being
        // listed does not make an item buyable.
        assertTrue(TestHost.run("/shop buy tools 4").contains("creative-only item"));
        assertTrue(TestHost.run("/shop buy food 2").contains("cannot be bought"));
        assertTrue(TestHost.run("/shop search a").contains("Type at least 2 letters"));
        hold(new ItemStack(Items.f_42383_));
        assertTrue(TestHost.run("/sell").contains("The shop does not buy Iron Sword."));
        hold(new ItemStack(Items.f_42398_));
        assertTrue(TestHost.run("/sell").contains("The shop does not buy minecraft:stick."));
        hold(ItemStack.f_41583_);
        assertTrue(TestHost.run("/sell").contains("Hold the item you want to sell."));
        // None of the refused buys or sells moved the balance from 5.
        assertEquals(5, Wallet.get(Start.player), 1e-6);
        Ni.keeping(() -> {
            // Closing c:tools both blocks its own listing and removes it from the menu; keeping
            // opens it again afterwards.
            TestHost.run("/68world shopOff c:tools");
            assertTrue(TestHost.run("/shop tools").contains("Tools is closed on this world."));
            assertFalse(TestHost.run("/shop").contains("[ Tools ]"));
        });
    }

    @Test
    void ni26_aTeamVaultIsSharedByItsMembers() {
        ServerPlayer alex = Ni.alex();
        Ni.keeping(() -> {
            // With commandsOff set to none, no command is turned off on this world while the vault
            // commands run.
            TestHost.run("/68world commandsOff none");
            freshMinute();
            TestHost.run("/eco set Dev 50");
            TestHost.run("/eco set Alex 20");
            assertTrue(TestHost.run("/tb create Vault68").contains("Created team vault \"Vault68\""));
            assertTrue(TestHost.run("/tb deposit 10").contains("Deposited 10.00 ₽."));
            assertTrue(TestHost.run("/tb withdraw 50").contains("The vault only holds 10.00 ₽."));
            TestHost.run("/tb invite Alex");
            int seen = alex.messages.size();
            // Alex accepts by running the full command name as himself, and his reply is read from
            // the messages after the count taken just before.
            Ni.as(alex, "teambalance accept Vault68");
            assertTrue(said(alex, seen).contains("You joined Vault68."));
            Ni.as(alex, "tb deposit 15");
            // Dev's 10 and Alex's 15 make up the vault's 25.
            assertTrue(TestHost.run("/balance").contains("Team vault (Vault68): 25.00 ₽"));
            assertTrue(TestHost.run("/tb create Other").contains("Leave your current team first."));
            // Disbanding pays the whole vault to the player who disbands: 50 minus the 10
            // deposited plus the 25 returned gives 65.
            assertTrue(TestHost.run("/tb disband").contains("Disbanded Vault68. 25.00 ₽ returned to you."));
            assertEquals(65, Wallet.get(Start.player), 1e-6);
        });
    }

    @Test
    void ni24_anOldKubeSaveWithABadBalanceStillBringsOverTheRest() throws Exception {
        TestHost.boot();
        EconomyData d = EconomyData.get(Start.server);
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        CompoundTag kube = new CompoundTag();
        // The older file keeps each map as a JSON string in a single NBT tag; one balance is a
        // string that is not a number, so the import must skip it and still read the other one.
        kube.m_128359_("economy_rubles", "{\"balances\":{\"" + a + "\":\"NaN rubles\",\"" + b + "\":7}}");
        // A team with a null balance must be brought in with a balance of zero.
        kube.m_128359_("economy_teams", "{\"teams\":{\"x\":{\"name\":\"ni24 bad\",\"balance\":null},"
                + "\"y\":{\"name\":\"ni24 good\",\"balance\":50}}}");
        kube.m_128359_("shop_cooldowns", "{\"" + a + "\":{\"elytra\":123}}");
        // The file is written where the import looks for it when the server starts.
        Path f = Start.server.m_129843_(LevelResource.f_78182_).resolve("kubejs_persistent_data.nbt");
        NbtIo.m_128944_(kube, f.toFile());
        // Clearing imported makes the next server-started event run the import again; finally sets
        // it back to true so no later start repeats it.
        d.imported = false;
        try {
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(Start.server));
            assertEquals(7.0, d.balances.get(b));
            assertEquals(0.0, d.teams.get("ni24 bad").balance);
            assertEquals(50.0, d.teams.get("ni24 good").balance);
            assertEquals(123L, d.elytra.get(a));
        } finally {
            // Deleting the file and every imported entry leaves the shared economy data as it was
            // before.
            Files.deleteIfExists(f);
            d.teams.remove("ni24 bad");
            d.teams.remove("ni24 good");
            d.balances.remove(a);
            d.balances.remove(b);
            d.elytra.remove(a);
            d.imported = true;
        }
    }
}
