// Stand-in for Minecraft's Entity: position, motion, rotation, level, id, UUID, name, persistent data, riding; no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /** tickCount */
    public int f_19797_;
    /** xo */
    public double f_19854_;
    /** yo */
    public double f_19855_;
    /** zo */
    public double f_19856_;
    /** xOld */
    public double f_19790_;
    /** yOld */
    public double f_19791_;
    /** zOld */
    public double f_19792_;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** blocksBuilding */
    public boolean f_19850_;
    /** noPhysics */
    public boolean f_19794_;
    /** fallDistance */
    public float f_19789_;
    /** hurtMarked */
    public boolean f_19864_;
    /** invulnerableTime */
    public int f_19802_;
    /** entityData */
    protected final SynchedEntityData f_19804_;
    private final EntityType<?> type;
    private int id = NEXT_ID.incrementAndGet();
    private Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private UUID uuid = UUID.randomUUID();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    /**
     * These flags, like the custom name and air supply, are plain fields here; Minecraft keeps
     * them in the synched entity data, so setting them does not touch f_19804_.
     */
    private boolean customNameVisible, sprinting, glowing, shiftKeyDown, onGround;
    private int remainingFireTicks, airSupply = 300;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    /** defineSynchedData */
    protected void m_8097_() {}

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {}

    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {}

    /** getAddEntityPacket */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    /** getId */
    public int m_19879_() { return id; }

    /** setId */
    public void m_20234_(int id) { this.id = id; }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** level */
    public Level m_9236_() { return level; }

    /** setLevel */
    public void m_284535_(Level level) { this.level = level; }

    /** getServer */
    public MinecraftServer m_20194_() { return level instanceof ServerLevel s ? s.m_7654_() : null; }

    /** getRandom */
    public RandomSource m_217043_() { return f_19796_; }

    /** damageSources */
    public DamageSources m_269291_() { return level.m_269111_(); }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** Forge: the entity's own saved data. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return cap == null ? LazyOptional.empty() : cap.attachedTo(this, capabilities); }

    private final java.util.Map<Capability<?>, Object> capabilities = new java.util.HashMap<>();

    /** getX */
    public double m_20185_() { return position.f_82479_; }

    /** getY */
    public double m_20186_() { return position.f_82480_; }

    /** getZ */
    public double m_20189_() { return position.f_82481_; }

    /** getY(scale) */
    public double m_20227_(double scale) { return position.f_82480_ + m_20206_() * scale; }

    /** getEyeY */
    public double m_20188_() { return position.f_82480_ + m_20192_(); }

    /** getEyeHeight */
    public float m_20192_() { return m_20206_() * 0.85F; }

    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    /** position */
    public Vec3 m_20182_() { return position; }

    /** setPos */
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_6034_(x, y, z);
        // Minecraft's moveTo also resets the previous rotations f_19859_ and f_19860_; here they
        // keep their old values until the next m_8119_.
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }

    /** chunkPosition */
    public net.minecraft.world.level.ChunkPos m_146902_() { return new net.minecraft.world.level.ChunkPos(m_20183_()); }

    /** getBlockX */
    public int m_146903_() { return m_20183_().m_123341_(); }

    /** getBlockY */
    public int m_146904_() { return m_20183_().m_123342_(); }

    /** getBlockZ */
    public int m_146907_() { return m_20183_().m_123343_(); }

    /** getFeetBlockState */
    public BlockState m_20075_() { return level.m_8055_(m_20183_()); }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr */
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** distanceToSqr */
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }

    /** distanceTo */
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    /** getDimensions */
    public EntityDimensions m_6972_(Pose pose) { return type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_(); }

    /** refreshDimensions */
    public void m_6210_() {}

    /** getBbWidth */
    public float m_20205_() { return m_6972_(Pose.STANDING).f_20377_; }

    /** getBbHeight */
    public float m_20206_() { return m_6972_(Pose.STANDING).f_20378_; }

    /** getBoundingBox */
    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(m_20185_() - w, m_20186_(), m_20189_() - w, m_20185_() + w, m_20186_() + m_20206_(), m_20189_() + w);
    }

    /** getBoundingBoxForCulling */
    public AABB m_6921_() { return m_20191_(); }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }

    /** setDeltaMovement */
    public void m_20256_(Vec3 v) { deltaMovement = v; }

    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    /** move: the entity goes by the vector; nothing collides here. Then the blocks its box is in act on it (entityInside). */
    public void m_6478_(MoverType type, Vec3 by) {
        m_6034_(m_20185_() + by.f_82479_, m_20186_() + by.f_82480_, m_20189_() + by.f_82481_);
        if (level != null && !level.f_46443_) checkInsideBlocks();
    }

    /** moveRelative: no physics here. */
    public void m_19920_(float amount, Vec3 input) {}

    /** setMaxUpStep */
    public void m_274367_(float height) {}

    /** lerpTo */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** push */
    public void m_5997_(double x, double y, double z) { deltaMovement = deltaMovement.m_82520_(x, y, z); }

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** setYRot */
    public void m_146922_(float v) { yRot = v; }

    /** getXRot */
    public float m_146909_() { return xRot; }

    /** setXRot */
    public void m_146926_(float v) { xRot = v; }

    /** setYHeadRot */
    public void m_5616_(float v) {}

    /** getDirection */
    public Direction m_6350_() { return Direction.m_122364_(yRot); }

    /** pick: the first block (or fluid, if asked) along the view within the distance. */
    public net.minecraft.world.phys.HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 eye = m_146892_();
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(eye, eye.m_82549_(m_20252_(partialTick).m_82490_(distance)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }

    /** getViewYRot */
    public float m_5675_(float partialTick) { return yRot; }

    /** getViewXRot */
    public float m_5686_(float partialTick) { return xRot; }

    /** turn */
    public void m_19884_(double yaw, double pitch) {
        // Uses the same 0.15 scale and pitch clamp to [-90, 90] as Minecraft's turn, but Minecraft
        // also shifts f_19859_ and f_19860_ by the same amounts, which does not happen here.
        m_146926_(Math.max(-90, Math.min(90, xRot + (float) pitch * 0.15F)));
        m_146922_(yRot + (float) yaw * 0.15F);
    }

    /** getPosition */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partialTick, f_19855_ + (m_20186_() - f_19855_) * partialTick, f_19856_ + (m_20189_() - f_19856_) * partialTick);
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTick) { return Vec3.m_82498_(xRot, yRot); }

    /** getLookAngle */
    public Vec3 m_20154_() { return m_20252_(1.0F); }

    /** onGround */
    public boolean m_20096_() { return onGround; }

    /** setOnGround: the host's physics sets it */
    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    /** isNoGravity */
    public boolean m_20068_() { return false; }

    /** isSprinting */
    public boolean m_20142_() { return sprinting; }

    /** setSprinting */
    public void m_6858_(boolean v) { sprinting = v; }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }

    /** setShiftKeyDown: the host sets it from the player's keys */
    public void m_20260_(boolean down) { shiftKeyDown = down; }

    /** isCrouching */
    public boolean m_6047_() { return m_6144_(); }

    /** isSwimming */
    public boolean m_6069_() { return false; }

    /** setGlowingTag */
    public void m_146915_(boolean glowing) { this.glowing = glowing; }

    /** isInvisible */
    public boolean m_20145_() { return false; }

    /** isInWater: the block at the feet holds water */
    public boolean m_20069_() { return level != null && level.m_6425_(m_20183_()).m_205070_(net.minecraft.tags.FluidTags.f_13131_); }

    /** isUnderWater */
    public boolean m_5842_() { return m_204029_(net.minecraft.tags.FluidTags.f_13131_); }

    /** isInWaterOrRain */
    public boolean m_20070_() { return m_20069_(); }

    /** isInWaterRainOrBubble */
    public boolean m_20071_() { return m_20069_(); }

    /** isInWaterOrBubble */
    public boolean m_20072_() { return m_20069_(); }

    /** isInLava */
    public boolean m_20077_() { return false; }

    /** isEyeInFluid */
    public boolean m_204029_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) { return level != null && level.m_6425_(BlockPos.m_274446_(m_146892_())).m_205070_(fluid); }

    /** getAirSupply */
    public int m_20146_() { return airSupply; }

    /** setAirSupply */
    public void m_20301_(int v) { airSupply = v; }

    /** getMaxAirSupply */
    public int m_6062_() { return 300; }

    /** isOnFire */
    public boolean m_6060_() { return remainingFireTicks > 0; }

    /** setSecondsOnFire */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }

    /** clearFire */
    public void m_20095_() { remainingFireTicks = 0; }

    /** makeStuckInBlock */
    public void m_7601_(BlockState state, Vec3 factor) {}

    /** resetFallDistance */
    public void m_183634_() { f_19789_ = 0; }

    /** causeFallDamage */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** gameEvent: no one listens here. */
    public void m_146850_(net.minecraft.world.level.gameevent.GameEvent event) {}

    /** getName */
    public Component m_7755_() {
        if (customName != null) return customName;
        return type == null ? Component.m_237113_(getClass().getSimpleName()) : type.m_20676_();
    }

    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }

    /** hasCustomName */
    public boolean m_8077_() { return customName != null; }

    /** getCustomName */
    public Component m_7770_() { return customName; }

    /** setCustomName */
    public void m_6593_(Component name) { customName = name; }

    /** isCustomNameVisible */
    public boolean m_20151_() { return customNameVisible; }

    /** setCustomNameVisible */
    public void m_20340_(boolean v) { customNameVisible = v; }

    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }

    /** isRemoved */
    public boolean m_213877_() { return removalReason != null; }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        m_20153_();
        // Leaves its vehicle whatever the reason, while Minecraft does so only for KILLED and
        // DISCARDED; Minecraft also tells the level's entity callback of the removal, which does
        // not happen here.
        m_8127_();
    }

    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** kill */
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    /** hurt: a plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) { return m_213877_(); }

    /** isAttackable */
    public boolean m_6097_() { return true; }

    /** isPickable */
    public boolean m_6087_() { return false; }

    /** isPushable */
    public boolean m_6094_() { return false; }

    /** canBeCollidedWith */
    public boolean m_5829_() { return false; }

    /** isAlliedTo */
    public boolean m_7307_(Entity other) { return false; }

    /** interact */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** shouldRenderAtSqrDistance */
    public boolean m_6783_(double distance) { return true; }

    /** Forge: the stack a creative pick of this entity gives. */
    public ItemStack getPickedResult(net.minecraft.world.phys.HitResult target) { return ItemStack.f_41583_; }

    /** playSound: nothing plays here. */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {}

    /** baseTick */
    public void m_6075_() {}

    /** getArmorSlots */
    public Iterable<ItemStack> m_6168_() { return List.of(); }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {}

    /** spawnAtLocation */
    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0); }

    /** spawnAtLocation */
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity e = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        e.m_32060_();
        // Adds the item straight to the level; Forge instead puts it in the capture list while a
        // living entity's drops are being captured, so LivingDropsEvent can change them.
        level.m_7967_(e);
        return e;
    }

    /** getVehicle */
    public Entity m_20202_() { return vehicle; }

    /** getRootVehicle */
    public Entity m_20201_() { return vehicle == null ? this : vehicle.m_20201_(); }

    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }

    /** getPassengers */
    public List<Entity> m_20197_() { return List.copyOf(passengers); }

    /** getFirstPassenger */
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }

    /** hasPassenger */
    public boolean m_20363_(Entity e) { return passengers.contains(e); }

    /** getControllingPassenger */
    public LivingEntity m_6688_() { return null; }

    /** isControlledByLocalInstance */
    public boolean m_6109_() { return false; }

    /** canAddPassenger */
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }

    /** startRiding */
    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }

    /** startRiding */
    public boolean m_7998_(Entity vehicle, boolean force) {
        // Turns down only itself, its current vehicle and, unless forced, a vehicle that cannot
        // take it; Minecraft also turns down a vehicle whose own riding chain already leads up to
        // this entity, and first posts Forge's mount event, which may cancel the ride.
        if (vehicle == this || vehicle == this.vehicle || (!force && !vehicle.m_7310_(this))) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** ejectPassengers */
    public void m_20153_() { for (Entity p : m_20197_()) p.m_8127_(); }

    /** positionRider */
    protected void m_19956_(Entity passenger, MoveFunction move) {
        move.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }

    /** getPassengersRidingOffset */
    public double m_6048_() { return m_20206_() * 0.75; }

    /** getMyRidingOffset */
    public double m_6049_() { return 0; }

    /** getDismountLocationForPassenger */
    public Vec3 m_7688_(LivingEntity passenger) { return position; }

    /** tick */
    public void m_8119_() {
        // Counts the tick and stores the old position and rotation itself, which Minecraft's level
        // does before calling tick; Minecraft's tick then runs baseTick (m_6075_, empty here), so
        // fire, air and fluids are not updated, and a fire set by m_20254_ lasts until m_20095_.
        f_19797_++;
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        if (level != null && !level.f_46443_) checkInsideBlocks();
    }

    /** The host's part of moving, each tick and on each move: each block the entity's box is inside hears of it (entityInside). */
    private void checkInsideBlocks() {
        AABB box = m_20191_().m_82406_(1.0E-7);
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState s = level.m_8055_(p);
            if (!s.m_60795_()) s.m_60734_().m_7892_(s, level, p.m_7949_(), this);
        }
    }

    /**
     * Lacks the shouldDestroy and shouldSave flags that each of Minecraft's removal reasons
     * carries.
     */
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    @FunctionalInterface
    public interface MoveFunction {
        /** accept */
        void m_20372_(Entity entity, double x, double y, double z);
    }
}
