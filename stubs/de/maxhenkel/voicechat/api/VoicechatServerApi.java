// Stand-in for Simple Voice Chat's VoicechatServerApi: the voice chat server's API.
package de.maxhenkel.voicechat.api;

import java.util.Collection;
import java.util.UUID;

import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

public interface VoicechatServerApi {
    VoicechatConnection getConnectionOf(UUID playerUuid);

    Position createPosition(double x, double y, double z);

    Collection<Group> getGroups();

    boolean removeGroup(UUID groupId);

    void sendStaticSoundPacketTo(VoicechatConnection connection, StaticSoundPacket packet);

    void sendLocationalSoundPacketTo(VoicechatConnection connection, LocationalSoundPacket packet);
}
