/*
 * Gives shore creatures per-species behaviour from one mob class. The species is looked up from
 * the entity type, and its role picks which goals are installed, how hits on players become
 * SeaHurt bites, and which sounds play. In water, ShoreMove steers and the travel override pushes
 * and damps velocity. A crocodile bite on a player in water stores that player's UUID and a tick
 * count. The AI step then holds the victim at the jaws until the count runs out, either side dies
 * or is gone, or the victim lands a hard enough hit through the damage override.
 */
package com.lk.thermal68.sea.life;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.sea.SeaFood;

import java.util.EnumSet;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A shore creature that walks on land and swims in water. Seals and crabs flee; coconut and
 * spider crabs attack players who come close; crocodiles bask, hunt players and animals, and
 * death-roll a player they bite in water.
 */
public class ShoreMob extends PathfinderMob {
    /**
     * Filled by species() on first use; stays null until the type lookup finds a species.
     */
    private SeaLife.Species species;
    /**
     * Non-null only during a death roll; cleared by the AI step or by a break-free hit.
     */
    private UUID rolling;   // grabbed victim's UUID
    /**
     * Counts down once per server AI step while rolling is set.
     */
    private int rollTicks;

    public ShoreMob(EntityType<? extends ShoreMob> type, Level level) {
        super(type, level);
        // Replaces the default move control so steering in water goes through ShoreMove.
        this.f_21342_ = new ShoreMove(this);
        this.m_274367_(1.0F);
    }

    public SeaLife.Species species() {
        // The lookup is cached only when it finds a species; a null result is retried on the next
        // call.
        if (species == null) species = SeaLife.of(m_6095_());
        // Unknown types behave as a beach crab, so the role switches below always get a role.
        return species == null ? SeaLife.Species.BEACH_CRAB : species;
    }

    @Override
    protected PathNavigation m_6037_(Level lv) {
        return new AmphibiousPathNavigation(this, lv);
    }

    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6063_() { return false; }

