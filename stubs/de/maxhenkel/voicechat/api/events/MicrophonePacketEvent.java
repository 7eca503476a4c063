// Stand-in for Simple Voice Chat's MicrophonePacketEvent: a player's microphone packet arrives.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public interface MicrophonePacketEvent extends Event {
    VoicechatServerApi getVoicechat();

    VoicechatConnection getSenderConnection();

    MicrophonePacket getPacket();
}
