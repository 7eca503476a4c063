/*
 * Lets a pick open the lock picking screen on a locked Lockable and tracks the pick's wear. Using
 * it on a block takes the first locked Lockable there, checks its complexity against the pick's
 * strength, sends that Lockable to the client and opens LockPickingMenu. Wear lives in the stack's
 * tag and is limited by a use count chosen by material; addWear spends it, and the durability bar
 * and tooltip read it back.
 */
package com.lk.locks68.item;

import com.lk.locks68.LocksRegistry;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.Locks;
import com.lk.locks68.menu.LockPickingMenu;
import com.lk.locks68.net.LockablePackets;
import com.lk.locks68.net.LocksNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Lockpick. Right-clicking a locked Lockable opens the lock picking screen if the pick is strong enough. */
public class LockPickItem extends Item {
    public static final String KEY_STRENGTH = "Strength";

    public final float strength;
    public final String material;

    public LockPickItem(String material, float strength, Properties properties) {
        super(properties);
        this.material = material;
        this.strength = strength;
    }

    public static int uses(ItemStack stack) {
        // Anything that is not a pick is treated as iron; iron and any unlisted material share the
        // default of 44 uses.
        String m = stack.m_41720_() instanceof LockPickItem lp ? lp.material : "iron";
        return switch (m) {
            case "wood" -> 16;
            case "copper" -> 28;
            case "gold" -> 32;
            case "steel" -> 64;
            case "diamond" -> 128;
            default -> 44;
        };
    }

    public static final String KEY_WEAR = "Wear";

    public static int wear(ItemStack stack) {
        // A missing tag or Wear entry reads as no wear.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(KEY_WEAR) : 0;
    }

    /** adds wear; shatters the pick when worn through. returns true if it broke */
    public static boolean addWear(ItemStack stack, int amount) {
        int total = wear(stack) + amount;
        // Breaking happens when the total reaches the use count; for example, copper at 27 wear
        // plus 1 hits 28 and shrinks the stack by one.
        if (total >= uses(stack)) {
            stack.m_41774_(1);
            // If picks remain in the stack, the Wear entry is removed so the next pick starts
            // unworn.
            if (!stack.m_41619_() && stack.m_41782_()) stack.m_41783_().m_128473_(KEY_WEAR);
            return true;
        }
        stack.m_41784_().m_128405_(KEY_WEAR, total);
        return false;
    }

    // per-pick durability bar from the remaining uses: green when fresh, red when worn
    @Override
    public boolean m_142522_(ItemStack stack) {
        return wear(stack) > 0;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Scales remaining uses to 13 steps: 44 uses with 11 wear gives round(13 * 33 / 44) =
        // round(9.75) = 10.
        return Math.round(13f * (uses(stack) - wear(stack)) / uses(stack));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // The remaining fraction is clamped at 0 and divided by 3, so the first argument runs from
        // 1/3 for an unused pick down to 0.
        float f = Math.max(0, (float) (uses(stack) - wear(stack)) / uses(stack));
        return Mth.m_14169_(f / 3.0F, 1.0F, 1.0F);
    }

    public static float getStrength(ItemStack stack) {
        // A Strength tag overrides the item's strength; a stack that is not a pick has strength 0.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(KEY_STRENGTH))
            return stack.m_41783_().m_128457_(KEY_STRENGTH);
        return stack.m_41720_() instanceof LockPickItem lp ? lp.strength : 0f;
    }

    /** true if the pick is strong enough to beat a lock of the given complexity */
    public static boolean canPick(ItemStack stack, int complexity) {
        // Strength must be strictly above a quarter of the complexity: complexity 4 needs more
        // than 1.0, so exactly 1.0 fails.
        return stack.m_41720_() instanceof LockPickItem && getStrength(stack) > complexity * 0.25f;
    }

    public static boolean canPick(ItemStack stack, Lockable lk) {
        // Complexity is the value lk.enchant returns for the registered COMPLEXITY entry.
        return canPick(stack, lk.enchant(LocksRegistry.COMPLEXITY.get()));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;
        Lockable lk = Locks.at(level, ctx.m_8083_()).stream()
                .filter(Lockable::isLocked).findFirst().orElse(null);
        if (lk == null) return InteractionResult.PASS;
        if (!canPick(ctx.m_43722_(), lk)) {
            // The refusal message is shown only on the client side.
            if (level.f_46443_) player.m_5661_(Component.m_237115_("locks68.status.too_complex"), true);
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer sp) {
            InteractionHand hand = ctx.m_43724_();
            // The Lockable is sent to this player before the screen opens, and the buffer carries
            // its id followed by the main-hand flag, the order any reader has to follow.
            LocksNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new LockablePackets.Add(lk));
            NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                            (id, inv, p) -> new LockPickingMenu(id, inv, lk, hand),
                            Component.m_237115_("locks68.gui.lockpicking.title")),
                    b -> { b.m_130130_(lk.id); b.writeBoolean(hand == InteractionHand.MAIN_HAND); });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237110_("locks68.tooltip.strength", String.format("%.2f", getStrength(stack))).m_130940_(ChatFormatting.DARK_GREEN));
        lines.add(Component.m_237113_("Durability: " + (uses(stack) - wear(stack)) + " / " + uses(stack)).m_130940_(ChatFormatting.GRAY));
    }
}
