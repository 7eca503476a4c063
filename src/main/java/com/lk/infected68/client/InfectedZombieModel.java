package com.lk.infected68.client;

import com.lk.infected68.entity.CrawlerZombie;
import com.lk.infected68.entity.InfectedZombie;
import com.lk.infected68.entity.RunnerZombie;
import com.lk.infected68.entity.SpitterZombie;
import com.lk.infected68.limbs.Anim;
import com.lk.infected68.limbs.Limb;
import com.lk.infected68.limbs.LimbEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Zombie model with extra segments per arm and leg (forearm and hand, shin and
 * foot). When the baked model has these parts, the limbs are posed for broken
 * and missing limbs, limps, falls, hit jolts and the runner, spitter and
 * crawler styles. Without a right forearm only the base zombie animation runs.
 */
public class InfectedZombieModel<T extends InfectedZombie> extends ZombieModel<T> {

	private static final float PI = (float) Math.PI;

	/**
	 * Looked up once at construction; null when the baked layer has no such child, so every use
	 * checks for null.
	 */
	@Nullable
	public final ModelPart rightForearm = f_102811_.m_233562_("right_forearm") ? f_102811_.m_171324_("right_forearm") : null;
	@Nullable
	public final ModelPart leftForearm = f_102812_.m_233562_("left_forearm") ? f_102812_.m_171324_("left_forearm") : null;
	@Nullable
	public final ModelPart rightShin = f_102813_.m_233562_("right_shin") ? f_102813_.m_171324_("right_shin") : null;
	@Nullable
	public final ModelPart leftShin = f_102814_.m_233562_("left_shin") ? f_102814_.m_171324_("left_shin") : null;

	/** Hands and feet, children of the forearm/shin. */
	@Nullable public final ModelPart rightHand = child(rightForearm, "right_hand");
	/**
	 * Null whenever the parent segment is null.
	 */
	@Nullable public final ModelPart leftHand = child(leftForearm, "left_hand");
	@Nullable public final ModelPart rightFoot = child(rightShin, "right_foot");
	@Nullable public final ModelPart leftFoot = child(leftShin, "left_foot");

	public InfectedZombieModel(ModelPart root) {
		super(root);
	}

