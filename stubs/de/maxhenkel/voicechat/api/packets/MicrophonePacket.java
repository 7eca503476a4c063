// Stand-in for Simple Voice Chat's MicrophonePacket: a packet of microphone audio, made into sound packets.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket {
    StaticSoundPacket.Builder staticSoundPacketBuilder();

    LocationalSoundPacket.Builder locationalSoundPacketBuilder();
}
