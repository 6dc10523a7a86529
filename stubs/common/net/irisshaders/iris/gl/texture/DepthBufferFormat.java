package net.irisshaders.iris.gl.texture;

/**
 * Stand-in for Iris's depth buffer formats.
 */
public enum DepthBufferFormat {
    DEPTH
}
