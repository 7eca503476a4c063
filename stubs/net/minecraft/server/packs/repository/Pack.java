// Stand-in for Minecraft's Pack: a pack offered to a repository; it holds nothing.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class Pack {
    private Pack() {}

    /** readMetaAndCreate: the pack, or null when its resources can't be opened. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type, Position position, PackSource source) {
        try (PackResources r = resources.m_247679_(id)) {
            return new Pack();
        } catch (Exception e) {
            return null;
        }
    }

    public enum Position { TOP, BOTTOM }

    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open */
        PackResources m_247679_(String id);
    }
}
