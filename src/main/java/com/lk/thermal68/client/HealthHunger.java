package com.lk.thermal68.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Extra drawing on the health screen: hunger and thirst rows on your own body,
 * lodged bullets and arrows on the limbs, burn and frost marks on your own limbs,
 * and the hearing gauge. AppleSkin's overlays are cancelled while the hunger rows
 * are on.
 */
public final class HealthHunger {

    private static final String HEALTH_SCREEN =
            "net.adinvas.prototype_pain.client.gui.HealthScreen";

    private static final ResourceLocation FOOD =
            new ResourceLocation("thermal68", "textures/gui/moodles/starving_moodle.png");
    private static final ResourceLocation WATER =
            new ResourceLocation("thermal68", "textures/gui/moodles/thirst_moodle.png");
    private static final ResourceLocation SLUG = new ResourceLocation("thermal68", "textures/gui/lodged_bullet.png");
    private static final ResourceLocation ARROW = new ResourceLocation("minecraft", "textures/item/arrow.png");
    private static final ResourceLocation EAR = new ResourceLocation("prototype_pain", "textures/gui/moodles/sound_loss_moodle.png");

    private static java.lang.reflect.Field targetField;
    private static boolean tried;

    private HealthHunger() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(HealthHunger::render);

        // Resolved at runtime. If these event classes are absent, Class.forName throws, cancelAll
        // swallows it, and no listener is added.
        cancelAll("squeek.appleskin.api.event.HUDOverlayEvent");
        cancelAll("squeek.appleskin.api.event.TooltipOverlayEvent$Pre");
    }

    private static void cancelAll(String cls) {
        try {
            @SuppressWarnings("unchecked")
            Class<net.minecraftforge.eventbus.api.Event> c =
                    (Class<net.minecraftforge.eventbus.api.Event>) Class.forName(cls);
            // Runs at HIGHEST priority, and never for events that are already cancelled. Cancels
            // only while healthHunger() is on.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, c,
                    e -> {
                        if (com.lk.thermal68.client.StarveMoodles.healthHunger()
                                && e.isCancelable()) e.setCanceled(true);
                    });
        } catch (Throwable ignored) {}
    }

    /**
     * Everything the panel will show; built by layout() and drawn by render().
     */
    private static final class Panel {
        /**
         * Each row is {icon ResourceLocation, text String, colour Integer}, in the order render()
         * casts them.
         */
        final java.util.List<Object[]> rows = new ArrayList<>();
        final java.util.List<String[]> bullets = new ArrayList<>();
        String extra;
        boolean own;
        boolean hearingBar;
        float hearing;
        /**
         * The panel's top-left corner is fixed at (132, 4); w and h are filled in by layout().
         */
        int x = 132, y = 4, w, h;
        int barY, extraY, bulletY;
    }

    private static Panel layout(Screen s, Player me, Player target) {
        Panel p = new Panel();
        net.minecraft.client.gui.Font font = Minecraft.m_91087_().f_91062_;
        p.own = target.m_20148_().equals(me.m_20148_());

        if (p.own && StarveMoodles.healthHunger()) {
            int food = me.m_36324_().m_38702_();
            int water = StarveMoodles.thirstLevel(me);
            int ft = StarveMoodles.hungerTicks();
            int wt = StarveMoodles.thirstTicks();
            p.rows.add(new Object[]{FOOD, line(true, food, state(true, food, ft)), colour(food, ft)});
            p.rows.add(new Object[]{WATER, line(false, water, state(false, water, wt)), colour(water, wt)});
            // A hunger countdown takes the line first; the thirst countdown shows only when there
            // is none for hunger.
            p.extra = countdown(ft, true);
            if (p.extra == null) p.extra = countdown(wt, false);
        }

        // Null tells render() to skip the panel. Limb marks and the hearing gauge are already
        // drawn by then.
        if (p.rows.isEmpty() && p.bullets.isEmpty()) return null;

        int w = 0;
        for (Object[] r : p.rows)
            w = Math.max(w, 21 + font.m_92895_((String) r[1]));
        for (String[] b : p.bullets) w = Math.max(w, 21 + font.m_92895_(b[1]) + 48);
        // The extra line is drawn at x + 4, so adding 8 leaves 4 px on each side.
        if (p.extra != null) w = Math.max(w, font.m_92895_(p.extra) + 8);
        p.w = w;

        // Rows start 3 px below the top, 11 px each. Two rows from y = 4 give 29, then 40 with an
        // extra line, so h = 40 - 4 + 3 = 39.
        int y = p.y + 3 + p.rows.size() * 11;
        p.barY = y;
        p.extraY = y;
        if (p.extra != null) y += 11;
        p.bulletY = y;
        y += p.bullets.size() * 13;
        p.h = y - p.y + 3;
        return p;
    }

    /**
     * Uses the same first-Player-field rule as EndItButton, with its own one-time cache.
     */
    private static Player targetOf(Screen s) {
        if (!tried) {
            tried = true;
            for (java.lang.reflect.Field f : s.getClass().getDeclaredFields()) {
                if (Player.class.isAssignableFrom(f.getType())) { f.setAccessible(true); targetField = f; break; }
            }
        }
        // Null when no field was found or the read fails. render() then draws nothing at all.
        try { return targetField == null ? null : (Player) targetField.get(s); }
        catch (Throwable ignored) { return null; }
    }

    private static void render(ScreenEvent.Render.Post e) {
        Screen s = e.getScreen();
        if (!s.getClass().getName().equals(HEALTH_SCREEN)) return;
        var mc = Minecraft.m_91087_();
        Player me = mc.f_91074_;
        Player target = targetOf(s);
        if (me == null || target == null) return;

        var g = e.getGuiGraphics();
        net.minecraft.client.gui.Font font = mc.f_91062_;

        markLimbs(s, g, com.lk.thermal68.client.BulletClient.of(target));
        // The hearing gauge is drawn on BOTH my own body and other players', same box.
        if (com.lk.thermal68.client.HearingClient.enabled())
            hearingGauge(g, font, target, e.getMouseX(), e.getMouseY());

        // Own panel -> hunger/thirst.
        Panel p = layout(s, me, target);
        if (p == null) return;

        int x = p.x, y = p.y, w = p.w;
        // Translucent dark background, with a 1 px light line along the top edge.
        g.m_280509_(x, y, x + w, y + p.h, 0xB0101010);
        g.m_280509_(x, y, x + w, y + 1, 0x60FFFFFF);

        int ry = y + 3;
        for (Object[] r : p.rows) {
            row(g, font, (ResourceLocation) r[0], x + 4, ry, (String) r[1], (Integer) r[2]);
            ry += 11;
        }
        // extraY is the line just below the rows; the +1 matches the text offset in row().
        if (p.extra != null) g.m_280488_(font, p.extra, x + 4, p.extraY + 1, 0xFF5555);
        // bullets are drawn on the body (markLimbs); the layout keeps their slots,
        // but no row here
    }

    /**
     * A little ear icon with a thin tank below it, filled from the bottom by how
     * much hearing is left. The pips mark the hearing stages. Below zero a red pin
     * grows down from the top toward -150%, darker while deaf. Hover for the exact
     * percentage and what it does to your ears.
     */
    private static void hearingGauge(net.minecraft.client.gui.GuiGraphics g,
                                     net.minecraft.client.gui.Font font, Player target, int mx, int my) {
        float hearing = com.lk.thermal68.client.HearingClient.health(target);
        float pct = com.lk.thermal68.client.HearingClient.percent(target);

        // ear icon position
        final int ix = 68, iy = 78;
        // the tank, below the icon
        final int tx = 71, ty = 92, tw = 6, th = 22;

        // the ear just sits there, no surrounding box
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        g.m_280411_(EAR, ix, iy, 12, 12, 0, 0, 16, 16, 16, 16);

        // the tank: a hollow white outline
        g.m_280509_(tx, ty, tx + tw, ty + 1, 0xFFFFFFFF);
        g.m_280509_(tx, ty + th - 1, tx + tw, ty + th, 0xFFFFFFFF);
        g.m_280509_(tx, ty, tx + 1, ty + th, 0xFFFFFFFF);
        g.m_280509_(tx + tw - 1, ty, tx + tw, ty + th, 0xFFFFFFFF);
        // remaining hearing, filled from the bottom in solid white
        int inner = th - 4;
        // hearing is a 0..1 share of the 18 px inner height; 0.5 fills 9 px. At zero or below, no
        // fill is drawn.
        int fillH = Math.round(inner * hearing);
        if (fillH > 0)
            g.m_280509_(tx + 2, ty + 2 + inner - fillH, tx + tw - 2, ty + th - 2, 0xFFFFFFFF);
        // below zero: a red pin from the top that grows toward full at -150%
        if (pct < 0) {
            // At -75% the pin is round(18 * 0.5) = 9 px. It is capped at 18 past -150% and kept at
            // least 1 px whenever below zero.
            int deep = Math.round(inner * Math.min(1f, (-pct) / 150f));
            g.m_280509_(tx + 2, ty + 2, tx + tw - 2, ty + 2 + Math.max(1, deep),
                    com.lk.thermal68.client.HearingClient.deaf ? 0xFF7A0000 : 0xFFE03030);
        }
        // tick stage marks on the tank's RIGHT edge, subtle
        for (float st : com.lk.thermal68.client.HearingClient.STAGES) {
            // Each stage value is placed as a fraction of the inner height, measured from the top
            // of the inside.
            int yy = ty + 2 + Math.round(inner * st);
            g.m_280509_(tx + tw, yy, tx + tw + 2, yy + 1, 0x99FFFFFF);
        }

        // The hover box runs from 1 px left of the icon to 1 px past the stage ticks, and from the
        // icon's top to the tank's bottom.
        if (mx < ix - 1 || mx > tx + tw + 3 || my < iy || my > ty + th) return;
        int stg = com.lk.thermal68.client.HearingClient.stage(target);
        List<Component> tip = new ArrayList<>();
        tip.add(Component.m_237113_("Hearing " + Math.round(pct) + "%"));
        tip.add(Component.m_237113_(com.lk.thermal68.client.HearingClient.stageName(stg))
                .m_130940_(stg == 0 ? net.minecraft.ChatFormatting.GRAY
                        : stg == 1 ? net.minecraft.ChatFormatting.WHITE
                        : stg == 2 ? net.minecraft.ChatFormatting.YELLOW
                        : stg == 3 ? net.minecraft.ChatFormatting.GOLD
                        : stg == 4 ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.DARK_RED));
        Player me = Minecraft.m_91087_().f_91074_;
        // The volume line shows only on your own body, because muffle() and highs() are not read
        // from the target.
        if (me != null && target.m_20148_().equals(me.m_20148_())) {
            // For example, muffle 0.38 reads as 62% volume.
            tip.add(Component.m_237113_("Sounds now at " + Math.round((1f - com.lk.thermal68.client.HearingClient.muffle()) * 100)
                    + "% volume, " + Math.round((1f - com.lk.thermal68.client.HearingClient.highs()) * 100) + "% muffled")
                    .m_130940_(net.minecraft.ChatFormatting.AQUA));
        }
        tip.add(Component.m_237113_("Hearing loss turns every sound down and muffles it:")
                .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        String[] names = {"Impaired hearing (15%+ lost)", "Hearing loss (40%+ lost)",
                          "Severe hearing loss (70%+ lost)", "Deafened (0% to -150%)",
                          "Permanently deaf (past -150%)"};
        String[] vols = {"62% volume, muffled", "40%, heavily muffled", "22%, badly muffled",
                         "12% down to 2%, barely there", "silent"};
        // names[i] describes stage i + 1, so stage 0 marks no line.
        for (int i = 0; i < 5; i++)
            tip.add(Component.m_237113_((stg == i + 1 ? "> " : "  ") + names[i] + ": " + vols[i])
                    .m_130940_(stg == i + 1 ? net.minecraft.ChatFormatting.WHITE : net.minecraft.ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Ear protection blocks most of the damage.")
                .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        // Recovery text appears only for stages 4 and 5.
        if (stg >= 4)
            tip.add(Component.m_237113_(stg == 5
                    ? "Deaf until you die, or an Ear Drum Surgery Kit fixes it."
                    : "Heals back very slowly (about 15% an hour). An Ear Drum Surgery Kit fixes it.")
                    .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        g.m_280666_(font, tip, mx, my);
    }

    private static final ResourceLocation BURN_ICON =
            new ResourceLocation("thermal68", "textures/gui/moodles/burns_moodle.png");
    private static final ResourceLocation FROST_ICON =
            new ResourceLocation("thermal68", "textures/gui/moodles/frostbite_moodle.png");

    private static void markInjuries(net.minecraft.client.gui.GuiGraphics g, int x, int y, String limb) {
        int deg = com.lk.thermal68.injury.ExtraInjuries.degree(com.lk.thermal68.client.InjuryClient.burn(limb));
        int fr = com.lk.thermal68.injury.ExtraInjuries.frostStage(
                com.lk.thermal68.client.InjuryClient.frost().m_128457_(limb));
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        if (deg > 0) {
            // Degrees 1..3 give alpha 0.70 / 0.85 / 1.00 and green 0.65 / 0.55 / 0.45, deeper red
            // as the degree rises.
            float a = 0.55f + 0.15f * deg;                         // strength follows the burn degree
            g.m_280246_(1f, 0.45f + 0.10f * (3 - deg), 0.1f, a);   // tint the square red
            g.m_280411_(BURN_ICON, x, y, 8, 8, 0, 0, 16, 16, 16, 16);
        }
        if (fr > 0) {
            if (fr >= 4) g.m_280246_(0.6f, 0.6f, 0.6f, 1f);        // stage 4 and up: grey
            else g.m_280246_(0.55f, 0.85f, 1f, 0.55f + 0.15f * fr); // blue strength follows the frost stage
            // Shifted 9 px right when a burn icon is there, so both stay visible.
            g.m_280411_(FROST_ICON, x + (deg > 0 ? 9 : 0), y, 8, 8, 0, 0, 16, 16, 16, 16);
        }
        g.m_280246_(1f, 1f, 1f, 1f); // reset the tint so nothing else inherits the red/blue
    }

    /**
     * Marks the limb widgets on the body. HealthScreen's LimbWidget has getLimb();
     * we step the screen's fields for widgets of that class, ask each its limb, then
     * look that limb up in the bullet tag (limb -> slug count, "A_" + limb -> arrow
     * count).
     *
     * Drawn straight off the widget's own screen position (x/y/width/height), so the
     * icons sit where the limb is. Stacks them if several stuck.
     */
    private static void markLimbs(Screen s, net.minecraft.client.gui.GuiGraphics g, net.minecraft.nbt.CompoundTag bullets) {
        Player who = com.lk.thermal68.client.InjuryButtons.current;
        boolean own = who != null && Minecraft.m_91087_().f_91074_ != null
                && who.m_20148_().equals(Minecraft.m_91087_().f_91074_.m_20148_());
        // Own body still goes on with no bullets, because burn and frost marks are drawn in the
        // same loop.
        if (bullets.m_128456_() && !own) return; // no bullets to pin, and not my body to mark
        for (java.lang.reflect.Field f : s.getClass().getDeclaredFields()) {
            if (!net.minecraft.client.gui.components.AbstractWidget.class.isAssignableFrom(f.getType())) continue;
            // Matched by simple name, since the widget class is not a compile-time type. Any
            // failure skips only that widget.
            if (!f.getType().getSimpleName().equals("LimbWidget")) continue;
            try {
                f.setAccessible(true);
                Object w = f.get(s);
                if (!(w instanceof net.minecraft.client.gui.components.AbstractWidget aw)) continue;
                Object limb = w.getClass().getMethod("getLimb").invoke(w);

                // BURN + FROST marks, on MY panel only. They sit top-right of the limb cell.
                if (limb != null && own && com.lk.thermal68.client.InjuryClient.enabled() && aw.f_93624_)
                    markInjuries(g, aw.m_252754_() + aw.m_5711_() - 8, aw.m_252907_() - 2, limb.toString());

                // bullets (gun slugs + arrow sticking out)
                int n = limb == null ? 0 : bullets.m_128451_(limb.toString());
                // Missing keys read as 0, so limbs with nothing lodged are skipped.
                int arrows = limb == null ? 0 : bullets.m_128451_("A_" + limb);
                if (n <= 0 && arrows <= 0) continue;

                int cx = aw.m_252754_() + aw.m_5711_() / 2; // dead centre of the limb part
                int cy = aw.m_252907_() + aw.m_93694_() / 2;
                // bullets first, then arrows stacked beside them so both stay visible
                for (int i = 0; i < n; i++)
                    g.m_280411_(SLUG, cx - 3 + (i - (n - 1) / 2) * 5, cy - 5, 5, 10, 0, 0, 16, 32, 16, 32);
                for (int i = 0; i < arrows; i++)
                    g.m_280411_(ARROW, cx - 5 + (i - (arrows - 1) / 2) * 6, cy - 9, 10, 10, 0, 0, 16, 16, 16, 16);
            } catch (Throwable ignored) {}
        }
    }

    /** One row: a little icon, then its text in the given colour. */
    private static void row(net.minecraft.client.gui.GuiGraphics g,
                            net.minecraft.client.gui.Font font, ResourceLocation icon,
                            int x, int y, String text, int colour) {
        g.m_280411_(icon, x, y, 10, 10, 0, 0, 16, 16, 16, 16);
        g.m_280488_(font, text, x + 13, y + 1, colour);
    }

    private static String line(boolean food, int level, String state) {
        // The level is on a 0..20 scale, so 14 shows as 70%.
        return (food ? "Food " : "Water ") + Math.round(level * 5f) + "%"
                + (state.isEmpty() ? "" : "  " + state);
    }

    private static String state(boolean food, int level, int ticks) {
        // Any running countdown, or an empty level, means a critical state. 1200 ticks is one
        // minute at 20 ticks a second.
        if (ticks > 0 || level <= 0)
            return ticks >= 1200 ? (food ? "Starving to Death" : "Dying of Thirst")
                    : (food ? "Starving" : "Dying of Thirst");
        int st = StarveMoodles.stage(level);
        // Stage 0 gives "", which line() leaves off.
        return food ? new String[]{"", "Peckish", "Hungry", "Very Hungry"}[st]
                : new String[]{"", "Slightly Thirsty", "Thirsty", "Parched"}[st];
    }

    private static String countdown(int ticks, boolean food) {
        if (ticks <= 0) return null;
        // Brain damage starts at 4800 ticks for food and 2400 for water. At 3000 food ticks, it
        // shows "Brain damage in" the time for 1800 ticks.
        int brain = 1200 + (food ? 3600 : 1200);
        if (ticks < 1200) return (food ? "Starving to death in " : "Dying of thirst in ")
                + StarveMoodles.time(1200 - ticks);
        if (ticks < brain) return "Brain damage in " + StarveMoodles.time(brain - ticks);
        return "Your brain is dying!";
    }

    private static int colour(int level, int ticks) {
        // Red in exactly the cases where state() reports a critical state.
        if (ticks > 0 || level <= 0) return 0xFF5555;
        return switch (StarveMoodles.stage(level)) {
            case 0 -> 0xFFFFFF; case 1 -> 0xE8E0A0; case 2 -> 0xFFC040; default -> 0xFF9030;
        };
    }
}
