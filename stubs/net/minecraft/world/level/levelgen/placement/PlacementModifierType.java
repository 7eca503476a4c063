// Stand-in for Minecraft's PlacementModifierType: a kind of placement modifier, by its codec.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

public interface PlacementModifierType<P extends PlacementModifier> {
    /** codec */
    Codec<P> m_191790_();
}
