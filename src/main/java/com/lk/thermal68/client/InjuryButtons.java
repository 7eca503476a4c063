/*
 * Each frame, pre stores the health screen's target in current. Post then builds the action list
 * for the selected limb and draws one button per action, and click builds the same list and
 * hit-tests the same rectangles. Because both use actions and listY, button i as drawn and button
 * i as clicked always agree. The screen's private fields are looked up only once, on the first
 * health screen, and every reader falls back to null, 0 or false.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.medical.AmputationSawItem;
import com.lk.thermal68.medical.LodgedBullets;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.medical.PvpLocational;
import com.lk.thermal68.net.SawPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Extra buttons for prototype_pain's HealthScreen.
 *
 * <p>Once a limb is selected (prototype_pain's own {@code lastClicked}), we draw
 * our own buttons below the screen's buttons, with the same texture: removing
 * lodged bullets, arrows and shrapnel, and amputation. Clicks on them are
 * handled here and the event is cancelled.
 *
 * <p>The screen's fields are found by reflection, so the buttons degrade to
 * nothing rather than crash if its field names change.
 */
public final class InjuryButtons {
    private InjuryButtons() {}

    private static final String HEALTH_SCREEN = "net.adinvas.prototype_pain.client.gui.HealthScreen";
    private static final ResourceLocation BUTTON =
            new ResourceLocation("prototype_pain", "textures/gui/button.png");

    /** Limbs the saw can amputate. */
    private static final String[] SAWABLE = {
            "LEFT_ARM", "RIGHT_ARM", "LEFT_HAND", "RIGHT_HAND",
            "LEFT_LEG", "RIGHT_LEG", "LEFT_FOOT", "RIGHT_FOOT"};

    /**
     * These are filled by init; any of them can stay null, and the reader that uses it then
     * returns its empty default.
     */
    private static Field targetField, lastClicked, buttonList, bgMode;
    /**
     * This is set before scanning, so the scan runs only once, even if it found nothing; the
     * fields are reused for every later screen.
     */
    private static boolean tried;

    /** Whoever the open health screen is about, or null. */
    public static Player current;

