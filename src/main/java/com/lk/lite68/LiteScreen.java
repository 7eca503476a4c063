/*
 * Builds a tabbed settings screen over the shared settings object Lite.S. rows() turns the current
 * tab into label, description and control-factory rows. m_7856_ places the tab buttons, the
 * controls that fit the visible band, and Apply and Done; m_88315_ draws the labels, descriptions,
 * tab 0's overview and a footer; m_6050_ moves the scroll offset. Controls write straight into
 * Lite.S and set dirty. applyNow saves, applies or restores through Knobs, releases LiteRuntime,
 * syncs LiteTextures and clears dirty.
 */
package com.lk.lite68;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The whole settings screen: tabs, rows, and one control kind per setting.
 * Changes are saved and take effect when you press Apply (or Done), which
 * re-applies Lite Mode and syncs the texture pack.
 */
public class LiteScreen extends Screen {

    /**
     * The screen handed back to Minecraft in m_7379_ when this one closes.
     */
    private final Screen parent;

    /**
     * Static, so every instance shares it and a reopened screen starts on the last tab shown. It
     * picks both the disabled tab button in m_7856_ and the switch case in rows(); a value with no
     * case gives an empty row list.
     */
    private static int tab = 0;
    /**
     * Pixel offset subtracted from every row's y in layout and drawing. m_6050_ keeps it between 0
     * and the content overflow, and a tab switch resets it to 0.
     */
    private int scroll = 0;
    /**
     * Set by each control that changes a setting and by preset buttons, and cleared only in
     * applyNow. It adds the bullet to the Apply label, switches the footer text and colour, and
     * makes m_7379_ apply before leaving.
     */
    private boolean dirty = false;

    /**
     * The index of each name must match its case number in rows(). Index 0 is the tab that also
     * draws the overview block.
     */
    private static final String[] TABS = {
        "Overview", "Graphics", "Textures", "World", "Particles & Weather",
        "Other Mods", "68 Systems", "Background & Chunky"
    };

    private static final int TOP = 58;
    /**
     * Vertical pitch of one row: label at y+1, up to two description lines at y+12 and y+21, and a
     * 20-high control.
     */
    private static final int ROW = 36;

    public LiteScreen(Screen parent) { super(Component.m_237113_("68 Lite Mode")); this.parent = parent; }

    // ------------------------------------------------------------------ rows

    private record Row(String label, String desc, ControlMaker control) {}
    /**
     * Widgets are made only when m_7856_ knows the position, and afresh on each layout pass. Each
     * new widget reads its current value from the captured getter, so it never shows a stale
     * value.
     */
    private interface ControlMaker { AbstractWidget make(int x, int y, int w); }

    /**
     * The label is read back through get after set, not taken from the flipped value. This matters
     * for combined rows such as culling, whose getter ANDs three fields: with one field off the
     * button shows OFF, and a click sets all three on, so it then shows ON.
     */
    private ControlMaker toggle(Supplier<Boolean> get, Consumer<Boolean> set) {
        return (x, y, w) -> Button.m_253074_(onOff(get.get()), b -> {
            set.accept(!get.get());
            b.m_93666_(onOff(get.get()));
            dirty = true;
        }).m_252987_(x, y, w, 20).m_253136_();
    }

    private static Component onOff(boolean v) {
        return Component.m_237113_(v ? "ON" : "OFF")
            .m_130940_(v ? ChatFormatting.GREEN : ChatFormatting.GRAY);
    }

    /**
     * Finds the index of the current value and stores the next one, wrapping around. With three
     * values, MINIMAL at index 2 goes to (2+1) % 3 = 0, which is ALL. A value not in the array
     * leaves i at 0, so the click moves to values[1].
     */
    private ControlMaker cycle(String[] values, Supplier<String> get, Consumer<String> set) {
        return (x, y, w) -> Button.m_253074_(Component.m_237113_(get.get()), b -> {
            int i = 0;
            for (int k = 0; k < values.length; k++) if (values[k].equals(get.get())) i = k;
            set.accept(values[(i + 1) % values.length]);
            b.m_93666_(Component.m_237113_(get.get()));
            dirty = true;
        }).m_252987_(x, y, w, 20).m_253136_();
    }

