/*
 * Places a boat entity where the player's view ray meets a block or fluid: a LargeBoat of the
 * given wood, or, when no wood is given, a MotorBoat whose engine kind also picks its wood look
 * and its tooltip. The entity is built and positioned on both sides, but only the server spawns it
 * and uses up the item.
 */
package com.lk.electrical68.vehicle;

import com.lk.electrical68.registry.ModRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Places a large boat or a motor boat. With a {@code wood} it places a large boat of that wood;
 * without one it places a motor boat of the given {@code motor} kind.
 */
public class BigBoatItem extends Item {

    @Nullable private final Boat.Type wood;
    /**
     * Engine kind, one of MotorBoat's COAL, CRUDE or GAS; it only reaches an entity when wood is
     * null.
     */
    private final int motor;

    public BigBoatItem(@Nullable Boat.Type wood, Item.Properties props) {
        this(wood, MotorBoat.GAS, props);
    }

    public BigBoatItem(@Nullable Boat.Type wood, int motor, Item.Properties props) {
        // Each stack holds a single item.
        super(props.m_41487_(1));
        this.wood = wood;
        this.motor = motor;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // The ray stops at any fluid as well as at blocks.
        HitResult hit = m_41435_(level, player, ClipContext.Fluid.ANY);
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(held);
        }
        Vec3 at = hit.m_82450_();
        // A null wood alone selects the motor boat; a large boat never reads motor.
        Boat boat = wood == null
                ? new MotorBoat(ModRegistry.MOTOR_BOAT.get(), level)
                : new LargeBoat(ModRegistry.LARGE_BOAT.get(), level);
        boat.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The previous-position fields get the same point, so the new entity has no earlier
        // position to move from.
        boat.f_19854_ = at.f_82479_;
        boat.f_19855_ = at.f_82480_;
        boat.f_19856_ = at.f_82481_;
        // A motor boat takes its wood from the engine kind.
        boat.m_28464_(wood != null ? wood
                : motor == MotorBoat.COAL ? Boat.Type.DARK_OAK
                : motor == MotorBoat.CRUDE ? Boat.Type.SPRUCE : Boat.Type.BIRCH);
        // Only the motor boat takes the engine kind; COAL pairs with the dark oak hull chosen
        // above, CRUDE with spruce, anything else with birch.
        if (boat instanceof MotorBoat mb) mb.setKind(motor);
        boat.m_146922_(player.m_146908_());
        // Fails and keeps the item when the boat would collide with something at the hit point.
        if (!level.m_45756_(boat, boat.m_20191_())) {
            return InteractionResultHolder.m_19100_(held);
        }
        if (!level.m_5776_()) {
            level.m_7967_(boat);
            level.m_220400_(player, GameEvent.f_157810_, at);
            // Players with instant build keep the item.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
        }
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.m_19092_(held, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        if (wood != null) {
            tip.add(Component.m_237113_("4 seats: the front one steers").m_130940_(ChatFormatting.GRAY));
            return;
        }
        // At 20 ticks a second these match MotorBoat's constants: 900 ticks a coal is 45 s, and
        // 1000 mB of crude at 2.1 ticks is 2100 ticks or 1:45, while 1000 mB of gasoline at 4.8 is
        // 4800 ticks or 4:00.
        String rate = motor == MotorBoat.COAL ? "45 seconds a coal"
                : motor == MotorBoat.CRUDE ? "1:45 a bucket" : "4:00 a bucket";
        tip.add(Component.m_237113_("A boat with a motor and no paddles. Runs on "
                + MotorBoat.fuelName(motor) + " (" + rate + ")").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Right-click it with fuel to fill it (sneak: a whole stack of coal)")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
