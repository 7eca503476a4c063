// Stand-in for Forge's FluidActionResult: whether a fluid transfer on an item worked, and the item after it.
package net.minecraftforge.fluids;

import net.minecraft.world.item.ItemStack;

public class FluidActionResult {
    public static final FluidActionResult FAILURE = new FluidActionResult(false, ItemStack.f_41583_);
    private final boolean success;
    private final ItemStack result;

    public FluidActionResult(ItemStack result) { this(true, result); }

    public FluidActionResult(boolean success, ItemStack result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() { return success; }

    public ItemStack getResult() { return result; }
}
