// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container block entity over a stack list; no loot is rolled.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** setLootTable */
    public static void m_222766_(BlockGetter level, RandomSource random, BlockPos pos, ResourceLocation table) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity be) be.m_59626_(table, random.m_188505_());
    }

    /** lootTable */
    protected ResourceLocation f_59605_;

    /** setLootTable: kept, but no loot is rolled here. */
    public void m_59626_(ResourceLocation table, long seed) { f_59605_ = table; }

    /** tryLoadLootTable */
    protected boolean m_59631_(CompoundTag tag) {
        // Minecraft also reads the seed and keeps the table when none is stored; here it is
        // cleared.
        f_59605_ = tag.m_128425_("LootTable", 8) ? new ResourceLocation(tag.m_128461_("LootTable")) : null;
        return f_59605_ != null;
    }

    /** trySaveLootTable */
    protected boolean m_59634_(CompoundTag tag) {
        if (f_59605_ == null) return false;
        tag.m_128359_("LootTable", f_59605_.toString());
        return true;
    }

    /** getItems */
    protected abstract NonNullList<ItemStack> m_7086_();

    /** setItems */
    protected abstract void m_6520_(NonNullList<ItemStack> items);

    @Override
    public boolean m_7983_() {
        for (ItemStack s : m_7086_()) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) { return m_7086_().get(slot); }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack out = ContainerHelper.m_18969_(m_7086_(), slot, count);
        if (!out.m_41619_()) m_6596_();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(m_7086_(), slot); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Unlike Minecraft, the stack is not cut down to the slot's maximum size.
        m_7086_().set(slot, stack);
        m_6596_();
    }

    /**
     * Minecraft checks the player's distance; here every player stays valid.
     */
    @Override
    public boolean m_6542_(Player player) { return true; }

    @Override
    public void m_6211_() { m_7086_().clear(); }
}
