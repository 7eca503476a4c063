// Stand-in for Minecraft's ServerBossEvent: a boss bar and the players who see it; nothing is drawn.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {}

    /** addPlayer */
    public void m_6543_(ServerPlayer player) { players.add(player); }

    /** removePlayer */
    public void m_6539_(ServerPlayer player) { players.remove(player); }

    /** removeAllPlayers */
    public void m_7706_() { players.clear(); }

    /** getPlayers */
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }

    /** setName */
    public void m_6456_(Component name) {}

    /** setProgress */
    public void m_142711_(float progress) {}

    /** setOverlay */
    public void m_5648_(BossBarOverlay overlay) {}

    /** setDarkenScreen */
    public BossEvent m_7003_(boolean darken) { return this; }
}
