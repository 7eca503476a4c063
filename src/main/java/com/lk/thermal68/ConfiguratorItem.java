/*
 * Keeps a two-corner box selection in the held stack's tag and hands it to a Thermal Regulator
 * block entity. Corners are stored as packed longs under "A" and "B" and decoded by corner().
 * Clicking any other block fills A, then B, and a third click starts over at A. Clicking a
 * regulator checks the size limits and, if they pass, calls setCustom and clears both corners. Tag
 * changes happen on the server only; sneak-use in the air clears the selection.
 */
package com.lk.thermal68;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
 * The conditioner area configurator. Click two opposite corners of the cube with
 * this item, then use it on a Thermal Regulator to apply the area. Sneak-use to
 * clear a pending selection.
 */
public class ConfiguratorItem extends Item {
    public ConfiguratorItem(Item.Properties props) {
        // Stack size is forced to one, so the stored corners belong to a single item.
        super(props.m_41487_(1));
    }

    @Nullable
    public static BlockPos corner(ItemStack s, String key) {
        // Returns null when the stack has no tag or lacks the key; otherwise unpacks the long
        // written by the click handler.
        return s.m_41782_() && s.m_41783_().m_128441_(key) ? BlockPos.m_122022_(s.m_41783_().m_128454_(key)) : null;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;
        // On the client the tag is left alone, so corners are written only once, by the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = ctx.m_43722_();
        BlockPos pos = ctx.m_8083_();
        CompoundTag tag = stack.m_41784_();

        // The regulator check comes before corner recording, so clicking a regulator never becomes
        // a corner itself.
        if (level.m_7702_(pos) instanceof ThermalRegulatorBlockEntity be) {
            BlockPos a = corner(stack, "A"), b = corner(stack, "B");
            if (a == null || b == null) {
                player.m_5661_(Component.m_237115_("msg.thermal68.config_need_corners")
                    .m_130940_(ChatFormatting.YELLOW), true);
                return InteractionResult.SUCCESS;
            }
            int max = ThermalConfig.get(ThermalConfig.REG_MAX_SIZE, 24);
            int maxH = ThermalConfig.get(ThermalConfig.REG_MAX_HEIGHT, 12);
            // Sizes are inclusive block counts: corners at x=2 and x=5 give dx = 4. With the
            // defaults, a 24x13x10 box fails only the height limit of 12.
            int dx = Math.abs(a.m_123341_() - b.m_123341_()) + 1;
            int dy = Math.abs(a.m_123342_() - b.m_123342_()) + 1;
            int dz = Math.abs(a.m_123343_() - b.m_123343_()) + 1;
            if (dx > max || dz > max || dy > maxH) {
                player.m_5661_(Component.m_237110_("msg.thermal68.config_too_big", max, max, maxH)
                    .m_130940_(ChatFormatting.RED), true);
                // On rejection the corners stay in the tag, so the player can retry without
                // reselecting.
                return InteractionResult.SUCCESS;
            }
            be.setCustom(a, b, player);
            // Corners are cleared only after setCustom has run, so a failed apply keeps the
            // selection.
            tag.m_128473_("A");
            tag.m_128473_("B");
            return InteractionResult.SUCCESS;
        }

        // A fresh selection starts when A is missing or both corners are already set; setting A
        // also drops any B.
        if (!tag.m_128441_("A") || tag.m_128441_("B")) {
            tag.m_128356_("A", pos.m_121878_());
            tag.m_128473_("B");
            player.m_5661_(Component.m_237110_("msg.thermal68.config_corner", 1, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                .m_130940_(ChatFormatting.AQUA), true);
        } else {
            tag.m_128356_("B", pos.m_121878_());
            player.m_5661_(Component.m_237110_("msg.thermal68.config_corner", 2, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                .m_130940_(ChatFormatting.AQUA), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Clearing needs an existing tag; a stack with no tag falls through to pass.
        if (player.m_6144_() && stack.m_41782_()) {
            stack.m_41783_().m_128473_("A");
            stack.m_41783_().m_128473_("B");
            // The message is sent from the server only, but both corner keys are removed on both
            // sides.
            if (!level.f_46443_) player.m_5661_(Component.m_237115_("msg.thermal68.config_cleared").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("tooltip.thermal68.configurator").m_130940_(ChatFormatting.GRAY));
        BlockPos a = corner(stack, "A"), b = corner(stack, "B");
        // Each corner is listed only once it is set, so a half-made selection shows just corner 1.
        if (a != null) tip.add(Component.m_237113_("Corner 1: " + a.m_123344_()).m_130940_(ChatFormatting.DARK_AQUA));
        if (b != null) tip.add(Component.m_237113_("Corner 2: " + b.m_123344_()).m_130940_(ChatFormatting.DARK_AQUA));
    }
}
