/*
 * Toggles locks with a key: using the key on a block gives the key an id if it lacks one, picks
 * the Lockables at that position whose lockId equals it, and hands them to toggle, which the key
 * ring also calls.
 */
package com.lk.locks68.item;

import com.lk.locks68.LocksSounds;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.Locks;
import com.lk.locks68.core.LocksData;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** A key: toggles the Lockables matching its id on the clicked block. */
public class KeyItem extends LockingItem {

    public KeyItem(Item.Properties p) {
        super(p);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        int id = getOrSetId(ctx.m_43722_());
        List<Lockable> match = Locks.at(ctx.m_43725_(), ctx.m_8083_()).stream()
                .filter(l -> l.lockId == id).toList();
        if (match.isEmpty()) {
            return InteractionResult.PASS;
        }
        return toggle(ctx, match);
    }

    static InteractionResult toggle(UseOnContext ctx, List<Lockable> match) {
        LocksSounds.LOCK_OPEN.play(ctx.m_43725_(), ctx.m_43723_(), ctx.m_8083_(), 1f);
        if (ctx.m_43725_() instanceof ServerLevel sl) {
            LocksData data = LocksData.get(sl);
            // Each matched lock flips on its own, so a locked and an unlocked match at the same
            // spot swap states; only the server writes through LocksData, while both sides play
            // the sound.
            for (Lockable l : match) data.setLocked(l, !l.isLocked());
        }
        return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
    }
}
