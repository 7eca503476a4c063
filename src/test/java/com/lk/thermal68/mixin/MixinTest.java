/*
 * Checks the mixin config against the mixin source folder and drives two injury features end to
 * end through the test host. configured() reads the bundled mixin JSON. Each test turns the
 * extraInjuries world rule on, pushes injury state to the client through ThermalNetwork and checks
 * what InjuryClient returns. It then sends an empty or zeroed packet and turns the rule off again,
 * so later tests start clean.
 */
package com.lk.thermal68.mixin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.start.TestHost;
import com.lk.thermal68.client.InjuryClient;
import com.lk.thermal68.net.InjuryPacket;
import com.lk.thermal68.net.ThermalNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class MixinTest {
    /**
     * Resolved once when the class loads, and stays null if the host has no player at that moment;
     * every client-side step below depends on it.
     */
    static final Minecraft MC = TestHost.player() == null ? null : Minecraft.m_91087_();

    /** The mixins the config names, common and client. */
    static List<String> configured() throws Exception {
        JsonObject json = JsonParser.parseString(new String(MixinTest.class.getResourceAsStream("/thermal68.mixins.json").readAllBytes())).getAsJsonObject();
        List<String> out = new ArrayList<>();
        // The common list comes first and the client list after it, with duplicates kept; both
        // arrays must exist in the JSON or forEach is called on null.
        for (String side : new String[]{"mixins", "client"}) json.getAsJsonArray(side).forEach(e -> out.add(e.getAsString()));
        return out;
    }

    @Test
    void thB39_theHealthDollPaintsYourOwnBurnsAndThePainPatchesAreNamed() throws Exception {
        assertTrue(configured().containsAll(List.of("CprMixin", "PackMixin", "PainRecoveryMixin", "PlayerHealthDataMixin",
                "PvpHitboxMixin", "ConsciousnessVignetteMixin", "LimbBorderMixin", "MoodleShakeMixin", "PainSoundMuffleMixin")));
        TestHost.run("/68world extraInjuries true");
        CompoundTag self = new CompoundTag(), burn = new CompoundTag();
        // Only LEFT_ARM gets a burn, here 80, so RIGHT_ARM serves as the untouched control in the
        // asserts below.
        burn.m_128350_("LEFT_ARM", 80);
        self.m_128365_("burn", burn);
        ThermalNetwork.to(TestHost.player(), InjuryPacket.self(self));
        var screen = new net.adinvas.prototype_pain.client.gui.HealthScreen(MC.f_91074_);
        MC.m_91152_(screen);
        // The pre-render event for the open health screen is posted before any colour is read;
        // once the screen is closed, LEFT_ARM must come back as the plain white passed in.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, new net.minecraft.client.gui.GuiGraphics(), 0, 0, 0));
        assertArrayEquals(new float[]{1f, 0.42f, 0.05f}, InjuryClient.borderColour("LEFT_ARM", 1, 1, 1), 0.001f);
        assertArrayEquals(new float[]{1f, 1f, 1f}, InjuryClient.borderColour("RIGHT_ARM", 1, 1, 1), 0.001f);
        MC.m_91152_(null);
        assertArrayEquals(new float[]{1f, 1f, 1f}, InjuryClient.borderColour("LEFT_ARM", 1, 1, 1), 0.001f, "screen closed");
        ThermalNetwork.to(TestHost.player(), InjuryPacket.self(new CompoundTag()));
        TestHost.run("/68world extraInjuries false");
    }

    @Test
    void thB40_everyMixinIsConfiguredAndTheInjuryPoseLaysAFallenPlayerDown() throws Exception {
        List<String> all = new ArrayList<>();
        // The path is relative to the working directory, so the test must run from the project
        // root; every file in the folder counts, and the two sorted lists must match in both
        // directions.
        for (File f : new File("src/main/java/com/lk/thermal68/mixin").listFiles()) all.add(f.getName().replace(".java", ""));
        assertEquals(all.stream().sorted().toList(), configured().stream().sorted().toList());
        TestHost.run("/68world extraInjuries true");
        var p = TestHost.player();
        // Pose state is sent as an anim packet for the player's own entity id with six zeroed
        // values; the same call with zeros further down clears it.
        ThermalNetwork.to(p, InjuryPacket.anim(p.m_19879_(), new int[6], 2, 40));
        HumanoidModel<?> model = new HumanoidModel<>(new ModelPart(List.of(), new HashMap<>()));
        InjuryClient.pose(model, MC.f_91074_, 0, 0, 0);
        assertEquals(1.15f, model.f_102811_.f_104205_, 0.05f, "arms spread on the ground");
        ThermalNetwork.to(p, InjuryPacket.anim(p.m_19879_(), new int[6], 0, 0));
        TestHost.run("/68world extraInjuries false");
    }
}
