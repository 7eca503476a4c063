// Stand-in for Minecraft's AnvilMenu: two input slots and a result, then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    public AnvilMenu(int id, Inventory inventory) {
        super(null, id);
        SimpleContainer slots = new SimpleContainer(3);
        for (int i = 0; i < 3; i++) m_38897_(new Slot(slots, i, 27 + i * 49, 47));
        addPlayerSlots(inventory, 84);
    }

    /** createResult */
    public void m_6640_() {}

    /**
     * Always true here; Minecraft checks that the anvil block is still there and near the player.
     */
    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) { return moveOut(index, 3); }
}
