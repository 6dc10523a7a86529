/*
 * Recreates only on a version change and ignores width, height, format and directives, whereas
 * Iris also resizes its targets on a size change.
 */
package net.irisshaders.iris.targets;

import com.mojang.renderpearl.api.textures.GpuTexture;

import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;

/**
 * Stand-in for Iris's render targets (26.3): they are recreated on the depth texture handed in only
 * when the depth-buffer version changes.
 */
public class RenderTargets {
    private GpuTexture currentDepthTexture;
    private int cachedDepthBufferVersion;

    public RenderTargets(GpuTexture depthTexture, int depthBufferVersion) {
        currentDepthTexture = depthTexture;
        cachedDepthBufferVersion = depthBufferVersion;
    }

    public boolean resizeIfNeeded(int depthBufferVersion, GpuTexture depthTexture, int width, int height,
                                  DepthBufferFormat format, PackDirectives directives) {
        boolean recreate = depthBufferVersion != cachedDepthBufferVersion;
        if (recreate) {
            cachedDepthBufferVersion = depthBufferVersion;
            currentDepthTexture = depthTexture;
        }
        System.out.println("[Iris] render targets " + (recreate ? "recreated" : "kept") + " on depth texture " + currentDepthTexture.id);
        return recreate;
    }
}