    /**
     * The label is drawn on the button, the tip appears on hover, and run is executed on a left
     * click.
     */
    private record Action(String label, String tip, Runnable run) { }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(InjuryButtons::pre);
        MinecraftForge.EVENT_BUS.addListener(InjuryButtons::post);
        MinecraftForge.EVENT_BUS.addListener(InjuryButtons::click);
        // Clearing current on close stops other code from seeing a stale target after the health
        // screen is gone.
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Closing e) -> {
            if (e.getScreen().getClass().getName().equals(HEALTH_SCREEN)) current = null;
        });
    }

    /**
     * targetField takes the first declared field whose type is a Player. The other three fields
     * are matched by exact name.
     */
    private static void init(Screen s) {
        if (tried) return;
        tried = true;
        for (Field f : s.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (Player.class.isAssignableFrom(f.getType()) && targetField == null) targetField = f;
            if (f.getName().equals("lastClicked")) lastClicked = f;
            if (f.getName().equals("buttonList")) buttonList = f;
            if (f.getName().equals("BGmode")) bgMode = f;
        }
    }

    private static boolean ours(Screen s) {
        return s != null && s.getClass().getName().equals(HEALTH_SCREEN);
    }

    /**
     * Any failure while reading the field gives null, which makes actions offer nothing.
     */
    private static Player target(Screen s) {
        init(s);
        try {
            return targetField == null ? null : (Player) targetField.get(s);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Name of the selected limb, or null when nothing is selected. */
    private static String selectedLimb(Screen s) {
        // getLimb is called by reflection on the selected widget. Its string is used as the key
        // into the lodged data and is matched against SAWABLE.
        try {
            Object w = lastClicked == null ? null : lastClicked.get(s);
            if (w == null) return null;
            Object limb = w.getClass().getMethod("getLimb").invoke(w);
            return limb == null ? null : limb.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * This counts the screen's own buttons so ours are stacked below them; it gives 0 if the list
     * cannot be read.
     */
    private static int ppButtons(Screen s) {
        try {
            Object l = buttonList == null ? null : buttonList.get(s);
            return l instanceof List<?> list ? list.size() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * While the screen's BGmode flag is true no actions are offered, so our buttons are hidden
     * during that mode.
     */
    private static boolean minigameOpen(Screen s) {
        try {
            return bgMode != null && bgMode.getBoolean(s);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Tool 1 is forceps and 2 is tweezers; any other code from LodgedBullets.heldTool means
     * fingers.
     */
    private static String toolName(int t) {
        return t == 1 ? "forceps"
                : t == 2 ? "tweezers (fiddly, they pinch)"
                : "your fingers (it hurts)";
    }

    /** What we offer for the selected limb, read from the synced lodged data. */
    private static List<Action> actions(Screen s) {
        List<Action> out = new ArrayList<>();
        Minecraft mc = Minecraft.m_91087_();
        Player me = mc.f_91074_;
        Player target = target(s);
        String limb = selectedLimb(s);
        // When any input is missing, the empty list means nothing is drawn and no click is caught.
        if (me == null || target == null || limb == null || minigameOpen(s)) return out;

        int tool = LodgedBullets.heldTool(me);
        CompoundTag lodged = BulletClient.of(target);

        // Lodged counts are keyed by the limb for bullets and by "A_" plus the limb for arrows,
        // and a missing key reads as 0. Shrapnel removal is sent as "S_" plus the limb.
        int bullets = lodged.m_128451_(limb);
        if (bullets > 0) out.add(new Action("Remove Bullet" + (bullets > 1 ? " (" + bullets + ")" : ""),
                "With " + toolName(tool),
                () -> BulletClient.remove(target, limb, tool)));

        int arrows = lodged.m_128451_("A_" + limb);
        if (arrows > 0) out.add(new Action("Remove Arrow" + (arrows > 1 ? " (" + arrows + ")" : ""),
                "With " + toolName(tool),
                () -> BulletClient.remove(target, "A_" + limb, tool)));

        // Shrapnel can only be removed with forceps.
        Object l = PvpLocational.limbOf(limb);
        // Shrapnel is offered only with forceps (tool 1), and only for limb names that
        // PvpLocational can map.
        if (tool == 1 && l != null
                && PainData.getLimb(target, "hasLimbShrapnell", l, 0f) > 0f) {
            out.add(new Action("Remove Shrapnel (Forceps)", "Cleaner than tweezers or fingers",
                    () -> BulletClient.remove(target, "S_" + limb, 1)));
        }

        // The server gets an amputation request carrying the target's entity id and the limb name.
        // The tip differs depending on whether you saw your own limb or ask another player.
        if (AmputationSawItem.holding(me) && Arrays.asList(SAWABLE).contains(limb)) {
            out.add(new Action("Amputate",
                    target == me ? "Saw it off yourself" : "Asks them first",
                    () -> ThermalNetwork.CHANNEL.sendToServer(
                            SawPacket.request(target.m_19879_(), limb))));
        }
        return out;
    }

    /** Y of action button i, below the screen's own buttons. */
    private static int listY(Screen s, int i) {
        // Each button is 16 pixels tall. With 3 screen buttons, action 1 sits at 198 + 16 * (3 +
        // 1) = 262.
        return 198 + 16 * (ppButtons(s) + i);
    }

    private static void pre(ScreenEvent.Render.Pre e) {
        if (ours(e.getScreen())) current = target(e.getScreen());
    }

    private static void post(ScreenEvent.Render.Post e) {
        Screen s = e.getScreen();
        if (!ours(s)) return;
        GuiGraphics g = e.getGuiGraphics();
        Font font = Minecraft.m_91087_().f_91062_;
        List<Action> list = actions(s);
        for (int i = 0; i < list.size(); i++) {
            // Buttons are 128 by 16 at x = 1, with the label centred at x + 64; click uses the
            // same bounds.
            int x = 1, y = listY(s, i);
            g.m_280163_(BUTTON, x, y, 0, 0, 128, 16, 128, 16);
            g.m_280137_(font, list.get(i).label(), x + 64, y + 6, -1);
            if (e.getMouseX() >= x && e.getMouseX() < x + 128
                    && e.getMouseY() >= y && e.getMouseY() < y + 16) {
                g.m_280557_(font, Component.m_237113_(list.get(i).tip()), e.getMouseX(), e.getMouseY());
            }
        }
    }

    private static void click(ScreenEvent.MouseButtonPressed.Pre e) {
        Screen s = e.getScreen();
        // Only the left mouse button (0) triggers an action.
        if (!ours(s) || e.getButton() != 0) return;
        // The list is rebuilt here, exactly as post does, so the clicked index matches the drawn
        // button.
        List<Action> list = actions(s);
        for (int i = 0; i < list.size(); i++) {
            int y = listY(s, i);
            if (e.getMouseX() >= 1 && e.getMouseX() < 129
                    && e.getMouseY() >= y && e.getMouseY() < y + 16) {
                Minecraft.m_91087_().m_91106_()
                        .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                // run() returns the stored Runnable, and the second call executes it.
                list.get(i).run().run();
                // Keep the screen from handling this click too.
                e.setCanceled(true);
                // Only the first matching button acts, and only one click is consumed.
                return;
            }
        }
    }
}
