/*
 * Defines a settlement guard mob that takes its gear either from its settlement's age or from a
 * faction load-out. It chooses targets through shouldTarget and fires guns through TaczBridge,
 * with a ray-cast fallback. Each server tick m_8107_ updates aiming, morale and targeting. Every
 * 20th tick it then applies exactly one duty: hired-hand logic via Hands, a player contract
 * bounded by hireUntil, a war operation or homeward trip keyed by warOp, or the settlement leash.
 * ShootGoal drives tryFire, which shares the reload, burst, pause and dry counters with
 * fallbackShot, and hiring moves a slot out of the settlement's guard count that endContract gives
 * back.
 */
package com.lk.villages68.entity;

import com.lk.nights68.skills.SkillTree;
import com.lk.nights68.skills.Skills;
import com.lk.villages68.Age;
import com.lk.villages68.Hands;
import com.lk.villages68.Hostility;
import com.lk.villages68.Life;
import com.lk.villages68.NpcFaction;
import com.lk.villages68.NpcLoot;
import com.lk.villages68.Reputation;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;
import com.lk.villages68.Standing;
import com.lk.villages68.Talk;
import com.lk.villages68.VRegistry;
import com.lk.villages68.War;
import com.lk.villages68.money.Market;
import com.lk.villages68.money.Money;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Settlement guard: holds a station or patrols the town, fights with guns,
 * can be hired by players, and can be sent on war operations.
 */
public class GuardEntity extends PathfinderMob implements Member, Tactics.Fighter {
    /**
     * Synced values kept in the entity data; VARIANT is wrapped into 0..VARIANTS-1 by setVariant,
     * and FACTION stores an NpcFaction ordinal decoded by NpcFaction.of.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(GuardEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FACTION = SynchedEntityData.m_135353_(GuardEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Recomputed every server tick in m_8107_ as "has a target and holds a gun".
     */
    private static final EntityDataAccessor<Boolean> AIMING = SynchedEntityData.m_135353_(GuardEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the int given to setPose, which writes only when the value changes.
     */
    private static final EntityDataAccessor<Integer> POSE = SynchedEntityData.m_135353_(GuardEntity.class, EntityDataSerializers.f_135028_);
    public static final int VARIANTS = 3;
    /** Guards hire out for 3 in-game days at a time. */
    public static final int HIRE_DAYS = 3;
    /**
     * Cap on guards one player may hold under contract at once; hire counts existing contracts
     * across the level before charging anything.
     */
    public static final int MAX_HIRES = 2;
    /**
     * Price before the hirer's HIRE_DISCOUNT skill stat applies; with a 0.1 discount the charge is
     * 150 × 0.9 = 135.00.
     */
    public static final double HIRE_COST = 150;

    /**
     * -1 means no settlement; setSettlementId also clears restricted so the next 20-tick duty pass
     * leashes the guard again.
     */
    private int settlementId = -1;
    /**
     * A posted guard gets a ranged role in equipAge, reacts after 10 ticks of sight instead of 15,
     * holds ground while firing, is leashed with radius 3 and cannot be hired.
     */
    @Nullable private BlockPos station;
    /**
     * UUID of the contracting player; while set the guard skips morale.think, follows this player,
     * engages any hostile and does not retaliate against them.
     */
    @Nullable private UUID hirer;
    /**
     * Game time when the contract expires: the hire time plus HIRE_DAYS × 24000.
     */
    private long hireUntil;
    /**
     * Counts 20-tick passes with the hirer offline or in another level; once it passes 1200 the
     * contract ends.
     */
    private int hirerAway;
    /**
     * Set once the leash has been applied so the 20-tick pass doesn't reapply it; setWar, goHome
     * and loading an active op set it directly.
     */
    private boolean restricted;
    /**
     * Whether TaczBridge.draw has been done for the current weapon; every re-equip and load clears
     * it so the next shot draws first.
     */
    private boolean drawn;
    // burst fire: a magazine is spent in bursts, not one-round-per-trigger-pull.
    private int reload; private int burst = 3; private int pause;
    /**
     * fallbackCooldown counts tryFire calls between ray-cast shots. dry counts NO_AMMO results
     * since the last success; from 3 on the gun is bypassed for fallbackShot until supply resets
     * it.
     */
    private int fallbackCooldown; private int dry;
    /** 0 = home duty, > 0 = war op id, -1 = heading home after a campaign (see War). */
    private int warOp; @Nullable private BlockPos warTarget; private int warRadius; private long warUntil;
    /**
     * Set only by makeJuggernaut; it enables 20–39 round bursts, a wider spread, standing fire and
     * the gun-and-ammo drop on death.
     */
    private boolean heavy; // juggernaut
    /**
     * supplied() compares this with current game time; supply sets it 12000 ticks ahead, and a
     * supplied guard's spread is cut to three quarters.
     */
    private long suppliedUntil; // game time until which the guard counts as supplied

    /**
     * role is an Arms.Role ordinal or -1, which role() reads as GUNNER; gearAge holds Arms.gearKey
     * of the settlement at the last equipAge, or -1 before any.
     */
    private int role = -1; private int gearAge = -1;
    /**
     * Starts at 0.90; equipAge rerolls the nerve, and save and load persist it.
     */
    private final Tactics.Morale morale = new Tactics.Morale(0.90f);
    /**
     * The sidearm is filled lazily by kit() or directly by equipAge; kitChecked stops kit() from
     * rolling it again.
     */
    private final Tactics.Kit kit = new Tactics.Kit();
    private boolean kitChecked;
    /**
     * Per-guard movement state handed to Tactics.gunFootwork by ShootGoal.
     */
    private final Tactics.Footwork footwork = new Tactics.Footwork();

    public GuardEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        if (this.m_21573_() instanceof GroundPathNavigation nav) nav.m_26477_(true);
        this.m_21553_(false);
        this.m_21530_();
        // Both run after super so they replace what the superclass set up, with f_21342_ taking
        // the Tactics.FightMoveControl.
        Tactics.careful(this);
        this.f_21342_ = new Tactics.FightMoveControl(this);
    }

