/*
 * Narrows the locks found at the clicked position to those the using player owns and passes only
 * those to the shared key toggle, so locks placed by others stay untouched.
 */
package com.lk.locks68.item;

import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.Locks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Toggles only the locks at the clicked position that the using player owns. */
public class MasterKeyItem extends Item {
	
	public MasterKeyItem(Properties p) { super(p.m_41487_(1)); }
	
	@Override
	public InteractionResult m_6225_(UseOnContext ctx) {
		List<Lockable> all = Locks.at(ctx.m_43725_(), ctx.m_8083_());
		// With no lock at this position the click passes through to normal use.
		if (all.isEmpty()) return InteractionResult.PASS;
		List<Lockable> match = all.stream().filter(l -> l.ownedBy(ctx.m_43723_())).toList();
		if (match.isEmpty()) {
			// The warning is sent only on the server and only when a player is present, but the
			// use fails either way.
			if (ctx.m_43723_() != null && !ctx.m_43725_().f_46443_)
				ctx.m_43723_().m_5661_(Component.m_237113_("The Master Key only works on locks you put on").m_130940_(ChatFormatting.RED), true);
			return InteractionResult.FAIL;
		}
		return KeyItem.toggle(ctx, match);
	}
}
