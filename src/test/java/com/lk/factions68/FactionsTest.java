/*
 * Checks the faction system through chat commands run by TestHost, FactionActions calls made for a
 * second player, and FactionsNetwork packets sent from the client as the test player. Faction
 * data, world settings and the second player are shared across tests, so cleanUp removes every
 * faction, logs the second player out and puts the settings back to the values the tests start
 * from. Results are read back from FactionsData, from command output and from the last chat
 * message each player received. Screen tests look at the client's open screen and press its
 * buttons by label.
 */
package com.lk.factions68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.factions68.client.ClientFactions;
import com.lk.factions68.client.FactionScreen;
import com.lk.nights68.WorldSettings;
import com.lk.start.Start;
import com.lk.start.TestHost;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FactionsTest {
    static ServerPlayer dev() { return TestHost.player(); }
    static FactionsData data() { return FactionsData.get(Start.server); }
    static WorldSettings w() { return WorldSettings.server; }

    /**
     * Holds the second player while a test uses it; cleanUp sets it back to null, so the next call
     * to alex logs in a fresh one.
     */
    static ServerPlayer alex;

    /** A second player, logged in for this test only. */
    static ServerPlayer alex() {
        if (alex == null) {
            // A player of that name still on the server is removed before a new one is added, so
            // each test starts with a fresh player.
            ServerPlayer other = Start.server.m_6846_().m_11255_("Alex"); // another test's Alex logs out first
            if (other != null) {
                Start.server.players().remove(other);
                other.m_146870_();
            }
            alex = Start.server.addPlayer("Alex");
        }
        return alex;
    }

    @AfterEach
    void cleanUp() {
        // Iterates over a copy because removing a faction changes the collection returned by
        // all().
        for (Faction f : new ArrayList<>(data().all())) data().remove(f);
        if (alex != null) {
            Start.server.players().remove(alex);
            alex.m_146870_();
            alex = null;
        }
        // These are the values the tests expect at the start: permission level 4 for the test
        // player, /f switched off for ordinary players, no land claims, claim protection 0, no
        // premade factions and player factions on.
        dev().permissionLevel = 4;
        w().commandsOff.add("factions");
        w().landClaims = false;
        w().claimProtection = 0;
        w().premadeFactions = false;
        w().playerFactions = true;
        Minecraft.m_91087_().m_91152_(null);
        dev().m_6034_(0, 64, 0);
    }

    static void act(ServerPlayer p, String action, CompoundTag args) { FactionActions.run(p, action, args); }

    static CompoundTag tag(String k, String v) {
        CompoundTag t = new CompoundTag();
        t.m_128359_(k, v);
        return t;
    }

    /** Presses the button of the open screen that shows this label. */
    static void press(String label) {
        for (var w : Minecraft.m_91087_().f_91080_.m_6702_())
            if (w instanceof AbstractWidget b && b.m_6035_().getString().equals(label)) {
                // Clicks one unit inside the widget's corner so the click lands on it; fail stops
                // the test when no widget shows the label.
                Minecraft.m_91087_().click(b.m_252754_() + 1, b.m_252907_() + 1, 0);
                return;
            }
        fail("no button " + label);
    }

    @Test
    void sm13_factionCommands() {
        // Founding Rivers makes the test player its leader; list, info and the top tables then
        // show it with 1 member and 10 power.
        assertTrue(TestHost.run("/f create Rivers").contains("Founded Rivers"));
        Faction f = data().byName("Rivers");
        assertEquals(dev().m_20148_(), f.leader);
        assertTrue(TestHost.run("/f list").contains("[RIVER] Rivers  1 members"));
        assertTrue(TestHost.run("/factions info").contains("Leader: Dev"));
        assertTrue(TestHost.run("/f top").contains("#1 [RIVER] Rivers  10 power"));
        assertTrue(TestHost.run("/f top value").contains("Richest factions"));
        assertTrue(TestHost.run("/f top time").contains("#1 Dev  [RIVER]"));
        assertTrue(TestHost.run("/f create Other").contains("Leave your faction first"));
        assertTrue(TestHost.run("/f info Nope").contains("No faction called that"));
        assertTrue(TestHost.run("/f join Nope").contains("No faction called that"));
        // With land claims off the claim is refused; once they are on, the first claim counts 1 of
        // 13 and a second on the same chunk says Already yours.
        assertTrue(TestHost.run("/f claim").contains("Land claiming is switched off"));
        w().landClaims = true;
        assertTrue(TestHost.run("/f claim").contains("Claimed this chunk for Rivers (1/13)"));
        assertTrue(TestHost.run("/f claim").contains("Already yours"));
        assertTrue(TestHost.run("/f unclaim").contains("Unclaimed this chunk"));
        assertTrue(TestHost.run("/f leave").contains("You left Rivers"));
        // Once its only member leaves, the faction no longer exists.
        assertNull(data().byName("Rivers")); // left empty, so it is gone
        // A two-letter name is refused.
        assertTrue(TestHost.run("/f create ab").contains("at least 3 letters"));
    }

    @Test
    void sm13_inviteKickAndDisband() {
        ServerPlayer alex = alex();
        TestHost.run("/f create Hills");
        Faction f = data().byName("Hills");
        // Permission 0 plus factions taken out of commandsOff runs /f as an ordinary player whom
        // the world allows to use it.
        dev().permissionLevel = 0;
        w().commandsOff.remove("factions"); // the world lets players use /f
        String o = TestHost.run("/f join Hills");
        assertTrue(o.isEmpty(), o); // already in it: nothing happens
        // A join without an invite is refused as invite-only; after /f invite the same join makes
        // the second player a recruit.
        act(alex, "join", tag("id", f.id));
        assertTrue(alex.messages.get(alex.messages.size() - 1).getString().contains("Hills is invite-only"));
        TestHost.run("/f invite Alex");
        assertTrue(f.invites.contains(alex.m_20148_()));
        act(alex, "join", tag("id", f.id));
        assertEquals("recruit", f.members.get(alex.m_20148_()));
        // A disband from a member who is not the leader leaves the faction in place; the kick then
        // removes that member, so data().of returns null for them.
        act(alex, "disband", new CompoundTag());
        assertNotNull(data().byName("Hills")); // only the leader may
        assertTrue(TestHost.run("/f kick Alex").contains("Kicked Alex"));
        assertNull(data().of(alex.m_20148_()));
        TestHost.run("/f disband");
        assertNull(data().byName("Hills"));
    }

    @Test
    void sm14_menuOpensFromKeyAndCommand() {
        TestHost.run("/f create Vale");
        // Pressing key code 89 and running one tick must open the FactionScreen with Vale in
        // ClientFactions.mine; /f alone opens the same screen.
        Minecraft.m_91087_().pressKey(89);
        TestHost.run("tick 1");
        assertInstanceOf(FactionScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals("Vale", ClientFactions.mine.name);
        Minecraft.m_91087_().m_91152_(null);
        TestHost.run("/f");
        assertInstanceOf(FactionScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void sm15_actionsFromTheMenuAreChecked() {
        ServerPlayer alex = alex();
        TestHost.run("/f create Dunes");
        // The test player founds Dunes and the second player founds Marsh, so the packets below,
        // sent from the client as the test player, act on Dunes.
        act(alex, "create", tag("name", "Marsh"));
        Faction dunes = data().byName("Dunes"), marsh = data().byName("Marsh");
        CompoundTag info = tag("desc", "Sand people");
        info.m_128379_("openJoin", true);
        // The info action sets both the description and open joining.
        FactionsNetwork.CHANNEL.sendToServer(new FactionsNetwork.Action("info", info));
        assertEquals("Sand people", dunes.description);
        assertTrue(dunes.open);
        CompoundTag rel = tag("id", marsh.id);
        rel.m_128405_("r", Faction.Relation.HOSTILE.ordinal());
        // The relation is sent by ordinal; it must be stored between the two factions, and the
        // other faction's player must be told war was declared.
        FactionsNetwork.CHANNEL.sendToServer(new FactionsNetwork.Action("relation", rel));
        assertEquals(Faction.Relation.HOSTILE, data().between(dunes, marsh));
        assertTrue(alex.messages.get(alex.messages.size() - 1).getString().contains("Dunes has declared war on you"));
        CompoundTag role = tag("parent", "member");
        role.m_128359_("name", "Scout");
        // A role named Scout is stored under the key scout with member as its parent.
        FactionsNetwork.CHANNEL.sendToServer(new FactionsNetwork.Action("role_add", role));
        assertEquals("member", dunes.role("scout").parent);
        // A non-op without the right can't edit another faction's details; a bad flag is dropped.
        act(alex, "join", tag("id", dunes.id));
        act(alex, "info", tag("desc", "mine now"));
        assertEquals("Sand people", dunes.description);
        CompoundTag flag = new CompoundTag();
        // A flag array of 5 pixels is rejected, and the flag keeps its length of 1024.
        flag.m_128385_("px", new int[5]);
        FactionsNetwork.CHANNEL.sendToServer(new FactionsNetwork.Action("flag", flag));
        assertEquals(1024, dunes.flag.length);
        // Inviting a name no one online has is reported back to the test player.
        FactionsNetwork.CHANNEL.sendToServer(new FactionsNetwork.Action("invite", tag("name", "Nobody")));
        assertTrue(dev().messages.get(dev().messages.size() - 1).getString().contains("No player online called that"));
    }

    @Test
    void sm16_flagFromADroppedPngIsSaved() throws Exception {
        TestHost.run("/f create Peaks");
        TestHost.run("/f");
        FactionScreen screen = (FactionScreen) Minecraft.m_91087_().f_91080_;
        Path png = Files.createTempFile("red", ".png");
        // An 8 by 8 image filled with one colour is written as a temporary PNG and handed to the
        // screen as a dropped file; after a tick, Save flag must store that colour, checked at the
        // first flag entry.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, 0xFFFF0000);
        ImageIO.write(img, "png", png.toFile());
        screen.m_7400_(List.of(png));
        TestHost.run("tick 1");
        press("Save flag");
        assertEquals(0xFFFF0000, data().byName("Peaks").flag[0]);
        // A file that isn't a picture leaves the draft as it was.
        screen.m_7400_(List.of(Files.writeString(Files.createTempFile("bad", ".png"), "no")));
        TestHost.run("tick 1");
        press("Save flag");
        assertEquals(0xFFFF0000, data().byName("Peaks").flag[0]);
    }

    @Test
    void sm17_flagBlockTakesThePlacersFaction() {
        TestHost.run("/f create Cliffs");
        BlockPos ground = new BlockPos(300, 64, 300);
        TestHost.level().m_46597_(ground, Blocks.f_50069_.m_49966_());
        ItemStack stack = new ItemStack(Factions68.FLAG_ITEM.get());
        dev().m_21008_(InteractionHand.MAIN_HAND, stack);
        // The flag item is used on the top face of the ground block, and the FlagBlockEntity where
        // it was placed must carry the placer's faction id.
        dev().f_8941_.useItemOn(dev(), TestHost.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        FlagBlockEntity be = (FlagBlockEntity) TestHost.level().m_7702_(ground.m_7494_());
        assertEquals(data().byName("Cliffs").id, be.faction());
    }

    @Test
    void sm18_claimsKeepOutsidersOutAndNameTheLand() {
        ServerPlayer alex = alex();
        w().landClaims = true;
        w().claimProtection = 2;
        act(alex, "create", tag("name", "Ridge"));
        // Chunk 40 covers x 640 to 655, so the second player stands at x 648 inside it to claim
        // it.
        alex.m_6034_(16 * 40 + 8, 64, 8);
        act(alex, "claim", new CompoundTag());
        assertNotNull(data().claimAt(TestHost.level(), new ChunkPos(40, 0)));
        dev().permissionLevel = 0;
        BlockPos pos = new BlockPos(16 * 40 + 3, 64, 3);
        TestHost.level().m_46597_(pos, Blocks.f_50069_.m_49966_());
        dev().m_6034_(16 * 40 + 3, 65, 3);
        // With permission 0 the test player's break attempt in the claim returns false, and the
        // last message names the owning faction.
        assertFalse(dev().f_8941_.m_9280_(pos));
        assertTrue(dev().messages.get(dev().messages.size() - 1).getString().contains("This land belongs to Ridge"));
        List<BlockPos> hit = new ArrayList<>(List.of(pos, new BlockPos(16 * 41 + 1, 64, 1)));
        // The explosion hits one block in claimed chunk 40 and one at x 657 in chunk 41, which is
        // not claimed; after the event only the chunk 41 block is left in the list.
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(TestHost.level(), new Explosion(TestHost.level(), null, 16 * 41, 64, 1, 4), hit, new ArrayList<>()));
        assertEquals(List.of(new BlockPos(16 * 41 + 1, 64, 1)), hit);
        // Walking out of the claim and back in shows where you are.
        TestHost.run("tick 20");
        // x 672 lies in chunk 42, outside the claim, and the tick output must name Wilderness;
        // back at x 643 in chunk 40 it must name Ridge territory.
        dev().m_6034_(16 * 42, 65, 3);
        assertTrue(TestHost.run("tick 20").contains("Wilderness"));
        dev().m_6034_(16 * 40 + 3, 65, 3);
        assertTrue(TestHost.run("tick 20").contains("Ridge territory"));
    }

    @Test
    void sm19_factionMatesCantHurtEachOtherKillsAreCounted() {
        ServerPlayer alex = alex();
        TestHost.run("/f create Bay");
        Faction bay = data().byName("Bay");
        TestHost.run("/f invite Alex");
        act(alex, "join", tag("id", bay.id));
        // With health at 20, a hit of 4 from a faction mate leaves it at 20.
        dev().m_21153_(20);
        dev().m_6469_(TestHost.level().m_269111_().m_269333_(alex), 4);
        assertEquals(20, dev().m_21223_(), 0.01);
        // After the test player leaves Bay and founds Cove, its hit of 4 lowers the second
        // player's health, and a hit of 100 counts one kill for Cove.
        TestHost.run("/f leave");
        TestHost.run("/f create Cove");
        alex.m_21153_(20);
        alex.m_6469_(TestHost.level().m_269111_().m_269333_(dev()), 4);
        assertTrue(alex.m_21223_() < 20);
        alex.m_6469_(TestHost.level().m_269111_().m_269333_(dev()), 100);
        assertEquals(1, data().byName("Cove").kills);
    }

    @Test
    void sm20_premadeFactionsLoginChooserAndNameTags() {
        w().premadeFactions = true;
        w().premadeCount = 3;
        // Posting ServerStartedEvent with premade factions on and a count of 3 must create 3
        // factions and write factions68_premade.json into the world folder; The Settlers must be
        // premade and open.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(Start.server));
        assertEquals(3, data().all().size());
        assertTrue(Files.exists(Start.server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_).resolve("factions68_premade.json")));
        Faction set = data().byName("The Settlers");
        assertTrue(set.premade && set.open);
        // A player without a side is offered the chooser on login.
        dev().getPersistentData().m_128473_("PlayerPersisted");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev()));
        assertInstanceOf(FactionScreen.class, Minecraft.m_91087_().f_91080_);
        TestHost.run("/f join The Settlers");
        // Joining The Settlers puts its tag in front of both the player's display name and tab
        // list name.
        assertEquals("[SET] Dev", dev().m_5446_().getString());
        dev().refreshTabListName();
        assertEquals("[SET] Dev", dev().getTabListDisplayName().getString());
        // With permission 0 and /f off for players, disband is refused as switched off; once /f is
        // allowed, it is refused because the test player is not the leader, and the faction stays.
        dev().permissionLevel = 0;
        assertTrue(TestHost.run("/f disband").contains("is turned off on this server"));
        w().commandsOff.remove("factions");
        String o = TestHost.run("/f disband");
        assertTrue(o.contains("Only the leader can disband"), o);
        assertNotNull(data().byName("The Settlers"));
    }

    @Test
    void sm20_premadeFileWithoutAFactionsListFallsBackToTheBuiltInOnes() throws Exception {
        Path file = Start.server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_).resolve("factions68_premade.json");
        // The current premade file, if any, is kept so the finally block can restore it, or delete
        // the test's copy when there was none.
        String before = Files.exists(file) ? Files.readString(file) : null;
        // The written JSON has no factions list, so ServerStartedEvent with a count of 2 must
        // still create 2 factions from the built-in ones.
        Files.writeString(file, "{ \"_help\": \"edited\" }");
        try {
            w().premadeFactions = true;
            w().premadeCount = 2;
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(Start.server));
            assertEquals(2, data().all().size());
        } finally {
            if (before == null) Files.delete(file);
            else Files.writeString(file, before);
        }
    }
}
