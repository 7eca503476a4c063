// Stand-in for Mojang's NativeImage: an image's size and its ABGR pixels.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        // A Java array, row by row; unlike Minecraft, pixel reads skip the bounds check, so an x
        // past the width reads the next row.
        this.pixels = new int[width * height];
    }

    /** read */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not an image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++)
            for (int x = 0; x < out.width; x++) {
                int c = img.getRGB(x, y);
                out.m_84988_(x, y, c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF);
            }
        return out;
    }

    /** getWidth */
    public int m_84982_() { return width; }

    /** getHeight */
    public int m_85084_() { return height; }

    /** getPixelRGBA */
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    /** writeToFile */
    public void m_85066_(Path path) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int c = m_84985_(x, y);
                img.setRGB(x, y, c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF);
            }
        ImageIO.write(img, "png", path.toFile());
    }

    /**
     * Frees nothing, unlike Minecraft's, which releases native memory and then rejects pixel
     * access.
     */
    @Override
    public void close() {}
}
