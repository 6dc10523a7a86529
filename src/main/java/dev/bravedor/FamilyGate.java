/*
 * Decides, for each mixin class, whether Mixin should apply it, based on a single check for the
 * renderpearl GlTexture class resource on the available class loaders. The check runs lazily in
 * is263, and its result is cached under the class lock. onLoad triggers it early so the version is
 * detected and logged once, before any shouldApplyMixin query. applies holds the pure naming rule,
 * so it can be called with either version flag.
 */
package dev.bravedor;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the {@code .v263.} mixins only on 26.3 and {@code MixinRenderTargets} only before it;
 * every other mixin always applies.
 */
public final class FamilyGate implements IMixinConfigPlugin {

    private static final Logger LOG = LoggerFactory.getLogger("BraveDor");
    /**
     * Boxed so that null can mean "not detected yet"; once set, it stays fixed for the rest of the
     * run.
     */
    private static Boolean is263;

    /**
     * Minecraft 26.3 or newer, detected by whether GlTexture is present under com.mojang.renderpearl.
     */
    static synchronized boolean is263() {
        if (is263 == null) {
            is263 = has("com/mojang/renderpearl/backend/opengl/GlTexture.class");
            LOG.info("[BraveDor] Minecraft {} - using the {} depth hook",
                    is263 ? "26.3" : "26.1/26.2", is263 ? "renderpearl" : "blaze3d");
        }
        return is263;
    }

    /**
     * The checks run in order, so a name matching both rules follows the v263 rule. For example,
     * "dev.bravedor.mixin.v263.X" with is263=false is skipped, while
     * "dev.bravedor.mixin.MixinRenderTargets" with is263=false applies.
     */
    public static boolean applies(String mixinClassName, boolean is263) {
        if (mixinClassName.contains(".v263.")) {
            return is263;
        }
        if (mixinClassName.endsWith(".mixin.MixinRenderTargets")) {
            return !is263;
        }
        return true;
    }

    /** Looks the resource up on this class's loader and on the thread's context loader. */
    private static boolean has(String resource) {
        // A null loader is skipped, and any Throwable from a lookup is swallowed, so a failing
        // loader counts as "not found" and the other loader is still tried.
        for (ClassLoader loader : new ClassLoader[] { FamilyGate.class.getClassLoader(), Thread.currentThread().getContextClassLoader() }) {
            try {
                if (loader != null && loader.getResource(resource) != null) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    @Override
    public void onLoad(String mixinPackage) {
        is263();
    }

    @Override
    public String getRefMapperConfig() {
        // Null leaves Mixin on its default refmap handling.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return applies(mixinClassName, is263());
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
