// Stand-in for Minecraft's Player: an inventory and the messages sent to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Every message this player was shown, oldest first, for the start to print and tests to read. */
    public final List<Component> messages = new ArrayList<>();
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level) { super(null, level); }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    @Override
    public ItemStack m_21205_() { return inventory.m_8020_(inventory.f_35977_); }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }
}
