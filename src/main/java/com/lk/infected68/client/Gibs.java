package com.lk.infected68.client;

import com.lk.infected68.InfectedConfig;
import com.lk.infected68.InfectedSounds;
import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.limbs.HitZones;
import com.lk.infected68.limbs.Limb;
import com.lk.lite68.Lite;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Client-side gore effects: severing a limb spawns its model part as a tumbling piece that falls, is stopped by blocks, settles, and
 *  finally sinks into the ground and is removed.  A split head becomes two halves made from the head's captured quads, with a cut face
 *  drawn in the gore texture.
 *
 *  Motion runs on the client tick and is interpolated between the last two snapshots when drawn. */
public final class Gibs {

    /**
     * px, py, pz, prx and prz hold the previous tick's values for interpolation. age and life
     * count ticks. ground means motion has stopped. A non-null quads field marks a head half,
     * which changes the settle goal and how the gib is drawn.
     */
    private static final class Gib {
        double x, y, z, px, py, pz, vx, vy, vz;
        float yaw, rx, rz, prx, prz, spinX, spinZ;
        int age, life;
        boolean ground;
        ModelPart part;     // the model part drawn for a whole-limb gib
        ModelPart extra;    // overlay layer: hat, sleeve or pants
        ModelPart joint, joint2; // InfectedZombieModel joint parts, posed while the gib draws
        ResourceLocation tex;
        float cx, cy, cz;   // the centre the gib rotates about, in model pixels
        float[] quads;      // captured flat quads, 8 floats a vertex, split at the cracked plane
        float[] cut;        // the cut face, drawn with the gore texture
    }

    /** {@code gore.png}, the texture of a split head's cut face. */

    private static final ResourceLocation GORE = new ResourceLocation("infected68", "textures/entity/gore.png");

    /**
     * The oldest gib is at the head and the newest at the tail, so trimming from the head removes
     * the oldest.
     */
    private static final ArrayDeque<Gib> GIBS = new ArrayDeque<>();
    private static final RandomSource RAND = RandomSource.m_216327_();
    private static Boolean betterBloodLoaded;

    /** Whether Better Blood is installed, checked rather than required. */
    private static boolean betterBlood() {
        // The mod list is checked once, and the result is cached for later calls.
        if (betterBloodLoaded == null) betterBloodLoaded = ModList.get().isLoaded("betterbloodoverlay_1_20_1");
        return betterBloodLoaded;
    }

    private Gibs() {}

    public static void clear() {
        GIBS.clear();
        Gore.clear();
    }

