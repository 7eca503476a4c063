/*
 * Adds tooltip lines on the client. The ROT item gets one fixed line, and each fridge tier's item
 * gets a capacity and slowdown line. Any other stack with a positive shelf life gets a shelf-life
 * line, a time-left line and a storage line. The slowdown factor comes from FridgeMenu only when
 * storedIn finds the stack under the mouse in one of the open fridge menu's own slots; otherwise
 * it is 1.0.
 */
package dev.velvito;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Velvito tooltips. */
@Mod.EventBusSubscriber(modid = "velvito", value = Dist.CLIENT)
public class ClientEvents {

    /**
     * Each kind of stack returns after its own lines, so a stack gets at most one of the three
     * kinds of output.
     */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        List<Component> tooltip = event.getToolTip();

        if (stack.m_150930_(ModRegistry.ROT.get())) {
            tooltip.add(Component.m_237115_("tooltip.velvito.rot")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            return;
        }
        // Walks every tier and stops at the first one whose registered item matches the stack.
        for (FridgeTier t : FridgeTier.values()) {
            if (stack.m_150930_(ModRegistry.FRIDGE_ITEMS.get(t).get())) {
                double slow = t.slowdown();
                // A slowdown of zero or less reads "stops". Whole numbers print without decimals,
                // so 3.0 gives "3x slower" and 2.5 gives "2.5x slower".
                String effect = slow <= 0 ? "stops"
                        : (slow == Math.rint(slow) ? String.valueOf((int) slow) : String.valueOf(slow)) + "x slower";
                tooltip.add(Component.m_237110_("tooltip.velvito.fridge", t.slots, effect)
                        .m_130940_(ChatFormatting.GRAY));
                if (PowerBridge.present())
                    tooltip.add(Component.m_237115_("tooltip.velvito.fridge_power").m_130940_(ChatFormatting.DARK_AQUA));
                return;
            }
        }

        // Stacks without a positive shelf life get no velvito lines.
        int days = Velvito.shelfLifeDays(stack);
        if (days <= 0) return;

        // Only a stack hovered in one of an open fridge's own slots counts as stored.
        FridgeMenu in = storedIn(stack);
        // Outside a fridge the factor is 1.0. The stack is frozen only inside a fridge whose
        // slowdown is 0 or less.
        double slow = in == null ? 1.0 : in.slowdown();
        boolean frozen = in != null && slow <= 0;

        if (frozen) {
            tooltip.add(Component.m_237113_("Shelf life: doesn't age in here").m_130940_(ChatFormatting.GRAY));
        } else {
            // 7 days at factor 2.5 gives 17.5, which Math.round makes 18. The singular key is used
            // only for exactly 1.
            long shown = Math.round(days * slow);
            tooltip.add(Component.m_237110_(shown == 1 ? "tooltip.velvito.shelf_life.one"
                    : "tooltip.velvito.shelf_life", shown).m_130940_(ChatFormatting.GRAY));
        }

        long expiry = Velvito.expiry(stack);
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With a negative expiry or no client level, the time-left line is skipped and only the
        // storage line can follow.
        if (expiry < 0 || level == null) { storageLine(tooltip, in, slow); return; }

        if (frozen) {
            tooltip.add(Component.m_237110_("tooltip.velvito.spoils_in", "never, while it stays in here")
                    .m_130940_(ChatFormatting.GREEN));
            storageLine(tooltip, in, slow);
            return;
        }
        // Ticks left are (expiry minus the level's m_46468_ value) times the factor, rounded.
        long remaining = Math.round((expiry - level.m_46468_()) * slow);
        String text;
        ChatFormatting color;
        if (remaining <= 0) {
            text = "any moment"; color = ChatFormatting.RED;
        } else {
            // Here a day is 24000 ticks and an hour 1000. 50500 gives d=2 and h=2, so "2d 2h"; 800
            // gives "<1h".
            long d = remaining / 24000, h = (remaining % 24000) / 1000;
            text = d > 0 ? d + "d " + h + "h" : h > 0 ? h + "h" : "<1h";
            // Colour by how much life is left rather than by days, so a 1-day item and a 14-day one
            // both warn at the end.
            double ratio = remaining / (days * 24000.0 * slow);
            // With days=1 and slow=1, 6000 ticks left gives a ratio of 0.25, which is yellow.
            color = ratio > 0.5 ? ChatFormatting.GREEN : ratio > 0.2 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        }
        tooltip.add(Component.m_237110_("tooltip.velvito.spoils_in", text).m_130940_(color));
        storageLine(tooltip, in, slow);
    }

    /** The fridge menu this stack sits in, if a fridge is open and this slot is one of its own. */
    private static FridgeMenu storedIn(ItemStack stack) {
        // Returns null unless the current screen is a container screen whose menu is a FridgeMenu.
        if (!(Minecraft.m_91087_().f_91080_ instanceof AbstractContainerScreen<?> screen)) return null;
        if (!(screen.m_6262_() instanceof FridgeMenu menu)) return null;
        Slot slot = screen.getSlotUnderMouse();
        // The slot index must be below fridgeSlots(), and == demands the very stack instance being
        // described, not just an equal one.
        return slot != null && slot.f_40219_ < menu.fridgeSlots() && slot.m_7993_() == stack ? menu : null;
    }

    /**
     * Adds nothing outside a fridge. Otherwise the first match of no power, then a slowdown of 0
     * or less, then a positive factor decides the line.
     */
    private static void storageLine(List<Component> tooltip, FridgeMenu in, double slow) {
        if (in == null) return;
        // The open screen's title names the fridge, with "here" as the fallback.
        String where = Minecraft.m_91087_().f_91080_ != null
                ? Minecraft.m_91087_().f_91080_.m_96636_().getString() : "here";
        if (in.notCooling())
            tooltip.add(Component.m_237113_("Not cooling: the " + where + " has no power")
                    .m_130940_(ChatFormatting.RED));
        else if (slow <= 0)
            tooltip.add(Component.m_237113_("Doesn't age in the " + where)
                    .m_130940_(ChatFormatting.DARK_AQUA));
        else {
            // Unlike the item line, this rounds to one decimal with String.format, which follows
            // the default locale's decimal mark.
            String x = slow == Math.rint(slow) ? String.valueOf((int) slow) : String.format("%.1f", slow);
            tooltip.add(Component.m_237113_(x + "x slower in the " + where)
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
