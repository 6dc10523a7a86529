package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.backend.opengl.GlTexture;

/**
 * Stand-in for Minecraft's render target (26.3): a resize gives it a new depth texture object.
 */
public class RenderTarget {
    public int width;
    public int height;
    private GpuTexture depthTexture;

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        depthTexture = new GlTexture();
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }
}
