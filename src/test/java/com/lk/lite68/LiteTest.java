/*
 * Drives lite mode from the client side by flipping fields of the static Lite.S or pressing screen
 * buttons by their visible text, then checking game options, sound mod configs, render and sound
 * events, the texture pack, weather and the Embeddium option page. All tests share one booted host
 * and one Lite.S, so lightsOff puts everything back after each test. Without that reset, a test
 * that turned lite mode on would leak into the next one. A relabelled button fails here with "no
 * button" rather than silently clicking something else.
 */
package com.lk.lite68;

import static org.junit.jupiter.api.Assertions.*;

import com.lk.start.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import me.jellysquid.mods.sodium.client.gui.options.control.TickBoxControl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.loading.FMLPaths;
import org.embeddedt.embeddium.api.OptionGUIConstructionEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** lite68 on the stand-in client, started by nights68's client. */
class LiteTest {
    static Minecraft mc() { return Minecraft.m_91087_(); }

    /**
     * Scrolls the current screen up to 20 times until a widget with exactly this text exists. It
     * then clicks one pixel inside the first matching widget whose f_93623_ flag is set. A
     * matching widget without that flag is passed over, and if no clickable match is found the
     * test fails.
     */
    static void press(String label) {
        for (int i = 0; i < 20 && !shown(label); i++) mc().f_91080_.m_6050_(0, 0, -1); // scroll down to it
        for (var w : mc().f_91080_.m_6702_())
            if (w instanceof AbstractWidget b && b.f_93623_ && b.m_6035_().getString().equals(label)) {
                mc().click(b.m_252754_() + 1, b.m_252907_() + 1, 0);
                return;
            }
        fail("no button " + label);
    }

    /**
     * Unlike press, this ignores the f_93623_ flag, so the scroll loop stops as soon as the text
     * appears, even when that widget can't be clicked.
     */
    static boolean shown(String label) {
        return mc().f_91080_.m_6702_().stream().anyMatch(w -> w instanceof AbstractWidget b && b.m_6035_().getString().equals(label));
    }

    /**
     * Resolves a file in the Forge config directory; the tests read 68lite.json through it to see
     * what Lite wrote to disk.
     */
    static Path config(String name) { return FMLPaths.CONFIGDIR.get().resolve(name); }

    @BeforeEach
    void boot() { TestHost.boot(); }

    /**
     * Order matters here. The settings are reset first, so LiteTextures.sync sees lite mode off
     * and drops the pack, as at the end of sm29. Restore runs only while one is pending, because
     * sm27 already uses it up. The tick lets tick-driven effects such as the weather in sm30
     * settle before the screen is cleared.
     */
    @AfterEach
    void lightsOff() {
        Lite.S = new Lite.Settings();
        if (Knobs.hasRestore()) Knobs.restore();
        LiteTextures.sync();
        TestHost.run("tick 1");
        mc().m_91152_(null);
    }

    @Test
    void sm26_settingsScreenFromTheOptions() throws Exception {
        mc().m_91152_(new OptionsScreen(null, mc().f_91066_));
        press("68 Lite Mode...");
        assertInstanceOf(LiteScreen.class, mc().f_91080_);
        press("OFF"); // the master switch, first row
        assertTrue(Lite.on());
        // Turning the master switch on is saved to disk at once, before Done is pressed.
        assertTrue(Files.readString(config("68lite.json")).contains("\"enabled\": true"));
        press("Use Laptop");
        // The Laptop preset sets both the preset name and a frame cap of 60.
        assertEquals("Laptop", Lite.S.preset);
        assertEquals(60, Lite.S.maxFps);
        press("Done"); // pending edits are applied and saved
        assertTrue(Files.readString(config("68lite.json")).contains("\"preset\": \"Laptop\""));
        assertInstanceOf(OptionsScreen.class, mc().f_91080_);
        // A broken file falls back to the defaults.
        Files.writeString(config("68lite.json"), "{ not json");
        Lite.load();
        assertFalse(Lite.on());
    }

    @Test
    void sm27_knobsApplyAndRestore() {
        // Render distance starts at 12, so the report line below can show the 12 → 6 change that
        // lite mode makes.
        var rd = mc().f_91066_.m_231984_();
        rd.m_231514_(12);
        var sound = com.sonicether.soundphysics.SoundPhysicsMod.CONFIG;
        var ambient = team.creative.ambientsounds.AmbientSounds.CONFIG;
        var steps = eu.ha3.presencefootsteps.PresenceFootsteps.getInstance().config;
        // Set before switching on, so the ambient sounds volume goes to 0 along with the other
        // knobs.
        Lite.S.ambientSoundsOff = true;
        mc().m_91152_(new LiteScreen(null));
        press("OFF");
        assertEquals(6, rd.m_231551_());
        assertEquals(12, sound.environmentEvaluationRayCount.get());
        assertEquals(48F, sound.maxSoundProcessingDistance.get());
        assertFalse(sound.updateMovingSounds.get());
        assertTrue(sound.enabled.get());
        assertEquals(0.0, ambient.volume);
        assertEquals(4, steps.maxSteppingEntities);
        assertEquals(70, steps.volume);
        assertTrue(Knobs.hasRestore());
        // REPORT groups lines by mod name, each in the form "name: old → new".
        assertTrue(Knobs.REPORT.get("Minecraft").stream().anyMatch(s -> s.equals("Render distance: 12 → 6")));
        // Restore turns lite mode off and puts back the values the mods held before: 12, 32, 256,
        // true, 1.0 and 50. It also clears the pending restore.
        press("Restore");
        assertFalse(Lite.on());
        assertEquals(12, rd.m_231551_());
        assertEquals(32, sound.environmentEvaluationRayCount.get());
        assertEquals(256F, sound.maxSoundProcessingDistance.get());
        assertTrue(sound.updateMovingSounds.get());
        assertEquals(1.0, ambient.volume);
        assertEquals(50, steps.maxSteppingEntities);
        assertFalse(Knobs.hasRestore());
    }