    /**
     * A slider stepped in fixed increments. A value of 0 displays as
     * zeroLabel when one is given.
     */
    private ControlMaker slider(int min, int max, int step, String unit, String zeroLabel,
                                IntSupplier get, IntConsumer set) {
        // The starting slider fraction is the value's share of the range. Render distance 10 in
        // 2..16 starts at 8 / 14, about 0.571.
        return (x, y, w) -> new AbstractSliderButton(x, y, w, 20, Component.m_237119_(),
                (double) (get.getAsInt() - min) / (max - min)) {
            { m_5695_(); }

            // Maps the fraction back to a whole number of steps above min, rounding to the nearest
            // step, then clamps to the range. For the particle cap (0..4000, step 25), fraction
            // 0.5 gives round(80) * 25 = 2000.
            private int val() {
                int n = min + (int) Math.round(this.f_93577_ * (max - min) / step) * step;
                return Mth.m_14045_(n, min, max);
            }

            @Override
            protected void m_5695_() {
                // zeroLabel is tested against the value 0, not against min. Sliders whose minimum
                // is above 0 therefore always show the number and unit, and the others show the
                // label (such as "Off") only at 0.
                int v = val();
                m_93666_(Component.m_237113_(v == 0 && zeroLabel != null ? zeroLabel : v + unit));
            }

            @Override
            protected void m_5697_() {
                // Writes on every value change, so Lite.S holds the new number at once. It is
                // saved and takes effect only when applyNow runs.
                set.accept(val());
                dirty = true;
            }
        };
    }

    /**
     * The button only runs r. It sets neither dirty nor its own label, so any such work is up to
     * the caller's Runnable.
     */
    private ControlMaker action(String label, Runnable r) {
        return (x, y, w) -> Button.m_253074_(Component.m_237113_(label), b -> r.run())
            .m_252987_(x, y, w, 20).m_253136_();
    }

    // ------------------------------------------------------------- tab data

