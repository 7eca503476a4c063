// Stand-in for Minecraft's ResourceMetadata: a resource's metadata sections; none here.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

public interface ResourceMetadata {
    /** EMPTY */
    ResourceMetadata f_215577_ = new ResourceMetadata() {
        @Override
        public <T> Optional<T> m_214059_(MetadataSectionSerializer<T> serializer) { return Optional.empty(); }
    };

    /** getSection */
    <T> Optional<T> m_214059_(MetadataSectionSerializer<T> serializer);
}
