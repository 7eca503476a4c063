/*
 * Tests the skill tree and death statistics for Dev against the test host. Most tests run inside
 * withTree, which switches the tree on through Ni.keeping and wipes Dev's skills, so each body
 * starts from a wiped tree before granting 100000 admin XP. Purchases go through
 * SkillActionPacket.send, and their effects are checked as exact numbers: damage to fresh zombies,
 * block break speed, max health and healing over counted ticks. One test clicks the tree screen
 * using the same layout arithmetic as the screen.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.client.DeathStatsScreen;
import com.lk.nights68.client.SkillScreen;
import com.lk.nights68.net.SkillActionPacket;
import com.lk.nights68.skills.Skills;
import com.lk.start.Start;
import com.lk.start.TestHost;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class SkillsTest {
    /** Runs the body in a world with the skill tree on, Dev's tree wiped first. */
    private static void withTree(Runnable body) {
        TestHost.boot();
        Ni.keeping(() -> {
            TestHost.run("/68world skillTree true");
            TestHost.run("/skills admin wipe Dev");
            body.run();
        });
        // One more tick runs after Ni.keeping's block has ended.
        TestHost.run("tick");
    }

    @Test
    void ni27_rankCountsThisLifesKillsAndTheDeathCardReachesTheClient() {
        TestHost.boot();
        // The score is checked as a difference from its value here, so kills earlier in this life
        // don't matter.
        int before = DeathStats.score(Start.player);
        Start.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // 30 zombies punched to death with 20 points each: (30 x 7 + 600 x 0.5) / 3
        for (int i = 0; i < 30; i++) {
            Zombie z = EntityType.f_20501_.m_20615_(TestHost.level());
            // Each zombie gets 20 health and 20 damage credited to Dev, so each blow is a kill
            // worth 20 points.
            z.m_21153_(20f);
            z.m_6469_(z.m_269291_().m_269333_(Start.player), 20f);
        }
        // 30 kills x 7 = 210, plus 600 damage x 0.5 = 300, divided by 3 gives the 170 added.
        assertEquals(before + 170, DeathStats.score(Start.player));
        // %,d groups digits using the default locale, so a score of 1170 reads as 1,170 in an
        // English locale.
        assertTrue(TestHost.run("/rank").contains("(score " + String.format("%,d", before + 170) + ")"));
        DeathStatsScreen.clear();
        var keep = TestHost.level().m_46469_().m_46170_(GameRules.f_46133_);
        // The game rule is true only for this death and is set back to false in finally.
        keep.m_46246_(true, null);
        try {
            Start.player.m_6074_();
            // The rank on the client's death card must match the rank the server computes for the
            // score.
            assertEquals(DeathStats.rankFor(before + 170), DeathStatsScreen.rank());
            // Respawning starts a new life.
            Minecraft.m_91087_().f_91074_.m_7583_();
            // After the client respawns, the new life's score starts at 0.
            assertTrue(TestHost.run("/rank").contains("(score 0)"));
        } finally {
            keep.m_46246_(false, null);
            // Dev is respawned here only if still dead, for example after a failed assert, so
            // later tests get a living player.
            if (!Start.player.m_6084_()) Start.player.respawn();
        }
    }

    @Test
    void ni29_skillXpLevelsAndResetsFollowTheRules() throws Exception {
        withTree(() -> {
            assertTrue(TestHost.run("/skills info").contains("Your skills: level 0"));
            assertTrue(TestHost.run("/skills reset").contains("Nothing to reset."));
            assertTrue(TestHost.run("/skills admin givexp Dev 100000").contains("now level"));
            SkillActionPacket.send(SkillActionPacket.BUY, "vit_tough");
            // max is read after the purchase, so it includes the Tough rank.
            float max = Start.player.m_21233_();
            assertTrue(TestHost.run("/skills reset").contains("Skills reset: 1 point back to spend."));
            // The reset takes back the one bought rank, and with it 1 from the value max was read
            // from.
            assertEquals(max - 1, Start.player.m_21233_());
            // A second reset straight after is refused with a cooldown message.
            assertTrue(TestHost.run("/skills reset").contains("You can reset your skills again in 23h"));
        });
        // Once withTree returns, Dev's skills file must exist under the game directory, named
        // after Start.player.m_20148_().
        assertTrue(Files.isRegularFile(FMLPaths.GAMEDIR.get().resolve("68combined/skills/" + Start.player.m_20148_() + ".dat")));
        // Outside withTree, /skills is no longer a known command.
        assertTrue(TestHost.run("/skills").contains("Unknown command"));
    }

    @Test
    void ni30_meleeSkillsAddToAPunchAndTheMinerToAPickaxe() {
        withTree(() -> {
            TestHost.run("/skills admin givexp Dev 100000");
            SkillActionPacket.send(SkillActionPacket.BUY, "mel_strength");
            SkillActionPacket.send(SkillActionPacket.BUY, "mel_fists");
            Start.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            Zombie z = EntityType.f_20501_.m_20615_(TestHost.level());
            float hp = z.m_21223_();
            z.m_6469_(z.m_269291_().m_269333_(Start.player), 2f);
            // 2 damage x 1.03 for one Strength rank is 2.06, plus 0.5 for one Iron Fists rank, so
            // 2.56 is taken off.
            assertEquals(hp - (2f * 1.03f + 0.5f), z.m_21223_(), 1e-4);
            Start.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42427_));
            BlockState stone = Blocks.f_50069_.m_49966_();
            // plain is stone's break value with the held item and no Miner rank, and one gat_miner
            // rank must scale it by 1.05.
            float plain = stone.m_60625_(Start.player, TestHost.level(), BlockPos.f_121853_);
            SkillActionPacket.send(SkillActionPacket.BUY, "gat_miner");
            assertEquals(plain * 1.05f, stone.m_60625_(Start.player, TestHost.level(), BlockPos.f_121853_), 1e-6f);
            // The hand is emptied again before the body ends.
            Start.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        });
    }

    @Test
    void ni30_aFallingHitCritsHarderAndHealingIsBoosted() {
        withTree(() -> {
            TestHost.run("/skills admin givexp Dev 100000");
            // The list buys 5 Strength, 3 Iron Fists, 1 crit, 1 Precision, 3 tough, 1 mend and 5
            // regen ranks, each repeat buying one more rank.
            for (String n : "mel_strength mel_strength mel_strength mel_strength mel_strength mel_fists mel_fists mel_fists mel_crit mel_precision vit_tough vit_tough vit_tough vit_mend vit_regen vit_regen vit_regen vit_regen vit_regen".split(" "))
                SkillActionPacket.send(SkillActionPacket.BUY, n);
            Start.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // Setting this field to 1 is what makes the attack a falling hit; m_183634_ in finally
            // clears it even if the attack throws.
            Start.player.f_19789_ = 1f;
            Zombie z = EntityType.f_20501_.m_20615_(TestHost.level());
            try {
                // Expected damage is 4 x 1.5 x 1.1 x 1.15 = 7.59, plus 1.5 = 9.09, leaving the
                // zombie at 10.91.
                Start.player.f_8941_.attack(z, 4f);
            } finally {
                Start.player.m_183634_();
            }
            // 4 x 1.5 for the crit x 1.1 Precision x 1.15 Strength, then 3 x 0.5 Iron Fists
            assertEquals(20f - (4f * 1.5f * 1.1f * 1.15f + 1.5f), z.m_21223_(), 1e-4);
            // Regeneration V heals half a point every 6 s once unhurt for 5 s; Quick Mending adds 5%
            Start.player.m_36324_().m_38705_(20);
            // Food is filled and 101 ticks pass, more than the 5 s (100 ticks) unhurt wait, before
            // health is set to 10.
            TestHost.run("tick 101");
            Start.player.m_21153_(10f);
            // 140 ticks hold one 6 s (120-tick) heal but not a second, so health rises by 0.5 x
            // 1.05 = 0.525 to 10.525.
            TestHost.run("tick 140");
            assertEquals(10.525f, Start.player.m_21223_(), 1e-4);
            // Health is refilled to the maximum before the body ends.
            Start.player.m_21153_(Start.player.m_21233_());
        });
    }

    @Test
    void ni31_theInventoryButtonOpensTheTreeAndAClickBuysARank() {
        withTree(() -> {
            TestHost.run("/skills admin givexp Dev 100000");
            Minecraft mc = Minecraft.m_91087_();
            mc.m_91152_(new InventoryScreen(mc.f_91074_.f_36095_, mc.f_91074_.m_150109_()));
            Ni.press("Skills");
            SkillScreen s = assertInstanceOf(SkillScreen.class, mc.f_91080_);
            // "Tough" sits first in the first row of the Vitality tab
            int w = Math.min(s.f_96543_ - 12, 480), h = Math.min(s.f_96544_ - 12, 300);
            // For an 854 by 480 screen, w = 480 and h = 300, so treeX = 187 + 8 = 195 and treeY =
            // 90 + 60 = 150.
            int treeX = (s.f_96543_ - w) / 2 + 8, treeY = (s.f_96544_ - h) / 2 + 60;
            // At w >= 400 a 158-unit side panel is taken off, so treeW = 480 - 16 - 158 = 306 and
            // treeH = 300 - 84 = 216.
            int treeW = w - 16 - (w >= 400 ? 158 : 0), treeH = h - 84;
            // This gives x = 195 + 34 + 272 / 6 - 11 = 263 and y = 150 + (36 - 22) / 2 = 157;
            // these formulas must follow the screen's layout.
            int x = treeX + 34 + (treeW - 34) / 6 - 11, y = treeY + Math.max(0, (treeH / 6 - 22) / 2);
            float max = Start.player.m_21233_();
            s.m_6375_(x + 5, y + 5, 0);
            // One click buys exactly one rank and applies it at once, raising max by 1.
            assertEquals(1, Skills.profile(Start.player).ranks.get("vit_tough"));
            assertEquals(max + 1, Start.player.m_21233_());
            // The screen is closed so none stays open after the body.
            mc.m_91152_(null);
        });
    }
}
