package com.lk.thermal68.client;

import com.lk.nights68.WorldSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * A "End it" button on the HEALTH screen (the ragdoll). Pressing it asks the
 * player first, then their character dies and respawns.
 *
 * Shown only when WorldSettings.client.endIt is on.
 *
 * The health screen is matched by class name, so nothing happens when that
 * screen is absent.
 */
public final class EndItButton {

    /**
     * The screen is matched by class name only, so no type from the other mod is needed. If that
     * class is never loaded, no screen matches and nothing is added.
     */
    private static final String HEALTH_SCREEN = "net.adinvas.prototype_pain.client.gui.HealthScreen";
    private static java.lang.reflect.Field targetField;
    /**
     * Set before the field search, so the search runs once per game session. A failed search is
     * never retried, and the found field is reused for every later health screen.
     */
    private static boolean tried;

    private EndItButton() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EndItButton::onInit);
    }

    private static void onInit(ScreenEvent.Init.Post e) {
        Screen s = e.getScreen();
        if (!s.getClass().getName().equals(HEALTH_SCREEN)) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // The class check comes first, so reflection only ever runs on the health screen's class.
        if (!isOwnBody(s, mc.f_91074_)) return; // MY body, not a corpse
        if (!WorldSettings.client.endIt) return;

        Button b = Button.m_253074_(
                Component.m_237113_("End it").m_130940_(net.minecraft.ChatFormatting.DARK_RED),
                btn -> mc.m_91152_(new net.minecraft.client.gui.screens.ConfirmScreen(yes -> {
                    if (yes) {
                        com.lk.thermal68.net.ThermalNetwork.CHANNEL
                                .sendToServer(new com.lk.thermal68.net.EndItPacket());
                        mc.m_91152_(null); // shut the screen
                    } else {
                        // Returns to the same screen instance, so the health screen's state is
                        // kept.
                        mc.m_91152_(s); // No -> back to the health screen
                    }
                }, Component.m_237113_("End it?"),
                        Component.m_237113_("Your character dies right away and you respawn. You'll drop your things like any other death.")
                )))
                .m_252987_(s.f_96543_ / 2 - 40, s.f_96544_ - 24, 80, 20)
                .m_257505_(net.minecraft.client.gui.components.Tooltip.m_257550_(
                        Component.m_237113_("Die now and respawn (asks first)")))
                .m_253136_();
        e.addListener(b);
    }

    /** Only on YOUR OWN ragdoll, not a corpse you're looting. */
    private static boolean isOwnBody(Screen s, Player me) {
        if (!tried) {
            tried = true;
            for (java.lang.reflect.Field f : s.getClass().getDeclaredFields()) {
                if (Player.class.isAssignableFrom(f.getType())) { f.setAccessible(true); targetField = f; break; }
            }
        }
        if (targetField == null) return false; // can't tell which body: show nothing rather than the wrong one
        try {
            Object t = targetField.get(s);
            // The screen may hold a different Player object for the same player, so the UUID is
            // compared as well as identity.
            return t == me || (t instanceof Player p && p.m_20148_().equals(me.m_20148_()));
        } catch (Throwable ignored) { return false; }
    }
}
