package com.mojang.blaze3d.textures;

/**
 * Stand-in for Minecraft's GPU texture (26.1/26.2): one object per texture the game creates, known by its GL id.
 */
public class GpuTexture {
    private static int created;

    public final int id = ++created;
}