    @Test
    void sm28_farMobsAndNameTagsAreSkipped() {
        Lite.S.enabled = true;
        Zombie near = new Zombie(EntityType.f_20501_, mc().f_91073_), far = new Zombie(EntityType.f_20501_, mc().f_91073_);
        var me = mc().f_91074_;
        near.m_6034_(me.m_20185_() + 5, me.m_20186_(), me.m_20189_());
        far.m_6034_(me.m_20185_() + 100, me.m_20186_(), me.m_20189_());
        var ctx = new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(mc().m_91290_(), mc().m_91291_(), mc().m_91289_(), mc().m_91290_().m_234586_(), mc().m_91098_(), mc().m_167973_(), mc().f_91062_);
        // A minimal renderer, needed only so the events can be built. Its model is null and its
        // texture lookup returns null, since nothing is drawn.
        var renderer = new net.minecraft.client.renderer.entity.LivingEntityRenderer<Zombie, net.minecraft.client.model.EntityModel<Zombie>>(ctx, null, 0.5f) {
            @Override
            public ResourceLocation m_5478_(Zombie z) { return null; }
        };
        // EVENT_BUS.post returns true when a listener cancelled the event. The zombie 5 blocks
        // away is drawn, while the one 100 blocks away is skipped.
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(near, renderer, 0, null, null, 0)));
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(far, renderer, 0, null, null, 0)));
        // The far zombie's name tag is refused through the event result, not by cancelling.
        var tag = new RenderNameTagEvent(far, Component.m_237113_("far"), null, null, null, 0, 0);
        MinecraftForge.EVENT_BUS.post(tag);
        assertEquals(Event.Result.DENY, tag.getResult());
        Lite.S.enabled = false;
        // With lite mode off, even the far zombie is drawn.
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(far, renderer, 0, null, null, 0)));
    }

    @Test
    void sm29_simplifiedTexturePackIsBuiltAndSelected() throws Exception {
        Lite.S.enabled = true;
        // QUARTER picks the reduced texture pack that Apply builds.
        Lite.S.textures = "QUARTER";
        mc().m_91152_(new LiteScreen(null));
        press("Apply");
        // The pack is built in the background, so the test polls up to 200 times at 10 ms each,
        // about 2 seconds, before checking.
        for (int i = 0; i < 200 && LiteTextures.busy(); i++) Thread.sleep(10);
        // A .lite marker file inside 68lite_textures shows the build finished.
        assertTrue(Files.exists(mc().m_245161_().resolve("68lite_textures/.lite")));
        assertTrue(mc().m_91099_().m_10523_().contains(LiteTextures.ID));
        Lite.S.enabled = false;
        // sync with lite mode off takes the pack out of the selected list again.
        LiteTextures.sync();
        assertFalse(mc().m_91099_().m_10523_().contains(LiteTextures.ID));
    }

    @Test
    void sm30_weatherIsHiddenAndMuted() {
        var level = mc().f_91073_;
        // Weather is set up at 0.8 before lite mode starts, so hiding it can be seen as 0 and then
        // as 0.8 again.
        level.m_6106_().m_5565_(true);
        level.m_46734_(0.8f);
        Lite.S.enabled = true;
        Lite.S.weatherOff = true;
        TestHost.run("tick 1");
        assertEquals(0, level.m_46722_(1), 0.001);
        // A rain sound is muted by setting the event's sound to null, while the bell shows other
        // sounds pass untouched.
        var rain = new PlaySoundEvent(null, SimpleSoundInstance.m_119755_(SoundEvent.m_262824_(new ResourceLocation("weather.rain")), 1, 1));
        MinecraftForge.EVENT_BUS.post(rain);
        assertNull(rain.getSound());
        var bell = new PlaySoundEvent(null, SimpleSoundInstance.m_119755_(SoundEvent.m_262824_(new ResourceLocation("block.bell.use")), 1, 1));
        MinecraftForge.EVENT_BUS.post(bell);
        assertNotNull(bell.getSound());
        Lite.S.weatherOff = false;
        TestHost.run("tick 1");
        assertEquals(0.8f, level.m_46722_(1), 0.001);
        // Undoes the change made at the start, so later tests don't begin with it.
        level.m_6106_().m_5565_(false);
    }

    @Test
    @SuppressWarnings("unchecked")
    void sm31_embeddiumPageOfTickBoxes() {
        var event = new OptionGUIConstructionEvent();
        OptionGUIConstructionEvent.BUS.post(event);
        OptionPage page = event.getPages().stream().filter(p -> p.getName().getString().equals("68 Lite")).findFirst().orElseThrow();
        var options = page.getGroups().get(0).getOptions();
        assertEquals(6, options.size());
        assertTrue(options.stream().allMatch(o -> o.getControl() instanceof TickBoxControl));
        // The cast is unchecked because the group's options are typed loosely.
        var weather = (OptionImpl<Object, Boolean>) options.stream().filter(o -> o.getName().getString().equals("No weather at all")).findFirst().orElseThrow();
        weather.setValue(true);
        assertTrue(Lite.S.weatherOff);
    }

    @Test
    void sm32_valuesOtherPartsRead() {
        assertEquals(1.0, Lite.gore());
        assertEquals(2500, Lite.wireDistanceSq(2500));
        Lite.S.enabled = true;
        assertEquals(0.35, Lite.gore(), 1e-9);
        assertEquals(1024, Lite.wireDistanceSq(2500));
        assertEquals(900, Lite.wireDistanceSq(900));
    }
}
