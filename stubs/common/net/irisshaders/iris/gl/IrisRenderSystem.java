package net.irisshaders.iris.gl;

/**
 * Stand-in for Iris's GL calls: no GL here, so each attachment asked for is printed.
 */
public final class IrisRenderSystem {

    private IrisRenderSystem() {
    }

    public static void framebufferTexture2D(int framebuffer, int target, int attachment, int textureTarget, int texture, int level) {
        String point = switch (attachment) {
            case 36096 -> "GL_DEPTH_ATTACHMENT";
            case 33306 -> "GL_DEPTH_STENCIL_ATTACHMENT";
            default -> String.valueOf(attachment);
        };
        System.out.println("[GL] framebuffer " + framebuffer + " " + point + " <- texture " + texture);
    }
}
