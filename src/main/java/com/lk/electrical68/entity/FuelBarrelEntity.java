/*
 * Models a placed fuel barrel. The fuel amount lives in synced entity data and the liquid kind,
 * accumulated damage and owner in fields, and all four are saved to and loaded from the entity
 * tag. Each tick moves the barrel under gravity and drag and bursts it in lava. Hits add up damage
 * until burst either drops a plain barrel item or explodes. Interaction routes a fuel jug through
 * the tank() handler, turns a sneaking empty-handed use into an item pickup and shows the contents
 * on a plain empty-handed use. Every path reads and writes the same fuel and kind state.
 */
package com.lk.electrical68.entity;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.item.FuelBarrelItem;
import com.lk.electrical68.item.FuelJugItem;
import com.lk.electrical68.registry.ModRegistry;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A placed fuel barrel holding one liquid kind. Sneak-using it with an empty
 * hand turns it back into an item that keeps kind and amount. Enough damage
 * (or lava) bursts it: a barrel below the configured fill drops as an item,
 * a fuller one explodes with a blast scaled by its fill.
 */
public class FuelBarrelEntity extends Entity {
    /**
     * Synced slot for the fuel amount, registered with a default of 0 in m_8097_ and always
     * written through setFuel so it stays clamped.
     */
    private static final EntityDataAccessor<Integer> FUEL =
            SynchedEntityData.m_135353_(FuelBarrelEntity.class, EntityDataSerializers.f_135028_);

    private float damage;                     // accumulated damage; bursts at the configured health
    /**
     * Null means no owner check on pickup; only a non-null owner is saved.
     */
    @Nullable private UUID owner;
    /**
     * Set to 10 by each accepted hit and lowered by one per tick, so it reads back as the ticks
     * left of the hit flash.
     */
    private int hurtFlash;
    /** Fluid kind id; defaults to gasoline. */
    private String kind = "gasoline";

    public String getKind() { return this.kind; }
    /**
     * Null or an empty string falls back to gasoline, so kind is never empty.
     */
    public void setKind(String k) { this.kind = k == null || k.isEmpty() ? "gasoline" : k; }

