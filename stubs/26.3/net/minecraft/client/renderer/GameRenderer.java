package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

/**
 * Stand-in for Minecraft's game renderer (26.3), which holds the main render target.
 */
public class GameRenderer {
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
