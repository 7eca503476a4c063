package com.lk.infected68.client;

import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.entity.InfectedZombie;
import com.lk.infected68.entity.RunnerZombie;
import com.lk.infected68.entity.SpitterZombie;
import com.lk.infected68.limbs.Limb;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.AbstractZombieRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

/**
 * Renderer shared by the runner, spitter and crawler. Registered for every variant in
 * {@code InfectedClient}.
 */
public class InfectedZombieRenderer<T extends InfectedZombie> extends AbstractZombieRenderer<T, InfectedZombieModel<T>> {

    /**
     * Armour uses the vanilla inner and outer layers, wrapped in this mod's model class. Layers
     * draw in the order they are added, so bile goes over the stumps. Passing true skips the
     * bent-limb pass on this model.
     */
    public InfectedZombieRenderer(final EntityRendererProvider.Context ctx) {
        // Body model plus the inner and outer armour models.
        super(ctx,
                new InfectedZombieModel<>(ctx.m_174023_(InfectedClient.ZOMBIE)),
                new InfectedZombieModel<>(ctx.m_174023_(ModelLayers.f_171226_)),
                new InfectedZombieModel<>(ctx.m_174023_(ModelLayers.f_171227_)));
        // Stumps on this renderer's own model, then the bile overlay.
        this.m_115326_(new LimbLayer<T, InfectedZombieModel<T>>(this,
                ctx.m_174027_(), true));
        this.m_115326_(new BileLayer<>(this));
    }

    /** Crawlers don't flip over when they die. */
    @Override
    protected float m_6441_(final T mob) {
        return (mob instanceof CrawlerZombie ? 0.0F : super.m_6441_(mob));
    }

    /** Deterministic per-epoch jolt in [-1, 1] from an integer hash of (epoch, salt). */
    private static float jerk(final int epoch, final int salt) {
        // Same inputs always give the same jolt, so every client sees identical twitches.
        int h = epoch * 668265261 + salt * 374761393;
        h = (h ^ (h >>> 15)) * 1274126177;
        h ^= h >>> 16;
        // The low 16 bits map to [-1, 1]: 0 gives -1.0 and 65535 gives +1.0.
        return ((h & 0xFFFF) / 32767.5F) - 1.0F;
    }

    /** Smooth wander in [-1, 1] from the product of two sines. */
    private static float n(final float t, final float seed) {
        // Each factor lies in [-1, 1], so the product does too.
        return Mth.m_14031_(t * 1.93F + seed) * Mth.m_14031_(t * 0.61F + seed * 2.7F + 1.3F);
    }

