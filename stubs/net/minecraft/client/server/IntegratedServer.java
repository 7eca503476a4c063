// Stand-in for Minecraft's IntegratedServer: the single-player server, never opened to LAN here.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path serverDirectory) { super(serverDirectory); }

    /** isPublished */
    public boolean m_6992_() { return false; }
}
