package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

/**
 * Stand-in for Minecraft's client (26.1/26.2): the main render target is reached through Minecraft.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    final RenderTarget mainRenderTarget = new RenderTarget();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }
}
