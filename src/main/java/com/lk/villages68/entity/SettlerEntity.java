/*
 * A villager-based settlement NPC that keeps its profession, variant, faction and pose in synched
 * data, and its settlement id, trade cache, daily stock and weapon in plain fields. The weapon is
 * chosen lazily from the settlement's age and armoury. The `kit`, `morale` and `gunner` objects
 * carry fight state that the goals and the server tick in `m_8107_` drive on fixed tick intervals.
 * Players who click the settler reach a conversation only when the settler is a hand, or when its
 * faction is not hostile and their standing is at least neutral. Saving puts the kit back first,
 * so the stored weapon is the primary one, and loading rebuilds the `armed` flag from whatever is
 * in the main hand.
 */
package com.lk.villages68.entity;

import com.lk.villages68.Age;
import com.lk.villages68.Hands;
import com.lk.villages68.Hostility;
import com.lk.villages68.Life;
import com.lk.villages68.NpcFaction;
import com.lk.villages68.NpcLoot;
import com.lk.villages68.Reputation;
import com.lk.villages68.Settlement;
import com.lk.villages68.Standing;
import com.lk.villages68.Talk;
import com.lk.villages68.money.Market;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Joins the villager base to the package's `Member` and `Tactics.Fighter` contracts, so the same
 * object serves as trader, settlement member and combatant.
 */
public class SettlerEntity extends AbstractVillager implements Member, Tactics.Fighter {