    /**
     * Base values for registration; equipAge, equip and makeJuggernaut later overwrite several of
     * them through base().
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30)
                .m_22268_(Attributes.f_22284_, 4)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 40)
                .m_22268_(Attributes.f_22281_, 4)
                .m_22268_(Attributes.f_22278_, 0.2);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are variant 0, the Wardens faction, not aiming and pose 0; unless something
        // sets another faction first, finalizeSpawn equips for Wardens.
        this.f_19804_.m_135372_(VARIANT, 0);
        this.f_19804_.m_135372_(FACTION, NpcFaction.WARDENS.ordinal());
        this.f_19804_.m_135372_(AIMING, false);
        this.f_19804_.m_135372_(POSE, 0);
    }

    @Override
    protected void m_8099_() {
        // A lower priority number runs first: floating and dodging, then shooting, then melee,
        // then station, hirer and hand duties at 3.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(0, new Tactics.DodgeGoal(this));
        this.f_21345_.m_25352_(1, new ShootGoal(this));
        this.f_21345_.m_25352_(2, new Tactics.FightGoal(this));
        this.f_21345_.m_25352_(3, new HoldStationGoal(this));
        this.f_21345_.m_25352_(3, new FollowHirerGoal(this));
        this.f_21345_.m_25352_(3, new Hands.HandGoal(this));
        this.f_21345_.m_25352_(4, new OpenDoorGoal(this, true));
        this.f_21345_.m_25352_(4, new SettlerLife.NoticeGoal(this));
        // Skipped while hired, so the guard follows its hirer instead of walking back to the
        // leash.
        this.f_21345_.m_25352_(5, new MoveTowardsRestrictionGoal(this, 0.8) { @Override public boolean m_8036_() { return hirer == null && super.m_8036_(); } });
        this.f_21345_.m_25352_(6, new SettlerLife.PatrolGoal(this));
        // Strolling is only for guards with neither a station nor a hirer; posted guards are
        // pulled back by HoldStationGoal instead.
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.6) { @Override public boolean m_8036_() { return station == null && hirer == null && super.m_8036_(); } });
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));

        // Strike back at attackers (never other guards or settlers, nor the player who hired me).
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, GuardEntity.class, SettlerEntity.class) {
            @Override public boolean m_8036_() {
                LivingEntity by = GuardEntity.this.m_21188_();
                // An attacker who is this guard's hirer never starts a retaliation; other
                // attackers go through the normal checks, with guards and settlers already
                // excluded by the constructor arguments.
                if (by instanceof Player pl && hirer != null && pl.m_20148_().equals(hirer)) return false;
                return super.m_8036_();
            }
            @Override protected void m_5766_(Mob other, LivingEntity target) {
                // Only rally same-faction guards of this settlement that aren't under contract.
                if (other instanceof GuardEntity g && g.faction() == faction()
                        && g.settlementId() == settlementId && g.hirer() == null) super.m_5766_(other, target);
            }
        }.m_26044_());
        // Every proactive candidate is filtered through shouldTarget, so the faction, hiring and
        // distance rules live in one place.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 5, true, false,
                this::shouldTarget));
    }

    public int variant() { return (int) this.f_19804_.m_135370_(VARIANT); }
    /**
     * floorMod keeps the stored value in 0..2 even for negative input; for example, -1 becomes 2.
     */
    public void setVariant(int v) { this.f_19804_.m_135381_(VARIANT, Math.floorMod(v, VARIANTS)); }
    @Override public NpcFaction faction() { return NpcFaction.of(this.f_19804_.m_135370_(FACTION)); }
    @Override public void setFaction(NpcFaction f) { this.f_19804_.m_135381_(FACTION, f.ordinal()); }
    @Override public int settlementId() { return settlementId; }
    @Override public void setSettlementId(int id) { this.settlementId = id; this.restricted = false; }
    public boolean aiming() { return this.f_19804_.m_135370_(AIMING); }
    public void setStation(@Nullable BlockPos p) { this.station = p; }
    @Nullable public BlockPos station() { return station; }
    @Nullable public java.util.UUID hirer() { return hirer; }

    /**
     * warOp is 0 at home, positive on an operation and -1 on the way home; both nonzero states
     * count as at war and block hiring and friendly talk.
     */
    public boolean atWar() { return warOp != 0; }
    public void setWar(int op, BlockPos target, int radius) {
        // warUntil is zeroed because only the homeward state uses it as a deadline.
        warOp = op; warTarget = target; warRadius = radius; warUntil = 0;
        station = null; restricted = true; // off the village leash, all the way out
        // The leash is centred on the op target with the op's radius, and m_21530_ is called again
        // as in the constructor.
        m_21446_(target, radius); m_21530_();
    }
    public void garrison(int settlement) {
        // Clears war state before adopting the settlement; setSettlementId then clears restricted
        // so the next duty pass leashes to the new town.
        warOp = 0; warTarget = null;
        setSettlementId(settlement);
    }
    /** Campaign over: head back toward the home settlement. */
    public void goHome(@Nullable Settlement from) {
        // The homeward trip lasts 3600 ticks; after that, or once m_45930_ within 48 returns null,
        // the 20-tick pass calls m_146870_.
        warOp = -1; warUntil = m_9236_().m_46467_() + 3600;
        // Clearing the target stops any fight in progress.
        m_6710_(null);
        // With no settlement given, the leash centres on the guard's own position.
        BlockPos to = from != null ? from.center : m_20183_();
        m_21446_(to, 16);
        restricted = true;
    }

    public boolean hasGun() { return TaczBridge.isGun(this.m_21205_()); }

    @Override public Mob self() { return this; }
    @Override public Tactics.Morale morale() { return morale; }
    @Override public ItemStack weapon() { return this.m_21205_(); }

    @Override
    public Tactics.Kit kit() {
        // The sidearm check runs at most once, server side only, after more than 5 ticks alive.
        if (!kitChecked && !m_9236_().f_46443_ && f_19797_ > 5) {
            kitChecked = true;
            // When kit.out is set, the stack examined is kit.sidearm rather than the main hand.
            ItemStack main = kit.out ? kit.sidearm : this.m_21205_();
            // ranged guards carry a close-quarters sidearm
            if (kit.sidearm.m_41619_() && Arms.ranged(Arms.kind(main))) {
                Settlement st = settlement();
                // A non-hostile guard whose settlement has an age of 0 or more gets a sidearm from
                // the armoury; otherwise it gets the named dagger, or the iron_sword fallback.
                kit.sidearm = st != null && st.age >= 0 && !faction().hostile()
                        ? Arms.sidearm(st.age(), st.armoury, this.f_19796_)
                        : Arms.item("spartanweaponry:iron_dagger", "iron_sword");
            }
        }
        return kit;
    }

    @Override
    public boolean friend(Entity e) {
        // Members are friends unless their faction is an enemy; players are friends exactly when
        // shouldTarget rejects them, which includes creative players and every player while this
        // guard is a hand.
        if (e instanceof Member m) return !m.faction().enemyOf(faction());
        return e instanceof Player pl && !shouldTarget(pl);
    }

    @Override public boolean guard() { return true; }
    @Override public void arm() {}

    @Override public void setPose(int p) { if ((int) this.f_19804_.m_135370_(POSE) != p) this.f_19804_.m_135381_(POSE, p); }
    public int pose() { return this.f_19804_.m_135370_(POSE); }
    /**
     * Without a settlement, accuracy is computed as for a FEUDAL settlement.
     */
    @Override public float inaccuracy() { Settlement st = settlement(); return Arms.inaccuracy(true, faction(), st == null ? Age.FEUDAL : st.age()); }

    public Arms.Role role() { return role < 0 ? Arms.Role.GUNNER : Arms.Role.of(role); }
    public int gearAge() { return gearAge; }

