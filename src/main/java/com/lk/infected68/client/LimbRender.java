package com.lk.infected68.client;

import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.limbs.Anim;
import com.lk.infected68.limbs.Limb;
import com.lk.infected68.limbs.LimbEvents;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderLivingEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Renders the limb wound state on LivingEntity renderers.
 *
 * Pose transforms are done in world space by editing the renderer's pose
 * matrix directly (set up in pre, restored in post). Missing and broken limbs
 * are hidden, and worn armour over missing limbs is removed for the render.
 * Render-only: server state is untouched.
 */
public final class LimbRender {

    private LimbRender() {}

    /**
     * One render's undo record. It is pushed in pre only when something changed, and popped by the
     * post for the same entity.
     */
    private static final class Pending {
        final LivingEntity entity;
        Matrix4f pose;
        Matrix3f normal;
        HumanoidModel<?> model;
        // only the parts this frame hid, so restoring only re-shows those
        final List<ModelPart> hidden = new ArrayList<>(6);
        // armour removed for this render; the saved pieces are put back on restore
        List<ItemStack> armor;
        ItemStack[] armorSaved;
        Pending(LivingEntity entity) { this.entity = entity; }
        /**
         * A part is recorded only when this call flips f_104207_ from true to false, so restoring
         * never sets f_104207_ on a part that was already false before this frame.
         */
        void hide(ModelPart part) {
            if (part.f_104207_) {
                part.f_104207_ = false;
                hidden.add(part);
            }
        }
        /**
         * A frame with nothing to undo is never pushed.
         */
        boolean any() { return pose != null || !hidden.isEmpty() || armorSaved != null; }
        void restoreParts() {
            for (ModelPart p : hidden) p.f_104207_ = true;
            hidden.clear();
        }
        // undo: part visibility, worn armour, and the pose matrix (ps null skips the matrix)
        void restore(PoseStack ps) {
            restoreParts();
            // Only slots that were emptied are written back. Null entries leave the slot as it now
            // is.
            if (armorSaved != null && armor != null) {
                for (int i = 0; i < armorSaved.length; i++)
                    if (armorSaved[i] != null) armor.set(i, armorSaved[i]);
                armorSaved = null;
            }
            if (pose != null && ps != null) {
                ps.m_85850_().m_252922_().set(pose);
                ps.m_85850_().m_252943_().set(normal);
            }
        }
    }

    // frames waiting for their post event
    private static final ArrayDeque<Pending> PENDING = new ArrayDeque<>();

    public static void pre(RenderLivingEvent.Pre<?, ?> ev) {
        LivingEntity e = ev.getEntity();
        EntityModel<?> model = ev.getRenderer().m_7200_();
        // a frame whose post never ran can leave parts hidden on a shared model;
        // re-show them before this render hides its own
        if (!PENDING.isEmpty()) {
            // This only re-shows parts. The older frames stay queued, so their post can still pop
            // them and put armour and matrix back.
            for (Pending p : PENDING)
                if (p.model == model) p.restoreParts();
        }
        ClientLimbs.State st = ClientLimbs.get(e.m_19879_());
        if (st == null) return; // no limb state for this entity
        boolean crawler = e instanceof CrawlerZombie;
        // A crawler with no recorded wounds still counts both legs as missing.
        int miss = st.missing | (crawler ? LimbEvents.LEGS : 0); // crawler: legs gone
        // Broken bits are dropped where the limb is missing, so no limb is counted as both.
        int brk = st.broken & ~miss;
        Pending p = new Pending(e);

        // missing and broken limbs are hidden on humanoid models
        float pt0 = ev.getPartialTick();
        // InfectedZombieModel never gets parts hidden here. Armour removal and pose edits still
        // apply to it.
        if (model instanceof HumanoidModel<?> hm && !(model instanceof InfectedZombieModel)) {
            p.model = hm;
            // Jolted limbs are hidden for this frame only. They never enter miss, so jolts leave
            // armour on.
            int gone = miss | brk;
            // limb jolts only hide limbs near the local player
            if (ClientLimbs.near(e)) {
                for (Limb l : new Limb[]{Limb.HEAD, Limb.RIGHT_ARM,
                        Limb.LEFT_ARM, Limb.RIGHT_LEG, Limb.LEFT_LEG})
                    if (Jolts.active(st, l, pt0)) gone |= l.bit();
            }
            if ((gone & Limb.HEAD.bit()) != 0) {
                p.hide(hm.f_102808_);
                p.hide(hm.f_102809_);
            }
            if ((gone & Limb.RIGHT_ARM.bit()) != 0) p.hide(hm.f_102811_);
            if ((gone & Limb.LEFT_ARM.bit()) != 0) p.hide(hm.f_102812_);
            if ((gone & Limb.RIGHT_LEG.bit()) != 0) p.hide(hm.f_102813_);
            if ((gone & Limb.LEFT_LEG.bit()) != 0) p.hide(hm.f_102814_);
            // players: the overlay pieces would float without their main limb, hide them too
            if (hm instanceof PlayerModel<?> pm) {
                if ((gone & Limb.RIGHT_ARM.bit()) != 0) p.hide(pm.f_103375_);
                if ((gone & Limb.LEFT_ARM.bit()) != 0) p.hide(pm.f_103374_);
                if ((gone & Limb.RIGHT_LEG.bit()) != 0) p.hide(pm.f_103377_);
                if ((gone & Limb.LEFT_LEG.bit()) != 0) p.hide(pm.f_103376_);
            }
        }
        // worn armour over missing limbs is removed for this render
        if (miss != 0) hideArmor(e, miss, p);

        float pt = ev.getPartialTick();
        PoseStack ps = ev.getPoseStack();
        // These are copies made before pose() edits the matrix. They are kept only when pose()
        // reports a change.
        Matrix4f savedPose = new Matrix4f(ps.m_85850_().m_252922_());
        Matrix3f savedNormal = new Matrix3f(ps.m_85850_().m_252943_());
        if (pose(e, st, miss, brk, crawler, pt, ps)) {
            p.pose = savedPose;
            p.normal = savedNormal;
        }
        // The frame goes on the head of the deque and post peeks the head, so nested pre/post
        // pairs unwind last in, first out.
        if (p.any()) PENDING.push(p);
    }

