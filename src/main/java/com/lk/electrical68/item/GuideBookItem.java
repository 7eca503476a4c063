/*
 * Opens the guide screen when the guide book is used. The client branch goes through DistExecutor
 * with a nested lambda, so ClientPacketHandler is only reached on the client dist. The held stack
 * is handed back unchanged.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.client.ClientPacketHandler;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** The electrical guide: using it opens the guide screen on the client. */
public class GuideBookItem extends Item {

    public GuideBookItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the client side opens the screen. The server does nothing but return the stack.
        if (level.f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openGuide());
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