    /** Gears the guard for the settlement's age: role, weapon, sidearm, shield, armour and stats. */
    public void equipAge(Settlement st) {
        Age age = st.age();
        NpcFaction f = st.faction;
        setFaction(f);
        // The role is rolled from age and faction, then overridden for posted guards.
        Arms.Role r = Arms.role(age, f, this.f_19796_);
        // posted guards always get a ranged role
        if (station != null && !Arms.ranged(Arms.kindOf(r))) {
            // A FEUDAL-or-later age gives a coin flip between CROSSBOW and ARCHER; earlier ages
            // always get ARCHER.
            r = age.atLeast(Age.FEUDAL) && this.f_19796_.m_188499_() ? Arms.Role.CROSSBOW : Arms.Role.ARCHER;
        }
        role = r.ordinal();
        ItemStack w = Arms.weapon(r, age, st.armoury, f, this.f_19796_);
        // If GUNNER was rolled but the armoury yielded no gun, only the stored role drops to
        // CROSSBOW; the weapon stays as rolled.
        if (r == Arms.Role.GUNNER && !TaczBridge.isGun(w)) role = Arms.Role.CROSSBOW.ordinal();
        // Any swapped weapon is put back first so a later putBack can't overwrite the new main
        // hand.
        kit.putBack(this);
        this.m_8061_(EquipmentSlot.MAINHAND, w);
        // Only ranged weapons come with a sidearm; setting kitChecked next stops kit() from
        // picking another one.
        kit.sidearm = Arms.ranged(Arms.kind(w)) ? Arms.sidearm(age, st.armoury, this.f_19796_) : ItemStack.f_41583_;
        kitChecked = true;
        this.m_8061_(EquipmentSlot.OFFHAND, Arms.shieldRole(r, this.f_19796_) ? Arms.shield(age, this.f_19796_) : ItemStack.f_41583_);
        // Drop chances of 0 are the same call the load-out in equip marks as "never drops".
        this.m_21409_(EquipmentSlot.MAINHAND, 0);
        this.m_21409_(EquipmentSlot.OFFHAND, 0);
        Arms.armour(this, age, st.armoury, f, this.f_19796_);
        // Grows 4 per age step from 26, plus 2 for Wardens; an age of ordinal 2 under Wardens
        // gives 26 + 8 + 2 = 36.
        base(Attributes.f_22276_, 26 + age.ordinal() * 4 + (f == NpcFaction.WARDENS ? 2 : 0));
        base(Attributes.f_22284_, 2.0);
        // Gunners get 40, other ranged roles 32 and melee 26; role() already reflects any CROSSBOW
        // downgrade made above.
        base(Attributes.f_22277_, role() == Arms.Role.GUNNER ? 40 : Arms.ranged(Arms.kind(w)) ? 32 : 26);
        this.m_21153_(this.m_21233_());
        // Nerve lands in 0.82..1.00, plus 0.05 for Wardens; a Warden rolling 0.5 gets 0.82 + 0.09
        // + 0.05 = 0.96.
        morale.nerve = 0.82f + this.f_19796_.m_188501_() * 0.18f + (f == NpcFaction.WARDENS ? 0.05f : 0.0f);
        gearAge = Arms.gearKey(st);
        // The name is the role title plus a rolled first name; loading later rewrites titles
        // listed in Arms.Role.OLD.
        this.m_6593_(Component.m_237113_(role().title + " " + Names.first(this.f_19796_)));
        this.drawn = false;
    }

    public boolean heavy() { return heavy; }

    /** Reloads the gun and marks the guard as supplied for a while. */
    public void supply() {
        // Reloads only an actual gun, then marks the guard supplied for 12000 ticks. Clearing
        // reload and dry lets a guard that was pushed onto fallback shots use its gun again.
        if (TaczBridge.isGun(this.m_21205_())) TaczBridge.reload(this.m_21205_());
        suppliedUntil = m_9236_().m_46467_() + 12000;
        reload = 0; dry = 0;
    }
    public boolean supplied() { return suppliedUntil > m_9236_().m_46467_(); }

    // ---- gear-forward -----------------------------------------------------

    private void base(Attribute att, double v) { var i = this.m_21051_(att); if (i != null) i.m_22100_(v); }

