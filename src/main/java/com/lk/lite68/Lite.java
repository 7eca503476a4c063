/*
 * Holds the 68 Lite settings as one mutable Settings object in S, persisted as JSON in the config
 * folder. load replaces S from the file, or writes the defaults when the file is missing, and save
 * writes S back. on, gore and wireDistanceSq read S to scale or cap values elsewhere, and preset
 * swaps S for a fresh Settings filled with a preset's values. load and preset both replace S
 * rather than editing it, so a reference held across either call goes stale.
 */
package com.lk.lite68;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/** The 68 Lite settings, kept in config/68lite.json, and the presets. */
public final class Lite {
    private Lite() {}

    public static final Logger LOG = LogUtils.getLogger();
    /**
     * Pretty printing keeps the saved file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Field initialisers are both the first-run defaults and the "Potato" preset, since preset has
     * no branch for that name. Gson fills fields by name, so renaming one drops its saved value on
     * the next load.
     */
    public static final class Settings {
        // ── The master switch, remembered ────────────────────────────────────────
        public boolean enabled = false;
        /** The last preset chosen. */
        public String preset = "Potato";

        // ── Video settings ───────────────────────────────────────────────────────
        public int renderDistance = 6;
        public int simulationDistance = 5;
        public boolean fastGraphics = true;
        public boolean smoothLighting = false;
        public int biomeBlend = 0;
        public int mipmaps = 0;
        public boolean entityShadows = false;
        public boolean noDistortion = false;
        public boolean clouds = false;
        public String particles = "DECREASED";      // ALL | DECREASED | MINIMAL
        public int entityDistance = 60;
        public int maxFps = 0;
        public boolean vsyncOff = true;
        public boolean fastLeaves = true;
        public boolean fastWeather = true;
        public boolean noVignette = true;
        public boolean entityCulling = true;
        public boolean fogOcclusion = true;
        public boolean faceCulling = true;
        public boolean animateVisibleOnly = true;
        public boolean deferChunkUpdates = true;

        // ── Textures ─────────────────────────────────────────────────────────────
        public String textures = "QUARTER";
        public boolean texturesItems = false;
        public boolean texturesEntities = false;
        public boolean freezeAnimations = true;

        // ── Distance caps ────────────────────────────────────────────────────────
        public int mobDistance = 48;
        public boolean cullPlayers = false;
        public int blockEntityDistance = 32;
        public int nameTagDistance = 16;
        public int itemDistance = 24;
        public int decorDistance = 32;
        public int simpleMobs = 0;
        public boolean stripMobs = false;

        // ── Particles, weather, sky and sound ────────────────────────────────────
        public int particleCap = 500;
        public int particleDensity = 50;
        /** Don't draw falling rain and snow. */
        public boolean noRainSheets = false;
        /** Don't spawn rain-splash particles. */
        public boolean noRainSplashes = true;
        /** No sun, moon, stars or sky gradient. */
        public boolean simpleSky = false;
        /** No rain, snow, storms, lightning or thunder on screen. */
        public boolean weatherOff = false;
        /** Sound Physics: "KEEP", "LIGHT", or "OFF". */
        public String soundPhysics = "LIGHT";

        // ── Weather2 ─────────────────────────────────────────────────────────────
        public boolean weather2Lite = true;
        public int weather2Particles = 35;

        // ── Create ───────────────────────────────────────────────────────────────
        public boolean createLite = true;

        // ── TaCZ and ambient sounds ──────────────────────────────────────────────
        public boolean taczLite = true;
        public boolean stripExtras = false;
        public boolean ambientSoundsOff = false;
        // ── Footsteps ────────────────────────────────────────────────────────────
        public boolean footstepsLite = true;
        public boolean footstepsOff = false;
        // ── Vehicles and water ───────────────────────────────────────────────────
        public boolean vehiclesLite = true;
        public boolean waterFramesLite = true;
        // ── Wires and gore ───────────────────────────────────────────────────────
        public int wireDistance = 32;
        /**
         * wireDistance above and this slider only take effect through wireDistanceSq and gore
         * while enabled; gore is clamped to 0..100 there.
         */
        public int gore = 35;
        // ── Background frame rates ───────────────────────────────────────────────
        public int unfocusedFps = 15;
        public boolean chunkyBoost = true;
        public int chunkyFps = 30;
    }

    public static Settings S = new Settings();

