// Stand-in for Minecraft's ChestMenu: a chest's rows of slots over a container, then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    /**
     * No check that the container has rows times nine slots, which Minecraft's constructor makes.
     */
    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        super(type, id);
        this.container = container;
        this.rows = rows;
        container.m_5856_(inventory.f_35978_);
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        addPlayerSlots(inventory, 103 + (rows - 4) * 18);
    }

    /** threeRows */
    public static ChestMenu m_39237_(int id, Inventory inventory) { return new ChestMenu(MenuType.f_39959_, id, inventory, new SimpleContainer(27), 3); }

    /** threeRows */
    public static ChestMenu m_39237_(int id, Inventory inventory, Container container) { return new ChestMenu(MenuType.f_39959_, id, inventory, container, 3); }

    @Override
    public boolean m_6875_(Player player) { return container.m_6542_(player); }

    @Override
    public ItemStack m_7648_(Player player, int index) { return moveOut(index, rows * 9); }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
