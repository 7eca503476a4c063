// Stand-in for Forge's ServerLifecycleHooks: the server that is running.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Called by the start as the server is about to start. */
    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }
}
