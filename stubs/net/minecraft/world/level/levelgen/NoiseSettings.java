// Stand-in for Minecraft's NoiseSettings: the noise's height range and cell sizes.
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int f_158688_, int f_64508_, int f_64512_, int f_64513_) {
    /** create */
    public static NoiseSettings m_224525_(int minY, int height, int sizeHorizontal, int sizeVertical) {
        return new NoiseSettings(minY, height, sizeHorizontal, sizeVertical);
    }
}
