package com.lk.thermal68.client;

import com.lk.thermal68.net.CrawlPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import org.lwjgl.glfw.GLFW;

/**
 * The crawl toggle (default Z): a sustained horizontal posture, for under low ceilings.
 */
public final class CrawlKey {
    public static final KeyMapping KEY = new KeyMapping(
            "key.thermal68.crawl", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.redo68");

    /**
     * Entity ids of players the server reports as crawling. The set is cleared when no world is
     * loaded.
     */
    private static final Set<Integer> CRAWLING = new HashSet<>();

    private CrawlKey() {
    }

    public static void register(RegisterKeyMappingsEvent e) {
        e.register(KEY);
    }

    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Drains every queued press. Each press asks the server with true, and the pose only
        // changes once its broadcast reaches receive.
        while (KEY.m_90859_()) {
            // Presses made while a screen is open are consumed and dropped.
            if (mc.f_91074_ != null && mc.f_91080_ == null) {
                ThermalNetwork.CHANNEL.sendToServer(new CrawlPacket(mc.f_91074_.m_19879_(), true));
            }
        }
        // Keep everyone we know is crawling held flat: anything reverting the pose is undone here,
        // every tick.
        if (mc.f_91073_ == null) {
            CRAWLING.clear();
            return;
        }
        for (int id : CRAWLING) {
            // Unloaded ids are skipped but kept, so the pose is applied once that player appears.
            if (!(mc.f_91073_.m_6815_(id) instanceof Player p)) continue;
            if (p.getForcedPose() != Pose.SWIMMING) p.setForcedPose(Pose.SWIMMING);
        }
    }

    /** Server broadcast: {@code entity} (a player id — us or anyone) starts or stops crawling. */
    public static void receive(int entity, boolean on) {
        Minecraft mc = Minecraft.m_91087_();
        // The set is updated before the lookup, so a player not yet loaded is still held flat
        // later by tick.
        if (on) CRAWLING.add(entity); else CRAWLING.remove(entity);
        if (mc.f_91073_ != null && mc.f_91073_.m_6815_(entity) instanceof Player p) {
            // Passing null clears the forced pose.
            p.setForcedPose(on ? Pose.SWIMMING : null);
        }
    }
}
