// Stand-in for Minecraft's PreparableReloadListener: something reloaded with the packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
