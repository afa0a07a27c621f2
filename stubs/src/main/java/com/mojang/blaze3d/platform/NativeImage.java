// Stand-in for Blaze3D's NativeImage: ARGB pixels in memory, read from and written to real PNG files.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) {
            throw new IOException("Not an image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        return new NativeImage(width, height, image.getRGB(0, 0, width, height, null, 0, width));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * No bounds check here: an x past the width reads from the next row, where Minecraft's
     * NativeImage throws IllegalArgumentException.
     */
    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void writeToFile(File file) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        if (!ImageIO.write(image, "png", file)) {
            throw new IOException("No PNG writer");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }
}
