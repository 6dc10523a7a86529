package dev.bravedor.mixin;

import dev.bravedor.FixConfig;
import dev.bravedor.FixTrace;

import net.irisshaders.iris.gl.IrisRenderSystem;
import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GlFramebuffer.class, remap = false)
public abstract class MixinGlFramebuffer {

	/**
	 * Supplies the framebuffer name that the detach call targets.
	 */
	@Shadow
	public abstract int getId();

	/*
	 * Before GlFramebuffer.addDepthAttachment attaches a new depth texture,
	 * detach whatever texture is currently bound to the depth-stencil
	 * attachment point by attaching texture 0 with glFramebufferTexture2D.
	 * The framebuffer's other attachments are left untouched.
	 */
	@Inject(method = "addDepthAttachment(I)V", at = @At("HEAD"), remap = false)
	private void bravedor$dropTheOldAttachment(int texture, CallbackInfo ci) {
		// Recorded before the config check, so the trace shows the hook was reached even when the
		// detach is turned off.
		FixTrace.seen(FixTrace.Hook.CLEAR_OLD_ATTACHMENT);
		if (!FixConfig.clearOldAttachment()) {
			return;
		}
		// Texture 0 at level 0
		IrisRenderSystem.framebufferTexture2D(getId(), GL30C.GL_FRAMEBUFFER,
			GL30C.GL_DEPTH_STENCIL_ATTACHMENT, GL11C.GL_TEXTURE_2D, 0, 0);
		// Marked only after the detach call, so seen without fired means the config skipped it.
		FixTrace.fired(FixTrace.Hook.CLEAR_OLD_ATTACHMENT);
	}
}