    /**
     * Resolved from Forge's config directory on each call.
     */
    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("68lite.json");
    }

    public static void load() {
        try {
            Path path = file();
            // A first run has no file, so the defaults are written out at once and S stays as it
            // is.
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    // Gson returns null for an empty file, in which case S is left unchanged.
                    Settings loaded = GSON.fromJson(reader, Settings.class);
                    if (loaded != null) S = loaded;   // missing fields keep today's defaults
                }
            } else {
                save();
            }
        } catch (Exception e) {
            LOG.warn("68 Lite: couldn't read 68lite.json, using defaults", e);
            // Any read or parse failure, such as malformed JSON, resets S to plain defaults
            // without rewriting the bad file.
            S = new Settings();
        }
    }

    public static void save() {
        // Overwrites the whole file from S; a failed write is only logged, so callers never see an
        // error.
        try (Writer writer = Files.newBufferedWriter(file())) {
            GSON.toJson(S, writer);
        } catch (Exception e) {
            LOG.warn("68 Lite: couldn't save 68lite.json", e);
        }
    }

    /**
     * The master switch; gore and wireDistanceSq pass values through untouched while it is false.
     */
    public static boolean on() { return S.enabled; }

    /** The gore-amount scale: 1.0 when off, the slider's share (0..100 %) when on. */
    public static double gore() {
        // Clamped before scaling: gore 35 gives 0.35, 150 gives 1.0 and -5 gives 0.0; while off
        // the scale is 1.0.
        return on() ? Math.max(0, Math.min(100, S.gore)) / 100.0 : 1.0;
    }

    /** The wire render distance, squared: capped by the slider while on; 0 leaves it uncapped. */
    public static double wireDistanceSq(double normalSq) {
        // Off, or a slider of 0 or less, returns the caller's value unchanged.
        if (!on() || S.wireDistance <= 0) return normalSq;
        // Compared as squares so no square root is needed: wireDistance 32 caps at 1024, so a
        // normal 4096 becomes 1024 while 400 stays 400.
        return Math.min(normalSq, (double) S.wireDistance * S.wireDistance);
    }

    /**
     * Only three of these names have a branch in preset; "Potato" gets the plain defaults.
     */
    public static final String[] PRESETS = {"Balanced", "Laptop", "Potato", "Absolute Potato"};

    /** Reset every knob to the named preset's values, keeping the master switch. */
    public static void preset(String name) {
        // Starts from fresh defaults, not from the current S, so any knob a branch doesn't set
        // reverts to its default; Balanced, for example, leaves vsyncOff true.
        Settings keep = new Settings();
        // The master switch and the chosen name are the only values carried over from the old
        // settings.
        keep.enabled = S.enabled;
        keep.preset = name;
        // Unknown names fall into default with no changes, giving plain defaults stored under that
        // name.
        switch (name) {
            case "Balanced" -> {
                keep.renderDistance = 10; keep.simulationDistance = 8;
                keep.smoothLighting = true; keep.biomeBlend = 1; keep.mipmaps = 2;
                keep.entityShadows = true; keep.clouds = true;
                keep.particles = "ALL"; keep.entityDistance = 80;
                keep.textures = "OFF"; keep.freezeAnimations = false;
                keep.mobDistance = 64; keep.blockEntityDistance = 48; keep.nameTagDistance = 32;
                keep.particleCap = 1200; keep.particleDensity = 75; keep.noRainSplashes = false;
                keep.soundPhysics = "LIGHT"; keep.weather2Particles = 60;
                keep.ambientSoundsOff = false;
                keep.itemDistance = 40; keep.decorDistance = 48; keep.wireDistance = 48;
                keep.gore = 70;
                keep.unfocusedFps = 30;
            }
            case "Laptop" -> {
                keep.renderDistance = 5; keep.simulationDistance = 5;
                keep.particles = "DECREASED"; keep.entityDistance = 75;
                keep.maxFps = 60; keep.vsyncOff = true;
                keep.textures = "QUARTER"; keep.freezeAnimations = true;
                keep.mobDistance = 40; keep.simpleMobs = 24; keep.blockEntityDistance = 24; keep.nameTagDistance = 16;
                keep.itemDistance = 16; keep.decorDistance = 24;
                keep.particleCap = 200; keep.particleDensity = 30; keep.noRainSplashes = true;
                keep.soundPhysics = "OFF"; keep.weather2Particles = 15;
                keep.footstepsLite = true;
                keep.wireDistance = 24; keep.gore = 25;
                keep.unfocusedFps = 10;
                keep.chunkyFps = 20;
            }
            case "Absolute Potato" -> {
                keep.renderDistance = 2; keep.simulationDistance = 5;
                keep.particles = "MINIMAL"; keep.entityDistance = 50;
                keep.maxFps = 0; keep.noDistortion = true; keep.biomeBlend = 0; keep.mipmaps = 0;
                keep.textures = "FLAT"; keep.texturesItems = true; keep.texturesEntities = true;
                keep.freezeAnimations = true;
                keep.mobDistance = 24; keep.simpleMobs = 12; keep.stripMobs = true;
                keep.blockEntityDistance = 8; keep.nameTagDistance = 8; keep.itemDistance = 8; keep.decorDistance = 12;
                keep.particleCap = 50; keep.particleDensity = 5; keep.noRainSheets = true; keep.noRainSplashes = true;
                keep.simpleSky = true; keep.weatherOff = true; keep.soundPhysics = "OFF"; keep.weather2Particles = 5;
                keep.ambientSoundsOff = true; keep.footstepsOff = true;
                keep.stripExtras = true;
                keep.wireDistance = 8; keep.gore = 0;
                keep.unfocusedFps = 10;
                keep.chunkyFps = 15;
            }
            default -> {}
        }
        // S is replaced whole and nothing is written to disk here; the caller must call save to
        // keep it.
        S = keep;
    }
}
