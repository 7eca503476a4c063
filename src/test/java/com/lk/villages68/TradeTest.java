/*
 * Drives talk and trade with townsfolk through the client screens as a player would, checking the
 * DialogPacket and TradePacket records in Dev's connection. trader() peoples a Drifter town, picks
 * a settler with a stall and puts Dev beside it. choose() and click() turn option ids and buttons
 * into key presses and mouse clicks, and last() finds the newest packet of a type. reset runs
 * before and after every test to clear Dev's reputation and close any screen. Gifts, blows, a gift
 * that only partly fits and the village-only /sell rule are covered too.
 */
package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.WorldSettings;
import com.lk.nights68.economy.Wallet;
import com.lk.villages68.client.DialogScreen;
import com.lk.villages68.client.TradeScreen;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.money.Market;
import com.lk.villages68.net.DialogPacket;
import com.lk.villages68.net.TradePacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Talking to townsfolk, their stalls, what they think of you, and where the shop trades. */
class TradeTest {

    /** A settler of a peopled Drifter town at x, z who keeps a stall, with Dev beside them. */
    private static SettlerEntity trader(int x, int z) {
        // Twelve settlers and no guards; orElseThrow fails the test if none of them both trades
        // and has offers.
        Settlement s = V.peopled(x, z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN, 12, 0);
        SettlerEntity e = V.in(SettlerEntity.class, s).stream()
                .filter(t -> t.profession().trades() && !t.offers().isEmpty()).findFirst().orElseThrow();
        // Dev stands one block east of the trader, in reach for talking.
        V.at(e.m_20185_() + 1, e.m_20186_(), e.m_20189_());
        return e;
    }

    private static Minecraft mc() { return Minecraft.m_91087_(); }

    @BeforeEach
    @AfterEach
    void reset() {
        V.run("/rep reset Dev");
        mc().m_91152_(null);
    }

    /**
     * Scans the sent list from the end so the newest matching packet wins; returns null when none
     * was sent.
     */
    private static <T> T last(Class<T> type) {
        List<Object> sent = V.dev().f_8906_.sent;
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        return null;
    }

    /** Picks a dialogue option the way a player does: space ends the typing, then its number key. */
    private static void choose(String id) {
        // The option is found by id in the latest dialogue; an id that isn't there runs i past the
        // list and the get throws.
        DialogPacket d = last(DialogPacket.class);
        int i = 0;
        while (!d.options.get(i).id().equals(id)) i++;
        mc().pressKey(32);
        // Key code 49 goes with index 0, so the option at index 2 is chosen with 51.
        mc().pressKey(49 + i);
    }

    /**
     * Clicks 2 pixels inside the button's top-left corner with mouse button 0.
     */
    private static void click(Button b) { mc().click(b.m_252754_() + 2, b.m_252907_() + 2, 0); }

    @Test
    void vi26_talkingToSettler() {
        SettlerEntity e = trader(6000, V.Z);
        V.talk(e);
        assertInstanceOf(DialogScreen.class, mc().f_91080_);
        DialogPacket d = last(DialogPacket.class);
        // The dialogue packet names the settler by its entity id.
        assertEquals(e.m_19879_(), d.entity);
        assertEquals("Drifters", d.faction);
        // Trade is offered first and bye last.
        assertEquals("trade", d.options.get(0).id());
        assertEquals("bye", d.options.get(d.options.size() - 1).id());
        choose("town");
        // Either wording is accepted, since the settler may open with "We're" or "Still".
        assertTrue(last(DialogPacket.class).line.startsWith("We're in the Militia Era, a village.")
                || last(DialogPacket.class).line.startsWith("Still in the Militia Era, a village."), last(DialogPacket.class).line);
        choose("bye");
        assertNull(mc().f_91080_);

        // Someone they hate gets turned away.
        V.rep(NpcFaction.DRIFTERS, -400);
        try {
            V.talk(e);
            assertNull(mc().f_91080_);
            assertTrue(V.dev().messages.get(V.dev().messages.size() - 1).getString().endsWith("Get away from me!"));
        } finally {
            V.rep(NpcFaction.DRIFTERS, 0);
        }
    }

    @Test
    void vi27_tradingThroughTheStallBuysAndSells() {
        SettlerEntity e = trader(6000, V.Z + 400);
        // The sheet is built directly, before any screen opens, so rows can be chosen in advance.
        TradePacket sheet = TradePacket.of(V.dev(), e);
        int b = 0, s = 0;
        while (b < 7 && !(sheet.rows.get(b).buy() >= 0 && sheet.rows.get(b).buyLeft() > 0)) b++;
        while (s < sheet.rows.size() && s < 7 && !(sheet.rows.get(s).sell() >= 0 && sheet.rows.get(s).sellLeft() > 0)) s++;
        TradePacket.Row sell = sheet.rows.get(s);
        // A copy of the sell row's stack goes into slot 20 so Dev has something the trader wants.
        V.dev().m_150109_().m_6836_(20, sell.stack().m_41777_());
        V.money(1000);
        V.talk(e);
        choose("trade");
        assertInstanceOf(TradeScreen.class, mc().f_91080_);
        // The row is read from the packet sent when the screen opened, matching what the screen
        // shows.
        TradePacket.Row row = last(TradePacket.class).rows.get(b);

        // Buy one lot.
        click((Button) mc().f_91080_.m_6702_().get(2 * b));
        // Both sides are rounded with Wallet.r2 before comparing.
        assertEquals(Wallet.r2(1000 - row.buy()), Wallet.r2(Wallet.get(V.dev())), 0.001);
        assertTrue(Market.has(V.dev(), row.stack()) >= row.stack().m_41613_());
        // A fresh packet shows one fewer lot left to buy.
        assertEquals(row.buyLeft() - 1, last(TradePacket.class).rows.get(b).buyLeft());
        assertInstanceOf(TradeScreen.class, mc().f_91080_);

        // Sell one lot of what they want.
        double before = Wallet.get(V.dev());
        int held = Market.has(V.dev(), sell.stack());
        click((Button) mc().f_91080_.m_6702_().get(2 * s + 1));
        assertEquals(Wallet.r2(before + sell.sell()), Wallet.r2(Wallet.get(V.dev())), 0.001);
        // One lot is the sell row stack's own count, which leaves Dev's holding.
        assertEquals(held - sell.stack().m_41613_(), Market.has(V.dev(), sell.stack()));

        // Too little money buys nothing.
        V.money(0);
        int have = Market.has(V.dev(), row.stack());
        click((Button) mc().f_91080_.m_6702_().get(2 * b));
        assertEquals(have, Market.has(V.dev(), row.stack()));
        assertTrue(V.dev().messages.get(V.dev().messages.size() - 1).getString().startsWith("You can't afford that"));

        // The stall stays open while the trader is there and closes when they're gone.
        mc().tick();
        assertInstanceOf(TradeScreen.class, mc().f_91080_);
        // Once the trader is removed, the next client tick closes the screen.
        e.m_146870_();
        mc().tick();
        assertNull(mc().f_91080_);
    }