    /**
     * Four integer entries in the synched data; `setPose` and the profession and faction setters
     * write these, so their values are kept in the entity's synched data rather than in plain
     * fields.
     */
    private static final EntityDataAccessor<Integer> PROFESSION =
            SynchedEntityData.m_135353_(SettlerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(SettlerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FACTION =
            SynchedEntityData.m_135353_(SettlerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> POSE =
            SynchedEntityData.m_135353_(SettlerEntity.class, EntityDataSerializers.f_135028_);

    /**
     * `setVariant` wraps any input with `floorMod` against this count, so the stored variant stays
     * in 0..2; for example, -1 becomes 2 and 5 becomes 2.
     */
    public static final int VARIANTS = 3;

    /**
     * -1 means no settlement; loading also falls back to -1 when the tag is absent.
     */
    private int settlementId = -1;
    /**
     * Cached trade offers; null forces `offers()` to rebuild them, and `setProfession` clears the
     * cache for that reason.
     */
    @Nullable private List<Market.Offer> stall;
    private CompoundTag stock = new CompoundTag();
    /**
     * Starts at -1 so the first `stock()` call always resets, because a non-negative game time
     * never yields day -1.
     */
    private long restockDay = -1;
    /**
     * Set once the home restriction has been applied; `setSettlementId` clears it so the new
     * settlement's bounds are applied on the next 40-tick pass.
     */
    private boolean restricted;
    private String first = "";
    private String status = "";
    /**
     * The primary weapon is kept here even while the hand is empty; `armed` records whether it is
     * actually in the main hand.
     */
    private ItemStack weapon = ItemStack.f_41583_;
    private boolean armed;
    /**
     * Ticks without a live target while armed, counted in steps of 10; past 160 the settler
     * disarms.
     */
    private int calm;
    private final Gunner gunner = new Gunner(this);
    /**
     * A negative nerve marks morale as not yet rolled; `morale()` rolls it once from the
     * profession.
     */
    private final Tactics.Morale morale = new Tactics.Morale(-1);
    private final Tactics.Kit kit = new Tactics.Kit();
    /**
     * Ensures the sidearm check in `kit()` runs at most once per entity instance.
     */
    private boolean kitChecked;
    final Tactics.Footwork footwork = new Tactics.Footwork();
    /**
     * The settlement age that the current weapon was chosen for; a mismatch lets `weapon()` pick a
     * new one while unarmed.
     */
    private int weaponAge = -1;

    public SettlerEntity(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
        if (m_21573_() instanceof GroundPathNavigation nav) nav.m_26477_(true);
        m_21553_(false);
        Tactics.careful(this);
        // Replaces the default move control with the tactics one, which the fight goals rely on.
        this.f_21342_ = new Tactics.FightMoveControl(this);
    }

    public static AttributeSupplier.Builder attributes() {
        // Starts from the villager base attributes and overrides five of them.
        return AbstractVillager.m_21552_()
                .m_22268_(Attributes.f_22276_, 24.0)
                .m_22268_(Attributes.f_22279_, 0.5)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PROFESSION, 0);
        this.f_19804_.m_135372_(VARIANT, 0);
        // The faction defaults to `DRIFTERS` until `setFaction` or loading sets another.
        this.f_19804_.m_135372_(FACTION, NpcFaction.DRIFTERS.ordinal());
        this.f_19804_.m_135372_(POSE, 0);
    }

    @Override
    protected void m_8099_() {
        // Lower priority numbers win when goals compete for the same flags, so float and dodge (0)
        // outrank defending and fighting (2), which outrank hands, trading and doors (3), and then
        // sleep, work and wandering.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(0, new Tactics.DodgeGoal(this));
        this.f_21345_.m_25352_(3, new Hands.HandGoal(this));
        this.f_21345_.m_25352_(3, new SettlerLife.NoticeGoal(this));
        this.f_21345_.m_25352_(2, new SettlerLife.DefendGoal(this));
        this.f_21345_.m_25352_(2, new Tactics.FightGoal(this));
        this.f_21345_.m_25352_(3, new TradeWithPlayerGoal(this));
        this.f_21345_.m_25352_(3, new LookAtTradingPlayerGoal(this));
        this.f_21345_.m_25352_(3, new OpenDoorGoal(this, true));
        this.f_21345_.m_25352_(4, new SettlerLife.SleepGoal(this));
        this.f_21345_.m_25352_(4, new MoveTowardsRestrictionGoal(this, 0.5));
        this.f_21345_.m_25352_(5, new SettlerLife.WorkGoal(this));
        this.f_21345_.m_25352_(5, new DrinkAtWellGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.4));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        // Being hurt alerts others only if they are settlers of the same settlement id and
        // faction; guards and other settlers are skipped by the overridden alert hook.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, SettlerEntity.class, GuardEntity.class) {
            @Override protected void m_5766_(Mob other, LivingEntity target) {
                if (other instanceof SettlerEntity o && o.settlementId() == SettlerEntity.this.settlementId &&
                        o.faction() == SettlerEntity.this.faction()) super.m_5766_(other, target);
            }
        }.m_26044_());
        // Targets within 16 blocks (squared distance under 256): monsters other than endermen and
        // zombified piglins, with creepers included only when this settler holds a gun, plus any
        // `Member` whose faction is an enemy of this one.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> e.m_6084_() && m_20280_(e) < 16 * 16 && ((e instanceof Monster && !(e instanceof EnderMan)
                && !(e instanceof ZombifiedPiglin) && !(e instanceof Creeper && !hasGun())) ||
                (e instanceof Member m && m.faction().enemyOf(faction())))));
        // Players within 12 blocks become targets only when the settler has a settlement and
        // `Hostility.shouldShoot` says so for that player.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                e -> m_20280_(e) < 12 * 12 && e instanceof Player p && settlement() != null
                        && Hostility.shouldShoot(settlement(), p)));
    }


    /**
     * While the kit is out, the hand item (the sidearm) is returned. Otherwise an empty `weapon`
     * adopts the hand item. On the server after tick 1, a new weapon is picked when `weapon` is
     * empty, or when the settlement age differs from `weaponAge` and the settler is unarmed. For
     * example, if the age goes from 1 to 2 while the settler is idle, the weapon is re-picked;
     * while armed, the old one is kept. Without a settlement, `age` equals `weaponAge`, so only an
     * empty weapon triggers a pick, using `FEUDAL` and armoury 0.
     */
    @Override public ItemStack weapon() {
        if (kit.out) return m_21205_();
        if (weapon.m_41619_() && !m_21205_().m_41619_()) weapon = m_21205_();
        if (!m_9236_().f_46443_ && this.f_19797_ > 1) {
            Settlement s = settlement();
            int age = s == null ? weaponAge : s.age;
            if (weapon.m_41619_() || age != weaponAge && !armed) {
                Age a = s == null ? Age.FEUDAL : s.age();
                weapon = Arms.settlerWeapon(profession(), a, s == null ? 0 : s.armoury, this.f_19796_);
                if (weapon.m_41619_()) weapon = new ItemStack(Items.f_42428_);
                weaponAge = age;
            }
        }
        return weapon;
    }

    @Override public Mob self() { return this; }

    /**
     * Runs once, on the server after tick 5: a settler whose primary weapon is ranged and who has
     * no sidearm gets one from an armoury one level lower, floored at 0. `kitChecked` is set
     * before the check, so a failed or skipped attempt is not retried.
     */
    @Override public Tactics.Kit kit() {
        if (!kitChecked && !m_9236_().f_46443_) {
            if (this.f_19797_ > 5) {
                kitChecked = true;
                if (kit.sidearm.m_41619_() && Arms.ranged(Arms.kind(weapon()))) {
                    Settlement s = settlement();
                    kit.sidearm = Arms.sidearm(s == null || s.age < 0 ? Age.FEUDAL : s.age(),
                            s == null ? 0 : Math.max(0, s.armoury - 1), this.f_19796_);
                }
            }
        }
        return kit;
    }

    @Override public double pace() { return 0.6; }

    /**
     * Nerve is rolled on first use as a base plus a random fraction, for example 0.5 to 0.75 for
     * gunsmiths, 0.2 to 0.4 for medics and 0.25 to 0.55 by default. It is saved as `Nerve68`, so
     * it survives reloads.
     */
    @Override public Tactics.Morale morale() {
        if (morale.nerve < 0) {
            morale.nerve = switch (profession()) {
                case GUNSMITH -> 0.5f + this.f_19796_.m_188501_() * 0.25f;
                case MECHANIC -> 0.4f + this.f_19796_.m_188501_() * 0.25f;
                case FARMER -> 0.35f + this.f_19796_.m_188501_() * 0.25f;
                case MEDIC -> 0.2f + this.f_19796_.m_188501_() * 0.2f;
                case TRADER -> 0.2f + this.f_19796_.m_188501_() * 0.25f;
                default -> 0.25f + this.f_19796_.m_188501_() * 0.3f;
            };
        }
        return morale;
    }

    @Override public boolean guard() { return false; }

    @Override
    public void setPose(int pose) {
        if (this.f_19804_.m_135370_(POSE) != pose)
            this.f_19804_.m_135381_(POSE, pose);
    }

    public int pose() { return this.f_19804_.m_135370_(POSE); }

    /**
     * Accuracy depends on faction and settlement age, with `FEUDAL` used when there is no
     * settlement.
     */
    @Override public float inaccuracy() {
        Settlement s = settlement();
        return Arms.inaccuracy(false, faction(), s == null
                ? Age.FEUDAL : s.age());
    }

    public boolean hasGun() { return TaczBridge.isGun(weapon()); }

    Gunner gunner() { return gunner; }

    /**
     * Profession-based spread: gunsmiths are tightest at 1.4, farmers 1.8, everyone else 2.2.
     */
    float spread() {
        return switch (profession()) {
            case GUNSMITH -> 1.4f;
            case FARMER -> 1.8f;
            default -> 2.2f;
        };
    }

    /**
     * Members count as friends unless their faction is an enemy. Players are friends unless this
     * settler's settlement says to shoot them, so any player is a friend to a settler without a
     * settlement. All other entities are not friends.
     */
    @Override public boolean friend(net.minecraft.world.entity.Entity e) {
        if (e instanceof Member m) return !m.faction().enemyOf(faction());
        return e instanceof Player p && !(settlement() != null && Hostility.shouldShoot(settlement(), p));
    }

    /**
     * Resets `calm` even when already armed, so each call restarts the disarm countdown. A
     * sleeping settler wakes before the weapon goes into the main hand, and the gunner starts
     * undrawn.
     */
    @Override public void arm() {
        calm = 0;
        if (armed) return;
        armed = true;
        if (m_5803_()) m_5796_();
        m_8061_(EquipmentSlot.MAINHAND, weapon());
        gunner.drawn = false;
    }

    public ItemStack giveWeapon(ItemStack w) {
        // The kit is put back first, so the previous weapon returned as a copy is the primary one
        // and never a drawn sidearm.
        kit.putBack(this);
        // Read after the kit is put back, and copied so that later changes to the returned stack
        // do not affect this settler.
        ItemStack old = weapon().m_41777_();
        weapon = w;
        // The new weapon goes into the hand only if the settler is already armed; otherwise
        // `arm()` places it later.
        if (armed) m_8061_(EquipmentSlot.MAINHAND, w);
        m_21409_(EquipmentSlot.MAINHAND, 0);
        return old;
    }

    /**
     * The kit goes back first so the hand holds the primary weapon; any hand item then becomes
     * `weapon` before the hand is emptied.
     */
    private void disarm() {
        kit.putBack(this);
        armed = false;
        weapon = m_21205_().m_41619_() ? weapon : m_21205_();
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    /**
     * After the damage is applied on the server, an attack by a non-friendly living entity other
     * than itself calls for help. Guards of the same settlement within 28 blocks that have no
     * target take the attacker as their target. Player attackers are excluded here and left to the
     * hostility-based targeting.
     */
    @Override public boolean m_6469_(DamageSource src, float amount) {
        boolean hit = super.m_6469_(src, amount);
        if (hit && !m_9236_().f_46443_ && src.m_7639_() instanceof LivingEntity by
                && !friend(by) && by != this) {
            Settlement s = settlement();
            if (s != null && !(by instanceof Player)) {
                for (GuardEntity g : m_9236_().m_6443_(GuardEntity.class,
                        m_20191_().m_82400_(28), g -> g.settlementId() == settlementId && g.m_5448_() == null))
                    g.m_6710_(by);
            }
        }
        return hit;
    }

    /**
     * The death drops in this method come only from `NpcLoot`, and only when it is enabled.
     */
    @Override protected void m_6668_(DamageSource src) {
        if (NpcLoot.on()) NpcLoot.drop(this);
    }

    public Profession profession() {
        return Profession.of(this.f_19804_.m_135370_(PROFESSION));
    }

    public void setProfession(Profession p) {
        // Clearing `stall` makes the next `offers()` call build offers for the new profession.
        this.f_19804_.m_135381_(PROFESSION, p.ordinal());
        this.stall = null;
    }

    public int variant() { return this.f_19804_.m_135370_(VARIANT); }
    public void setVariant(int v) { this.f_19804_.m_135381_(VARIANT, Math.floorMod(v, VARIANTS)); }

    @Override public NpcFaction faction() {
        return NpcFaction.of(this.f_19804_.m_135370_(FACTION));
    }

    @Override public void setFaction(NpcFaction f) { this.f_19804_.m_135381_(FACTION, f.ordinal()); }

    @Override public int settlementId() { return settlementId; }

    @Override
    public void setSettlementId(int id) {
        // A new settlement id clears `restricted` so the home area is recomputed.
        this.settlementId = id;
        this.restricted = false;
    }

    /**
     * The display name is the profession title and first name, with a red "(status)" suffix when
     * the status is non-empty.
     */
    public void name(String first) { this.first = first; refreshName(); }

    public void status(String status) {
        // Returns early for an unchanged status, so repeated calls do not rebuild the name.
        if (status.equals(this.status)) return;
        this.status = status;
        refreshName();
    }

    private void refreshName() {
        MutableComponent c = Component.m_237113_(profession().title + " " + first);
        if (!status.isEmpty()) c.m_7220_(Component.m_237113_(" (" + status + ")").m_130940_(ChatFormatting.RED));
        m_6593_(c);
    }

    /**
     * Members of a faction that is not an enemy count as allied; everything else falls back to the
     * villager rule.
     */
    @Override public boolean m_7307_(net.minecraft.world.entity.Entity e) {
        if (e instanceof Member m) return !m.faction().enemyOf(faction());
        return super.m_7307_(e);
    }

    @Override protected void m_7604_() { }

    /**
     * Starts at -2 so the first `offers()` call builds, even for a settler without a settlement
     * (age -1).
     */
    private int stallAge = -2;

    /**
     * Offers are rebuilt when the cache is empty or the settlement age has changed; for example, a
     * settlement advancing from age 0 to 1 gives a new stall on the next call.
     */
    public List<Market.Offer> offers() {
        Settlement s = settlement();
        int age = s == null ? -1 : s.age;
        if (stall == null || stallAge != age) {
            stall = Market.offers(this);
            stallAge = age;
        }
        return stall;
    }

    public net.minecraft.nbt.CompoundTag stock() {
        // One day is 24000 game ticks; for example, time 50000 is day 2. A new day replaces the
        // stock with an empty tag. Because `Restock68` is saved, a reload on the same day keeps
        // the stock.
        long day = m_9236_().m_46467_() / 24000L;
        if (day != restockDay) {
            restockDay = day;
            stock = new net.minecraft.nbt.CompoundTag();
        }
        return stock;
    }


    @Override public net.minecraft.world.InteractionResult m_6071_(Player player, net.minecraft.world.InteractionHand hand) {
        // Dead or baby settlers use the base handling, and a held orders item passes on both
        // sides. The client reports success without acting, and only the server main hand goes on
        // to talk or refuse.
        if (!m_6084_() || m_6162_()) return super.m_6071_(player, hand);
        if (Hands.isOrders(player.m_21205_())) return net.minecraft.world.InteractionResult.PASS;
        if (m_9236_().f_46443_) return net.minecraft.world.InteractionResult.m_19078_(true);
        if (!(player instanceof ServerPlayer sp) || hand != net.minecraft.world.InteractionHand.MAIN_HAND)
            return net.minecraft.world.InteractionResult.PASS;
        if (Hands.isOrders(player.m_21205_())) return net.minecraft.world.InteractionResult.PASS;
        // Hands always get a conversation, whatever their faction or standing.
        if (Hands.isHand(this)) {
            this.m_21563_().m_148051_(player);
            Talk.open(sp, this);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // Other settlers talk only if their faction is not hostile and the player's standing is at
        // least neutral. Otherwise they refuse, in harsher words for a hostile standing.
        Standing st = Reputation.standing(sp, faction());
        if (!faction().hostile() && st.atLeast(Standing.NEUTRAL)) {
            this.m_21563_().m_148051_(player);
            Talk.open(sp, this);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        say(sp, st == Standing.HOSTILE ? "Get away from me!" : "I've got nothing for you. Move along.");
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    /**
     * Sends "<Name> line" to one player, with the name in the faction colour and the line in
     * white.
     */
    public void say(ServerPlayer p, String line) {
        p.m_213846_(Component.m_237113_("<" + m_7755_().getString() + "> ")
                .m_130940_(faction().color)
                .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE)));
    }

    @Override protected void m_8058_(MerchantOffer offer) {
    }

    @Override public boolean m_7826_() { return false; }

    @Nullable
    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob other) { return null; }

    @Override public boolean m_35506_() { return false; }

    @Override public boolean m_6785_(double distance) { return false; }

    @Override public boolean m_6573_(Player player) { return false; }

    @Override protected net.minecraft.sounds.SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource src) {
        return net.minecraft.sounds.SoundEvents.f_12323_; }
    @Override protected net.minecraft.sounds.SoundEvent m_5592_() { return net.minecraft.sounds.SoundEvents.f_12322_; }
    @Nullable @Override protected net.minecraft.sounds.SoundEvent m_7515_() { return null; }
    @Override public net.minecraft.sounds.SoundEvent m_7596_() { return net.minecraft.sounds.SoundEvents.f_12508_; }
    @Override protected net.minecraft.sounds.SoundEvent m_6068_(boolean ok) {
        return ok ? net.minecraft.sounds.SoundEvents.f_12490_.m_203334_() : net.minecraft.sounds.SoundEvents.f_12507_; }

    /**
     * The settler occasionally walks to the nearest settlement well and lingers there, claiming
     * both movement and look control while it runs.
     */
    static final class DrinkAtWellGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final SettlerEntity e;
        private net.minecraft.core.BlockPos well;
        private int time;

        DrinkAtWellGoal(SettlerEntity e) {
            this.e = e;
            this.m_7021_(java.util.EnumSet.of(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE, net.minecraft.world.entity.ai.goal.Goal.Flag.LOOK));
        }

        @Override public boolean m_8036_() {
            // Never starts while `m_35306_` is true, and otherwise starts only on a 1-in-900 roll
            // per check.
            if (e.m_35306_() || e.m_217043_().m_188503_(900) != 0) return false;
            Settlement s = e.settlement();
            if (s == null || s.wells.isEmpty()) return false;
            // Only wells within 48 blocks (squared distance 2304) are considered; the nearest one
            // wins.
            net.minecraft.core.BlockPos best = null; double bd = 48.0 * 48.0;
            for (net.minecraft.core.BlockPos w : s.wells) {
                double d = w.m_123331_(e.m_20183_());
                if (d < bd) { bd = d; best = w; }
            }
            well = best;
            return well != null;
        }

        @Override public void m_8056_() {
            time = 0;
            // Paths to the block centre one above the well position.
            e.m_21573_().m_26519_(well.m_123341_() + 0.5, well.m_123342_() + 1, well.m_123343_() + 0.5, 0.5);
        }

        /**
         * Ends after 200 ticks even if the well is never reached.
         */
        @Override public boolean m_8045_() { return well != null && time < 200 && !e.m_35306_(); }

        @Override public void m_8037_() {
            time++;
            e.m_21563_().m_24946_(well.m_123341_() + 0.5, well.m_123342_() + 0.5, well.m_123343_() + 0.5);
            // Within 3.2 blocks the settler stops moving and plays a sound every 20 ticks. Once
            // `time` passes 60 it jumps to 200, which ends the goal; a settler arriving at tick 40
            // therefore lingers until tick 61.
            if (e.m_20275_(well.m_123341_() + 0.5, well.m_123342_() + 1, well.m_123343_() + 0.5) < 3.2 * 3.2) {
                e.m_21573_().m_26573_();
                if (time % 20 == 0) e.m_5496_(net.minecraft.sounds.SoundEvents.f_11911_, 0.5F, 1.0F);
                if (time > 60) time = 200;
            }
        }
    }

    @Override public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) return;
        // Morale watches every fourth tick. While fighting, a missing or dead target triggers a
        // retarget on odd ticks.
        if (this.f_19797_ % 4 == 2) morale().watch(this);
        boolean fighting = m_5448_() != null || morale().mode != Tactics.Mode.CALM;
        if (fighting && this.f_19797_ % 2 == 1 && (m_5448_() == null || !m_5448_().m_6084_())) morale().retarget(this);
        if (this.f_19797_ % (fighting ? 6 : 20) == 7) morale().think(this);
        // Every 10 ticks, a live target resets `calm`. Otherwise an armed settler adds 10, and
        // disarms on the 17th idle check, when `calm` reaches 170. A sleeper wakes when it is not
        // night or it has a target, and its bed is freed from `SettlerLife.BEDS`.
        if (this.f_19797_ % 10 == 0) {
            if (m_5448_() != null && m_5448_().m_6084_()) calm = 0;
            else if (armed && (calm += 10) > 160) disarm();
            if (m_5803_() && (!SettlerLife.night(this) || m_5448_() != null)) {
                net.minecraft.core.BlockPos b = m_21257_().orElse(null);
                m_5796_();
                if (b != null) SettlerLife.BEDS.remove(b);
            }
        }
        if (this.f_19797_ % 20 == 0) Hands.tick(this);
        // Everything below runs only every 40 ticks.
        if (this.f_19797_ % 40 != 0) return;
        Settlement s = settlement();
        if (s != null && !restricted) {
            restricted = true;
            // The radius is half the larger settlement span minus 2, at least 8; for example,
            // bounds 40 by 20 give 18.
            int r = Math.max(8, Math.max(s.maxX - s.minX, s.maxZ - s.minZ) / 2 - 2);
            m_21446_(s.center, r);
        }
        // Because 200 is a multiple of 40, healing happens every 200 ticks: 2 health with more
        // than 5 medicine, otherwise 0.5.
        if (m_21223_() < m_21233_() && this.f_19797_ % 200 == 0) {
            boolean medical = s != null && s.medicine > 5;
            m_5634_(medical ? 2.0f : 0.5f);
        }
    }

    @Override public void m_7380_(CompoundTag t) {
        // The kit is put back before saving so the saved main hand and weapon are the primary
        // ones.
        kit.putBack(this);
        super.m_7380_(t);
        kit.save(t);
        t.m_128405_("Profession68", this.f_19804_.m_135370_(PROFESSION));
        t.m_128405_("Variant68", variant());
        t.m_128405_("Faction68", this.f_19804_.m_135370_(FACTION));
        t.m_128405_("Settlement68", settlementId);
        t.m_128356_("Restock68", restockDay);
        t.m_128359_("First68", first);
        t.m_128365_("Stock68", stock);
        if (!weapon.m_41619_()) t.m_128365_("Weapon68", weapon.m_41739_(new CompoundTag()));
        t.m_128405_("WeaponAge68", weaponAge);
        t.m_128350_("Nerve68", morale.nerve);
    }

    @Override public void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        kit.load(t);
        this.f_19804_.m_135381_(PROFESSION, t.m_128451_("Profession68"));
        setVariant(t.m_128451_("Variant68"));
        this.f_19804_.m_135381_(FACTION, t.m_128451_("Faction68"));
        // A missing settlement tag restores -1 rather than the default 0.
        this.settlementId = t.m_128441_("Settlement68") ? t.m_128451_("Settlement68") : -1;
        this.restockDay = t.m_128454_("Restock68");
        this.first = t.m_128461_("First68");
        // An empty first name is rebuilt from the last word of the custom name; for example,
        // "Trader Bo" gives "Bo".
        if (this.first.isEmpty() && m_7770_() != null) {
            String n = m_7770_().getString();
            int sp = n.lastIndexOf(' ');
            this.first = sp >= 0 ? n.substring(sp + 1) : n;
        }
        this.stock = t.m_128469_("Stock68");
        this.weapon = t.m_128441_("Weapon68")
                ? ItemStack.m_41712_(t.m_128469_("Weapon68")) : ItemStack.f_41583_;
        // A missing tag gives -2, which lets an unarmed settler re-pick its weapon for the current
        // settlement age.
        this.weaponAge = t.m_128441_("WeaponAge68") ? t.m_128451_("WeaponAge68") : -2;
        if (t.m_128441_("Nerve68")) morale.nerve = t.m_128457_("Nerve68");
        // `armed` follows the loaded hand item; a held item also becomes the primary weapon.
        this.armed = !m_21205_().m_41619_();
        if (armed) weapon = m_21205_();
    }

    @Override public void m_6667_(DamageSource src) {
        super.m_6667_(src);
        // On the server, the death is reported to the settlement life tracking after the base
        // death handling.
        if (!m_9236_().f_46443_) Life.memberDied(this, src);
    }
}
