/*
 * Checks three rules directly in the test process: how the config file is read and written back,
 * which mixin classes the family gate admits, and how MainTarget chooses and caches its accessor.
 * The config path is relative, so it resolves against the process's working directory.
 */
package dev.bravedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, run in this process in the build's scratch directory. */
class RulesTest {

    @Test
    void onlyTrueTurnsAFixOnAndAMissingSwitchIsWrittenBackAsTrue() throws Exception {
        Path file = Path.of("config", "bravedor.properties");
        Files.createDirectories(file.getParent());
        Files.deleteIfExists(file);
        // Only the word true, in any case, turns a switch on. TRUE gives on, yes and 1 give off,
        // and the absent clearOldAttachment defaults to on.
        Files.writeString(file, "depthIdentity=TRUE\ndhReattach=yes\ndhDepthSize=1\n");
        FixConfig.load();
        assertTrue(FixConfig.depthIdentity());
        assertFalse(FixConfig.dhReattach());
        assertFalse(FixConfig.dhDepthSize());
        assertTrue(FixConfig.clearOldAttachment());
        String written = Files.readString(file);
        // The missing switch is added as true, while an unrecognised value stays as written.
        assertTrue(written.contains("clearOldAttachment=true") && written.contains("dhReattach=yes"), written);

        // A file that can't be read leaves the switches as they were.
        Files.delete(file);
        // A directory at the file's path makes the read fail, and the switches must keep the
        // values just loaded. The directory is removed afterwards so later runs can write the
        // file.
        Files.createDirectory(file);
        FixConfig.load();
        assertFalse(FixConfig.dhReattach());
        assertTrue(FixConfig.depthIdentity());
        Files.delete(file);
    }

    @Test
    void aV263PackageWinsOverAMixinRenderTargetsName() {
        // A v263 segment anywhere in the name ties a mixin to 26.3, even beside the
        // MixinRenderTargets name that otherwise marks a 26.1/26.2-only mixin. Other mixins apply
        // in both families.
        assertTrue(FamilyGate.applies("dev.bravedor.mixin.v263.MixinRenderTargets", true));
        assertFalse(FamilyGate.applies("dev.bravedor.mixin.v263.MixinRenderTargets", false));
        assertTrue(FamilyGate.applies("x.v263.y.mixin.MixinRenderTargets", true));
        assertTrue(FamilyGate.applies("dev.bravedor.mixin.MixinRenderTargets", false));
        assertFalse(FamilyGate.applies("dev.bravedor.mixin.MixinRenderTargets", true));
        assertTrue(FamilyGate.applies("dev.bravedor.mixin.MixinGlFramebuffer", true));
        assertTrue(FamilyGate.applies("dev.bravedor.mixin.dh.MixinDHCompatInternal", false));
    }

    /**
     * Shapes of the two families: WithRenderer offers both routes, WithAccessor only the Minecraft
     * getter, and Object neither.
     */
    public static class Renderer {
        public Object mainRenderTarget() {
            return null;
        }
    }

    public static class WithRenderer {
        public Renderer gameRenderer;

        public Object getMainRenderTarget() {
            return null;
        }
    }

    public static class WithAccessor {
        public Object getMainRenderTarget() {
            return null;
        }
    }

    @Test
    void mainTargetPrefersTheGameRendererAndCachesNothingWhenNeitherExists() throws Exception {
        // The resolved accessor is cached in MainTarget's static how field, so the test clears it
        // between resolves. The failing resolve must leave the field unset for the next one to
        // resolve afresh.
        Field how = MainTarget.class.getDeclaredField("how");
        how.setAccessible(true);
        assertThrows(IllegalStateException.class, () -> MainTarget.resolve(Object.class));
        assertEquals("Minecraft.getMainRenderTarget()", MainTarget.resolve(WithAccessor.class));
        how.set(null, null);
        assertEquals("GameRenderer.mainRenderTarget()", MainTarget.resolve(WithRenderer.class));
        how.set(null, null);
    }
}
