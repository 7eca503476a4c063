/*
 * Item that charges for CHARGE_TICKS and then shocks another player through CardiacArrest.shock,
 * using one point of durability per shock. Either use path calls start(), which records {target,
 * ticks left} in CHARGING under the user's UUID, so each user can have only one charge pending.
 * The static tick() must be driven by a server tick listener: it counts each entry down, re-checks
 * the hand, distance and level when the count reaches zero, then uses a charge, sets a cooldown
 * and fires the shock. Damage is capped one below the maximum, so a flat unit stays flat rather
 * than going past it.
 */
package com.lk.thermal68.injury;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.adinvas.prototype_pain.item.ISimpleMedicalUsable;
import net.adinvas.prototype_pain.limbs.Limb;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Portable defibrillator. Each shock uses one charge of its durability;
 * a flat one is recharged by crafting it with a Battery Cell.
 *
 * Used on a player (click on them or use on them in the health screen)
 * it charges for 2.5s and then shocks, with sparks and a shock sound.
 */
public class DefibrillatorItem extends Item implements ISimpleMedicalUsable {

    /**
     * 50 server ticks, which is 2.5 seconds at the normal 20 ticks per second.
     */
    public static final int CHARGE_TICKS = 50;

    /**
     * Value is {target UUID, remaining ticks as Integer}; tick() overwrites the count in place in
     * the same array.
     */
    private static final Map<UUID, Object[]> CHARGING = new HashMap<>();

    public DefibrillatorItem(Properties props) {
        // With a maximum of 31 and flat meaning damage of at least 30, a new unit gives 30 shocks.
        super(props.m_41503_(31));
    }

    private static boolean flat(ItemStack stack) {
        // Flat one point before the maximum, so shocks stop while the item still exists and can be
        // recharged by crafting.
        return stack.m_41773_() >= stack.m_41776_() - 1;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Using it in the air only shows a hint on the server and passes the stack back unchanged.
        if (!level.f_46443_) player.m_5661_(Component.m_237113_(
                "Use it on someone whose heart has stopped (you can't shock yourself back)").m_130940_(ChatFormatting.GRAY), true);
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof Player)) return InteractionResult.PASS;
        // The charge is started only on the server, and only when both players are server players.
        if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer user && target instanceof ServerPlayer patient) {
            start(user, patient, player.m_21120_(hand));
        }
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public ItemStack onMedicalUse(Limb limb, ServerPlayer source, ServerPlayer target, ItemStack stack) {
        // The health-screen path refuses self-use, matching the hint shown by the in-air use.
        if (source == target) {
            source.m_5661_(Component.m_237113_("You can't shock yourself back").m_130940_(ChatFormatting.GRAY), true);
            return stack;
        }
        start(source, target, stack);
        return stack;
    }

    private static void start(ServerPlayer user, ServerPlayer target, ItemStack stack) {
        // A second use while charging is ignored, so the first target stays locked in until the
        // charge ends.
        if (CHARGING.containsKey(user.m_20148_())) return;
        if (flat(stack)) {
            user.m_5661_(Component.m_237113_("The battery is flat: craft it with a Battery Cell").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The 40-tick cooldown set after each shock blocks a new charge from starting too soon.
        if (user.m_36335_().m_41519_(stack.m_41720_())) return;
        CHARGING.put(user.m_20148_(), new Object[]{target.m_20148_(), CHARGE_TICKS});
        user.m_9236_().m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(),
                InjurySounds.DEFIB_CHARGE.get(), SoundSource.PLAYERS, 1f, 1f);
        user.m_5661_(Component.m_237113_("Charging... stand clear!").m_130940_(ChatFormatting.YELLOW), true);
    }

    /** Counts down charging defibrillators and fires the shock when done. */
    public static void tick(TickEvent.ServerTickEvent e) {
        // A charge is counted down once per server tick, in the END phase only.
        if (e.phase != TickEvent.Phase.END || CHARGING.isEmpty()) return;
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv == null) return;
        Iterator<Map.Entry<UUID, Object[]>> it = CHARGING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Object[]> en = it.next();
            Object[] o = en.getValue();
            // A charge started with 50 fires on the 50th call, when left reaches 0.
            int left = (int) o[1] - 1;
            o[1] = left;
            if (left > 0) continue;
            // The entry is removed before any check, so a cancelled shock needs a fresh use to try
            // again.
            it.remove();

            ServerPlayer user = srv.m_6846_().m_11259_(en.getKey());
            ServerPlayer target = srv.m_6846_().m_11259_((UUID) o[0]);
            // If either player is offline, the charge is dropped without a message and no charge
            // is used.
            if (user == null || target == null) continue;

            // Main hand first, then offhand; any defibrillator in hand that is not flat counts,
            // not only the one that started the charge.
            ItemStack stack = user.m_21205_().m_41720_() instanceof DefibrillatorItem && !flat(user.m_21205_()) ? user.m_21205_()
                    : user.m_21206_().m_41720_() instanceof DefibrillatorItem ? user.m_21206_() : ItemStack.f_41583_;
            // Cancels when nothing is in hand, the unit in hand is flat, the players are in
            // different levels, the target is beyond the 9.0 distance limit, or the check on the
            // target fails. No charge is used then.
            if (stack.m_41619_() || flat(stack) || target.m_9236_() != user.m_9236_()
                    || target.m_20280_(user) > 9.0 || !target.m_6084_()) {
                user.m_5661_(Component.m_237113_("The shock was cancelled (stay close, keep it in your hand)")
                        .m_130940_(ChatFormatting.GRAY), true);
                continue;
            }
            // Each shock uses one charge.
            stack.m_41721_(Math.min(stack.m_41776_() - 1, stack.m_41773_() + 1));
            // The cooldown goes on the item type, so every defibrillator the user holds is blocked
            // for 40 ticks.
            user.m_36335_().m_41524_(stack.m_41720_(), 40);

            target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    InjurySounds.DEFIB_SHOCK.get(), SoundSource.PLAYERS, 1.2f, 1f);
            if (target.m_9236_() instanceof ServerLevel sl) {
                // Eighteen particles spread around the target's upper body mark the shock for
                // nearby players.
                sl.m_8767_(ParticleTypes.f_175830_,
                        target.m_20185_(), target.m_20186_() + 0.6, target.m_20189_(), 18, 0.3, 0.2, 0.3, 0.2);
            }
            // The charge and cooldown are already applied here, so a shock that CardiacArrest
            // turns into a no-op still costs one use.
            CardiacArrest.shock(user, target);
        }
    }

    @Override
    public boolean isRepairable(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Shocks left equals maximum minus 1 minus damage: 31 - 1 - 0 = 30 for a new unit, and 0
        // once flat, which turns the line red and adds the crafting hint.
        int left = stack.m_41776_() - 1 - stack.m_41773_();
        tooltip.add(Component.m_237113_("Restarts a stopped heart (Extra injuries)").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Use on a player, or on their chest in the health screen. It charges, then shocks")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_(
                "They need blood to pump (" + CardiacArrest.MIN_BLOOD + " L+) and to be warm enough. " +
                        "Keep up CPR between shocks")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Shocks left: " + left + (left <= 0 ? " (craft with a Battery Cell)" : ""))
                .m_130940_(left <= 0 ? ChatFormatting.RED : ChatFormatting.AQUA));
    }
}
