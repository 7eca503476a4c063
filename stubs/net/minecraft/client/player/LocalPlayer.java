// Stand-in for Minecraft's LocalPlayer: the client's own player and its movement input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class LocalPlayer extends AbstractClientPlayer {
    /** input */
    public Input f_108618_ = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) { super(level, profile); }

    /** respawn: asks the server to respawn its player; the client's player comes back with it */
    @Override
    public void m_7583_() {
        net.minecraft.server.level.ServerPlayer sp = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(m_20148_());
        if (sp != null) sp.respawn();
        m_21153_(m_21233_());
    }

    /** tick, with the client player tick events around it */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
