/*
 * Client side of the Sea module: it holds the latest server snapshot of air, flow and moodles, and
 * draws and acts from it each frame and tick. receive() replaces the shared static state, and then
 * hud, tick and the moodle lookup read from it. The render handlers draw an air gauge on the HUD
 * and a watch face beside the inventory. Fog handlers add a dawn sea fog bank above water and
 * change underwater view distance by biome and headgear. Nothing is drawn or applied until
 * register() has attached the handlers.
 */
package com.lk.thermal68.client;

import com.lk.nights68.SeaTypes;
import com.lk.nights68.client.CalendarHud;
import com.lk.thermal68.net.SeaPacket;
import com.lk.thermal68.net.TraumaPacket;
import com.lk.thermal68.sea.SeaItems;
import com.lk.thermal68.sea.SpearBolt;
import com.lk.thermal68.sea.abyss.AbyssGen;
import com.lk.thermal68.sea.abyss.Suits;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class SeaClient {

    private SeaClient() {}

    /**
     * Latest moodles keyed by id; receive() clears and refills it, so an id that is missing from a
     * packet stops showing at once.
     */
    private static final Map<String, TraumaPacket.M> NOW = new HashMap<>();
    /**
     * Air amount and its maximum from the last packet; a max of zero or less hides the gauge
     * entirely.
     */
    private static int air, max;
    /**
     * Flow vector from the server: 0 and 1 are the water current on x and z, 2 is swell strength,
     * 3 is swell heading in radians, 4 and 5 are the ground drift on x and z, and 6 is the
     * vertical pull.
     */
    private static float[] flow = new float[7];

    /** Moodles shown by the Sea module. */
    public static final String[] MOODLES = {
            "snorkel", "tank", "thin_air", "ears", "fins", "rip", "current",
            "cold_water", "ice", "storm", "pressure", "toxic", "tremor",
            "dread", "noise", "watched", "blackout", "co2", "stale_air",
            "grabbed", "deterrent"
    };

    private static final ResourceLocation GAUGE =
            new ResourceLocation("thermal68", "textures/gui/air_gauge.png");
    private static final ResourceLocation FACE =
            new ResourceLocation("thermal68", "textures/gui/watch_face.png");

    /**
     * Gameplay and render handlers go on the Forge event bus, but renderer registration is a
     * mod-lifecycle event and must go on the mod bus or it never fires.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(SeaClient::hud);
        MinecraftForge.EVENT_BUS.addListener(SeaClient::screen);
        MinecraftForge.EVENT_BUS.addListener(SeaClient::fog);
        MinecraftForge.EVENT_BUS.addListener(SeaClient::tick);
        MinecraftForge.EVENT_BUS.addListener(SeaClient::fogColor);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(SeaClient::renderers);
    }

    /** Render the thrown spear-bolt with the vanilla arrow model. */
    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SeaItems.BOLT_ENTITY.get(),
                ctx -> new ArrowRenderer<SpearBolt>(ctx) {
                    @Override
                    public ResourceLocation m_5478_(SpearBolt bolt) {
                        // A new location is built on each call, and every bolt shares this one
                        // texture.
                        return new ResourceLocation("thermal68", "textures/entity/spear_bolt.png");
                    }
                });
    }

    /**
     * The whole snapshot is swapped in one call, so the HUD, the tick and the moodles never mix
     * values from two packets.
     */
    public static void receive(SeaPacket p) {
        air = p.air;
        max = p.max;
        flow = p.flow;
        NOW.clear();
        for (TraumaPacket.M m : p.moodles) NOW.put(m.id(), m);
    }

    public static TraumaPacket.M moodle(String id) { return NOW.get(id); }

    /** Dive-computer-style circular air gauge with a needle. */
    private static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn with no player, while the HUD is hidden, or before the first packet has
        // set a positive max.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || max <= 0) return;
        GuiGraphics g = event.getGuiGraphics();
        // A 44-pixel gauge sits 6 pixels in from the bottom-right corner; in a 480x270 GUI it
        // starts at 430,220.
        int s = 44, sx = event.getWindow().m_85445_() - s - 6,
                sy = event.getWindow().m_85446_() - s - 6;
        g.m_280411_(GAUGE, sx, sy, s, s, 0, 0, 64, 64, 64, 64);
        float frac = Math.max(0f, Math.min(1f, (float) air / max));
        // The needle sweeps 270 degrees: full air points to +135, empty to -135, and air 150 of
        // max 300 gives frac 0.5 and an upright needle at 0.
        float ang = -135f + 270f * frac;
        // short needle, rotated about the gauge centre
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(sx + s / 2f, sy + s / 2f, 0);
        pose.m_252781_(Axis.f_252403_.m_252977_(ang));
        g.m_280509_(-1, -s / 2 + 6, 1, 3, 0xFFD02020);
        pose.m_85849_();
        g.m_280509_(sx + s / 2 - 2, sy + s / 2 - 2, sx + s / 2 + 2, sy + s / 2 + 2, 0xFF202020);
        // pressure reading in bar
        int bar = Math.round(200f * frac);
        String txt = bar + " bar";
        Font f = mc.f_91062_;
        // The text turns red below a quarter, amber below half, and pale blue otherwise.
        int col = frac < 0.25f ? 0xFF5050 : frac < 0.5f ? 0xFFD040 : 0xE0F4FF;
        g.m_280056_(f, txt, sx + s / 2 - f.m_92895_(txt) / 2, sy - 10, col, true);
    }

    /** Draw the carried watch as a large face beside the inventory. */
    private static void screen(ScreenEvent.Render.Post event) {
        // Only the survival and creative inventories get the watch face.
        if (!(event.getScreen() instanceof InventoryScreen)
                && !(event.getScreen() instanceof CreativeModeInventoryScreen)) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        // Main inventory first, then the offhand.
        SeaItems.WatchItem watch = null;
        for (ItemStack st : player.m_150109_().f_35974_)
            if (st.m_41720_() instanceof SeaItems.WatchItem w) {
                watch = w;
                break;
            }
        if (watch == null)
            for (ItemStack st : player.m_150109_().f_35976_)
                if (st.m_41720_() instanceof SeaItems.WatchItem w) watch = w;
        if (watch == null) return;
        AbstractContainerScreen<?> scr = (AbstractContainerScreen<?>) event.getScreen();
        // Size the face in window pixels, divided by the GUI scale,
        // so it does not grow when the GUI scale is lowered.
        double guiScale = mc.m_91268_().m_85449_();
        // The face goes 8 pixels right of the container panel, and the space left runs to 6 pixels
        // from the screen edge.
        int left = scr.getGuiLeft() + scr.getXSize() + 8;
        int availW = scr.f_96543_ - left - 6;
        int availH = scr.f_96544_ - 8;
        int targetPx = watch.digital ? 500 : 300;
        // The target size is fixed in window pixels: a 300-pixel analog face at GUI scale 2
        // becomes 150 GUI units.
        int want = (int) Math.round(targetPx / guiScale);
        // Free space wins over the target, so a narrow window shrinks the face rather than
        // overlapping the screen edge.
        int size = Math.min(want, Math.min(availW, availH));
        if (size < 36) return; // window too small: skip rather than draw broken
        // The face is centred on the panel's vertical middle, then clamped to stay 4 units inside
        // the top and bottom.
        int top = Math.max(4, scr.getGuiTop() + scr.getYSize() / 2 - size / 2);
        if (top + size > scr.f_96544_ - 4) top = scr.f_96544_ - 4 - size;
        GuiGraphics g = event.getGuiGraphics();
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0, 0, 400); // on top of the inventory
        long gt = mc.f_91073_.m_46468_();
        // Day time tick 0 reads as 06:00.
        long d24 = Math.floorMod(gt + 6000L, 24000L);
        // The day clock is shifted 6000 ticks: tick 18500 gives d24 500, so hour 0 and minute
        // 500*60/1000 = 30, which reads 00:30.
        int hh = (int) (d24 / 1000L);
        int mm = (int) ((d24 % 1000L) * 60L / 1000L);
        // The resonator watch is matched by instance before the digital flag, so it gets its own
        // face whatever that flag says.
        if (watch == Suits.RESONATOR_WATCH.get()) resonatorWatch(g, mc, left, top, size, hh, mm);
        else if (watch.digital) digital(g, mc, left, top, size, gt, hh, mm);
        else analog(g, left, top, size, hh, mm);
        pose.m_85849_();
    }

    /** Classic analog dive watch: dial + hour/minute hands driven by tick time. */
    private static void analog(GuiGraphics g, int x, int y, int s, int hh, int mm) {
        g.m_280411_(FACE, x, y, s, s, 0, 0, 256, 256, 256, 256);
        PoseStack pose = g.m_280168_();
        // The minute hand is 37% of the face and the hour hand 24%; hand width grows by one unit
        // for each 60 units of face.
        float cx = x + s / 2f, cy = y + s / 2f, len = s * 0.37f;
        int w = Math.max(1, s / 60);
        pose.m_85836_(); // hour hand (dark)
        pose.m_252880_(cx, cy, 0);
        // Hours turn 30 degrees each and take in the minutes, so 3:30 is (3 + 0.5) * 30 = 105
        // degrees.
        pose.m_252781_(Axis.f_252403_.m_252977_((hh % 12 + mm / 60f) * 30f));
        g.m_280509_(-w - 1, -(int) (s * 0.24f), w + 1, Math.max(2, s / 30), 0xFF1E1A16);
        pose.m_85849_();
        pose.m_85836_(); // minute hand
        pose.m_252880_(cx, cy, 0);
        // Minutes turn 6 degrees each, so 30 minutes points straight down at 180.
        pose.m_252781_(Axis.f_252403_.m_252977_(mm * 6f));
        g.m_280509_(-w, -(int) len, w, Math.max(2, s / 24), 0xFF2A2420);
        pose.m_85849_();
        int ps = Math.max(2, s / 28);
        g.m_280509_((int) cx - ps, (int) cy - ps, (int) cx + ps, (int) cy + ps, 0xFFB8862E);
    }

    /** LCD pocket computer: DAY / HH:MM / date / AM-PM. */
    private static void digital(GuiGraphics g, Minecraft mc, int x, int y, int s,
                                long dayTicks, int hh, int mm) {
        Font f = mc.f_91062_;
        int bw = Math.max(3, s / 22);
        g.m_280509_(x, y, x + s, y + s, 0xFF1B1D1F);                // casing
        g.m_280509_(x + 1, y + 1, x + s - 1, y + s - 1, 0xFF33373A);
        g.m_280509_(x + bw, y + bw, x + s - bw, y + s - bw, 0xFF9FB08F); // LCD
        g.m_280509_(x + bw, y + bw, x + s - bw, y + bw + 1, 0xFF7E8E70); // shade top
        int ink = 0xFF1C2418;
        int iw = s - bw * 2;
        // Days count from 1, so ticks 0 to 23999 show DAY 1.
        long day = Math.floorDiv(dayTicks, 24000L) + 1;
        String date = CalendarHud.date(mc.f_91073_);
        // layout: day number, big clock, date, AM/PM — scaled to the LCD size
        text(g, f, "DAY " + day, x + s / 2f, y + bw + iw * 0.12f, iw * 0.55f / Math.max(1, f.m_92895_("DAY " + day)) * 1f, ink, iw * 0.16f);
        String clock = String.format("%02d:%02d", hh, mm);
        // The clock scale is the smaller of the one that fills 82% of the LCD width and the one
        // that makes 9-unit glyphs 34% of its height.
        float csc = Math.min(iw * 0.82f / f.m_92895_(clock), iw * 0.34f / 9f);
        text(g, f, clock, x + s / 2f, y + bw + iw * 0.48f, csc, ink, 0f);
        // This label appears when the calendar gives no date.
        String dstr = date != null ? date : "no calendar";
        text(g, f, dstr, x + s / 2f, y + bw + iw * 0.82f,
                Math.min(iw * 0.86f / Math.max(1, f.m_92895_(dstr)), iw * 0.09f / 9f * 1.4f), ink, 0f);
        // AM/PM small
        String ap = hh < 12 ? "AM" : "PM";
        text(g, f, ap, x + s - bw - iw * 0.10f, y + bw + iw * 0.65f,
                Math.max(0.5f, iw * 0.05f / 9f * 1.2f), ink, 0f);
    }

    /** Resonator watch: clock, depth, abyss level, and required pressure rating against the suit's. */
    private static void resonatorWatch(GuiGraphics g, Minecraft mc, int x, int y, int s, int hh, int mm) {
        Font f = mc.f_91062_;
        int bw = Math.max(3, s / 22);
        g.m_280509_(x, y, x + s, y + s, 0xFF0E1A24);             // casing
        g.m_280509_(x + bw, y + bw, x + s - bw, y + s - bw, 0xFF07131C);
        int iw = s - bw * 2, ink = 0xFF66E0FF;
        LocalPlayer pl = mc.f_91074_;
        // Depth is the level's reference height minus the floored eye height, held at zero or
        // more, so being above it reads 0.
        int depth = Math.max(0, mc.f_91073_.m_5736_() - (int) Math.floor(pl.m_20188_()));
        // Down to depth 300 the needed rating is 0 whatever the abyss level; below that it equals
        // the level.
        int lvl = AbyssGen.level(pl.m_20188_()), nd = depth <= 300 ? 0 : lvl;
        int rating = Suits.rating(pl);
        String clock = String.format("%02d:%02d", hh, mm);
        text(g, f, clock, x + s / 2f, y + bw + iw * 0.16f, Math.min(iw * 0.6f / f.m_92895_(clock), iw * 0.18f / 9f), ink, 0f);
        String dep = "DEPTH " + depth;
        text(g, f, dep, x + s / 2f, y + bw + iw * 0.42f, Math.min(iw * 0.8f / f.m_92895_(dep), iw * 0.16f / 9f), 0xFFFFFFFF, 0f);
        String zone = AbyssGen.NAMES[lvl];
        text(g, f, zone, x + s / 2f, y + bw + iw * 0.62f, Math.min(iw * 0.86f / Math.max(1, f.m_92895_(zone)), iw * 0.10f / 9f * 1.2f), 0xFFB0D0E0, 0f);
        // At depth 350 in level 2 with a rating-1 suit, this reads "PRESSURE MK 2  SUIT MK 1".
        String press = (nd == 0 ? "PRESSURE SAFE" : "PRESSURE MK " + nd) + "  SUIT " + (rating == 0 ? "NONE" : "MK " + rating);
        // The line turns red only when the needed rating is above the suit's rating, so equal
        // ratings show green.
        text(g, f, press, x + s / 2f, y + bw + iw * 0.82f, Math.min(iw * 0.9f / f.m_92895_(press), iw * 0.08f / 9f * 1.4f),
                nd > rating ? 0xFFFF6060 : 0xFF80FF90, 0f);
    }

    /** Centered scaled text; a positive cap limits the scale to that glyph height. */
    private static void text(GuiGraphics g, Font f, String s, float cx, float cy, float sc, int col, float capSc) {
        // A cap is a glyph height in pixels, and dividing by the 9-unit line height turns it into
        // a scale limit.
        if (capSc > 0) sc = Math.min(sc, capSc / 9f);
        // A 0.4 floor keeps text readable even when the computed scale is tiny or negative.
        sc = Math.max(0.4f, sc);
        PoseStack p = g.m_280168_();
        p.m_85836_();
        p.m_252880_(cx, cy, 0);
        p.m_85841_(sc, sc, 1);
        // Offsetting by half the width and 4 units centres the string on cx,cy before the scale is
        // applied.
        g.m_280056_(f, s, -f.m_92895_(s) / 2, -4, col, false);
        p.m_85849_();
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        // Each tick runs once, at END, so the motion is added after that tick's own update.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        // A missing world or a pause skips the tick; only a missing player also clears the flow,
        // so stale current is not applied after rejoining.
        if (p == null || mc.f_91073_ == null || mc.m_91104_()) {
            if (p == null) flow = new float[7];
            return;
        }
        // Whoever is steering carries the effects: a controlled boat is moved instead of the rider.
        Entity m = p.m_20202_() instanceof Boat b && b.m_6109_() ? b : p;
        // For a steered boat, a vehicle touching the water block also counts as in water.
        boolean inWater = m == p ? p.m_20069_()
                : m.m_20069_() || m.m_20075_().m_60713_(Blocks.f_49990_);
        double fx = 0, fy = 0, fz = 0;
        if (inWater) {
            fx += flow[0];
            fz += flow[1];
            if (flow.length > 6) fy += flow[6]; // vertical pull
            if (flow[2] > 0) { // swell heaves the player
                // The swell phase follows world game time, one cycle every 2π/0.12 ≈ 52 ticks, and
                // the vertical part is a quarter cycle behind the horizontal one.
                double t = mc.f_91073_.m_46467_() * 0.12;
                // With swell strength 1 the horizontal push peaks at 0.014 along the heading and
                // the vertical at 0.012 per tick.
                double pull = flow[2] * 0.014 * Math.sin(t);
                fx += Math.cos(flow[3]) * pull;
                fz += Math.sin(flow[3]) * pull;
                fy += flow[2] * 0.012 * Math.cos(t);
            }
        } else if (p.m_20096_() && (flow[4] != 0 || flow[5] != 0)) { // drift on the ground
            fx += flow[4];
            fz += flow[5];
        }
        // The offsets add to the current velocity rather than replace it, and the entity is left
        // alone when all three are zero.
        if (fx != 0 || fy != 0 || fz != 0) m.m_20256_(m.m_20184_().m_82520_(fx, fy, fz));
        // tremor: camera jitter scaled by the moodle level
        TraumaPacket.M tr = NOW.get("tremor");
        if (tr != null) {
            // Yaw and pitch each get a random nudge within ±a/2 degrees, so level 2 gives a = 0.7
            // and at most ±0.35.
            float a = tr.level() * 0.35f;
            p.m_146922_(p.m_146908_() + (p.m_217043_().m_188501_() - 0.5f) * a);
            p.m_146926_(p.m_146909_() + (p.m_217043_().m_188501_() - 0.5f) * a);
        }
    }

    /**
     * Sea fog strength in [0, 1]: on about 40% of days, picked by a hash of the
     * day number, fog builds before dawn, holds through the early day and burns
     * off by mid-morning, only in ocean, deep ocean and beach biomes.
     */
    private static float seaFog(Minecraft mc) {
        if (!SeaTypes.onClient("sea_fog") || mc.f_91073_ == null || mc.f_91074_ == null) return 0f;
        long day = Math.floorDiv(mc.f_91073_.m_46468_(), 24000L);
        // ~40% of days, chosen by a hash of the day number
        long h = day * -7046029254386353131L;
        // Folding the high bits down lets the tens-digit test depend on the whole product.
        h ^= h >>> 29;
        // Four of the ten residues, 0 to 3, are fog days.
        if (Math.floorMod(h, 10) >= 4) return 0f;
        long t = Math.floorMod(mc.f_91073_.m_46468_(), 24000L);
        float early; // burn-off curve at dawn
        // From 22000 the fog ramps linearly, so 22500 gives 0.5, until full at the day boundary;
        // 2750 gives 1 - 750/1500 = 0.5.
        if (t >= 22000L) early = (t - 22000L) / 1000f;          // building for dawn
        else if (t < 2000L) early = 1f;                          // full fog
        else if (t < 3500L) early = 1f - (t - 2000L) / 1500f;    // burning off
        else return 0f;                                          // no fog
        // The biome is checked last, so that clear days and hours skip the lookup.
        Holder<Biome> bio = mc.f_91073_.m_204166_(mc.f_91074_.m_20183_());
        if (!bio.m_203656_(BiomeTags.f_207603_) && !bio.m_203656_(BiomeTags.f_207602_)
                && !bio.m_203656_(BiomeTags.f_207604_)) return 0f;
        return Math.max(0f, Math.min(1f, early));
    }

    /** The fog bank reads as colour: the sky whitens with it. */
    private static void fogColor(ViewportEvent.ComputeFogColor e) {
        if (e.getCamera().m_167685_() != FogType.NONE) return;
        float f = seaFog(Minecraft.m_91087_());
        if (f <= 0f) return;
        float k = 0.78f; // mist grey
        // Each channel moves toward mist grey by f*0.8, so at full fog a red of 0.5 becomes 0.5 +
        // 0.28*0.8 = 0.724; blue aims slightly higher.
        e.setRed(e.getRed() + (k - e.getRed()) * f * 0.8f);
        e.setGreen(e.getGreen() + (k - e.getGreen()) * f * 0.8f);
        e.setBlue(e.getBlue() + (0.82f - e.getBlue()) * f * 0.8f);
    }

    private static void fog(ViewportEvent.RenderFog e) {
        if (e.getCamera().m_167685_() == FogType.NONE) {
            // Above-water fog bank: the far plane draws closer as the fog thickens.
            float f = seaFog(Minecraft.m_91087_());
            if (f <= 0f) return;
            // Full fog pulls the far plane down to 12 blocks; at f = 0.5 and a far plane of 192 it
            // becomes min(192, 12 + 96) = 108.
            float far = Math.min(e.getFarPlaneDistance(), 12f + (1f - f) * e.getFarPlaneDistance());
            e.setNearPlaneDistance(0f);
            e.setFarPlaneDistance(far);
            // Forge applies the changed fog distances only when the event is cancelled.
            e.setCanceled(true);
            return;
        }
        if (e.getCamera().m_167685_() != FogType.WATER) return;
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return;
        boolean visOn = SeaTypes.onClient("visibility");
        boolean maskOn = SeaTypes.onClient("dive_gear");
        boolean snorkOn = SeaTypes.onClient("snorkel");
        // The biome factor applies only with visibility on, and each headgear factor only with its
        // own module on.
        if (!visOn && !maskOn && !snorkOn) return; // module(s) disabled: untouched
        // Underwater view distance multiplier by biome, then by headgear,
        // capped at the render distance.
        float mult = 1f;
        if (visOn) {
            Holder<Biome> bio = mc.f_91073_.m_204166_(p.m_20183_());
            if (bio.m_203565_(Biomes.f_48207_) || bio.m_203565_(Biomes.f_220595_))
                mult = 0.35f;                          // murkiest
            else if (bio.m_203656_(BiomeTags.f_207605_)) mult = 0.45f; // murky
            else if (bio.m_203565_(Biomes.f_48166_) || bio.m_203565_(Biomes.f_48167_)
                    || bio.m_203565_(Biomes.f_48170_)) mult = 1.35f; // clear
            else if (bio.m_203565_(Biomes.f_48168_) || bio.m_203565_(Biomes.f_48171_)
                    || bio.m_203565_(Biomes.f_48211_)
                    || bio.m_203565_(Biomes.f_48172_)) mult = 0.85f; // slightly murky
        }
        // The dive mask extends the view further than a snorkel.
        ItemStack head = p.m_6844_(EquipmentSlot.HEAD);
        // The mask factor is checked first, so a mask beats a snorkel; it is 1.7 with biome
        // visibility on and 1.4 alone, giving 0.45 * 1.7 = 0.765 in a murky biome.
        if (maskOn && head.m_150930_(SeaItems.DIVE_MASK.get()))
            mult *= visOn ? 1.7f : 1.4f;
        else if (snorkOn && head.m_150930_(SeaItems.SNORKEL.get()))
            mult *= 1.25f;
        // A factor within 0.01 of 1 leaves the vanilla fog untouched.
        if (Math.abs(mult - 1f) < 0.01f) return;
        // The result never drops below 8 blocks nor goes past the renderer's distance limit.
        float far = Math.min(Math.max(8f, e.getFarPlaneDistance() * mult),
                mc.f_91063_.m_109152_());
        e.setFarPlaneDistance(far);
        e.setCanceled(true);
    }
}