    /** The top-end threat: a minigun (or heavy gun) and full black juggernaut plate. */
    public void makeJuggernaut() {
        // equip(REMNANT) supplies the faction, a gun, tougher stats and military armour; the lines
        // below replace the main hand if a heavy gun exists, and all four armour slots.
        equip(NpcFaction.REMNANT);
        heavy = true;
        ItemStack m = TaczBridge.gun("tacz:minigun");
        // With no minigun item, a machine gun or rifle is built instead; if that is empty too, the
        // gun from equip stays.
        if (m.m_41619_()) m = TaczBridge.makeGun(List.of("mg", "rifle"), List.of("308", "556x45"), this.f_19796_);
        if (!m.m_41619_()) this.m_8061_(EquipmentSlot.MAINHAND, m);
        this.m_8061_(EquipmentSlot.HEAD, Arms.item("survival_instinct:black_juggernaut_helmet", "netherite_helmet"));
        this.m_8061_(EquipmentSlot.CHEST, Arms.item("survival_instinct:black_juggernaut_chestplate", "netherite_chestplate"));
        this.m_8061_(EquipmentSlot.LEGS, Arms.item("survival_instinct:black_juggernaut_leggings", "netherite_leggings"));
        this.m_8061_(EquipmentSlot.FEET, Arms.item("survival_instinct:black_juggernaut_boots", "netherite_boots"));
        // These replace rather than add to the values equip set, and the refill after them uses
        // the new 320 maximum.
        base(Attributes.f_22276_, 320); base(Attributes.f_22284_, 12); base(Attributes.f_22285_, 6);
        base(Attributes.f_22278_, 1.0); base(Attributes.f_22279_, 0.22); base(Attributes.f_22277_, 64);
        this.m_21153_(this.m_21233_());
        // Replaces the soldier name equip gave.
        this.m_6593_(Component.m_237113_("The Juggernaut")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        this.drawn = false;
    }

    /** Gun and armour load-out for the given faction. */
    public void equip(NpcFaction f) {
        setFaction(f);
        ItemStack weapon;
        // Each faction draws from its own gun-type and calibre pools; the default branch takes
        // rifle or shotgun one time in three, and shotgun, pistol or smg otherwise.
        switch (f) {
            case REMNANT -> weapon = TaczBridge.makeGun(List.of("rifle", "mg", "sniper"), List.of("556x45", "308", "762x51", "762x54", "338"), this.f_19796_);
            case WARDENS -> weapon = TaczBridge.makeGun(List.of("rifle", "smg"), List.of("556x45", "308", "58x42", "9mm"), this.f_19796_);
            case REAVERS -> weapon = TaczBridge.makeGun(List.of("rifle", "smg", "shotgun"), List.of("762x39", "545x39", "9mm", "12g"), this.f_19796_);
            default -> weapon = TaczBridge.makeGun(this.f_19796_.m_188503_(3) == 0 ? List.of("rifle", "shotgun") : List.of("shotgun", "pistol", "smg"), List.of("12g", "45acp", "9mm", "762x25", "compact"), this.f_19796_);
        }
        // The fallback stack keeps the main hand filled, so finalizeSpawn's empty-hand check won't
        // equip the guard again.
        if (weapon.m_41619_()) weapon = new ItemStack(Items.f_42717_);
        this.m_8061_(EquipmentSlot.MAINHAND, weapon);
        var range = this.m_21051_(Attributes.f_22277_);
        // REMNANT get 56, REAVERS 32 and every other faction 40.
        if (range != null) range.m_22100_(f == NpcFaction.REMNANT ? 56 : f == NpcFaction.REAVERS ? 32 : 40);
        this.m_21409_(EquipmentSlot.MAINHAND, 0); // the weapon never drops

        if (f == NpcFaction.REMNANT) {
            // Remnant soldiers are tougher than ordinary guards
            base(Attributes.f_22276_, 44);
            base(Attributes.f_22284_, 8);
            this.m_21153_(this.m_21233_());
        }
        // REMNANT prefer the named military pieces and fall back to iron or dyed leather; Reavers
        // and the default branch fill only the head and chest.
        switch (f) {
            case REMNANT -> { this.m_8061_(EquipmentSlot.HEAD, Arms.item("survival_instinct:military_helmet", "iron_helmet"));
                ItemStack plate = Arms.item("survival_instinct:military_chestplate");
                this.m_8061_(EquipmentSlot.CHEST, plate.m_41619_() ? dyed(Items.f_42408_, 4936480) : plate);
                ItemStack legs = Arms.item("survival_instinct:military_leggings");
                this.m_8061_(EquipmentSlot.LEGS, legs.m_41619_() ? dyed(Items.f_42462_, 4015152) : legs);
                this.m_8061_(EquipmentSlot.FEET, Arms.item("survival_instinct:military_boots", "iron_boots")); }
            case WARDENS -> { this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
                this.m_8061_(EquipmentSlot.CHEST, dyed(Items.f_42408_, 0x2F3F5C));
                this.m_8061_(EquipmentSlot.LEGS, dyed(Items.f_42462_, 0x34383C)); }
            case REAVERS -> { this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42464_));
                this.m_8061_(EquipmentSlot.CHEST, dyed(Items.f_42408_, 0x5A1E1A)); }
            default -> { this.m_8061_(EquipmentSlot.HEAD, dyed(Items.f_42407_, 0x6B4E2E));
                this.m_8061_(EquipmentSlot.CHEST, dyed(Items.f_42408_, 0x8C6F45)); }
        }
        // All four armour slots get a 0 drop chance, including ones left empty.
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            this.m_21409_(s, 0);
        // REMNANT get a soldier name, Reavers a reaver name, and Wardens and the rest a prefixed
        // first name.
        this.m_6593_(Component.m_237113_(f == NpcFaction.REMNANT
                ? Names.soldier(this.f_19796_)
                : f == NpcFaction.REAVERS ? "Reaver " + Names.reaver(this.f_19796_) : (f == NpcFaction.WARDENS ? "Warden " : "Guard ") + Names.first(this.f_19796_)));
        this.drawn = false;
    }

    /**
     * The colour is applied only to dyeable leather; any other item comes back undyed.
     */
    private static ItemStack dyed(Item item, int rgb) {
        ItemStack s = new ItemStack(item);
        if (item instanceof DyeableLeatherItem d) d.m_41115_(s, rgb);
        return s;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff,
                                    MobSpawnType type, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData d = super.m_6518_(level, diff, type, data, tag);
        // Only a guard spawning with an empty main hand gets a random variant and a load-out for
        // its current faction, so gear set before this call is kept.
        if (this.m_21205_().m_41619_()) { setVariant(this.f_19796_.m_188503_(VARIANTS)); equip(this.faction()); }
        return d;
    }

    /** Allied with members of any faction that isn't an enemy, and with its hirer. */
    @Override
    public boolean m_7307_(Entity other) {
        if (other instanceof Member g) return !g.faction().enemyOf(this.faction());
        // The hirer counts as an ally; other players fall through to the default check.
        if (other instanceof Player pl && hirer != null && hirer.equals(pl.m_20148_())) return true;
        return super.m_7307_(other);
    }

    public boolean shouldTarget(LivingEntity target) {
        // Self and dead targets are rejected first; members are judged only by faction enmity.
        if (target == this || !target.m_6084_()) return false;
        if (target instanceof Member m) return m.faction().enemyOf(this.faction());
        if (target instanceof Player pl) {
            // Hired hands never target players; creative and spectator players are ignored.
            if (Hands.isHand(this) || pl.m_7500_() || pl.m_5833_()) return false;
            // The remaining players are left to Hostility.shouldShoot.
            return Hostility.shouldShoot(this, pl);
        }
        // Non-players must be Enemy; Endermen, zombified piglins and anything for which m_20145_
        // is true are spared.
        if (!(target instanceof Enemy)) return false;
        if (target instanceof EnderMan || target instanceof ZombifiedPiglin) return false;
        if (target.m_20145_()) return false;
        if (target instanceof Creeper && !Arms.ranged(Arms.kind(this.m_21205_()))) return false; // melee guards leave creepers alone
        // hired guards engage any hostile; town guards only those near the settlement or close by
        if (hirer != null) return true;
        Settlement s = this.settlement();
        // A guard with no settlement engages any hostile that passes the checks above. Otherwise
        // the target must be within 24 of the settlement by s.near, or under 400 by m_20280_,
        // which this file compares with squares elsewhere, so 20 blocks.
        return s == null || s.near(target.m_20185_(), target.m_20189_(), 24) || this.m_20280_(target) < 400;
    }

    // ---- shooting ---------------------------------------------------------

    /** Shots per burst by gun type. */
    private int burstSize(String type) {
        if (heavy) return 20 + f_19796_.m_188503_(20); // the Juggernaut mag-dumps
        // A size of 1 makes shotguns and snipers pause after every shot; unknown types get 3.
        return switch (type) {
            case "shotgun", "sniper" -> 1;
            case "smg" -> 4;
            case "mg" -> 5;
            case "pistol" -> 2;
            default -> 3;
        };
    }

    /** Aim spread in degrees: professional factions are tight, militias wide open,
     *  and moving ruins everyone's aim. */
    private float spread() {
        // Base spread depends on the faction; the Juggernaut is wider than ordinary REMNANT
        // soldiers.
        float s = switch (faction()) {
            case REMNANT -> heavy ? 2.2f : 0.8f;
            case WARDENS -> 1.1f;
            case DRIFTERS -> 1.8f;
            default -> 2.4f;
        };
        // Movement adds a degree; for a moving, supplied Warden that gives (1.1 + 1.0) × 0.75 =
        // 1.575.
        if (m_20184_().m_165925_() > 0.002) s += 1.0f;
        if (supplied()) s *= 0.75f; // supplied troops aim tighter
        return s;
    }

    /** Discipline: don't put a round through a friend standing in the line of fire. */
    private boolean friendInLine(LivingEntity target) {
        // The lane runs from the eye to the target's box centre and is widened by 1 on every side
        // so the query covers the whole line.
        Vec3 from = this.m_146892_();
        Vec3 to = target.m_20191_().m_82399_();
        AABB lane = new AABB(from, to).m_82400_(1.0);
        // dt is checked against m_20238_ below so that only entities no farther from the eye than
        // the target count.
        double dt = from.m_82557_(to);
        for (Entity e : m_9236_().m_6249_(this, lane, e -> e != target && e instanceof LivingEntity le && le.m_6084_())) {
            // Uses the same friend test as friend(): non-enemy members, or players this guard
            // wouldn't target.
            boolean friend = e instanceof Member m ? !m.faction().enemyOf(this.faction())
                    : e instanceof Player pl && !shouldTarget(pl);
            // Being inside the lane box isn't enough: the friend's box, grown by 0.3, must
            // actually intersect the eye-to-target segment.
            if (friend && e.m_20238_(from) <= dt && e.m_20191_().m_82400_(0.3).m_82371_(from, to).isPresent()) return true;
        }
        return false;
    }

    /**
     * Called each tick by ShootGoal while the target is visible and within 48; the reload and
     * pause countdowns use up the call before any aim is taken.
     */
    void tryFire(LivingEntity target, int seeTime) {
        // The call on which the reload countdown reaches zero refills the gun through
        // TaczBridge.reload and fires nothing.
        if (reload > 0) { if (--reload == 0) TaczBridge.reload(this.m_21205_()); return; }
        if (pause > 0) { pause--; return; }
        // hold fire until the target has been in sight long enough; posted guards react faster
        if (seeTime < (station != null ? 10 : 15)) return;
        if (friendInLine(target)) return; // hold fire this trigger pull
        Vec3 eye = this.m_146892_();
        // Aims at 60% of the target's height above its position.
        Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
        double dx = at.f_82479_ - eye.f_82479_, dy = at.f_82480_ - eye.f_82480_, dz = at.f_82481_ - eye.f_82481_;
        // h is the horizontal distance, used for the pitch angle.
        double h = Math.sqrt(dx * dx + dz * dz);
        float spr = spread();
        // The 57.29… factor turns radians into degrees, and 90 is subtracted for the entity yaw
        // convention. Gaussian noise scaled by spread() is added to yaw and 0.7 of it to pitch, so
        // spread 1.1 with a sample of 1.0 shifts yaw by 1.1° and pitch by 0.77°.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90 + (float) this.f_19796_.m_188583_() * spr;
        float pitch = (float) (-(Mth.m_14136_(dy, h) * 57.2957763671875)) + (float) this.f_19796_.m_188583_() * spr * 0.7f;
        this.m_146922_(yaw); this.m_5616_(yaw); this.f_20883_ = yaw; this.m_146926_(pitch);

        ItemStack gun = this.m_21205_();
        // Once dry reaches 3, shots go through fallbackShot instead of the gun.
        if (TaczBridge.isGun(gun) && dry < 3) {
            // Draws the first time a gun is used after equipping or loading.
            if (!this.drawn) { TaczBridge.draw(this); this.drawn = true; }
            String r = TaczBridge.shoot(this, pitch, yaw);
            switch (r) {
                // Each success counts the burst down; at zero the next size is rolled by gun type
                // and fire pauses 12..33 ticks, so a fresh smg burst of 4 gives four successes,
                // then a pause.
                case "SUCCESS" -> { dry = 0; if (--burst <= 0) { burst = burstSize(TaczBridge.type(gun)); pause = 12 + this.f_19796_.m_188503_(22); } }
                // Out of ammo starts a 45..69 tick reload, which the countdown at the top of this
                // method completes.
                case "NO_AMMO" -> { reload = 45 + this.f_19796_.m_188503_(25); dry++; }
                case "NEED_BOLT" -> TaczBridge.bolt(this);
                case "NOT_DRAW" -> TaczBridge.draw(this);
                case "IS_SPRINTING" -> this.m_6858_(false); // plant the feet
                // Transient gun states simply wait for a later call; any result not listed falls
                // back to a ray-cast shot.
                case "COOL_DOWN", "IS_DRAWING", "IS_BOLTING", "IS_RELOADING", "OVERHEATED", "IS_MELEE" -> {}
                default -> fallbackShot(pitch, yaw);
            }
        } else fallbackShot(pitch, yaw);
    }

    /**
     * The cooldown counts down once per call; with one call per tick, shots come every 15..24
     * ticks.
     */
    private void fallbackShot(float pitch, float yaw) {
        if (fallbackCooldown > 0) { fallbackCooldown--; return; }
        fallbackCooldown = 14 + this.f_19796_.m_188503_(10);
        Vec3 from = this.m_146892_();
        Vec3 dir = Vec3.m_82498_(pitch, yaw);
        // Casts 48 blocks along the aimed direction; a block hit shortens the ray so entities
        // behind it aren't reached.
        Vec3 to = from.m_82549_(dir.m_82490_(48));
        var bhr = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bhr.m_6662_() != HitResult.Type.MISS) to = bhr.m_82450_();
        // Takes the first entity along the shortened ray, skipping this guard, entities with
        // m_6087_ false and those with m_5833_ true, and deals it 5.0 damage attributed to this
        // guard.
        EntityHitResult ehr = ProjectileUtil.m_37304_(m_9236_(), this, from, to,
                new AABB(from, to).m_82400_(1.0), e -> e != this && e.m_6087_() && !e.m_5833_());
        if (ehr != null) ehr.m_82443_().m_6469_(this.m_269291_().m_269333_(this), 5.0f);
        // Plays the turret-fire sound at pitch 0.75..0.85 and, on a server level, spawns three
        // particles just in front of the eye.
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), VRegistry.TURRET_FIRE.get(), SoundSource.HOSTILE, 3.0f, 0.75f + this.f_19796_.m_188501_() * 0.1f);
        if (m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123762_, from.f_82479_ + dir.f_82479_, from.f_82480_ + dir.f_82480_ - 0.1, from.f_82481_ + dir.f_82481_, 3, 0.05, 0.05, 0.05, 0.01);
    }

    // ---- player interaction -----------------------------------------------

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only main-hand clicks are handled, and holding the orders item leaves the click to that
        // item.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (Hands.isOrders(player.m_21205_())) return InteractionResult.PASS; // the orders item handles the click
        // The client returns the m_19078_(true) result without acting; everything after this runs
        // on the server.
        if (this.m_9236_().f_46443_) return InteractionResult.m_19078_(true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        // Hired hands open the talk screen.
        if (Hands.isHand(this)) { this.m_21563_().m_148051_(sp); Talk.open(sp, this); return InteractionResult.SUCCESS; }
        // Standing is read once and shared by the hire and refusal branches.
        Standing standing = Reputation.standing(sp, faction());
        // Already under contract — they don't talk, and they don't re-sell themselves.
        if (hirer != null) {
            // Days round down: 30000 ticks left gives 1, shown as "1 more day"; under 24000 gives
            // 0, shown as "Contract's nearly up."
            if (hirer.equals(sp.m_20148_())) {
                long days = Math.max(0, (hireUntil - m_9236_().m_46467_()) / 24000);
                say(sp, "Right behind you, boss. " + (days > 0 ? days + " more day" + (days == 1 ? "" : "s") + " on the contract." : "Contract's nearly up."));
            } else say(sp, "Already working for someone.");
            return InteractionResult.SUCCESS;
        }
        // A sneak-click hires only from a non-hostile guard of a friendly town that has no station
        // and isn't at war; without sneaking, the same guard opens the talk screen.
        Settlement st = settlement();

        // ---- sneak-click to hire --------------------------------------------
        if (sp.m_6144_() && !faction().hostile() && st != null && st.friendlyTown()
                && station == null && !atWar()) { hire(sp, standing, st); return InteractionResult.SUCCESS; }

        // Hostile factions, a HOSTILE standing or war duty get a spoken line from Lines.guard
        // instead of the talk screen.
        if (faction().hostile() || standing == Standing.HOSTILE || atWar()) { say(sp, Lines.guard(f_19796_, faction(), standing)); return InteractionResult.SUCCESS; }

        // Friendly guards open the talk screen.
        else {
            this.m_21563_().m_148051_(sp);
            Talk.open(sp, this);
        }
        return InteractionResult.SUCCESS;
    }

    /** Hires this guard for the player if the town and the guard allow it. */
    public void hireFrom(ServerPlayer sp) {
        // Same gates as the sneak-click path, plus an explicit check that nobody holds the
        // contract, because this entry point skips the interaction's earlier hirer branch.
        Settlement st = settlement();
        if (st == null || !st.friendlyTown() || station != null || atWar() || hirer != null) return;
        hire(sp, Reputation.standing(sp, faction()), st);
    }

    private void hire(ServerPlayer sp, Standing standing, Settlement st) {
        // Refusals come before payment, so a refused hire takes no money.
        if (standing != Standing.ALLIED) { say(sp, "I don't hire out to strangers. Earn some trust first (Allied)."); return; }
        // A town whose count is 2 or fewer won't spare a guard.
        if (st.guards <= 2) { say(sp, "Can't leave the town short-handed right now."); return; }
        int active = 0;
        // Counts every guard in the level already contracted to this player; with MAX_HIRES at 2,
        // a third hire is refused.
        if (m_9236_() instanceof ServerLevel sl) for (Entity e : sl.m_8583_())
            if (e instanceof GuardEntity g && sp.m_20148_().equals(g.hirer)) active++;
        if (active >= MAX_HIRES) { say(sp, "You've already got " + active + " of us. That's enough."); return; }
        // Rounded to cents; a 0.125 discount gives 150 × 0.875 = 131.25.
        double price = Math.round(HIRE_COST * (1.0 - Skills.stat(sp, SkillTree.Stat.HIRE_DISCOUNT)) * 100.0) / 100.0;
        if (!Money.take(sp, price)) { say(sp, Money.fmt(sp, price) + " for " + HIRE_DAYS + " days. Come back when you've got it."); return; }
        // The contract runs 3 × 24000 = 72000 ticks from now, and hirerAway starts again at 0.
        hirer = sp.m_20148_(); hireUntil = m_9236_().m_46467_() + HIRE_DAYS * 24000L; hirerAway = 0;
        // m_21446_ with radius -1 takes the place of the station or settlement leash, so the guard
        // can follow the hirer.
        m_21446_(BlockPos.f_121853_, -1);
        // The hired guard leaves the town's count, floored at 0, and the settlements data is
        // flagged through m_77762_.
        st.guards = Math.max(0, st.guards - 1);
        Settlements.get(sp.f_8924_).m_77762_();
        say(sp, "Deal. I'll watch your back for " + HIRE_DAYS + " days.");
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11677_, SoundSource.NEUTRAL, 1, 1);
    }

    private void endContract(@Nullable ServerPlayer sp, String why) {
        if (sp != null) say(sp, why);
        // Give the guard slot back to the town.
        Settlement st = settlement();
        // The slot goes back only to an active settlement and is capped at maxGuards; m_146870_ is
        // called on the guard whether or not a slot was returned.
        if (st != null && st.active()) {
            st.guards = Math.min(st.maxGuards, st.guards + 1);
            Settlements.get(((ServerLevel) m_9236_()).m_7654_()).m_77762_();
        }
        m_146870_();
    }

    public void say(ServerPlayer sp, String line) {
        // Prefixes the guard's display name in faction colour, with the line itself in white.
        sp.m_213846_(Component.m_237113_("<" + this.m_7755_().getString() + "> ").m_130940_(this.faction().color)
                .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE)));
    }

    @Nullable
    private ServerPlayer hirerPlayer() {
        // Null with no contract or on the client; otherwise whatever the server player-list lookup
        // returns for the UUID, which callers treat as absent when null.
        if (hirer == null || !(m_9236_() instanceof ServerLevel sl)) return null;
        return sl.m_7654_().m_6846_().m_11259_(hirer);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        // AIMING is refreshed on every server tick.
        this.f_19804_.m_135381_(AIMING, this.m_5448_() != null && hasGun());
        int t = f_19797_ % 4;
        // Morale watch runs on every fourth tick, on remainder 1.
        if (t == 1) morale.watch(this);
        // re-pick a target once the current one is gone
        boolean engaged = this.m_5448_() != null || morale.mode != Tactics.Mode.CALM;
        t = f_19797_ % (engaged ? 6 : 20);
        if (t == 3 && hirer == null) morale.think(this);
        // While engaged, a missing or dead target triggers morale.retarget on each even tick.
        if (engaged && f_19797_ % 2 == 0 && (this.m_5448_() == null || !this.m_5448_().m_6084_()))
            morale.retarget(this);
        kit.tick();
        // Out of a fight, put the swapped weapon back.
        if (!engaged && kit.out && f_19797_ % 20 == 0) kit.putBack(this);
        // Everything below runs only on ticks divisible by 20.
        t = f_19797_ % 20;
        if (t != 0) return;

        // ---- hands ---------------------------------------------------------------
        if (Hands.isHand(this)) {
            // Hands regain 1 every 200 ticks when hurt and skip every other duty below.
            Hands.tick(this);
            if (this.m_21223_() < this.m_21233_() && f_19797_ % 200 == 0) this.m_5634_(1);
            return;
        }

        // ---- private hire: the employer's leash ---------------------------------------
        if (hirer != null) {
            // Expiry is checked before presence, so an offline hirer's contract still ends at
            // hireUntil.
            ServerPlayer boss = hirerPlayer();
            if (m_9236_().m_46467_() > hireUntil) {
                endContract(boss, "That's the contract done. Heading home. Good luck out there.");
                return;
            }
            // Each pass with the boss offline or in another level adds 1; 1201 passes, 20 ticks
            // apart, is about 24020 ticks.
            if (boss == null || boss.m_9236_() != m_9236_()) {
                if (++hirerAway > 1200) endContract(null, ""); // hirer gone too long: the contract ends
                return;
            }
            hirerAway = 0;
            // A standing below FRIENDLY with the guard's faction ends the contract.
            if (!Reputation.standing(boss, faction()).atLeast(Standing.FRIENDLY)) {
                endContract(boss, "I'm done working for you.");
                return;
            }
            // defend the boss from attackers, else join the boss's fight against hostiles
            LivingEntity protect = boss.m_21188_();
            // Defends the boss when its attacker is alive, isn't this guard or a non-enemy member,
            // and the boss's tick gap since m_21213_ is under 100. Otherwise, with no target of
            // its own, it takes the boss's Enemy from m_21214_ if that is alive and within 24
            // blocks (576 squared).
            if (protect != null && protect.m_6084_() && protect != this
                    && (!(protect instanceof Member mm) || mm.faction().enemyOf(this.faction()))
                    && boss.f_19797_ - boss.m_21213_() < 100) this.m_6710_(protect);
            else if (this.m_5448_() == null && boss.m_21214_() instanceof Enemy ae && ae instanceof LivingEntity le && le.m_6084_()
                    && le.m_20280_(boss) < 24 * 24) this.m_6710_(le);
            // Hired guards always return here, so the war and settlement logic below never applies
            // to them.
            return;
        }

        // ---- campaign duty: an op target is this wartime guard's whole world --------
        if (warOp != 0 && m_9236_() instanceof ServerLevel wl) {
            // When War no longer reports the op as on, the guard calls m_146870_.
            if (warOp > 0 && !War.stillOn(wl.m_7654_(), warOp)) { m_146870_(); return; }
            // Homeward guards (-1) only check the deadline and the nearby-player lookup; they get
            // no pathing here.
            if (warOp < 0) {
                if (m_9236_().m_46467_() > warUntil || m_9236_().m_45930_(this, 48) == null) m_146870_();
                return;
            }
            // Every 60 ticks, a guard with no target that is more than 36 from the op target by
            // m_203193_ paths back to that block's centre at speed 1.0.
            if (this.m_5448_() == null && warTarget != null && f_19797_ % 60 == 0
                    && warTarget.m_203193_(this.m_20182_()) > 36)
                this.m_21573_().m_26519_(warTarget.m_123341_() + 0.5, warTarget.m_123342_(), warTarget.m_123343_() + 0.5, 1.0);
            return;
        }

        // Home duty leashes once: to the station with radius 3, or to the town centre with half
        // the larger span plus 4, minimum 10, so a 40 by 30 town gives 40 / 2 + 4 = 24.
        Settlement s = this.settlement();
        if (s != null && !restricted) {
            restricted = true;
            // Leash to the station, or to the settlement's bounds.
            if (station != null) m_21446_(station, 3);
            else m_21446_(s.center, Math.max(10, Math.max(s.maxX - s.minX, s.maxZ - s.minZ) / 2 + 4));
        }
        // Every 200 ticks a hurt guard heals 2 if the settlement holds more than 5 medicine,
        // otherwise 0.5.
        if (this.m_21223_() < this.m_21233_() && f_19797_ % 200 == 0) this.m_5634_(s != null && s.medicine > 5 ? 2 : 0.5f);
    }

    // ---- npc life ------------------------------------------------------------------------
    @Override public boolean m_6785_(double dist) { return false; }  // never despawn
    @Override protected void m_6668_(DamageSource src) {
        // The Juggernaut drops its gun (no longer marked as issued) and a stack of ammo.
        if (heavy) {
            // The Juggernaut drops a copy of its gun with the issued tag removed.
            ItemStack rig = this.m_21205_().m_41777_();
            if (!rig.m_41619_()) { rig.m_41749_("villages68_issued"); this.m_19983_(rig); }
            ItemStack ammo = Market.ammo("tacz:308", 64);
            if (!ammo.m_41619_()) this.m_19983_(ammo);
            // The main hand is cleared here, and NpcLoot is handed an empty stack for the
            // Juggernaut, so the gun isn't dropped twice; other guards pass their main hand.
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
        if (NpcLoot.on()) NpcLoot.drop(this, heavy ? ItemStack.f_41583_ : this.m_21205_());
    }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12323_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12322_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        kit.putBack(this); // put any swapped weapon back before saving
        super.m_7380_(tag);
        // kit.save writes after super, into the same tag.
        kit.save(tag);
        tag.m_128405_("Variant68", this.variant());
        tag.m_128405_("Faction68", this.f_19804_.m_135370_(FACTION));
        tag.m_128405_("Settlement68", this.settlementId);
        // Optional values are written only when set; loading treats their absence as null, false
        // or 0.
        if (this.station != null) tag.m_128365_("Station68", NbtUtils.m_129224_(this.station));
        if (this.heavy) tag.m_128379_("Heavy68", true);
        tag.m_128405_("Role68", role);
        tag.m_128405_("GearAge68", gearAge);
        tag.m_128350_("Nerve68", morale.nerve);
        if (suppliedUntil > 0) tag.m_128356_("Supplied68", suppliedUntil);
        // War fields are written only when warOp is nonzero; a missing War68 key reads back as 0,
        // home duty.
        if (warOp != 0) {
            tag.m_128405_("War68", warOp); tag.m_128405_("WarRadius68", warRadius); tag.m_128356_("WarUntil68", warUntil);
            if (warTarget != null) tag.m_128365_("WarTarget68", NbtUtils.m_129224_(warTarget));
        }
        if (hirer != null) { tag.m_128362_("Hirer68", hirer); tag.m_128356_("HireUntil68", hireUntil); }
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        kit.load(tag);
        // setVariant wraps the stored value into range again.
        this.setVariant(tag.m_128451_("Variant68"));
        this.f_19804_.m_135381_(FACTION, tag.m_128451_("Faction68"));
        // Missing keys restore -1 for settlement, role and gear age, so they read as unset.
        this.settlementId = tag.m_128441_("Settlement68") ? tag.m_128451_("Settlement68") : -1;
        this.station = tag.m_128441_("Station68") ? NbtUtils.m_129239_(tag.m_128469_("Station68")) : null;
        this.heavy = tag.m_128471_("Heavy68");
        this.role = tag.m_128441_("Role68") ? tag.m_128451_("Role68") : -1;
        this.gearAge = tag.m_128441_("GearAge68") ? tag.m_128451_("GearAge68") : -1;
        // Nerve keeps the constructor's 0.90 when the key is absent.
        if (tag.m_128441_("Nerve68")) morale.nerve = tag.m_128457_("Nerve68");
        if (m_7770_() != null) { // rename old role titles to their current ones
            String n = m_7770_().getString();
            // Only the first matching old prefix is replaced, and the rest of the name is kept.
            for (String[] rn : Arms.Role.OLD) if (n.startsWith(rn[0] + " ")) {
                m_6593_(Component.m_237113_(rn[1] + n.substring(rn[0].length()))); break;
            }
        }
        suppliedUntil = tag.m_128454_("Supplied68");
        warOp = tag.m_128451_("War68"); warRadius = tag.m_128451_("WarRadius68"); warUntil = tag.m_128454_("WarUntil68");
        warTarget = tag.m_128441_("WarTarget68") ? NbtUtils.m_129239_(tag.m_128469_("WarTarget68")) : null;
        // An active op restores its leash at once, with radius at least 12, and sets restricted so
        // the duty pass doesn't leash the guard to the town; homeward guards aren't leashed here.
        if (warOp > 0 && warTarget != null) { restricted = true; m_21446_(warTarget, Math.max(12, warRadius)); }
        // hireUntil is read only together with the hirer.
        if (tag.m_128403_("Hirer68")) { hirer = tag.m_128342_("Hirer68"); hireUntil = tag.m_128454_("HireUntil68"); }
        // Draw state isn't saved, so the first shot after loading draws the gun again.
        this.drawn = false;
    }

    @Override
    public void m_6667_(DamageSource src) {
        super.m_6667_(src);
        // Reporting is server side only and follows the default death handling; homeward guards
        // (-1) report to neither.
        if (this.m_9236_().f_46443_) return;
        // Campaign guards report their death to the war op; home guards to settlement life.
        if (warOp > 0 && m_9236_() instanceof ServerLevel wl) War.fighterDied(wl, warOp, this.m_20148_());
        else if (warOp == 0) Life.memberDied(this, src);
    }

    /** Moves with gun footwork and fires at the current target. */
    static final class ShootGoal extends Goal {
        private final GuardEntity g;
        private int seeTime;
        /**
         * Claims MOVE and LOOK, so lower-priority movement and look goals yield while it runs.
         */
        ShootGoal(GuardEntity g) { this.g = g; this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        /**
         * Runs while the target is alive and hasGun holds.
         */
        @Override public boolean m_8036_() { return g.m_5448_() != null && g.m_5448_().m_6084_() && g.hasGun(); }
        @Override public boolean m_8045_() { return this.m_8036_(); }
        /**
         * Starting resets the sight counter and draws the gun if it isn't drawn yet.
         */
        @Override public void m_8056_() { seeTime = 0; if (TaczBridge.isGun(g.m_21205_()) && !g.drawn) { TaczBridge.draw(g); g.drawn = true; } }
        @Override public void m_8041_() { g.m_21573_().m_26573_(); seeTime = 0; }
        @Override public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity t = g.m_5448_(); if (t == null) return;
            boolean see = g.m_21574_().m_148306_(t);
            // Counts consecutive ticks with line of sight and drops to 0 when sight is lost, which
            // feeds tryFire's 10- or 15-tick wait.
            seeTime = see ? seeTime + 1 : 0;
            double d2 = g.m_20280_(t);
            // Posted guards and the Juggernaut hold their ground while firing.
            if (!Tactics.gunFootwork(g, t, g.footwork, g.station != null || g.heavy, see, 22)) return;
            // Fires only with sight and within 48 blocks (2304 squared), and only when gunFootwork
            // didn't end the tick.
            if (see && d2 < 48 * 48) g.tryFire(t, seeTime);
        }
    }

    static final class HoldStationGoal extends Goal {
        private final GuardEntity g;
        /**
         * Walks a posted, unhired guard with no target back to its station when it is more than
         * 2.5 away by m_203193_, and keeps going until the path is done.
         */
        HoldStationGoal(GuardEntity g) { this.g = g; this.m_7021_(EnumSet.of(Flag.MOVE)); }
        @Override public boolean m_8036_() { return g.station != null && g.hirer == null && g.m_5448_() == null && g.station.m_203193_(g.m_20182_()) > 2.5; }
        /**
         * Heads for the block centre at speed 0.9.
         */
        @Override public void m_8056_() { g.m_21573_().m_26519_(g.station.m_123341_() + 0.5, g.station.m_123342_(), g.station.m_123343_() + 0.5, 0.9); }
        @Override public boolean m_8045_() { return this.m_8036_() && !g.m_21573_().m_26571_(); }
    }

    /** Follows the hirer, teleporting behind them when left far behind. */
    static final class FollowHirerGoal extends Goal {
        private final GuardEntity g;
        private int recalc;
        FollowHirerGoal(GuardEntity g) { this.g = g; this.m_7021_(EnumSet.of(Flag.MOVE)); }
        /**
         * Starts beyond 25 and continues until within 9 (m_20280_, compared as squares elsewhere
         * in the file), a gap that stops the goal from flickering; having a target pauses
         * following.
         */
        @Override public boolean m_8036_() { ServerPlayer b = g.hirerPlayer(); return b != null && g.m_5448_() == null && b.m_9236_() == g.m_9236_() && g.m_20280_(b) > 25; }
        @Override public boolean m_8045_() { ServerPlayer b = g.hirerPlayer(); return b != null && g.m_5448_() == null && b.m_9236_() == g.m_9236_() && g.m_20280_(b) > 9; }
        @Override public void m_8037_() {
            ServerPlayer b = g.hirerPlayer(); if (b == null) return;
            g.m_21563_().m_24960_(b, 10, g.m_8132_());
            // Looking at the boss happens every tick, but path recalculation and the teleport
            // check happen once every 10 ticks.
            if (--recalc > 0) return; recalc = 10;
            // Beyond 32 blocks with the boss on the ground, the guard is placed 2 blocks behind
            // the boss's facing at the boss's height, and its path is stopped.
            if (g.m_20280_(b) > 32 * 32 && b.m_20096_()) { // too far behind — blink to the heels
                Vec3 behind = b.m_20182_().m_82546_(b.m_20154_().m_82542_(2, 0, 2));
                g.m_6021_(behind.f_82479_, b.m_20186_(), behind.f_82481_); g.m_21573_().m_26573_(); return;
            }
            // Otherwise paths to the boss at speed 1.15.
            g.m_21573_().m_5624_(b, 1.15);
        }
        /**
         * Stopping clears the path so the guard doesn't keep walking after the goal ends.
         */
        @Override public void m_8041_() { g.m_21573_().m_26573_(); }
    }
}
