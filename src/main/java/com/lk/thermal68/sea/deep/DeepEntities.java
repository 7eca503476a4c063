/*
 * Provides a pair of light-stamping helpers, a thrown flare, a carried-block entity and an
 * owner-bound mining drone. light swaps one block for a Blocks.f_152480_ state and clearLight
 * swaps it back. Flare and Drone call light every fifth update with their remembered lit position,
 * and call clearLight from m_142687_, so each keeps at most one stamp at a time. take empties a
 * block and spawns a LiftBag carrying it; LiftBag.winch finds a target, checks it with liftable,
 * calls take and then sets WINCH. Drone keeps owner, charge, load, target and counters, and
 * m_8119_ runs them through a fixed chain of priorities.
 */
package com.lk.thermal68.sea.deep;

import com.lk.electrical68.item.Chargeables;
import com.lk.nights68.SeaTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Clearable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/** Shared light mechanic (flares, drone) and the two deep-harvesting entities. */
public final class DeepEntities {

    /**
     * The private constructor keeps the holder from being instantiated; everything else here is
     * static or a nested type.
     */
    private DeepEntities() {
    }

    // --- light ------------------------------------------------------------------------------
    // Public shims over the package-private light helpers.

    /** Put a light block at `at` (replacing open water or air there). Returns the placed pos, the previous one if it hadn't moved, or null. */
    public static BlockPos lightAt(final Level level, @Nullable final BlockPos was, final BlockPos at, final int lightLevel) {
        // Delegates to light so classes outside the package stamp lights by the same rules.
        // Callers must store the returned position and pass it back as was on the next call, or
        // the old stamp is never cleared.
        return light(level, was, at, lightLevel);
    }

    /** Remove an old {@link #lightAt} stamp, if the block there is still a light block. */
    public static void clearLightAt(final Level level, @Nullable final BlockPos was) {
        // Same delegation for clearLight; a null was does nothing.
        clearLight(level, was);
    }

    /** Put a light block at `at` (replacing open water or air there). Returns the placed pos, the previous one if it hadn't moved, or null if it can't light up there. */
    static BlockPos light(final Level level, @Nullable final BlockPos was, final BlockPos at, final int lightLevel) {
        // An unchanged position returns early without touching the world, so an entity that stays
        // on one block and re-stamps every fifth update causes no block changes.
        if (at.equals(was)) {
            return was;
        }
        // The old stamp is removed before the new spot is tested. If the new spot is rejected, the
        // method returns null and no stamp is left anywhere; the caller then starts again from
        // null.
        clearLight(level, was);
        final BlockState state = level.m_8055_(at);
        // The first case needs the state to be Blocks.f_49990_ and its fluid state to pass
        // m_76170_. The flag property is then written as true, which tells clearLight to restore
        // Blocks.f_49990_ rather than Blocks.f_50016_.
        if (state.m_60713_(Blocks.f_49990_) && level.m_6425_(at).m_76170_()) {
            // The lightLevel argument (14 from Flare, 10 from Drone) becomes the
            // LightBlock.f_153657_ value of the placed state.
            level.m_7731_(at, Blocks.f_152480_.m_49966_()
                    .m_61124_(LightBlock.f_153657_, lightLevel).m_61124_(BlockStateProperties.f_61362_, true), 3);
            return at;
        }
        // Any other state that passes m_60795_ gets the same light block with the flag false.
        // Every state that fails both tests falls through to null.
        if (state.m_60795_()) {
            level.m_7731_(at, Blocks.f_152480_.m_49966_()
                    .m_61124_(LightBlock.f_153657_, lightLevel).m_61124_(BlockStateProperties.f_61362_, false), 3);
            return at;
        }
        return null;
    }

