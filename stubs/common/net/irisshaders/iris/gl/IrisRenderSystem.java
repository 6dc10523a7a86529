package net.irisshaders.iris.gl;

import org.lwjgl.opengl.GL30C;

/**
 * Stand-in for Iris's GL calls: no GL here, so each attachment asked for is printed.
 */
public final class IrisRenderSystem {

    private IrisRenderSystem() {
    }

    public static void framebufferTexture2D(int framebuffer, int target, int attachment, int textureTarget, int texture, int level) {
        String point = switch (attachment) {
            case GL30C.GL_DEPTH_ATTACHMENT -> "GL_DEPTH_ATTACHMENT";
            case GL30C.GL_DEPTH_STENCIL_ATTACHMENT -> "GL_DEPTH_STENCIL_ATTACHMENT";
            default -> String.valueOf(attachment);
        };
        System.out.println("[GL] framebuffer " + framebuffer + " " + point + " <- texture " + texture);
    }
}
