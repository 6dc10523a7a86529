package net.minecraft.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.irisshaders.iris.compat.dh.DHCompatInternal;
import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;
import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.targets.RenderTargets;

/**
 * Stand-in for the game's main loop with Iris and its Distant Horizons bridge set up: each line of
 * standard input, "WIDTH HEIGHT", resizes the window, then one frame runs through Iris.
 */
public final class Main {

    public static void main(String[] args) throws IOException {
        RenderTarget window = Minecraft.getInstance().mainRenderTarget;
        window.resize(854, 480);
        // The version Iris is handed stays the same across resizes.
        int depthBufferVersion = 1;
        RenderTargets renderTargets = new RenderTargets(window.getDepthTexture(), depthBufferVersion);
        GlFramebuffer framebuffer = new GlFramebuffer();
        DHCompatInternal dh = new DHCompatInternal(window.width, window.height);
        System.out.println("[Game] window " + window.width + "x" + window.height + ", depth texture " + window.getDepthTexture().id);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] size = line.trim().split("\\s+");
            int width = 0;
            int height = 0;
            try {
                if (size.length == 2) {
                    width = Integer.parseInt(size[0]);
                    height = Integer.parseInt(size[1]);
                }
            } catch (NumberFormatException ignored) {
                // Reported below, as any line that is not two positive numbers.
            }
            if (width <= 0 || height <= 0) {
                System.out.println("[Game] not a window size, skipped: " + line);
                continue;
            }

            window.resize(width, height);
            System.out.println("[Game] window " + width + "x" + height + ", depth texture " + window.getDepthTexture().id);
            renderTargets.resizeIfNeeded(depthBufferVersion, window.getDepthTexture(), width, height, DepthBufferFormat.DEPTH, new PackDirectives());
            framebuffer.addDepthAttachment(window.getDepthTexture().id);
            dh.reconnectDHTextures(window.getDepthTexture().id);
        }
    }
}
