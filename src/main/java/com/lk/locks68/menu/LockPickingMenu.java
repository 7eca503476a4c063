/*
 * Runs a pin-guessing session against one lock. On the server, checkPin compares each guess with
 * the pin at currentIndex and advances on a match. A miss may break or wear the pick in the given
 * hand and reset progress, and each guess ends by sending the pick slot and a Result to the
 * client, whose copy follows along through handlePin. Closing on the server with every pin matched
 * unlocks the lock.
 */
package com.lk.locks68.menu;

import com.lk.locks68.LocksRegistry;
import com.lk.locks68.LocksSounds;
import com.lk.locks68.client.ClientLocks;
import com.lk.locks68.core.Cuboid;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.LocksData;
import com.lk.locks68.core.Orientation;
import com.lk.locks68.item.LockPickItem;
import com.lk.locks68.net.LocksNetwork;
import com.lk.locks68.net.PinPackets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * The pin grid. The server checks each guessed pin, wears or breaks the held pick on wrong
 * guesses, and unlocks the lock when the menu is closed with all pins found.
 */
public class LockPickingMenu extends AbstractContainerMenu {
	
	public final Player player;
	public final InteractionHand hand;
	public final Lockable lockable;
	private final Vec3 soundPos;
	private int currentIndex;
	public final int shocking;
	public final int sturdy;
	public final int complexity;
	public int pickWear;
	public int pickUses;
	
	public LockPickingMenu(int id, Inventory inv, Lockable lockable, InteractionHand hand) {
		super(LocksRegistry.LOCK_PICKING_MENU.get(), id);
		this.player = inv.f_35978_;
		this.hand = hand;
		this.lockable = lockable;
		// The client does not look up the state, so its sound position falls back to the box
		// center.
		Lockable.State s = player.m_9236_().f_46443_ ? null : lockable.state(player.m_9236_());
		soundPos = s == null ? lockable.box.center() : s.pos();
		shocking = lockable.enchant(LocksRegistry.SHOCKING.get());
		sturdy = lockable.enchant(LocksRegistry.STURDY.get());
		complexity = lockable.enchant(LocksRegistry.COMPLEXITY.get());
	}
	
	public LockPickingMenu(int id, Inventory inv, FriendlyByteBuf buf) {
		this(id, inv,
				clientLockable(buf.m_130242_()), buf.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
	}
	
	private static Lockable clientLockable(int id) {
		Lockable lk = ClientLocks.get(id);
		// If the client knows no lock with this id, a fallback lock at the origin is built so the
		// menu can still be constructed.
		return lk != null ? lk
				: new Lockable(id, Cuboid.of(BlockPos.f_121853_, BlockPos.f_121853_), new Orientation(Direction.NORTH, Orientation.Face.WALL), new ItemStack(Items.f_42749_), 0, new byte[1], true);
	}
	
	public int currentIndex() { return currentIndex; }
	
	public boolean isOpen() { return currentIndex >= lockable.length(); }
	
	public boolean isValidPick(ItemStack s) { return s.m_41720_() instanceof LockPickItem && LockPickItem.canPick(s, complexity); }
	
	@Override
	public boolean m_6875_(Player p) {
		// The menu stays open only while the lock is locked and the hand holds a pick that can
		// handle this complexity. On the server the stored lock for the id must also be this same
		// object. The player must stay within 8 blocks of the box center, since the squared
		// distance must be under 64.
		if (!lockable.isLocked() || !isValidPick(p.m_21120_(hand))) return false;
		if (p.m_9236_() instanceof ServerLevel sl && LocksData.get(sl).byId(lockable.id) != lockable) return false;
		return p.m_20238_(lockable.box.center()) < 64;
	}
	
	@Override public ItemStack m_7648_(Player p, int slot) { return ItemStack.f_41583_; }
	
	/** Server-side: the client sent a guessed pin. */
	public void checkPin(int pin) {
		if (isOpen() || !(player instanceof ServerPlayer sp)) return;
		boolean correct = false, reset = false;
		if (lockable.checkPin(currentIndex, pin)) {
			currentIndex++;
			correct = true;
			LocksSounds.PIN_MATCH.play(player.m_9236_(), null, soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_, 1f);
		} else if (!tryBreakPick(pin)) {
			// A guess within one of the real pin raises the fail sound's pitch to 1.25 as a hint.
			boolean near = Math.abs(lockable.pin(currentIndex) - pin) <= 1;
			LocksSounds.PIN_FAIL.play(player.m_9236_(), null, soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_, near ? 1.25f : 1f);
			if (wearPick(1)) {
				reset = true;
				currentIndex = 0;
			}
		} else {
			reset = true;
			currentIndex = 0;
			// Shock damage is 1.5 per Shocking level, so level 2 deals 3.
			if (shocking > 0) {
				player.m_6469_(new DamageSource(player.m_9236_().m_9598_()
						.m_175515_(Registries.f_268580_).m_246971_(LocksRegistry.SHOCK)), shocking * 1.5f);
				LocksSounds.SHOCK.play(player.m_9236_(), null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 1f);
			}
		}
		ItemStack now = player.m_21120_(hand);
		// The pick slot is resent, then the result carries its wear and uses, with zero uses
		// reported for an empty hand.
		sendPick(sp);
		LocksNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
				new PinPackets.Result(correct, reset,
						LockPickItem.wear(now), now.m_41619_() ? 0 : LockPickItem.uses(now)));
	}