    @Test
    void vi28_giftsRaiseOpinionAndHitsLowerIt() {
        SettlerEntity e = trader(6000, V.Z + 800);
        V.talk(e, new ItemStack(Items.f_42406_, 9));
        // Six gift choices with nine bread in hand.
        for (int i = 0; i < 6; i++) choose("gift");
        // Five gifts count in a day, each less than the last; the sixth is kept.
        assertEquals(4, V.dev().m_21205_().m_41613_());
        // Bread is worth 4 to them: 4, 2, 1, 1 and 1.
        int liked = Opinion.get(e, V.dev().m_20148_());
        // The opinion is 4 + 2 + 1 + 1 + 1 = 9 from five gifts; the sixth adds nothing.
        assertEquals(9, liked);
        assertTrue(last(DialogPacket.class).line.startsWith("You've given me plenty today")
                || last(DialogPacket.class).line.startsWith("No, no, that's enough"), last(DialogPacket.class).line);
        // The dialogue is closed before the blow so the attack runs on its own.
        mc().m_91152_(null);

        // A blow sours them.
        V.dev().f_8941_.attack(e, 1);
        assertTrue(Opinion.get(e, V.dev().m_20148_()) < liked);
        // Reputation is put back, since the hit lowered it.
        V.rep(NpcFaction.DRIFTERS, 0);
    }

    @Test
    void vi28_presentThatOnlyPartlyFitsIsNotDoubled() {
        Settlement s = V.peopled(6000, V.Z + 2000, NpcFaction.DRIFTERS, Settlement.Kind.OPEN, 0, 1);
        GuardEntity g = V.in(GuardEntity.class, s).get(0);
        // The guard's opinion of Dev is raised by 80 before the present is offered.
        Opinion.change(g, V.dev(), 80);
        V.at(g.m_20185_() + 1, g.m_20186_(), g.m_20189_());
        // Every slot full but the held arrows, which have room for 8 of a guard's 16.
        V.dev().m_150109_().m_6211_();
        // Slots 0 to 35 are all filled with 64 of another item, so the returned present can only
        // go onto the held stack.
        for (int i = 0; i < 36; i++) V.dev().m_150109_().m_6836_(i, new ItemStack(Items.f_41905_, 64));
        ItemStack held = new ItemStack(Items.f_42412_, 56);
        // Talks up to 60 times until the held count changes from 56, when the present arrives.
        for (int i = 0; i < 60 && held.m_41613_() == 56; i++) V.talk(g, held);
        assertEquals(64, held.m_41613_());
        int dropped = V.near(V.dev().m_20183_(), 4).stream().filter(e -> e instanceof ItemEntity)
                .mapToInt(e -> ((ItemEntity) e).m_32055_().m_150930_(Items.f_42412_) ? ((ItemEntity) e).m_32055_().m_41613_() : 0).sum();
        // 8 fit onto the held stack (56 + 8 = 64) and the other 8 are dropped, 16 in all, so the
        // present isn't counted twice.
        assertEquals(8, dropped);
        V.dev().m_150109_().m_6211_();
    }

    @Test
    void vi32_villageOnlyShopTradesInFriendlyTowns() {
        WorldSettings w = V.settings();
        // remove reports whether shop was disabled, so finally puts it back only in that case;
        // villageTrade is forced on and restored the same way.
        boolean trade = w.villageTrade, off = w.commandsOff.remove("shop");
        w.villageTrade = true;
        try {
            V.dev().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // Far from every town, /sell is refused under the village-only rule.
            V.at(-20000, 64, V.Z);
            assertTrue(V.run("/sell").contains("Village-only trading: you can only buy and sell inside a Warden or Drifter town."));
            Settlement s = V.town(6000, V.Z + 1600, NpcFaction.DRIFTERS, Settlement.Kind.OPEN);
            V.at(6000, 64, V.Z + 1600);
            // Inside the Drifter town the rule passes, and only the empty hand is reported.
            assertTrue(V.run("/sell").contains("Hold the item you want to sell."));
            V.rep(NpcFaction.DRIFTERS, -100);
            // At -100 the town won't trade, since Neutral or better is needed.
            assertTrue(V.run("/sell").contains(s.name + " won't trade with you (Neutral or better)."));
        } finally {
            V.rep(NpcFaction.DRIFTERS, 0);
            w.villageTrade = trade;
            if (off) w.commandsOff.add("shop");
        }
    }
}
