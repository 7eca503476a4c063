/*
 * Covers the emote keys and the PvP grace period on the TestHost: surrendering halves the player's
 * movement speed and stops a block from being broken, sitting needs ground underfoot, and during
 * grace a hit from another player is refused with a message while a mob's hit still lands. The
 * surrender key toggles, so it is pressed a second time in finally to bring the speed back.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.emotes.Emotes;
import com.lk.nights68.emotes.client.EmotesClient;
import com.lk.nights68.pvp.Grace;
import com.lk.start.Start;
import com.lk.start.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class EmotesGraceTest {
    @Test
    void ni32_theSurrenderKeyRaisesTheHandsSlowsAndBlocksUse() {
        TestHost.boot();
        // The base speed is read before the key press, so the halved and restored speeds can be
        // compared with it.
        double speed = Start.player.m_21133_(Attributes.f_22279_);
        EmotesClient.SURRENDER.click();
        // The key press takes effect on the server on the next tick.
        TestHost.run("tick");
        try {
            assertTrue(Emotes.surrendered(Start.player));
            // The client-side map is keyed by entity id.
            assertTrue(Emotes.CLIENT.containsKey(Start.player.m_19879_()));
            assertEquals(speed / 2, Start.player.m_21133_(Attributes.f_22279_), 1e-9);
            // nor can a block be broken with the hands up
            BlockPos pos = new BlockPos(480, 64, 40);
            TestHost.level().m_46597_(pos, Blocks.f_50069_.m_49966_());
            // The break attempt on a stone block must fail and leave the stone in place.
            assertFalse(Start.player.f_8941_.m_9280_(pos));
            assertEquals(Blocks.f_50069_, TestHost.level().m_8055_(pos).m_60734_());
        } finally {
            // A second press switches surrender off again.
            EmotesClient.SURRENDER.click();
            TestHost.run("tick");
            Start.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        assertFalse(Emotes.surrendered(Start.player));
        assertEquals(speed, Start.player.m_21133_(Attributes.f_22279_), 1e-9);
    }

    @Test
    void ni32_sittingNeedsGroundUnderfoot() {
        TestHost.boot();
        EmotesClient.SIT.click();
        // Nothing is placed under the player, so the tick's output carries the refusal to sit.
        assertTrue(TestHost.run("tick").contains("You need to be standing on something to sit"));
    }

    @Test
    void ni33_duringGracePlayersCantHurtEachOtherButMobsStillCan() {
        ServerPlayer alex = Ni.alex();
        Ni.keeping(() -> {
            TestHost.run("/68world gracePeriod true");
            // Twenty ticks let the setting reach the flag that Grace.cActive holds.
            TestHost.run("tick 20");
            assertTrue(Grace.cActive);
            float hp = Start.player.m_21223_();
            // Damage from Alex returns false and leaves health unchanged, and the refusal message
            // goes to Alex as the attacker.
            assertFalse(Start.player.m_6469_(Start.player.m_269291_().m_269333_(alex), 2f));
            assertEquals(hp, Start.player.m_21223_());
            assertTrue(alex.messages.get(alex.messages.size() - 1).getString().startsWith("Grace period: no PvP for another "));
            var zombie = EntityType.f_20501_.m_20615_(TestHost.level());
            // The zombie is created but never added to the level, and its hit is still accepted.
            assertTrue(Start.player.m_6469_(Start.player.m_269291_().m_269333_(zombie), 2f));
            Start.player.m_21153_(hp);
        });
        // Once keeping has turned grace off again, twenty more ticks must clear the flag.
        TestHost.run("tick 20");
        assertFalse(Grace.cActive);
    }
}
