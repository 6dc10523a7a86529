package dev.bravedor.mixin;

import com.mojang.blaze3d.textures.GpuTexture;

import dev.bravedor.FixConfig;
import dev.bravedor.FixTrace;

import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.targets.RenderTargets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RenderTargets.class, remap = false)
public abstract class MixinRenderTargets {

    @Shadow
    private GpuTexture currentDepthTexture;

    @Shadow
    private int cachedDepthBufferVersion;

    /**
     * When the depth texture handed to resizeIfNeeded is no longer the one Iris holds, the cached depth
     * buffer version is invalidated so that this call takes the recreation branch and follows the new texture.
     */
    @Inject(method = "resizeIfNeeded(ILcom/mojang/blaze3d/textures/GpuTexture;IILnet/irisshaders/iris/gl/texture/DepthBufferFormat;Lnet/irisshaders/iris/shaderpack/properties/PackDirectives;)Z", at = @At("HEAD"), remap = false)
    private void bravedor$followTheDepthTexture(int reportedVersion, GpuTexture baseDepthTexture, int width, int height,
                                                    DepthBufferFormat format, PackDirectives directives,
                                                    CallbackInfoReturnable<Boolean> cir) {
        // Counted before the switch check, so a disabled fix still shows as reached.
        FixTrace.seen(FixTrace.Hook.DEPTH_IDENTITY);

        if (!FixConfig.depthIdentity()) {
            return;
        }

        // An identity check: a different texture object counts as a change even if it describes
        // the same texture.
        if (currentDepthTexture != baseDepthTexture) {
            // The bitwise complement of an int never equals the int itself, e.g. 5 becomes -6. So
            // the cached version cannot match the reported one on this call.
            cachedDepthBufferVersion = ~reportedVersion;
            FixTrace.fired(FixTrace.Hook.DEPTH_IDENTITY);
        }
    }
}
