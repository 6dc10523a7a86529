package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.GameRenderer;

/**
 * Stand-in for Minecraft's client (26.3): the main render target is reached through its game renderer.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final GameRenderer gameRenderer = new GameRenderer();
    final RenderTarget mainRenderTarget = gameRenderer.mainRenderTarget();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