    /** Severs a limb: sound, particle burst, blood, and a gib when gibs are enabled. */
    public static void sever(LivingEntity e, Limb limb) {
        Minecraft mc = Minecraft.m_91087_();
        // BODY cannot be severed, and nothing plays for it.
        if (mc.f_91073_ == null || limb == Limb.BODY) return;
        // A legless or crawling entity is treated as prone, which changes where its hit zones are
        // centred.
        boolean prone = ClientLimbs.legless(e.m_19879_()) || e instanceof CrawlerZombie;
        Vec3 at = HitZones.centre(e, limb, prone);

        // A skeleton gets a vanilla bone sound, everything else the limb-off sound; the pitch is jittered.
        boolean bone = e instanceof AbstractSkeleton;
        if (bone) mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11708_, SoundSource.HOSTILE, 0.9f, 1.15f + RAND.m_188501_() * 0.15f, false);
        else mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, InfectedSounds.LIMB_OFF.get(), SoundSource.HOSTILE, 1.0f, 0.92f + RAND.m_188501_() * 0.16f, false);
        spray(mc.f_91073_, e, at, 10, true);
        Gore.blood(mc.f_91073_, e, at, 8, 0.8);
        if (InfectedConfig.b(InfectedConfig.GIBS, true)) spawnGib(e, limb, at);
    }

    /** A hit that fractures a limb without severing it — a bone-break sound and a small dust puff instead of the full sever
     *  burst. */
    public static void crack(LivingEntity e, Limb limb) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        boolean prone = ClientLimbs.legless(e.m_19879_()) || e instanceof CrawlerZombie;
        Vec3 at = HitZones.centre(e, limb, prone);
        mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, InfectedSounds.BONE_BREAK.get(), SoundSource.HOSTILE, 1.0f, 0.9f + RAND.m_188501_() * 0.2f, false);
        spray(mc.f_91073_, e, at, 4, false);   // dust only, no item chunks
    }

    /** Splits the head: sounds, particles, blood, and two head halves, falling back to a single head gib. */
    public static void split(LivingEntity e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        boolean prone = ClientLimbs.legless(e.m_19879_()) || e instanceof CrawlerZombie;
        Vec3 at = HitZones.centre(e, Limb.HEAD, prone);
        boolean bone = e instanceof AbstractSkeleton;

        // Both sounds play: the tear first and louder, then the bone break.
        mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, InfectedSounds.LIMB_OFF.get(), SoundSource.HOSTILE, 1.0f, 0.85f + RAND.m_188501_() * 0.1f, false);
        mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, InfectedSounds.BONE_BREAK.get(), SoundSource.HOSTILE, 0.9f, 0.8f + RAND.m_188501_() * 0.15f, false);

        spray(mc.f_91073_, e, at, 12, true);
        Gore.blood(mc.f_91073_, e, at, 12, 1.0);

        // With gibs off, the sound, particles and blood still happen, but no pieces are made.
        if (!InfectedConfig.b(InfectedConfig.GIBS, true)) return;
        try {
            if (!splitHead(e, at, bone)) spawnGib(e, Limb.HEAD, at);
        } catch (RuntimeException ex) {
            spawnGib(e, Limb.HEAD, at);
        }
    }

    /** Cuts the head and hat in two at the middle of the head's x extent and flings both halves apart, each with a cut face on its
     *  inner side.  Returns false when the entity has no humanoid model or its head captured no quads, so the caller can fall back to a
     *  one-piece gib. */
    private static boolean splitHead(LivingEntity e, Vec3 at, boolean bone) {
        Minecraft mc = Minecraft.m_91087_();
        var r = mc.m_91290_().m_114382_(e);
        if (!(r instanceof LivingEntityRenderer<?, ?> lr) || !(lr.m_7200_() instanceof HumanoidModel<?> hm)) return false;

        List<float[]> head = capture(hm.f_102808_);
        List<float[]> hat = capture(hm.f_102809_);
        // Fewer than four vertices means not even one quad was captured.
        if (head.size() < 4) return false;

        // Any captured vertex replaces these seed bounds on its first comparison.
        float minX = 9, maxX = -9, minY = 9, maxY = -9, minZ = 9, maxZ = -9;
        for (float[] v : head) {
            minX = Math.min(minX, v[0]); maxX = Math.max(maxX, v[0]);
            minY = Math.min(minY, v[1]); maxY = Math.max(maxY, v[1]);
            minZ = Math.min(minZ, v[2]); maxZ = Math.max(maxZ, v[2]);
        }
        float c = (minX + maxX) / 2f;
        ResourceLocation tex = r.m_5478_(e);
        float yaw = e.f_20883_ * 0.017453292f;

        for (int side = -1; side <= 1; side += 2) {
            Gib g = new Gib();
            List<float[]> q = clip(head, c, side);
            q.addAll(clip(hat, c, side));
            g.quads = flat(q);
            // The half on side s keeps x ≥ c when s = 1 and x ≤ c when s = -1. Its exposed cut
            // therefore faces -s.
            g.cut = cutFace(c, -side, minY, maxY, minZ, maxZ, bone);
            g.tex = tex;
            // Each half turns about its own middle, a quarter of the head's width from the cut.
            // The value is converted to pixels because render divides by 16. For example, x from
            // -0.25 to 0.25 with side 1 gives (0 + 0.125) * 16 = 2.
            g.cx = (c + side * (maxX - minX) / 4f) * 16f;
            g.cy = (minY + maxY) / 2f * 16f;
            g.cz = (minZ + maxZ) / 2f * 16f;
            g.x = g.px = at.f_82479_; g.y = g.py = at.f_82480_; g.z = g.pz = at.f_82481_;
            // Outward along the shoulders with a touch of up, so the halves part instead of stacking on one spot.
            g.vx = side * Math.cos(yaw) * 0.09 + (RAND.m_188500_() - 0.5) * 0.04;
            g.vz = side * Math.sin(yaw) * 0.09 + (RAND.m_188500_() - 0.5) * 0.04;
            g.vy = 0.12 + RAND.m_188500_() * 0.06;
            g.yaw = e.f_20883_ + 180f;
            // Little pitch, and roll in opposite directions for the two halves.
            g.spinX = (RAND.m_188501_() - 0.5f) * 12f;
            // The two halves roll in opposite directions at 18 to 32 degrees a tick.
            g.spinZ = side * (18f + RAND.m_188501_() * 14f);
            // Life is counted in ticks, at 20 a second.
            g.life = 20 * InfectedConfig.i(InfectedConfig.GIB_SECONDS, 15);
            GIBS.addLast(g);
        }
        // The cap is MAX_GIBS times Lite.gore(), rounded. The oldest gibs are dropped from the
        // head of the queue first.
        int max = (int) Math.round(InfectedConfig.i(InfectedConfig.MAX_GIBS, 40) * Lite.gore());
        while (GIBS.size() > max) GIBS.pollFirst();
        return true;
    }

    /** A part's quads, drawn in its zero pose into a recorder: 8 floats a vertex (position, uv, normal).  The part's pose and
     *  visibility are restored afterwards. */
    private static List<float[]> capture(ModelPart part) {
        Capture c = new Capture();
        if (part == null) return c.verts;
        PartPose saved = part.m_171308_();
        boolean vis = part.f_104207_;
        // The part is drawn in its zero pose, so the quads come out in the part's own space
        // whatever the current animation is. The finally block restores the pose and visibility
        // even if drawing throws.
        part.m_171322_(PartPose.f_171404_);
        part.f_104207_ = true;
        try {
            part.m_104301_(new PoseStack(), c, 0, OverlayTexture.f_118083_);
        } finally {
            part.m_171322_(saved);
            part.f_104207_ = vis;
        }
        return c.verts;
    }

    /**
     * This records vertices instead of drawing them. The 14-argument call stores a whole vertex at
     * once. The chained calls fill cur, which is added only by the terminating call. Colour,
     * overlay and light are ignored.
     */
    private static final class Capture implements VertexConsumer {
        final List<float[]> verts = new ArrayList<>();
        private float[] cur;

        @Override
        public void m_5954_(float x, float y, float z, float r, float g, float b, float a,
                           float u, float v, int o, int l, float nx, float ny, float nz) {
            verts.add(new float[] {x, y, z, u, v, nx, ny, nz});
        }

        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            // The uv starts at zero and the normal points straight up until the later chained
            // calls set them.
            cur = new float[] {(float) x, (float) y, (float) z, 0, 0, 0, 1, 0};
            return this;
        }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) {
            if (cur != null) {
                cur[3] = u;
                cur[4] = v;
            }
            return this;
        }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) {
            if (cur != null) {
                cur[5] = x;
                cur[6] = y;
                cur[7] = z;
            }
            return this;
        }
        @Override public void m_5752_() {
            if (cur != null) verts.add(cur);
            cur = null;
        }
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    }

    /** Clips each captured quad against the plane x = c, keeping the half on the given side.  A quad wholly on the far side is
     *  dropped; a triangle left over is padded to a quad by repeating its last vertex. */
    private static List<float[]> clip(List<float[]> verts, float c, int side) {
        List<float[]> out = new ArrayList<>();
        // Vertices are taken four at a time, and a trailing group of fewer than four is ignored.
        for (int i = 0; i + 3 < verts.size(); i += 4) {
            List<float[]> poly = new ArrayList<>(6);
            for (int k = 0; k < 4; k++) {
                float[] cur = verts.get(i + k);
                float[] prev = verts.get(i + (k + 3) % 4);
                float dc = side * (cur[0] - c);
                float dp = side * (prev[0] - c);
                // Each edge runs from prev to cur. An edge entering the kept side adds the
                // crossing point and then cur. An edge leaving it adds only the crossing point.
                // The 1e-5 tolerance counts a vertex lying on the plane as kept.
                if (dc >= -1.0e-5f) {
                    if (dp < -1.0e-5f) poly.add(cross(prev, cur, c));
                    poly.add(cur);
                } else if (dp >= -1.0e-5f) {
                    poly.add(cross(prev, cur, c));
                }
            }
            // A quad cut by the plane leaves three to five vertices. A triangle is padded by
            // repeating its last vertex. Only four-vertex results are added to the output.
            if (poly.size() < 3) continue;
            while (poly.size() < 4) poly.add(poly.get(poly.size() - 1));
            if (poly.size() == 4) out.addAll(poly);
        }
        return out;
    }

    private static float[] cross(float[] a, float[] b, float c) {
        // An edge parallel to the plane would divide by zero here, so t falls back to 0 and the
        // crossing copies a. Position, uv and normal are all interpolated. For example, a.x =
        // -0.25, b.x = 0.25 and c = 0 give t = 0.5. x is then set to exactly c.
        float t = Math.abs(b[0] - a[0]) < 1.0e-6f ? 0f : (c - a[0]) / (b[0] - a[0]);
        float[] v = new float[8];
        for (int i = 0; i < 8; i++) v[i] = a[i] + (b[i] - a[i]) * t;
        v[0] = c;
        return v;
    }

    private static float[] flat(List<float[]> verts) {
        float[] f = new float[verts.size() * 8];
        for (int i = 0; i < verts.size(); i++) System.arraycopy(verts.get(i), 0, f, i * 8, 8);
        return f;
    }

    /** The quads of a half's cut face, facing along n: the outer face, and for anything but a skeleton two inner layers a pixel
     *  inset, split three pixels below the top. */
    private static float[] cutFace(float c, int n, float y0, float y1, float z0, float z1, boolean bone) {
        List<float[]> v = new ArrayList<>();
        float px = 1f / 16f;
        // The face sits just past the cut, on the side away from the kept half. The inner layers
        // sit 0.002 out, so the two planes never coincide.
        float out = c + n * 0.0005f;
        face(v, out, n, y0, y1, z0, z1, 16, 0);
        if (!bone) {
            float split = y1 - 3f * px;
            out = c + n * 0.002f;  // slightly further out than the outer face, so it is drawn over it
            face(v, out, n, y0 + px, split, z0 + px, z1 - px, 0, 16);
            face(v, out, n, split, y1, z0 + px, z1 - px, 0, 0);
        }
        return flat(v);
    }

    /** One quad on the plane x, spanning y0..y1 and z0..z1, with uv from (u0, v0) on a 64x64 texture and normal n along x.  An empty
     *  rectangle adds nothing. */
    private static void face(List<float[]> out, float x, int n, float y0, float y1, float z0, float z1, int u0, int v0) {
        // Insetting by a pixel on a face under two pixels wide leaves an empty rectangle, which
        // adds no quad.
        if (y1 <= y0 || z1 <= z0) return;
        float uA = u0 / 64f, vA = v0 / 64f;
        // The uv spans the face size in pixels on a 64-wide texture. For example, a z extent of
        // 0.5 block is 8 pixels, so starting at u0 = 16 the u runs from 0.25 to 0.375.
        float uB = (u0 + (z1 - z0) * 16f) / 64f, vB = (v0 + (y1 - y0) * 16f) / 64f;
        out.add(new float[] {x, y0, z0, uA, vA, n, 0, 0});
        out.add(new float[] {x, y1, z0, uA, vB, n, 0, 0});
        out.add(new float[] {x, y1, z1, uB, vB, n, 0, 0});
        out.add(new float[] {x, y0, z1, uB, vA, n, 0, 0});
    }

    private static void quads(PoseStack ps, VertexConsumer vc, float[] q, int light) {
        if (q == null) return;
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f m = pose.m_252922_();
        Matrix3f nm = pose.m_252943_();
        // Only whole eight-float vertices are drawn. A null array, such as a gib without a cut
        // face, draws nothing.
        for (int i = 0; i + 7 < q.length; i += 8) {
            vc.m_252986_(m, q[i], q[i + 1], q[i + 2]).m_6122_(255, 255, 255, 255).m_7421_(q[i + 3], q[i + 4])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(nm, q[i + 5], q[i + 6], q[i + 7])
                    .m_5752_();
        }
    }

    /** Item crumbs bursting from the wound (only when {@code chunks}) and a puff of dust.  The dust is skipped when blood is off, and
     *  for anything but a skeleton when Better Blood is installed. */
    private static void spray(ClientLevel level, LivingEntity e, Vec3 at, int n, boolean chunks) {
        boolean bone = e instanceof AbstractSkeleton;
        if (chunks) {
            // Bone or rotten flesh crumbs bursting from the stump.
            ItemParticleOption bits = new ItemParticleOption(ParticleTypes.f_123752_,
                    new ItemStack(bone ? Items.f_42500_ : Items.f_42583_));
            // Integer division halves the count, so n = 10 gives 5 crumbs and an odd n rounds
            // down.
            for (int i = 0; i < n / 2; i++) {
                level.m_7106_(bits, at.f_82479_, at.f_82480_, at.f_82481_,
                        (RAND.m_188500_() - 0.5) * 0.25, RAND.m_188500_() * 0.25, (RAND.m_188500_() - 0.5) * 0.25);
            }
        }

        if (!InfectedConfig.b(InfectedConfig.BLOOD, true)) return;
        if (!bone && betterBlood()) return;

        // Dark dust for a wither skeleton, bone-coloured for other skeletons, red otherwise.
        DustParticleOptions dust = new DustParticleOptions(bone
                ? (e instanceof WitherSkeleton ? new Vector3f(0.12f, 0.12f, 0.12f) : new Vector3f(0.85f, 0.83f, 0.75f))
                : new Vector3f(0.42f, 0.03f, 0.02f), 1.4f);
        for (int i = 0; i < n; i++) {
            level.m_7106_(dust, at.f_82479_ + (RAND.m_188500_() - 0.5) * 0.3, at.f_82480_ + (RAND.m_188500_() - 0.5) * 0.3,
                    at.f_82481_ + (RAND.m_188500_() - 0.5) * 0.3, 0, 0, 0);
        }
    }

    private static void spawnGib(LivingEntity e, Limb limb, Vec3 at) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderer<? super LivingEntity> r = mc.m_91290_().m_114382_(e);
        if (!(r instanceof LivingEntityRenderer<?, ?> lr) || !(lr.m_7200_() instanceof HumanoidModel<?> hm)) return;

        Gib g = new Gib();
        g.part = switch (limb) {
            case HEAD -> hm.f_102808_;
            case RIGHT_ARM -> hm.f_102811_;
            case LEFT_ARM -> hm.f_102812_;
            case RIGHT_LEG -> hm.f_102813_;
            case LEFT_LEG -> hm.f_102814_;
            default -> null;
        };
        if (g.part == null) return;
        if (hm instanceof PlayerModel<?> pm) {
            g.extra = switch (limb) {
                case HEAD -> pm.f_102809_;
                case RIGHT_ARM -> pm.f_103375_;
                case LEFT_ARM -> pm.f_103374_;
                case RIGHT_LEG -> pm.f_103377_;
                case LEFT_LEG -> pm.f_103376_;
                default -> null;
            };
        } else if (limb == Limb.HEAD) {
            g.extra = hm.f_102809_;  // other humanoids: the head's hat overlay part
        }
        // The infected zombie model's joint parts for this limb, posed while the gib draws.
        if (hm instanceof InfectedZombieModel<?> zm) {
            g.joint = zm.joint(limb);
            g.joint2 = zm.joint2(limb);
        }
        g.tex = r.m_5478_(e);
        try {
            var c = g.part.m_233558_(RAND);
            g.cx = (c.f_104335_ + c.f_104338_) / 2f; g.cz = (c.f_104337_ + c.f_104340_) / 2f;
        } catch (RuntimeException ex) {
            // If the lookup throws, arms fall back to an x centre of -1 or 1 and other limbs to 0.
            // cz stays 0.
            g.cx = limb == Limb.RIGHT_ARM ? -1f : limb == Limb.LEFT_ARM ? 1f : 0f;
        }
        g.cy = limb == Limb.HEAD ? -4f : limb.isArm() ? 4f : 6f;          // rotation centre below (or for the head above) the pivot
        g.x = g.px = at.f_82479_; g.y = g.py = at.f_82480_; g.z = g.pz = at.f_82481_;
        // Fly outward (horizontal) with a little upward kick; gravity arcs it down.
        float yaw = e.f_20883_ * 0.017453292f;
        double out = limb.side() * 0.12;
        g.vx = -Math.cos(yaw) * out + (RAND.m_188500_() - 0.5) * 0.12;
        g.vz = -Math.sin(yaw) * out + (RAND.m_188500_() - 0.5) * 0.12;
        // The upward kick is 0.18 to 0.30 a tick, stronger than the 0.12 to 0.18 kick given to
        // split head halves.
        g.vy = 0.18 + RAND.m_188500_() * 0.12;
        g.yaw = e.f_20883_ + 180f;
        g.spinX = (RAND.m_188501_() - 0.5f) * 50f;
        g.spinZ = (RAND.m_188501_() - 0.5f) * 50f;
        g.life = 20 * InfectedConfig.i(InfectedConfig.GIB_SECONDS, 15);
        GIBS.addLast(g);
        int max = (int) Math.round(InfectedConfig.i(InfectedConfig.MAX_GIBS, 40) * Lite.gore());
        while (GIBS.size() > max) GIBS.pollFirst();
    }

    public static void tick(TickEvent.ClientTickEvent ev) {
        // Running only in the END phase makes this act once per client tick.
        if (ev.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level, all gibs and gore are dropped, so none carry over into the next world.
        if (mc.f_91073_ == null) {
            clear();
            return;
        }
        if (mc.m_91104_()) return;   // gore and gibs pause with the game
        Gore.tick(mc);
        if (GIBS.isEmpty()) return;
        Iterator<Gib> it = GIBS.iterator();
        while (it.hasNext()) {
            Gib g = it.next();
            // A gib lives for life ticks and is removed on the tick its age passes life. The
            // default of 15 seconds gives life = 300, so removal happens on the 301st tick.
            if (++g.age > g.life) {
                it.remove();
                continue;
            }
            // The previous position and angles are saved before moving, so render can interpolate
            // between this tick and the last. A grounded gib still copies them, so its settling
            // rotation interpolates smoothly too.
            g.px = g.x; g.py = g.y; g.pz = g.z;
            g.prx = g.rx; g.prz = g.rz;
            if (g.ground) {
                if (g.quads != null) {
                    // A head half settles toward pitch 180k and roll 90 + 180k.
                    g.rx += (Math.round(g.rx / 180f) * 180f - g.rx) * 0.3f;
                    g.rz += (Math.round((g.rz - 90f) / 180f) * 180f + 90f - g.rz) * 0.3f;
                } else {
                    // Resting on the ground: settle to a flat pose instead of freezing mid-tumble.  Goal is 90 + 180k on pitch and a
                    // multiple of 180 on roll; lerp toward it for a smooth settle.
                    g.rx += (Math.round((g.rx - 90f) / 180f) * 180f + 90f - g.rx) * 0.3f;
                    g.rz += (Math.round(g.rz / 180f) * 180f - g.rz) * 0.3f;
                }
                // A grounded gib skips all motion, so it stays in place until its life ends.
                continue;
            }
            // Gravity is 0.04 a tick, applied before the move is tested.
            g.vy -= 0.04;
            // Horizontal: stop against a solid wall (reverse + damp) so it doesn't drift through walls.
            double nx = g.x + g.vx, ny = g.y + g.vy, nz = g.z + g.vz;
            // The wall test uses the old y at the new x and z. On a hit, the gib stays at its old
            // horizontal position and the horizontal velocity reverses at 30%, so vx = 0.1 becomes
            // -0.03.
            if (solid(mc.f_91073_, nx, g.y, nz)) {
                g.vx *= -0.3; g.vz *= -0.3;
                nx = g.x; nz = g.z;
            }
            double floor = floor(mc.f_91073_, nx, ny, nz);
            // The gib bounces only when falling faster than 0.15 a tick. For example, vy = -0.4
            // becomes 0.12 upward, and the horizontal speed and spin are halved. A slower landing
            // grounds the gib for good.
            if (ny <= floor) {
                ny = floor;
                if (g.vy < -0.15) {
                    g.vy *= -0.3;      // bounce
                    g.vx *= 0.5; g.vz *= 0.5;
                    g.spinX *= 0.5f; g.spinZ *= 0.5f;
                } else {
                    g.ground = true; g.vx = g.vy = g.vz = 0;    // settle — it STAYS here till it despawns
                }
            }
            g.x = nx; g.y = ny; g.z = nz;
            // Horizontal drag of 2% applies every airborne tick, including after a bounce or wall
            // hit.
            g.vx *= 0.98; g.vz *= 0.98;
            g.rx += g.spinX; g.rz += g.spinZ;
        }
    }

    /** Whether the block cell at world (x,y,z) has collision reaching above y — used to stop a gib's horizontal drift against walls. */
    private static boolean solid(ClientLevel level, double x, double y, double z) {
        // The probe is 0.05 above y, and a block only counts when its collision top rises past
        // that height. A gib resting on top of a full block therefore probes the cell above it and
        // is not stopped.
        var p = BlockPos.m_274561_(x, y + 0.05, z);
        VoxelShape shape = level.m_8055_(p).m_60812_(level, p);
        return !shape.m_83281_() && shape.m_83297_(Direction.Axis.Y) + p.m_123342_() > y + 0.05;
    }

    /** Top of the collision shape in the cell at (x,y,z) when y is below it, otherwise -1e9. */
    private static double floor(ClientLevel level, double x, double y, double z) {
        // Only the cell holding y is checked. If y is at or above the shape's top, or the cell is
        // empty, -1e9 is returned and the gib keeps falling.
        var p = BlockPos.m_274561_(x, y, z);
        VoxelShape shape = level.m_8055_(p).m_60812_(level, p);
        if (!shape.m_83281_()) {
            double top = p.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            if (y < top) return top;
        }
        return -1e9;
    }

    public static void render(RenderLevelStageEvent ev) {
        if (ev.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Flush pending limb batches before drawing gore and gibs.
        LimbRender.flushAll();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Vec3 cam = ev.getCamera().m_90583_();
        float pt = ev.getPartialTick();
        PoseStack ps = ev.getPoseStack();
        var buffers = mc.m_91269_().m_110104_();
        Gore.render(ps, cam, pt, buffers);
        if (GIBS.isEmpty()) return;

        Set<RenderType> used = new HashSet<>();
        for (Gib g : GIBS) {
            double x = Mth.m_14139_(pt, g.px, g.x), y = Mth.m_14139_(pt, g.py, g.y), z = Mth.m_14139_(pt, g.pz, g.z);
            // A gib past this threshold is not drawn but keeps ticking.
            if (cam.m_82531_(x, y, z) > 4096) continue;
            // Sinks into the ground over the last 30 ticks of its life.
            float sink = Math.max(0f, (g.age + pt - (g.life - 30)) / 30f) * 0.35f;
            ps.m_85836_();
            ps.m_85837_(x - cam.f_82479_, y - cam.f_82480_ + 0.12 - sink, z - cam.f_82481_);
            ps.m_252781_(Axis.f_252436_.m_252977_(-g.yaw));
            ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(pt, g.prx, g.rx)));
            ps.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(pt, g.prz, g.rz)));
            // Model space has x and y flipped; shift by the gib's centre so it turns about that point.
            ps.m_85841_(-1, -1, 1);
            // The centre is stored in pixels, so it is divided by 16 to match the block-unit
            // translation.
            ps.m_252880_(-g.cx / 16f, -g.cy / 16f, -g.cz / 16f);
            RenderType type = RenderType.m_110458_(g.tex);
            used.add(type);
            // Light is read from the cell 0.2 above the gib position.
            int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274561_(x, y + 0.2, z));
            if (g.quads != null) {
                quads(ps, buffers.m_6299_(type), g.quads, light);
                // The cut face uses its own render type with the gore texture, added to the set so
                // it is flushed too.
                RenderType inside = RenderType.m_110458_(GORE);
                used.add(inside);
                quads(ps, buffers.m_6299_(inside), g.cut, light);
                // The pose is popped before continue, so every push is matched.
                ps.m_85849_();
                continue;
            }
            draw(g.part, ps, buffers, type, light, g.joint, g.joint2);
            if (g.extra != null) draw(g.extra, ps, buffers, type, light, null, null);
            ps.m_85849_();
        }
        // Flush only the render types used here, with this frame's camera.
        for (RenderType t : used) buffers.m_109912_(t);
    }

    /** Draws a part in its zero pose with the optional joints set to a fixed bend, then restores every pose it changed. */
    private static void draw(ModelPart part, PoseStack ps, MultiBufferSource buffers, RenderType type, int light,
            ModelPart joint, ModelPart joint2) {
        PartPose saved = part.m_171308_();
        boolean vis = part.f_104207_;
        // Joint poses are saved before any change, so each one can be restored after drawing.
        PartPose js = joint == null ? null : joint.m_171308_();
        PartPose j2s = joint2 == null ? null : joint2.m_171308_();
        part.m_171322_(PartPose.f_171404_);
        part.f_104207_ = true;
        if (joint != null) { joint.f_104203_ = 0.5f; joint.f_104205_ = 0f; joint.f_104204_ = 0f; }
        if (joint2 != null) { joint2.f_104203_ = 0.15f; joint2.f_104205_ = 0f; joint2.f_104204_ = 0f; }
        part.m_104301_(ps, buffers.m_6299_(type), light, OverlayTexture.f_118083_);
        part.m_171322_(saved);
        part.f_104207_ = vis;
        if (joint != null) joint.m_171322_(js);
        if (joint2 != null) joint2.m_171322_(j2s);
    }
}
