package dev.bravedor.mixin.v263;

import com.mojang.renderpearl.api.textures.GpuTexture;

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

/**
 * Makes the target-set identity track the depth TEXTURE, not just the depth version.
 *
 * <p>At the head of every {@code resizeIfNeeded}, if the incoming depth texture is not the
 * same reference as {@code currentDepthTexture}, the cached {@code cachedDepthBufferVersion}
 * is set to the bitwise complement of the incoming version so that it no longer matches.
 */
@Mixin(value = RenderTargets.class, remap = false)
public abstract class MixinRenderTargets {

  @Shadow
  private GpuTexture currentDepthTexture;

  @Shadow
  private int cachedDepthBufferVersion;

  @Inject(
      method =
          "resizeIfNeeded(ILcom/mojang/renderpearl/api/textures/GpuTexture;IILnet/irisshaders/iris/gl/texture/DepthBufferFormat;"
              + "Lnet/irisshaders/iris/shaderpack/properties/PackDirectives;)Z",
      at = @At("HEAD"),
      remap = false)
  private void bravedor$followTheDepthTexture(
      int reportedVersion,
      GpuTexture incomingDepthTexture,
      int renderWidth,
      int renderHeight,
      DepthBufferFormat depthBufferFormat,
      PackDirectives packDirectives,
      CallbackInfoReturnable<Boolean> cir) {
    FixTrace.seen(FixTrace.Hook.DEPTH_IDENTITY);
    // The trace records the hook as seen even when the fix is switched off.
    if (!FixConfig.depthIdentity()) return;

    // This compares references, not contents. A different texture object counts as a change even
    // if it describes the same texture.
    if (this.currentDepthTexture != incomingDepthTexture) {
      // ~x never equals x for any int (for example ~5 is -6), so the cached value can no longer
      // match reportedVersion.
      this.cachedDepthBufferVersion = ~reportedVersion;
      FixTrace.fired(FixTrace.Hook.DEPTH_IDENTITY);
    }
  }
}
