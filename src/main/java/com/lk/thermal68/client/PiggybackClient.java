/*
 * Handles the client side of piggyback carrying. A key mapping sends a PiggyPacket to the server
 * on each press. A render hook hides the partner in first person so they do not block the view.
 * pose() rewrites limb rotations on a humanoid model for whoever is riding or carrying.
 * Piggyback.onBack and Piggyback.rider decide who holds which role. register() must run during mod
 * setup, because the key is only added when the mod bus fires RegisterKeyMappingsEvent.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.carry.Piggyback;
import com.lk.thermal68.net.PiggyPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.lwjgl.glfw.GLFW;

public final class PiggybackClient {
    private PiggybackClient() {}

    /**
     * Defaults to J, is active only in game, and is filed under the "key.categories.redo68"
     * category.
     */
    public static final KeyMapping KEY = new KeyMapping(
            "key.thermal68.piggyback", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.redo68");

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(PiggybackClient::tick);
        MinecraftForge.EVENT_BUS.addListener(PiggybackClient::hide);
        // Key mappings are registered through the mod event bus, while the tick and render
        // listeners go on the Forge bus.
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener((RegisterKeyMappingsEvent e) -> e.register(KEY));
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // The loop runs until the mapping reports no more presses, so every press in a tick sends
        // its own packet.
        while (KEY.m_90859_()) {
            // A press made while there is no local player or while f_91080_ is set is still
            // consumed, but nothing is sent.
            if (mc.f_91074_ != null && mc.f_91080_ == null) {
                // The packet carries a boolean read from the local player at the moment of the
                // press.
                ThermalNetwork.CHANNEL.sendToServer(new PiggyPacket(mc.f_91074_.m_6144_()));
            }
        }
    }

    /** in first person, hide the player you ride on or carry so they don't block the view */
    private static void hide(RenderPlayerEvent.Pre e) {
        Minecraft mc = Minecraft.m_91087_();
        Player me = mc.f_91074_;
        // Only the view where the camera entity is the local player itself is affected; other
        // cameras render partners normally.
        if (me == null || !mc.f_91066_.m_92176_().m_90612_() || mc.m_91288_() != me) return;
        Player them = e.getEntity();
        // The local player's own render is never cancelled here.
        if (them == me) return;
        if (them.m_20202_() == me || me.m_20202_() == them) e.setCanceled(true);
    }

    /** poses for the rider and the carrier of a piggyback */
    public static void pose(HumanoidModel<?> m, LivingEntity e) {
        // Non-player entities keep whatever pose the model already has.
        if (!(e instanceof Player me)) return;

        // you are riding them: arms reach forward over their shoulders, legs wrap around
        if (me.m_20202_() instanceof Player carrier
                && Piggyback.onBack(carrier, me)) {
            // Mirrored rotations, with each arm and leg pair sharing x and flipping the sign of y
            // and z, keep the rider's pose symmetric.
            m.f_102811_.f_104203_ = -1.30f; m.f_102811_.f_104204_ = -0.38f; m.f_102811_.f_104205_ = 0f;
            m.f_102812_.f_104203_ = -1.30f; m.f_102812_.f_104204_ = 0.38f; m.f_102812_.f_104205_ = 0f;
            m.f_102813_.f_104203_ = -1.05f; m.f_102813_.f_104204_ = 0.5f; m.f_102813_.f_104205_ = 0.08f;
            m.f_102814_.f_104203_ = -1.05f; m.f_102814_.f_104204_ = -0.5f; m.f_102814_.f_104205_ = -0.08f;
            return;
        }

        // you are carrying someone: arms reach back to hold the rider
        if (me.m_20197_().isEmpty() || me.m_6117_() || m.f_102608_ > 0
                || me.m_6069_() || me.m_21255_()) return;
        // A passenger alone is not enough; it must be a player whom onBack confirms is on this
        // player's back.
        Player rider = Piggyback.rider(me);
        if (rider == null || !Piggyback.onBack(me, rider)) return;

        m.f_102811_.f_104203_ = 0.55f; m.f_102811_.f_104204_ = 0f; m.f_102811_.f_104205_ = 0.22f;
        m.f_102812_.f_104203_ = 0.55f; m.f_102812_.f_104204_ = 0f; m.f_102812_.f_104205_ = -0.22f;
    }
}
