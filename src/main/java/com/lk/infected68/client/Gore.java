/*
 * Simulates and draws client-side gore for limb loss and death. The public event methods destroy,
 * burst, chunks and blood play sounds, spawn particles, and push thrown pieces, airborne droplets
 * and floor stains into three deques. Each deque is kept oldest-first, so trims drop the oldest
 * entries. tick runs once per client tick: it ages everything, applies gravity, bounces and floor
 * contact, turns landed droplets and first-landing bloody pieces into stains, and empties all
 * three deques when no level is loaded. render then draws stains as flat quads and pieces as small
 * cached model boxes, blending the previous and current tick with the partial tick; config
 * switches, the Lite scale and camera distance decide how much is spawned and drawn.
 */
package com.lk.infected68.client;

import com.lk.infected68.InfectedConfig;
import com.lk.infected68.InfectedSounds;
import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.limbs.HitZones;
import com.lk.infected68.limbs.Limb;
import com.lk.lite68.Lite;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-only flesh and gore: pieces that tumble and land, blood droplets that fly and leave
 * stains on the floor. Only pieces close to the camera are built, and their count scales with
 * {@link Lite}.
 */
public final class Gore {

    /**
     * Gore sheet used for the non-skin pieces, for the stain quads, and as the fallback when an
     * entity's own texture cannot be fetched.
     */
    private static final ResourceLocation TEX = new ResourceLocation("infected68", "textures/entity/gore.png");

    /**
     * One shared random source for every spawn and render-time choice; the seeded skin-shape
     * layout uses its own Random instead.
     */
    private static final RandomSource RAND = RandomSource.m_216327_();

    /**
     * Thrown pieces, oldest at the head; bits trims from the front past MAX_GORE, tick advances
     * them and render draws them.
     */
    private static final ArrayDeque<Bit> BITS = new ArrayDeque<>();
    /**
     * Airborne droplets; they are never drawn as models, only marked by a particle each tick, and
     * they end as a stain or simply vanish.
     */
    private static final ArrayDeque<Drop> DROPS = new ArrayDeque<>();

    /**
     * Floor stains, oldest first, trimmed from the front in decal and removed by tick once their
     * age passes their life.
     */
    private static final ArrayDeque<Decal> DECALS = new ArrayDeque<>();

    /**
     * Still dust left at the wound and as a trail behind bloody pieces in flight.
     */
    private static final DustParticleOptions MIST = new DustParticleOptions(new Vector3f(0.45f, 0.02f, 0.02f), 1.1f);

    /**
     * Larger dust placed at each droplet's position on every tick it is airborne.
     */
    private static final DustParticleOptions SPRAY = new DustParticleOptions(new Vector3f(0.36f, 0.01f, 0.01f), 1.8f);

    /**
     * Dust used in place of blood for skeletons; WITHER_DUST below is the wither-skeleton variant.
     */
    private static final DustParticleOptions BONE_DUST = new DustParticleOptions(new Vector3f(0.86f, 0.84f, 0.76f), 1.3f);

    private static final DustParticleOptions WITHER_DUST = new DustParticleOptions(new Vector3f(0.12f, 0.12f, 0.12f), 1.3f);

    /** The most droplets kept airborne at once, before scaling. */
    private static final int MAX_DROPS = 240;

    /** What kind of piece is thrown. */
    private enum Stuff { SKIN, FLESH, BONE, SKULL, BRAIN, GRISTLE }

    /**
     * A thrown piece: position with its previous value for interpolation, velocity, rotation in
     * degrees with its previous value, per-tick spin, and the half size used to rest it on the
     * floor.
     */
    private static final class Bit {
        double x, y, z, px, py, pz, vx, vy, vz;
        float rx, ry, rz, prx, pry, prz;
        float spinX, spinY, spinZ;
        float half;
        /**
         * age counts ticks from zero and the piece is removed on the tick it passes life; bloody
         * is false for skeletons, and splatted keeps the landing stain and squelch to the first
         * floor contact.
         */
        int age, life;
        /** Once lying still it stops moving and only settles its rotation. */
        boolean ground, bloody, splatted;
        /**
         * A cached model box that many bits can share, so it must not be altered for a single
         * piece.
         */
        ModelPart part;
        ResourceLocation tex;
    }

    /**
     * A droplet has no rotation or previous position because it is never rendered itself; tick
     * removes it after 60 ticks.
     */
    private static final class Drop {
        double x, y, z, vx, vy, vz;
        int age;
        float size;
    }

