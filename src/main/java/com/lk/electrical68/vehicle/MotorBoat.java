/*
 * A Boat subclass with an engine in place of paddles: fuel is held as ticks of running time in one
 * synced data slot, and the engine kind in another. The interact handler refuels it on the server
 * from coal items or a fluid container. The tick handler burns one tick of fuel for each tick a
 * rider gives throttle and plays the engine sounds and coal smoke. kind() clamps every read and
 * setFuel clamps every write to that kind's MAX_TICKS entry, so the kind has to be set before the
 * fuel.
 */
package com.lk.electrical68.vehicle;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.gear.Anchors;
import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;

/**
 * A boat driven by a motor instead of paddles. Depending on its kind it burns coal, crude oil or
 * gasoline; the fuel is kept on the boat as ticks of running time.
 */
public class MotorBoat extends Boat {

    /** Engine kinds; GAS is the default a fresh motor boat spawns with. */
    public static final int COAL = 0, CRUDE = 1, GAS = 2;
    /** Ticks of running time per mB of crude oil and of gasoline. */
    public static final double CRUDE_TICKS_PER_MB = 2.1, GAS_TICKS_PER_MB = 4.8;
    /** Most ticks each kind can hold. */
    public static final int[] MAX_TICKS = {14400, 8400, 19200};
    /**
     * Ticks per coal item: 900 ticks is 45 seconds, and a coal bunker of 14400 holds 16 of them.
     */
    public static final int COAL_TICKS = 900;
    /** Speed per kind. */
    public static final double[] SPEEDS = {1.35, 1.6, 2.4};

    /**
     * Running ticks left, in a synced slot so clients see the value the server changes.
     */
    private static final EntityDataAccessor<Integer> FUEL = SynchedEntityData.m_135353_(MotorBoat.class, EntityDataSerializers.f_135028_);
    /** The engine kind. */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(MotorBoat.class, EntityDataSerializers.f_135028_);