    private List<Row> rows() {
        // Lambdas below write through s, the Settings object held in Lite.S when this call ran.
        // rows() is called from layout, drawing and scrolling, so the list and its factories are
        // rebuilt each time.
        Lite.Settings s = Lite.S;
        List<Row> r = new ArrayList<>();
        switch (tab) {
            case 0 -> {
                r.add(new Row("Lite Mode", "The master switch. Off: everything is exactly as you set it. On: "
                    + "all the tabs below apply. What you had before is written down and put back when you turn it off.",
                    (x, y, w) -> Button.m_253074_(master(), b -> {
                        // Unlike other toggles, the master switch applies at once instead of
                        // marking dirty. applyNow also saves and applies any other pending edits,
                        // and clears dirty.
                        Lite.S.enabled = !Lite.S.enabled;
                        applyNow();
                        b.m_93666_(master());
                    }).m_252987_(x, y, w, 20).m_253136_()));
                // One row per name in Lite.PRESETS, in that order. Each row's description comes
                // from presetDesc.
                for (String p : Lite.PRESETS)
                    r.add(new Row("Preset: " + p, presetDesc(p), action("Use " + p, () -> {
                        // A preset only changes the stored settings and marks them pending;
                        // nothing takes effect until Apply or Done. m_232761_ follows because the
                        // Apply label depends on dirty.
                        Lite.preset(p);
                        dirty = true;
                        m_232761_();
                    })));
                r.add(new Row("Put my settings back", "Undo everything Lite Mode changed in Minecraft, "
                    + "Embeddium and the other mods (Lite Mode stays off).", action("Restore", () -> {
                        // Forcing enabled off sends applyNow down its restore branch.
                        // Knobs.restore runs only when Knobs.hasRestore reports something to put
                        // back.
                        Lite.S.enabled = false;
                        applyNow();
                        m_232761_();
                    })));
            }
            case 1 -> {
                // Range 2 to 16 in steps of 1. With no zeroLabel the slider always reads like "10
                // chunks".
                r.add(new Row("Render distance", "Chunks drawn around you. The biggest single setting for "
                    + "frame rate. (Left alone while your world is open to LAN: then it's the server's setting "
                    + "for everyone.)", slider(2, 16, 1, " chunks", null, () -> s.renderDistance, v -> s.renderDistance = v)));
                r.add(new Row("Simulation distance", "Chunks where things move and grow. Lower is "
                    + "lighter on the CPU (and the server).", slider(5, 12, 1, " chunks", null, () -> s.simulationDistance, v -> s.simulationDistance = v)));
                r.add(new Row("Fast graphics", "Fast leaves, simpler water and weather.",
                    toggle(() -> s.fastGraphics, v -> s.fastGraphics = v)));
                r.add(new Row("Smooth lighting", "Soft shadows in corners. Off rebuilds chunks faster.",
                    toggle(() -> s.smoothLighting, v -> s.smoothLighting = v)));
                // Range 0 to 7; at 0 the slider reads "Off" instead of "0".
                r.add(new Row("Biome blend", "How far colours blend between biomes. 0 makes chunks build "
                    + "much faster.", slider(0, 7, 1, "", "Off", () -> s.biomeBlend, v -> s.biomeBlend = v)));
                r.add(new Row("Mipmaps", "Smoothing for far textures. 0 saves video memory and atlas time.",
                    slider(0, 4, 1, "", "Off", () -> s.mipmaps, v -> s.mipmaps = v)));
                r.add(new Row("Entity shadows", "The round shadow under every mob and item.",
                    toggle(() -> s.entityShadows, v -> s.entityShadows = v)));
                r.add(new Row("Clouds", "Vanilla clouds (Weather2's storms are on the Other Mods tab).",
                    toggle(() -> s.clouds, v -> s.clouds = v)));
                r.add(new Row("Particles", "Vanilla particle setting (Lite Mode also thins and caps them; "
                    + "see Particles & Weather).", cycle(new String[]{"ALL", "DECREASED", "MINIMAL"},
                    () -> s.particles, v -> s.particles = v)));
                r.add(new Row("Entity distance", "How far away mobs, items and the like are drawn "
                    + "(vanilla's slider).", slider(50, 100, 5, "%", null,
                    () -> s.entityDistance, v -> s.entityDistance = v)));
                // 0 to 240 in tens; 0 reads "Keep" and any other value reads like "60 fps".
                r.add(new Row("Max framerate", "A frame cap keeps your PC cool and steady. "
                    + "\"Keep\" leaves yours alone.", slider(0, 240, 10, " fps", "Keep",
                    () -> s.maxFps, v -> s.maxFps = v)));
                r.add(new Row("No screen distortion", "Nausea and portal wobble and FOV changes "
                    + "(sprinting, potions) off.", toggle(() -> s.noDistortion, v -> s.noDistortion = v)));
                r.add(new Row("Turn off VSync", "VSync can halve your frame rate when you dip below "
                    + "your screen's rate.", toggle(() -> s.vsyncOff, v -> s.vsyncOff = v)));
                // Shows ON only while both fields are true, and a click writes the same value to
                // both.
                r.add(new Row("Embeddium: fast leaves & weather", "Embeddium's own quality settings.", toggle(
                    () -> s.fastLeaves && s.fastWeather, v -> { s.fastLeaves = v; s.fastWeather = v; })));
                r.add(new Row("Embeddium: no vignette", "Skips the dark screen edges.",
                    toggle(() -> s.noVignette, v -> s.noVignette = v)));
                // Reads ON only when all three fields are true; a click sets all three to the same
                // value.
                r.add(new Row("Embeddium: culling", "Entity culling, fog occlusion and block face "
                    + "culling all on: don't draw what you can't see.", toggle(
                    () -> s.entityCulling && s.fogOcclusion && s.faceCulling,
                    v -> { s.entityCulling = v; s.fogOcclusion = v; s.faceCulling = v; })));
                r.add(new Row("Embeddium: animate visible only", "Only animate textures that are on screen.",
                    toggle(() -> s.animateVisibleOnly, v -> s.animateVisibleOnly = v)));
                r.add(new Row("Embeddium: defer chunk updates", "Rebuild chunks off the main thread; "
                    + "smoother when blocks change.", toggle(() -> s.deferChunkUpdates, v -> s.deferChunkUpdates = v)));
            }
            case 2 -> {
                // The four values cycle in order and wrap from FLAT back to OFF.
                r.add(new Row("Simplified textures", "Builds a resource pack from your loaded textures: "
                    + "HALF or QUARTER size, or FLAT colour. Smaller atlas, less video memory. "
                    + "Takes a few seconds the first time.", cycle(new String[]{"OFF", "HALF", "QUARTER", "FLAT"},
                    () -> s.textures, v -> s.textures = v)));
                r.add(new Row("Also items", "Simplify item textures too (the hotbar gets blurry).",
                    toggle(() -> s.texturesItems, v -> s.texturesItems = v)));
                r.add(new Row("Also mobs", "Simplify mob and entity skins too.",
                    toggle(() -> s.texturesEntities, v -> s.texturesEntities = v)));
                r.add(new Row("Freeze animated textures", "Water, lava, fire, portals and machines "
                    + "stop animating (no texture uploads every tick).",
                    toggle(() -> s.freezeAnimations, v -> s.freezeAnimations = v)));
                r.add(new Row("Rebuild the texture pack", "Build it again now (do this after adding "
                    + "mods or resource packs).", action("Rebuild", () -> {
                        try {
                            // Removes the ".lite" file in the 68lite_textures folder under the
                            // path from m_245161_ before syncing. Any failure is swallowed so
                            // LiteTextures.sync still runs. This button does not set dirty.
                            Files.deleteIfExists(Minecraft.m_91087_().m_245161_()
                                .resolve("68lite_textures").resolve(".lite"));
                        } catch (Exception ignored) { }
                        LiteTextures.sync();
                    })));
            }
            case 3 -> {
                // Range 0 to 128 in steps of 4; 0 reads "No limit".
                r.add(new Row("Mob draw distance", "Mobs further than this aren't drawn (they're still "
                    + "there). 0 = no limit.", slider(0, 128, 4, " blocks", "No limit",
                    () -> s.mobDistance, v -> s.mobDistance = v)));
                r.add(new Row("Hide far players too", "Apply the mob distance to other players.",
                    toggle(() -> s.cullPlayers, v -> s.cullPlayers = v)));
                r.add(new Row("Block entity distance", "Chests, signs, shelves, machines, banners, "
                    + "heads: drawn only this close. 0 = no limit.", slider(0, 96, 4, " blocks", "No limit",
                    () -> s.blockEntityDistance, v -> s.blockEntityDistance = v)));
                r.add(new Row("Name tag distance", "Name tags only show this close. 0 = no limit.",
                    slider(0, 64, 4, " blocks", "No limit", () -> s.nameTagDistance, v -> s.nameTagDistance = v)));
                r.add(new Row("Dropped item distance", "Items on the ground are drawn only this close "
                    + "(and cast no shadow). 0 = no limit.", slider(0, 64, 4, " blocks", "No limit",
                    () -> s.itemDistance, v -> s.itemDistance = v)));
                r.add(new Row("Frames & paintings distance", "Item frames and paintings are drawn only "
                    + "this close. 0 = no limit.", slider(0, 64, 4, " blocks", "No limit",
                    () -> s.decorDistance, v -> s.decorDistance = v)));
                r.add(new Row("Simple mobs", "Mobs further than this are drawn as one plain box in their "
                    + "own colour instead of their model. 0 = off. Other players always look normal.",
                    slider(0, 64, 4, " blocks", "Off", () -> s.simpleMobs, v -> s.simpleMobs = v)));
                r.add(new Row("Strip mob extras", "Mobs lose every extra layer: armour, held items, "
                    + "sheep wool, spider eyes, saddles, slime shells. Players keep theirs.",
                    toggle(() -> s.stripMobs, v -> s.stripMobs = v)));
            }
            case 4 -> {
                // 0 to 4000 in steps of 25 gives 160 slider steps; 0 reads "No cap".
                r.add(new Row("Particle cap", "Never more than this many particles at once (the "
                    + "oldest go first). 0 = no cap.", slider(0, 4000, 25, "", "No cap",
                    () -> s.particleCap, v -> s.particleCap = v)));
                r.add(new Row("Particle density", "Keep only this share of new particles: guns, gore, "
                    + "smoke, explosions, everything.", slider(5, 100, 5, "%", null,
                    () -> s.particleDensity, v -> s.particleDensity = v)));
                r.add(new Row("No weather at all", "Rain, snow, thunderstorms, lightning and Weather2's "
                    + "clouds, storms, tornadoes, sandstorms and wind all disappear from your screen and "
                    + "speakers, and the sky stays clear. Only for you: the weather still happens on the "
                    + "server, so rain still wets you, puts out fires and torches, and lightning can still "
                    + "strike. Tornado sirens still sound.", toggle(() -> s.weatherOff, v -> s.weatherOff = v)));
                r.add(new Row("No rain / snow sheets", "Don't draw falling rain and snow (you still hear "
                    + "it, and it still wets you).", toggle(() -> s.noRainSheets, v -> s.noRainSheets = v)));
                r.add(new Row("No rain splashes", "No splash particles and drip sounds where rain hits.",
                    toggle(() -> s.noRainSplashes, v -> s.noRainSplashes = v)));
                r.add(new Row("Simple sky", "No sun, moon, stars or sky gradient: just the fog colour.",
                    toggle(() -> s.simpleSky, v -> s.simpleSky = v)));
            }
            case 5 -> {
                r.add(new Row("Sound Physics", "Ray-traced sound is one of the heaviest things in the "
                    + "pack. LIGHT: fewer, shorter rays. OFF: plain Minecraft sound.",
                    cycle(new String[]{"KEEP", "LIGHT", "OFF"}, () -> s.soundPhysics,
                        v -> s.soundPhysics = v)));
                r.add(new Row("Weather2: fewer particles", "Rain, snow, sandstorm and tornado particles "
                    + "cut down, no tornado debris cubes.",
                    toggle(() -> s.weather2Lite, v -> s.weather2Lite = v)));
                r.add(new Row("Weather2 particle amount", "How much of Weather2's particles to keep.",
                    slider(5, 100, 5, "%", null, () -> s.weather2Particles, v -> s.weather2Particles = v)));
                r.add(new Row("Create: lighter", "Fewer fan particles, filter items drawn only up close, "
                    + "no machine ambience.", toggle(() -> s.createLite, v -> s.createLite = v)));
                r.add(new Row("TACZ: lighter", "No muzzle smoke or extra hit particles, shorter bullet holes, "
                    + "simpler far guns, cached gun models.",
                    toggle(() -> s.taczLite, v -> s.taczLite = v)));
                r.add(new Row("AmbientSounds: off", "Mute AmbientSounds' environment sounds.",
                    toggle(() -> s.ambientSoundsOff, v -> s.ambientSoundsOff = v)));
                r.add(new Row("Presence Footsteps: lighter", "Footstep sounds for at most 4 nearby entities.",
                    toggle(() -> s.footstepsLite, v -> s.footstepsLite = v)));
                r.add(new Row("Presence Footsteps: off", "No footstep sounds from Presence Footsteps at all.",
                    toggle(() -> s.footstepsOff, v -> s.footstepsOff = v)));
                r.add(new Row("Strip extras", "TACZ: every gun but the one in your hands uses its simple "
                    + "model, no guns on backs or hotbars, no tracers or hit particles. Vehicles: no "
                    + "windows.", toggle(() -> s.stripExtras, v -> s.stripExtras = v)));
                r.add(new Row("Immersive Vehicles: lighter", "No light beams, flares, blended lights or "
                    + "inner windows.", toggle(() -> s.vehiclesLite, v -> s.vehiclesLite = v)));
                r.add(new Row("WaterFrames: lighter", "Frames and TVs stop rendering when you aren't looking.",
                    toggle(() -> s.waterFramesLite, v -> s.waterFramesLite = v)));
            }
            case 6 -> {
                // At 0 this slider reads "Normal", not a distance.
                r.add(new Row("Wire draw distance", "Electrical wires are drawn only this close. "
                    + "0 = your normal setting.", slider(0, 96, 4, " blocks", "Normal",
                    () -> s.wireDistance, v -> s.wireDistance = v)));
                r.add(new Row("Gore and gibs", "How much of the gore, gibs and blood drops to keep.",
                    slider(0, 100, 5, "%", "None", () -> s.gore, v -> s.gore = v)));
            }
            case 7 -> {
                r.add(new Row("Background frame cap", "When the game window isn't focused, cap frames "
                    + "here. 0 = off.", slider(0, 60, 5, " fps", "Off",
                    () -> s.unfocusedFps, v -> s.unfocusedFps = v)));
                r.add(new Row("Chunky boost", "While Chunky is pre-generating in single player, cap "
                    + "frames so the generator gets the CPU. Lite Mode never touches world generation, "
                    + "so Chunky works exactly as normal.", toggle(() -> s.chunkyBoost, v -> s.chunkyBoost = v)));
                // The minimum is 5, so there is no zero state and no zeroLabel.
                r.add(new Row("Chunky frame cap", "Frames per second while Chunky is generating.",
                    slider(5, 60, 5, " fps", null, () -> s.chunkyFps, v -> s.chunkyFps = v)));
            }
        }
        return r;
    }

