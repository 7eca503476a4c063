/*
 * Shows starvation and dehydration moodles from server-pushed tick counters, and hides food bars
 * while health hunger is on. set stores each counter with a wall-clock stamp, and now() advances
 * it locally by elapsed 50 ms ticks, capped at 40. One Moodle instance serves food and one serves
 * water. Each turns critical while its counter is running or its level is zero, and its tooltip
 * switches between hunger stages, a death countdown and a brain-damage countdown. The water level
 * comes from thirstLevel, which finds the thirst mod's capability by reflection once and reads 20
 * when it is absent.
 */
package com.lk.thermal68.client;

import com.lk.nights68.WorldSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual;
import net.adinvas.prototype_pain.client.moodles.MoodleController;
import net.adinvas.prototype_pain.client.moodles.MoodleStatus;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Prototype-pain starvation and dehydration moodles. While health hunger is on, the
 * moodles stay hidden and the vanilla food bar and the thirst mod's bar are cancelled.
 */
public final class StarveMoodles {
    /**
     * Last pushed counters; zero or below means not starving or dehydrating.
     */
    private static int hunger;
    private static int thirst;
    /**
     * Wall-clock millis of the last set call, the base for local extrapolation.
     */
    private static long at;
    private static boolean thirstTried;
    /**
     * Null means no thirst mod or the reflective lookup failed; together with thirstTried it
     * caches that result.
     */
    private static Object thirstCap;
    private static Method getThirst;

    private StarveMoodles() {
    }

    // ---- server-pushed ticks, advanced locally by up to 40 ticks ----

    public static void set(int h, int t) {
        hunger = h;
        thirst = t;
        at = System.currentTimeMillis();
    }

    static int hungerTicks() {
        return now(hunger);
    }

    static int thirstTicks() {
        return now(thirst);
    }

    /**
     * One tick per 50 ms since the push, capped at 40: base 100 reads 120 after 1 s and 140 from 2
     * s on, until the next push.
     */
    static int now(int base) {
        if (base <= 0) return 0;
        return base + (int) Math.min(40L, (System.currentTimeMillis() - at) / 50L);
    }

    /**
     * Rounds up to whole seconds: 1250 ticks gives 63 s, shown as "1:03"; 59 ticks gives "3 s";
     * negative counts show "0 s".
     */
    static String time(int ticks) {
        int s = Math.max(0, (int) Math.ceil(ticks / 20.0));
        return s >= 60 ? (s / 60) + ":" + String.format("%02d", s % 60) : s + " s";
    }

    static boolean healthHunger() {
        return WorldSettings.client.healthHunger;
    }