    /**
     * Extra body rotations on top of the vanilla ones. Crawlers lie flat, rolled to one side
     * when exactly one arm is gone. Runners lean forward and twitch, spitters sway and rear back
     * while charging a spit; both are skipped while dying, downed or out of limb range.
     */
    @Override
    protected void m_7523_(final T mob, final PoseStack pose, final float age, final float yaw,
            final float pt) {
        // The parent runs first, so everything below stacks on the vanilla body rotation.
        super.m_7523_(mob, pose, age, yaw, pt);
        // State is null for a mob with no limb record. Crawlers still lie flat then, only without
        // the arm roll.
        final ClientLimbs.State state = ClientLimbs.get(mob.m_19879_());
        final boolean rebuilt = ClientLimbs.near(mob);
        // Per-mob phase so a horde doesn't move in unison.
        final float seed = (mob.m_19879_() % 97) * 0.37F;
        // Crawlers are handled before the dying, down and range checks, so they are laid flat in
        // every case.
        if (mob instanceof CrawlerZombie) {
            // With exactly one arm missing, roll the body toward one side, rocking with the walk.
            float armRoll = 0.0F;
            if (state != null && rebuilt) {
                final boolean rightGone = (state.missing & Limb.RIGHT_ARM.bit()) != 0;
                final boolean leftGone = (state.missing & Limb.LEFT_ARM.bit()) != 0;
                // The XOR is true only when exactly one arm is gone. Neither or both means no
                // roll.
                if (rightGone ^ leftGone) {
                    final float moving = Math.min(1.0F, mob.f_267362_.m_267711_(pt) * 2.5F);
                    final float phase = mob.f_267362_.m_267590_(pt) * 0.55F;
                    // Standing still gives 9°, and full movement rocks between 0° and 18°. The
                    // sign picks the side.
                    armRoll = (rightGone ? -1 : 1) * (9.0F + 9.0F * Mth.m_14031_(phase) * moving);
                }
            }
            // Translate first, then roll, then pitch. Reordering moves the body off its ground
            // position.
            pose.m_252880_(0.0F, 0.13F, 1.35F);
            if (armRoll != 0.0F) {
                pose.m_252781_(Axis.f_252403_.m_252977_(-armRoll));
            }
            // Lie flat on the ground.
            pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            return;
        }
        // A null state does not block the extras; only f_20919_ > 0, state.down, or being out of
        // range does.
        if (mob.f_20919_ > 0 || (state != null && state.down(pt)) || !rebuilt) {
            return;
        }
        if (mob instanceof RunnerZombie) {
            final float run = Math.min(1.0F, mob.f_267362_.m_267711_(pt) * 1.4F);
            // Twitches: a new deterministic jolt every five ticks, snapped in quickly and then held.
            final int id = mob.m_19879_();
            // Adding the seed shifts the five-tick boundaries per mob. For example, age 12 with
            // seed 0.37 gives 2.77: epoch 2, frac 0.77.
            final int epoch = (int) Math.floor(age / 5.0F + seed);
            final float frac = age / 5.0F + seed - epoch;
            // Ease reaches 1 at frac 1/6, under a tick into the epoch, and holds until the next
            // jolt.
            final float ease = Math.min(1.0F, frac * 6.0F);
            // Salts id, id+1 and id+2 give three independent values from one epoch.
            final float jitA = jerk(epoch, id) * ease;
            final float jitB = jerk(epoch, id + 1) * ease;
            final float jitC = jerk(epoch, id + 2) * ease;
            final float wander = 1.2F * Mth.m_14031_(age * 3.1F + seed) + 0.8F * Mth.m_14031_(age * 4.7F + seed * 1.7F);
            // Both terms scale with 1 - run and vanish once run hits 1.
            final float cocked = (1.0F - run) * 6.0F * Mth.m_14031_(age * 0.09F + seed);
            final float sway = (1.0F - run) * 3.0F * Mth.m_14031_(age * 0.18F + seed);
            // Forward lean grows with running speed; the slow sway fades out as it runs.
            pose.m_252781_(Axis.f_252529_.m_252977_(-(8.0F + 18.0F * run) - sway + 3.0F * jitC));
            pose.m_252781_(Axis.f_252403_.m_252977_(cocked + 6.0F * jitA + wander * (0.5F + 0.5F * run)));
            pose.m_252781_(Axis.f_252436_.m_252977_(7.0F * jitB + wander * 0.6F));
        } else if (mob instanceof SpitterZombie spitter) {
            float breath = 2.5F * n(age * 2.6F, seed);
            pose.m_252781_(Axis.f_252403_.m_252977_(breath));
            final int charge = spitter.getCharge();
            if (charge > 0) {
                // f rises from 0 to 1 as charge falls from 26 to 0. Charge 13 gives 0.5, and any
                // charge at or below pt clamps to 1.
                final float f = Mth.m_14036_(1.0F - (charge - pt) / 26.0F, 0.0F, 1.0F);
                // Rear back over the first 80% of the charge, then snap forward.
                final float wind = f < 0.8F
                        ? 16.0F * Mth.m_14031_(f / 0.8F * 3.1415927F / 2.0F)
                        : 16.0F - 36.0F * ((f - 0.8F) / 0.2F);
                // Up to f = 0.8 the rear-back eases to 16°. It then drops linearly to -20° at f =
                // 1; f = 0.9 gives -2°.
                pose.m_252781_(Axis.f_252529_.m_252977_(wind + 2.0F * n(age * 5.0F, seed)));
            }
        }
    }
}
