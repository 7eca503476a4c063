// Stand-in for Simple Voice Chat's ServerPlayer: the voice chat's view of a player.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer {
    /** The game's own player object. */
    Object getPlayer();
}
