package com.mojang.renderpearl.api.textures;

/**
 * Stand-in for Minecraft's GPU texture (26.3): one object per texture the game creates, known by its GL id.
 */
public abstract class GpuTexture {
    private static int created;

    public final int id = ++created;
}