    /**
     * Same text as onOff, but red when off and bold in both states, so the master switch stands
     * out.
     */
    private static Component master() {
        return Component.m_237113_(Lite.S.enabled ? "ON" : "OFF").m_130944_(Lite.S.enabled
            ? new ChatFormatting[]{ChatFormatting.GREEN, ChatFormatting.BOLD}
            : new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD});
    }

    /**
     * Any preset name other than the three listed falls to the default text.
     */
    private static String presetDesc(String p) {
        return switch (p) {
            case "Balanced" -> "Looks almost normal: 10 chunks, real textures, most particles; "
                + "heavy mod effects trimmed.";
            case "Laptop" -> "Made for a dual-core laptop with Intel graphics: capped at a steady "
                + "60 fps, 5 chunks, quarter-size block textures (items and mobs stay sharp), "
                + "Sound Physics off, far mobs as boxes past 24 blocks, fewer particles. "
                + "Everything you play with stays readable.";
            case "Potato" -> "Big savings: 6 chunks, quarter-size textures, half the particles, "
                + "light Sound Physics, culling everywhere.";
            default -> "Every client-side saving there is: 2 chunks, flat textures everywhere, "
                + "5% particles (50 max), far mobs as plain boxes, mob extras stripped, block "
                + "entities within 8 blocks, no sky, weather or distortion, Sound Physics off. "
                + "Safe on servers.";
        };
    }

    // ------------------------------------------------------------- layout

    @Override
    protected void m_7856_() {
        // Tab width is a quarter of the usable width, capped at 110. At width 480: (480 - 20) / 4
        // = 115, so 110; perRow = 460 / 114 = 4, so the eight tabs take two rows. top() repeats
        // this arithmetic and must stay in step with it.
        int tw = Math.min(110, (f_96543_ - 20) / 4);
        int perRow = Math.max(1, (f_96543_ - 20) / (tw + 4));
        for (int i = 0; i < TABS.length; i++) {
            final int t = i;
            int x = 10 + (i % perRow) * (tw + 4);
            int y = 22 + (i / perRow) * 22;
            Button b = Button.m_253074_(Component.m_237113_(TABS[i]), btn -> {
                tab = t;
                scroll = 0;
                m_232761_();
            }).m_252987_(x, y, tw, 20).m_253136_();
            // False only for the button of the current tab; each other tab button stays true.
            b.f_93623_ = i != tab;
            m_142416_(b);
        }
        // Taken from top() so that layout, drawing and scroll limits all share one band start.
        int top = top();
        int bottom = f_96544_ - 48;
        List<Row> rows = rows();
        // The control column is at most 150 wide, or a third of the width, and sits 14 pixels from
        // the right edge.
        int cw = Math.min(150, f_96543_ / 3);
        int cx = f_96543_ - cw - 14;
        for (int i = 0; i < rows.size(); i++) {
            int y = top + i * ROW - scroll;
            // A widget is made only when the whole 20-high control fits the band. A row can still
            // have its text drawn (that check reaches a full ROW above top) while its control is
            // left out.
            if (y < top - 2 || y + 20 > bottom) continue;
            m_142416_(rows.get(i).control().make(cx, y, cw));
        }
        // A bullet on the label marks unapplied changes.
        m_142416_(Button.m_253074_(Component.m_237113_(dirty ? "Apply •" : "Apply"), b -> {
            applyNow();
            m_232761_();
        }).m_252987_(f_96543_ / 2 - 154, f_96544_ - 26, 100, 20).m_253136_());
        // Done goes through m_7379_, which applies pending changes before leaving.
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
            .m_252987_(f_96543_ / 2 + 54, f_96544_ - 26, 100, 20).m_253136_());
    }

    private int top() {
        int tw = Math.min(110, (f_96543_ - 20) / 4);
        int perRow = Math.max(1, (f_96543_ - 20) / (tw + 4));
        // Ceiling division for the number of tab rows. Eight tabs at 4 per row give 2 rows and a
        // top of 22 + 44 + 14 = 80; at 3 per row it is 3 rows and 102.
        int tabRows = (TABS.length + perRow - 1) / perRow;
        return 22 + tabRows * 22 + 14;
    }

    private void applyNow() {
        // Settings are saved first, whichever branch follows. LiteRuntime.release and
        // LiteTextures.sync then run whether Lite Mode is on or off.
        Lite.save();
        if (Lite.S.enabled) Knobs.apply();
        else if (Knobs.hasRestore()) Knobs.restore();
        LiteRuntime.release();
        LiteTextures.sync();
        dirty = false;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The furthest scroll is the list height (plus the overview on tab 0) minus the visible
        // band. With 18 rows at 36 on a 360-high screen: 648 - (312 - 80) = 416. An empty or short
        // list gives 0.
        int content = rows().size() * ROW + (tab == 0 ? overviewHeight() : 0);
        int max = Math.max(0, content - (f_96544_ - 48 - top()));
        // Each wheel notch moves 24 pixels, and a positive delta scrolls toward the top. From
        // scroll 100, delta 1 gives 76, kept within 0 and max.
        scroll = Mth.m_14045_(scroll - (int) (delta * 24), 0, max);
        m_232761_();
        return true;
    }

    /**
     * If the gaps or the 10-per-line pitch in overview() change, change them here too, or the
     * scroll limit will cut off or overshoot the overview.
     */
    private int overviewHeight() {
        // Mirrors the spacing used by overview().
        int h = 4 + 11;
        List<String> found = Knobs.found();
        String line = found.isEmpty() ? "(nothing yet: open a world)" : String.join(", ", found);
        // Wraps at width f_96543_ - 28, the same width overview() uses, and counts 10 pixels per
        // wrapped line.
        h += f_96547_.m_92923_(Component.m_237113_(line), f_96543_ - 28).size() * 10;
        if (!Knobs.REPORT.isEmpty()) {
            h += 4 + 11;
            for (Map.Entry<String, List<String>> e : Knobs.REPORT.entrySet()) {
                String txt = e.getKey() + ": " + String.join(" · ", e.getValue());
                h += f_96547_.m_92923_(Component.m_237113_(txt), f_96543_ - 28).size() * 10;
            }
        }
        return h;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Background and title go first; controls are drawn last by super.m_88315_, so they sit
        // over the row text.
        m_280273_(g);
        g.m_280653_(f_96547_, Component.m_237113_("68 Lite Mode").m_130940_(ChatFormatting.BOLD),
            f_96543_ / 2, 6, 0xFFFFFF);

        int top = top();
        int bottom = f_96544_ - 48;
        List<Row> rows = rows();
        int cw = Math.min(150, f_96543_ / 3);
        // Descriptions wrap to the space left of the control column, with 40 pixels kept as
        // margin.
        int textW = f_96543_ - cw - 40;
        g.m_280588_(0, top - 4, f_96543_, bottom);
        for (int i = 0; i < rows.size(); i++) {
            int y = top + i * ROW - scroll;
            // A row's text is drawn if any part of it may show, from one full row above top down
            // to bottom.
            if (y < top - ROW || y > bottom) continue;
            Row row = rows.get(i);
            g.m_280488_(f_96547_, row.label(), 14, y + 1, 0xFFFFFF);
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(row.desc()), textW);
            // Only the first two wrapped lines are drawn, which is all ROW has room for; longer
            // descriptions are cut short.
            for (int k = 0; k < Math.min(2, lines.size()); k++)
                g.m_280648_(f_96547_, lines.get(k), 14, y + 12 + k * 9, 0x9A9A9A);
        }
        // The overview starts 4 pixels below the last row and moves with the scroll offset,
        // matching the extra height m_6050_ adds for tab 0.
        if (tab == 0) overview(g, top + rows.size() * ROW - scroll + 4, bottom);
        g.m_280618_();

        // Footer priority: texture build progress while busy, then any LiteRuntime status, then
        // the unapplied warning, then the on/off state. It is tinted yellow only while dirty.
        String foot = LiteTextures.busy() ? LiteTextures.progress
            : !LiteRuntime.status.isEmpty() ? LiteRuntime.status
            : dirty ? "Changes not applied yet: press Apply"
            : (Lite.on() ? "Lite Mode is ON" : "Lite Mode is OFF (nothing is changed)");
        g.m_280137_(f_96547_, foot, f_96543_ / 2, f_96544_ - 40,
            dirty ? 0xFFD060 : 0xA0A0A0);

        super.m_88315_(g, mx, my, pt);
    }

    /**
     * Draws a "Found and handled" header, the wrapped list from Knobs.found, and, if Knobs.REPORT
     * has entries, a "Changed by Lite Mode" header with one wrapped line group per entry. Its
     * spacing has to stay in step with overviewHeight.
     */
    private void overview(GuiGraphics g, int y, int bottom) {
        g.m_280430_(f_96547_, Component.m_237113_("Found and handled").m_130940_(ChatFormatting.GOLD), 14, y, 0xFFFFFF);
        y += 11;
        List<String> found = Knobs.found();
        String line = found.isEmpty() ? "(nothing yet: open a world)" : String.join(", ", found);
        for (FormattedCharSequence s : f_96547_.m_92923_(Component.m_237113_(line), f_96543_ - 28)) {
            g.m_280648_(f_96547_, s, 14, y, 0xC8C8C8);
            y += 10;
        }
        if (!Knobs.REPORT.isEmpty()) {
            y += 4;
            g.m_280430_(f_96547_, Component.m_237113_("Changed by Lite Mode").m_130940_(ChatFormatting.GOLD), 14, y, 0xFFFFFF);
            y += 11;
            for (Map.Entry<String, List<String>> e : Knobs.REPORT.entrySet()) {
                String txt = e.getKey() + ": " + String.join(" · ", e.getValue());
                for (FormattedCharSequence s : f_96547_.m_92923_(Component.m_237113_(txt), f_96543_ - 28)) {
                    // Drawing stops once y passes bottom, but only inside the report list; the
                    // found list above it is drawn in full.
                    if (y > bottom) return;
                    g.m_280648_(f_96547_, s, 14, y, 0x9A9A9A);
                    y += 10;
                }
            }
        }
    }

    @Override
    public void m_7379_() {
        // Closing applies pending changes first, so Escape and Done keep edits just like Apply.
        if (dirty) applyNow();
        Minecraft.m_91087_().m_91152_(parent);
    }
}
