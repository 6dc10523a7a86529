package dev.bravedor.mixin.dh;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.bravedor.FixConfig;
import dev.bravedor.FixTrace;
import dev.bravedor.BraveDor;
import dev.bravedor.MainTarget;

import net.irisshaders.iris.compat.dh.DHCompatInternal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two fixes in one mixin, both aimed at the Distant Horizons/Iris bridge:
 *
 * <p><b>Depth survival:</b> when DH textures are reconnected, the stored depth texture id
 * {@code storedDepthTex} is reset to {@code -1} so that it gets captured again.
 *
 * <p><b>Depth texture sizing:</b> the size the bridge's depth texture was created with is recorded,
 * and when DH textures are reconnected while that size differs from the main render target's size,
 * the depth texture is recreated at the main target's size.
 */
@Mixin(value = DHCompatInternal.class, remap = false)
public abstract class MixinDHCompatInternal {

    @Shadow
    private int storedDepthTex;

    @Unique
    private int bravedor$width = -1;

    @Unique
    private int bravedor$height = -1;

    @Shadow
    public abstract void createDepthTex(int width, int height);

    @Inject(method = "reconnectDHTextures(I)V", at = @At("HEAD"), remap = false)
    private void bravedor$restoreDhDepth(int pass, CallbackInfo ci) {
        FixTrace.seen(FixTrace.Hook.DH_REATTACH);
        if (!FixConfig.dhReattach()) {
            return;
        }

        // Forget the stored depth texture so it is captured again.
        if (storedDepthTex != -1) {
            // -1 is the "nothing stored" marker. The trace fires only when a stored id was
            // actually dropped.
            storedDepthTex = -1;
            FixTrace.fired(FixTrace.Hook.DH_REATTACH);
        }
    }

    @Inject(method = "createDepthTex(II)V", at = @At("RETURN"), remap = false)
    private void bravedor$recordSize(int width, int height, CallbackInfo ci) {
        this.bravedor$width = width;
        this.bravedor$height = height;
    }

    @Inject(method = "reconnectDHTextures(I)V", at = @At("HEAD"), remap = false)
    private void bravedor$rebuildOnResize(int pass, CallbackInfo ci) {
        FixTrace.seen(FixTrace.Hook.DH_DEPTH_SIZE);
        if (!FixConfig.dhDepthSize()) {
            return;
        }

        RenderTarget main = MainTarget.get();
        // The sizes last passed to createDepthTex are compared with the main target's current
        // size. Equal sizes mean no rebuild.
        if (bravedor$width == main.width && bravedor$height == main.height) {
            return;
        }

        // A width of -1 means no earlier size exists, so there is nothing to report as a change.
        if (bravedor$width > 0) {
            BraveDor.LOG.info("[BraveDor] DH depth texture {}x{} -> {}x{}",
                    bravedor$width, bravedor$height, main.width, main.height);
        }
        FixTrace.fired(FixTrace.Hook.DH_DEPTH_SIZE);
        // This call also runs the RETURN hook on createDepthTex, which records the new size. The
        // next reconnect at an unchanged size then returns early.
        createDepthTex(main.width, main.height);
    }
}