	/**
	 * Rolls whether a wrong guess breaks the held pick. Sturdy locks lower the pick's strength,
	 * and being one pin off lowers the chance of breaking. Returns whether the pick broke.
	 */
	private boolean tryBreakPick(int pin) {
		ItemStack pick = player.m_21120_(hand);
		if (!isValidPick(pick)) return false;
		// The divisor is 1.25 at Sturdy 1 and 1.75 at Sturdy 2, so a strength of 0.5 drops to 0.4
		// and to about 0.286.
		float sturdyMod = sturdy == 0 ? 1f : 0.75f + sturdy * 0.5f;
		float ch = LockPickItem.getStrength(pick) / sturdyMod;
		float near = Math.abs(lockable.pin(currentIndex) - pin) == 1 ? 0.33f : 1f;
		// The pick survives when a random float is below ch + (1 - ch)(1 - near). With ch 0.4 and
		// a guess one off, near is 0.33, so the threshold is 0.4 + 0.6 * 0.67 = 0.802. Any other
		// miss makes near 1 and leaves only 0.4.
		float ex = (1.0f - ch) * (1.0f - near);
		if (player.m_217043_().m_188501_() < ex + ch) return false;
		// The break adds wear equal to a quarter of the pick's uses, at least 2, so 12 uses give
		// 3.
		wearPick(Math.max(2, LockPickItem.uses(pick) / 4));
		return true;
	}
	
	/** Adds wear to the held pick and plays the break event if it broke. Returns broke? */
	private boolean wearPick(int amount) {
		ItemStack pick = player.m_21120_(hand);
		if (!(pick.m_41720_() instanceof LockPickItem)) return false;
		boolean broke = LockPickItem.addWear(pick, amount);
		if (broke) player.m_21190_(hand);
		return broke;
	}
	
	/** Pushes the pick's current state to the client so the HUD updates immediately. */
	private void sendPick(ServerPlayer sp) {
		// Inventory slot 40 is the off hand, and a main-hand pick sits in the selected hotbar
		// slot.
		int slot = hand == InteractionHand.MAIN_HAND ? sp.m_150109_().f_35977_ : 40;
		sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(
				-2, 0, slot, sp.m_150109_().m_8020_(slot).m_41777_()));
	}
	
	/** Client-side: apply the server's verdict. */
	public void handlePin(boolean correct, boolean reset) {
		if (correct) currentIndex++;
		if (reset) currentIndex = 0;
	}
	
	@Override
	public void m_6877_(Player p) {
		super.m_6877_(p);
		// Unlocking runs only on the server, with every pin matched, while the lock is still
		// locked and still the stored object for its id.
		if (!(p.m_9236_() instanceof ServerLevel sl) || !isOpen() || !lockable.isLocked()) return;
		LocksData d = LocksData.get(sl);
		if (d.byId(lockable.id) != lockable) return;
		d.setLocked(lockable, false);
		LocksSounds.LOCK_OPEN.play(sl, null, soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_, 1f);
	}
}