    /**
     * Nothing is restored unless the block at was is still Blocks.f_152480_, so a stamp that
     * something else has since replaced is left alone and not overwritten.
     */
    static void clearLight(final Level level, @Nullable final BlockPos was) {
        if (was == null) {
            return;
        }
        final BlockState state = level.m_8055_(was);
        if (state.m_60713_(Blocks.f_152480_)) {
            // The flag written by light picks the restore target: true gives back Blocks.f_49990_,
            // false gives Blocks.f_50016_.
            level.m_7731_(was, state.m_61143_(BlockStateProperties.f_61362_)
                    ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        }
    }

    // --- flare ------------------------------------------------------------------------------

    public static class Flare extends ThrowableItemProjectile {

        /**
         * Counts m_8119_ calls since spawn and is saved with the entity. It spaces client
         * particles every 2nd call and light refreshes every 5th, and it removes the flare once it
         * passes 1200 (20 * 60).
         */
        int burn;
        /**
         * Set when a block is hit. While true, m_7139_ returns 0 and m_8119_ skips the parent
         * update; it is cleared again when no support remains around the flare.
         */
        boolean stuck;
        /**
         * Position of the light stamp this flare currently owns, or null. It is passed as was to
         * light and cleared on removal.
         */
        @Nullable
        BlockPos lit;

        public Flare(final EntityType<? extends Flare> type, final Level level) {
            super(type, level);
        }

        /**
         * Thrown form: hands by to the parent constructor as the thrower, and m_5790_ later reads
         * it back through m_19749_ for the damage source.
         */
        public Flare(final Level level, final LivingEntity by) {
            super(DeepItems.FLARE_ENTITY.get(), by, level);
        }

        @Override
        protected Item m_7881_() {
            return DeepItems.FLARE.get();
        }

        @Override
        protected float m_7139_() {
            // Three cases: 0 while stuck, 0.004 when m_20069_ holds, 0.03 otherwise.
            return this.stuck ? 0 : this.m_20069_() ? 0.004F : 0.03F;
        }

        @Override
        public void m_8119_() {
            // A stuck flare skips super.m_8119_, so it neither moves nor checks collisions; only
            // m_6075_ runs for it.
            if (this.stuck) {
                this.m_6075_();
                // If the block it's stuck in gets dug out, fall again.
                boolean held = this.m_9236_().m_8055_(this.m_20183_()).m_280555_();
                // The flare stays held if its own block or any of the six neighbouring blocks
                // passes m_280555_. With none of them, stuck is cleared and the next call goes
                // back to the parent's flight update.
                for (final Direction dir : Direction.values()) {
                    if (this.m_9236_().m_8055_(this.m_20183_().m_121945_(dir)).m_280555_()) {
                        held = true;
                        break;
                    }
                }
                if (!held) {
                    this.stuck = false;
                }
            } else {
                super.m_8119_();
            }
            // burn advances on both sides, but the client and server counters are separate; the
            // client uses its own only to space particles.
            this.burn++;
            final Level level = this.m_9236_();
            // Client branch: every second call it spawns a dust particle coloured (1.0, 0.15, 0.1)
            // at scale 1.4, plus a second particle type when m_20069_ holds. It then returns, so
            // no world edits run on the client.
            if (level.f_46443_) {
                if (this.burn % 2 == 0) {
                    level.m_7106_(new DustParticleOptions(new Vector3f(1.0F, 0.15F, 0.1F), 1.4F),
                            this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 0, 0.02, 0);
                    if (this.m_20069_()) {
                        level.m_7106_(ParticleTypes.f_123795_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 0, 0.08, 0);
                    }
                }
                return;
            }
            // Refreshes happen on calls 5, 10, 15 and so on, so the stamp can trail the flare's
            // current block by up to four calls.
            if (this.burn % 5 == 0) {
                // A stamp that is no longer a light block (cleared on unload, for example) is
                // forgotten so it can be placed again.
                if (this.lit != null && !level.m_8055_(this.lit).m_60713_(Blocks.f_152480_)) {
                    this.lit = null;
                }
                // light returns the same position when the block is unchanged, the new position
                // when it placed one, or null when the spot can't take a stamp, so after this line
                // lit matches what is really stamped.
                this.lit = light(level, this.lit, this.m_20183_(), 14);
            }
            // After more than 1200 calls the flare is removed; removal passes through m_142687_,
            // which clears the stamp.
            if (this.burn > 20 * 60) {
                this.m_146870_();
            }
        }

        @Override
        protected void m_8060_(final BlockHitResult hitResult) {
            // The parent handling runs first; the flare then pins itself with zero velocity just
            // outside the face it struck.
            super.m_8060_(hitResult);
            // Settle just off the face it hit.
            this.stuck = true;
            this.m_20256_(Vec3.f_82478_);
            // The rest point is the hit location moved 0.15 along the face's normal; for a hit on
            // a top face at y 64.0 it lands at y 64.15.
            final Vec3 at = hitResult.m_82450_().m_82549_(Vec3.m_82528_(hitResult.m_82434_().m_122436_()).m_82490_(0.15));
            this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        }

        @Override
        protected void m_5790_(final EntityHitResult hit) {
            // An entity hit deals 1 damage credited to this flare and its owner, then calls
            // m_20254_(3) on the target unless the target passes m_20069_.
            hit.m_82443_().m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), 1);
            if (!hit.m_82443_().m_20069_()) {
                hit.m_82443_().m_20254_(3);
            }
        }

        @Override
        public void m_142687_(final Entity.RemovalReason why) {
            // Server only: the stamp is a real block in the world, so it is restored before the
            // entity goes; otherwise nothing would be left to clear it.
            if (!this.m_9236_().f_46443_) {
                clearLight(this.m_9236_(), this.lit);
            }
            super.m_142687_(why);
        }

        @Override
        public void m_7380_(final CompoundTag tag) {
            super.m_7380_(tag);
            // Burn and Stuck keep the remaining burn time and resting state across saves. A saved
            // Lit whose block is no longer a light block is dropped at the next refresh.
            tag.m_128405_("Burn", this.burn);
            tag.m_128379_("Stuck", this.stuck);
            if (this.lit != null) {
                tag.m_128365_("Lit", NbtUtils.m_129224_(this.lit));
            }
        }

