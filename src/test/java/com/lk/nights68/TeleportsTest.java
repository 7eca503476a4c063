/*
 * Tests the home, tpa, tpauto and private message commands with Dev and a second player, Alex,
 * after allCommands opens every command group to non-operators inside Ni.keeping. Each test places
 * the players at set x positions and runs commands as Dev through TestHost.run and as Alex through
 * Ni.as. It then checks the replies, Alex's new messages through said, and where each player
 * stands once the countdown's ticks have passed. Dev's position is put back afterwards.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.start.Start;
import com.lk.start.TestHost;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TeleportsTest {
    /** Lets players who aren't operators use every command group, as a server owner may. */
    private static void allCommands(Runnable body) {
        Ni.keeping(() -> {
            TestHost.run("/68world commandsOff none");
            body.run();
        });
    }

    private static String said(ServerPlayer p, int from) {
        StringBuilder b = new StringBuilder();
        // Joins each message from index from onward, one per line; the result is an empty string
        // when from is at or past the end.
        for (int i = from; i < p.messages.size(); i++) b.append(p.messages.get(i).getString()).append('\n');
        return b.toString();
    }

    @Test
    void ni23_homeAndTpaTeleportAfterTheCountdown() {
        TestHost.boot();
        ServerPlayer alex = Ni.alex();
        Vec3 was = Start.player.m_20182_();
        allCommands(() -> {
            Start.player.m_6034_(420.5, 64, 40.5);
            TestHost.run("/sethome");
            Start.player.m_6034_(430.5, 64, 40.5);
            // The countdown is 5 seconds, so the next 100 ticks, at 20 per second, complete it.
            assertTrue(TestHost.run("/home").contains("Teleporting home in 5 seconds"));
            assertTrue(TestHost.run("tick 100").contains("Teleported home."));
            assertEquals(420.5, Start.player.m_20185_());
            // Dev asks to go to Alex, Alex accepts
            alex.m_6034_(440.5, 64, 40.5);
            // An array holds the count so the lambda can update it later for the private message
            // check.
            int[] seen = {alex.messages.size()};
            TestHost.run("/tpa Alex");
            assertTrue(said(alex, seen[0]).contains("Dev wants to teleport to you."));
            Ni.as(alex, "tpaccept");
            assertTrue(TestHost.run("tick 100").contains("Teleported to Alex."));
            // Dev lands on Alex's x, 440.5.
            assertEquals(440.5, Start.player.m_20185_());
            // a private message
            seen[0] = alex.messages.size();
            TestHost.run("/pm Alex see you at home");
            assertTrue(said(alex, seen[0]).contains("[PM] Dev \u2192 you: see you at home"));
        });
        Start.player.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
    }

    @Test
    void ni23_movingCancelsAndMissingRequestsOrHomesAreSaid() {
        TestHost.boot();
        ServerPlayer alex = Ni.alex();
        Vec3 was = Start.player.m_20182_();
        allCommands(() -> {
            Start.player.m_6034_(450.5, 64, 40.5);
            TestHost.run("/sethome");
            TestHost.run("/home");
            // Moving 2 blocks during the countdown cancels it on the next tick.
            Start.player.m_6034_(452.5, 64, 40.5);
            assertTrue(TestHost.run("tick").contains("Teleport cancelled: you moved."));
            assertTrue(TestHost.run("/tpaccept").contains("No teleport request."));
            int seen = alex.messages.size();
            Ni.as(alex, "tpdeny");
            // A deny with no pending request gets the same reply as an accept.
            assertTrue(said(alex, seen).contains("No teleport request."));
        });
        Start.player.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
    }

    @Test
    void ni23_tpautoAcceptsRequestsFromAddedPlayers() {
        TestHost.boot();
        ServerPlayer alex = Ni.alex();
        Vec3 was = Start.player.m_20182_();
        allCommands(() -> {
            Start.player.m_6034_(460.5, 64, 40.5);
            alex.m_6034_(470.5, 64, 40.5);
            assertTrue(TestHost.run("/tpauto add Alex").contains("Now auto-accepting teleport requests from Alex."));
            assertTrue(TestHost.run("/tpauto").contains("Auto-accept teleport requests from: Alex"));
            Ni.as(alex, "tpa Dev");
            // Dev auto-accepts Alex's request, and after the 100-tick countdown Alex stands at
            // Dev's x, 460.5.
            assertTrue(TestHost.run("tick 100").contains("Auto-accepted (/tpauto)."));
            assertEquals(460.5, alex.m_20185_());
        });
        // Alex is taken off Dev's auto-accept list again so it doesn't carry into later tests.
        TestHost.run("/tpauto remove Alex");
        Start.player.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
    }
}
