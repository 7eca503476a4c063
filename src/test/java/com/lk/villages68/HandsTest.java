/*
 * Tests hired hands end to end: a settler or guard becomes hireable from its dialog once its
 * stored opinion of the player reaches 60, and after that has its own menu, answers to a Work
 * Orders item, belongs to a named brotherhood and can be re-equipped. Both tests switch on the
 * shared hiredHands setting and restore it in finally, closing any screen as well. last and ids
 * read the newest open dialog and choose answers it by option id, and gearWithSidearmDrawn is
 * reused so a settler and a guard are held to the same weapon-return rule.
 */
package com.lk.villages68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.WorldSettings;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.entity.Tactics;
import com.lk.villages68.net.DialogPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Hired hands: hiring a settler who trusts you, their menu and orders, and the brotherhood. */
class HandsTest {

    /**
     * Scans newest first and skips close packets; it returns null when no dialog is open, and ids
     * then fails on that null.
     */
    private static DialogPacket last() {
        List<Object> sent = V.dev().f_8906_.sent;
        for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i) instanceof DialogPacket d && !d.close) return d;
        return null;
    }

    private static List<String> ids() { return last().options.stream().map(DialogPacket.Option::id).toList(); }

    /**
     * The option's position comes from ids(), so a dialog packet must be the newest one when this
     * runs; the second key is offset by that position, so index 3 gives 52.
     */
    private static void choose(String id) {
        Minecraft.m_91087_().pressKey(32);
        Minecraft.m_91087_().pressKey(49 + ids().indexOf(id));
    }

    /** Draws a marked sidearm, hands the fighter an iron sword through its menu, and checks that what comes back is its own weapon. */
    private static void gearWithSidearmDrawn(Tactics.Fighter f) {
        // Copied before the draw, so it records the fighter's main weapon rather than the sidearm.
        ItemStack own = f.self().m_21205_().m_41777_();
        ItemStack sidearm = new ItemStack(Items.f_42425_);
        sidearm.m_41784_().m_128379_("Sidearm", true);
        f.kit().sidearm = sidearm;
        assertTrue(f.kit().draw(f.self()));
        // The inventory is emptied so that any weapon found afterwards must have been handed back
        // by the menu.
        V.dev().m_150109_().m_6211_();
        V.talk(f.self(), new ItemStack(Items.f_42383_));
        choose("hand:gear");
        Minecraft.m_91087_().m_91152_(null);
        List<ItemStack> inv = V.dev().m_150109_().f_35974_;
        // Passes only if some stack is the same item as the original weapon and has no Sidearm
        // tag, so a returned sidearm does not count.
        assertTrue(inv.stream().anyMatch(st -> st.m_150930_(own.m_41720_()) && (st.m_41783_() == null || !st.m_41783_().m_128441_("Sidearm"))), inv.toString());
    }

    @Test
    void vi29_settlerWhoTrustsDevComesToWork() {
        WorldSettings w = V.settings();
        // The setting is shared world state, so its old value is kept for the finally block.
        boolean hands = w.hiredHands;
        w.hiredHands = true;
        try {
            Settlement s = V.peopled(24000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN, 4, 0);
            SettlerEntity e = V.in(SettlerEntity.class, s).get(0);
            V.at(e.m_20185_() + 1, e.m_20186_(), e.m_20189_());
            V.dev().m_150109_().m_6211_();
            V.talk(e);
            // Not trusted yet: the offer is there but closed, just before goodbye.
            List<String> ids = ids();
            // The hire offer is the second-to-last option, just before goodbye.
            assertEquals("hand:hire", ids.get(ids.size() - 2));
            assertFalse(last().options.get(ids.size() - 2).enabled());
            assertEquals("They need to trust you more (0/60)", last().options.get(ids.size() - 2).hint());

            // Sixty points of their good opinion, the way favours and saving their life earn it.
            CompoundTag opinion = new CompoundTag();
            // Opinion is stored per player, keyed by the UUID string, and 60 is exactly the
            // threshold in the hint above.
            opinion.m_128405_(V.dev().m_20148_().toString(), 60);
            e.getPersistentData().m_128365_("villages68_opinion", opinion);
            V.talk(e);
            choose("hand:hire");
            assertTrue(Hands.isHand(e));
            // A hired hand is detached from its town: its settlement id becomes -1 and the town's
            // settlers drop from 4 to 3.
            assertEquals(-1, e.settlementId());
            assertEquals(3, s.settlers);
            // The inventory was emptied before talking, so the Work Orders arrive in slot 0.
            ItemStack orders = V.dev().m_150109_().m_8020_(0);
            assertTrue(Hands.isOrders(orders), "Dev is handed Work Orders");

            // Their own menu: what a hand does, and one goodbye.
            V.talk(e);
            ids = ids();
            assertTrue(ids.containsAll(List.of("hand:follow", "hand:stay", "hand:work", "hand:status", "hand:fire")), ids.toString());
            assertEquals("bye", ids.get(ids.size() - 1));
            // Exactly one goodbye, and the town option is absent from a hand's menu.
            assertEquals(1, ids.stream().filter("bye"::equals).count());
            assertFalse(ids.contains("town"));
            choose("hand:stay");
            assertEquals("I'll be here.", last().line);
            Minecraft.m_91087_().m_91152_(null);

            // Orders: pick the hand, then their bed and their post.
            V.dev().m_21008_(InteractionHand.MAIN_HAND, orders);
            V.dev().f_8941_.interactOn(e, InteractionHand.MAIN_HAND);
            // Clicking the hand with the orders records the chosen hand under the Hand key of the
            // item's tag.
            assertTrue(orders.m_41783_().m_128403_("Hand"));
            // Their home outside the town, clicked by night (by day a bed is for resting, thermal68).
            BlockPos bed = new BlockPos(24003, 64, V.Z + 60), chest = new BlockPos(24005, 64, V.Z + 60);
            V.level().m_7731_(bed, Blocks.f_50066_.m_49966_(), 3);
            V.level().m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
            long time = V.level().m_46468_();
            // The bed is only accepted as a home at night, so the time is set to 14000 for the
            // three uses and restored before the assertions.
            V.level().m_8615_(14000);
            int m = V.mark();
            V.use(bed, orders);
            V.use(chest, orders);
            // The block at y 63 is the ground below the player's level, and using the orders on it
            // sets the guard post.
            V.use(new BlockPos(24005, 63, V.Z + 5), orders);
            V.level().m_8615_(time);
            assertTrue(V.since(m).contains(e.m_7755_().getString() + " will sleep here."), V.since(m));
            assertTrue(V.since(m).contains(e.m_7755_().getString() + " will eat from here. Keep it stocked."));
            assertTrue(V.since(m).contains(e.m_7755_().getString() + " will stand guard here."));
            V.dev().m_20260_(true);
            // Sneaking and using the top face of the same block starts a patrol path instead of
            // moving the post.
            V.use(new BlockPos(24005, 63, V.Z + 5), Direction.UP, orders);
            V.dev().m_20260_(false);
            assertTrue(V.since(m).contains("Orders: Lay patrol path"));

            // The brotherhood, and its name.
            assertTrue(V.run("/brotherhood").contains("Dev's Brotherhood (1/6)"));
            // A 40-letter name is rejected, since names must be 1 to 32 letters.
            assertTrue(V.run("/brotherhood name " + "x".repeat(40)).contains("A name of 1 to 32 letters."));
            assertTrue(V.run("/brotherhood name Iron Hands").contains("Your brotherhood is now the Iron Hands."));

            // Their gear: a sword handed over while the sidearm is drawn sends back their own weapon.
            e.arm();
            gearWithSidearmDrawn(e);
            // After the menu exchange the settler holds the handed sword as its weapon.
            assertSame(Items.f_42383_, e.weapon().m_41720_());

            // The owner can't hurt them; their death is told.
            assertFalse(V.dev().f_8941_.attack(e, 5));
            m = V.mark();
            // Killing the hand must announce its death by name.
            e.m_6074_();
            assertTrue(V.since(m).contains(e.m_7755_().getString() + " has died."));
        } finally {
            w.hiredHands = hands;
            // Sneaking is switched off here too, in case an assertion failed between the two calls
            // above.
            V.dev().m_20260_(false);
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @Test
    void vi29_aHiredGuardGivenASwordWithItsSidearmDrawnHandsBackItsOwnWeapon() {
        WorldSettings w = V.settings();
        boolean hands = w.hiredHands;
        w.hiredHands = true;
        try {
            // The last two arguments give four guards and no settlers, so the hired hand here is a
            // guard.
            Settlement s = V.peopled(25000, V.Z, NpcFaction.DRIFTERS, Settlement.Kind.OPEN, 0, 4);
            GuardEntity g = V.in(GuardEntity.class, s).get(0);
            V.at(g.m_20185_() + 1, g.m_20186_(), g.m_20189_());
            CompoundTag opinion = new CompoundTag();
            opinion.m_128405_(V.dev().m_20148_().toString(), 60);
            g.getPersistentData().m_128365_("villages68_opinion", opinion);
            V.talk(g);
            choose("hand:hire");
            assertTrue(Hands.isHand(g));
            Minecraft.m_91087_().m_91152_(null);
            gearWithSidearmDrawn(g);
            // For a guard the handed sword ends up in its main hand.
            assertSame(Items.f_42383_, g.m_21205_().m_41720_());
        } finally {
            w.hiredHands = hands;
            Minecraft.m_91087_().m_91152_(null);
        }
    }
}
