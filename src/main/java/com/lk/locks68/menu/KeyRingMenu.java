/*
 * Edits the nine keys stored inside a key ring held in one hand. The constructor copies the ring's
 * saved keys into a nine-slot container whose change listener writes each edit straight back
 * through save(), and closing saves once more. Ring slots accept only key items, and shift-clicks
 * move keys between the ring and the player inventory. When the ring is in the main hand, its
 * hotbar slot is blocked from pickup and number-key swaps.
 */
package com.lk.locks68.menu;

import com.lk.locks68.LocksRegistry;
import com.lk.locks68.item.KeyItem;
import com.lk.locks68.item.KeyRingItem;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class KeyRingMenu extends AbstractContainerMenu {
	
	private final InteractionHand hand;
	private final Player player;
	private final SimpleContainer keys = new SimpleContainer(9);
	private final int ringSlot;
	
	public KeyRingMenu(int id, Inventory inv, InteractionHand hand) {
		super(LocksRegistry.KEY_RING_MENU.get(), id);
		this.hand = hand;
		player = inv.f_35978_;
		// Only a main-hand ring sits in a hotbar slot, and -1 matches no hotbar column, so an
		// off-hand ring blocks nothing.
		ringSlot = hand == InteractionHand.MAIN_HAND ? inv.f_35977_ : -1;
		NonNullList<ItemStack> saved = KeyRingItem.keys(ring());
		for (int i = 0; i < 9; i++) keys.m_6836_(i, saved.get(i));
		// The listener is added after the copy loop, so filling the slots does not trigger writes.
		keys.m_19164_(c -> save());
		
		for (int i = 0; i < 9; i++)
			m_38897_(new Slot(keys, i, 8 + i * 18, 18) {
				@Override public boolean m_5857_(ItemStack s) { return s.m_41720_() instanceof KeyItem; }
			});
		// Player inventory
		for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 49 + r * 18));
		// Hotbar; the slot holding the ring can't be picked up
		for (int c = 0; c < 9; c++) {
			final boolean held = c == ringSlot;
			m_38897_(new Slot(inv, c, 8 + c * 18, 107) {
				@Override public boolean m_8010_(Player p) { return !held; }
			});
		}
	}
	
	public KeyRingMenu(int id, Inventory inv, FriendlyByteBuf buf) {
		// The buffer's boolean picks the main hand when true and the off hand otherwise.
		this(id, inv, buf.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
	}
	
	private ItemStack ring() { return player.m_21120_(hand); }
	
	/** Writes the slot contents back into the ring's data. */
	private void save() {
		ItemStack ring = ring();
		// If the hand no longer holds a key ring, nothing is written, so the key data never lands
		// on another item.
		if (!(ring.m_41720_() instanceof KeyRingItem)) return;
		NonNullList<ItemStack> l = NonNullList.m_122780_(9, ItemStack.f_41583_);
		for (int i = 0; i < 9; i++) l.set(i, keys.m_8020_(i));
		KeyRingItem.setKeys(ring, l);
	}
	
	@Override
	public boolean m_6875_(Player p) { return p.m_21120_(hand).m_41720_() instanceof KeyRingItem; }
	
	@Override
	public void m_150399_(int slot, int button, ClickType type, Player p) {
		// For number-key swaps the button is the hotbar index, so pressing the ring's own number
		// key is ignored.
		if (type == ClickType.SWAP && button == ringSlot) return; // number-key swap of the held ring
		super.m_150399_(slot, button, type, p);
	}
	
	@Override
	public ItemStack m_7648_(Player p, int index) {
		Slot slot = f_38839_.get(index);
		if (!slot.m_6657_()) return ItemStack.f_41583_;
		ItemStack s = slot.m_7993_();
		ItemStack copy = s.m_41777_();
		int n = 9;
		// Indexes 0 to 8 are the ring slots, and every later index is an inventory or hotbar slot
		// added after them.
		if (index < n) { // from ring -> inventory
			if (!m_38903_(s, n, f_38839_.size(), true)) return ItemStack.f_41583_;
		} else if (s.m_41720_() instanceof KeyItem) { // from inventory -> ring
			if (!m_38903_(s, 0, n, false)) return ItemStack.f_41583_;
		} else return ItemStack.f_41583_;
		if (s.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
		else slot.m_6654_();
		return copy;
	}
	
	@Override
	public void m_6877_(Player p) {
		super.m_6877_(p);
		save();
	}
}
