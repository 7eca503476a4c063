// Stand-in for Simple Voice Chat's StaticSoundPacket: audio heard without a position.
package de.maxhenkel.voicechat.api.packets;

public interface StaticSoundPacket {
    interface Builder {
        StaticSoundPacket build();
    }
}