    @Override
    protected void m_8099_() {
        SeaLife.Species s = species();
        switch (s.role) {
            case SEAL -> {
                f_21345_.m_25352_(1, new PanicGoal(this, 1.6D));
                f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, Player.class, 8.0F, 1.2D, 1.6D));
                f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, PolarBear.class, 14.0F, 1.3D, 1.7D));
                // Orcas and sharks read like predators to a seal.
                f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, SeaMob.class, 16.0F, 1.3D, 1.7D,
                        e -> ((SeaMob) e).species().role == SeaLife.Role.ORCA || ((SeaMob) e).species().shark()));
                f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8D));
                f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
            }
            case CRAB -> {
                f_21345_.m_25352_(1, new PanicGoal(this, 1.8D));
                f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, Player.class, 4.0F, 1.4D, 1.8D));
                f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.9D));
            }
            case COCONUT_CRAB, SPIDER_CRAB -> {
                f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.1D, true));
                f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.7D));
                f_21346_.m_25352_(1, new HurtByTargetGoal(this));
                // The predicate compares squared distance, so 4.0 limits targeting to players
                // within 2 blocks.
                f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                        p -> p.m_20280_(this) < 4.0D));
            }
            case CROC -> {
                // Priority 1 lets the attack take over from basking at 4 as soon as a target
                // exists.
                f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.6D, true));
                f_21345_.m_25352_(4, new Bask(this));
                f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.6D, 240));
                f_21346_.m_25352_(1, new HurtByTargetGoal(this));
                // Squared distance under 25 means within 5 blocks. Players for whom m_7500_ or
                // m_5833_ is true are skipped, while any Animal qualifies.
                f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                        l -> l.m_20280_(this) < 25.0D
                                && (l instanceof Player pl && !pl.m_7500_() && !pl.m_5833_() || l instanceof Animal)));
            }
            // Roles without a case only stroll; they get no panic, avoidance or targeting.
            default -> f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8D));
        }
    }

    // Land creatures that swim: waddle on land (default), flop in water — never glide.
    @Override
    public void m_7023_(Vec3 v) {
        // Spider crabs are left on the default movement path even in water.
        if (this.m_21515_() && this.m_20069_() && species().role != SeaLife.Role.SPIDER_CRAB) {
            // Example: a movement attribute of 0.25 gives 0.06 × 0.25 × 4 = 0.06 of input push per
            // tick.
            this.m_19920_(0.06F * (float) this.m_21133_(Attributes.f_22279_) * 4F, v);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            // Keeping 85% of velocity each tick stops the paddling from building up.
            this.m_20256_(this.m_20184_().m_82490_(0.85D));
        } else super.m_7023_(v);
    }

    // ---- interaction ----

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the plain CRAB role with an empty hand is picked up; a held item falls through to
        // the default interaction.
        if (species().role == SeaLife.Role.CRAB && player.m_21120_(hand).m_41619_()) {
            if (!m_9236_().f_46443_) {
                ItemStack out = new ItemStack((ItemLike) SeaFood.ITEMS.get("raw_crab").get());
                // If the inventory cannot take the stack, it is dropped for the player instead.
                if (!player.m_150109_().m_36054_(out)) player.m_36176_(out, false);
                m_5496_(SoundEvents.f_12019_, 0.6F, 1.4F);
                m_146870_();
            }
            // Both sides return from this branch, so the default interaction never runs for a crab
            // pick-up.
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    // ---- bites by role ----

    @Override
    public boolean m_7327_(Entity target) {
        // The normal attack runs first; the extra effects apply only when it lands on a
        // server-side player.
        boolean hit = super.m_7327_(target);
        if (!hit || !(target instanceof ServerPlayer player)) return hit;
        SeaLife.Species s = species();
        // The translated type name, lower-cased, names the biter for crocodile bites.
        String name = Component.m_237115_(this.m_6095_().m_20675_())
                .getString().toLowerCase(Locale.ROOT);
        switch (s.role) {
            case COCONUT_CRAB, SPIDER_CRAB -> SeaHurt.bite(player, "crab",
                    SeaHurt.biteLimb(player, true), 20f, 0.0001f, 0f);
            case CROC -> {
                SeaHurt.bite(player, name, SeaHurt.biteLimb(player, false), 55f, 0.0009f, 0.02f);
                // A bite in water starts a death roll (driven in the AI step below).
                if (player.m_20069_() && SeaTypes.on("crocodiles")) {
                    rolling = player.m_20148_();
                    // 60 ticks give five damage pulses in the AI step, at counts 50, 40, 30, 20
                    // and 10.
                    rollTicks = 60;
                    player.m_5661_(Component.m_237113_(
                            "The crocodile grabs you and rolls! Hit it to break free!")
                            .m_130940_(ChatFormatting.DARK_RED), true);
                }
            }
            default -> {}
        }
        return hit;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_ || rolling == null) return;
        Player v = m_9236_().m_46003_(rolling);
        // The pre-decrement lowers the count on every checked tick. At zero, or if the victim or
        // crocodile is gone or dead, rolling is cleared.
        if (v == null || !v.m_6084_() || --rollTicks <= 0 || !this.m_6084_()) {
            rolling = null;
            return;
        }
        // Dragged down while the croc spins: glued to its jaws, thrashing.
        Vec3 jaw = m_20182_().m_82549_(m_20154_().m_82490_(1.4D)).m_82520_(0, -0.3D, 0);
        v.m_6021_(jaw.f_82479_, jaw.f_82480_, jaw.f_82481_);
        // Turning 40 degrees a tick spins a full circle in nine ticks.
        this.m_146922_(this.m_146908_() + 40F); // death roll
        // Downward velocity added each tick drags the pair deeper during the roll.
        this.m_20256_(this.m_20184_().m_82520_(0, -0.03D, 0));
        // Every tenth tick deals 2 damage and removes 40 air, clamped at zero: over a full roll
        // that is five pulses, 10 damage and 200 air.
        if (rollTicks % 10 == 0) {
            v.m_6469_(m_269291_().m_269333_(this), 2F);
            v.m_20301_(Math.max(0, v.m_20146_() - 40));
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11917_,
                    SoundSource.HOSTILE, 1F, 0.7F);
        }
    }

    /** A hard enough hit from the grabbed player breaks the roll. */
    @Override
    public boolean m_6469_(DamageSource src, float amt) {
        // Only the held player's own hit of at least 3 counts; a weaker hit, or one from anyone
        // else, leaves the roll going.
        if (rolling != null && src.m_7639_() instanceof Player p
                && p.m_20148_().equals(rolling) && amt >= 3f) {
            rolling = null;
            p.m_5661_(Component.m_237113_("You break free!")
                    .m_130940_(ChatFormatting.GREEN), true);
        }
        // Damage is still applied after the break-free check, so the freeing hit also hurts the
        // crocodile.
        return super.m_6469_(src, amt);
    }

    @Override
    protected SoundEvent m_7515_() {
        return switch (species().role) {
            case SEAL -> SoundEvents.f_11944_;
            // A 1-in-4 roll picks the crocodile's sound; otherwise it returns null.
            case CROC -> f_19796_.m_188503_(4) == 0 ? SoundEvents.f_11956_ : null;
            default -> null;
        };
    }

    @Override
    public float m_6100_() {
        return switch (species().role) {
            case SEAL -> 0.6F;
            case CROC -> 0.5F;
            default -> super.m_6100_();
        };
    }

    @Override
    protected SoundEvent m_7975_(DamageSource s) {
        // Seals and crocodiles each get their own sound; every other role shares one.
        return species().role == SeaLife.Role.SEAL ? SoundEvents.f_11948_ : species().role == SeaLife.Role.CROC
                ? SoundEvents.f_11961_ : SoundEvents.f_12536_;
    }

    @Override protected SoundEvent m_5592_() { return species().role == SeaLife.Role.SEAL
            ? SoundEvents.f_11946_ : SoundEvents.f_12531_; }

    /**
     * Returns true for every distance passed in.
     */
    @Override public boolean m_6785_(double d) { return true; }

    /** Crocs lie still while they have no target. */
    static final class Bask extends Goal {
        final ShoreMob shore;
        /**
         * Claiming the MOVE flag blocks lower-priority movement goals, such as the stroll at 6,
         * while basking.
         */
        Bask(ShoreMob shore) { this.shore = shore; m_7021_(EnumSet.of(Flag.MOVE)); }
        /**
         * Can start only without a target, and even then fails one check in a hundred, which
         * leaves an opening for other goals.
         */
        @Override public boolean m_8036_() { return shore.m_5448_() == null && shore.f_19796_.m_188503_(100) != 0; }
        @Override public void m_8037_() { shore.m_21573_().m_26573_(); }
    }

    static final class ShoreMove extends MoveControl {
        ShoreMove(Mob mob) { super(mob); }
        @Override
        public void m_8126_() {
            // Only a MOVE_TO in water is steered here; everything else uses the inherited control.
            if (f_24974_.m_20069_() && f_24981_ == Operation.MOVE_TO) {
                double dx = f_24975_ - f_24974_.m_20185_(), dy = f_24976_ - f_24974_.m_20186_(), dz = f_24977_ - f_24974_.m_20189_();
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Near the target, forward speed is zeroed rather than dividing by an almost-zero
                // distance.
                if (d < 1.0E-4D) {
                    f_24974_.m_7910_(0.0F);
                } else {
                    // The horizontal direction in degrees, minus 90: a target straight along +z
                    // (dx 0, dz 1) gives 90 − 90 = 0.
                    float ang = (float) (Math.atan2(dz, dx) * 57.29577951308232D) - 90.0F;
                    f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), ang, 20.0F));
                    f_24974_.f_20883_ = f_24974_.m_146908_();
                    // Speed is the requested modifier times the movement attribute.
                    f_24974_.m_7910_((float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_)));
                    var m = f_24974_.m_20184_();
                    // The vertical push is speed × (dy / d) × 0.1. Example: speed 0.25 straight up
                    // (dy = d) adds 0.025 per tick, while a purely sideways target adds nothing.
                    f_24974_.m_20256_(m.m_82520_(0, f_24974_.m_6113_() * dy / d * 0.1D, 0));
                }
            } else super.m_8126_();
        }
    }
}