    /** A stain sitting on a block, drawn as a flat quad. */
    private static final class Decal {
        /**
         * y is the floor top found by floorBelow, not the height where the stain was thrown.
         */
        double x, y, z;
        /**
         * size is the full quad edge in blocks; rot is a turn in degrees about the vertical axis.
         */
        float size, rot;
        /**
         * variant is 0, 1 or 2 and picks one quarter of TEX in render.
         */
        int age, life, variant;
    }

    private Gore() {}

    /**
     * Drops all pending gore at once; tick calls it when the level is gone, so nothing from an
     * unloaded world is drawn later.
     */
    public static void clear() {
        BITS.clear();
        DROPS.clear();
        DECALS.clear();
    }

    /**
     * Passed to HitZones.centre so the limb position is computed for a body lying down when the
     * legs are gone or the entity is a crawler.
     */
    private static boolean prone(LivingEntity e) {
        return ClientLimbs.legless(e.m_19879_()) || e instanceof CrawlerZombie;
    }

    /** True when the camera is within range of the point. */
    private static boolean close(Vec3 at, double range) {
        // Compares squared distances so no square root is needed; range 64 means a squared
        // distance under 4096.
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        return cam.m_82557_(at) < range * range;
    }

    // ------------------------------------------------------------------ events

    /**
     * A limb came off: sounds, pieces and blood.
     */
    public static void destroy(LivingEntity e, Limb limb) {
        // Sound is gated at 96 blocks, pieces at 64 blocks plus the GORE switch, and blood by its
        // own checks, so a distant limb loss is heard without anything being spawned.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // A body hit is handled entirely by burst, with its own sounds and counts.
        if (limb == Limb.BODY) {
            burst(e);
            return;
        }

        Vec3 at = HitZones.centre(e, limb, prone(e));
        if (!close(at, 96)) return;

        boolean bone = e instanceof AbstractSkeleton;
        // Base pitch is 0.85 to 1.05, scaled differently per sound so the layers do not sound
        // alike.
        float pitch = 0.85f + RAND.m_188501_() * 0.2f;

        if (bone) {
            mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11708_, SoundSource.HOSTILE, 1.0f, pitch, false);
            mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12381_, SoundSource.HOSTILE, 0.6f, pitch * 0.8f, false);
        } else {
            mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, InfectedSounds.LIMB_OFF.get(), SoundSource.HOSTILE, 1.0f, 0.8f * pitch, false);
            mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, InfectedSounds.BONE_BREAK.get(), SoundSource.HOSTILE, 0.8f, 0.85f * pitch, false);
            mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12389_, SoundSource.HOSTILE, 0.5f, 0.5f * pitch, false);
        }

        if (InfectedConfig.b(InfectedConfig.GORE, true) && close(at, 64)) {
            ResourceLocation skin = skin(e);

            // Head counts before Lite scaling: a non-skeleton gives 4 skin, 2 skull, 3 brain, 2
            // flesh and 1 bone; a skeleton gives 4 skin and 5 bone.
            if (limb == Limb.HEAD) {
                bits(e, at, limb, skin, Stuff.SKIN, 4);
                bits(e, at, limb, skin, bone ? Stuff.BONE : Stuff.SKULL, bone ? 4 : 2);
                if (!bone) {
                    bits(e, at, limb, skin, Stuff.BRAIN, 3);
                    bits(e, at, limb, skin, Stuff.FLESH, 2);
                }
                bits(e, at, limb, skin, Stuff.BONE, 1);
            } else {
                // Other limbs give 3 skin, 3 flesh, 2 bone and 1 gristle, or 3 skin and 5 bone for
                // skeletons.
                bits(e, at, limb, skin, Stuff.SKIN, 3);
                bits(e, at, limb, skin, bone ? Stuff.BONE : Stuff.FLESH, 3);
                bits(e, at, limb, skin, Stuff.BONE, 2);
                if (!bone) bits(e, at, limb, skin, Stuff.GRISTLE, 1);
            }
        }

        // Blood follows even when the pieces are turned off.
        blood(mc.f_91073_, e, at, limb == Limb.HEAD ? 14 : 10, 1.0);
    }

    /** The whole creature lets go at once. */
    public static void burst(LivingEntity e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // Fewer pieces than a limb loss, and blood with 8 droplets at force 0.8.
        Vec3 at = HitZones.centre(e, Limb.BODY, prone(e));
        if (!close(at, 96)) return;

        boolean bone = e instanceof AbstractSkeleton;

        if (bone) mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11708_, SoundSource.HOSTILE, 0.9f, 1.0f + RAND.m_188501_() * 0.15f, false);
        else mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, InfectedSounds.LIMB_OFF.get(), SoundSource.HOSTILE, 0.8f, 0.75f + RAND.m_188501_() * 0.15f, false);

        if (InfectedConfig.b(InfectedConfig.GORE, true) && close(at, 64)) {
            ResourceLocation skin = skin(e);
            bits(e, at, Limb.BODY, skin, Stuff.SKIN, 1);
            bits(e, at, Limb.BODY, skin, bone ? Stuff.BONE : Stuff.FLESH, 2);
            if (!bone) bits(e, at, Limb.BODY, skin, Stuff.GRISTLE, 1);
        }
        blood(mc.f_91073_, e, at, 8, 0.8);
    }

    /**
     * Loose pieces and blood at an arbitrary point.
     */
    public static void chunks(LivingEntity e, Vec3 at, int skinN, int fleshN, int gristleN, int bloodN, double force) {
        // A count of zero or less skips that kind; positive counts are still scaled by Lite inside
        // bits.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !close(at, 96)) return;

        if (InfectedConfig.b(InfectedConfig.GORE, true) && close(at, 64)) {
            ResourceLocation skin = skin(e);
            if (skinN > 0) bits(e, at, Limb.BODY, skin, Stuff.SKIN, skinN);
            if (fleshN > 0) bits(e, at, Limb.BODY, skin, Stuff.FLESH, fleshN);
            if (gristleN > 0) bits(e, at, Limb.BODY, skin, Stuff.GRISTLE, gristleN);
        }
        if (bloodN > 0) blood(mc.f_91073_, e, at, bloodN, force);
    }

    // -------------------------------------------------------------------- blood

    /**
     * Blood: block chunks, a lingering mist, droplets that cross the air and land, and a stain.
     * Skeletons get bone dust instead.
     */
    public static void blood(ClientLevel level, LivingEntity e, Vec3 at, int count, double force) {
        // Both the BLOOD switch and the 64-block camera range must pass, otherwise no particles,
        // droplets or stain are made.
        if (!InfectedConfig.b(InfectedConfig.BLOOD, true) || !close(at, 64)) return;

        // Skeletons get count × 2 dust puffs and return early, so they leave no droplets and no
        // stain.
        if (e instanceof AbstractSkeleton) {
            DustParticleOptions dust = e instanceof WitherSkeleton ? WITHER_DUST : BONE_DUST;
            for (int i = 0; i < count * 2; i++)
                level.m_7106_(dust, at.f_82479_, at.f_82480_, at.f_82481_,
                        (RAND.m_188500_() - 0.5) * 0.3, RAND.m_188500_() * 0.2, (RAND.m_188500_() - 0.5) * 0.3);
            return;
        }

        // Block-break particles as flying chunks.
        BlockParticleOption chunks = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50451_.m_49966_());
        // count + 4 chunks, so even a count of 0 yields four; their spread scales with force.
        for (int i = 0; i < count + 4; i++)
            level.m_7106_(chunks, at.f_82479_, at.f_82480_, at.f_82481_,
                    (RAND.m_188500_() - 0.5) * 0.5 * force, 0.1 + RAND.m_188500_() * 0.3 * force, (RAND.m_188500_() - 0.5) * 0.5 * force);

        // A mist where it happened. Still, so it hangs.
        for (int i = 0; i < count * 2; i++)
            level.m_7106_(MIST, at.f_82479_ + (RAND.m_188500_() - 0.5) * 0.4,
                    at.f_82480_ + (RAND.m_188500_() - 0.5) * 0.4, at.f_82481_ + (RAND.m_188500_() - 0.5) * 0.4, 0, 0, 0);

        // Droplets that actually leave, scale with how much was shed, and are capped.
        for (int i = 0; i < count && DROPS.size() < MAX_DROPS * Lite.gore(); i++) {
            // The loop condition checks the live deque, so with Lite.gore() at 0.5 at most 120
            // droplets stay airborne; extra droplets are simply not made.
            Drop drop = new Drop();
            drop.x = at.f_82479_;
            drop.y = at.f_82480_;
            drop.z = at.f_82481_;

            // Horizontal speed is 0.12 to 0.40 times force in a random direction and upward speed
            // 0.08 to 0.38 times force; at force 1, tick's 0.05 gravity stops the climb within
            // about 8 ticks.
            double ang = RAND.m_188500_() * Math.PI * 2;
            double sp = (0.12 + RAND.m_188500_() * 0.28) * force;
            drop.vx = Math.cos(ang) * sp;
            drop.vz = Math.sin(ang) * sp;
            drop.vy = (0.08 + RAND.m_188500_() * 0.3) * force;
            // size becomes the stain size when the droplet lands, 0.3 to 0.75.
            drop.size = 0.3f + RAND.m_188501_() * 0.45f;
            DROPS.addLast(drop);
        }

        // And a stain right at the body.
        decal(level, at.f_82479_ + (RAND.m_188500_() - 0.5) * 0.3, at.f_82480_,
                at.f_82481_ + (RAND.m_188500_() - 0.5) * 0.3, 0.6f + RAND.m_188501_() * 0.4f);
    }

    // -------------------------------------------------------------------- the pieces

    /** The entity's own texture from its renderer, or the gore sheet if that fails. */
    private static ResourceLocation skin(LivingEntity e) {
        // Any runtime failure from the renderer lookup or texture query falls back to TEX instead
        // of aborting the effect.
        try {
            @SuppressWarnings({"rawtypes", "unchecked"})
            EntityRenderer renderer = Minecraft.m_91087_().m_91290_().m_114382_(e);
            return renderer.m_5478_(e);
        } catch (RuntimeException ex) {
            return TEX;
        }
    }

    /**
     * Builds count pieces of one kind at at, each with a random shape from the caches, a jittered
     * start, an outward throw and a spin, then trims BITS to MAX_GORE.
     */
    private static void bits(LivingEntity e, Vec3 at, Limb limb, ResourceLocation skin, Stuff stuff, int count) {
        // Non-skeletons use the 64×64 skin layout with separate left limbs; skeletons use the
        // 64×32 one.
        boolean tall = !(e instanceof AbstractSkeleton);
        // Converts degrees to radians, since 0.017453292 is pi over 180.
        float yaw = e.f_20883_ * 0.017453292f;

        // Example: count 3 with Lite.gore() at 0.5 gives ceil(1.5) = 2 pieces, while a scale of 0
        // gives none.
        count = (int) Math.ceil(count * Lite.gore());

        for (int i = 0; i < count; i++) {
            Bit bit = new Bit();

            if (stuff == Stuff.SKIN) {
                bit.part = skinPart(limb, tall);
                bit.tex = skin;
            } else {
                bit.part = gorePart(stuff);
                bit.tex = TEX;
            }

            // half is what tick uses for floor contact, so skull pieces rest lower than the rest.
            float size = stuff == Stuff.SKULL ? 0.04f : 0.07f;
            bit.half = size;

            // Start within ±0.125 blocks of at; the previous position equals the current one, so
            // the first frame does not streak.
            bit.x = bit.px = at.f_82479_ + (RAND.m_188500_() - 0.5) * 0.25;
            bit.y = bit.py = at.f_82480_ + (RAND.m_188500_() - 0.5) * 0.25;
            bit.z = bit.pz = at.f_82481_ + (RAND.m_188500_() - 0.5) * 0.25;

            double ang = RAND.m_188500_() * Math.PI * 2;
            double sp = 0.10 + RAND.m_188500_() * 0.25;

            // Thrown out towards the limb's side; a head flies higher.
            double out = limb.side() * 0.12;
            // Random speed of 0.10 to 0.35 in any direction, shifted by limb.side() × 0.12 against
            // the direction given by yaw.
            bit.vx = Math.cos(ang) * sp - Math.cos(yaw) * out;
            bit.vz = Math.sin(ang) * sp - Math.sin(yaw) * out;
            bit.vy = 0.12 + RAND.m_188500_() * (limb == Limb.HEAD ? 0.38 : 0.28);

            bit.rx = bit.prx = RAND.m_188501_() * 360;
            bit.ry = bit.pry = RAND.m_188501_() * 360;
            bit.rz = bit.prz = RAND.m_188501_() * 360;
            // Spin is in degrees per tick: up to ±30 about X and Z and ±20 about Y.
            bit.spinX = (RAND.m_188501_() - 0.5f) * 60;
            bit.spinY = (RAND.m_188501_() - 0.5f) * 40;
            bit.spinZ = (RAND.m_188501_() - 0.5f) * 60;

            bit.bloody = !(e instanceof AbstractSkeleton);
            int secs = InfectedConfig.i(InfectedConfig.GORE_SECONDS, 12);
            // Life in ticks is 80% to 120% of the configured seconds; the default 12 s gives 192
            // to 288 ticks.
            bit.life = (int) (secs * 20 * (0.8f + RAND.m_188501_() * 0.4f));
            BITS.addLast(bit);
        }

        // Oldest pieces go first once MAX_GORE (default 150) is passed, including ones from this
        // very call when count alone exceeds it.
        int max = InfectedConfig.i(InfectedConfig.MAX_GORE, 150);
        while (BITS.size() > max) BITS.pollFirst();
    }

    /** {u, v, width, end v} on the entity texture, per limb ordinal. */
    private static final int[][] SKIN_BANDS = {
            {0, 8, 32, 16},
            {16, 20, 24, 32},
            {40, 20, 16, 32},
            {32, 52, 16, 64},
            {0, 20, 16, 32},
            {16, 52, 16, 64}
    };

    /**
     * Skin shapes built on demand and keyed by idx × 2 + (tall ? 1 : 0), with six shapes per key.
     */
    private static final Map<Integer, ModelPart[]> SKIN_PARTS = new HashMap<>();

    /**
     * Gore shapes built on demand, one array per kind; GRISTLE takes the default branch.
     */
    private static final Map<Stuff, ModelPart[]> GORE_PARTS = new EnumMap<>(Stuff.class);

    /**
     * Without tall, the left arm and left leg use the right-limb bands.
     */
    private static ModelPart skinPart(Limb limb, boolean tall) {
        int idx = limb.ordinal();
        if (!tall && limb == Limb.LEFT_ARM) idx = Limb.RIGHT_ARM.ordinal();
        if (!tall && limb == Limb.LEFT_LEG) idx = Limb.RIGHT_LEG.ordinal();

        int key = idx * 2 + (tall ? 1 : 0);
        ModelPart[] parts = SKIN_PARTS.get(key);
        if (parts == null) {
            int[] band = SKIN_BANDS[idx];
            parts = new ModelPart[6];
            // Seeded from the key, so each key gets the same six shapes every time they are built.
            Random rnd = new Random(key * 31L + 7);
            for (int i = 0; i < parts.length; i++) {
                // Sizes alternate between 2 and 3, and the last shape is 1 deep, making a flat
                // flake.
                int size = i % 2 == 0 ? 2 : 3;
                // u and v are chosen so the box's unwrapped faces, 4 × size wide and 2 × size
                // tall, stay in the band. Head band {0, 8, 32, 16} with size 2: u = nextInt(25),
                // from 0 to 24, and v = 8 + nextInt(5), from 8 to 12.
                int u = band[0] + rnd.nextInt(Math.max(1, band[2] - 4 * size + 1));
                int v = band[1] + rnd.nextInt(Math.max(1, band[3] - band[1] - 2 * size + 1));
                parts[i] = cube(u, v, size, size, i == parts.length - 1 ? 1 : size, 64, tall ? 64 : 32);
            }
            SKIN_PARTS.put(key, parts);
        }
        // A piece takes one of the six cached shapes at random.
        return parts[RAND.m_188503_(parts.length)];
    }

    /**
     * Box shapes on the gore sheet for each kind, built on first use and then reused; SKIN never
     * arrives here, because bits sends it to skinPart.
     */
    private static ModelPart gorePart(Stuff stuff) {
        ModelPart[] parts = GORE_PARTS.get(stuff);
        if (parts == null) {
            parts = switch (stuff) {
                case FLESH -> new ModelPart[]{
                        cube(0, 0, 2, 2, 2, 64, 64), cube(4, 6, 3, 3, 3, 64, 64),
                        cube(1, 9, 3, 2, 2, 64, 64), cube(6, 2, 2, 3, 2, 64, 64)};
                case BONE -> new ModelPart[]{
                        cube(16, 0, 1, 4, 1, 64, 64), cube(20, 6, 1, 1, 3, 64, 64),
                        cube(24, 10, 2, 1, 1, 64, 64), cube(18, 9, 1, 3, 1, 64, 64)};
                case SKULL -> new ModelPart[]{
                        cube(16, 0, 3, 1, 3, 64, 64), cube(18, 8, 3, 1, 2, 64, 64)};
                case BRAIN -> new ModelPart[]{
                        cube(0, 16, 2, 2, 2, 64, 64), cube(5, 22, 2, 1, 2, 64, 64),
                        cube(3, 26, 2, 2, 1, 64, 64)};
                default -> new ModelPart[]{
                        cube(16, 16, 2, 1, 2, 64, 64), cube(22, 24, 1, 1, 2, 64, 64),
                        cube(19, 20, 2, 2, 1, 64, 64)};
            };
            GORE_PARTS.put(stuff, parts);
        }
        return parts[RAND.m_188503_(parts.length)];
    }

    /**
     * Bakes one w × h × d box centred on the origin, textured from (u, v) on a texW × texH sheet,
     * into a standalone part named b so it spins about its own centre.
     */
    private static ModelPart cube(int u, int v, int w, int h, int d, int texW, int texH) {
        net.minecraft.client.model.geom.builders.MeshDefinition mesh = new net.minecraft.client.model.geom.builders.MeshDefinition();
        mesh.m_171576_().m_171599_("b", CubeListBuilder.m_171558_()
                .m_171514_(u, v).m_171481_(-w / 2f, -h / 2f, -d / 2f, w, h, d), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, texW, texH).m_171564_().m_171324_("b");
    }

    // -------------------------------------------------------------------- blood that lands

    private static void decal(ClientLevel level, double x, double y, double z, float size) {
        // A stain needs both the DECALS and BLOOD switches.
        if (!InfectedConfig.b(InfectedConfig.DECALS, true) || !InfectedConfig.b(InfectedConfig.BLOOD, true)) return;

        // Stand it on the floor, not on whatever height happened to be thrown.
        double top = floorBelow(level, x, y, z);
        // With no floor within six blocks below, no stain is made.
        if (Double.isNaN(top)) return;

        Decal dec = new Decal();
        dec.x = x;
        dec.y = top;
        dec.z = z;
        dec.size = size;
        dec.rot = RAND.m_188501_() * 360;
        // A random turn and one of three texture quarters give the stains variety.
        dec.variant = RAND.m_188503_(3);
        // Life is in ticks, so the default 30 s becomes 600.
        dec.life = 20 * InfectedConfig.i(InfectedConfig.DECAL_SECONDS, 30);
        DECALS.addLast(dec);

        // Oldest stains go first once MAX_DECALS (default 100) is passed.
        int max = InfectedConfig.i(InfectedConfig.MAX_DECALS, 100);
        while (DECALS.size() > max) DECALS.pollFirst();
    }

    /** Top of the first collision shape within six blocks below the point, or NaN if there is none. */
    private static double floorBelow(ClientLevel level, double x, double y, double z) {
        // Scans the point's block and the five below it, skipping blocks with no collision shape
        // and rejecting a top more than 0.3 above y. At y = 64.5 inside a full block, block 64's
        // top of 65 is rejected and block 63's top of 64 is returned.
        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int k = 0; k < 6; k++) {
            pos.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y) - k, Mth.m_14107_(z));
            net.minecraft.world.phys.shapes.VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (shape.m_83281_()) continue;
            double top = pos.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y);
            if (top <= y + 0.3) return top;
        }
        return Double.NaN;
    }

    /** Whether the point lies inside a block's collision shape. */
    private static boolean solid(ClientLevel level, double x, double y, double z) {
        // Checks only the vertical extent of the shape in the point's block, true when its min Y ≤
        // y < max Y; a bottom slab counts at 0.2 above its block base but not at 0.7.
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(x, y, z);
        net.minecraft.world.phys.shapes.VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
        return !shape.m_83281_() && pos.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y) > y
                && pos.m_123342_() + shape.m_83288_(net.minecraft.core.Direction.Axis.Y) <= y;
    }

    /** Game time of the last landing squelch, so they don't stack up. */
    private static long lastSquish;

    // -------------------------------------------------------------------- simulation

    public static void tick(Minecraft mc) {
        // Stains age first, then droplets fly, then pieces move.
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            clear();
            return;
        }

        // A stain is removed on the tick its age passes its life.
        if (!DECALS.isEmpty()) DECALS.removeIf(dc -> ++dc.age > dc.life);

        if (!DROPS.isEmpty()) {
            Iterator<Drop> it = DROPS.iterator();
            while (it.hasNext()) {
                Drop drop = it.next();
                // Gravity of 0.05 per tick; droplets have no air drag.
                drop.vy -= 0.05;

                double nx = drop.x + drop.vx;
                double ny = drop.y + drop.vy;
                double nz = drop.z + drop.vz;

                // A droplet dies after 60 ticks, or when its next horizontal spot at its current
                // height is inside a block, and then leaves no stain.
                if (++drop.age > 60 || solid(level, nx, drop.y, nz)) {
                    it.remove();
                    continue;
                }

                // The floor is looked up at the next horizontal spot from the current height; if
                // this step reaches it, the droplet leaves a stain of its own size just above that
                // floor and is removed.
                double top = floorBelow(level, nx, drop.y, nz);
                if (!Double.isNaN(top) && ny <= top) {
                    decal(level, nx, top + 0.05, nz, drop.size);
                    it.remove();
                    continue;
                }

                drop.x = nx;
                drop.y = ny;
                drop.z = nz;
                // The droplet's only visible form is this one SPRAY particle per tick.
                level.m_7106_(SPRAY, drop.x, drop.y, drop.z, 0, 0, 0);
            }
        }

        if (BITS.isEmpty()) return;

        Iterator<Bit> it = BITS.iterator();
        while (it.hasNext()) {
            Bit bit = it.next();
            if (++bit.age > bit.life) {
                it.remove();
                continue;
            }

            // The previous state is saved before any change, so render can blend from it with the
            // partial tick, resting pieces included.
            bit.px = bit.x;
            bit.py = bit.y;
            bit.pz = bit.z;
            bit.prx = bit.rx;
            bit.pry = bit.ry;
            bit.prz = bit.rz;

            // A resting piece no longer moves but still ages toward its life.
            if (bit.ground) {
                // Resting: settle to the nearest quarter turn.
                bit.rx += (Math.round(bit.rx / 90f) * 90f - bit.rx) * 0.3f;
                // Each tick closes 30% of the gap: rx 100 targets 90 and becomes 97, while the Y
                // rotation is left alone.
                bit.rz += (Math.round(bit.rz / 90f) * 90f - bit.rz) * 0.3f;
                continue;
            }

            // Gravity here is slightly weaker than for droplets.
            bit.vy -= 0.045;

            double nx = bit.x + bit.vx;
            double ny = bit.y + bit.vy;
            double nz = bit.z + bit.vz;

            // Glancing off a wall rather than phasing through it.
            if (solid(level, nx, bit.y, nz)) {
                // Horizontal velocity reverses at 35% strength and this tick's horizontal move is
                // cancelled, so the piece stays outside the block.
                bit.vx *= -0.35;
                bit.vz *= -0.35;
                nx = bit.x;
                nz = bit.z;
            }

            double top = floorBelow(level, nx, bit.y, nz);
            // Contact happens when the piece's bottom, y - half, reaches the floor, and the piece
            // is then placed to rest exactly on it.
            if (!Double.isNaN(top) && ny - bit.half <= top) {
                ny = top + bit.half;

                // Only a bloody piece's first contact makes a stain.
                if (bit.bloody && !bit.splatted) {
                    bit.splatted = true;
                    decal(level, nx, top + 0.05, nz, 0.22f + RAND.m_188501_() * 0.25f);
                    long now = level.m_46467_();
                    // All pieces share lastSquish, so there is at most one squelch every three
                    // game ticks however many pieces land.
                    if (now - lastSquish > 2) {
                        lastSquish = now;
                        level.m_7785_(nx, ny, nz, SoundEvents.f_12470_, SoundSource.HOSTILE, 0.35f, 0.7f + RAND.m_188501_() * 0.4f, false);
                    }
                }

                // A hard landing bounces and slows the spin; a soft one only slides.
                if (bit.vy < -0.12) {
                    // Example: landing at vy -0.3 bounces up at 0.09, with horizontal speed cut to
                    // 55% and spin halved.
                    bit.vy *= -0.3;
                    bit.vx *= 0.55;
                    bit.vz *= 0.55;
                    bit.spinX *= 0.5f;
                    bit.spinY *= 0.5f;
                    bit.spinZ *= 0.5f;
                } else {
                    // A soft contact removes vertical speed and 40% of horizontal speed; below
                    // 0.02 blocks per tick (0.0004 squared) the piece comes to rest.
                    bit.vy = 0;
                    bit.vx *= 0.6;
                    bit.vz *= 0.6;
                    if (bit.vx * bit.vx + bit.vz * bit.vz < 0.0004) {
                        bit.ground = true;
                        bit.vx = bit.vz = 0;
                    }
                }
            } else if (bit.bloody && bit.age % 2 == 0 && bit.age < 30) {
                // A thin trail during the first moments of flight.
                level.m_7106_(MIST, bit.x, bit.y, bit.z, 0, 0, 0);
            }

            // The 2% air drag applies on every moving tick, including ticks spent sliding on the
            // floor.
            bit.x = nx;
            bit.y = ny;
            bit.z = nz;
            bit.vx *= 0.98;
            bit.vz *= 0.98;
            // Spin is added after any landing has halved it.
            bit.rx += bit.spinX;
            bit.ry += bit.spinY;
            bit.rz += bit.spinZ;
        }
    }

    // -------------------------------------------------------------------- render

    public static void render(PoseStack ps, Vec3 cam, float pt, MultiBufferSource.BufferSource buffers) {
        // Everything is translated relative to cam, the camera position, so the pose stack works
        // with small offsets.
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || (BITS.isEmpty() && DECALS.isEmpty())) return;

        // The stains first, as hand-built translucent quads.
        if (!DECALS.isEmpty()) {
            // All stains share one render type on TEX and are flushed together after the loop.
            net.minecraft.client.renderer.RenderType type = net.minecraft.client.renderer.RenderType.m_110473_(TEX);
            com.mojang.blaze3d.vertex.VertexConsumer vc = buffers.m_6299_(type);

            int i = 0;
            for (Decal dec : DECALS) {
                i++;
                // Stains beyond 64 blocks are skipped but still counted by i.
                if (cam.m_82531_(dec.x, dec.y, dec.z) > 64 * 64) continue;

                float age = dec.age + pt;
                // Fades in over 3 ticks and out over the last 100. With life 600, alpha is 1/3 at
                // age 1 and 0.5 at age 550, and at 600 it reaches 0 and the stain is skipped.
                float alpha = Math.min(1f, (dec.life - age) / 100f) * Math.min(1f, age / 3f);
                if (alpha <= 0f) continue;

                // A stain darkens as it dries over a minute.
                float dry = Math.min(1f, age / 1200f);
                // Shade falls from 1 to 0.65 by age 1200.
                float shade = 1f - 0.35f * dry;

                // Light is sampled just above the stain, so the floor block itself does not darken
                // it.
                int light = LevelRenderer.m_109541_(level, net.minecraft.core.BlockPos.m_274561_(dec.x, dec.y + 0.1, dec.z));

                ps.m_85836_();
                // Lifted 0.004 above the floor, plus a step of 0.0007 per stain cycling every 16,
                // so overlapping stains sit at slightly different heights.
                ps.m_85837_(dec.x - cam.f_82479_, dec.y - cam.f_82480_ + 0.004 + (i % 16) * 0.0007, dec.z - cam.f_82481_);
                ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(dec.rot));

                // The quad grows from 60% of its size to full size by age 3.2 ticks.
                float half = dec.size / 2f * Math.min(1f, 0.6f + age / 8f);
                // Variant 0 uses u 0.5 and v 0, 1 uses u 0 and v 0.5, and 2 uses u 0.5 and v 0.5;
                // each quad covers one 0.5 × 0.5 quarter.
                float u0 = dec.variant == 1 ? 0f : 0.5f;
                float v0 = dec.variant == 0 ? 0f : 0.5f;

                Matrix4f pose = ps.m_85850_().m_252922_();
                Matrix3f normal = ps.m_85850_().m_252943_();
                vertex(vc, pose, normal, -half, -half, u0, v0, shade, alpha, light);
                vertex(vc, pose, normal, -half, half, u0, v0 + 0.5f, shade, alpha, light);
                vertex(vc, pose, normal, half, half, u0 + 0.5f, v0 + 0.5f, shade, alpha, light);
                vertex(vc, pose, normal, half, -half, u0 + 0.5f, v0, shade, alpha, light);
                ps.m_85849_();
            }
            // Flushing here draws the stains before any piece.
            buffers.m_109912_(type);
        }

        if (BITS.isEmpty()) return;

        Set<net.minecraft.client.renderer.RenderType> used = new HashSet<>();

        for (Bit bit : BITS) {
            // Blends last tick's and this tick's position; a piece beyond 48 blocks is skipped.
            double x = Mth.m_14139_(pt, bit.px, bit.x);
            double y = Mth.m_14139_(pt, bit.py, bit.y);
            double z = Mth.m_14139_(pt, bit.pz, bit.z);

            if (cam.m_82531_(x, y, z) > 48 * 48) continue;

            // A quick shrink once the time is nearly up, so they don't pop out of existence.
            float left = bit.life - (bit.age + pt);
            // Scales down linearly over the last 20 ticks, so 10 ticks left gives half size.
            float shrink = left < 20 ? Math.max(0f, left / 20f) : 1f;

            ps.m_85836_();
            ps.m_85837_(x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_);
            // Rotations are applied in the order Y, X, Z, each blended with pt.
            ps.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(Mth.m_14179_(pt, bit.pry, bit.ry)));
            ps.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(Mth.m_14179_(pt, bit.prx, bit.rx)));
            ps.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(Mth.m_14179_(pt, bit.prz, bit.rz)));
            ps.m_85841_(shrink, shrink, shrink);

            // One render type per texture; each type used is collected so it can be flushed once
            // after the loop.
            net.minecraft.client.renderer.RenderType type = net.minecraft.client.renderer.RenderType.m_110458_(bit.tex);
            used.add(type);
            // Light is sampled 0.1 above the piece's centre.
            bit.part.m_104301_(ps, buffers.m_6299_(type), LevelRenderer.m_109541_(level, net.minecraft.core.BlockPos.m_274561_(x, y + 0.1, z)),
                    net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
            ps.m_85849_();
        }
        for (net.minecraft.client.renderer.RenderType t : used) buffers.m_109912_(t);
    }

    /**
     * Emits one corner of a horizontal quad at local height 0 with grey shade, alpha, light and an
     * upward normal; render's four calls go around the square in order.
     */
    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f pose, Matrix3f normal,
                               float x, float z, float u, float v, float shade, float alpha, int light) {
        vc.m_252986_(pose, x, 0, z).m_85950_(shade, shade, shade, alpha).m_7421_(u, v)
                .m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(normal, 0, 1, 0).m_5752_();
    }
}
