/*
 * Exercises the mod's client side in a booted host. It covers wire sync from server to client, and
 * the device, terminal and slot-device screens whose buttons send actions back to the server. It
 * also covers the guide book, sound volume reached through the options screen, and the tooltip,
 * item-colour and item-decoration handlers. Each test drives the real client singleton by holding
 * items, clicking blocks and pressing widgets by label. It then reads the result on the server's
 * block entities or in what the client handlers registered. World and player are shared across
 * tests, so each test uses its own coordinates and puts back held items and volume it changed.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.client.ClientAccess;
import com.lk.electrical68.client.E68ClientConfig;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.registry.ModRegistry;
import com.lk.electrical68.screen.DeviceScreen;
import com.lk.electrical68.screen.ElectricsScreen;
import com.lk.electrical68.screen.GuideScreen;
import com.lk.electrical68.screen.TerminalScreen;
import com.lk.start.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-6, elB-12 to elB-14: packets, client screens, sounds, tooltips, the guide. */
class ClientTest {
    /**
     * Runs once for the class; every test below assumes a running server, client and player.
     */
    @BeforeAll
    static void boot() { TestHost.boot(); }

    /**
     * Clears the client's screen after each test so the next one starts with no screen open to
     * catch its presses.
     */
    @AfterEach
    void close() { Minecraft.m_91087_().m_91152_(null); }

    @Test
    void elB6_wiresMirrorToTheClientAndTheDeviceScreenSendsItsActions() {
        // Generator and lamp sit three blocks apart along x, at spots no other test in this class
        // uses.
        BlockPos g = new BlockPos(800, 64, 800), l = new BlockPos(803, 64, 800);
        device(DeviceType.TEST_GENERATOR, g);
        DeviceBlockEntity lamp = device(DeviceType.CAGE_LAMP, l);
        // The count is taken before wiring, so the check below holds however many wires earlier
        // tests left mirrored on the client.
        int before = ClientAccess.WIRES.size();
        wire(g, 0, l, 0);
        assertEquals(before + 1, ClientAccess.WIRES.size(), "WireDelta reached the client");
        // The player's hand is empty and the spot is two blocks along z from the lamp, so the
        // click opens the lamp's screen rather than using an item.
        hold(l.m_7918_(0, 0, 2), ItemStack.f_41583_);
        useOn(l, Direction.UP);
        DeviceScreen screen = assertInstanceOf(DeviceScreen.class, screen());
        // The first EditBox among the screen's widgets is taken as the name field; orElseThrow
        // fails the test if the screen has none.
        EditBox name = (EditBox) screen.m_6702_().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        name.m_94144_("Porch");
        // The name is read back from the server-side block entity, not the box, so the check
        // proves the press reached the server.
        press("Rename");
        assertEquals("Porch", lamp.getCustomName(), "the ActionPacket renamed it on the server");
    }

    @Test
    void elB14_terminalScreenSendsItsActions() {
        BlockPos t = new BlockPos(810, 64, 800);
        device(DeviceType.GRID_TERMINAL, t);
        hold(t.m_7918_(0, 0, 2), ItemStack.f_41583_);
        useOn(t, Direction.UP);
        assertInstanceOf(TerminalScreen.class, screen());
        // This first Trust press has an untouched name box; only the later press, after an unknown
        // name is typed, is checked.
        press("Trust");
        EditBox name = (EditBox) screen().m_6702_().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        name.m_94144_("Nobody");
        // The mark is taken just before the second press, so said(m) holds only what followed it.
        int m = mark();
        press("Trust");
        assertTrue(said(m).contains("msg.electrical68.player_unknown"), said(m));
        // A generator's menu on the client finds its block entity: the On/Off button.
        BlockPos g = new BlockPos(815, 64, 800);
        // A small generator is a slot device; the cast gives access to the config flag read at the
        // end.
        com.lk.electrical68.device.SlotDeviceBlockEntity gen = (com.lk.electrical68.device.SlotDeviceBlockEntity) device(DeviceType.SMALL_GENERATOR, g);
        hold(g.m_7918_(0, 0, 2), ItemStack.f_41583_);
        useOn(g, Direction.UP);
        assertInstanceOf(com.lk.electrical68.screen.SlotDeviceScreen.class, screen());
        press("On");
        // cfgBool falls back to true when "on" is unset, so false can only come from the toggle
        // the On press sent.
        assertFalse(gen.cfgBool("on", true), "gen:toggle switched it off on the server");
    }

