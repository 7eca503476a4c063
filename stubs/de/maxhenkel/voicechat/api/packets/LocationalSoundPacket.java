// Stand-in for Simple Voice Chat's LocationalSoundPacket: audio heard from a position.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

import de.maxhenkel.voicechat.api.Position;

public interface LocationalSoundPacket {
    interface Builder {
        Builder position(Position position);

        Builder distance(float distance);

        Builder channelId(UUID channelId);

        LocationalSoundPacket build();
    }
}
