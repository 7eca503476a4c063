/*
 * Draws a corner overlay while either hand holds an item whose registry path contains "calendar".
 * The overlay shows the day number, the Serene Seasons sub-season with a countdown to the next
 * season, the clock time and the moon phase. The class also adds a client command that reads, sets
 * and saves a personal darkness flag. Season numbers come from seasonTicks, which looks up the
 * season API once by reflection and caches the methods. date and dateColor reuse its [cycle ticks,
 * day duration, sub-season duration] array with the same arithmetic as render, and both command
 * paths end in say.
 */
package com.lk.nights68.client;

import com.lk.nights68.NightClientConfig;
import com.lk.nights68.Sky;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A corner readout of the day, season, time and moon, drawn while a calendar item is held, plus a
 * {@code /truedarkness} client command. Season data comes from Serene Seasons through reflection.
 */
public final class CalendarHud {
    private CalendarHud() {}

    /** Registers the client command {@code /truedarkness [on|off]}. */
    public static void register(RegisterClientCommandsEvent e) {
        // The bare command only reports the stored value, while the on and off branches change it
        // through set first.
        e.getDispatcher().register(Commands.m_82127_("truedarkness")
                .executes(ctx -> say(NightClientConfig.PERSONAL_DARKNESS.get()))
                .then(Commands.m_82127_("on").executes(ctx -> set(true)))
                .then(Commands.m_82127_("off").executes(ctx -> set(false))));
    }

    private static int set(boolean on) {
        NightClientConfig.PERSONAL_DARKNESS.set(on);
        // Saving writes the new value to the client config file, so the choice outlives the
        // session rather than living only in memory.
        NightClientConfig.PERSONAL_DARKNESS.save();
        return say(on);
    }

