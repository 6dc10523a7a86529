package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;

/**
 * Stand-in for Minecraft's render target (26.1/26.2): a resize gives it a new depth texture object.
 */
public class RenderTarget {
    public int width;
    public int height;
    private GpuTexture depthTexture;

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        depthTexture = new GpuTexture();
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }
}
