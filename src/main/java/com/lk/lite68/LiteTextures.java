package com.lk.lite68;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.ModList;

/**
 * Texture Lite Mode: builds (in the background) and selects a simplified texture pack while lite mode
 * is on, and removes it when the setting is turned off.
 */
public final class LiteTextures {
    private LiteTextures() {}

    public static final String DIR = "68lite_textures";
    /**
     * Must stay "file/" plus the folder name. select finds the pack by this id, while build writes
     * into the folder that dir() resolves, so changing DIR changes both.
     */
    public static final String ID = "file/" + DIR;

    private static Path dir() { return Minecraft.m_91087_().m_245161_().resolve(DIR); }

    /** What the current settings produce, for the regen check: mode, what's included, and the
     *  number of loaded mods. */
    private static String stamp() {
        Lite.Settings s = Lite.S;
        return s.textures + "|" + s.texturesItems + "|" + s.texturesEntities
                + "|" + ModList.get().size() + "|v1";
    }

    /**
     * Written by the build thread and read from other threads, hence volatile.
     */
    public static volatile String progress = "";
    /**
     * Set before the build thread starts and cleared only in its finally block, so a sync during a
     * build returns without starting a second one.
     */
    private static volatile boolean busy;

    public static boolean busy() { return busy; }

    /** Rebuild (in the background) if needed; and make sure the pack is selected only when lite mode
     *  is on and Textures is not OFF. */
    public static void sync() {
        boolean want = Lite.on() && !"OFF".equals(Lite.S.textures);
        if (!want) { select(false); return; }
        // The marker is written only after a build completes, and build deletes the old one first.
        // A failed or cut-off build therefore never looks fresh and is retried on the next sync.
        Path marker = dir().resolve(".lite");
        String stamp = stamp();
        boolean fresh;
        try { fresh = Files.exists(marker) && Files.readString(marker).equals(stamp); }
        catch (Exception e) { fresh = false; }
        if (fresh) { select(true); return; }
        if (busy) return;
        busy = true;
        // Captured here so the thread works from this call's values, and the marker records those
        // same values. If the settings change meanwhile, the next sync sees a mismatch and
        // rebuilds.
        Minecraft mc = Minecraft.m_91087_();
        ResourceManager rm = mc.m_91098_();
        String mode = Lite.S.textures;
        boolean items = Lite.S.texturesItems, entities = Lite.S.texturesEntities;
        Thread t = new Thread(() -> {
            try {
                int n = build(rm, mode, items, entities);
                Files.writeString(dir().resolve(".lite"), stamp);
                progress = "Simplified " + n + " textures";
                // Selecting reloads resources, so it is handed back to the client thread rather
                // than run on this one.
                mc.execute(() -> {
                    PackRepository repo = mc.m_91099_();
                    repo.m_10506_();
                    List<String> before = new ArrayList<>(repo.m_10523_());
                    select(true);
                    // Already selected and last: select leaves it alone, so reload to show the new textures.
                    if (before.contains(ID) && before.equals(new ArrayList<>(repo.m_10523_()))) mc.m_91391_();
                });
            } catch (Throwable e) {
                progress = "Couldn't build the simplified textures: " + e.getMessage();
                Lite.LOG.warn("68 Lite: texture pack build failed", e);
            } finally {
                busy = false;
            }
        }, "68 Lite textures");
        // Daemon, so an unfinished build doesn't keep the game process alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Selects (append last, top priority) or removes the lite pack, then reloads only if the
     *  selection actually changed. */
    private static void select(boolean on) {
        Minecraft mc = Minecraft.m_91087_();
        PackRepository repo = mc.m_91099_();
        repo.m_10506_();
        List<String> sel = new ArrayList<>(repo.m_10523_());
        boolean has = sel.contains(ID);
        // Nothing to do when off and absent, or when on, present and already last. On but not last
        // falls through, so the pack is moved to the end.
        if (on == has && (!on || sel.get(sel.size() - 1).equals(ID))) return; // already correct
        sel.remove(ID);
        if (on) {
            // An unknown pack leaves the selection and the resources untouched.
            if (!repo.m_10515_(ID)) return; // pack not found
            sel.add(ID);
        }
        repo.m_10509_(sel);
        mc.f_91066_.m_274546_(repo);
    }

    /** Reads the current effective texture of every block PNG (and item / entity PNGs when asked)
     *  through the manager, downsamples it, and writes a mini pack. Never throws per file. */
    private static int build(ResourceManager rm, String mode, boolean items, boolean entities) throws Exception {
        Path root = dir();
        if (Files.exists(root))
            try (Stream<Path> paths = Files.walk(root)) {
                // Reverse order deletes files before the directories holding them. A file that
                // can't be deleted is skipped rather than stopping the build.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> {
                    try { Files.delete(p); } catch (Exception ignored) {}
                });
            }
        Files.createDirectories(root);
        Files.writeString(root.resolve("pack.mcmeta"),
                "{\"pack\":{\"pack_format\":15,\"description\":\"68 Lite Mode: simplified textures ("
                + mode.toLowerCase() + "), made in-game\"}}");
        List<String> folders = new ArrayList<>(List.of("textures/block"));
        if (items) folders.add("textures/item");
        if (entities) folders.add("textures/entity");
        int done = 0;
        int total = 0;
        // All listings are gathered first so the total is known for progress.
        List<Map.Entry<ResourceLocation, List<Resource>>> all = new ArrayList<>();
        for (String f : folders)
            all.addAll(rm.m_214160_(f, rl -> rl.m_135815_().endsWith(".png")).entrySet());
        total = all.size();
        for (var en : all) {
            done++;
            // For example, "Simplifying textures: 150 / 1200" after the 150th file.
            if ((done % 50) == 0) progress = "Simplifying textures: " + done + " / " + total;
            Resource res = null;
            // Skipping the lite pack's own copy means a rebuild while the pack is selected reads
            // the source textures, not its previous shrunk output.
            List<Resource> stack = en.getValue();
            // the top-most copy that doesn't come from the lite pack itself
            for (int i = stack.size() - 1; i >= 0; i--)
                if (!ID.equals(stack.get(i).m_215506_())) { res = stack.get(i); break; }
            // A texture that only the lite pack provides is left out.
            if (res == null) continue;
            try {
                write(root, en.getKey(), res, mode);
            } catch (Throwable ignored) {
                // textures that can't be read or written are left untouched
            }
        }
        return done;
    }

    private static void write(Path root, ResourceLocation rl, Resource res, String mode) throws Exception {
        // Stays -1 unless animated, in which case it holds the frame height.
        int frameH = -1;
        Optional<AnimationMetadataSection> anim = res.m_215509_().m_214059_(AnimationMetadataSection.f_119011_);
        try (InputStream in = res.m_215507_()) {
        try (NativeImage src = NativeImage.m_85058_(in)) {
            int w = src.m_84982_();
            int h = src.m_85084_();
            if (anim.isPresent()) {
                // animation strips: reduce only the first frame; the mcmeta gives its size.
                FrameSize fs = anim.get().m_245821_(w, h);
                frameH = fs.f_244503_();
                w = fs.f_244129_();
            }
            // Only the first frame is read. A 16x64 strip with 16-pixel frames gives fh = 16, and
            // the output covers that frame alone.
            int fh = frameH > 0 ? Math.min(frameH, h) : h;
            // find whether the frame has transparency, and whether any of it is partial
            boolean alpha = false, soft = false;
            for (int y = 0; y < fh; y++)
                for (int x = 0; x < w; x++) {
                    // Pixels are packed with alpha in the top byte, blue in bits 16 to 23 and red
                    // in the lowest byte, as read below and repacked when writing.
                    int a = src.m_84985_(x, y) >>> 24 & 255;
                    // alpha means some pixel isn't fully opaque; soft means some pixel is partly
                    // transparent (alpha 1 to 254).
                    if (a < 255) { alpha = true; if (a > 0) soft = true; }
                }
            int div;
            // Any other mode falls to the 2x2 case.
            switch (mode) { case "HALF": div = 2; break; case "QUARTER": div = 4; break; default: div = 0; } // 0 = shrink to 2x2
            // Overrides every mode, the 2x2 case included.
            if (alpha) div = 2; // transparent textures are only ever halved
            int ow, oh;
            if (div == 0) {
                ow = Math.min(2, w);
                oh = Math.min(2, fh);
            } else {
                // Never below 1 pixel. 16x16 with QUARTER gives 4x4, and a 3-wide texture with
                // QUARTER gives 1.
                ow = Math.max(1, w / div);
                oh = Math.max(1, fh / div);
            }
            // A texture already at its target size isn't written, so the original stays in use. An
            // animated one is always written, since its first frame alone is smaller than the
            // strip.
            if (ow == w && oh == fh && frameH <= 0) return; // nothing to gain
            try (NativeImage out = new NativeImage(ow, oh, true)) {
                for (int oy = 0; oy < oh; oy++)
                    for (int ox = 0; ox < ow; ox++) {
                        // Each output pixel averages the source box [x0, x1) by [y0, y1). With w =
                        // 5 and ow = 2 the columns are 0 to 1 and 2 to 4. The max keeps every box
                        // at least one pixel wide.
                        int x0 = ox * w / ow, x1 = Math.max(x0 + 1, (ox + 1) * w / ow);
                        int y0 = oy * fh / oh, y1 = Math.max(y0 + 1, (oy + 1) * fh / oh);
                        long r = 0, g = 0, b = 0, aw = 0, as = 0; int n = 0;
                        for (int y = y0; y < y1; y++)
                            for (int x = x0; x < x1; x++) {
                                int c = src.m_84985_(x, y);
                                int a = c >>> 24 & 255;
                                // Colour is weighted by alpha, so fully transparent pixels add
                                // nothing and their hidden colour doesn't bleed in.
                                r += (long) (c & 255) * a;
                                g += (long) (c >> 8 & 255) * a;
                                b += (long) (c >> 16 & 255) * a;
                                aw += a; as += a; n++;
                            }
                        // n is at least 1, since every box holds a pixel.
                        int a = (int) (as / n);
                        // With four source pixels, one opaque pixel averages 63 and the result
                        // becomes clear; two average 127 and the result becomes opaque.
                        if (alpha && !soft) a = a >= 64 ? 255 : 0; // cutout stays cutout (leaf holes)
                        // A fully transparent box gets black at alpha 0.
                        int cr = aw == 0 ? 0 : (int) (r / aw);
                        int cg = aw == 0 ? 0 : (int) (g / aw);
                        int cb = aw == 0 ? 0 : (int) (b / aw);
                        out.m_84988_(ox, oy, a << 24 | cb << 16 | cg << 8 | cr);
                    }
                // Same namespace and path as the source, under assets, so the pack overrides that
                // exact texture.
                Path p = root.resolve("assets").resolve(rl.m_135827_()).resolve(rl.m_135815_());
                Files.createDirectories(p.getParent());
                out.m_85066_(p);
            }
        }
        }
    }
}