    public static void post(RenderLivingEvent.Post<?, ?> ev) {
        // only the exact top frame: a mismatched post must not pop, it would mis-restore
        if (PENDING.isEmpty() || PENDING.peek().entity != ev.getEntity()) return;
        PENDING.pop().restore(ev.getPoseStack());
    }

    /** Restores every pending frame without touching any pose matrix. */
    public static void flushAll() {
        while (!PENDING.isEmpty()) PENDING.pop().restore(null);
    }

    /**
     * Removes the worn pieces covering missing limbs; they are saved and put back
     * in {@link Pending#restore}.
     */
    private static void hideArmor(LivingEntity e, int miss, Pending p) {
        // exact-size guard keeps the slot indices below valid
        if (e.m_6168_() instanceof List<?> list && list.size() == 4) {
            @SuppressWarnings("unchecked")
            List<ItemStack> armor = (List<ItemStack>) list;
            boolean[] off = new boolean[4]; // [feet, legs, chest, head]
            if ((miss & Limb.HEAD.bit()) != 0) off[3] = true;
            // Losing either arm removes the chest piece. Losing any leg removes both feet and legs
            // pieces.
            if ((miss & LimbEvents.ARMS) != 0) off[2] = true;
            if ((miss & LimbEvents.LEGS) != 0) { off[0] = true; off[1] = true; }
            for (int i = 0; i < 4; i++) {
                // Slots where m_41619_ is true are neither saved nor replaced.
                if (off[i] && !armor.get(i).m_41619_()) {
                    if (p.armorSaved == null) p.armorSaved = new ItemStack[4];
                    p.armorSaved[i] = armor.get(i);
                    armor.set(i, ItemStack.f_41583_);
                }
            }
            // The list is kept only when something was saved. Restore needs both fields set before
            // it writes anything back.
            if (p.armorSaved != null) p.armor = armor;
        }
    }

    private static final float DEG = (float) Math.PI / 180f;

    /**
     * Which side is more crippled, clamped to [-1, 1]: positive = left, negative = right,
     * 0 = even. Missing limbs weigh more than broken ones, legs more than arms.
     */
    static float heavySide(int miss, int brk) {
        // Example: missing left leg (1) plus broken right arm (.3) gives 0.7, leaning left.
        // Missing left leg and left arm gives 1.6, which clamps to 1. Symmetric wounds give 0.
        float r = 0f, l = 0f;
        if ((miss & Limb.RIGHT_LEG.bit()) != 0) r += 1f;
        else if ((brk & Limb.RIGHT_LEG.bit()) != 0) r += .7f;
        if ((miss & Limb.LEFT_LEG.bit()) != 0) l += 1f;
        else if ((brk & Limb.LEFT_LEG.bit()) != 0) l += .7f;
        if ((miss & Limb.RIGHT_ARM.bit()) != 0) r += .6f;
        else if ((brk & Limb.RIGHT_ARM.bit()) != 0) r += .3f;
        if ((miss & Limb.LEFT_ARM.bit()) != 0) l += .6f;
        else if ((brk & Limb.LEFT_ARM.bit()) != 0) l += .3f;
        return Mth.m_14036_(l - r, -1f, 1f); // positive = tip left
    }

