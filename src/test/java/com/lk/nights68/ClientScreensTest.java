/*
 * Drives the mod's client screens and events on a booted TestHost: world-creation presets, a
 * scrolling settings panel, the guide book and its creative tab, the F1 and F3 rules a world can
 * set, and the death screen's delayed respawn. Buttons are pressed by their label through
 * Ni.press, and Forge events are posted straight onto the bus rather than coming from real input.
 * Shared state changed here (client config, world settings, the open screen, player health) is put
 * back in finally blocks or through Ni.keeping, because every test boots the same host.
 */
package com.lk.nights68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.nights68.client.GuideScreen68;
import com.lk.nights68.client.PresetScreen;
import com.lk.nights68.client.SectionPanel;
import com.lk.nights68.guide.Guide68;
import com.lk.start.Start;
import com.lk.start.TestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

class ClientScreensTest {

    @Test
    void ni04_aNewWorldStartsFromTheSavedDefaultsAndPresetsEditThem() {
        TestHost.boot();
        // The saved start sub-season is set before the create-world screen opens, so the pending
        // value of 5 shows the screen read the config when it opened; the finally block puts it
        // back to 1.
        NightClientConfig.START_SUB.set(5);
        try {
            Minecraft.m_91087_().m_91152_(new CreateWorldScreen());
            assertEquals(5, WorldSettings.pending.startSub);
            // Presses must follow the chain of screens: a Presets button exists only once the
            // customization screen is open, and Ni.press throws when no button matches the label.
            Ni.press("Extra Customization...");
            Ni.press("Presets...");
            assertInstanceOf(PresetScreen.class, Minecraft.m_91087_().f_91080_);
            Ni.press("Expert");
            assertEquals(4f, WorldSettings.pending.mobRate);
            // saved under a name, changed, loaded back
            Ni.press("Presets...");
            // The name is written into every edit box on the preset screen; Save then stores the
            // current pending settings, with Expert's mob rate of 4, under that name.
            for (GuiEventListener l : Minecraft.m_91087_().f_91080_.m_6702_()) if (l instanceof EditBox b) b.m_94144_("ni04 test");
            Ni.press("Save");
            // Hardcore overwrites the pending mob rate with 2, so the later return to 4 shows that
            // the named preset was loaded and not simply the last pick kept.
            Ni.press("Hardcore");
            assertEquals(2f, WorldSettings.pending.mobRate);
            Ni.press("Presets...");
            Ni.press("Load: ni04 test");
            assertEquals(4f, WorldSettings.pending.mobRate);
            assertTrue(Presets.list().contains("ni04 test"));
            // The named preset is kept in a store that outlasts the screen, so it is deleted here
            // to leave the preset list as it was.
            Presets.delete("ni04 test");
        } finally {
            NightClientConfig.START_SUB.set(1);
            // Setting the screen to null leaves no screen open for the next test.
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @Test
    void ni04_aPresetGivesTheSameSettingsWhateverWasPickedBefore() {
        TestHost.boot();
        try {
            Minecraft.m_91087_().m_91152_(new CreateWorldScreen());
            Ni.press("Extra Customization...");
            Ni.press("Presets...");
            // Master is picked first, so any setting that Zombie Apocalypse failed to write would
            // still hold Master's value; the rates of 1 and the starter kit show it writes each of
            // them.
            Ni.press("Master");
            Ni.press("Presets...");
            Ni.press("Zombie Apocalypse");
            assertEquals(1f, WorldSettings.pending.oreRate);
            assertEquals(1f, WorldSettings.pending.dungeonRate);
            assertEquals(1f, WorldSettings.pending.dwellerRate);
            assertTrue(WorldSettings.pending.starterKit);
            Ni.press("Presets...");
            Ni.press("Hardcore");
            // Hardcore then turns the starter kit off again, so each preset writes the flag
            // instead of only ever switching it on.
            assertFalse(WorldSettings.pending.starterKit);
        } finally {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @Test
    void ni04_aSliderInASettingsPanelFollowsADrag() {
        TestHost.boot();
        // The panel keeps its scroll offset in this one-element array, and the test reads it after
        // the drag.
        int[] scroll = new int[1];
        SectionPanel panel = new SectionPanel(scroll);
        // The anonymous slider exposes its protected value field through value(); the two
        // overridden hooks are empty, so a drag changes nothing but the value.
        var slider = new AbstractSliderButton(0, 0, 150, 20, Component.m_237119_(), 0.0) {
            double value() { return f_93577_; }
            @Override protected void m_5695_() {}
            @Override protected void m_5697_() {}
        };
        List<AbstractWidget> settings = new ArrayList<>();
        settings.add(slider);
        // Three more sliders make the section taller than the 48-pixel panel, so the panel has
        // content to scroll.
        for (int i = 0; i < 3; i++) settings.add(new AbstractSliderButton(0, 0, 150, 20, Component.m_237119_(), 0.0) {
            @Override protected void m_5695_() {}
            @Override protected void m_5697_() {}
        });
        panel.section("Test", settings);
        // A 320 by 48 area puts the scroll bar at the right edge, where the press at x 316 lands.
        panel.fit(new ScreenRectangle(0, 0, 320, 48));
        // the scroll bar is pressed, and let go outside the panel (the panel never hears of it)
        assertTrue(panel.m_6375_(316, 4, 0));
        // The press at (10, 30) must reach the first slider and not carry on the stale scroll-bar
        // grab.
        assertTrue(panel.m_6375_(10, 30, 0));
        panel.m_7979_(100, 30, 0, 90, 0);
        // An offset still at 0 after the drag to x 100 shows the drag went to the slider and did
        // not scroll the panel.
        assertEquals(0, scroll[0]);
        // The expected fraction, 94 / 142.0 (about 0.662), depends on where fit placed the slider
        // inside the 320-wide panel, so changing the panel's margins or widths changes it.
        assertEquals(94 / 142.0, slider.value(), 1e-9);
    }

    @Test
    void ni35_theGuideIsGivenOnceAndOpensOnItsChapters() throws Exception {
        TestHost.boot();
        List<ItemStack> guides = new ArrayList<>();
        // Posting the log-in event is what hands out the guide; the check allows at most one copy,
        // so a repeat log-in must not add a second.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(Start.player));
        for (int i = 0; i < Start.player.m_150109_().m_6643_(); i++)
            if (Start.player.m_150109_().m_8020_(i).m_150930_(Guide68.GUIDE.get())) guides.add(Start.player.m_150109_().m_8020_(i));
        assertTrue(guides.size() <= 1);
        // The given flag is kept under the PlayerPersisted tag of the player's persistent data, so
        // a later log-in finds it and gives no second book.
        assertTrue(Start.player.getPersistentData().m_128469_("PlayerPersisted").m_128471_("guide68Given"));
        TestHost.run("/guide");
        // The tick lets the command's result reach the client before the open screen is checked.
        TestHost.run("tick");
        GuideScreen68 s = assertInstanceOf(GuideScreen68.class, Minecraft.m_91087_().f_91080_);
        // The chapter on show is held in a private field, so it is read by reflection; its
        // toString contains the chapter's name.
        var current = GuideScreen68.class.getDeclaredField("current");
        current.setAccessible(true);
        assertTrue(current.get(s).toString().contains("name=Welcome to 68"));
        // using the book on the client opens it as well
        Minecraft.m_91087_().m_91152_(null);
        // Using a new guide stack in the main hand, with the client's level and player, must open
        // the same screen without any command.
        new ItemStack(Guide68.GUIDE.get()).m_41682_(Minecraft.m_91087_().f_91073_, Minecraft.m_91087_().f_91074_, InteractionHand.MAIN_HAND);
        assertInstanceOf(GuideScreen68.class, Minecraft.m_91087_().f_91080_);
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void ni36_theFourTabsAreRegisteredAndTheGuideJoinsTheToolsTab() {
        TestHost.boot();
        // The creative-tab registry is found through the root registry by name, and each of the
        // four tabs must exist under the nights68 namespace.
        var tabs = BuiltInRegistries.REGISTRY.m_7745_(new ResourceLocation("minecraft", "creative_mode_tab"));
        for (String t : new String[]{"gear", "infected", "building", "food"})
            assertNotNull(tabs.m_7745_(new ResourceLocation("nights68", t)), t);
        BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(null, CreativeModeTabs.f_256869_);
        // The contents event is posted only on the mod's own event bus, where its tab listener is
        // registered, and the guide must turn up among the entries for the tab the test name calls
        // the tools tab.
        ModList.get().getMods().stream().filter(m -> m.getModId().equals("nights68")).findFirst().get().getEventBus().post(e);
        boolean guide = false;
        for (var en : e.getEntries()) guide |= en.getKey().m_150930_(Guide68.GUIDE.get());
        assertTrue(guide);
    }

    @Test
    void ni40_f1AndTheF3ScreenFollowTheWorldsSettings() {
        TestHost.boot();
        Ni.keeping(() -> {
            TestHost.run("/68world allowF1 false");
            // This flag is the one that hides the GUI; with allowF1 false, the next tick must
            // clear it.
            Minecraft.m_91087_().f_91066_.f_92062_ = true;
            TestHost.run("tick");
            assertFalse(Minecraft.m_91087_().f_91066_.f_92062_);
            // The day number comes from the client level's time as floor(time / 24000) + 1, so a
            // time of 30000 gives day 2; floorDiv keeps negative times rounding down.
            long day = Math.floorDiv(Minecraft.m_91087_().f_91073_.m_46468_(), 24000L) + 1;
            // The second line carries a made-up day count of 99, which the listener must replace
            // with the world's real day while keeping the day time of 123.
            var left = new ArrayList<>(List.of("Local time", "Day time 123 (Day 99)"));
            MinecraftForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(left, new ArrayList<>()));
            assertEquals("Day time 123 (Day " + day + ")", left.get(1));
            TestHost.run("/68world debugScreen false");
            MinecraftForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(left, new ArrayList<>()));
            // With the debug screen off, the listener clears the left-hand list completely.
            assertTrue(left.isEmpty());
        });
        // with F1 allowed again the hidden GUI stays hidden
        Minecraft.m_91087_().f_91066_.f_92062_ = true;
        TestHost.run("tick");
        assertTrue(Minecraft.m_91087_().f_91066_.f_92062_);
        Minecraft.m_91087_().f_91066_.f_92062_ = false;
    }

    @Test
    void ni28_theRespawnButtonWaitsThreeSecondsThenChargesAndRespawns() throws Exception {
        TestHost.boot();
        Minecraft mc = Minecraft.m_91087_();
        // Health is set to zero on both the server player and the client player, so both sides see
        // a dead player.
        Start.player.m_21153_(0f);
        mc.f_91074_.m_21153_(0f);
        try {
            // The three-second lock runs from the moment the screen opens, so the time is taken
            // just before it opens.
            long opened = System.currentTimeMillis();
            mc.m_91152_(new DeathScreen(Component.m_237113_("ni28"), false));
            // The respawn button is taken to be the screen's first child.
            Button b = (Button) mc.f_91080_.m_6702_().get(0);
            // One frame is a posted render-pre event, which is where the lock is checked and the
            // button's active state is updated.
            Runnable frame = () -> MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(mc.f_91080_, new GuiGraphics(), 0, 0, 0));
            // The field of view is read by posting a compute event with a base of 70 and taking
            // whatever the listeners leave in it.
            java.util.function.DoubleSupplier fov = () -> {
                ViewportEvent.ComputeFov e = new ViewportEvent.ComputeFov(null, 0, 70, true);
                MinecraftForge.EVENT_BUS.post(e);
                return e.getFOV();
            };
            // The click point is the centre of the button: its left edge plus half its width, and
            // its top edge plus half its height.
            double x = b.m_252754_() + b.m_5711_() / 2.0, y = b.m_252907_() + b.m_93694_() / 2.0, before = fov.getAsDouble();
            // locked: the button is grey and a click starts nothing
            frame.run();
            assertFalse(b.f_93623_);
            mc.click(x, y, 0);
            // Sleeps until 3050 ms after opening, 50 ms past the lock, clamped at zero if that
            // moment has already passed; an unchanged field of view afterwards shows the earlier
            // click started no charge.
            Thread.sleep(Math.max(0, opened + 3050 - System.currentTimeMillis()));
            assertEquals(before, fov.getAsDouble());
            frame.run();
            assertTrue(b.f_93623_);
            mc.click(x, y, 0);
            long charged = System.currentTimeMillis();
            // One second into the charge the player must still be dead, and the view must have
            // narrowed by more than 5 degrees.
            Thread.sleep(1000);
            TestHost.run("tick");
            assertFalse(Start.player.m_6084_(), "no respawn before the screen is black");
            assertTrue(fov.getAsDouble() < before - 5, "the view narrows while charging");
            // Waiting until 2050 ms after the click passes the end of the charge; the next tick
            // must respawn the player at full health and close the screen.
            Thread.sleep(Math.max(0, charged + 2050 - System.currentTimeMillis()));
            TestHost.run("tick");
            assertTrue(Start.player.m_6084_());
            assertEquals(Start.player.m_21233_(), Start.player.m_21223_());
            assertEquals(null, mc.f_91080_);
        } finally {
            mc.m_91152_(null);
            // Health is restored on both players so later tests start alive.
            Start.player.m_21153_(Start.player.m_21233_());
            mc.f_91074_.m_21153_(mc.f_91074_.m_21233_());
        }
    }
}
