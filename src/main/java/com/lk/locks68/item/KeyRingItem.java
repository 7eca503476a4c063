/*
 * Stores up to nine keys in the ring stack's tag and lets the ring act as every key it holds. keys
 * and setKeys read and write that slot list, and fill, containsId, the tooltip and the block-use
 * handler all read it back. Using the ring in the air opens KeyRingMenu for the hand holding it.
 * On a block, keys are tried in slot order, and the first one matching any Lockable there is
 * toggled through KeyItem.toggle.
 */
package com.lk.locks68.item;

import com.lk.locks68.LocksSounds;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.Locks;
import com.lk.locks68.menu.KeyRingMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** A key ring: holds keys in a GUI and toggles any Lockable matching one of them (like a key). */
public class KeyRingItem extends Item {
    public static final int SLOTS = 9;

    public KeyRingItem(Properties properties) {
        // Forces a stack size of one so the key list in the tag belongs to a single ring.
        super(properties.m_41487_(1));
    }

    public static NonNullList<ItemStack> keys(ItemStack ring) {
        // Starts from nine empty stacks so a ring without a tag still yields a full-size list.
        NonNullList<ItemStack> list = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
        if (ring.m_41782_()) {
            ContainerHelper.m_18980_(ring.m_41783_(), list);
        }
        return list;
    }

    public static void setKeys(ItemStack ring, NonNullList<ItemStack> keys) {
        ContainerHelper.m_18976_(ring.m_41784_(), keys, true);
    }

    public static float fill(ItemStack ring) {
        int n = 0;
        for (ItemStack k : keys(ring)) if (!k.m_41619_()) n++;
        return n / (float) SLOTS;
    }

    public static boolean containsId(ItemStack ring, int id) {
        for (ItemStack k : keys(ring)) {
            // hasId comes first, so a key without an id neither matches nor gets a fresh id
            // written by getOrSetId.
            if (!k.m_41619_() && KeyItem.hasId(k) && KeyItem.getOrSetId(k) == id) return true;
        }
        return false;
    }

    // opens management GUI; toggling is done by right-clicking the block
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) {
            LocksSounds.KEY_RING.play(level, null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 1F);
            // The boolean written to the extra buffer tells which hand holds the ring, and the
            // ring's display name becomes the screen title.
            NetworkHooks.openScreen(sp, new SimpleMenuProvider((id, inv, p) -> new KeyRingMenu(id, inv, hand),
                    player.m_21120_(hand).m_41786_()),
                    b -> b.writeBoolean(hand == InteractionHand.MAIN_HAND));
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        List<Lockable> here = Locks.at(ctx.m_43725_(), ctx.m_8083_());
        if (here.isEmpty()) {
            return InteractionResult.PASS;
        }
        for (ItemStack k : keys(ctx.m_43722_())) {
            if (k.m_41619_() || !KeyItem.hasId(k)) continue;
            int id = KeyItem.getOrSetId(k);
            List<Lockable> match = here.stream().filter(l -> l.lockId == id).toList();
            // Only the first key with a match is used; its matches are toggled and later keys are
            // not tried.
            if (!match.isEmpty()) {
                return KeyItem.toggle(ctx, match);
            }
        }
        // When no key matches, the click is still reported as handled rather than passed, unlike a
        // bare key.
        return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Rounding undoes the division in fill: three keys give 3/9*9 = 3.
        int n = Math.round(fill(stack) * SLOTS);
        lines.add(Component.m_237110_("locks68.tooltip.keys", n, SLOTS).m_130940_(ChatFormatting.DARK_GREEN));
    }
}
