/*
 * Drives the grid terminal and the security computer through the same path a player's screen uses.
 * Each test places devices with the E68 helpers, stands the test player near the terminal and
 * sends actions as ActionPacket messages built by term. State lives in the server-side devices,
 * the trust data and the open client screen, so the AfterEach hook closes any screen before the
 * next test. Message checks first take the message count and pass it to E68.told, so only replies
 * to later actions are searched.
 */
package com.lk.electrical68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.device.TerminalBlockEntity;
import com.lk.electrical68.entity.SeatEntity;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.network.ActionPacket;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.screen.TerminalScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TerminalTest {
    @BeforeAll
    static void boot() { com.lk.start.TestHost.boot(); }

    /**
     * Builds the argument tag for a terminal action: the target position goes in only when given,
     * the text only when non-null, and delta always, so actions that ignore it still get a zero
     * delta; the packet is addressed to the terminal at t.
     */
    private static void term(BlockPos t, String action, BlockPos target, String text, int delta) {
        CompoundTag args = new CompoundTag();
        if (target != null) args.m_128356_("pos", target.m_121878_());
        if (text != null) args.m_128359_("text", text);
        args.m_128405_("delta", delta);
        E68Network.sendToServer(new ActionPacket(t, action, args));
    }

    /** A screen a test opened closes before the next test. */
    @org.junit.jupiter.api.AfterEach
    void closeScreen() { net.minecraft.client.Minecraft.m_91087_().m_91152_(null); }

    @Test
    void elA20_terminalLinksDevicesSetsBatteriesAndTrustsPlayers() {
        // The three positions are three blocks apart on one row; the generator feeds the
        // terminal's port 0 and the terminal's port 1 feeds the battery, so all three are wired
        // together.
        BlockPos g = new BlockPos(5000, 64, 0), t = new BlockPos(5003, 64, 0), b = new BlockPos(5006, 64, 0);
        E68.place(DeviceType.TEST_GENERATOR, g);
        TerminalBlockEntity term = (TerminalBlockEntity) E68.place(DeviceType.GRID_TERMINAL, t);
        DeviceBlockEntity bat = E68.place(DeviceType.SMALL_BATTERY, b);
        E68.link(g, 0, t, 0);
        E68.link(t, 1, b, 0);
        E68.tick(21);
        E68.stand(E68.dev(), t.m_7918_(1, 0, 2));
        E68.click(t, false);
        // Clicking the terminal must open a TerminalScreen whose kind is 1; the security computer
        // below expects kind 2 from the same screen class.
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof TerminalScreen s && s.kind() == 1);
        term(t, "term:link", b, null, 0);
        assertTrue(term.linked().contains(b));
        // A delta of -5 on battery output must leave the battery's output setting at 7.
        term(t, "term:battery_out", b, null, -5);
        assertEquals(7, bat.batteryOutputSetting());

        int seen = E68.dev().messages.size();
        // A name no player has is answered with player_unknown.
        term(t, "term:trust_add", null, "Nobody", 0);
        assertTrue(E68.told(E68.dev(), seen).contains("player_unknown"));
        E68.asRival(r -> {
            term(t, "term:trust_add", null, "Rival", 0);
            // Inside asRival, adding the rival makes the test player's trust data list the rival,
            // and the rival can then manage the battery the test player owns.
            assertTrue(Ownership.TrustData.get(E68.level().m_7654_()).isTrusted(E68.dev().m_20148_(), r.m_20148_()));
            assertTrue(Ownership.canManage(r, bat.getOwner()));
            CompoundTag args = new CompoundTag();
            args.m_128362_("id", r.m_20148_());
            // Removal is keyed by the rival's UUID under id rather than by name, and it takes the
            // management right away again.
            E68Network.sendToServer(new ActionPacket(t, "term:trust_remove", args));
            assertFalse(Ownership.canManage(r, bat.getOwner()));
        });
        // The terminal screen is closed first so the screen check below can only see the one the
        // computer click opens.
        Minecraft.m_91087_().m_91152_(null);

        // The security computer seats its user at the desk.
        BlockPos pc = new BlockPos(5010, 64, 0);
        E68.place(DeviceType.SECURITY_COMPUTER, pc);
        E68.click(pc, false);
        // Using the computer seats the player on a SeatEntity; the standup action must leave them
        // riding nothing.
        assertTrue(E68.dev().m_20202_() instanceof SeatEntity);
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof TerminalScreen s && s.kind() == 2);
        term(pc, "term:standup", null, null, 0);
        assertNull(E68.dev().m_20202_());
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void elA21_linkedDeviceLosingPowerRaisesAnAlert() {
        // The lamp hangs off a second generator that is not wired to the terminal, so only the
        // term:link action ties it to the terminal.
        BlockPos g = new BlockPos(5000, 64, 20), t = new BlockPos(5003, 64, 20), g2 = new BlockPos(5006, 64, 20), l = new BlockPos(5009, 64, 20);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.GRID_TERMINAL, t);
        E68.place(DeviceType.TEST_GENERATOR, g2);
        E68.place(DeviceType.CAGE_LAMP, l);
        E68.link(g, 0, t, 0);
        E68.link(g2, 0, l, 0);
        E68.stand(E68.dev(), t.m_7918_(1, 0, 2));
        term(t, "term:link", l, null, 0);
        E68.tick(41);
        int seen = E68.dev().messages.size();
        // Setting the second generator's output to 0 unpowers the lamp; after another 41 ticks the
        // player must have been told alert_not_powered.
        E68.act(g2, "set:output", "value", 0);
        E68.tick(41);
        assertTrue(E68.told(E68.dev(), seen).contains("msg.electrical68.alert_not_powered"));
    }

    @Test
    void terminalRenamesOnlyLinkedOrNetworkDevices() {
        BlockPos g = new BlockPos(5000, 64, 40), t = new BlockPos(5003, 64, 40), r = new BlockPos(5009, 64, 40);
        E68.place(DeviceType.TEST_GENERATOR, g);
        E68.place(DeviceType.GRID_TERMINAL, t);
        E68.link(g, 0, t, 0);
        // The timer is placed by the rival and is neither linked to nor wired into the terminal's
        // network.
        E68.asRival(p -> E68.place(p, DeviceType.TIMER, r, Direction.UP));
        E68.tick(21);
        E68.stand(E68.dev(), t.m_7918_(1, 0, 2));
        term(t, "term:rename", r, "Mine now", 0);
        // Renaming the rival's timer is refused, so its custom name stays as it was placed.
        assertEquals("", E68.at(r).getCustomName());
        // Linking the generator first is what lets the rename of it go through.
        term(t, "term:link", g, null, 0);
        term(t, "term:rename", g, "Main gen", 0);
        assertEquals("Main gen", E68.at(g).getCustomName());
    }
}
