package net.irisshaders.iris.compat.dh;

/**
 * Stand-in for Iris's Distant Horizons bridge: it captures the main depth texture while none is stored,
 * and keeps a depth texture of its own at the size it was created with.
 */
public class DHCompatInternal {
    private int storedDepthTex = -1;
    private int depthWidth;
    private int depthHeight;

    public DHCompatInternal(int width, int height) {
        createDepthTex(width, height);
    }

    public void createDepthTex(int width, int height) {
        depthWidth = width;
        depthHeight = height;
    }

    public void reconnectDHTextures(int depthTex) {
        if (storedDepthTex == -1) {
            storedDepthTex = depthTex;
        }
        System.out.println("[DH] stored depth texture " + storedDepthTex + ", depth texture " + depthWidth + "x" + depthHeight);
    }
}
