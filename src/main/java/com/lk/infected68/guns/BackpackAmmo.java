package com.lk.infected68.guns;

import com.lk.electrical68.compat.CuriosItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a player's item handler reach into carried backpacks.
 *
 * Exposes the player's own item handler *plus* the contents of any Sophisticated Backpack
 * carried in the inventory or a curio slot as a single item handler. Extract/insert go
 * straight to the backpacks' own handlers.
 */
public final class BackpackAmmo {
    private BackpackAmmo() {}

    /** Returns the capability, augmented when this is a player carrying a backpack. */
    public static <T> LazyOptional<T> capability(LivingEntity self, Capability<T> cap, Direction side) {
        LazyOptional<T> own = self.getCapability(cap, side);
        // Only the item-handler capability, and only on a player, is widened. Any other request
        // gets the entity's own result unchanged.
        if (cap != ForgeCapabilities.ITEM_HANDLER || !(self instanceof Player p)) return own;

        IItemHandler base = (IItemHandler) own.orElse(null);
        // Without the player's own handler there is nothing to join the backpacks onto.
        if (base == null) return own;

        List<IItemHandler> all = new ArrayList<>();
        all.add(base);

        // Backpacks carried by any means - inventory slot or curio - contribute to one pool.
        List<ItemStack> packs = new ArrayList<>();
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (isBackpack(s)) packs.add(s);
        }
        CuriosItems.forEachStack(p, (slot, stack) -> { if (isBackpack(stack)) packs.add(stack); });

        for (ItemStack s : packs)
            s.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(all::add);

        // With no backpack handlers found, the original optional is returned unchanged.
        if (all.size() == 1) return own;
        IItemHandler joined = new Joined(all);
        // The handler list is gathered at call time. A backpack picked up later is not seen until
        // this is called again.
        return LazyOptional.of(() -> joined).cast();
    }

    private static boolean isBackpack(ItemStack s) {
        if (s.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // Matches items in the sophisticatedbackpacks namespace whose path contains "backpack".
        return id != null && id.m_135827_().equals("sophisticatedbackpacks")
            && id.m_135815_().contains("backpack");
    }

    /** Several inventories as one, slots numbered one part after another. */
    private record Joined(List<IItemHandler> parts) implements IItemHandler {
        /** {part, slot} for a flat index, or null when out of range. */
        private int[] at(int slot) {
            // Walks the parts in order. With parts of 36 and 27 slots, flat slot 40 maps to {1,
            // 4}, and slot 63 or higher maps to null.
            for (int i = 0; i < parts.size(); i++) {
                int n = parts.get(i).getSlots();
                if (slot < n) return new int[]{i, slot};
                slot -= n;
            }
            return null;
        }

        @Override public int getSlots() {
            int n = 0;
            // Summed on every call, so the total follows any change in a part's size.
            for (IItemHandler h : parts) n += h.getSlots();
            return n;
        }

        @Override public @NotNull ItemStack getStackInSlot(int slot) {
            int[] a = at(slot);
            // Out-of-range slots read as empty, accept nothing (insert hands the stack back), have
            // a limit of 0 and reject every item.
            return a == null ? ItemStack.f_41583_ : parts.get(a[0]).getStackInSlot(a[1]);
        }

        @Override public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean sim) {
            int[] a = at(slot);
            return a == null ? stack : parts.get(a[0]).insertItem(a[1], stack, sim);
        }

        @Override public @NotNull ItemStack extractItem(int slot, int amount, boolean sim) {
            int[] a = at(slot);
            return a == null ? ItemStack.f_41583_ : parts.get(a[0]).extractItem(a[1], amount, sim);
        }

        @Override public int getSlotLimit(int slot) {
            int[] a = at(slot);
            return a == null ? 0 : parts.get(a[0]).getSlotLimit(a[1]);
        }

        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            int[] a = at(slot);
            return a != null && parts.get(a[0]).isItemValid(a[1], stack);
        }
    }
}
