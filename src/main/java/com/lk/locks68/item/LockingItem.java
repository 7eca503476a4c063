/*
 * Gives lock-related items a shared random integer id stored under Id in the stack's tag.
 * getOrSetId assigns one on first read, and inventory ticks on the server assign it early. copyId
 * carries the id to another stack, and the tooltip shows it only once it is present.
 */
package com.lk.locks68.item;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Base for anything that auto-generates and stores a lock id (KEY_ID). */
public class LockingItem extends Item {
    public static final String KEY_ID = "Id";

    public LockingItem(Properties properties) {
        // Stack size is forced to one so each stack carries its own id.
        super(properties.m_41487_(1));
    }

    public static boolean hasId(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(KEY_ID);
    }

    public static int getOrSetId(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(KEY_ID)) {
            // Any int can be drawn, negative or zero included.
            tag.m_128405_(KEY_ID, ThreadLocalRandom.current().nextInt());
        }
        return tag.m_128451_(KEY_ID);
    }

    public static ItemStack copyId(ItemStack from, ItemStack to) {
        // Reading through getOrSetId gives the source an id if it had none, so both stacks end up
        // sharing it.
        to.m_41784_().m_128405_(KEY_ID, getOrSetId(from));
        return to;
    }

    // assigns an id on the server while the item sits in an inventory
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!level.f_46443_) {
            getOrSetId(stack);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // The tooltip reads the tag directly behind a hasId check, so showing it never creates an
        // id.
        if (hasId(stack)) {
            lines.add(Component.m_237110_("locks68.tooltip.id", stack.m_41783_().m_128451_(KEY_ID)).m_130940_(ChatFormatting.DARK_GREEN));
        }
    }
}