	@Nullable
	private static ModelPart child(@Nullable ModelPart parent, String name) {
		return parent != null && parent.m_233562_(name) ? parent.m_171324_(name) : null;
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
		PartDefinition root = mesh.m_171576_();

		// Upper arm spans y -2..4; the forearm pivots at y 4 and is 3 tall, the hand 3 more, so
		// the arm still reaches y 10. Texture rows 16, 22 and 25 follow the 6 and 3 heights.
		PartDefinition ra = root.m_171599_("right_arm", CubeListBuilder.m_171558_()
				.m_171514_(40, 16).m_171481_(-3.0F, -2.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
		PartDefinition rf = ra.m_171599_("right_forearm", CubeListBuilder.m_171558_()
				.m_171514_(40, 22).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(-1.0F, 4.0F, 0.0F));
		rf.m_171599_("right_hand", CubeListBuilder.m_171558_()
				.m_171514_(40, 25).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, 3.0F, 0.0F));

		// Box -1..3 is centred on x 1, so the forearm pivots at x 1; the right arm mirrors this at
		// -1.
		PartDefinition la = root.m_171599_("left_arm", CubeListBuilder.m_171558_()
				.m_171514_(40, 16).m_171480_().m_171481_(-1.0F, -2.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
		PartDefinition lf = la.m_171599_("left_forearm", CubeListBuilder.m_171558_()
				.m_171514_(40, 22).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(1.0F, 4.0F, 0.0F));
		lf.m_171599_("left_hand", CubeListBuilder.m_171558_()
				.m_171514_(40, 25).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, 3.0F, 0.0F));

		// Thigh 6, shin 3 and foot 3 add up to the 12-unit leg from the pivot at y 12.
		PartDefinition rl = root.m_171599_("right_leg", CubeListBuilder.m_171558_()
				.m_171514_(0, 16).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
		PartDefinition rs = rl.m_171599_("right_shin", CubeListBuilder.m_171558_()
				.m_171514_(0, 22).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, 6.0F, 0.0F));
		rs.m_171599_("right_foot", CubeListBuilder.m_171558_()
				.m_171514_(0, 25).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, 3.0F, 0.0F));

		PartDefinition ll = root.m_171599_("left_leg", CubeListBuilder.m_171558_()
				.m_171514_(0, 16).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
		PartDefinition ls = ll.m_171599_("left_shin", CubeListBuilder.m_171558_()
				.m_171514_(0, 22).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, 6.0F, 0.0F));
		ls.m_171599_("left_foot", CubeListBuilder.m_171558_()
				.m_171514_(0, 25).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, 3.0F, 0.0F));

		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	/** Middle segment of a given limb (forearm / shin), or null. */
	@org.jetbrains.annotations.Nullable
	public ModelPart joint(Limb l) {
		// Any other limb has no middle segment and gives null.
		return switch (l) {
			case RIGHT_ARM -> rightForearm;
			case LEFT_ARM -> leftForearm;
			case RIGHT_LEG -> rightShin;
			case LEFT_LEG -> leftShin;
			default -> null;
		};
	}

	/** Distal segment of a given limb (hand / foot), or null. */
	@org.jetbrains.annotations.Nullable
	public ModelPart joint2(Limb l) {
		return switch (l) {
			case RIGHT_ARM -> rightHand;
			case LEFT_ARM -> leftHand;
			case RIGHT_LEG -> rightFoot;
			case LEFT_LEG -> leftFoot;
			default -> null;
		};
	}

	/** The root box of a given limb (torso/head for the centre ones). */
	public ModelPart part(Limb l) {
		// Every other limb maps to f_102810_.
		return switch (l) {
			case RIGHT_ARM -> f_102811_;
			case LEFT_ARM -> f_102812_;
			case RIGHT_LEG -> f_102813_;
			case LEFT_LEG -> f_102814_;
			case HEAD -> f_102808_;
			default -> f_102810_;
		};
	}

	/** Reset a part's pose angles (bends are applied fresh each frame). */
	private static void zero(@Nullable ModelPart p) {
		if (p != null) {
			p.f_104205_ = 0;
			p.f_104204_ = 0;
			p.f_104203_ = 0;
		}
	}

	/** Product of two sines at different rates, used as cheap noise. */
	private static float noise(float t, float seed) {
		// Result stays in -1..1.
		return Mth.m_14031_(t * 1.93F + seed) * Mth.m_14031_(t * 0.61F + seed * 2.7F + 1.3F);
	}

	/**
	 * super runs first; everything below adjusts or replaces its pose.
	 */
	@Override
	public void m_6973_(T e, float swing, float swingAmount, float age, float headYaw, float headPitch) {
		super.m_6973_(e, swing, swingAmount, age, headYaw, headPitch);

		// Reset torso/head offsets and the extra segments.
		f_102810_.f_104200_ = 0;
		// limp() adds to these x offsets and z angles with +=, so they are cleared before any
		// style code runs each frame.
		f_102808_.f_104200_ = 0;
		f_102810_.f_104205_ = 0;
		f_102808_.f_104205_ = 0;
		// The extra segments are cleared first because only some paths bend them and the knee
		// buckle and limp code build on the current value.
		zero(rightForearm);
		zero(leftForearm);
		zero(rightShin);
		zero(leftShin);
		zero(rightHand);
		zero(leftHand);
		zero(rightFoot);
		zero(leftFoot);
		// The reset above still runs for a model without segments; every later use of the segments
		// also tolerates null.
		if (rightForearm == null) return; // model without extra segments

		var st = ClientLimbs.get(e.m_19879_());
		boolean crawl = e instanceof CrawlerZombie;
		// Crawlers always count as legless.
		int missing = (st == null ? 0 : st.missing) | (crawl ? LimbEvents.LEGS : 0);
		// broken drops every bit that is also in missing, so a missing limb never gets a broken
		// pose; crawlers always have the LEGS bits in missing, and a null state counts as nothing
		// missing or broken.
		int broken = (st == null ? 0 : st.broken) & ~missing;

		// Hide missing limbs.
		f_102808_.f_104207_ = f_102809_.f_104207_ = (missing & Limb.HEAD.bit()) == 0;
		f_102811_.f_104207_ = (missing & Limb.RIGHT_ARM.bit()) == 0;
		f_102812_.f_104207_ = (missing & Limb.LEFT_ARM.bit()) == 0;
		f_102813_.f_104207_ = (missing & Limb.RIGHT_LEG.bit()) == 0;
		f_102814_.f_104207_ = (missing & Limb.LEFT_LEG.bit()) == 0;

		// id 200 gives 200 % 97 = 6, seed 2.22; a negative id gives a negative seed, which only
		// shifts phases.
		float seed = (e.m_19879_() % 97) * 0.37F;
		// near gates the runner and spitter styles, every limp and the jolts.
		boolean near = ClientLimbs.near(e);
		// Time into the current limb animation, at this frame's partial tick.
		float pt = Minecraft.m_91087_().m_91296_();
		// -1 when there is no state; fall needs an age of at least 0.
		float stAge = st == null ? -1F : st.elapsed(pt);
		boolean fall = st != null && stAge >= 0F && Anim.isFall(st.anim);

		// Crawling takes precedence over a fall and over the runner and spitter styles.
		if (crawl) {
			crawl(e, swing, swingAmount, age, headPitch, missing, seed, near);
		} else if (fall) {
			// pose() runs before downed(), which reads st.normal and the downed angles.
			st.pose(stAge);
			// runner() runs before downed(), so downed() blends from the run pose toward the
			// downed pose by st.normal.
			if (st.normal > 0F && near && e instanceof RunnerZombie) {
				// Runners keep their run pose under the blend into the fall.
				runner(swing, swingAmount, age, headPitch, seed, e.m_19879_());
			}
			downed(st, age, seed);
		} else if (near) {
			// Runners lurch and throw their arms at close range...
			if (e instanceof RunnerZombie) runner(swing, swingAmount, age, headPitch, seed, e.m_19879_());
			// ...spitters twitch and wind up while charging.
			else if (e instanceof SpitterZombie sp) spitter(sp, swingAmount, age, seed, pt);
		}

		// Broken arm -> hangs limp with the forearm and hand bent.
		if ((broken & Limb.RIGHT_ARM.bit()) != 0 && !crawl)
			limpArm(f_102811_, rightForearm, rightHand, swing, swingAmount, 1);
		if ((broken & Limb.LEFT_ARM.bit()) != 0 && !crawl)
			limpArm(f_102812_, leftForearm, leftHand, swing, swingAmount, -1);
		// While crawling the broken arm's forearm and hand fold out to the side.
		if ((broken & Limb.RIGHT_ARM.bit()) != 0 && crawl) {
			// Runs after crawl(), so it replaces the forearm bend set there.
			bend(rightForearm, 1.1F, 0.8F, 0.6F);
			bend(rightHand, -1.0F, 0.9F, -0.5F);
		}
		if ((broken & Limb.LEFT_ARM.bit()) != 0 && crawl) {
			bend(leftForearm, 1.1F, -0.8F, -0.6F);
			bend(leftHand, -1.0F, -0.9F, 0.5F);
		}

		// Broken leg -> it drags; a single bad leg -> a limp. Skipped while
		// crawling and while downed.
		boolean brR = (broken & Limb.RIGHT_LEG.bit()) != 0;
		boolean brL = (broken & Limb.LEFT_LEG.bit()) != 0;
		if (!crawl && !fall && near) {
			// A single broken leg limps only while the other leg is still there.
			if (brR && !brL && (missing & Limb.LEFT_LEG.bit()) == 0) {
				limp(1, swing, swingAmount, 1F, age, seed);
			} else if (brL && !brR && (missing & Limb.RIGHT_LEG.bit()) == 0) {
				limp(-1, swing, swingAmount, 1F, age, seed);
			} else if (!brR && !brL && (missing & LimbEvents.LEGS) == 0) {
				// Some zombies limp slightly by id; runners never do.
				float g = 0F;
				// floorMod stays in 0..99 even for negative or overflowed products, so 28 of every
				// 100 ids limp; id 3 gives 3*31+7=100, mod 0, a limp.
				if (!(e instanceof RunnerZombie) && Math.floorMod(e.m_19879_() * 31 + 7, 100) < 28) g = 0.4F;
				// Max of 1 keeps a zero max health from dividing by zero. The curve is 0.2 just
				// below 40%, 0.475 at 20% and 0.75 at 0 health.
				float hp = e.m_21223_() / Math.max(1F, e.m_21233_());
				// Below 40% health the limp grows as health drops.
				if (hp < 0.40F) g = Math.max(g, 0.55F * (1F - hp / 0.40F) + 0.20F);
				// Bit 1 of the id picks which leg is the bad one.
				if (g > 0F) limp((e.m_19879_() & 2) == 0 ? 1 : -1, swing, swingAmount, g, age, seed);
			}
		}
		// Runs after limp(), so it scales the limp swing too; unlike the limp it runs whether or
		// not the zombie is near.
		if (brR) {
			f_102813_.f_104203_ *= 0.35F;
			f_102813_.f_104205_ += 0.18F;
			bend(rightShin, -0.75F, 0.55F, 0.4F);
			bend(rightFoot, 0.9F, 0.7F, -0.35F);
		}
		if (brL) {
			f_102814_.f_104203_ *= 0.35F;
			f_102814_.f_104205_ -= 0.18F;
			bend(leftShin, -0.75F, -0.55F, -0.4F);
			bend(leftFoot, 0.9F, -0.7F, 0.35F);
		}

		// One leg missing: the remaining leg takes short steps.
		if (!crawl && !fall && (missing & Limb.RIGHT_LEG.bit()) != 0 && (missing & Limb.LEFT_LEG.bit()) == 0)
			f_102814_.f_104203_ = 0.35F * Mth.m_14031_(swing * 0.6662F) * swingAmount - 0.1F;
		// Sets the remaining leg's x outright, replacing any broken-leg scaling above.
		if (!crawl && !fall && (missing & Limb.LEFT_LEG.bit()) != 0 && (missing & Limb.RIGHT_LEG.bit()) == 0)
			f_102813_.f_104203_ = 0.35F * Mth.m_14031_(swing * 0.6662F) * swingAmount - 0.1F;

		// Hit reactions: add each limb's jolt offset on top of the pose.
		if (st != null && near) {
			jolt(st, Limb.HEAD, f_102808_, pt);
			// Copied after the head jolt so f_102809_ follows it.
			f_102809_.m_104315_(f_102808_);
			jolt(st, Limb.RIGHT_ARM, f_102811_, pt);
			jolt(st, Limb.LEFT_ARM, f_102812_, pt);
			jolt(st, Limb.RIGHT_LEG, f_102813_, pt);
			jolt(st, Limb.LEFT_LEG, f_102814_, pt);

			// Knees buckle with leg jolts, added to the angles set above.
			float jr = Jolts.env(st, Limb.RIGHT_LEG, pt);
			// Only positive envelopes add to the knee.
			float jl = Jolts.env(st, Limb.LEFT_LEG, pt);
			if (jr > 0F && rightShin != null) rightShin.f_104203_ += 0.6F * jr;
			if (jl > 0F && leftShin != null) leftShin.f_104203_ += 0.6F * jl;
		}
	}

	/** Adds the jolt rotation for one limb to a part, if there is one. */
	private static void jolt(ClientLimbs.State st, Limb limb, ModelPart part, float pt) {
		// A null array leaves the part as it is; otherwise entries 0, 1 and 2 add to x, y and z.
		float[] o = Jolts.part(st, limb, pt);
		if (o == null) return;
		part.f_104203_ += o[0];
		part.f_104204_ += o[1];
		part.f_104205_ += o[2];
	}

	/** Absolute bend for a joint this frame (x forward/back, y yaw, z roll). */
	private static void bend(@Nullable ModelPart p, float x, float y, float z) {
		if (p == null) return;
		p.f_104203_ = x;
		p.f_104204_ = y;
		p.f_104205_ = z;
	}

	/** Broken arm: upper arm swings loosely out at the side, forearm and hand hang bent. */
	private static void limpArm(ModelPart upper, @Nullable ModelPart fore, @Nullable ModelPart hand,
			float swing, float amount, int side) {
		// The left arm's phase is offset by PI; with amount 0 the arm holds 0.12.
		upper.f_104203_ = 0.12F + 0.25F * Mth.m_14089_(swing * 0.6662F + (side > 0 ? 0 : PI)) * amount;
		upper.f_104204_ = side * 0.35F;
		upper.f_104205_ = side * 0.12F;
		bend(fore, 1.15F, side * 0.85F, side * 0.6F);
		bend(hand, -0.95F + 0.2F * Mth.m_14031_(swing * 0.6662F) * amount, side * 0.9F, -side * 0.45F);
	}

	/** Limping gait: the bad leg takes short dragging steps, the body dips onto the good leg.
	 *  @param side 1 = right leg bad, -1 = left leg bad.
	 *  @param sev  0..1 blend of how strong the limp is. */
	private void limp(int side, float swing, float amount, float sev, float age, float seed) {
		// Amount 0.5 with sev 1 gives k 0.9; any amount of 0.556 or more gives 1. Below 0.02 the
		// pose is left as it was.
		float k = Math.min(1F, amount * 1.8F) * sev;
		if (k < 0.02F) return;
		float t = swing * 0.6662F;
		ModelPart bad = side > 0 ? f_102813_ : f_102814_;
		ModelPart good = side > 0 ? f_102814_ : f_102813_;
		ModelPart badShin = side > 0 ? rightShin : leftShin;
		ModelPart goodShin = side > 0 ? leftShin : rightShin;
		// The left leg's phase is offset by PI, matching the opposite leg swing.
		float p = side > 0 ? t : t + PI;
		// The bad leg takes a short step and swings out to the side.
		float plant = Math.max(0, -Mth.m_14031_(p));
		float lift = Math.max(0, Mth.m_14031_(p));
		// Moves the current swing toward the short step by k, so a weak limp keeps most of the
		// normal swing.
		bad.f_104203_ = Mth.m_14179_(k, bad.f_104203_, Mth.m_14089_(p) * 0.5F * amount);
		bad.f_104205_ += side * 0.22F * lift * k;                  // kick it out to the side
		if (badShin != null) badShin.f_104203_ = Mth.m_14179_(k, badShin.f_104203_, 0.1F * lift);
		// The good leg bears the weight.
		good.f_104203_ += -0.25F * plant * k;
		// Max keeps any larger knee bend already set.
		if (goodShin != null) goodShin.f_104203_ = Math.max(goodShin.f_104203_, 0.6F * lift * k);
		// Head, body and arms dip and shift sideways while the good leg is planted.
		float drop = 1.3F * plant * k;
		// With plant 1 and k 1, the body drops 1.3 and a bad right leg shifts it by -1.1.
		float tilt = -side * 1.1F * plant * k;
		f_102808_.f_104201_ += drop; f_102810_.f_104201_ += drop;
		f_102811_.f_104201_ += drop; f_102812_.f_104201_ += drop;
		f_102808_.f_104200_ += tilt; f_102810_.f_104200_ += tilt;
		f_102811_.f_104200_ += tilt; f_102812_.f_104200_ += tilt;
		// The body and head lean with the shift.
		f_102810_.f_104205_ += tilt / 12F;
		f_102808_.f_104203_ += 0.18F * plant * k;
		f_102808_.f_104205_ += -side * 0.12F * plant * k;
		ModelPart overgrown = side > 0 ? f_102812_ : f_102811_;  // opposite arm swings out for balance
		overgrown.f_104205_ += side * -0.3F * plant * k;
		// Copies the head after its lean so f_102809_ matches.
		f_102809_.m_104315_(f_102808_);
	}

	/** Cheap deterministic 0..1 hash of two integers. */
	private static float hash(int k, int salt) {
		// int overflow is part of the mix; the low 16 bits over 65535 give 0..1 inclusive.
		// Different salts give separate values for the same window.
		int h = k * 734287 + salt * 912931;
		h = (h ^ (h >>> 13)) * 1274126177;
		return (((h ^ (h >>> 16)) & 0xFFFF) / 65535F);
	}

	/** Runner style: arms flailing against the legs, random arm flinches,
	 *  an overhead strike while attacking and a jerking, lolling head. */
	private void runner(float swing, float amount, float age, float headPitch, float seed, int id) {
		// amount 0.5 gives k 0.7; 0.714 or more gives 1.
		float k = Math.min(1F, amount * 1.4F);
		float t = swing * 0.6662F;
		// Slow idle sway of the hanging arms, out of phase with each other.
		float idleR = 0.08F * Mth.m_14031_(age * 0.07F + seed);
		float idleL = 0.08F * Mth.m_14031_(age * 0.07F + seed + 2.1F);
		// Arms swing against the legs; blended with the idle sway by how much
		// the zombie is actually moving.
		float armR = 0.22F * k - Mth.m_14089_(t) * 1.05F * k;
		float armL = 0.22F * k + Mth.m_14089_(t) * 1.05F * k;
		f_102811_.f_104203_ = Mth.m_14179_(k, idleR, armR);
		f_102812_.f_104203_ = Mth.m_14179_(k, idleL, armL);
		// Yaw is cleared so the arms move only in x and z.
		f_102811_.f_104204_ = f_102812_.f_104204_ = 0;
		// Arms spread a little outward with speed.
		f_102811_.f_104205_ = 0.07F + 0.18F * k + 0.08F * Math.abs(Mth.m_14031_(t)) * k;
		f_102812_.f_104205_ = -(0.07F + 0.18F * k + 0.08F * Math.abs(Mth.m_14031_(t)) * k);
		bend(rightForearm, -0.25F - 0.55F * Math.max(0, Mth.m_14031_(t + PI - 0.8F)) * k, 0, 0);
		bend(leftForearm, -0.25F - 0.55F * Math.max(0, Mth.m_14031_(t - 0.8F)) * k, 0, 0);
		// Flinch: in some 7-tick windows (per-zombie phase) one arm jerks out from the body.
		int ff = (int) Math.floor(age / 7F + seed * 3F);
		// fp is the fraction, 0 up to but not including 1, through the current 7-tick window.
		float fp = (age / 7F + seed * 3F) - ff;
		// About a third of windows flinch.
		if (hash(ff, id) < 0.33F) {
			// Full by fp 0.2, falling from fp 0.667 to 0 at the window's end; fp 0.1 gives 0.5.
			float fl = Math.min(1F, fp * 5F) * Math.min(1F, (1F - fp) * 3F); // quick in/out
			boolean r = hash(ff, id + 7) < 0.5F;
			ModelPart arm = r ? f_102811_ : f_102812_;
			float side = r ? 1 : -1;
			arm.f_104203_ += -(0.7F + 0.8F * hash(ff, id + 3)) * fl; // up and back
			arm.f_104205_ += side * (0.35F + 0.5F * hash(ff, id + 5)) * fl;
		}
		// Attack: one arm swings from overhead down across as f_102608_ ramps up.
		if (f_102608_ > 0F) {
			// Even ids strike with the right arm.
			boolean r = (id & 1) == 0; // which hand strikes depends on the zombie
			ModelPart arm = r ? f_102811_ : f_102812_;
			ModelPart other = r ? f_102812_ : f_102811_;
			float side = r ? 1 : -1;
			float a = f_102608_;
			// a 0 gives -2.5 and a 1 gives -0.2.
			arm.f_104203_ = -2.5F + 2.3F * a;            // up & back -> chops forward-down
			arm.f_104205_ = side * (0.45F - 0.85F * a);  // tucks across to the target
			// The off-hand pumps against the strike.
			other.f_104203_ += -0.5F * Mth.m_14031_(a * PI);
		}
		// Head holds a random offset, then snaps quickly to a new one each window.
		int hk = (int) Math.floor(age / 4.5F + seed);
		// snap reaches 1 at hfr 1/7, about 0.64 ticks into the window, then holds.
		float hfr = (age / 4.5F + seed) - hk;
		float snap = Math.min(1F, hfr * 7F);
		float nY = hash(hk, id + 11) - 0.5F;
		float nX = hash(hk, id + 13) - 0.5F;
		float nZ = hash(hk, id + 17) - 0.5F;
		// Plus a fast tremor on top.
		float tremor = 0.045F * Mth.m_14031_(age * 3.7F + seed)
				+ 0.03F * Mth.m_14031_(age * 5.3F + seed * 2F);
		float lag = (1F - k) * 0.3F * Mth.m_14031_(age * 0.045F + seed); // slow wander when standing
		// 0.017453292 is PI/180, degrees to radians. x and z are set outright, while y is added to
		// the inherited yaw.
		f_102808_.f_104203_ = headPitch * 0.017453292F - 0.45F * k + (1F - k) * 0.22F
				+ 0.35F * nY * snap + tremor;
		f_102808_.f_104204_ += 0.5F * nX * snap + tremor;
		f_102808_.f_104205_ = 0.55F * nZ * snap + lag + tremor;
		f_102809_.m_104315_(f_102808_);
		// Legs drive hard.
		f_102813_.f_104203_ *= 1.25F;
		f_102814_.f_104203_ *= 1.25F;
		// Only one knee bends at a time, by the sign of sin(t).
		bend(rightShin, Math.max(0, Mth.m_14031_(t)) * 0.9F * k, 0, 0);
		bend(leftShin, Math.max(0, -Mth.m_14031_(t)) * 0.9F * k, 0, 0);
	}

	/** Spitter: twitching arms, a head that snaps between random tilts, and a
	 *  charge pose with the head and body drawn back and the arms spread. */
	private void spitter(SpitterZombie e, float swingAmount, float age, float seed, float pt) {
		float twitch = 0.06F;
		f_102811_.f_104203_ += twitch * noise(age * 3.1F, seed);
		f_102812_.f_104203_ += twitch * noise(age * 3.3F, seed + 2F);
		f_102811_.f_104205_ += 0.1F * noise(age * 2.2F, seed + 5F);
		f_102812_.f_104205_ -= 0.1F * noise(age * 2.5F, seed + 7F);
		// Head snaps to a new pseudo-random tilt every 6 ticks.
		int k = (int) Math.floor(age / 6F + seed);
		// Both come out in -0.5..0.5.
		float nY = (float) Math.floorMod(k * 7919, 101) / 100F - 0.5F;
		float nX = (float) Math.floorMod(k * 104729, 89) / 88F - 0.5F;
		// snap reaches 1 one tick into each 6-tick window.
		float snap = Math.min(1F, (age / 6F + seed - (float) Math.floor(age / 6F + seed)) * 6F);
		f_102808_.f_104205_ = 0.75F * nY * snap + 0.05F * noise(age * 4F, seed);
		f_102808_.f_104204_ += 0.6F * nX * snap;
		// Charging: head and body draw back, arms spread.
		int charge = e.getCharge();
		if (charge > 0) {
			// Charge counts down; 26 gives 0 at partial tick 0, 13 gives 0.5, and 0 or below is
			// clamped.
			float g = Mth.m_14036_(1F - (charge - pt) / 26F, 0F, 1F); // charge progress 0..1
			// Ease back until 80%, then snap forward past neutral.
			float pitch = g < 0.8F ? Mth.m_14031_(g / 0.8F * PI / 2F) : 1F - (g - 0.8F) / 0.2F * 1.6F;
			// g 0.4 gives pitch 0.707, g 0.8 gives 1, and g 1 gives -0.6, past neutral.
			f_102808_.f_104203_ = -1.0F * pitch + 0.08F * noise(age * 5F, seed);
			f_102811_.f_104205_ = 1.1F * Math.max(0, pitch) + 0.1F * noise(age * 6F, seed);
			f_102812_.f_104205_ = -1.1F * Math.max(0, pitch) - 0.1F * noise(age * 6F, seed + 1F);
			f_102811_.f_104203_ = -0.5F;
			f_102812_.f_104203_ = -0.5F;
			f_102810_.f_104203_ = -0.25F * pitch; // the body rocks back
			bend(rightForearm, -0.9F * Math.max(0, pitch), 0, 0);
			bend(leftForearm, -0.9F * Math.max(0, pitch), 0, 0);
		} else {
			// Idle body sway.
			f_102810_.f_104203_ = 0.04F * noise(age * 2.8F, seed + 3F);
		}
		f_102809_.m_104315_(f_102808_);
	}

	/** Crawling pose: pulls itself along on the arms, driven by {@code swing}. */
	private void crawl(T e, float swing, float swingAmount, float age, float headPitch, int missing, float seed, boolean near) {
		int bit = Limb.RIGHT_ARM.bit(), bil = Limb.LEFT_ARM.bit();
		boolean nr = (missing & bit) != 0, nl = (missing & bil) != 0;
		// swingAmount 0.4 or more gives full reach.
		float k = Math.min(1F, swingAmount * 2.5F); // only reach when actually moving
		// XOR is true only with exactly one arm missing; with both missing the two-arm pose still
		// runs.
		float t = swing * (nr ^ nl ? 0.55F : 0.9F); // one-armed crawlers are slower
		// Small idle sway of the arms when near.
		float stretch = near ? 0.08F * Mth.m_14031_(age * 0.15F + seed) : 0F;
		// One-armed crawler: the remaining arm reaches forward and pulls.
		if (nr ^ nl) {
			ModelPart arm = nr ? f_102812_ : f_102811_;
			var forearm = nr ? leftForearm : rightForearm;
			float side = nr ? -1 : 1;
			float ang = Mth.m_14031_(t);
			arm.f_104203_ = -2.35F + 1.05F * ang * k + stretch
					+ (near ? 0.07F * noise(age * 3.2F, seed) * k : 0);
			arm.f_104205_ = side * (0.35F + 0.2F * Mth.m_14089_(t) * k);
			arm.f_104204_ = 0;
			// Elbow flexes only on the pull.
			bend(forearm, -0.6F * Math.max(0, -ang) * k, 0, 0);
			// Head raised, tilted toward the working arm.
			f_102808_.f_104203_ = headPitch * 0.017453292F - 1.0F + 0.3F * Math.max(0, ang) * k;
			f_102808_.f_104205_ = side * 0.25F * k;
			f_102809_.m_104315_(f_102808_);
			// The two-arm pose below is skipped.
			return;
		}
		// Two arms reach forward and pull alternately.
		f_102811_.f_104203_ = -2.4F + 0.85F * Mth.m_14031_(t) * k + stretch;
		// Offset by PI so the arms pull alternately.
		f_102812_.f_104203_ = -2.4F + 0.85F * Mth.m_14031_(t + PI) * k - stretch;
		f_102811_.f_104205_ = 0.3F + 0.15F * Mth.m_14089_(t) * k;
		f_102812_.f_104205_ = -0.3F + 0.15F * Mth.m_14089_(t) * k;
		f_102811_.f_104204_ = f_102812_.f_104204_ = 0;
		bend(rightForearm, -0.5F * Math.max(0, -Mth.m_14031_(t)) * k, 0, 0);
		bend(leftForearm, -0.5F * Math.max(0, Mth.m_14031_(t)) * k, 0, 0);
		// Head raised with a slight sway.
		f_102808_.f_104203_ = headPitch * 0.017453292F - 1.2F;
		f_102808_.f_104205_ = 0.12F * Mth.m_14031_(t) * k;
		f_102809_.m_104315_(f_102808_);
	}

	/** Blends between the downed pose from {@code st} and the current pose by {@code st.normal}. */
	private void downed(ClientLimbs.State st, float age, float seed) {
		float d = st.normal; // 0 fully downed pose -> 1 normal pose
		float flail = 0.04F * noise(age * 3.4F, seed); // slight arm tremor
		// Arms.
		f_102811_.f_104203_ = Mth.m_14179_(d, st.armX + flail, f_102811_.f_104203_);
		f_102812_.f_104203_ = Mth.m_14179_(d, st.armX - flail, f_102812_.f_104203_);
		f_102811_.f_104205_ = Mth.m_14179_(d, st.armZ, f_102811_.f_104205_);
		f_102812_.f_104205_ = Mth.m_14179_(d, -st.armZ, f_102812_.f_104205_);
		// Yaw blends toward 0 in the downed pose.
		f_102811_.f_104204_ = Mth.m_14179_(d, 0, f_102811_.f_104204_);
		f_102812_.f_104204_ = Mth.m_14179_(d, 0, f_102812_.f_104204_);
		if (rightForearm != null) rightForearm.f_104203_ = Mth.m_14179_(d, st.foreX, rightForearm.f_104203_);
		if (leftForearm != null) leftForearm.f_104203_ = Mth.m_14179_(d, st.foreX, leftForearm.f_104203_);
		// Legs, the left one twitching slightly.
		f_102813_.f_104203_ = Mth.m_14179_(d, st.thighX, f_102813_.f_104203_);
		f_102814_.f_104203_ = Mth.m_14179_(d, st.thighX + 0.06F * Mth.m_14031_(age * 0.4F + seed), f_102814_.f_104203_);
		// Leg yaw is zeroed whatever d is.
		f_102813_.f_104204_ = f_102814_.f_104204_ = 0;
		f_102813_.f_104205_ = Mth.m_14179_(d, 0.06F, f_102813_.f_104205_);
		f_102814_.f_104205_ = Mth.m_14179_(d, -0.06F, f_102814_.f_104205_);
		if (rightShin != null) rightShin.f_104203_ = Mth.m_14179_(d, st.shinX, rightShin.f_104203_);
		if (leftShin != null) leftShin.f_104203_ = Mth.m_14179_(d, st.shinX, leftShin.f_104203_);
		// Head with a slow roll.
		f_102808_.f_104203_ = Mth.m_14179_(d, st.headX, f_102808_.f_104203_);
		f_102808_.f_104205_ = Mth.m_14179_(d, 0.12F * noise(age * 0.6F, seed), f_102808_.f_104205_);
		// Body pitch stays level.
		f_102810_.f_104203_ = 0;
		f_102809_.m_104315_(f_102808_);
	}
}
