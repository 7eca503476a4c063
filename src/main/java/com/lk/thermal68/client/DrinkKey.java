/*
 * Registers the drink key mapping, default K, and drains all queued presses at the end of each
 * client tick. For each press made with a player and level present and no screen open, it traces
 * from the player out to the game mode's reach, or 4.5 without one, with fluids included. A
 * DrinkPacket goes to the server only if the block hit holds a fluid in the water tag.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.net.DrinkPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import org.lwjgl.glfw.GLFW;

/**
 * The drink key (default K): press it while looking at water within reach to drink from that block
 * (see {@code DrinkPacket}).
 */
public final class DrinkKey {
    public static final KeyMapping KEY = new KeyMapping(
            "key.thermal68.drink", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.redo68");

    private DrinkKey() {
    }

    public static void register(RegisterKeyMappingsEvent e) {
        e.register(KEY);
    }

    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Looping until no click remains consumes every queued press, so none carry into a later
        // tick.
        while (KEY.m_90859_()) {
            // A press made while a screen is open is still consumed here, not kept for later.
            if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null) continue;
            HitResult hit = mc.f_91074_.m_19907_(
                    mc.f_91072_ != null ? mc.f_91072_.m_105286_() : 4.5, 1.0f, true);
            if (hit instanceof BlockHitResult bh && hit.m_6662_() == HitResult.Type.BLOCK
                    && mc.f_91073_.m_6425_(bh.m_82425_()).m_205070_(FluidTags.f_13131_)) {
                ThermalNetwork.CHANNEL.sendToServer(new DrinkPacket(bh.m_82425_()));
            }
        }
    }
}
