package com.lk.lite68;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.Font;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.Tickable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Matrix4f;

/**
 * Runtime interventions for the vanilla systems Lite has no direct hook for:
 * particles, block entity and entity render distances, texture animations,
 * frame-rate caps and simplified rendering of distant mobs.
 *
 * Each intervention is gated by the live switches and undoes its own changes
 * when its switch is off. Reflective fields are resolved by structure, never by
 * name, and a failed lookup disables only that one intervention.
 */
public final class LiteRuntime {
    private LiteRuntime() {
    }

    private static final Random R = new Random();
    private static int ticks;
    private static boolean lastLan;

    /**
     * Resolve a field by the type it holds (plus an optional fragment of its
     * generic signature), never by name. Returns null when nothing in the
     * class matches.
     */
    private static Field byType(Class<?> owner, Class<?> type, String genericContains) {
        // The first matching field in declaration order wins, and a subtype of the requested type
        // also matches, so a second field of the same type could be picked instead.
        for (Field f : owner.getDeclaredFields()) {
            if (type.isAssignableFrom(f.getType())
                    && (genericContains == null || f.getGenericType().getTypeName().contains(genericContains))) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ tick

    /** START: thin the particles still waiting in the engine's pending queue. */
    public static void tick(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // START returns early so the periodic END work runs once per tick.
        if (e.phase == TickEvent.Phase.START) {
            if (Lite.on() && mc.f_91073_ != null) {
                thinNewParticles(mc);
            }
            return;
        }

        // END: FPS caps, periodic wrapping, the hard particle cap
        ticks++;
        // Runs before the world check so the caps also apply, and are restored, while no world is
        // loaded.
        fpsCaps(mc);
        if (mc.f_91073_ == null) {
            return;
        }
        if (Lite.on()) {
            capParticles(mc);
        }
        if (ticks % 20 == 0) {
            wrapBlockEntities(mc);
            freezeTextures(mc);
            entities(mc);
        }
        if (ticks % 40 == 0) {
            boolean lan = Knobs.lanHost();
            // The LAN state is compared only every 40 ticks, and the knobs are reapplied only on a
            // change and only while Lite is on.
            if (lan != lastLan) {
                lastLan = lan;
                if (Lite.on()) {
                    Knobs.apply();
                }
            }
        }
    }

    private static Field pToAdd, pMap, beMap, texTick, texByPath;
    private static boolean pFail, beFail, texFail;

    /**
     * Randomly drop pending particles so that only about {@code particleDensity}
     * percent of the new ones survive.
     */
    private static void thinNewParticles(Minecraft mc) {
        int keep = Lite.S.particleDensity;
        if (keep >= 100 || pFail) {
            return;
        }
        try {
            if (pToAdd == null) {
                pToAdd = byType(ParticleEngine.class, Queue.class, "particle.Particle>");
            }
            if (pToAdd == null) {
                pFail = true;
                return;
            }
            Queue<Particle> q = (Queue<Particle>) pToAdd.get(mc.f_91061_);
            Iterator<Particle> it = q.iterator();
            while (it.hasNext()) {
                it.next();
                // nextInt(100) yields 0..99, so keep = 30 leaves about 30% of the queue; keep 0 or
                // below removes everything pending.
                if (R.nextInt(100) >= keep) {
                    it.remove();
                }
            }
        } catch (Throwable t) {
            // pFail is shared with capParticles, so a failure here also stops the particle cap.
            pFail = true;
            Lite.LOG.warn("68 Lite: particle thinning unavailable", t);
        }
    }

    /**
     * The hard ceiling: when the live particle count tops the cap, remove the
     * excess, spread proportionally over the particle types so every effect keeps
     * its share.
     */
    private static void capParticles(Minecraft mc) {
        int cap = Lite.S.particleCap;
        if (cap <= 0 || pFail) {
            return;
        }
        try {
            if (pMap == null) {
                pMap = byType(ParticleEngine.class, Map.class, "Queue<net.minecraft.client.particle.Particle>");
            }
            // Unlike thinning, a failed lookup here sets no flag, so it is retried on every tick.
            if (pMap == null) {
                return;
            }
            Map<?, Queue<Particle>> m = (Map<?, Queue<Particle>>) pMap.get(mc.f_91061_);
            int total = 0;
            for (Queue<Particle> q : m.values()) {
                total += q.size();
            }
            int excess = total - cap;
            if (excess <= 0) {
                return;
            }
            for (Queue<Particle> q : m.values()) {
                // Each queue loses a share proportional to its size, rounded up, so the total
                // removed can exceed the excess by up to one per queue. Example: total 1200, cap
                // 1000, excess 200; a queue of 300 loses ceil(200 * 300 / 1200) = 50.
                int share = (int) Math.ceil(excess * ((double) q.size() / total));
                for (Particle p : q) {
                    if (share <= 0) {
                        break;
                    }
                    if (p.m_107276_()) {
                        p.m_107274_();
                        share--;
                    }
                }
            }
        } catch (Throwable t) {
            pFail = true;
            Lite.LOG.warn("68 Lite: particle cap unavailable", t);
        }
    }

    // ------------------------------------------------------- block entities

    /**
     * Wrap the block entity renderers in a distance-limiting {@link Near} when
     * the feature is on, and restore the originals when it is off. If the map
     * refuses the change, a modified copy replaces it.
     */
    private static void wrapBlockEntities(Minecraft mc) {
        if (beFail) {
            return;
        }
        try {
            BlockEntityRenderDispatcher d = mc.m_167982_();
            if (beMap == null) {
                beMap = byType(BlockEntityRenderDispatcher.class, Map.class, "BlockEntityRenderer");
            }
            if (beMap == null) {
                beFail = true;
                return;
            }
            Map<Object, BlockEntityRenderer<?>> m = (Map<Object, BlockEntityRenderer<?>>) beMap.get(d);
            // Evaluated once, so a whole pass moves every entry in the same direction.
            boolean want = Lite.on() && Lite.S.blockEntityDistance > 0;
            boolean mutable = true;
            for (Map.Entry<Object, BlockEntityRenderer<?>> en : m.entrySet()) {
                BlockEntityRenderer<?> r = en.getValue();
                if (want && !(r instanceof Near)) {
                    try {
                        en.setValue(new Near(r));
                    } catch (UnsupportedOperationException u) {
                        mutable = false;
                        break;
                    }
                } else if (!want && r instanceof Near n) {
                    try {
                        en.setValue(n.inner);
                    } catch (UnsupportedOperationException u) {
                        mutable = false;
                        break;
                    }
                }
            }
            // Entries changed before the failing setValue stay changed, but the copy re-derives
            // every entry from want, so wrapped and unwrapped renderers are never mixed in the
            // result.
            if (!mutable) {
                HashMap<Object, BlockEntityRenderer<?>> copy = new HashMap<>();
                m.forEach((k, existing) ->
                        copy.put(k, want ? (existing instanceof Near ? existing : new Near(existing))
                                        : (existing instanceof Near near ? near.inner : existing)));
                beMap.set(d, copy);
            }
        } catch (Throwable t) {
            beFail = true;
            Lite.LOG.warn("68 Lite: block entity distance unavailable", t);
        }
    }

    /**
     * Delegating block entity renderer that lowers the view distance to the
     * configured limit while the feature is on.
     */
    static final class Near implements BlockEntityRenderer<BlockEntity> {
        final BlockEntityRenderer inner;

        Near(BlockEntityRenderer<?> inner) {
            this.inner = inner;
        }

        private static int dist() {
            // Read live so switching Lite off takes effect at once, before the next periodic pass
            // unwraps the renderer.
            return Lite.on() ? Lite.S.blockEntityDistance : 0;
        }

        @Override
        public void m_6922_(BlockEntity be, float pt, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
            inner.m_6922_(be, pt, ps, buf, light, overlay);
        }

        @Override
        public boolean m_5932_(BlockEntity be) {
            return inner.m_5932_(be);
        }

        @Override
        public int m_142163_() {
            int d = dist();
            // The limit can only lower the wrapped renderer's distance. Example: limit 32 and
            // inner 64 give 32; 0 means no limit.
            return d > 0 ? Math.min(d, inner.m_142163_()) : inner.m_142163_();
        }

        @Override
        public boolean m_142756_(BlockEntity be, Vec3 cam) {
            int d = dist();
            // The distance test runs before the wrapped check; a limit of 0 leaves the decision to
            // the wrapped renderer alone.
            if (d > 0 && !Vec3.m_82512_(be.m_58899_()).m_82509_(cam, d)) {
                return false;
            }
            return inner.m_142756_(be, cam);
        }
    }

    // ----------------------------------------------------- entity savings

    private static Field layersF;
    private static boolean entFail;

    // original layer lists of the renderers whose layers were stripped
    private static final Map<Object, List<Object>> STRIPPED = new WeakHashMap<>();

    /**
     * Put distance wrappers around a few entity renderers, and strip the render
     * layers of living entity renderers while stripMobs is on, restoring them
     * when it is off.
     */
    private static void entities(Minecraft mc) {
        if (entFail) {
            return;
        }
        try {
            EntityRenderDispatcher d = mc.m_91290_();
            Map<EntityType<?>, EntityRenderer<?>> m = d.f_114362_;
            if (m == null) {
                return;
            }
            far(mc, m, EntityType.f_20461_, () -> Lite.on() ? Lite.S.itemDistance : 0);
            far(mc, m, EntityType.f_20462_, () -> Lite.on() ? Lite.S.decorDistance : 0);
            far(mc, m, EntityType.f_20506_, () -> Lite.on() ? Lite.S.decorDistance : 0);
            // Depends only on the weather switch, so it applies even while Lite is off.
            far(mc, m, EntityType.f_20465_, () -> LiteWeather.off() ? -1 : 0); // -1 = never render
            if (layersF == null) {
                layersF = byType(LivingEntityRenderer.class, List.class, "RenderLayer");
            }
            if (layersF == null) {
                return;
            }
            boolean strip = Lite.on() && Lite.S.stripMobs;
            for (EntityRenderer<?> r : m.values()) {
                if (!(r instanceof LivingEntityRenderer)) {
                    continue;
                }
                List<Object> layers =
                        (List<Object>) layersF.get(r);
                if (strip && !layers.isEmpty()) {
                    // Copy before clearing: clear() empties the renderer's own list object, so
                    // only a separate copy keeps the originals. putIfAbsent keeps the first saved
                    // list if a later pass strips again.
                    STRIPPED.putIfAbsent(r, new ArrayList<>(layers));
                    layers.clear();
                } else if (!strip && STRIPPED.containsKey(r)) {
                    // restore only if nothing has been added to the list since
                    if (layers.isEmpty()) {
                        layers.addAll(STRIPPED.get(r));
                    }
                    STRIPPED.remove(r);
                }
            }
        } catch (Throwable t) {
            entFail = true;
            Lite.LOG.warn("68 Lite: entity savings unavailable", t);
        }
    }

    /** Swap an entry for a distance wrapper, or back when the feature is off. */
    private static void far(Minecraft mc, Map m, EntityType<?> type, IntSupplier dist) {
        Object r = m.get(type);
        if (r == null) {
            return;
        }
        // Any non-zero distance, including -1, keeps the wrapper; 0 restores the wrapped renderer.
        boolean want = dist.getAsInt() != 0;
        // The instanceof check keeps a renderer from being wrapped twice.
        if (want && !(r instanceof Far)) {
            EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(
                    mc.m_91290_(), mc.m_91291_(), mc.m_91289_(),
                    mc.m_91290_().m_234586_(), mc.m_91098_(),
                    mc.m_167973_(), mc.f_91062_);
            m.put(type, new Far(ctx, (EntityRenderer) r, dist));
        } else if (!want && r instanceof Far f) {
            m.put(type, f.inner);
        }
    }

    /**
     * Delegating entity renderer that skips entities beyond the supplied
     * distance; a negative distance hides them entirely.
     */
    static final class Far extends EntityRenderer<Entity> {
        final EntityRenderer inner;
        final IntSupplier dist;

        Far(EntityRendererProvider.Context ctx, EntityRenderer inner, IntSupplier dist) {
            super(ctx);
            this.inner = inner;
            this.dist = dist;
        }

        @Override
        public boolean m_5523_(Entity e, Frustum f, double x, double y, double z) {
            int d = dist.getAsInt();
            // Checked before the distance test so -1 hides the entity at any range and the wrapped
            // renderer is never asked.
            if (d < 0) {
                return false; // never render
            }
            // Squared distance is compared against d * d computed in double, so large distances
            // cannot overflow int. Example: d = 48 compares against 2304.
            if (d > 0 && e.m_20275_(x, y, z) > (double) d * d) {
                return false;
            }
            return inner.m_5523_(e, f, x, y, z);
        }

        // everything else is delegated to the wrapped renderer
        @Override
        public void m_7392_(Entity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
            inner.m_7392_(e, yaw, pt, ps, buf, light);
        }

        @Override
        public Vec3 m_7860_(Entity e, float pt) {
            return inner.m_7860_(e, pt);
        }

        @Override
        public ResourceLocation m_5478_(Entity e) {
            return inner.m_5478_(e);
        }

        @Override
        public Font m_114481_() {
            return inner.m_114481_();
        }
    }

    /**
     * Pause atlas animations by taking texture atlases out of the texture
     * manager's tickable set, and put them back when the feature is off.
     * Textures no longer registered with the manager are dropped so the list
     * cannot leak.
     */
    private static final List<Tickable> FROZEN = new ArrayList<>();
    private static void freezeTextures(Minecraft mc) {
        if (texFail) {
            return;
        }
        try {
            TextureManager tm = mc.m_91097_();
            if (texTick == null) {
                texTick = byType(TextureManager.class, Set.class, "Tickable");
                texByPath = byType(TextureManager.class, Map.class, "AbstractTexture");
            }
            if (texTick == null) {
                texFail = true;
                return;
            }
            Set<Tickable> set = (Set<Tickable>) texTick.get(tm);
            if (!Lite.on() || !Lite.S.freezeAnimations) {
                // return the parked textures that are still registered
                if (!FROZEN.isEmpty()) {
                    Collection<AbstractTexture> live =
                            texByPath == null ? null
                                    : ((Map<?, AbstractTexture>)
                                            texByPath.get(tm)).values();
                    // Without the path map there is no way to tell stale textures apart, so every
                    // parked texture is returned.
                    for (Tickable t : FROZEN) {
                        if (live == null || live.contains(t)) {
                            set.add(t);
                        }
                    }
                    FROZEN.clear();
                }
                return;
            }
            // Stale entries are pruned before new atlases are moved, so textures dropped from the
            // manager are not held.
            if (!FROZEN.isEmpty() && texByPath != null) {
                Collection<? extends AbstractTexture> live =
                        ((Map<?, AbstractTexture>)
                                texByPath.get(tm)).values();
                FROZEN.removeIf(t -> !live.contains(t));
            }
            Iterator<Tickable> it = set.iterator();
            while (it.hasNext()) {
                Tickable t = it.next();
                // Only atlases are parked; other tickables keep animating. Atlases registered
                // later are caught by a later pass.
                if (t instanceof TextureAtlas) {
                    FROZEN.add(t);
                    it.remove();
                }
            }
        } catch (Throwable t) {
            texFail = true;
            Lite.LOG.warn("68 Lite: freezing texture animations unavailable", t);
        }
    }

    // --------------------------------------------------------------- status

    /** Why frames are currently capped, for the screen to show; empty otherwise. */
    public static String status = "";

    // -------------------------------------------------- frame-rate limits

    private static Integer savedFps;
    private static boolean chunky;

    private static void fpsCaps(Minecraft mc) {
        if (ticks % 40 == 0) {
            // Chunky is probed only every 40 ticks because the probe is reflective; between probes
            // the last answer stands.
            chunky = Lite.on() && Lite.S.chunkyBoost && chunkyRunning(mc);
        }
        Integer cap = null;
        if (Lite.on()) {
            if (Lite.S.unfocusedFps > 0 && !mc.m_91302_()) {
                cap = Lite.S.unfocusedFps;
            }
            if (chunky && Lite.S.chunkyFps > 0) {
                cap = cap == null ? Lite.S.chunkyFps : Math.min(cap, Lite.S.chunkyFps);
            }
        }
        OptionInstance<Integer> opt = mc.f_91066_.m_232035_();
        if (cap != null) {
            // The user's limit is captured once, when capping starts, and written back only after
            // no cap applies.
            if (savedFps == null) {
                savedFps = opt.m_231551_();
            }
            // never raise the limit above what the user had set
            if (!opt.m_231551_().equals(Math.min(cap, savedFps))) {
                opt.m_231514_(Math.min(cap, savedFps));
            }
        } else if (savedFps != null) {
            opt.m_231514_(savedFps);
            savedFps = null;
        }
        status = chunky ? "Chunky is generating: frames capped at " + Lite.S.chunkyFps + " so it gets the CPU" : "";
    }

    /** Does Chunky report a world generating right now? Looked up reflectively, so Chunky stays optional. */
    public static boolean chunkyRunning(Minecraft mc) {
        // Without m_91092_ nothing is probed and the answer is false.
        if (mc.m_91092_() == null) {
            return false;
        }
        try {
            Object c = Class.forName("org.popcraft.chunky.ChunkyProvider").getMethod("get").invoke(null);
            Object tasks = c.getClass().getMethod("getGenerationTasks").invoke(c);
            return tasks instanceof Map<?, ?> m && !m.isEmpty();
        } catch (Throwable t) {
            return false; // Chunky absent, or its API changed
        }
    }

    // ---------------------------------------------------- LOD mob render

    public static void livingPre(RenderLivingEvent.Pre<?, ?> e) {
        if (!Lite.on()) {
            return;
        }
        Entity ent = e.getEntity();
        Minecraft mc = Minecraft.m_91087_();
        // The local player and the camera entity are never culled or boxed.
        if (mc.f_91074_ == null || ent == mc.f_91074_ || ent == mc.m_91288_()) {
            return; // never the local player, nor the camera entity
        }
        boolean player = ent instanceof Player;
        if (player && !Lite.S.cullPlayers) {
            return;
        }
        // Distance is measured from the local player, not the camera.
        double distSq = ent.m_20280_(mc.f_91074_);
        // This full cull also applies to players when cullPlayers is on; the cheap box below is
        // for non-players only.
        if (Lite.S.mobDistance > 0 && distSq > (double) Lite.S.mobDistance * Lite.S.mobDistance) {
            e.setCanceled(true); // too far to see at all — skip the work
            return;
        }
        if (!player && Lite.S.simpleMobs > 0 && distSq > (double) Lite.S.simpleMobs * Lite.S.simpleMobs) {
            e.setCanceled(true); // draw a cheap coloured box instead
            box(e, mc);
        }
    }

    private static final Map<ResourceLocation, Integer> COLOURS = new HashMap<>();

    private static void box(RenderLivingEvent.Pre<?, ?> e, Minecraft mc) {
        Entity ent = e.getEntity();
        int rgb = 0x8A8A8A;
        try {
            ResourceLocation tex = e.getRenderer().m_5478_(ent);
            // average() catches its own failures, so a gray result is cached too and the texture
            // is not read again.
            rgb = COLOURS.computeIfAbsent(tex, LiteRuntime::average);
        } catch (Throwable ignored) {
            // a gray shape is acceptable; breaking the frame is not
        }
        int l = e.getPackedLight();
        float day = mc.f_91073_ == null ? 1f : mc.f_91073_.m_104805_(1f);
        // Block and sky light are each scaled to 0..1, sky light also by the day factor, and the
        // brighter wins. Example: block 0, sky 15, day 0.5 give 0.5.
        float lit = Math.max(LightTexture.m_109883_(l) / 15f, LightTexture.m_109894_(l) / 15f * day);
        lit = Math.max(0.08f, lit); // keep the box faintly visible in the dark
        float r = (rgb >> 16 & 0xFF) / 255f * lit, g = (rgb >> 8 & 0xFF) / 255f * lit, b = (rgb & 0xFF) / 255f * lit;
        // The box is centred on the entity's x and z and runs from its feet up to its height.
        float w = ent.m_20205_() / 2f, h = ent.m_20206_();
        Matrix4f m = e.getPoseStack().m_85850_().m_252922_();
        VertexConsumer v = e.getMultiBufferSource().m_6299_(RenderType.m_269166_());
        quad(v, m, r, g, b, 1.0f, -w, h, -w, -w, h, w, w, h, w, w, h, -w); // top
        quad(v, m, r, g, b, 0.5f, -w, 0, -w, w, 0, -w, w, 0, w, -w, 0, w); // bottom
        quad(v, m, r, g, b, 0.8f, -w, 0, -w, -w, h, -w, w, h, -w, w, 0, -w); // -Z face
        quad(v, m, r, g, b, 0.8f, -w, 0, w, w, 0, w, w, h, w, -w, h, w); // +Z face
        quad(v, m, r, g, b, 0.65f, -w, 0, -w, -w, 0, w, -w, h, w, -w, h, -w); // -X face
        quad(v, m, r, g, b, 0.65f, w, 0, -w, w, h, -w, w, h, w, w, 0, w); // +X face
    }

    private static void quad(VertexConsumer v, Matrix4f m, float r, float g, float b, float shade,
                             float... coords) {
        // coords holds four vertices of x, y, z, so exactly twelve floats are read.
        for (int i = 0; i < 12; i += 3) {
            v.m_252986_(m, coords[i], coords[i + 1], coords[i + 2])
                    .m_85950_(r * shade, g * shade, b * shade, 1f).m_5752_();
        }
    }

    /** Average colour of a mob texture's own visible pixels. */
    private static int average(ResourceLocation tex) {
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(tex);
             NativeImage img = NativeImage.m_85058_(in)) {
            long r = 0, g = 0, b = 0, n = 0;
            for (int y = 0; y < img.m_85084_(); y++) {
                for (int x = 0; x < img.m_84982_(); x++) {
                    int c = img.m_84985_(x, y);
                    // Only pixels at least half opaque count, so transparent padding does not pull
                    // the average toward black. Sums are long so large textures cannot overflow.
                    if ((c >>> 24 & 0xFF) >= 128) {
                        r += c & 0xFF;
                        g += c >> 8 & 0xFF;
                        b += c >> 16 & 0xFF;
                        n++;
                    }
                }
            }
            // A fully transparent texture falls back to the same gray as a failed read.
            if (n == 0) {
                return 0x8A8A8A;
            }
            // The low byte was summed as red and bits 16..23 as blue; the result is repacked as
            // 0xRRGGBB, the layout box() unpacks. Example: red values 200 and 100 average to 150.
            return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        } catch (Throwable t) {
            return 0x8A8A8A;
        }
    }

    // ------------------------------------------------------- name plates

    public static void nameTag(RenderNameTagEvent e) {
        if (!Lite.on() || Lite.S.nameTagDistance <= 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Both sides are squared, so the distance limit needs no square root.
        if (mc.f_91074_ != null && e.getEntity().m_20280_(mc.f_91074_)
                > (double) Lite.S.nameTagDistance * Lite.S.nameTagDistance) {
            e.setResult(Event.Result.DENY);
        }
    }

    /** Brings every intervention in line with the current switches at once. */
    public static void release() {
        Minecraft mc = Minecraft.m_91087_();
        // Particle thinning and the particle cap are not touched here; fpsCaps re-checks Chunky
        // only on a 40-tick boundary, so its flag may be stale until then.
        wrapBlockEntities(mc);
        freezeTextures(mc);
        entities(mc);
        fpsCaps(mc);
    }
}
