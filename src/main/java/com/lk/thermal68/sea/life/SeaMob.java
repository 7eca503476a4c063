/*
 * Defines a water mob whose goals, movement, touch stings, bites, damage reactions, sounds and
 * saved data all switch on the species looked up from its entity type. species() caches that
 * lookup, and every override reads it; boss species hand travel, ticking, bites and loot to
 * Bosses. The tick, the damage hooks and the nested goal classes share state through fields:
 * fleeTicks, held, home and stolen. Touches, hits, repel() and the Steal goal set fleeTicks, the
 * Flee goal runs while it is positive, and the server tick counts it down. Each nested goal steers
 * by handing a target point and speed to the move control.
 */
package com.lk.thermal68.sea.life;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.sea.abyss.Suits;
import com.lk.thermal68.sea.deep.DeepBlocks;
import com.lk.thermal68.sea.deep.DeepEvents;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Marine mob whose behaviour comes from the role of its {@link SeaLife.Species};
 *  boss species hand movement, attacks and loot to {@link Bosses}. */
public class SeaMob extends WaterAnimal {
    /**
     * Filled lazily by species(), which the constructor already calls before anything else is set
     * up.
     */
    private SeaLife.Species species;

    /**
     * Set to the mob's block position on its first server tick when no saved home was loaded;
     * StayHome steers back to it.
     */
    @Nullable BlockPos home;
    /**
     * Game time of the last touch sting per player UUID, used for the 40-tick cooldown in the
     * server tick.
     */
    private final Map<UUID, Long> touched = new HashMap<>();
    /** Octopus snatch. */
    @Nullable ItemStack stolen;
    /** Player held by a lurker or squid grab. A hard enough hit from that player frees them. */
    @Nullable UUID held;
    /**
     * Set by stalk() and persisted under "Stalked".
     */
    @Nullable UUID stalked;
    /**
     * Ticks left on the current grab; the bite branches set it to 100, 80 or 120.
     */
    int holdTicks;
    /**
     * Removed from all players before the entity itself is removed.
     */
    @Nullable ServerBossEvent bar;
    /**
     * None of these four fields is read, written or saved in this class.
     */
    @Nullable Vec3 bossGoal;
    double bossSpeed;
    int lonely;
    int shotCooldown;

    public SeaMob(EntityType<? extends SeaMob> t, Level l) {
        super(t, l);
        // species() works this early because it resolves from the entity type passed to the
        // superclass constructor.
        SeaLife.Species s = species();
        boolean slow = s.jelly() || s.role == SeaLife.Role.STONEFISH
            || s.role == SeaLife.Role.BOTTOM;
        boolean huge = s.role == SeaLife.Role.LEVIATHAN;
        // Slow roles (jellies, STONEFISH, BOTTOM) get 10, 10 and 0.01F, a leviathan gets 6, 3 and
        // 0.025F, and every other role gets 85, 10 and 0.02F; the final flag is false only for the
        // man o' war.
        this.f_21342_ = new SmoothSwimmingMoveControl(this, slow ? 10 : huge ? 6 : 85,
            huge ? 3 : 10, slow ? 0.01F : huge ? 0.025F : 0.02F, 0.1F,
            s.role != SeaLife.Role.MAN_O_WAR);
        this.f_21365_ = new SmoothSwimmingLookControl(this, 10);
    }

    /**
     * Looks the species up once and caches it; if SeaLife.of returns null nothing is cached, so
     * every later call repeats the lookup and answers REEF_SHARK.
     */
    public SeaLife.Species species() {
        if (species == null) species = SeaLife.of(m_6095_());
        return species == null ? SeaLife.Species.REEF_SHARK : species;
    }

    /**
     * Navigation bound to water, to match the swimming move control set in the constructor.
     */
    @Override protected PathNavigation m_6037_(Level l) { return new WaterBoundPathNavigation(this, l); }

