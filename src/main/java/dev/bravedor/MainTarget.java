package dev.bravedor;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;

/**
 * Finds the main render target: through GameRenderer.mainRenderTarget() where the game has it,
 * otherwise through Minecraft.getMainRenderTarget().
 */
public final class MainTarget {

    private static Field gameRendererField;
    private static Method viaGameRenderer;
    private static Method viaMinecraft;

    // Written once, then read on every call.
    private static volatile String how;

    private MainTarget() {
    }

    /**
     * Works out which accessor this game has, against the given Minecraft class.
     *
     * @throws IllegalStateException if neither accessor exists.
     */
    public static synchronized String resolve(Class<?> minecraft) {
        if (how != null) {
            return how;
        }

        try {
            // getField and getMethod find only public members. Any failure here falls through to
            // the accessor on Minecraft.
            Field field = minecraft.getField("gameRenderer");
            Method accessor = field.getType().getMethod("mainRenderTarget");

            gameRendererField = field;
            viaGameRenderer = accessor;
            how = "GameRenderer.mainRenderTarget()";
            return how;
        } catch (ReflectiveOperationException ignored) {
            // Fall back to the accessor on Minecraft.
        }

        try {
            viaMinecraft = minecraft.getMethod("getMainRenderTarget");
            how = "Minecraft.getMainRenderTarget()";
            return how;
        } catch (ReflectiveOperationException ignored) {
            throw new IllegalStateException("[BraveDor] no main render target accessor on " + minecraft.getName()
                    + ": neither gameRenderer.mainRenderTarget() (26.2) nor getMainRenderTarget() (26.1.x). " +
                    "This build does not support this game version.");
        }
    }

    public static RenderTarget get() {
        // resolve() throws when neither accessor exists. The result is not cached then, so every
        // later call throws again.
        if (how == null) {
            BraveDor.LOG.info("[BraveDor] main render target via {}", resolve(Minecraft.class));
        }

        Minecraft client = Minecraft.getInstance();

        try {
            // The gameRenderer field is read on every call. An exception inside the accessor comes
            // out as InvocationTargetException and is wrapped below.
            return viaGameRenderer != null
                    ? (RenderTarget) viaGameRenderer.invoke(gameRendererField.get(client))
                    : (RenderTarget) viaMinecraft.invoke(client);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("[BraveDor] main render target accessor failed", exception);
        }
    }
}
