/*
 * Records the tied machine in the cord stack's tag as a packed position plus dimension name. On a
 * charge, it checks that a tie exists, that it was made in this dimension and that a blasting
 * machine entity still stands there. A charge already in that machine's list is removed.
 * Otherwise, within RANGE, the charge's timer is stopped, its position added and the machine
 * synced, normally using up one cord.
 */
package com.lk.electrical68.raid;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Detonator cord: tie it to a blasting machine, then click charges to wire them to that machine
 * (each uses one cord and stops the charge's timer). Clicking a wired charge unwires it.
 */
public class DetonatorCordItem extends Item {

    /** How far a charge may be from its machine. */
    public static final int RANGE = 32;

    public DetonatorCordItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        Block block = level.m_8055_(pos).m_60734_();
        // Any other block passes, so the cord does nothing there.
        if (!(block instanceof BlastingMachineBlock) && !(block instanceof ChargeBlock)) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = ctx.m_43722_();
        CompoundTag tag = stack.m_41784_();
        Player p = ctx.m_43723_();
        String dim = level.m_46472_().m_135782_().toString();
        if (block instanceof BlastingMachineBlock) {
            // Tying again overwrites the stored machine, so only the latest tie counts.
            tag.m_128356_("Machine", pos.m_121878_());
            tag.m_128359_("Dim", dim);
            tell(p, "Cord tied to the blasting machine", ChatFormatting.GREEN);
            return InteractionResult.CONSUME;
        }
        // Covers a never-tied cord, a tie made in another dimension, and a machine since removed.
        if (!tag.m_128441_("Machine") || !dim.equals(tag.m_128461_("Dim"))
                || !(level.m_7702_(BlockPos.m_122022_(tag.m_128454_("Machine"))) instanceof BlastingMachineBlockEntity be)) {
            tell(p, "Tie the cord to a blasting machine first", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }
        // Unwiring is checked before range, so a charge in the list is removed at any distance.
        if (be.links.remove(pos)) {
            be.sync();
            tell(p, "Unwired (" + be.links.size() + " on the machine)", ChatFormatting.YELLOW);
            return InteractionResult.CONSUME;
        }
        // Squared distances compare against 32 * 32 = 1024. A charge 32 blocks straight off (1024)
        // is accepted, while one at 33 blocks (1089) is refused.
        if (pos.m_123331_(be.m_58899_()) > RANGE * RANGE) {
            tell(p, "The machine is more than " + RANGE + " blocks away", ChatFormatting.RED);
            return InteractionResult.CONSUME;
        }
        // link changes only a ChargeBlock that isn't yet linked.
        ChargeBlock.link(level, pos);
        // An immutable copy is stored, so a reused mutable position can't alter the list later.
        be.links.add(pos.m_7949_());
        be.sync();
        if (p == null || !p.m_7500_()) stack.m_41774_(1);
        level.m_5594_(null, pos, SoundEvents.f_12170_.m_203334_(), SoundSource.BLOCKS, 0.8f, 1.4f);
        tell(p, "Wired (" + be.links.size() + " on the machine)", ChatFormatting.GREEN);
        return InteractionResult.CONSUME;
    }

    private static void tell(Player p, String text, ChatFormatting color) {
        // A missing player is skipped. Messages go to the player's action bar.
        if (p != null) p.m_5661_(Component.m_237113_(text).m_130940_(color), true);
    }
}
