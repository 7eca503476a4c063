// Stand-in for Minecraft's LivingEntity: health, effects, attributes, equipment, hands and item use; hurt posts Forge's events.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    /** hurtTime */
    public int f_20916_;
    /** deathTime */
    public int f_20919_;
    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO */
    public float f_20884_;
    /** yHeadRot */
    public float f_20885_;
    /** yHeadRotO */
    public float f_20886_;
    /** zza */
    public float f_20902_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> attributes = new java.util.HashMap<>();
    private float health, speed;
    protected boolean dead;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int arrowCount;
    private int lastHurtByMobTimestamp;
    private InteractionHand usedHand;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        supplier = DefaultAttributes.m_22297_(type);
        health = m_21233_();
    }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.computeIfAbsent(attribute, supplier::instance); }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }

    /** getHealth */
    public float m_21223_() { return health; }

    /** setHealth */
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, m_21233_())); }

    /** getMaxHealth */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    /** heal: Forge's LivingHealEvent may change the amount or cancel it. */
    public void m_5634_(float amount) {
        var event = new net.minecraftforge.event.entity.living.LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getAmount() > 0 && m_21223_() > 0) m_21153_(m_21223_() + event.getAmount());
    }

    /** getAbsorptionAmount */
    public float m_6103_() { return 0; }

    /** getArmorValue */
    public int m_21230_() { return (int) m_21133_(Attributes.f_22284_); }

    /** isDeadOrDying */
    public boolean m_21224_() { return m_21223_() <= 0; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0; }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    @Override
    public boolean m_6094_() { return m_6084_(); }

    /** hurt: Forge's attack, hurt and damage events, then the health falls; death at none left. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage reaches health at exactly the amount the Forge events leave. Minecraft's hurt
        // also applies armour, enchantment, effect and absorption reduction, a shield block, a
        // post-hit invulnerability window, knockback and a totem check before death. None of these
        // exist here.
        if (m_9236_().f_46443_ || m_21224_() || dead) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
            attacker.lastHurtMob = this;
        }
        f_20916_ = 10;
        if (damage.getAmount() > 0) m_21153_(m_21223_() - damage.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die: Forge's death event may keep it alive. */
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        if (!m_9236_().f_46443_) m_6668_(source);
    }

    @Override
    public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    /** getLastHurtByMob */
    public LivingEntity m_21188_() { return lastHurtByMob; }

    /** setLastHurtByMob */
    public void m_6703_(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }

    /** getLastHurtMob */
    public LivingEntity m_21214_() { return lastHurtMob; }

    /** getArrowCount */
    public int m_21234_() { return arrowCount; }

    /** setArrowCount */
    public void m_21317_(int count) { arrowCount = count; }

    /** getLastHurtByMobTimestamp */
    public int m_21213_() { return lastHurtByMobTimestamp; }

    /** knockback */
    public void m_147240_(double strength, double x, double z) {
        Vec3 push = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        // Knockback resistance is ignored and no Forge LivingKnockBackEvent is posted here.
        // Minecraft scales the strength by the resistance, skips a push that falls to zero and
        // lets that event change or cancel it.
        m_20334_(m_20184_().f_82479_ / 2 - push.f_82479_, m_20096_() ? Math.min(0.4, m_20184_().f_82480_ / 2 + strength) : m_20184_().f_82480_, m_20184_().f_82481_ / 2 - push.f_82481_);
    }

    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }

    /** addEffect: Forge asks whether the effect may apply first, and a DENY refuses it. */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        MobEffectEvent.Applicable check = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(check);
        if (check.getResult() == Event.Result.DENY) return false;
        MobEffectInstance old = effects.get(instance.m_19544_());
        // A new instance replaces the old one outright unless the old one has a higher amplifier,
        // and no MobEffectEvent.Added is posted. Minecraft instead merges the new instance into
        // the old one, for example by taking a longer duration at the same amplifier, and posts
        // that event.
        if (old != null && old.m_19564_() > instance.m_19564_()) return false;
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }

    /** getArmorSlots: feet to head, a live view that writes through to the slots */
    @Override
    public Iterable<ItemStack> m_6168_() {
        EquipmentSlot[] slots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        return new java.util.AbstractList<ItemStack>() {
            @Override
            public ItemStack get(int i) { return m_6844_(slots[i]); }

            @Override
            public ItemStack set(int i, ItemStack stack) {
                ItemStack old = get(i);
                m_8061_(slots[i], stack);
                return old;
            }

            @Override
            public int size() { return slots.length; }
        };
    }

    /** getEquipmentSlotForItem */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        // Only armour items and shields get their own slot here. Minecraft also sends other
        // wearable items, such as elytra or mob heads, to the slot they equip into.
        if (stack.m_41720_() instanceof ArmorItem armor) return armor.m_40402_();
        return stack.m_41720_() instanceof net.minecraft.world.item.ShieldItem ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    /** getOffhandItem */
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    /** getMainArm */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    /** swing */
    public void m_6674_(InteractionHand hand) {}

    /** swing */
    public void m_21011_(InteractionHand hand, boolean broadcast) { m_6674_(hand); }

    /** broadcastBreakEvent */
    public void m_21166_(EquipmentSlot slot) {}

    /** broadcastBreakEvent */
    public void m_21190_(InteractionHand hand) {}

    /** getSpeed */
    public float m_6113_() { return speed; }

    /** setSpeed */
    public void m_7910_(float speed) { this.speed = speed; }

    /** getAttackAnim */
    public float m_21324_(float partialTick) { return 0; }

    /** startUsingItem: Forge's use-item Start may cancel it; the use lasts its duration. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        var start = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(start)) return;
        usedHand = hand;
        useItem = stack;
        useItemRemaining = start.getDuration();
    }

    /** isUsingItem */
    public boolean m_6117_() { return !useItem.m_41619_(); }

    /** getUsedItemHand */
    public InteractionHand m_7655_() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }

    /** getUseItem */
    public ItemStack m_21211_() { return useItem; }

    /** getTicksUsingItem */
    public int m_21252_() { return m_6117_() ? useItem.m_41779_() - useItemRemaining : 0; }

    /** releaseUsingItem: Forge's use-item Stop, cancelled, skips the item's releaseUsing. */
    public void m_5810_() {
        if (!useItem.m_41619_() && !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining)))
            useItem.m_41674_(m_9236_(), this, useItemRemaining);
        clearUse();
    }

    private void clearUse() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    /** isSleeping */
    public boolean m_5803_() { return sleepingPos != null; }

    /** getSleepingPos */
    public java.util.Optional<BlockPos> m_21257_() { return java.util.Optional.ofNullable(sleepingPos); }

    /** startSleeping */
    public void m_5802_(BlockPos pos) { sleepingPos = pos; }

    /** stopSleeping */
    public void m_5796_() { sleepingPos = null; }

    /** isFallFlying */
    public boolean m_21255_() { return false; }

    /** isBaby */
    public boolean m_6162_() { return false; }

    /** getMobType */
    public MobType m_6336_() { return MobType.f_21640_; }

    /** canBreatheUnderwater */
    public boolean m_6040_() { return false; }

    /** hasLineOfSight */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_(); }

    /** doHurtTarget */
    public boolean m_7327_(Entity target) { return false; }

    @Override
    public void m_5616_(float v) { f_20885_ = v; }

    /**
     * Reads nothing from the tag, whereas Minecraft restores health, effects, attributes and other
     * living state here.
     */
    @Override
    public void m_7378_(CompoundTag tag) {}

    /**
     * Writes nothing to the tag, so that state is not saved, unlike in Minecraft.
     */
    @Override
    public void m_7380_(CompoundTag tag) {}

    /** aiStep, called each tick: the base runs no AI here */
    public void m_8107_() {}

    /** travel: nothing moves here. */
    public void m_7023_(Vec3 travel) {}

    /** getJumpPower */
    protected float m_6118_() { return 0.42F; }

    /** onClimbable */
    public boolean m_6147_() { return false; }

    /** isPushedByFluid */
    public boolean m_6063_() { return true; }

    /** getStandingEyeHeight */
    protected float m_6431_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.85F; }

    /** checkFallDamage */
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {}

    /** dropAllDeathLoot: no loot tables here; a player leaves its inventory (unless keepInventory) and its experience points, a mob the
     *  equipment whose drop chance is above 0 and, killed by a player, its xpReward; Forge's experience and drops events may change or cancel them. */
    protected void m_6668_(DamageSource source) {
        boolean keep = m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_);
        net.minecraft.world.entity.player.Player by = m_21188_() instanceof net.minecraft.world.entity.player.Player p ? p
                : source.m_7639_() instanceof net.minecraft.world.entity.player.Player p ? p : null;
        List<ItemStack> left = new java.util.ArrayList<>();
        int xp = this instanceof Mob m && by != null ? m.f_21364_ : 0;
        if (this instanceof net.minecraft.world.entity.player.Player p) {
            if (!keep) for (int i = 0; i < p.m_150109_().m_6643_(); i++) left.add(p.m_150109_().m_8016_(i));
            xp = keep ? 0 : p.f_36079_;
        } else for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (this instanceof Mob m && !(m.dropChance(slot) > 0)) continue;
            left.add(m_6844_(slot));
            m_8061_(slot, ItemStack.f_41583_);
        }
        // The experience event is posted, but its amount is never turned into experience orbs
        // here. Minecraft awards the value, as the event leaves it, as orbs in the world.
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingExperienceDropEvent(this, by, xp));
        List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        for (ItemStack s : left) if (!s.m_41619_()) drops.add(new net.minecraft.world.entity.item.ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), s));
        if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops))) drops.forEach(m_9236_()::m_7967_);
    }

    /** isEffectiveAi */
    public boolean m_21515_() { return !m_9236_().f_46443_; }

    /** dropCustomDeathLoot */
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {}

    /** getSoundVolume */
    protected float m_6121_() { return 1.0F; }

    /** getVoicePitch */
    public float m_6100_() { return 1.0F; }

    /** getHurtSound */
    protected SoundEvent m_7975_(DamageSource source) { return null; }

    /** getDeathSound */
    protected SoundEvent m_5592_() { return null; }

    /** tick: Forge's LivingTickEvent first (cancelling skips the tick); effects run out, aiStep runs; an item in use is used (onUseTick) until done; the dead are removed after their death time. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        // Expired effects are dropped silently, without the MobEffectEvent.Expired that Minecraft
        // posts for them under Forge.
        effects.values().removeIf(e -> !e.tick());
        m_8107_();
        // Only a cancelled Tick event has an effect here. A duration that a handler sets is
        // ignored, whereas Forge takes it as the new remaining use time.
        if (useItemRemaining > 0 && !useItem.m_41619_() && MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining))) clearUse();
        if (useItemRemaining > 0 && !useItem.m_41619_()) useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (useItemRemaining > 0 && --useItemRemaining == 0 && !useItem.m_41619_()) {
            ItemStack used = useItem.m_41777_();
            ItemStack done = useItem.m_41671_(m_9236_(), this);
            // The item a Finish handler sets as the result is ignored. The hand receives the
            // item's own finishUsingItem result, where Forge puts the event's result into the
            // hand.
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish(this, used, 0, done));
            m_21008_(m_7655_(), done);
            clearUse();
        }
        if (m_21224_() && !(this instanceof net.minecraft.world.entity.player.Player) && ++f_20919_ >= 20) m_142687_(RemovalReason.KILLED);
    }
}