    @Override
    protected void m_8099_() {
        // Adds behaviour goals to f_21345_ and targeting goals to f_21346_ by role; lower numbers
        // win, so Flee at 0 pre-empts hunting and wandering whenever fleeTicks is positive. Roles
        // with no case of their own only wander.
        SeaLife.Species s = species();
        switch (s.role) {
            default ->
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 0.7, 20));
            case FISH -> {
                f_21345_.m_25352_(0, new Flee(this));
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 0.8, 30));
            }
            case STALKER -> f_21345_.m_25352_(1, new DeepGoals.Stalk(this));
            case DRIFTER -> {
                f_21345_.m_25352_(0, new Flee(this));
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 0.5, 60));
            }
            case DIVER, SPIDER, LURE -> {
                // Base hearing range handed to DeepEvents.hearing: 6 for LURE, 12 for SPIDER, 16
                // for DIVER.
                double reach = s.role == SeaLife.Role.LURE ? 6 : s.role == SeaLife.Role.SPIDER ? 12 : 16;
                f_21345_.m_25352_(0, new Flee(this));
                f_21345_.m_25352_(1, new MeleeAttackGoal(this, s.role == SeaLife.Role.LURE ? 1.6 : 1.1, true));
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 0.6, s.role == SeaLife.Role.LURE ? 80 : 40));
                f_21346_.m_25352_(1, new HurtByTargetGoal(this));
                // Only players accepted by DeepGoals.fair and closer than the hearing range worked
                // out from reach become targets.
                f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                    e -> e instanceof Player p && DeepGoals.fair(p)
                        && e.m_20270_(this) < DeepEvents.hearing(p, reach)));
            }
            case ORCA -> {
                f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.3, true));
                f_21345_.m_25352_(3, new Pod(this));
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 1, 20));
                // Only the orca's retaliation goal has m_26044_ applied.
                f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_());
                // On sight, orcas pick only seal ShoreMobs and SHARK-role SeaMobs, so a player
                // becomes their target only by hurting them.
                f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 20, true, false,
                    e -> e instanceof ShoreMob sm && sm.species() == SeaLife.Species.SEAL
                        || e instanceof SeaMob m && m.species().role == SeaLife.Role.SHARK));
            }
            // Jellies only drift; they have no targeting goals and hurt players by contact in the
            // server tick instead.
            case MOON_JELLY, BOX_JELLY, MAN_O_WAR -> f_21345_.m_25352_(3, new Drift(this));
            case RAY, STONEFISH -> {
                // Rays flee, panic and wander, while stonefish only panic and watch players, so a
                // stonefish stays where it is.
                if (s.role == SeaLife.Role.RAY) f_21345_.m_25352_(0, new Flee(this));
                f_21345_.m_25352_(1, new PanicGoal(this, 1.4));
                if (s.role == SeaLife.Role.RAY) f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 0.6, 120));
                f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 6));
            }
            case MORAY -> { // strikes from its home, returns there when idle
                f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, true));
                f_21345_.m_25352_(2, new StayHome(this));
                f_21346_.m_25352_(1, new HurtByTargetGoal(this));
                // A moray takes a player as target only within about 2.55 blocks (squared distance
                // under 6.5), and only while m_20069_ holds for that player.
                f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                    e -> e.m_20280_(this) < 6.5 && e.m_20069_()));
            }
            case OCTOPUS -> {
                f_21345_.m_25352_(0, new Flee(this));
                f_21345_.m_25352_(1, new PanicGoal(this, 1.5)); // inked, it bolts
                // Steal sits below Flee and PanicGoal, so a snatch only starts while the octopus
                // is calm.
                f_21345_.m_25352_(2, new Steal(this));
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 0.8, 30));
            }
            case WHALE -> {
                // Migration at priority 2 takes over from random swimming at 5 whenever it starts.
                f_21345_.m_25352_(2, new Migrate(this));
                f_21345_.m_25352_(5, new RandomSwimmingGoal(this, 0.8, 40));
            }
            case SHARK, MEGALODON -> {
                f_21345_.m_25352_(0, new Flee(this));
                // SharkHunt ranks below Flee, so a nose hit or repel() breaks off the hunt at
                // once.
                f_21345_.m_25352_(1, new SharkHunt(this));
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 1, 20));
                f_21346_.m_25352_(1, new HurtByTargetGoal(this));
            }
            // Boss roles register only Bosses.Hunt, with no goals on the targeting selector.
            case LEVIATHAN -> f_21345_.m_25352_(1, new Bosses.Hunt(this));
            case BOSS_SHARK, DRAGON -> f_21345_.m_25352_(1, new Bosses.Hunt(this));
            case BRUTE, LURKER, HARPOONER -> {
                // Harpooners use DeepGoals.Harpoon instead of melee; lurkers close in at 1.7 and
                // brutes at 1.1, and all three hear players from a base of 24.
                f_21345_.m_25352_(1, s.role == SeaLife.Role.HARPOONER
                    ? new DeepGoals.Harpoon(this)
                    : new MeleeAttackGoal(this, s.role == SeaLife.Role.LURKER ? 1.7 : 1.1, true));
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 0.7, 40));
                f_21346_.m_25352_(1, new HurtByTargetGoal(this));
                f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                    e -> e instanceof Player p && DeepGoals.fair(p)
                        && e.m_20270_(this) < DeepEvents.hearing(p, 24)));
            }
            case SQUID -> {
                f_21345_.m_25352_(0, new Flee(this));
                f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.5, true));
                f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 0.8, 40));
                f_21346_.m_25352_(1, new HurtByTargetGoal(this));
                f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                    e -> e instanceof Player p && DeepGoals.fair(p)
                        && e.m_20270_(this) < DeepEvents.hearing(p, 18)));
            }
            case ANGLER -> {
                f_21345_.m_25352_(0, new Flee(this));
                f_21345_.m_25352_(1, new MeleeAttackGoal(this, 2.2, true));
                f_21346_.m_25352_(1, new HurtByTargetGoal(this));
                // Anglers scan for targets more often (interval 5) but hear only from a base of 9,
                // lunge at 2.2, and have no wander goal.
                f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 5, false, false,
                    e -> e instanceof Player p && DeepGoals.fair(p)
                        && e.m_20270_(this) < DeepEvents.hearing(p, 9)));
            }
        }
    }

    /** Makes the mob drop its target and flee for at least the given ticks. */
    public void repel(int ticks) {
        // Math.max keeps a longer flee already running, e.g. 200 ticks left and repel(80) still
        // leaves 200; clearing the target and held lets a grabbed player go at once.
        fleeTicks = Math.max(fleeTicks, ticks);
        m_6710_(null);
        held = null; // any grab is released
    }

    /**
     * Stores only the player's UUID.
     */
    public void stalk(Player p) { stalked = p.m_20148_(); }

    @Override
    public AABB m_6921_() { // large species get a wider culling box
        SeaLife.Species s = species();
        return s.scale > 1.5F
            ? m_20191_().m_82400_(s.scale * (s.boss() ? 8 : 2.5)) : super.m_6921_();
    }

    @Override
    public void m_7023_(Vec3 v) {
        SeaLife.Species s = species();
        // While m_21515_ holds, bosses move only through Bosses.travel.
        if (s.boss() && m_21515_()) {
            Bosses.travel(this);
            return;
        }
        // In water: accelerate along the input at m_6113_, move, then damp velocity by 0.8 for
        // jellies or 0.9 for others, so jellies lose speed faster.
        if (m_21515_() && m_20069_()) {
            m_19920_(m_6113_(), v);
            m_6478_(MoverType.SELF, m_20184_());
            m_20256_(m_20184_().m_82490_(s.jelly() ? 0.8 : 0.9));
            // Non-jellies without a target sink 0.005 per tick; BOTTOM always, and SPIDER or DIVER
            // without a target, sink another 0.02 so they keep to the floor.
            if (m_5448_() == null && !s.jelly()) m_20256_(m_20184_().m_82520_(0, -0.005, 0));
            SeaLife.Role r = s.role;
            if (r == SeaLife.Role.BOTTOM
                || ((r == SeaLife.Role.SPIDER || r == SeaLife.Role.DIVER) && m_5448_() == null))
                m_20256_(m_20184_().m_82520_(0, -0.02, 0));
        } else super.m_7023_(v);
    }

    /** Whales hold their breath far longer. */
    @Override public int m_6062_() {
        // Whales get 24000 in place of the inherited value.
        return species().role == SeaLife.Role.WHALE ? 24000 : super.m_6062_();
    }

    @Override
    public boolean m_6785_(double d) {
        // Answers false while the mob carries a stolen stack or is a boss, whatever d is;
        // otherwise defers to the superclass.
        return stolen == null && !species().boss() && super.m_6785_(d);
    }

    @Override public void m_142687_(Entity.RemovalReason why) {
        if (bar != null) bar.m_7706_();
        super.m_142687_(why);
    }

    @Override
    public boolean m_6094_() { return !species().boss() && super.m_6094_(); }

    /**
     * Ticks of forced fleeing. repel(), touches, hits and Steal set it, the server tick lowers it
     * by one, and Flee and SharkHunt read it.
     */
    int fleeTicks;

    @Override
    public void m_8107_() {
        SeaLife.Species s = species();
        // Boss logic runs before the superclass tick and on both sides; everything after the
        // client-side return runs on the server only.
        if (s.boss()) Bosses.tick(this);
        super.m_8107_();
        if (m_9236_().f_46443_) return;
        if (fleeTicks > 0) fleeTicks--;
        if (s.role == SeaLife.Role.LURKER)
            DeepGoals.hold(this);
        if (home == null) home = m_20183_();
        // Jellies, rays and stonefish hurt players who touch them.
        if (s.jelly() || s.role == SeaLife.Role.RAY || s.role == SeaLife.Role.STONEFISH) {
            // Touch margins: a man o' war reaches 2 sideways and 1.5 up or down, other jellies 0.4
            // and 0.2, rays and stonefish 0.15 and 0.2.
            double reach = s.role == SeaLife.Role.MAN_O_WAR ? 2 : s.jelly() ? 0.4 : 0.15;
            AABB box = m_20191_().m_82377_(reach, s.role == SeaLife.Role.MAN_O_WAR ? 1.5 : 0.2, reach);
            // Each player is hurt at most once every 40 ticks.
            long now = m_9236_().m_46467_();
            for (Player p : m_9236_().m_45976_(Player.class, box)) {
                // Skips non-server players and any player for whom m_7500_ or m_5833_ holds.
                if (!(p instanceof ServerPlayer sp) || p.m_7500_() || p.m_5833_()) continue;
                Long last = touched.get(p.m_20148_());
                if (last != null && now - last < 40) continue;
                // The time is recorded before the role checks, so a sneaking player who spooks a
                // ray is also spared for 40 ticks.
                touched.put(p.m_20148_(), now);
                if (s.jelly()) { SeaHurt.sting(sp, s.role); continue; }
                if (s.role == SeaLife.Role.RAY) {
                    // a sneaking player scares the ray off instead of stepping on it
                    if (p.m_6144_()) { fleeTicks = 60; continue; }
                    // A ray barbs only a player below its y + 0.6 for whom m_20096_ holds; a
                    // stonefish needs only the height test.
                    if (p.m_20186_() < m_20186_() + 0.6 && p.m_20096_())
                        SeaHurt.foot(sp, "barb");
                } else if (p.m_20186_() < m_20186_() + 0.6) SeaHurt.venom(sp);
            }
        }
        // Uses level time, so every octopus recolours on the same tick, once each 40 ticks.
        if (s.role == SeaLife.Role.OCTOPUS && m_9236_().m_46467_() % 40 == 0) octopusColour();
        // Checked every 10 of the mob's own ticks and skipped while it is already fleeing.
        if (s.role == SeaLife.Role.DRIFTER && f_19797_ % 10 == 0 && fleeTicks <= 0) {
            Player near = m_9236_().m_45930_(this, 4);
            if (near != null && !near.m_5833_()) fleeTicks = 60; // shy: bolts when a player comes close
        }
        // Squids run DeepGoals.hold each server tick, as lurkers do above.
        if (s.role == SeaLife.Role.SQUID) DeepGoals.hold(this);
        // Only when the brute's target rides a boat less than 3 blocks away: riders are thrown
        // out, then the boat is destroyed.
        if (s.role == SeaLife.Role.BRUTE && m_5448_() != null
            && m_5448_().m_20202_() instanceof Boat b && m_20270_(b) < 3) {
            // the brute wrecks its target's boat
            b.m_20153_();
            b.m_6074_();
        }
    }

    /**
     * Reads the colour value of the block below the mob and stores it in the synced TINT entry.
     */
    private void octopusColour() {
        BlockState st = m_9236_().m_8055_(m_20183_().m_7495_());
        int c = st.m_284242_(m_9236_(), m_20183_().m_7495_()).f_283871_;
        f_19804_.m_135381_(TINT, c);
    }

    /**
     * Starts at -1 in m_8097_ until the first recolour; tint() reads the synced value on either
     * side.
     */
    static final EntityDataAccessor<Integer> TINT =
        SynchedEntityData.m_135353_(SeaMob.class, EntityDataSerializers.f_135028_);
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(TINT, -1); }
    public int tint() { return f_19804_.m_135370_(TINT); }

    @Override
    public boolean m_7327_(Entity target) {
        SeaLife.Species s = species();
        // Bosses resolve the whole attack in Bosses.bite.
        if (s.boss()) return Bosses.bite(this, target);
        // caged players can't be bitten
        if (target instanceof Player cp && s.role != SeaLife.Role.LEVIATHAN
            && DeepBlocks.caged(cp)) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11668_,
                SoundSource.HOSTILE, 0.8F, 1.4F);
            cp.m_5661_(Component.m_237113_(
                "It slams into the cage bars and turns away.").m_130940_(ChatFormatting.AQUA), true);
            // The mob drops its target and flees for at least 80 ticks; false reports that the
            // attack missed.
            repel(80);
            return false;
        }
        // Leviathan: knocks the target off its vehicle and destroys the vehicle.
        if (s.role == SeaLife.Role.LEVIATHAN && target.m_20202_() != null) {
            Entity v = target.m_20202_();
            target.m_8127_();
            v.m_6074_();
            m_9236_().m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5F, 0.5F);
        }
        // Big sharks throw riders out of boats; a megalodon destroys the boat too.
        if (target.m_20202_() instanceof Boat b && (s.role == SeaLife.Role.MEGALODON
            || s == SeaLife.Species.TIGER_SHARK || s == SeaLife.Species.GREAT_WHITE)) {
            b.m_20153_();
            if (s.role == SeaLife.Role.MEGALODON) b.m_6074_();
            m_9236_().m_6263_(null, b.m_20185_(), b.m_20186_(), b.m_20189_(), SoundEvents.f_12601_, SoundSource.HOSTILE, 1.2F, 0.6F);
        }
        // Injuries are applied only when the superclass attack lands and the target is a
        // ServerPlayer.
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof ServerPlayer p) {
            // who is the entity type's name, lower-cased with Locale.ROOT; biteLimb gets true only
            // for morays.
            String who = Component
                .m_237115_(m_6095_().m_20675_()).getString().toLowerCase(Locale.ROOT);
            String limb = SeaHurt.biteLimb(p, s.role == SeaLife.Role.MORAY);
            // Switches on the species, not the role, so each named species gets its own
            // SeaHurt.bite numbers; unlisted species get 35, 0.0006f, 0.
            switch (s) {
                case MEGALODON -> SeaHurt.bite(p, who, limb, 90, 0.0025f, 0.30f);
                case GREAT_WHITE -> SeaHurt.bite(p, who, limb, 65, 0.0012f, 0.04f);
                case TIGER_SHARK -> SeaHurt.bite(p, who, limb, 55, 0.0010f, 0.03f);
                case BULL_SHARK -> SeaHurt.bite(p, who, limb, 50, 0.0009f, 0.02f);
                case ORCA -> SeaHurt.bite(p, who, limb, 50, 0.0008f, 0);
                case MORAY -> SeaHurt.bite(p, who, limb, 30, 0.0004f, 0);
                case DROWNED_BRUTE -> SeaHurt.bite(p, who, limb, 45, 0.0006f, 0);
                case DROWNED_LURKER -> {
                    SeaHurt.bite(p, who, limb, 25, 0.0005f, 0);
                    // A grab starts only when nobody is held already; a hard enough hit in m_6469_
                    // or repel() clears it.
                    if (held == null) { held = p.m_20148_(); holdTicks = 100; // 5 s hold
                        p.m_5661_(Component.m_237113_(
                            "Cold hands close on you and drag you down! Hit it to break free.")
                            .m_130940_(ChatFormatting.DARK_RED), false); }
                }
                case GIANT_SQUID -> {
                    SeaHurt.bite(p, who, limb, 20, 0.0004f, 0);
                    if (held == null) { held = p.m_20148_(); holdTicks = 80; } // 4 s hold
                }
                case OCEANIC_WHITETIP, SIXGILL_SHARK, GREENLAND_SHARK ->
                    SeaHurt.bite(p, who, limb, 50, 0.0009f, 0.02f);
                case GOBLIN_SHARK, FRILLED_SHARK -> SeaHurt.bite(p, who, limb, 40, 0.0008f, 0);
                case STALKER -> SeaHurt.bite(p, who, limb, 70, 0.0015f, 0.15f);
                case ANGLERFISH -> SeaHurt.bite(p, who, limb, 55, 0.0010f, 0.05f);
                case COLOSSAL_SQUID -> {
                    SeaHurt.bite(p, who, limb, 30, 0.0006f, 0);
                    if (held == null) { held = p.m_20148_(); holdTicks = 120; // 6 s hold
                        p.m_5661_(Component.m_237113_(
                            "Its tentacles wrap around you and drag you down! Hit it to break free.")
                            .m_130940_(ChatFormatting.DARK_RED), false); }
                }
                case SEA_SPIDER -> SeaHurt.bite(p, who, limb, 35, 0.0006f, 0);
                case DROWNED_DIVER -> SeaHurt.bite(p, who, limb, 25, 0.0003f, 0);
                case VIPERFISH, DRAGONFISH -> SeaHurt.bite(p, who, limb, 15, 0.0002f, 0);
                default -> SeaHurt.bite(p, who, limb, 35, 0.0006f, 0);
            }
        }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        SeaLife.Species s = species();
        // Bosses ignore these three damage types entirely and return false before any other
        // reaction.
        if (s.boss() && (src.m_276093_(DamageTypes.f_268612_)
            || src.m_276093_(DamageTypes.f_268722_)
            || src.m_276093_(DamageTypes.f_268613_)))
            return false;
        // Health above 1024 scales incoming damage down proportionally.
        if (s.health > 1024) amount *= 1024f / (float) s.health;
        if (!m_9236_().f_46443_ && s.role == SeaLife.Role.SHARK
            && src.m_7639_() instanceof Player p) {
            // Hit it in the nose from the front and it turns away.
            Vec3 look = m_20154_();
            Vec3 to = p.m_20182_().m_82546_(m_20182_()).m_82541_();
            // A dot product above 0.6 means the attacker is within about 53 degrees of where the
            // shark is looking.
            if (look.m_82526_(to) > 0.6) {
                fleeTicks = 200; // ten seconds
                m_6710_(null);
                p.m_5661_(Component.m_237113_(
                    "You hit it on the nose: it turns away.")
                    .m_130940_(ChatFormatting.AQUA), true);
            }
        }
        // Frees the held player only when that same player hits for 5 or more after scaling, or
        // else on a 35% roll; the mob then flees for 100 ticks.
        if (!m_9236_().f_46443_ && held != null && src.m_7639_() instanceof Player hp
            && hp.m_20148_().equals(held) && (amount >= 5 || f_19796_.m_188501_() < 0.35f)) {
            held = null;
            fleeTicks = 100;
            hp.m_5661_(Component.m_237113_("You tear free!")
                .m_130940_(ChatFormatting.AQUA), true);
        }
        // Drifters release a burst of 30 particles and flee for 100 ticks whatever hurt them.
        if (!m_9236_().f_46443_ && s.role == SeaLife.Role.DRIFTER && m_9236_() instanceof ServerLevel gl) {
            gl.m_8767_(ParticleTypes.f_175826_, m_20185_(), m_20186_() + 0.3, m_20189_(), 30, 0.5, 0.5, 0.5, 0.04);
            fleeTicks = 100;
        }
        if (!m_9236_().f_46443_ && s.role == SeaLife.Role.STALKER)
            fleeTicks = 60;
        // The ink hits every player within 4 blocks of the box for 60 ticks, the attacker
        // included, whatever the damage source.
        if (!m_9236_().f_46443_ && s.role == SeaLife.Role.OCTOPUS && m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 0.5, m_20189_(), 40, 0.6, 0.6, 0.6, 0.05);
            for (Player p : m_9236_().m_45976_(Player.class, m_20191_().m_82400_(4)))
                p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0)); // ink in the eyes
        }
        // These reactions have already run before the superclass decides whether the damage
        // applies.
        return super.m_6469_(src, amount);
    }

    @Override
    protected void m_7472_(DamageSource src, int looting, boolean hit) {
        super.m_7472_(src, looting, hit);
        // Boss loot is added on top of the normal drops.
        if (species().boss()) Bosses.loot(this);
        // A stolen stack is dropped on death and cleared so it can't drop twice.
        if (stolen != null) { m_19983_(stolen); stolen = null; }
        // Drowned divers sometimes drop a worn suit piece.
        if (species() == SeaLife.Species.DROWNED_DIVER && f_19796_.m_188501_() < 0.3f + 0.05f * looting
            && !Suits.ALL.isEmpty()) {
            // Tier 2 on a 1-in-3 roll; the index (tier - 1) * 4 plus 0..3 picks entries 0-3 for
            // tier 1 and 4-7 for tier 2.
            int tier = f_19796_.m_188503_(3) == 0 ? 2 : 1;
            ItemStack piece = new ItemStack(Suits.ALL.get((tier - 1) * 4 + f_19796_.m_188503_(4)).get());
            // Damageable pieces get 40% to 80% of their maximum damage applied.
            if (piece.m_41763_()) piece.m_41721_((int) (piece.m_41776_() * (0.4f + f_19796_.m_188501_() * 0.4f)));
            m_19983_(piece);
        }
    }

    @Override protected SoundEvent m_7515_() {
        // Roles not listed make no ambient sound.
        return switch (species().role) {
            case WHALE, LEVIATHAN -> SoundEvents.f_11878_;
            case ORCA -> SoundEvents.f_11800_;
            case DIVER -> SoundEvents.f_11816_;
            case SQUID -> SoundEvents.f_12438_;
            default -> null;
        };
    }
    @Override public int m_8100_() {
        // Leviathans wait 400 between ambient sounds; other roles keep the inherited interval.
        return species().role == SeaLife.Role.LEVIATHAN ? 400 : super.m_8100_();
    }
    @Override protected float m_6121_() {
        SeaLife.Role r = species().role;
        // Leviathans play at volume 6 and whales at 3, so they carry much farther.
        return r == SeaLife.Role.LEVIATHAN ? 6 : r == SeaLife.Role.WHALE ? 3 : 1;
    }
    @Override public float m_6100_() {
        SeaLife.Role r = species().role;
        // Pitch is 0.2-0.3 for leviathans, a fixed 0.5 for squids and 0.35-0.45 for whales.
        return r == SeaLife.Role.LEVIATHAN ? 0.2f + f_19796_.m_188501_() * 0.1f
            : r == SeaLife.Role.SQUID ? 0.5f
            : r == SeaLife.Role.WHALE ? 0.35f + f_19796_.m_188501_() * 0.1f : super.m_6100_();
    }
    @Override protected SoundEvent m_7975_(DamageSource s) {
        return switch (species().role) {
            case WHALE, ORCA -> SoundEvents.f_11804_;
            case DIVER -> SoundEvents.f_11820_;
            case SQUID -> SoundEvents.f_12440_;
            case STALKER -> SoundEvents.f_12231_;
            case LEVIATHAN -> SoundEvents.f_12360_;
            default -> SoundEvents.f_11761_;
        };
    }
    @Override protected SoundEvent m_5592_() {
        return switch (species().role) {
            case WHALE, ORCA -> SoundEvents.f_11802_;
            case DIVER -> SoundEvents.f_11818_;
            case SQUID -> SoundEvents.f_12439_;
            case STALKER -> SoundEvents.f_12229_;
            case LEVIATHAN -> SoundEvents.f_215779_;
            default -> SoundEvents.f_11759_;
        };
    }

    @Override
    public void m_7380_(CompoundTag t) {
        // Only home, stolen and stalked are saved; fleeTicks, held, holdTicks and the touch times
        // start fresh after a reload.
        super.m_7380_(t);
        // The home position is packed into a single long.
        if (home != null) t.m_128356_("Home", home.m_121878_());
        if (stolen != null) t.m_128365_("Stolen", stolen.m_41739_(new CompoundTag()));
        if (stalked != null) t.m_128362_("Stalked", stalked);
    }

    @Override
    public void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        // Each key is read only when present, so a missing key leaves its field null.
        if (t.m_128441_("Home")) home = BlockPos.m_122022_(t.m_128454_("Home"));
        if (t.m_128441_("Stolen")) stolen = ItemStack.m_41712_(t.m_128469_("Stolen"));
        if (t.m_128403_("Stalked")) stalked = t.m_128342_("Stalked");
    }

    // -- role goals --

    /** Swims away from the nearest player while fleeTicks last. */
    static final class Flee extends Goal {
        final SeaMob m;
        /**
         * Takes only the MOVE flag, so look goals can still run while it flees.
         */
        Flee(SeaMob m) { this.m = m; m_7021_(EnumSet.of(Goal.Flag.MOVE)); }
        /**
         * Runs for as long as fleeTicks stays positive.
         */
        @Override public boolean m_8036_() { return m.fleeTicks > 0; }
        @Override public void m_8037_() {
            Player p = m.m_9236_().m_45930_(m, 24);
            // With no player within 24 blocks it heads along its own look direction.
            Vec3 away = p == null ? m.m_20154_() : m.m_20182_().m_82546_(p.m_20182_()).m_82541_();
            // Aims 8 blocks away horizontally and up to 2 vertically, at speed 1.6, recomputed
            // every tick.
            m.m_21566_().m_6849_(m.m_20185_() + away.f_82479_ * 8, m.m_20186_() + away.f_82480_ * 2,
                m.m_20189_() + away.f_82481_ * 8, 1.6);
        }
    }

    /** Remembers where it lives; swims back there when it has no target. */
    static final class StayHome extends Goal {
        final SeaMob m;
        StayHome(SeaMob m) { this.m = m; m_7021_(EnumSet.of(Goal.Flag.MOVE)); }
        @Override public boolean m_8036_() {
            // Starts only with no target and when more than 3 blocks from home (squared distance
            // over 9).
            return m.home != null && m.m_5448_() == null && m.m_20183_().m_123331_(m.home) > 9;
        }
        @Override public void m_8037_() {
            // Aims at the centre of the home block.
            m.m_21566_().m_6849_(m.home.m_123341_() + 0.5, m.home.m_123342_() + 0.5, m.home.m_123343_() + 0.5, 1);
        }
    }

    /** Octopus: swims up to a nearby swimmer and snatches one item from their main hand, then flees. */
    static final class Steal extends Goal {
        final SeaMob m; Player p;
        Steal(SeaMob m) { this.m = m; m_7021_(EnumSet.of(Goal.Flag.MOVE)); }
        @Override public boolean m_8036_() {
            // No second theft while a stack is held, plus a 1-in-60 roll on each check.
            if (m.stolen != null || m.f_19796_.m_188503_(60) != 0) return false;
            p = m.m_9236_().m_45930_(m, 10);
            // Needs a player within 10 blocks, in water, for whom m_7500_ is false, holding
            // something in the main hand.
            return p != null && p.m_20069_() && !p.m_7500_() && !p.m_21205_().m_41619_();
        }
        @Override public boolean m_8045_() {
            // Keeps chasing while the player is alive and within about 14 blocks (squared 200),
            // until something is taken.
            return p != null && p.m_6084_() && m.stolen == null && p.m_20280_(m) < 200;
        }
        @Override public void m_8037_() {
            m.m_21566_().m_6849_(p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 1);
            // Within about 1.58 blocks (squared 2.5) it splits one item off the main-hand stack.
            if (m.m_20280_(p) < 2.5 && !p.m_21205_().m_41619_()) {
                m.stolen = p.m_21205_().m_41620_(1);
                m.m_21530_();
                p.m_5661_(Component.m_237113_(
                    "An octopus snatches your " + m.stolen.m_41786_().getString() + "!")
                    .m_130940_(ChatFormatting.GOLD), true);
                m.fleeTicks = 200; // ten seconds
            }
        }
    }

    /** Follows another of its species nearby to keep the pod together. */
    static final class Pod extends Goal {
        final SeaMob m; SeaMob lead;
        Pod(SeaMob m) { this.m = m; m_7021_(EnumSet.of(Goal.Flag.MOVE)); }
        @Override public boolean m_8036_() {
            // Checks only every 40 of the mob's ticks, and never while it has a target.
            if (m.m_5448_() != null || m.f_19797_ % 40 != 0) return false;
            List<SeaMob> l = m.m_9236_().m_6443_(SeaMob.class,
                m.m_20191_().m_82400_(24), o -> o != m && o.species() == m.species());
            // Takes the first same-species mob in list order, not the nearest.
            lead = l.isEmpty() ? null : l.get(0);
            // Starts only when the lead is over 6 blocks away but continues until it is within 4,
            // which keeps the goal from toggling at one distance.
            return lead != null && lead.m_20280_(m) > 36;
        }
        @Override public boolean m_8045_() { return lead != null && lead.m_6084_() && lead.m_20280_(m) > 16 && m.m_5448_() == null; }
        @Override public void m_8037_() {
            m.m_21566_().m_6849_(lead.m_20185_(), lead.m_20186_(), lead.m_20189_(), 1.1);
            // now and then tips the riders out of a boat close by
            if (m.f_19797_ % 100 == 0) for (Boat b : m.m_9236_().m_45976_(Boat.class, m.m_20191_().m_82400_(2)))
                if (m.f_19796_.m_188501_() < 0.1f) b.m_20153_();
        }
    }

    /** Jellyfish: every few seconds drift a short way to a random nearby spot. */
    static final class Drift extends Goal {
        final SeaMob m; int timer;
        Drift(SeaMob m) { this.m = m; m_7021_(EnumSet.of(Goal.Flag.MOVE)); }
        /**
         * The timer counts down on each check, so the wait is measured in checks.
         */
        @Override public boolean m_8036_() { return --timer <= 0; }
        @Override public void m_8056_() {
            // The next wait is 80 to 159 checks; the drift target is up to 4 blocks away sideways
            // and 1 up or down, at speed 0.4.
            timer = 80 + m.f_19796_.m_188503_(80);
            double y = m.m_20186_() + (m.f_19796_.m_188500_() - 0.5) * 2;
            if (m.species().role == SeaLife.Role.MAN_O_WAR) {
                // a man o' war stays at the surface
                BlockPos q = m.m_20183_();
                while (m.m_9236_().m_6425_(q.m_7494_()).m_205070_(FluidTags.f_13131_)) q = q.m_7494_();
                // Climbs while the block above is water, then aims 0.4 below the top water block's
                // y.
                y = q.m_123342_() - 0.4;
            }
            m.m_21566_().m_6849_(m.m_20185_() + (m.f_19796_.m_188500_() - 0.5) * 8,
                y, m.m_20189_() + (m.f_19796_.m_188500_() - 0.5) * 8, 0.4);
        }
        /**
         * Never continues, so the goal ends right after starting and the move target stays set
         * until the next drift.
         */
        @Override public boolean m_8045_() { return false; }
    }

    /** Circles its prey, rushes in (bumping it first), backs off and repeats. */
    static final class SharkHunt extends Goal {
        /**
         * phase 0 circles, 1 rushes, and any other value backs off; bumped is never reset, so each
         * mob bumps only on its first contact.
         */
        final SeaMob m; LivingEntity target; int phase, timer; double angle; int bumped;
        SharkHunt(SeaMob m) { this.m = m; m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
        private boolean fair(LivingEntity e) {
            // Players for whom m_7500_ or m_5833_ holds are never hunted; others must be alive and
            // in water or riding a boat.
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
            return e.m_6084_() && (e.m_20069_() || e.m_20202_() instanceof Boat);
        }
        @Nullable private LivingEntity find() {
            SeaLife.Species s = m.species();
            // Bleeding is only sensed while the "sharks" toggle is on.
            boolean blood = SeaTypes.on("sharks");
            LivingEntity best = null;
            double bestD = Double.MAX_VALUE;
            // bleeding players are sensed from farther away
            for (Player p : m.m_9236_().m_45976_(Player.class, m.m_20191_().m_82400_(48))) {
                if (!fair(p)) continue;
                double d = p.m_20280_(m);
                boolean bleeding = blood && SeaHurt.bleeding(p);
                double range = DeepEvents.hearing(p,
                    bleeding ? 48 : s.role == SeaLife.Role.MEGALODON ? 32 : 6 + 18 * s.aggression);
                if (d > range * range) continue;
                // A bleeding player skips the noise and depth filters below and is chosen by
                // nearness alone.
                if (bleeding) { if (d < bestD) { bestD = d; best = p; } continue; }
                // Sharks with aggression 0 or less take a non-bleeding player only when
                // DeepEvents.noise reaches 0.45.
                if (s.aggression <= 0 && DeepEvents.noise(p) < 0.45f) continue;
                if (s == SeaLife.Species.GREAT_WHITE && depthBelow(p) < 8) continue; // ignores shallow water
                if (d < bestD) { bestD = d; best = p; }
            }
            // with no player to hunt, hungry sharks take swimming seals and turtles
            if (best == null && s.role == SeaLife.Role.MEGALODON
                || best == null && s.aggression >= 0.6f) {
                for (LivingEntity e : m.m_9236_().m_6443_(LivingEntity.class,
                    m.m_20191_().m_82400_(16), e -> e instanceof ShoreMob s2
                        && s2.species() == SeaLife.Species.SEAL && s2.m_20069_()
                        || e instanceof Turtle && e.m_20069_())) return e;
            }
            return best;
        }
        private int depthBelow(Entity e) { // water blocks from the entity downward, capped at 20
            int d = 0; BlockPos q = e.m_20183_();
            while (d < 20 && m.m_9236_().m_6425_(q).m_205070_(FluidTags.f_13131_)) { d++; q = q.m_7495_(); }
            return d;
        }
        @Override public boolean m_8036_() {
            // Checks only every 20 ticks and never while fleeing; a current target is kept if it
            // still passes fair.
            if (m.fleeTicks > 0 || m.f_19797_ % 20 != 0) return false;
            target = m.m_5448_() != null && fair(m.m_5448_()) ? m.m_5448_() : find();
            return target != null;
        }
        @Override public boolean m_8045_() {
            // Gives up once the target is 64 blocks away (squared 4096) or fleeTicks is set.
            return m.fleeTicks <= 0 && target != null && fair(target) && target.m_20280_(m) < 4096;
        }
        /**
         * The starting angle is the shark's bearing from the target, so circling begins where it
         * already is; the first lap lasts 60 to 159 ticks.
         */
        @Override public void m_8056_() { phase = 0; timer = 60 + m.f_19796_.m_188503_(100); angle = Math.atan2(m.m_20189_() - target.m_20189_(), m.m_20185_() - target.m_20185_()); m.m_6710_(target); }
        @Override public void m_8041_() { target = null; m.m_6710_(null); }
        @Override public void m_8037_() {
            m.m_21563_().m_24960_(target, 10, 10);
            // Squared bite reach: width squared plus 2.5, e.g. width 1.5 gives 4.75, about 2.18
            // blocks.
            double reach = m.m_20205_() * m.m_20205_() + 2.5;
            switch (phase) {
                case 0 -> { // circle wide
                    // The angle step is 0.04 or 0.07 radians per tick, a full circle in about 157
                    // or 90 ticks.
                    angle += m.species().role == SeaLife.Role.MEGALODON ? 0.04 : 0.07;
                    // Aims 1 block below the target at radius 4 plus twice the width.
                    double r = 4 + m.m_20205_() * 2;
                    m.m_21566_().m_6849_(target.m_20185_() + Math.cos(angle) * r, target.m_20186_() - 1,
                        target.m_20189_() + Math.sin(angle) * r, 1);
                    // The rush is given up to 100 ticks to make contact.
                    if (--timer <= 0) { phase = 1; timer = 100; }
                }
                case 1 -> { // the rush
                    m.m_21566_().m_6849_(target.m_20185_(), target.m_20186_() + 0.2, target.m_20189_(), 1.8);
                    if (m.m_20280_(target) < reach) {
                        // the first contact is only a bump; later ones bite (a megalodon always bites)
                        if (bumped == 0 && m.species().role != SeaLife.Role.MEGALODON) {
                            bumped = 1;
                            Vec3 push = target.m_20182_().m_82546_(m.m_20182_()).m_82541_().m_82490_(0.6);
                            // Pushes 0.6 horizontally away from the shark and 0.15 upward.
                            target.m_5997_(push.f_82479_, 0.15, push.f_82481_);
                            target.f_19864_ = true;
                            if (target instanceof Player p) p.m_5661_(
                                Component.m_237113_("Something big bumps into you...")
                                    .m_130940_(ChatFormatting.GOLD), true);
                        } else m.m_7327_(target);
                        // After contact it backs off for 40 to 79 ticks.
                        phase = 2; timer = 40 + m.f_19796_.m_188503_(40);
                    } else if (--timer <= 0) phase = 2;
                }
                default -> { // back off, then circle again
                    Vec3 away = m.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                    m.m_21566_().m_6849_(m.m_20185_() + away.f_82479_ * 6, m.m_20186_(), m.m_20189_() + away.f_82481_ * 6, 1.2);
                    // After backing off, a new lap of 40 to 119 ticks begins.
                    if (--timer <= 0) { phase = 0; timer = 40 + m.f_19796_.m_188503_(80); }
                }
            }
        }
    }

    /** Whales: now and then pick a point far away and swim toward it. */
    static final class Migrate extends Goal {
        final SeaMob m; Vec3 to;
        Migrate(SeaMob m) { this.m = m; m_7021_(EnumSet.of(Goal.Flag.MOVE)); }
        @Override public boolean m_8036_() {
            // A 1-in-200 roll per check, then a point 96 blocks away on a random heading at the
            // whale's current height.
            if (m.f_19796_.m_188503_(200) != 0) return false;
            double a = m.f_19796_.m_188500_() * Math.PI * 2;
            to = new Vec3(m.m_20185_() + Math.cos(a) * 96, m.m_20186_(), m.m_20189_() + Math.sin(a) * 96);
            return true;
        }
        @Override public boolean m_8045_() {
            // Stops within 6 blocks of the point, out of water, or on a 1-in-1200 roll each check.
            return to != null && m.m_20182_().m_82557_(to) > 36 && m.m_20069_()
                && m.f_19796_.m_188503_(1200) != 0;
        }
        @Override public void m_8037_() {
            // Aims 3 blocks higher whenever m_20146_ drops below 600.
            m.m_21566_().m_6849_(to.f_82479_, m.m_20186_() + (m.m_20146_() < 600 ? 3 : 0), to.f_82481_, 0.8);
            // passing under an occupied boat may throw its riders out
            if (m.f_19797_ % 40 == 0 && SeaTypes.on("whales")) for (Boat b : m.m_9236_().m_45976_(Boat.class,
                m.m_20191_().m_82377_(1, 2, 1))) if (m.f_19796_.m_188501_() < 0.2f && !b.m_20197_().isEmpty()) {
                b.m_20153_();
                m.m_9236_().m_6263_(null, b.m_20185_(), b.m_20186_(), b.m_20189_(),
                    SoundEvents.f_11917_, SoundSource.NEUTRAL, 1.5F, 0.6F);
            }
        }
    }

    /**
     * Spawns the stack as an item entity at the given point in level l.
     */
    static void dropNear(Level l, Vec3 at, ItemStack s) {
        l.m_7967_(new ItemEntity(l, at.f_82479_, at.f_82480_, at.f_82481_, s));
    }
}
