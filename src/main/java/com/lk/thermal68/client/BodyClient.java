package com.lk.thermal68.client;

import com.lk.thermal68.net.BodyPacket;
import com.lk.thermal68.net.TraumaPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Client: the body-state moodles your HUD draws, and taking away your ability to sprint
 * while the server says so.
 */
public final class BodyClient {
	private BodyClient() {
	}

	/** Moodle ids known on this side. */
	public static final String[] MOODLES = {"stamina"};

	/** The latest moodles per packet kind. */
	private static final Map<Integer, Map<String, TraumaPacket.M>> NOW = new HashMap<>();

	/**
	 * Only kind-0 packets set this.
	 */
	private static boolean noSprint;

	public static void register() {
		MinecraftForge.EVENT_BUS.addListener(BodyClient::tick);
	}

	/** Stores the moodles the server sent for one kind; kind 0 also carries the no-sprint flag. */
	public static void receive(BodyPacket p) {
		Map<String, TraumaPacket.M> m = new HashMap<>();
		for (TraumaPacket.M x : p.moodles) m.put(x.id(), x);
		// The whole map for this kind is replaced, so a moodle missing from the new packet stops
		// being active.
		NOW.put(p.kind, m);
		// Bit 0 of flags is no-sprint; other bits are ignored here.
		if (p.kind == 0) noSprint = (p.flags & 1) != 0;
	}

	/** Finds a currently-active moodle across every kind. `null` if it isn't active. */
	public static TraumaPacket.M moodle(String id) {
		// HashMap order is unspecified, so if two kinds carry the same id, which one is returned
		// is not fixed.
		for (Map<String, TraumaPacket.M> m : NOW.values()) {
			TraumaPacket.M x = m.get(id);
			if (x != null) return x;
		}
		return null;
	}

	/** Turns sprinting off every tick while no-sprint is set, and clears the state once
	 * there is no player. */
	private static void tick(TickEvent.ClientTickEvent e) {
		if (e.phase != TickEvent.Phase.END) return;
		LocalPlayer p = Minecraft.m_91087_().f_91074_;
		// With no player (left the world) all state is dropped, so the next session starts clean.
		if (p == null) {
			NOW.clear();
			noSprint = false;
			return;
		}
		// Applied every tick because sprint input can switch sprinting back on at any time.
		if (noSprint && p.m_20142_()) p.m_6858_(false);
	}
}
