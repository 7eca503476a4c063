package dev.velvito;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "velvito")
public class VelvitoEvents {

    /**
     * Once a second (every 20 ticks) per player, walk the inventory and open storage.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The handler fires in both phases; this keeps it to one run per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player instanceof ServerPlayer p && p.f_19797_ % 20 == 0) {
            Velvito.scan(p);
        }
    }

    /**
     * Lets a carried stack be dropped onto a perishable stack of a different age, merging
     * them with a blended expiry.
     */
    @SubscribeEvent
    public static void onStackedOn(ItemStackedOnOtherEvent event) {
        ItemStack carried = event.getCarriedItem();
        ItemStack target = event.getStackedOnItem();
        Slot slot = event.getSlot();
        // Stacks with identical tags are left to vanilla's own stacking.
        if (!Velvito.canCombine(target, carried) || ItemStack.m_150942_(target, carried)) return;
        if (!slot.m_5857_(carried) || !slot.m_8010_(event.getPlayer())
                || target.m_41613_() >= Math.min(target.m_41741_(), slot.m_5866_(target))) return;

        // SECONDARY moves a single item. Otherwise the whole carried stack is offered, then capped
        // by the slot's limit.
        int n = event.getClickAction() == ClickAction.SECONDARY ? 1 : carried.m_41613_();
        n = Math.min(n, slot.m_5866_(target) - target.m_41613_());
        if (Velvito.mergeInto(target, carried, n) <= 0) return;
        slot.m_6654_();
        // An emptied carried stack is swapped for the shared empty stack.
        if (carried.m_41619_()) event.getCarriedSlotAccess().m_142104_(ItemStack.f_41583_);
        // Cancelling stops the default handling from running again on the already merged stacks.
        event.setCanceled(true);
    }

}