    public FuelBarrelEntity(EntityType<? extends FuelBarrelEntity> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    /**
     * Placement constructor; fuelAmount is clamped by setFuel, and owner may be null.
     */
    public FuelBarrelEntity(Level level, Vec3 pos, int fuelAmount, @Nullable UUID owner, float yaw) {
        this(ModRegistry.FUEL_BARREL.get(), level);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.m_146922_(yaw);
        setFuel(fuelAmount);
        this.owner = owner;
    }

    /** Configured capacity; fuel is clamped to it. */
    public static int capacity() { return E68Config.safe(E68Config.BARREL_CAPACITY, 550); }

    public int getFuel() { return this.f_19804_.m_135370_(FUEL); }
    /**
     * Clamps to 0..capacity(); with a capacity of 550, setFuel(600) stores 550 and setFuel(-5)
     * stores 0.
     */
    public void setFuel(int f) { this.f_19804_.m_135381_(FUEL, Math.max(0, Math.min(capacity(), f))); }
    public int getHurtFlash() { return this.hurtFlash; }

    @Override protected void m_8097_() { this.f_19804_.m_135372_(FUEL, 0); }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Clamped against the capacity configured at load time, so a lowered capacity trims a
        // saved barrel.
        setFuel(tag.m_128451_("Fuel"));
        setKind(tag.m_128461_("Kind"));
        this.damage = tag.m_128457_("Damage");
        // Owner is read only when the tag holds it, matching the write below that skips a null
        // owner.
        this.owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Fuel", getFuel());
        tag.m_128359_("Kind", this.kind);
        tag.m_128350_("Damage", this.damage);
        if (this.owner != null) tag.m_128362_("Owner", this.owner);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.hurtFlash > 0) this.hurtFlash--;
        // Velocity loses 0.04 per tick on y unless the check here skips it.
        if (!this.m_20068_()) this.m_20256_(this.m_20184_().m_82520_(0, -0.04, 0));
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Drag: x and z are halved each tick, y keeps 98%.
        this.m_20256_(this.m_20184_().m_82542_(0.5, 0.98, 0.5));
        // On ground, x and z keep 70% and y is multiplied by -0.5, which flips and halves the
        // vertical speed.
        if (this.m_20096_()) this.m_20256_(this.m_20184_().m_82542_(0.7, -0.5, 0.7));
        // lava bursts the barrel at once
        if (!this.m_9236_().f_46443_ && this.m_20077_()) burst(null);
    }

    @Override public boolean m_6087_() { return !this.m_213877_(); }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return true; }
    @Override public boolean m_6097_() { return true; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits on a removed barrel, or from a source m_6673_ rejects, are refused.
        if (this.m_6673_(source) || this.m_213877_()) return false;
        // The client reports the hit as taken but changes nothing; only the server counts damage.
        if (this.m_9236_().f_46443_) return true;
        this.hurtFlash = 10;
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11668_, SoundSource.BLOCKS,
                0.35F, 1.6F + this.f_19796_.m_188501_() * 0.3F);
        if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268415_)) {
            amount *= 4; // fire/explosion hits harder
        }
        // Example: with health 20, one tagged hit of 5 becomes 20 and bursts at once.
        this.damage += amount;
        // Smoke only shows while there is fuel inside.
        if (this.m_9236_() instanceof ServerLevel sl && getFuel() > 0) {
            sl.m_8767_(ParticleTypes.f_123801_, this.m_20185_(),
                    this.m_20186_() + 0.6, this.m_20189_(), 2, 0.2, 0.2, 0.2, 0);
        }
        if (this.damage >= E68Config.safe(E68Config.BARREL_HEALTH, 20.0)) {
            burst(source);
        }
        return true;
    }

    /** Destroys the barrel: below the minimum fill it drops as an item,
     *  otherwise it explodes with a power scaled by the fill (crude weaker). */
    private void burst(@Nullable DamageSource source) {
        if (this.m_213877_()) return; // burst only once
        int fuel = getFuel();
        // Removal comes before any drop or blast, so the removed checks in burst and m_6469_ stop
        // a second burst.
        this.m_146870_();
        // max(1, …) means an empty barrel never explodes, even with a configured minimum of 0;
        // with a minimum of 100, a barrel holding 99 drops as an item.
        if (fuel < Math.max(1, E68Config.safe(E68Config.BARREL_MIN_EXPLODE, 100))) {
            // The dropped item is a plain barrel, so any fuel inside is lost.
            this.m_19983_(new ItemStack(ModRegistry.FUEL_BARREL_ITEM.get())); m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11664_, SoundSource.BLOCKS, 0.8F, 1.2F);
            // Extra sound and particles only mark a spill when some fuel was lost.
            if (fuel > 0 && m_9236_() instanceof ServerLevel sl) { m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11778_, SoundSource.BLOCKS, 0.8F, 0.8F); sl.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_()+0.5, m_20189_(), 6, 0.25, 0.25, 0.25, 0.01); } return;
        }
        // a quarter of the configured blast plus up to three quarters by fill
        float power = (float) (E68Config.safe(E68Config.BARREL_BLAST, 4.0)
                * Math.min(1.0, 0.25 + 0.75 * fuel / capacity()));
        // Example: the crude case turns 2.5 into 1.75.
        if ("crude".equals(this.kind)) power *= 0.7F;
        Level.ExplosionInteraction mode =
                E68Config.safe(E68Config.BARREL_BREAKS_BLOCKS, true)
                        ? Level.ExplosionInteraction.TNT
                        : Level.ExplosionInteraction.NONE;
        // The blast is credited to the entity behind the damage source when there is one,
        // otherwise to the barrel; lava bursts pass null.
        Entity cause = source == null ? null : source.m_7639_();
        m_9236_().m_255391_(cause != null ? cause : this,
                this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                power, true, mode);
    }

    /**
     * Checks run in order: jug first, then sneaking with an empty hand, then a plain empty hand;
     * anything else passes.
     */
    @Override
    public InteractionResult m_6096_(Player player,
                                     InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // A fuel jug pours into the barrel, or takes from it while sneaking.
        if (held.m_41720_() instanceof FuelJugItem) {
            // The client only reports success; the transfer happens on the server.
            if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
            var jug = FuelJugItem.handler(held);
            // A jug without a fluid handler falls through as PASS.
            if (jug == null) return InteractionResult.PASS;
            boolean take = player.m_6144_();
            // Sneaking swaps which handler is passed first and which second, and the flag itself
            // is passed on.
            FuelJugItem.transfer(m_9236_(), m_20183_(), player,
                    take ? jug : tank(), take ? tank() : jug, take);
            return InteractionResult.SUCCESS;
        }
        if (held.m_41619_() && player.m_6144_()) {
            if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
            // The ownership check applies only to owned barrels; a refusal still returns SUCCESS,
            // so nothing else handles the click.
            if (owner != null && !Ownership.canManage(player, owner)) {
                player.m_5661_(Component.m_237115_("msg.electrical68.not_owner")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.SUCCESS;
            }
            // sneak = pick up as an item keeping kind and fill
            ItemStack item = FuelBarrelItem.withFuel(getFuel(), this.kind);
            // When the inventory has no room, the item is dropped at the player instead.
            if (!player.m_150109_().m_36054_(item)) player.m_36176_(item, false);
            this.m_9236_().m_5594_(null, this.m_20183_(),
                    SoundEvents.f_11677_, SoundSource.PLAYERS, 0.8F, 0.8F);
            // The barrel is removed only after the item has been handed over.
            this.m_146870_();
            return InteractionResult.SUCCESS;
        }
        if (held.m_41619_()) {
            // Empty hand shows the contents.
            if (!this.m_9236_().f_46443_) player.m_5661_(Component.m_237110_("msg.electrical68.barrel_info",
                    getFuel() <= 0 ? "Empty" : DeviceBlockEntity.fluidName(this.kind), getFuel(), capacity())
                    .m_130940_(ChatFormatting.GOLD), true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** The barrel as a single fluid tank. It holds one kind at a time; an
     *  empty barrel takes any recognised kind and becomes that kind. */
    public IFluidHandler tank() {
        // A new handler per call with no state of its own; every method reads and writes the
        // entity's fuel and kind directly.
        return new IFluidHandler() {
            @Override public int getTanks() { return 1; }
            @Override public FluidStack getFluidInTank(int t) {
                return getFuel() <= 0 ? FluidStack.EMPTY : new FluidStack(DeviceBlockEntity.fluidOf(kind), getFuel());
            }
            @Override public int getTankCapacity(int t) { return capacity(); }
            @Override public boolean isFluidValid(int t, FluidStack stack) {
                String k = DeviceBlockEntity.kindOf(stack);
                // Unrecognised fluids are never valid; an empty barrel accepts any recognised
                // kind.
                return k != null && (getFuel() <= 0 || k.equals(kind));
            }
            @Override public int fill(FluidStack resource, FluidAction action) {
                String k = DeviceBlockEntity.kindOf(resource);
                if (k == null || (getFuel() > 0 && !k.equals(kind))) return 0; // never mixes kinds
                // Example: 500 of 550 with 100 offered fills 50. max(0, n) keeps the result
                // non-negative if fuel ever exceeds capacity.
                int n = Math.min(resource.getAmount(), capacity() - getFuel());
                // setKind runs before setFuel, so an empty barrel takes on the incoming kind;
                // simulate leaves both unchanged.
                if (n > 0 && action.execute()) { setKind(k); setFuel(getFuel() + n); }
                return Math.max(0, n);
            }
            @Override public FluidStack drain(FluidStack resource, FluidAction action) {
                String k = DeviceBlockEntity.kindOf(resource);
                // Draining by stack needs the barrel's current kind and then drains by amount.
                return k == null || !k.equals(kind) ? FluidStack.EMPTY : drain(resource.getAmount(), action);
            }
            @Override public FluidStack drain(int max, FluidAction action) {
                int n = Math.min(max, getFuel());
                if (n <= 0) return FluidStack.EMPTY;
                // Only execute lowers the fuel; simulate returns the same stack without changing
                // it.
                if (action.execute()) setFuel(getFuel() - n);
                return new FluidStack(DeviceBlockEntity.fluidOf(kind), n);
            }
        };
    }

    /**
     * Pick-block gives an empty barrel item, not one carrying this barrel's fuel.
     */
    @Override public ItemStack getPickedResult(HitResult target) {
        return new ItemStack(ModRegistry.FUEL_BARREL_ITEM.get());
    }
}
