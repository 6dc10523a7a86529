package net.irisshaders.iris.gl.framebuffer;

import net.irisshaders.iris.gl.IrisRenderSystem;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;

/**
 * Stand-in for Iris's framebuffer: attaches its depth texture through {@link IrisRenderSystem}.
 */
public class GlFramebuffer {
    private static int created;

    private final int id = ++created;

    public int getId() {
        return id;
    }

    public void addDepthAttachment(int texture) {
        IrisRenderSystem.framebufferTexture2D(id, GL30C.GL_FRAMEBUFFER, GL30C.GL_DEPTH_ATTACHMENT, GL11C.GL_TEXTURE_2D, texture, 0);
    }
}
