/*
 * Keeps the positions of linked charges in the stack's tag under "Charges", along with a dimension
 * string under "Dim". The list is read and written only through Detonators.read and
 * Detonators.write. Using the item on a ChargeBlock adds that position to the list, or removes it
 * if it is already there, up to MAX entries. Using it otherwise sets off the stored charges within
 * RANGE through ChargeBlock.fire and drops those from the list. The m_6144_ branch clears the
 * whole list, and the tooltip reports the stored count.
 */
package com.lk.electrical68.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The remote detonator: link up to {@link #MAX} charges, then set off the ones within
 * {@link #RANGE} blocks with a right-click. The list belongs to one dimension; linking a
 * charge in another dimension starts it afresh.
 */
public class RemoteDetonatorItem extends Item {

    public static final int MAX = 16;
    public static final int RANGE = 64;

    public RemoteDetonatorItem(Properties props) {
        super(props.m_41487_(1));
    }

    /**
     * Builds the string that is stored under "Dim" and compared with it; two levels count as the
     * same dimension only when these strings are equal.
     */
    private static String dim(Level level) {
        return level.m_46472_().m_135782_().toString();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        // Blocks other than ChargeBlock return PASS, so the item does nothing to them.
        if (!(level.m_8055_(pos).m_60734_() instanceof ChargeBlock)) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ItemStack stack = ctx.m_43722_();
        CompoundTag tag = stack.m_41784_();
        // Any stack whose "Dim" differs from this level's string, a fresh one included, gets an
        // empty list and the current dimension. This is the only place "Dim" is written, and
        // m_7203_ relies on it for its check.
        if (!dim(level).equals(tag.m_128461_("Dim"))) {
            // A different dimension: the old list meant nothing here anyway
            tag.m_128359_("Dim", dim(level));
            Detonators.write(tag, "Charges", List.of());
        }
        List<BlockPos> charges = Detonators.read(tag, "Charges");
        Player p = ctx.m_43723_();
        // Clicking a charge that is already listed unlinks it, which frees a slot below MAX. Only
        // the stored list changes here; ChargeBlock is not called.
        if (charges.remove(pos)) {
            Detonators.write(tag, "Charges", charges);
            if (p != null) p.m_5661_(Component.m_237113_("Unlinked (" + charges.size() + "/" + MAX + ")")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return InteractionResult.CONSUME;
        }
        // With 15 positions stored, a new charge is linked and the count becomes 16/16; with 16
        // stored, the next new charge is refused.
        if (charges.size() >= MAX) {
            if (p != null) p.m_5661_(Component.m_237113_("It's linked to " + MAX + " charges already")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // ChargeBlock.link runs before the position is saved, and it only runs after both the
        // duplicate check and the MAX check have passed.
        ChargeBlock.link(level, pos);
        charges.add(pos.m_7949_());
        Detonators.write(tag, "Charges", charges);
        level.m_5594_(null, pos, SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 0.8f, 1.8f);
        if (p != null) p.m_5661_(Component.m_237113_("Linked (" + charges.size() + "/" + MAX + ")")
                .m_130940_(ChatFormatting.GREEN), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When f_46443_ is set, the stack is returned through m_19090_ and the tag is left
        // untouched.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        CompoundTag tag = stack.m_41784_();
        if (player.m_6144_()) {
            Detonators.write(tag, "Charges", List.of());
            player.m_5661_(Component.m_237113_("Forgot every charge").m_130940_(ChatFormatting.YELLOW), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        List<BlockPos> charges = Detonators.read(tag, "Charges");
        // A list saved in another dimension is treated as empty here but kept; only linking a
        // charge in this dimension replaces it.
        if (charges.isEmpty() || !dim(level).equals(tag.m_128461_("Dim"))) {
            player.m_5661_(Component.m_237113_("No charges linked here").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // Compares squared distance with 64 * 64 = 4096.0, which avoids a square root. A charge 60
        // blocks away passes; one 65 blocks away stays linked and does not fire.
        List<BlockPos> inRange = charges.stream()
                .filter(p -> p.m_203193_(player.m_20182_()) <= RANGE * (double) RANGE).toList();
        // Played with no source player, so everyone nearby hears the click
        level.m_5594_(null, player.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_12444_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);
        if (inRange.isEmpty()) {
            player.m_5661_(Component.m_237113_("Out of range (" + RANGE + " blocks)")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // fired can be lower than inRange.size(), and the message reports fired, not the number
        // attempted.
        int fired = ChargeBlock.fire((ServerLevel) level, inRange);
        // Every in-range position is dropped, even those that did not go off. Out-of-range ones
        // stay for a later use.
        List<BlockPos> kept = new ArrayList<>(charges);
        kept.removeAll(inRange);
        Detonators.write(tag, "Charges", kept);
        player.m_5661_(Component.m_237113_(fired == 0 ? "Nothing went off: the charges are gone"
                        : fired + " charge" + (fired == 1 ? "" : "s") + " set off")
                .m_130940_(fired == 0 ? ChatFormatting.RED : ChatFormatting.GOLD), true);
        // Reached only after charges were fired; every earlier return skips this call.
        player.m_36335_().m_41524_(this, 20);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The count covers the whole stored list, even when it was saved in another dimension.
        int n = Detonators.read(stack.m_41783_(), "Charges").size();
        tip.add(Component.m_237113_("Linked: " + n + "/" + MAX + " charges, range " + RANGE + " blocks")
                .m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237113_("Click a charge to link it (its timer stops), right-click to set them off")
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Sneak-right-click: forget them all").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