        @Override
        public void m_7378_(final CompoundTag tag) {
            super.m_7378_(tag);
            this.burn = tag.m_128451_("Burn");
            this.stuck = tag.m_128471_("Stuck");
            // Lit is read only when the key is present; otherwise lit stays null and the next
            // refresh stamps from scratch.
            this.lit = tag.m_128441_("Lit") ? NbtUtils.m_129239_(tag.m_128469_("Lit")) : null;
        }

    }

    // --- lift bag ---------------------------------------------------------------------------

    /** A block carried up through water, either floated by a bag or hauled by a winch. */
    public static class LiftBag extends Entity {

        /**
         * Carried block state, synced so clients know what is carried. The default from m_8097_ is
         * Blocks.f_50087_'s default state, until take or a load replaces it.
         */
        static final EntityDataAccessor<BlockState> STATE =
                SynchedEntityData.m_135353_(LiftBag.class, EntityDataSerializers.f_135034_);
        /**
         * Winch doing the hauling, or empty for free movement. m_8119_ clears it once the winch
         * block is missing or unloaded.
         */
        static final EntityDataAccessor<Optional<BlockPos>> WINCH =
                SynchedEntityData.m_135353_(LiftBag.class, EntityDataSerializers.f_135039_);
        /**
         * Bag flag, true by default. When the entity is wet, the flag makes it rise instead of
         * sink, and it adds a LIFT_BAG item to items().
         */
        static final EntityDataAccessor<Boolean> BAG =
                SynchedEntityData.m_135353_(LiftBag.class, EntityDataSerializers.f_135035_);

        /**
         * Block-entity data saved by take. items() copies it into the dropped stack's
         * BlockEntityTag without its x, y and z keys.
         */
        @Nullable
        CompoundTag blockTag;
        /**
         * Update counter that drives the surface bob (sin(age * 0.1)) and the bubble particles
         * every 10 calls.
         */
        int age;

        public LiftBag(final EntityType<? extends LiftBag> type, final Level level) {
            super(type, level);
            this.f_19850_ = true;
        }

        @Override
        protected void m_8097_() {
            // Registers defaults for all three synced accessors; they must exist here before any
            // get or set on f_19804_.
            this.f_19804_.m_135372_(STATE, Blocks.f_50087_.m_49966_());
            this.f_19804_.m_135372_(WINCH, Optional.empty());
            this.f_19804_.m_135372_(BAG, true);
        }

        public BlockState carried() {
            return this.f_19804_.m_135370_(STATE);
        }

        void setCarried(final BlockState state) {
            this.f_19804_.m_135381_(STATE, state);
        }

        void setBag(final boolean bag) {
            this.f_19804_.m_135381_(BAG, bag);
        }

        public Optional<BlockPos> winchPos() {
            return this.f_19804_.m_135370_(WINCH);
        }

        public boolean bag() {
            return this.f_19804_.m_135370_(BAG);
        }

        @Override
        public boolean m_6087_() {
            return !this.m_213877_();
        }

        @Override
        public boolean m_5829_() {
            return true;
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            this.age++;
            // Winch mode comes first: while WINCH is set and valid, the buoyancy, gravity and
            // particle steps below are skipped.
            final Optional<BlockPos> winchAt = this.winchPos();
            if (winchAt.isPresent()) {
                final BlockPos winch = winchAt.get();
                // The client does not check the winch block and always follows the pull. The
                // server needs the position loaded and still the WINCH block; otherwise WINCH is
                // emptied below and free motion takes over.
                if (this.m_9236_().f_46443_
                        || this.m_9236_().m_46749_(winch) && this.m_9236_().m_8055_(winch).m_60713_(DeepItems.WINCH.get())) {
                    // A powered winch pulls 0.5 per call and an unpowered one 0.12; the client
                    // assumes power.
                    final boolean power = this.m_9236_().f_46443_ || DeepBlocks.powered(this.m_9236_(), winch);
                    final double speed = power ? 0.5 : 0.12;
                    // The goal is the centre of the winch's column, 1.2 below the winch's base y.
                    final Vec3 to = new Vec3(winch.m_123341_() + 0.5, winch.m_123342_() - 1.2, winch.m_123343_() + 0.5);
                    final Vec3 delta = to.m_82546_(this.m_20182_());
                    // Within 0.8 of the goal the server delivers the contents 1.6 above it, which
                    // is 0.4 above the winch's base y, and the entity is removed.
                    if (!this.m_9236_().f_46443_ && delta.m_82553_() < 0.8) {
                        this.deliver(to.m_82520_(0, 1.6, 0));
                        return;
                    }
                    // The step is capped at the remaining distance, so the entity does not
                    // overshoot: 0.3 away with power gives a step of 0.3, not 0.5.
                    final Vec3 pull = delta.m_82541_().m_82490_(Math.min(speed, delta.m_82553_()));
                    this.m_20256_(pull);
                    // f_19794_ is true only around this single m_6478_ move and is reset straight
                    // after.
                    this.f_19794_ = true;
                    this.m_6478_(MoverType.SELF, pull);
                    this.f_19794_ = false;
                    return;
                }
                this.f_19804_.m_135381_(WINCH, Optional.empty());
            }
            // wet tests the fluid at the entity's block. surface also needs the block above not to
            // match that tag, which marks the top fluid block.
            final boolean wet = this.m_9236_().m_6425_(this.m_20183_()).m_205070_(FluidTags.f_13131_);
            final boolean surface = wet && !this.m_9236_().m_6425_(this.m_20183_().m_7494_()).m_205070_(FluidTags.f_13131_);
            Vec3 velocity = this.m_20184_();
            // Bagged in fluid: at the surface, horizontal speed decays by 0.8 and vertical motion
            // is a sine bob of amplitude 0.01. Below the surface it gains 0.01 per call up to
            // 0.14, so from rest it reaches the cap after 14 calls.
            if (this.bag() && wet) {
                // A bag floats up and bobs at the surface.
                velocity = surface
                        ? new Vec3(velocity.f_82479_ * 0.8, Math.sin(this.age * 0.1) * 0.01, velocity.f_82481_ * 0.8)
                        : new Vec3(velocity.f_82479_ * 0.9, Math.min(0.14, velocity.f_82480_ + 0.01), velocity.f_82481_ * 0.9);
            } else if (wet) {
                // An un-bagged block sinks slowly.
                velocity = new Vec3(velocity.f_82479_ * 0.8, Math.max(-0.1, velocity.f_82480_ - 0.01), velocity.f_82481_ * 0.8);
            } else {
                // Outside fluid it falls 0.04 faster per call with 0.9 horizontal drag. Unbagged
                // in fluid, it sinks by at most 0.1 per call.
                velocity = new Vec3(velocity.f_82479_ * 0.9, velocity.f_82480_ - 0.04, velocity.f_82481_ * 0.9);
            }
            this.m_20256_(velocity);
            this.m_6478_(MoverType.SELF, velocity);
            // Server-side bubbles every 10th call while bagged in fluid, 1.4 above the entity.
            if (!this.m_9236_().f_46443_ && this.bag() && wet && this.age % 10 == 0 && this.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123795_, this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(), 2, 0.3, 0.1, 0.3, 0.02);
            }
        }

        /**
         * Spawns every stack from items() at the given point with a 0.1 upward velocity, plays a
         * sound and removes the entity, so callers must not use it afterwards.
         */
        void deliver(final Vec3 at) {
            for (final ItemStack stack : this.items()) {
                final ItemEntity itemEntity = new ItemEntity(this.m_9236_(), at.f_82479_, at.f_82480_, at.f_82481_, stack);
                itemEntity.m_20334_(0, 0.1, 0);
                this.m_9236_().m_7967_(itemEntity);
            }
            this.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11745_, SoundSource.BLOCKS, 1, 0.8F);
            this.m_146870_();
        }

        /**
         * Builds the drop list fresh on each call; both the winch delivery and the player pickup
         * use it.
         */
        List<ItemStack> items() {
            final List<ItemStack> out = new ArrayList<>();
            final BlockState state = this.carried();
            // The carried block's item form. If that stack is empty on the server, Block.m_49869_
            // for the state at the entity's current position is used instead, and blockTag is
            // ignored on that path.
            final ItemStack stack = new ItemStack(state.m_60734_().m_5456_());
            if (stack.m_41619_() && this.m_9236_() instanceof ServerLevel server) {
                out.addAll(Block.m_49869_(state, server, this.m_20183_(), null));
            } else {
                if (this.blockTag != null) {
                    // The copy leaves the stored blockTag unchanged. The x, y and z keys name the
                    // old block position, so they are stripped before the tag goes onto the item.
                    final CompoundTag copy = this.blockTag.m_6426_();
                    copy.m_128473_("x");
                    copy.m_128473_("y");
                    copy.m_128473_("z");
                    stack.m_41700_("BlockEntityTag", copy);
                }
                out.add(stack);
            }
            // Only a bagged lift gives the bag back, so a winch lift, made with bag false, yields
            // just the block.
            if (this.bag()) {
                out.add(new ItemStack(DeepItems.LIFT_BAG.get()));
            }
            return out;
        }

        @Override
        public InteractionResult m_6096_(final Player player, final InteractionHand hand) {
            // The client returns SUCCESS without changes. The server hands each stack to the
            // player, passing any stack m_36054_ rejects to m_36176_, then removes the entity.
            if (this.m_9236_().f_46443_) {
                return InteractionResult.SUCCESS;
            }
            for (final ItemStack stack : this.items()) {
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6F, 1);
            this.m_146870_();
            return InteractionResult.CONSUME;
        }

        @Override
        public boolean m_6469_(final DamageSource source, final float amount) {
            // A player's hit picks it up like a use.
            if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
                // Only damage whose m_7639_ is a Player picks it up; every other source returns
                // false. The m_213877_ check stops a hit on an already removed entity from handing
                // out items again.
                if (source.m_7639_() instanceof Player player) {
                    this.m_6096_(player, InteractionHand.MAIN_HAND);
                    return true;
                }
            }
            return false;
        }

        /** The winch's use: report a bag already hauling, or hook the first block below the water column. */
        static InteractionResult winch(final ServerLevel level, final BlockPos winch, final Player player) {
            // First pass: a LiftBag within 1 block horizontally and 2200 vertically whose WINCH
            // equals this winch is already hauling, so the player gets progress instead of a
            // second hook. The distance shown is winch y minus entity y, truncated.
            for (final LiftBag liftBag : level.m_45976_(LiftBag.class, new AABB(winch).m_82377_(1, 2200, 1))) {
                if (liftBag.winchPos().filter(winch::equals).isPresent()) {
                    DeepBlocks.say(player, "Hauling: " + (int) (winch.m_123342_() - liftBag.m_20186_()) + " blocks to go" +
                            (DeepBlocks.powered(level, winch) ? "." : " (no power: slowly)."), ChatFormatting.AQUA);
                    return InteractionResult.CONSUME;
                }
            }
            // Look straight down through open water for the first block below it.
            BlockPos below = winch.m_7495_();
            int depth = 0;
            // Walks down from the block under the winch while the position is loaded, its fluid
            // matches the tag and the block fails m_280555_; depth counts the blocks passed,
            // capped at 2200.
            while (depth < 2200 && level.m_46749_(below)
                    && level.m_6425_(below).m_205070_(FluidTags.f_13131_) && !level.m_8055_(below).m_280555_()) {
                below = below.m_7495_();
                depth++;
            }
            // depth 0 means the block right under the winch already ended the walk, so there is no
            // fluid column to lower the hook through.
            if (depth == 0) {
                DeepBlocks.say(player, "The winch needs open water below it.", ChatFormatting.GOLD);
                return InteractionResult.CONSUME;
            }
            // below is the block that ended the walk. For example, a winch at y 60 over 20 fluid
            // blocks ends at y 39 with depth 20 and tries to lift that block, which must be loaded
            // and pass liftable.
            if (level.m_46749_(below) && liftable(level, below, player)) {
                // take with bag false builds an unbagged carrier, and setting WINCH straight after
                // sends its next update toward the winch instead of down.
                final LiftBag liftBag = take(level, below, false);
                liftBag.f_19804_.m_135381_(WINCH, Optional.of(winch));
                level.m_5594_(null, winch, SoundEvents.f_11745_, SoundSource.BLOCKS, 1, 0.6F);
                DeepBlocks.say(player, "The hook takes hold " + depth + " blocks down: hauling up "
                        + liftBag.carried().m_60734_().m_49954_().getString() + ".", ChatFormatting.AQUA);
                return InteractionResult.CONSUME;
            }
            DeepBlocks.say(player, "The hook can't take hold of anything down there.", ChatFormatting.GOLD);
            return InteractionResult.CONSUME;
        }

        @Override
        protected void m_7380_(final CompoundTag tag) {
            // State is always written; Tag and Winch only when present, matching the conditional
            // reads in m_7378_.
            tag.m_128365_("State", NbtUtils.m_129202_(this.carried()));
            if (this.blockTag != null) {
                tag.m_128365_("Tag", this.blockTag);
            }
            this.winchPos().ifPresent(pos -> tag.m_128365_("Winch", NbtUtils.m_129224_(pos)));
            tag.m_128379_("Bag", this.bag());
            tag.m_128405_("Age", this.age);
        }

        @Override
        protected void m_7378_(final CompoundTag tag) {
            // The state is parsed with a block lookup taken from the entity's own level, so the
            // level must be set before loading.
            this.setCarried(NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("State")));
            this.blockTag = tag.m_128441_("Tag") ? tag.m_128469_("Tag") : null;
            // Both synced values are restored as well, so a reloaded entity with a saved Winch key
            // keeps hauling.
            this.f_19804_.m_135381_(WINCH, tag.m_128441_("Winch") ? Optional.of(NbtUtils.m_129239_(tag.m_128469_("Winch"))) : Optional.empty());
            this.f_19804_.m_135381_(BAG, tag.m_128471_("Bag"));
            this.age = tag.m_128451_("Age");
        }

        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            // Uses Forge's spawning packet, which the client needs in order to create this custom
            // entity.
            return NetworkHooks.getEntitySpawningPacket(this);
        }

    }

    // --- mining drone -----------------------------------------------------------------------

    public static class Drone extends Entity {

        /**
         * Beyond TETHER (32) from the owner the drone turns back; beyond SNAP (48) it sets
         * snapped, which nothing in this class clears.
         */
        static final int TETHER = 32;
        static final int SNAP = 48;

        /**
         * UUID of the owning player. m_8119_ stops all work when it is null or when that player
         * isn't found in the level.
         */
        @Nullable
        UUID owner;
        /**
         * Battery percentage. Each working update costs 1/180 and each mined block 0.5 more, so a
         * full 100 lasts 18000 working calls without mining.
         */
        float charge = 100;
        /**
         * Held drops. At 8 entries the drone counts as full and heads home; add merges into
         * existing entries before appending.
         */
        final List<ItemStack> load = new ArrayList<>();
        /**
         * Ore position being approached or drilled. It is dropped when the block there stops
         * passing ore.
         */
        @Nullable
        BlockPos target;
        /**
         * dig counts calls spent at the target (50 breaks it); idle counts calls without a target
         * (over 100 with a load starts a delivery).
         */
        int dig;
        int idle;
        boolean snapped;
        @Nullable
        BlockPos lit;

        public Drone(final EntityType<? extends Drone> type, final Level level) {
            super(type, level);
        }

        @Override
        protected void m_8097_() {
        }

        @Override
        public boolean m_6087_() {
            return !this.m_213877_();
        }

        @Override
        public boolean m_20068_() {
            return this.m_20069_();
        }

        @Nullable
        Player owner() {
            // Looks the owner up by UUID on every call and returns null when no owner is set or
            // that player isn't in this level.
            return this.owner == null ? null : this.m_9236_().m_46003_(this.owner);
        }

        public boolean working() {
            // Used by droneOut. It needs all three conditions (not snapped, positive charge,
            // m_20069_), but not the owner's presence.
            return !this.snapped && this.charge > 0 && this.m_20069_();
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            if (this.m_9236_().f_46443_) {
                if (this.m_20069_() && this.f_19797_ % 3 == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123795_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 0, 0.05, 0);
                }
                return;
            }
            final Player ownerPlayer = this.owner();
            // Any failed condition makes the drone a passive sinker: velocity gains -0.01 in fluid
            // or -0.04 outside it, then is scaled by 0.9. No charge is spent in this branch.
            if (!this.m_20069_() || this.charge <= 0 || this.snapped || ownerPlayer == null) {
                // Out of water, flat, cut loose or without its owner: just sink.
                this.m_20256_(this.m_20184_().m_82520_(0, this.m_20069_() ? -0.01 : -0.04, 0).m_82490_(0.9));
                this.m_6478_(MoverType.SELF, this.m_20184_());
                // When SeaTypes.on("mining_drone") is false, a drone in this branch turns into
                // items through dropSelf instead of sinking further.
                if (!SeaTypes.on("mining_drone")) {
                    this.dropSelf();
                }
                return;
            }
            this.charge -= 1 / 180F;
            if (this.f_19797_ % 5 == 0) {
                if (this.lit != null && !this.m_9236_().m_8055_(this.lit).m_60713_(Blocks.f_152480_)) {
                    this.lit = null;
                }
                this.lit = light(this.m_9236_(), this.lit, this.m_20183_(), 10);
            }
            // Distance is checked before the load, target and drilling steps, so a drone past SNAP
            // breaks loose even when full or beside an ore.
            final double distance = this.m_20270_(ownerPlayer);
            // The owner is told once: from the next update on, snapped sends the drone into the
            // sinking branch above.
            if (distance > SNAP) {
                this.snapped = true;
                ownerPlayer.m_5661_(Component.m_237113_("Your mining drone's tether snaps! It's sinking where you left it.")
                        .m_130940_(ChatFormatting.RED), false);
                return;
            }
            // Heading back wins over mining when load holds 8 entries, the owner is past TETHER,
            // or charge is under 8. The drone aims 1 above the owner and unloads within 2.5;
            // target is cleared, so a new search follows later.
            final boolean full = this.load.size() >= 8;
            if (full || distance > TETHER || this.charge < 8) {
                // Full, too far out or low on charge: head back to the owner.
                this.goTo(ownerPlayer.m_20182_().m_82520_(0, 1, 0), 0.25);
                this.target = null;
                if (distance < 2.5) {
                    this.unload(ownerPlayer);
                }
                return;
            }
            if (this.target != null && !ore(this.m_9236_().m_8055_(this.target))) {
                this.target = null;
            }
            // A new search runs only on every 20th call, because findOre scans 17 × 17 × 17 = 4913
            // positions.
            if (this.target == null && this.f_19797_ % 20 == 0) {
                this.target = this.findOre();
            }
            // idle rises only while there is no target. After 101 such calls with something
            // loaded, the drone delivers; otherwise it hovers 2.5 above the owner at speed 0.15.
            if (this.target == null) {
                // Nothing to mine nearby: hover above the owner, and after a while deliver
                // whatever is loaded.
                if (++this.idle > 100 && !this.load.isEmpty()) {
                    this.goTo(ownerPlayer.m_20182_().m_82520_(0, 1, 0), 0.25);
                    if (distance < 2.5) {
                        this.unload(ownerPlayer);
                    }
                } else {
                    this.goTo(ownerPlayer.m_20182_().m_82520_(0, 2.5, 0), 0.15);
                }
                return;
            }
            this.idle = 0;
            final Vec3 targetCenter = Vec3.m_82512_(this.target);
            // Farther than 1.6 from the ore's centre it keeps approaching at 0.22 and resets dig,
            // so drilling progress is lost whenever it drifts away.
            if (this.m_20182_().m_82554_(targetCenter) > 1.6) {
                this.goTo(targetCenter, 0.22);
                this.dig = 0;
                return;
            }
            // At the ore: drill noise and sparks, and tear it out after a few seconds.
            this.m_20256_(Vec3.f_82478_);
            // Every 8th drilling call plays a sound. At dig 50 the block is mined, target and dig
            // reset, and 0.5 extra charge is spent.
            if (++this.dig % 8 == 0) {
                this.m_9236_().m_5594_(null, this.target, SoundEvents.f_12446_, SoundSource.BLOCKS, 0.8F, 0.7F);
            }
            if (this.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123797_, targetCenter.f_82479_, targetCenter.f_82480_, targetCenter.f_82481_, 1, 0.3, 0.3, 0.3, 0.05);
            }
            if (this.dig >= 50) {
                // Reached only on the server, since the client branch returned at the top of the
                // method.
                this.mine((ServerLevel) this.m_9236_(), this.target, ownerPlayer);
                this.target = null;
                this.dig = 0;
                this.charge -= 0.5F;
            }
        }

        void goTo(final Vec3 to, final double speed) {
            final Vec3 delta = to.m_82546_(this.m_20182_());
            // Within 0.2 of the goal the drone stops dead; otherwise the step is the unit
            // direction scaled to min(speed, distance). atan2(-x, z) in degrees goes to m_146922_,
            // skipped for near-zero velocity so the drone keeps its last facing when stopped.
            final Vec3 velocity = delta.m_82553_() < 0.2 ? Vec3.f_82478_ : delta.m_82541_().m_82490_(Math.min(speed, delta.m_82553_()));
            this.m_20256_(velocity);
            this.m_6478_(MoverType.SELF, velocity);
            if (velocity.m_82556_() > 1.0E-4) {
                this.m_146922_((float) Math.toDegrees(Math.atan2(-velocity.f_82479_, velocity.f_82481_)));
            }
        }

        static boolean ore(final BlockState state) {
            // True for states in Forge's ORES tag or the VENT_ORE block; the drone uses it both to
            // pick and to keep targets.
            return state.m_204336_(Tags.Blocks.ORES) || state.m_60713_(DeepItems.VENT_ORE.get());
        }

        /** Nearest ore block touching water in a small box around the drone. */
        @Nullable
        BlockPos findOre() {
            final BlockPos at = this.m_20183_();
            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;
            // Scans from -8 to +8 on each axis around the drone's block. Ore counts only if one of
            // its six neighbours has fluid matching the tag, so enclosed ore is skipped.
            for (final BlockPos pos : BlockPos.m_121940_(at.m_7918_(-8, -8, -8), at.m_7918_(8, 8, 8))) {
                final BlockState state = this.m_9236_().m_8055_(pos);
                if (!ore(state)) {
                    continue;
                }
                boolean open = false;
                for (final Direction dir : Direction.values()) {
                    if (this.m_9236_().m_6425_(pos.m_121945_(dir)).m_205070_(FluidTags.f_13131_)) {
                        open = true;
                        break;
                    }
                }
                if (open) {
                    // Only a strictly smaller distance replaces best, so among equally near ores
                    // the first one scanned wins.
                    final double distance = pos.m_123331_(at);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = pos.m_7949_();
                    }
                }
            }
            return best;
        }

        void mine(final ServerLevel level, final BlockPos pos, final Player player) {
            final BlockState state = level.m_8055_(pos);
            // A cancelled Forge BreakEvent (post returns true) leaves the block untouched and adds
            // nothing to load.
            if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
                return;
            }
            // Drops are computed for the owner holding a fresh Items.f_42385_ stack before the
            // block becomes Blocks.f_49990_. They go into load, not the world.
            final List<ItemStack> drops = Block.m_49874_(state, level, pos, level.m_7702_(pos), player, new ItemStack(Items.f_42385_));
            state.m_222967_(level, pos, new ItemStack(Items.f_42385_), false);
            level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3);
            level.m_5594_(null, pos, SoundEvents.f_12442_, SoundSource.BLOCKS, 1, 0.8F);
            for (final ItemStack drop : drops) {
                this.add(drop);
            }
        }

        void add(final ItemStack incoming) {
            for (final ItemStack existing : this.load) {
                // Tops up matching entries to their max size. For example, an entry of 60 with max
                // 64 takes 4 from an incoming 10; the remaining 6 are appended as a new entry. A
                // fully merged incoming stack is not appended.
                if (ItemStack.m_150942_(existing, incoming) && existing.m_41613_() < existing.m_41741_()) {
                    final int moved = Math.min(incoming.m_41613_(), existing.m_41741_() - existing.m_41613_());
                    existing.m_41769_(moved);
                    incoming.m_41774_(moved);
                    if (incoming.m_41619_()) {
                        return;
                    }
                }
            }
            // load can pass 8 entries here when one block yields several stacks; the fullness test
            // in m_8119_ only stops further mining.
            this.load.add(incoming);
        }

        /**
         * Same hand-over as the LiftBag pickup, with leftovers going through m_36176_. idle is
         * reset so the hover timer starts over.
         */
        void unload(final Player player) {
            if (this.load.isEmpty()) {
                return;
            }
            for (final ItemStack stack : this.load) {
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
            this.load.clear();
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6F, 0.8F);
            this.idle = 0;
        }

        /**
         * Turns the drone into a DRONE item that keeps its charge through Chargeables.setCharge,
         * drops every loaded stack at its position and removes it.
         */
        void dropSelf() {
            final ItemStack stack = new ItemStack(DeepItems.DRONE.get());
            Chargeables.setCharge(stack, this.charge);
            this.m_19983_(stack);
            for (final ItemStack loaded : this.load) {
                this.m_19983_(loaded);
            }
            this.load.clear();
            this.m_146870_();
        }

        @Override
        public InteractionResult m_6096_(final Player player, final InteractionHand hand) {
            if (this.m_9236_().f_46443_) {
                return InteractionResult.SUCCESS;
            }
            // A plain use on a working drone unloads it and shows the battery rounded to a whole
            // percent. Sneaking, a snapped drone or a charge of 0 or below falls through to the
            // pickup below.
            if (!player.m_6144_() && !this.snapped && this.charge > 0) {
                // Right-click unloads what it's holding, sneak-use takes the drone back in.
                this.unload(player);
                player.m_5661_(Component.m_237113_("Drone: battery " + Math.round(this.charge) + "%. Sneak-use it to pick it up.")
                        .m_130940_(ChatFormatting.AQUA), true);
                return InteractionResult.CONSUME;
            }
            // Pickup: the charge is stored on the item, the load is handed over by unload, and
            // removal then clears the light stamp.
            final ItemStack stack = new ItemStack(DeepItems.DRONE.get());
            Chargeables.setCharge(stack, this.charge);
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            this.unload(player);
            this.m_146870_();
            return InteractionResult.CONSUME;
        }

        @Override
        public boolean m_6469_(final DamageSource source, final float amount) {
            if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
                if (source.m_7639_() instanceof Player player) {
                    // A player hit acts as a use and returns that result's m_19077_. Other sources
                    // drop the drone only at 8 or more damage, yet every server-side hit on a
                    // present drone returns true.
                    return this.m_6096_(player, InteractionHand.MAIN_HAND).m_19077_();
                } else if (amount >= 8) {
                    this.dropSelf();
                }
                return true;
            }
            return false;
        }

        @Override
        public void m_142687_(final Entity.RemovalReason why) {
            // Same stamp cleanup as Flare, run before the parent removal.
            if (!this.m_9236_().f_46443_) {
                clearLight(this.m_9236_(), this.lit);
            }
            super.m_142687_(why);
        }

        @Override
        protected void m_7380_(final CompoundTag tag) {
            if (this.owner != null) {
                // target, dig and idle are not saved, so a reloaded drone searches again and
                // starts drilling from zero.
                tag.m_128362_("Owner", this.owner);
            }
            tag.m_128350_("Charge", this.charge);
            tag.m_128379_("Snapped", this.snapped);
            final ListTag list = new ListTag();
            for (final ItemStack stack : this.load) {
                list.add(stack.m_41739_(new CompoundTag()));
            }
            tag.m_128365_("Load", list);
            if (this.lit != null) {
                tag.m_128365_("Lit", NbtUtils.m_129224_(this.lit));
            }
        }

        @Override
        protected void m_7378_(final CompoundTag tag) {
            this.owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
            this.charge = tag.m_128457_("Charge");
            this.snapped = tag.m_128471_("Snapped");
            this.load.clear();
            // The list is read with element type 10 (compound), matching the compounds written for
            // Load; clearing first stops a reload from appending to stacks already held.
            for (final Tag element : tag.m_128437_("Load", 10)) {
                this.load.add(ItemStack.m_41712_((CompoundTag) element));
            }
            this.lit = tag.m_128441_("Lit") ? NbtUtils.m_129239_(tag.m_128469_("Lit")) : null;
        }

        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }

    }

    /** Whether one of the player's drones is within tether-snap range and working. */
    public static boolean droneOut(final ServerPlayer player) {
        // Searches a box grown by SNAP (48) around the player. The owner UUID must match and
        // working() must hold; TETHER is not checked here.
        for (final Drone drone : player.m_9236_().m_45976_(Drone.class, player.m_20191_().m_82400_(Drone.SNAP))) {
            if (player.m_20148_().equals(drone.owner) && drone.working()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the winch hook can lift this block. Any mod cancelling the
     * {@link BlockEvent.BreakEvent} stops this too.
     */
    static boolean liftable(final ServerLevel level, final BlockPos pos, final Player player) {
        // Rejects states that pass m_60795_, are Blocks.f_49990_, have a negative m_60800_ value
        // or are Blocks.f_50752_, then any LockBlock and VAULT_WALL.
        final BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60713_(Blocks.f_49990_) || state.m_60800_(level, pos) < 0
                || state.m_60713_(Blocks.f_50752_)) {
            return false;
        }
        if (state.m_60734_() instanceof DeepBlocks.LockBlock || state.m_60713_(DeepItems.VAULT_WALL.get())) {
            return false;
        }
        // Fluid source blocks that can't be waterlogged stay put.
        if (!state.m_60819_().m_76178_() && state.m_60819_().m_76170_()
                && !state.m_61138_(BlockStateProperties.f_61362_)) {
            return false;
        }
        // Posted last, so other mods see only attempts that passed the built-in tests; a cancelled
        // event makes the block unliftable.
        return !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
    }

    /** Remove a liftable block from the world and spawn a {@link LiftBag} carrying it. */
    static LiftBag take(final ServerLevel level, final BlockPos pos, final boolean bag) {
        // take does not call liftable itself, so callers must check first.
        BlockState state = level.m_8055_(pos);
        CompoundTag tag = null;
        final BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) {
            // The block entity's data is saved into tag before Clearable.m_18908_ empties it, so
            // its contents travel in blockTag.
            tag = blockEntity.m_187481_();
            Clearable.m_18908_(blockEntity);
        }
        // wet picks what fills the hole. A state with the flag property uses its own value; any
        // other state tests the fluid at its position or the block above. For example, an
        // unflagged block under fluid leaves Blocks.f_49990_ behind.
        final boolean wet = state.m_61138_(BlockStateProperties.f_61362_)
                ? state.m_61143_(BlockStateProperties.f_61362_)
                : level.m_6425_(pos).m_205070_(FluidTags.f_13131_) || level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_);
        if (state.m_61138_(BlockStateProperties.f_61362_)) {
            // The carried state has its flag reset to false, so the block it later turns into
            // carries no fluid.
            state = state.m_61124_(BlockStateProperties.f_61362_, false);
        }
        if (state.m_61138_(BlockStateProperties.f_61392_)) {
            // Half of a double chest is carried as a single chest.
            state = state.m_61124_(BlockStateProperties.f_61392_, ChestType.SINGLE);
        }
        level.m_46747_(pos);
        level.m_7731_(pos, wet ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        final LiftBag liftBag = new LiftBag(DeepItems.LIFT_BAG_ENTITY.get(), level);
        // Placed at the horizontal centre and bottom y of the emptied block; the returned entity
        // is already added to the level.
        liftBag.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        liftBag.setCarried(state);
        liftBag.blockTag = tag;
        liftBag.setBag(bag);
        level.m_7967_(liftBag);
        return liftBag;
    }

}