    public static void register() {
        MoodleController.registerMoodle(new Moodle(true));
        MoodleController.registerMoodle(new Moodle(false));
        // Hide the vanilla food bar and the thirst mod's bar while health hunger is on.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                (RenderGuiOverlayEvent.Pre e) -> {
                    // Runs at HIGHEST priority; when health hunger is off the overlays are left
                    // alone.
                    if (!healthHunger()) return;
                    ResourceLocation id = e.getOverlay().id();
                    if (id.equals(VanillaGuiOverlay.FOOD_LEVEL.id())
                            || (id.m_135827_().equals("thirst") && id.m_135815_().equals("thirst_level"))) {
                        e.setCanceled(true);
                    }
                });
        HealthHunger.register();
    }

    // ---- thirst reader via reflection: thirst mod is an optional dependency ----

    static int thirstLevel(Player p) {
        if (!thirstTried) {
            // Set before the attempt, so a failed lookup is never retried.
            thirstTried = true;
            try {
                thirstCap = Class.forName("dev.ghen.thirst.foundation.common.capability.ModCapabilities")
                        .getField("PLAYER_THIRST").get(null);
                getThirst = Class.forName("dev.ghen.thirst.foundation.common.capability.IThirst")
                        .getMethod("getThirst");
            } catch (Throwable t) {
                // Clearing the capability on any failure means both lookups must succeed before
                // thirst is read.
                thirstCap = null;
            }
        }
        if (thirstCap == null) return 20; // no thirst mod: treat water as full
        try {
            // Unchecked cast of the reflected capability; a player without it, or a throwing
            // getter, reads as full.
            Object data = p.getCapability((Capability<Object>) thirstCap).orElse(null);
            return data == null ? 20 : (int) getThirst.invoke(data);
        } catch (Throwable t) {
            return 20;
        }
    }

    /**
     * Levels 15 and up give stage 0, 11–14 stage 1, 7–10 stage 2 and below 7 stage 3; level 12
     * gives 1.
     */
    static int stage(int level) {
        return level >= 15 ? 0 : (level >= 11 ? 1 : (level >= 7 ? 2 : 3));
    }

    // ---- the moodles ----

    private static final class Moodle extends AbstractMoodleVisual {
        /**
         * True for the hunger moodle, false for the thirst moodle; it picks counter, level source,
         * texture and texts.
         */
        private final boolean food;
        private final ResourceLocation tex;

        Moodle(boolean food) {
            this.food = food;
            this.tex = new ResourceLocation("thermal68", food
                    ? "textures/gui/moodles/starving_moodle.png" : "textures/gui/moodles/thirst_moodle.png");
        }

        private int ticks(Player p) {
            // Counters belong only to the local player; other players read 0.
            if (p != Minecraft.m_91087_().f_91074_) return 0;
            return now(food ? hunger : thirst);
        }

        private int level(Player p) {
            return food ? p.m_36324_().m_38702_() : thirstLevel(p);
        }

        @Override
        public MoodleStatus calculateStatus(Player player) {
            if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
            if (healthHunger()) return MoodleStatus.NONE; // vanilla HP bar takes over
            // Critical while starving or with food/water at zero.
            if (ticks(player) > 0 || level(player) <= 0) return MoodleStatus.CRITICAL;
            return MoodleStatus.NONE;
        }

        @Override
        public ResourceLocation renderIcon(GuiGraphics g, float partialTicks, int x, int y) {
            g.m_280163_(tex, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
            return tex;
        }

        @Override
        public List<Component> getTooltip(Player player) {
            List<Component> l = new ArrayList<>();
            int t = ticks(player);
            // Brain-damage point: 4800 ticks for food, 2400 for water.
            int brain = 1200 + (food ? 3600 : 1200);
            // Not starving with some food or water left shows the hunger stage; stage 0 has empty
            // name and text.
            if (t <= 0 && level(player) > 0) {
                int st = stage(level(player));
                String[] names = food ? new String[] {"", "Peckish", "Hungry", "Very Hungry"}
                        : new String[] {"", "Slightly Thirsty", "Thirsty", "Parched"};
                String[] desc = food ? new String[] {"", "You could do with a bite to eat.",
                                "Your stomach is growling. Eat something soon.",
                                "You're weak with hunger. Eat now."}
                        : new String[] {"", "Your mouth is a little dry.",
                                "You need a drink.", "Your throat is parched. Drink now."};
                l.add(Component.m_237113_(names[st]).m_130940_(st >= 3 ? ChatFormatting.GOLD : ChatFormatting.WHITE));
                l.add(Component.m_237113_(desc[st]).m_130940_(ChatFormatting.GRAY));
                l.add(Component.m_237113_((food ? "Food " : "Water ") + level(player) + " / 20")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                return l;
            }
            // First 1200 ticks are the countdown to the "to death" phase: at t = 200 it shows
            // time(1000), "50 s". A zero level with the counter at 0 lands here with t = 0,
            // showing "1:00".
            if (t < 1200) {
                l.add(Component.m_237113_(food ? "Starving" : "Dying of Thirst").m_130940_(ChatFormatting.RED));
                l.add(Component.m_237113_("Getting slower and weaker. " + (food ? "Eat something!" : "Drink something!"))
                        .m_130940_(ChatFormatting.GRAY));
                l.add(Component.m_237113_((food ? "Starving to death in " : "Dying of thirst in ")
                        + time(1200 - t)).m_130940_(ChatFormatting.GOLD));
            } else {
                l.add(Component.m_237113_(food ? "Starving to Death" : "Dying of Thirst").m_130940_(ChatFormatting.RED));
                l.add(Component.m_237113_(food ? "Very slow and weak; your muscles are wasting away."
                        : "Slow and weak, and the heat hits you much harder.").m_130940_(ChatFormatting.GRAY));
                // Between 1200 and brain ticks the brain countdown shows: food at t = 3000 gives
                // time(1800), "1:30".
                if (t < brain) {
                    l.add(Component.m_237113_("Brain damage in " + time(brain - t)).m_130940_(ChatFormatting.RED));
                } else {
                    l.add(Component.m_237113_("Your brain is dying. " + (food ? "Eat now!" : "Drink now!"))
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                }
            }
            return l;
        }
    }

}
