/*
 * Sends sync packets from the server to the test player through ThermalNetwork and checks that
 * each one lands in the matching client cache. It then drives the drink, crawl and piggyback key
 * bindings with simulated presses followed by a server tick. The tests share one server player and
 * one client. Each one sets state, ticks, asserts, then sends empty or zero packets or restores
 * blocks and position, so the next test starts from nothing.
 */
package com.lk.thermal68.net;

import static com.lk.thermal68.client.ClientTest.get;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.lk.start.TestHost;
import com.lk.thermal68.client.*;
import com.lk.thermal68.client.sea.BossHud;
import com.lk.thermal68.client.sea.SonarHud;
import com.lk.thermal68.medical.Crawl;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;

import org.junit.jupiter.api.Test;

class NetTest {
    static final ServerPlayer P = TestHost.player();
    static final Minecraft MC = Minecraft.m_91087_();

    @Test
    void thB01_theStateSyncsReachTheClientCaches() {
        // Each send is read back on the next line with no tick in between, so delivery to the
        // client caches must finish within the call.
        ThermalNetwork.to(P, new WetPacket(420, true, 3));
        assertEquals(420, ClientWet.permille());
        assertEquals(3, ClientWet.sweat());
        ThermalNetwork.to(P, new StarvePacket(300, 0));
        assertEquals(300, (int) get(StarveMoodles.class, "hunger"));
        // With the values one to ten in the ten hygiene slots, the worst reads back as ten, the
        // largest of them.
        ThermalNetwork.to(P, new HygienePacket(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 5, 6));
        assertEquals(10, ClientDirt.worst());
        ThermalNetwork.to(P, new PoisonPacket(3, 0.5f));
        assertEquals(3, PoisonClient.level());
        assertEquals(0.5f, PoisonClient.left(), 0.001);
        CompoundTag self = new CompoundTag();
        self.m_128405_("Conc", 5);
        ThermalNetwork.to(P, InjuryPacket.self(self));
        assertEquals(5, com.lk.thermal68.injury.ExtraInjuries.clientSelf.m_128451_("Conc"));
        ThermalNetwork.to(P, new BodyPacket(BodyPacket.STAMINA, 1, List.of(new TraumaPacket.M("winded", 2, "Winded", List.of("a", "b")))));
        assertEquals(List.of("a", "b"), BodyClient.moodle("winded").lines());
        ThermalNetwork.to(P, new SonarPacket(List.of(new SonarPacket.Contact(SonarPacket.HUNTER, 1, 2, 3))));
        // The expected contact writes the kind as the number 1, so this holds only while HUNTER
        // equals 1.
        assertEquals(List.of(new SonarPacket.Contact(1, 1, 2, 3)), get(SonarHud.class, "contacts"));
        ThermalNetwork.to(P, BossPacket.track(List.of(new BossPacket.Entry(0, "Megalodon", 10, 20, 1, 2, 3))));
        assertEquals("Megalodon", ((List<BossPacket.Entry>) get(BossHud.class, "list")).get(0).name());
        // back to nothing
        ThermalNetwork.to(P, new WetPacket(0, false, 0));
        ThermalNetwork.to(P, new StarvePacket(0, 0));
        ThermalNetwork.to(P, new HygienePacket(new byte[10], 0, 0));
        ThermalNetwork.to(P, new PoisonPacket(0, 0));
        ThermalNetwork.to(P, InjuryPacket.self(new CompoundTag()));
        ThermalNetwork.to(P, new BodyPacket(BodyPacket.STAMINA, 0, List.of()));
        ThermalNetwork.to(P, new SonarPacket(List.of()));
        ThermalNetwork.to(P, BossPacket.track(List.of()));
    }

    @Test
    void thB01_aPacketTheWrongWayIsRefused() {
        // Counts the messages queued on the player's connection before and after the send; an
        // unchanged count means nothing was queued.
        int before = P.f_8906_.sent.size();
        // a client-to-server message sent to a client is dropped on the way
        ThermalNetwork.to(P, new DrinkPacket(BlockPos.f_121853_));
        assertEquals(before, P.f_8906_.sent.size());
    }

