package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.textures.GpuTexture;

/**
 * Stand-in for Minecraft's OpenGL texture, which only the 26.3 family has.
 */
public class GlTexture extends GpuTexture {
}