    private static int say(boolean on) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player no message is sent, but the command still returns 1 as a success
        // count.
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(
                    Component.m_237113_("True darkness just for you: ").m_130940_(ChatFormatting.GOLD)
                            .m_7220_(Component.m_237113_(on ? "ON" : "OFF")
                                    .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED))
                            .m_7220_(Component.m_237113_(on
                                    ? " (unlit places are pitch black in every world)"
                                    : " (the world's own setting applies)")
                                    .m_130940_(ChatFormatting.GRAY)), false);
        }
        return 1;
    }

    private static boolean isCalendar(ItemStack s) {
        if (s.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // Any namespace counts, and a partial match such as "wall_calendar" also qualifies,
        // because only the path is searched for the substring.
        return id != null && id.m_135815_().contains("calendar");
    }

    // ---- Serene Seasons, by reflection -----------------------------------------------------

    private static boolean tried;
    private static Method getState, cycleTicks, dayDuration, subDuration;

    /** {@code [seasonCycleTicks, dayDuration, subSeasonDuration]}, or null without Serene Seasons. */
    public static long[] seasonTicks(Level level) {
        // The flag is set before the lookup so a missing mod is probed once, after which getState
        // stays null and every call returns null.
        if (!tried) {
            tried = true;
            try {
                getState = Class.forName("sereneseasons.api.season.SeasonHelper")
                        .getMethod("getSeasonState", Level.class);
                Class<?> st = Class.forName("sereneseasons.api.season.ISeasonState");
                cycleTicks = st.getMethod("getSeasonCycleTicks");
                dayDuration = st.getMethod("getDayDuration");
                subDuration = st.getMethod("getSubSeasonDuration");
            } catch (Throwable ignored) {
                getState = null; // no season mod
            }
        }
        if (getState == null) return null;
        try {
            // getSeasonState is static, so it is invoked with a null receiver.
            Object s = getState.invoke(null, level);
            if (s == null) return null;
            return new long[]{((Number) cycleTicks.invoke(s)).longValue(),
                    ((Number) dayDuration.invoke(s)).longValue(),
                    ((Number) subDuration.invoke(s)).longValue()};
        } catch (Throwable t) {
            return null;
        }
    }

    private static final String[] SEASONS = {"Spring", "Summer", "Autumn", "Winter"};
    private static final String[] PARTS = {"Early", "Mid", "Late"};
    private static final int[] COLORS = {0x8FE07A, 0xF2D25C, 0xE89A4A, 0xA8D8F0};

    /**
     * The sub-season and the 1-based day within the current season, read from Serene Seasons —
     * {@code "Early Spring, day 5 of 24"} — or null without the mod.
     */
    @Nullable
    public static String date(Level level) {
        long[] ss = seasonTicks(level);
        if (ss == null || ss[1] <= 0 || ss[2] <= 0) return null;
        // With a 48000-tick sub-season and 24000-tick days this gives 2 days per sub-season and 6
        // per season; the floor of 1 keeps seasonDays above zero so the floorMod below can't
        // divide by zero.
        long subDays = Math.max(1, ss[2] / ss[1]);
        long seasonDays = subDays * 3;
        // A year has 12 sub-seasons: the index divided by 3 picks the season and the remainder
        // picks Early, Mid or Late. For example, 100000 cycle ticks / 48000 = 2 gives "Late
        // Spring", and floorMod keeps negative tick counts in range.
        int sub = Math.floorMod(ss[0] / ss[2], 12);
        // Continuing the example, 100000 / 24000 = 4, floorMod(4, 6) + 1 = 5, so the result is
        // "day 5 of 6".
        long dayOfSeason = Math.floorMod(ss[0] / ss[1], seasonDays) + 1;
        return PARTS[sub % 3] + " " + SEASONS[sub / 3] + ", day " + dayOfSeason + " of " + seasonDays;
    }

    /** The current season's color, {@code 0xFFFFFF} without the mod. */
    public static int dateColor(Level level) {
        long[] ss = seasonTicks(level);
        // The color depends only on the season index, so a zero day duration doesn't stop it.
        if (ss == null || ss[2] <= 0) return 0xFFFFFF;
        return COLORS[Math.floorMod(ss[0] / ss[2], 12) / 3];
    }

    // ---- the overlay -----------------------------------------------------------------------

    public static void render(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        if (!isCalendar(mc.f_91074_.m_21205_()) && !isCalendar(mc.f_91074_.m_21206_())) return;

        long time = mc.f_91073_.m_46468_();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_("Day " + (Math.floorDiv(time, 24000L) + 1))
                .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));

        long[] ss = seasonTicks(mc.f_91073_);
        if (ss != null && ss[1] > 0 && ss[2] > 0) {
            long subDays = Math.max(1, ss[2] / ss[1]);
            long seasonDays = subDays * 3; // a season is three sub-seasons
            int sub = Math.floorMod(ss[0] / ss[2], 12);
            int season = sub / 3;
            long dayOfSeason = Math.floorMod(ss[0] / ss[1], seasonDays) + 1;
            // Day 5 of 6 gives 2, so the last day of a season reads "in 1 day".
            long left = seasonDays - dayOfSeason + 1; // days before the next season begins
            lines.add(Component.m_237113_(PARTS[sub % 3] + " " + SEASONS[season])
                    .m_130938_(s -> s.m_178520_(COLORS[season])));
            lines.add(Component.m_237113_("Day " + dayOfSeason + " of " + seasonDays)
                    .m_130940_(ChatFormatting.GRAY));
            // The next season and how long until it arrives.
            lines.add(Component.m_237113_(SEASONS[(season + 1) % 4] + " in " + left
                    + (left == 1 ? " day" : " days")).m_130940_(ChatFormatting.GRAY));
        }

        // Day-time 18000 gives tod 0, shown as 00:00; a tod remainder of 500 becomes 500 * 60 /
        // 1000 = 30 minutes.
        long tod = Math.floorMod(time + 6000, 24000); // day-time 0 is 06:00
        int hours = (int) (tod / 1000), minutes = (int) (tod % 1000 * 60 / 1000);
        // A non-negative permaTime means the clock is pinned, the same test ClientClock uses to
        // hold the day-time.
        lines.add(Component.m_237113_(String.format("%02d:%02d", hours, minutes)
                + (Sky.permaTime(mc.f_91073_) >= 0 ? " (time stands still)" : ""))
                .m_130940_(ChatFormatting.YELLOW));
        lines.add(Component.m_237113_(Sky.moonName(Sky.moonPhase(time)))
                .m_130940_(ChatFormatting.AQUA));

        GuiGraphics g = e.getGuiGraphics();
        Font font = mc.f_91062_;
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.m_92852_(line));
        // The text block is right-aligned with a 10-pixel margin from the window's right edge,
        // based on the widest line.
        int x = e.getWindow().m_85445_() - w - 10, y = 8;
        // The translucent panel pads 5 pixels at the sides and 4 above, and gives each line an
        // 11-pixel row.
        g.m_280509_(x - 5, y - 4, x + w + 5, y + lines.size() * 11 + 2, 0x90000000);
        for (Component line : lines) {
            g.m_280430_(font, line, x, y, 0xFFFFFF);
            y += 11;
        }
    }
}
