package com.lk.electrical68.chat.voice;

import com.lk.electrical68.chat.ChatSystem;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.CreateGroupEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.JoinGroupEvent;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

/**
 * The Simple Voice Chat plugin: hooks the mod's chat system into SVC's events.
 */
@ForgeVoicechatPlugin
public class ChatVoicePlugin implements VoicechatPlugin {
	@Override
	public String getPluginId() {
		return "redo68_chat";
	}

	@Override
	public void registerEvents(EventRegistration registration) {
		registration.registerEvent(VoicechatServerStartedEvent.class, event -> {
			// api is set before groups() runs, so group removal can use it. Groups are off exactly
			// while the chat system is on.
			ChatVoice.api = event.getVoicechat();
			ChatVoice.groups(!ChatSystem.enabled());
		});
		registration.registerEvent(MicrophonePacketEvent.class, ChatVoice::onMic);
		/* While the mod's chat system is on, SVC groups can neither be created nor joined. */
		registration.registerEvent(CreateGroupEvent.class, event -> {
			// These cancels also hold when groups() couldn't change SVC's config.
			if (ChatSystem.enabled())
				event.cancel();
		});
		registration.registerEvent(JoinGroupEvent.class, event -> {
			if (ChatSystem.enabled())
				event.cancel();
		});
	}
}
