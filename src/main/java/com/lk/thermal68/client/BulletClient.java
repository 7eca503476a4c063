package com.lk.thermal68.client;

import com.lk.thermal68.net.BulletPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Client side of the lodged-bullet system. Keeps what is lodged in me and in others, and
 * opens the extraction screen when the server asks for it.
 */
public final class BulletClient {
	/** What is lodged in me, by key. */
	public static CompoundTag mine = new CompoundTag();

	/** What is lodged in other players, keyed by entity id. */
	private static final Map<Integer, CompoundTag> OTHERS = new HashMap<>();

	private BulletClient() {
	}

	public static void register() {
		// Sneak-interacting with the main hand while something is lodged in me asks the server to start extraction.
		MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract e) -> {
			if (e.getSide().isServer()) return;
			if (e.getHand() != InteractionHand.MAIN_HAND) return;
			if (!e.getEntity().m_6144_()) return;
			// With nothing lodged in me there is nothing to extract, so no request is sent.
			if (BulletClient.mine.m_128456_()) return;

			ThermalNetwork.CHANNEL.sendToServer(new BulletPacket(3, 0, "", 0, false, 0, null));
		});

		// Wipe on logout so a relog doesn't show stale bullets.
		MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
			mine = new CompoundTag();
			OTHERS.clear();
		});
	}

	/** Total lodged count on me. */
	public static int total() {
		int n = 0;
		// Each key holds a count, e.g. {a:2, b:1} gives 3.
		for (String k : mine.m_128431_())
			n += mine.m_128451_(k);
		return n;
	}

	/** What I know to be lodged in `p`. Mine if that's me, else what the
	 * server last sent. Empty (never null) when I haven't been told anything about them */
	public static CompoundTag of(Player p) {
		Minecraft mc = Minecraft.m_91087_();
		// Compared by UUID; a match returns my own tag rather than anything in OTHERS.
		if (mc.f_91074_ != null &&p.m_20148_().equals(mc.f_91074_.m_20148_())) return mine;
		CompoundTag t = OTHERS.get(p.m_19879_());
		// The empty tag is new on every call, so writing to it stores nothing.
		return t == null ? new CompoundTag() : t;
	}

	/** Asks the server to remove one lodged key from the target with the given tool. */
	public static void remove(Player target, String key, int tool) {
		// Same kind 3 as the start request, but carrying the target's entity id, the key and the
		// tool.
		ThermalNetwork.CHANNEL.sendToServer(new BulletPacket(3, target.m_19879_(), key, tool, false, 0, null));
	}

	/** A snapshot for one person, or a prompt to open the minigame */
	public static void received(BulletPacket m) {
		Minecraft mc = Minecraft.m_91087_();
		// Kind 0 is a snapshot and kind 1 opens the minigame; other kinds are ignored.
		if (m.kind == 0) {
			CompoundTag t = m.data == null ? new CompoundTag() : m.data;
			// With no local player, a snapshot is taken as mine. An empty snapshot removes the
			// entry, so OTHERS holds only people with something lodged.
			if (mc.f_91074_ != null && m.target != mc.f_91074_.m_19879_()) {
				if (t.m_128456_()) OTHERS.remove(m.target);
				else OTHERS.put(m.target, t);
			}
			else mine = t;
		} else if (m.kind == 1) mc.m_91152_(new BulletScreen(mc.f_91080_, m.target, m.limb, m.tool, m.slips));
	}
}
