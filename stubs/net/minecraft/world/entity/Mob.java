// Stand-in for Minecraft's Mob: goals and targets kept in their selectors but never run, a target, equipment drop chances; no AI.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    /** lookControl */
    protected LookControl f_21365_;
    /** moveControl */
    protected MoveControl f_21342_;
    /** navigation */
    protected PathNavigation f_21344_;
    /** xpReward */
    protected int f_21364_;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean persistenceRequired;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21365_ = new LookControl(this);
        f_21342_ = new MoveControl(this);
        f_21344_ = m_6037_(level);
        sensing = new Sensing(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() { return new AttributeSupplier.Builder(); }

    /** registerGoals */
    protected void m_8099_() {}

    /** createNavigation */
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    /** getNavigation */
    public PathNavigation m_21573_() { return f_21344_; }

    /** getLookControl */
    public LookControl m_21563_() { return f_21365_; }

    /** getMoveControl */
    public MoveControl m_21566_() { return f_21342_; }

    /** getSensing */
    public Sensing m_21574_() { return sensing; }

    /** getMaxHeadXRot */
    public int m_8132_() { return 40; }

    /** isSunBurnTick: by day, on the server, dry and under open sky */
    protected boolean m_21527_() {
        Level l = m_9236_();
        // No brightness test and no random roll are made here, so this is true on every such tick.
        // Minecraft also requires enough light and passes only a random share of ticks, and counts
        // rain and powder snow as well as water.
        return l.m_46461_() && !l.f_46443_ && !m_20070_() && l.m_45527_(BlockPos.m_274446_(m_146892_()));
    }

    /** doHurtTarget: the mob's attack damage, as a mob attack */
    @Override
    public boolean m_7327_(Entity target) {
        // The target simply takes the attack-damage attribute here. Minecraft also adds
        // enchantment damage, attack knockback and fire aspect, and records the last hurt mob.
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_));
    }

    /** getTarget */
    public LivingEntity m_5448_() { return target; }

    /** setTarget */
    public void m_6710_(LivingEntity target) { this.target = target; }

    /** setPathfindingMalus */
    public void m_21441_(BlockPathTypes type, float malus) {}

    /**
     * An unset slot counts as 1 here, and any chance above 0 drops the item for certain. In
     * Minecraft equipment chances default to a small value and each drop is a random roll against
     * the chance.
     */
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** The chance set for a slot; the stand-in drops a dying mob's equipment in every slot whose chance is above 0 (1 until set). */
    float dropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 1f); }

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }

    /** isPersistenceRequired */
    public boolean m_21532_() { return persistenceRequired; }

    /** removeWhenFarAway */
    public boolean m_6785_(double distance) { return true; }

    /** isAggressive */
    public boolean m_5912_() { return false; }

    /** setCanPickUpLoot */
    public void m_21553_(boolean v) {}

    /** isLeftHanded */
    public boolean m_21526_() { return false; }

    /** isLeashed */
    public boolean m_21523_() { return leashHolder != null; }

    /** setLeashedTo */
    public void m_21463_(Entity holder, boolean broadcast) { leashHolder = holder; }

    /** canBeLeashed */
    public boolean m_6573_(Player player) { return !m_21523_(); }

    /** restrictTo */
    public void m_21446_(BlockPos center, int radius) {}

    /** checkSpawnRules */
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) { return true; }

    /** checkSpawnObstruction */
    public boolean m_6914_(LevelReader level) { return true; }

    /** finalizeSpawn */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) { return data; }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6071_(player, hand); }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** getAmbientSound */
    protected SoundEvent m_7515_() { return null; }

    /** getAmbientSoundInterval */
    public int m_8100_() { return 80; }
}