    /**
     * World-space pose edits. Returns true if the pose matrix was changed, so post
     * restores it; false leaves the matrix untouched.
     */
    private static boolean pose(LivingEntity e, ClientLimbs.State st, int miss, int brk,
                                boolean crawler, float pt, PoseStack ps) {
        // horizontal forward (fx,fz) and level side axis (lx,lz) from the body yaw
        float yaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_) * DEG;
        // (lx,lz) is perpendicular to (fx,fz), because -sin*cos + cos*sin = 0. At yaw 0, forward
        // is (0,1) and side is (1,0).
        float fx = -Mth.m_14031_(yaw), fz = Mth.m_14089_(yaw);
        float lx = Mth.m_14089_(yaw), lz = Mth.m_14031_(yaw);

        // Nothing has touched the matrix yet, so post has nothing to restore.
        if (crawler) return false; // crawlers keep the renderer's own pose

        // only full leg loss gets the topple
        if ((miss & LimbEvents.LEGS) == LimbEvents.LEGS) { // legs gone: topple onto side
            // While f_20919_ is above zero there is no topple, and the matrix stays as the
            // renderer left it.
            if (e.f_20919_ > 0) return false; // dying: don't fight vanilla death fall
            float sh = 1.35f;
            // Shifts 1.35 against the forward axis and lifts 0.13 before the 90 degree turn.
            ps.m_252880_(-fx * sh, 0.13f, -fz * sh);
            // 90 deg about a level axis (lx,lz): the upright body falls to horizontal
            ps.m_252781_(new Quaternionf().rotationAxis(90f * DEG, lx, 0f, lz));
            return true;
        }
        // An elapsed time below zero skips the fall clip.
        float t = st.elapsed(pt);
        boolean near = ClientLimbs.near(e);
        boolean done = false;
        // fall clip: shift back and down, pitch over about the pivot
        if (t >= 0f && Anim.isFall(st.anim)) {
            st.pose(t);
            // offsets are authored for a 1.95 tall entity; scale with the entity's height
            float k = e.m_20206_() > 0.9f ? e.m_20206_() / 1.95f : 1f;
            float back = st.back * k, drop = st.drop * k, piv = st.pivot * k;
            // Raising by piv here and lowering by piv after the turns makes the pitch and twist
            // pivot piv above the base. The net vertical move is -drop.
            ps.m_252880_(-fx * back, -drop + piv, -fz * back);
            ps.m_252781_(new Quaternionf().rotationAxis(st.pitch * DEG, lx, 0f, lz));
            // twist toward the more crippled side
            float heavy = heavySide(miss, brk);
            if (heavy != 0f)
                ps.m_252781_(new Quaternionf().rotationAxis(heavy * 6f * DEG, fx, 0f, fz));
            ps.m_252880_(0f, -piv, 0f);
            return true;
        }
        // far from the camera the jolt and lean are not drawn
        if (!near) return false;
        float jb = Jolts.env(st, Limb.BODY, pt);
        if (jb != 0f) {
            // body jolt shape follows the strike direction (Jolts.dir)
            int d = Jolts.dir(st, Limb.BODY);
            // d 0 and d 1 pitch about the side axis with opposite signs. Any other d yaws and
            // rolls, mirrored unless d is 2.
            if (d == 0) ps.m_252781_(new Quaternionf().rotationAxis(-13f * jb * DEG, lx, 0f, lz));
            else if (d == 1) ps.m_252781_(new Quaternionf().rotationAxis(10f * jb * DEG, lx, 0f, lz));
            else {
                float sgn = d == 2 ? 1f : -1f;
                ps.m_252781_(new Quaternionf().rotationAxis(14f * sgn * jb * DEG, 0f, 1f, 0f));
                ps.m_252781_(new Quaternionf().rotationAxis(-8f * sgn * jb * DEG, fx, 0f, fz));
            }
            done = true;
        }
        // crippled side: the body tilts toward it, with a limp step when a leg is bad
        float heavy = heavySide(miss, brk);
        // No tilt while f_20919_ is nonzero.
        if (heavy != 0f && e.f_20919_ == 0) {
            boolean badLeg = ((miss | brk) & LimbEvents.LEGS) != 0;
            // limp amplitude follows walking speed
            float speed = Math.min(1f, e.f_267362_.m_267711_(pt));
            // step stays in [0, 1]: |sin| times a speed capped at 1. Without a bad leg it is 0.
            float step = badLeg ? Math.abs(Mth.m_14031_(e.f_267362_.m_267590_(pt) * 0.6662f)) * speed : 0f;
            // Example: heavy 1 and step 1 give a 16 degree roll. With no step the roll is 9
            // degrees.
            float roll = heavy * (9f + 7f * step);
            ps.m_252880_(0f, -0.07f * step, 0f); // dip with each step
            ps.m_252781_(new Quaternionf().rotationAxis(roll * DEG, fx, 0f, fz));
            done = true;
        }
        // False when neither jolt nor tilt ran, so post leaves the matrix alone.
        return done;
    }
}