    @Test
    void usingTheGuideBookOpensTheGuideOnTheClient() {
        ItemStack book = stack(ModRegistry.GUIDEBOOK.get());
        hold(new BlockPos(820, 64, 800), book);
        // The book also goes into the client player's main hand, since the use below runs on the
        // client player.
        Minecraft.m_91087_().f_91074_.m_21008_(InteractionHand.MAIN_HAND, book.m_41777_());
        // Fires the item use from the client's game mode with the client player and main hand, and
        // the guide screen must open from it.
        Minecraft.m_91087_().f_91072_.m_233721_(Minecraft.m_91087_().f_91074_, InteractionHand.MAIN_HAND);
        GuideScreen guide = assertInstanceOf(GuideScreen.class, screen());
        // One chapter button from the shipped guide, then Settings, < and >.
        assertEquals(4, guide.m_6702_().size());
        press("Settings");
        assertInstanceOf(ElectricsScreen.class, screen());
        // Both the client hand and the server hand are emptied so later tests start holding
        // nothing.
        Minecraft.m_91087_().f_91074_.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        hold(new BlockPos(820, 64, 800), ItemStack.f_41583_);
    }

    @Test
    void elB12_electricsSoundsScaleByTheClientVolumeAndTheOptionsScreenLeadsThere() {
        // The vanilla options screen is opened with no parent, and the mod's button must be
        // reachable from it.
        Minecraft.m_91087_().m_91152_(new OptionsScreen(null, Minecraft.m_91087_().f_91066_));
        press("\u26A1 Electrics");
        assertInstanceOf(ElectricsScreen.class, screen());
        press("Electrical sounds");
        // The press lands on the slider's centre, which the check expects to read as half volume.
        assertEquals(0.5f, E68ClientConfig.volume(), 1e-6, "the slider's middle");
        try {
            var sounds = Minecraft.m_91087_().m_91106_();
            // The relay sound is requested at volume 0.8; the expected 0.4 is 0.8 scaled by the
            // 0.5 client volume set above.
            sounds.m_120367_(SimpleSoundInstance.m_119755_(ModRegistry.SND_RELAY.get(), 1f, 0.8f));
            // played is the sound manager's record of played instances; the last entry is the one
            // just played.
            assertEquals(0.4f, sounds.played.get(sounds.played.size() - 1).m_7769_(), 1e-6);
        } finally {
            // Restored in finally, so a failed check doesn't leave later tests with the lowered
            // volume.
            E68ClientConfig.setVolume(100);
        }
    }

    @Test
    void elB13_foreignBatteriesShowTheirCharge() {
        List<Component> lines = new ArrayList<>();
        // The walkie-talkie is the foreign battery item; setting its charge must produce a tooltip
        // line containing 15%.
        ItemStack walkie = stack(walkie());
        com.lk.electrical68.item.Chargeables.setCharge(walkie, 15);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(walkie, dev(), lines, TooltipFlag.f_256752_));
        assertTrue(lines.stream().anyMatch(c -> c.getString().contains("15%")), lines.toString());
        lines.clear();
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack(ModRegistry.GUIDEBOOK.get()), dev(), lines, TooltipFlag.f_256752_));
        // The guide book carries no charge, so the handler must add no line at all.
        assertTrue(lines.isEmpty());
    }

    @Test
    void elB13_wiresAreTintedAndForeignBatteriesGetAChargeBar() {
        // Colour and decoration registration go to the mod's own event bus, found here through the
        // mod list by mod id, not to the Forge bus.
        var bus = net.minecraftforge.fml.ModList.get().getMods().stream().filter(c -> c.getModId().equals("electrical68")).findFirst().orElseThrow().getEventBus();
        java.util.Map<net.minecraft.world.level.ItemLike, net.minecraft.client.color.item.ItemColor> tints = new java.util.HashMap<>();
        // This event subclass records each tint per item instead of installing it, so the test can
        // call the colour functions directly.
        bus.post(new net.minecraftforge.client.event.RegisterColorHandlersEvent.Item() {
            @Override public void register(net.minecraft.client.color.item.ItemColor color, net.minecraft.world.level.ItemLike... items) {
                for (var i : items) tints.put(i, color);
            }
        });
        ItemStack red = stack(ModRegistry.wire(net.minecraft.world.item.DyeColor.RED.m_41060_(), false));
        // Layer 0 must come back as 0xffffffff, untinted; only layer 1 takes the wire's dye
        // colour.
        assertEquals(0xffffffff, tints.get(red.m_41720_()).m_92671_(red, 0));
        assertNotEquals(0xffffffff, tints.get(red.m_41720_()).m_92671_(red, 1), "layer 1 takes the wire's colour");
        java.util.Set<net.minecraft.world.level.ItemLike> barred = new java.util.HashSet<>();
        // Called for its side effect: it registers the walkie item if absent, so it exists before
        // the decoration event fires.
        walkie();
        // Same pattern as the tints: each item given a decorator is collected, and the walkie must
        // be among them.
        bus.post(new net.minecraftforge.client.event.RegisterItemDecorationsEvent() {
            @Override public void register(net.minecraft.world.level.ItemLike item, net.minecraftforge.client.IItemDecorator deco) { barred.add(item); }
        });
        assertTrue(barred.contains(walkie()));
    }
}
