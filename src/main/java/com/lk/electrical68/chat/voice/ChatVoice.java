package com.lk.electrical68.chat.voice;

import com.lk.electrical68.Electrical68;
import com.lk.electrical68.chat.ChatSystem;
import com.lk.electrical68.chat.Radios;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Simple Voice Chat bridge: routes microphone audio through radios and walkie-talkies and
 * switches SVC's groups on or off to match the mod's chat system.
 */
public final class ChatVoice {
	/** Set once SVC's server has started; {@code null} before that. */
	@Nullable static VoicechatServerApi api;
	/**
	 * Simple Voice Chat's own "groups enabled" value, captured the first time it is changed, so it
	 * can be restored when groups are turned back on.
	 */
	private static Boolean originalGroups;

	private ChatVoice() {
	}

	/**
	 * Turns Simple Voice Chat's group system on (restoring its original setting) or off. When
	 * turning off, every existing group is removed as well.
	 */
	public static void groups(boolean enabled) {
		/* SVC's server config is reached by reflection; if that fails, group joins are cancelled
		   by the plugin's event handlers instead. */
		try {
			Class<?> voicechat = Class.forName("de.maxhenkel.voicechat.Voicechat");
			Object config = voicechat.getField("SERVER_CONFIG").get(null);
			if (config != null) {
				Object entry = config.getClass().getField("groupsEnabled").get(config);
				Method get = entry.getClass().getMethod("get");
				Method set = entry.getClass().getMethod("set", Object.class);
				get.setAccessible(true);
				set.setAccessible(true);
				// Captured only on the first call that reaches the config, so turning groups back
				// on restores SVC's own value, not one written here.
				if (originalGroups == null)
					originalGroups = (Boolean)get.invoke(entry);
				set.invoke(entry, enabled ? originalGroups : Boolean.FALSE);
			}
		} catch (Throwable error) {
			// On failure nothing is written; the plugin's create and join handlers still keep
			// groups unusable while the chat system is on.
			Electrical68.LOGGER.info("68 chat: couldn't change Simple Voice Chat's groups setting, "
				+ "joining groups is blocked instead ({})", error.toString());
		}
		// Runs even if the config step failed. Before SVC's server starts, api is null and nothing
		// is removed.
		if (!enabled && api != null) {
			try {
				// Loops over a copy so removals don't alter what is being walked. A failure ends
				// the loop and leaves the remaining groups in place.
				for (Group group : new ArrayList<>(api.getGroups()))
					api.removeGroup(group.getId());
			} catch (Throwable ignored) {
			}
		}
	}

	/** The mod-side player behind a Simple Voice Chat connection, or {@code null} if there isn't one. */
	@Nullable
	private static ServerPlayer player(@Nullable VoicechatConnection connection) {
		if (connection == null || connection.getPlayer() == null)
			return null;
		return connection.getPlayer().getPlayer() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
	}

	/** A stable channel id per placed radio, derived from its dimension and block position. */
	private static UUID radioChannel(Radios.Radio radio) {
		// Name-based UUID of dimension and packed position: a radio always gets the same channel
		// id, and radios at other places get their own.
		return UUID.nameUUIDFromBytes(("redo68-radio|" + radio.dim() + "|" + radio.pos().m_121878_())
			.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Relays a microphone packet: speaking next to a radio sends it as static audio to players
	 * listening on that radio's channel and out of the other radios on that channel; a held,
	 * unmuted walkie-talkie sends it out of the radios on its own channel.
	 */
	static void onMic(MicrophonePacketEvent event) {
		VoicechatServerApi voicechat = event.getVoicechat();
		// The event is never cancelled here, so SVC's normal proximity audio still plays; radio
		// audio is extra.
		if (voicechat == null || !ChatSystem.enabled())
			return;
		ServerPlayer from = player(event.getSenderConnection());
		if (from == null || from.m_5833_())
			return;
		String dim = Radios.dim(from.m_9236_());
		MicrophonePacket packet = event.getPacket();
		Vec3 at = from.m_20182_();
		ItemStack held = ChatSystem.held(from);
		boolean walkieOn = ChatSystem.active(held)
			&& (!held.m_41782_() || !held.m_41783_().m_128471_("walkietalkie.mute"));
		int walkieCanal = walkieOn ? ChatSystem.canal(held) : -1;
		/* A radio near the speaker transmits on its channel. */
		Radios.Radio station = Radios.near(dim, at, 4.0);
		if (station != null) {
			int canal = station.canal();
			for (ServerPlayer player : from.f_8924_.m_6846_().m_11314_()) {
				if (player == from || player.m_9236_() != from.m_9236_())
					continue;
				ItemStack listening = ChatSystem.listening(player);
				if (listening.m_41619_() || ChatSystem.canal(listening) != canal)
					continue;
				double distance = player.m_20182_().m_82554_(at);
				// Beyond 60000 nothing is heard. If the held walkie shares the station's channel,
				// listeners within 15000 are skipped as well: one 10000 away gets no static, one
				// 20000 away does.
				if (distance > 60000.0 || walkieCanal == canal && distance <= 15000.0)
					continue;
				VoicechatConnection connection = voicechat.getConnectionOf(player.m_20148_());
				if (connection != null)
					voicechat.sendStaticSoundPacketTo(connection, packet.staticSoundPacketBuilder().build());
			}
			// Skipping the station keeps the radio spoken into from replaying the voice.
			speakers(voicechat, packet, from, dim, canal, 60000.0, station);
		}
		/* The walkie-talkie only transmits separately when it isn't on the nearby radio's channel. */
		if (walkieOn && (station == null || station.canal() != walkieCanal))
			speakers(voicechat, packet, from, dim, walkieCanal, 15000.0, null);
	}

	/**
	 * Plays the microphone packet out of every radio on {@code canal} in the sender's dimension
	 * that lies within {@code range} but at least 20 blocks away, for players within 16 blocks of
	 * that radio. {@code skip} is left out.
	 */
	private static void speakers(VoicechatServerApi api, MicrophonePacket packet, ServerPlayer from,
			String dim, int canal, double range, @Nullable Radios.Radio skip) {
		List<Radios.Radio> radios = Radios.on(dim, canal);
		if (radios.isEmpty())
			return;
		Vec3 at = from.m_20182_();
		for (Radios.Radio radio : radios) {
			if (skip != null && radio.pos().equals(skip.pos()))
				continue;
			Vec3 centre = radio.centre();
			if (centre.m_82554_(at) > range || centre.m_82554_(at) < 20)
				continue;
			Position pos = api.createPosition(centre.f_82479_, centre.f_82480_, centre.f_82481_);
			UUID channel = radioChannel(radio);
			for (ServerPlayer player : from.f_8924_.m_6846_().m_11314_()) {
				if (player == from || player.m_9236_() != from.m_9236_()
						|| player.m_20182_().m_82554_(centre) > 16)
					continue;
				VoicechatConnection connection = api.getConnectionOf(player.m_20148_());
				if (connection != null)
					api.sendLocationalSoundPacketTo(connection, packet.locationalSoundPacketBuilder()
						.position(pos).distance(14).channelId(channel).build());
			}
		}
	}
}