    public MotorBoat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FUEL, 0);
        this.f_19804_.m_135372_(KIND, GAS);
    }

    /**
     * Clamps to COAL..GAS, so any stored value can index MAX_TICKS and SPEEDS.
     */
    public int kind() { return Math.max(0, Math.min(GAS, this.f_19804_.m_135370_(KIND))); }
    public void setKind(int k) { this.f_19804_.m_135381_(KIND, Math.max(0, Math.min(GAS, k))); }

    public int fuel() { return this.f_19804_.m_135370_(FUEL); }
    /**
     * Clamps to 0..MAX_TICKS of the current kind, so overfilling caps and a negative result
     * becomes 0.
     */
    public void setFuel(int ticks) { this.f_19804_.m_135381_(FUEL, Math.max(0, Math.min(MAX_TICKS[kind()], ticks))); }

    public double speed() { return SPEEDS[kind()]; }

    public static String fuelName(int k) {
        return k == COAL ? "coal or charcoal" : k == CRUDE ? "crude oil" : "gasoline";
    }

    /** Formats ticks as m:ss. */
    private static String time(int ticks) {
        // Integer division drops leftover ticks: 2100 ticks is 105 s, shown as 1:45, and 19200
        // ticks shows as 16:00.
        int s = ticks / 20;
        return (s / 60) + ":" + String.format("%02d", s % 60);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        int k = kind(), room = MAX_TICKS[k] - fuel();
        // Only a coal boat takes these items; other kinds or other items fall through to the fluid
        // container check.
        if (k == COAL && (held.m_204117_(ItemTags.f_13160_) || held.m_150930_(Items.f_42200_))) {
            // The client just reports success; the server changes the fuel, and the synced value
            // follows.
            if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
            // The second accepted item is worth 8100 ticks, nine times COAL_TICKS.
            int each = held.m_150930_(Items.f_42200_) ? 8100 : COAL_TICKS;
            // Refuses when not even one item fits: at 14000 of 14400 ticks the room is 400, less
            // than 900.
            if (room < each) {
                player.m_5661_(Component.m_237113_("The bunker's full").m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            // Sneaking feeds as many items as fit, otherwise one.
            int count = player.m_6144_() ? Math.min(held.m_41613_(), room / each) : 1;
            // Sneaking on an empty bunker with 64 coal gives room / each = 16, so 16 items and
            // 14400 ticks; count never overshoots the room.
            setFuel(fuel() + count * each);
            if (!player.m_150110_().f_35937_) held.m_41774_(count);
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12447_, SoundSource.NEUTRAL, 0.6F, 1.2F);
            report(player);
            return InteractionResult.CONSUME;
        }
        // Crude oil or gasoline from a fluid container; the wrong fluid is not taken.
        IFluidHandlerItem tank = held.m_41619_() ? null
                : held.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElse(null);
        // Any held item with a fluid handler ends here, whatever its fluid.
        if (tank != null) {
            if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
            // A coal boat has no wanted fluid, so it always gets the wrong-fuel message below.
            String want = k == CRUDE ? "crude" : k == GAS ? "gasoline" : null;
            double per = k == CRUDE ? CRUDE_TICKS_PER_MB : GAS_TICKS_PER_MB;
            // Only drain what the tank has room for.
            int roomMb = (int) (room / per);
            // The drain is only simulated, so the container is untouched when the fluid is wrong
            // or missing or there is no room.
            FluidStack peek = tank.drain(Math.max(0, roomMb), IFluidHandler.FluidAction.SIMULATE);
            if (want == null || roomMb <= 0 || peek.isEmpty()
                    || !want.equals(DeviceBlockEntity.kindOf(peek))) {
                // Reports a full tank only when not even 1 mB fits on a boat that takes fluid;
                // otherwise it names the right fuel.
                player.m_5661_(Component.m_237113_(roomMb <= 0 && want != null ? "The tank's full"
                        : "This boat runs on " + fuelName(k)).m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            // At most roomMb is drained, so the added ticks stay within the room apart from
            // rounding, which setFuel clamps: a 1000 mB container into an empty crude boat adds
            // round(1000 × 2.1) = 2100 ticks.
            FluidStack got = tank.drain(roomMb, IFluidHandler.FluidAction.EXECUTE);
            setFuel(fuel() + (int) Math.round(got.getAmount() * per));
            // The held stack is replaced by the container the handler returns after the drain.
            player.m_21008_(hand, tank.getContainer());
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11778_, SoundSource.NEUTRAL, 0.8F, 1.2F);
            report(player);
            return InteractionResult.CONSUME;
        }
        return super.m_6096_(player, hand);
    }

    private void report(Player player) {
        int k = kind(), f = fuel();
        player.m_5661_(Component.m_237113_("Fuel: " + time(f) + " of running (holds "
                + time(MAX_TICKS[k]) + ")").m_130940_(ChatFormatting.GOLD), true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server burns fuel, and an empty tank skips the sounds and smoke too.
        if (m_9236_().f_46443_ || fuel() <= 0) return;
        if (Anchors.anchored(this)) return;
        LivingEntity rider = this.m_6688_();
        float pitch = kind() == COAL ? 0.8F : kind() == CRUDE ? 0.9F : 1.0F;
        // Idle sound once a second while a driver sits without throttle.
        if (rider != null && this.f_19797_ % 20 == 0 && !(rider.f_20902_ > 0.01F) && !(rider.f_20902_ < -0.01F)) {
            // Idle needs forward input within ±0.01, the opposite of the throttle test below, so a
            // tick plays at most one of the two sounds.
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModRegistry.SND_BOAT_IDLE.get(), SoundSource.NEUTRAL, 0.5F, pitch);
        }
        if (rider != null && (rider.f_20902_ > 0.01F || rider.f_20902_ < -0.01F)) {
            // One tick of fuel per tick of throttle, forward or back, so a full gasoline tank of
            // 19200 lasts 16 minutes of driving.
            setFuel(fuel() - 1);
            // Engine sound once a second, pitched up with horizontal speed.
            if (this.f_19797_ % 20 == 0) {
                double speedH = this.m_20184_().m_165924_();
                // The pitch factor is 0.8 plus 0.9 × horizontal speed, capped at 1.4: at speed 0.5
                // a gasoline engine plays at 1.25.
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModRegistry.SND_BOAT_ENGINE.get(), SoundSource.NEUTRAL, 0.8F, pitch * (0.8F + (float) Math.min(0.6, speedH * 0.9)));
            }
            // Coal smoke behind the boat.
            if (kind() == COAL && this.f_19797_ % 4 == 0 && m_9236_() instanceof ServerLevel sl) {
                float yaw = this.m_146908_() * 0.017453292F;
                sl.m_8767_(ParticleTypes.f_123762_, m_20185_() + Mth.m_14031_(yaw) * 0.9, m_20186_() + 0.9,
                        m_20189_() - Mth.m_14089_(yaw) * 0.9, 1, 0.05, 0.05, 0.05, 0.01);
            }
            // The early return at zero stops any further burning, so this message shows once each
            // time the tank runs dry.
            if (fuel() == 0 && rider instanceof Player p) {
                p.m_5661_(Component.m_237113_("Out of fuel").m_130940_(ChatFormatting.RED), true);
            }
        }
    }

    /**
     * Passing false for both paddles keeps them still whatever the rider presses.
     */
    @Override
    public void m_38339_(boolean left, boolean right) {
        // No paddles to move.
        super.m_38339_(false, false);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Burn", fuel());
        tag.m_128405_("Kind", kind());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Kind is restored first, so setFuel clamps to this kind's MAX_TICKS and not the default
        // GAS one; a missing key means GAS.
        setKind(tag.m_128441_("Kind") ? tag.m_128451_("Kind") : GAS);
        // Without "Burn", an older "Fuel" value is converted at the gasoline rate.
        setFuel(tag.m_128441_("Burn") ? tag.m_128451_("Burn")
                : (int) (tag.m_128451_("Fuel") * GAS_TICKS_PER_MB));
    }

    @Override
    public Item m_38369_() {
        // The drop item follows the engine kind, so each kind of boat drops the item of that kind.
        return switch (kind()) {
            case COAL -> ModRegistry.COAL_MOTOR_BOAT_ITEM.get();
            case CRUDE -> ModRegistry.CRUDE_MOTOR_BOAT_ITEM.get();
            default -> ModRegistry.MOTOR_BOAT_ITEM.get();
        };
    }
}
