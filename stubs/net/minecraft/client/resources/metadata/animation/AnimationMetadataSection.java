// Stand-in for Minecraft's AnimationMetadataSection: a texture's animation frames, square unless set.
package net.minecraft.client.resources.metadata.animation;

import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

public class AnimationMetadataSection {
    /** SERIALIZER */
    public static final MetadataSectionSerializer<AnimationMetadataSection> f_119011_ = new MetadataSectionSerializer<>() {};

    /** calculateFrameSize */
    public FrameSize m_245821_(int width, int height) {
        int side = Math.min(width, height);
        return new FrameSize(side, side);
    }
}
