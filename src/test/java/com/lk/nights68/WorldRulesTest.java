/*
 * Tests four world rules through console commands run as the test player: respawn scattering, a
 * delayed starter kit, per-group command switches for non-operators, and keeping the
 * multiplayer-commands setting in step with a script's gate command. Each test makes its changes
 * inside Ni.keeping. Permission level and restraint sit outside that call, so the command test
 * puts them back in a finally block.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.Start;
import com.lk.start.TestHost;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.serilum.starterkit_common_forge.config.ConfigHandler;
import com.serilum.starterkit_common_forge.functions.StarterCheckFunctions;

import java.nio.file.Files;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class WorldRulesTest {
    @Test
    void ni19_randomSpawnsTryToScatterOnceAndNeedGroundToLandOn() {
        ServerPlayer alex = Ni.alex();
        Ni.keeping(() -> {
            TestHost.run("/68world randomSpawns true");
            alex.getPersistentData().m_128473_("nights68_spawned");
            // Alex is placed at x 0.5 before respawning, so the final assertion can tell whether
            // the respawn moved him.
            alex.m_6034_(0.5, 64, 0.5);
            alex.respawn();
            // The flag is present after the respawn, which shows that a scatter was attempted even
            // though Alex stayed put.
            assertTrue(alex.getPersistentData().m_128471_("nights68_spawned"));
            // the stand-in's world has no terrain, so no safe spot is found and Alex stays put
            assertEquals(0.5, alex.m_20185_());
        });
    }

    @Test
    void ni20_theStarterKitIsGivenOnceFortyTicksAfterLogin() {
        ServerPlayer alex = Ni.alex();
        Ni.keeping(() -> {
            TestHost.run("/68world starterKit true");
            // Posting the login event directly runs the same handler a real join would. The next
            // assertion shows that the kit mod's own first-join giving is switched off, so only
            // this delayed path hands out the kit.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(alex));
            assertFalse(ConfigHandler.giveStarterKitOnFirstJoin);
            // The two tick runs bracket the 40-tick delay: after 30 ticks the kit is not given
            // yet, and after 41 ticks it has been.
            TestHost.run("tick 30");
            assertFalse(StarterCheckFunctions.hasReceivedStarterKit(alex));
            TestHost.run("tick 11");
            assertTrue(StarterCheckFunctions.hasReceivedStarterKit(alex));
            // The e68_starterkit flag under PlayerPersisted records that the kit was given, which
            // is what keeps it to once.
            assertTrue(alex.getPersistentData().m_128469_("PlayerPersisted").m_128471_("e68_starterkit"));
        });
    }

    @Test
    void ni21_aCommandGroupSwitchedOffRefusesNonOpsOnly() {
        TestHost.boot();
        // This is the test player's restraint capability, used below to cuff and uncuff it.
        var cuffs = (com.lazrproductions.cuffed.api.CuffedAPI.Restraint) com.lazrproductions.cuffed.api.CuffedAPI.Capabilities.getRestrainableCapability(Start.player);
        Ni.keeping(() -> {
            TestHost.run("/68world commandsOff home,rtp");
            // Level 0 makes the player a non-operator, and switched-off groups refuse only such
            // players. The finally block restores level 4 so later tests still run as an operator.
            Start.player.permissionLevel = 0;
            try {
                assertTrue(TestHost.run("/home").contains("/home is turned off on this server."));
                // /tpa is not in the switched-off list, so the command reaches its own handler,
                // which refuses because Dev is the only player.
                assertTrue(TestHost.run("/tpa Dev").contains("You can't teleport to yourself."));
                // Cuffed, no command runs.
                cuffs.restrain(true);
                assertTrue(TestHost.run("/tpa Dev").contains("You can't use commands while you're restrained."));
            } finally {
                // Uncuffing and restoring operator level happen in finally, so a failed assertion
                // cannot leave later tests restrained or without operator rights.
                cuffs.restrain(false);
                Start.player.permissionLevel = 4;
            }
            // Back at operator level, /rtp runs even though its group is switched off.
            assertFalse(TestHost.run("/rtp").contains("turned off"));
        });
        TestHost.run("tick 120");
    }

    @Test
    void ni22_mpcommandsKeepsTheSettingAndTheScriptsGateInStep() throws Exception {
        TestHost.boot();
        // the KubeJS script's gate command, as the scripts register it
        String[] last = {null};
        // Registers a bare mpcommands literal with on and off branches on the server's dispatcher.
        // Each branch records its name in last, so the test can see which one the settings code
        // ran.
        Start.server.m_129892_().m_82094_().register(LiteralArgumentBuilder.<CommandSourceStack>literal("mpcommands")
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("on").executes(c -> { last[0] = "on"; return 1; }))
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("off").executes(c -> { last[0] = "off"; return 1; })));
        Ni.keeping(() -> {
            TestHost.run("/68world multiplayerCommands true");
            // Turning multiplayerCommands on must have run the gate's on branch.
            assertEquals("on", last[0]);
            // Running the gate by hand in the other direction must flow back into both the server
            // copy and the client copy of the setting.
            TestHost.run("/mpcommands off");
            assertFalse(WorldSettings.server.mpCommands);
            assertFalse(WorldSettings.client.mpCommands);
        });
        // The file in the world folder records the value that was set through the gate.
        assertTrue(Files.readString(Start.server.m_129843_(LevelResource.f_78182_).resolve("68world.properties"))
                .contains("multiplayerCommands=false"));
    }
}
