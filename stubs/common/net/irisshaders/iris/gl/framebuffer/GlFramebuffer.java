package net.irisshaders.iris.gl.framebuffer;

import net.irisshaders.iris.gl.IrisRenderSystem;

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
        // GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D
        IrisRenderSystem.framebufferTexture2D(id, 36160, 36096, 3553, texture, 0);
    }
}