    @Test
    void thB06_theDrinkKeyAsksTheServerOnlyWhenLookingAtWater() {
        // No water in view: the key is drained without a request.
        MC.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_K);
        MC.releaseKey(org.lwjgl.glfw.GLFW.GLFW_KEY_K);
        TestHost.run("tick");
        // After the release and one tick the key must report no pending press, so the press was
        // consumed even with no water in view.
        assertFalse(DrinkKey.KEY.m_90859_(), "the press was used");
        // Looking down at water: the server drinks it into Thirst Was Taken's thirst.
        BlockPos water = new BlockPos(-7000, 63, -7000);
        TestHost.level().m_46597_(water, net.minecraft.world.level.block.Blocks.f_49990_.m_49966_());
        MC.f_91073_.m_46597_(water, net.minecraft.world.level.block.Blocks.f_49990_.m_49966_()); // as the server sends it
        var was = P.m_20182_();
        // Both the server player and the client player stand on the block above the water with
        // pitch 90, looking straight down.
        P.m_7678_(-6999.5, 64, -6999.5, 0, 90);
        MC.f_91074_.m_7678_(-6999.5, 64, -6999.5, 0, 90);
        // Thirst is lowered by 10 before the baseline is read; the finally block adds 20 back,
        // clears the water and returns both players to where they were.
        com.lk.thermal68.thirst.ThirstCompat.change(P, -10);
        int before = com.lk.thermal68.thirst.ThirstCompat.thirst(P);
        try {
            MC.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_K);
            MC.releaseKey(org.lwjgl.glfw.GLFW.GLFW_KEY_K);
            TestHost.run("tick");
            // One drink through the key must raise thirst by exactly 3.
            assertEquals(before + 3, com.lk.thermal68.thirst.ThirstCompat.thirst(P));
        } finally {
            com.lk.thermal68.thirst.ThirstCompat.change(P, 20);
            TestHost.level().m_46597_(water, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
            MC.f_91073_.m_46597_(water, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
            P.m_7678_(was.f_82479_, was.f_82480_, was.f_82481_, 0, 0);
            MC.f_91074_.m_7678_(was.f_82479_, was.f_82480_, was.f_82481_, 0, 0);
        }
    }

    @Test
    void thB07_theCrawlKeyTogglesCrawlingOnBothSides() {
        MC.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_Z);
        MC.releaseKey(org.lwjgl.glfw.GLFW.GLFW_KEY_Z);
        TestHost.run("tick");
        assertTrue(Crawl.crawling(P));
        assertEquals(Pose.SWIMMING, P.getForcedPose());
        assertEquals(Pose.SWIMMING, MC.f_91074_.getForcedPose(), "the broadcast reached the client");
        // The pose is cleared on the client only; after one more tick it must be flat again while
        // crawling lasts.
        MC.f_91074_.setForcedPose(null);
        TestHost.run("tick");
        assertEquals(Pose.SWIMMING, MC.f_91074_.getForcedPose(), "held flat");
        MC.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_Z);
        MC.releaseKey(org.lwjgl.glfw.GLFW.GLFW_KEY_Z);
        // The second press toggles crawling off; the tick's output must carry the get-up text and
        // the client's forced pose must be cleared.
        assertTrue(TestHost.run("tick").contains("You get up."));
        assertNull(MC.f_91074_.getForcedPose());
    }

    @Test
    void thB08_thePiggybackKeyReachesTheServer() {
        MC.m_91152_(null);
        MC.pressKey(org.lwjgl.glfw.GLFW.GLFW_KEY_J);
        MC.releaseKey(org.lwjgl.glfw.GLFW.GLFW_KEY_J);
        // With no screen open and nobody carried, the press must reach the server, which answers
        // with the pick-up hint.
        assertTrue(TestHost.run("tick").contains("Pick a player up first"));
    }
}
