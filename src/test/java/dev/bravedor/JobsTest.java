/*
 * Runs each BraveDor switch end to end in a child client, one scratch directory per test name, and
 * checks the lines it prints. Most tests go through run, which types window sizes and returns the
 * whole output once input is closed. The rest keep a Client open and await lines while the run
 * goes on, so they can edit the config or read a report mid-run. Texture numbers come from the
 * stubs' creation counter: texture 1 is the 854x480 start-up depth texture, and each typed size
 * resizes the window onto the next one.
 */
package dev.bravedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * One test a job, each through the stand-in client: BraveDor started from fabric.mod.json and its
 * mixins woven by Mixin from bravedor.mixins.json, in the game family this build is for.
 */
class JobsTest {

    /**
     * Any value other than exactly 26.3, an unset property included, selects the 26.1/26.2
     * expectations.
     */
    private static final boolean IS_263 = "26.3".equals(System.getProperty("minecraft"));

    /** Starts the client with the given config, types the window sizes and returns all it printed. */
    private static String run(String name, String properties, String... sizes) throws Exception {
        // end closes standard input, so the game loop's readLine gives null and the run stops;
        // closing the try then destroys the process in case it has not exited.
        try (Client client = new Client(name, properties)) {
            return client.send(sizes).end();
        }
    }

    private static void assertHas(String printed, String text) {
        assertTrue(printed.contains(text), () -> "no '" + text + "' in:\n" + printed);
    }

    /**
     * Counts matches by splitting on the quoted text. The limit of -1 keeps trailing empty pieces,
     * so a match at the very end still counts: "ab ab" split on "ab" gives "", " ", "", and 3 - 1
     * = 2.
     */
    private static int count(String printed, String text) {
        return printed.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    void clientStartLoadsTheConfigAndLogsTheStartupLine() throws Exception {
        // With no properties, Client deletes any old config, so the start itself must create the
        // file, which is checked after the run.
        try (Client client = new Client("start", null)) {
            client.await("[BraveDor] Minecraft ");
            client.await("[BraveDor] 2.1.0 (Fabric) for MC 26.1-26.3 - watching the depth texture Iris and Distant Horizons use");
            client.end();
            assertTrue(Files.exists(client.config));
        }
    }

    @Test
    void configFileIsCreatedWithEverySwitchOn() throws Exception {
        try (Client client = new Client("config", null)) {
            client.end();
            Properties properties = new Properties();
            try (Reader in = Files.newBufferedReader(client.config)) {
                properties.load(in);
            }
            // Properties is a Hashtable, so this equality needs exactly these four keys with these
            // string values and no others.
            assertEquals(Map.of("depthIdentity", "true", "dhReattach", "true", "dhDepthSize", "true",
                    "clearOldAttachment", "true"), properties);
        }
    }

    @Test
    void liveReloadLogsEverySwitchAndTheHooksThatNeverRan() throws Exception {
        try (Client client = new Client("reload", null)) {
            // Waiting for the start-up window line makes the edit land after start-up.
            client.await("[Game] window 854x480");
            long saved = System.nanoTime();
            Files.writeString(client.config, "depthIdentity=false");
            // No size has been typed yet, so every hook is listed as never run, and the reload
            // must be logged within 1.5 seconds of the write.
            assertTrue(client.await("config reloaded").endsWith("config reloaded: depthIdentity=false, dhReattach=true, "
                    + "dhDepthSize=true, clearOldAttachment=true | hooks that never ran: depthIdentity, dhReattach, dhDepthSize, clearOldAttachment"));
            assertTrue(System.nanoTime() - saved < 1_500_000_000L);
            // With depthIdentity now off, Iris stays on start-up texture 1 though the window moved
            // to texture 2. This resize also runs every hook, so the next reload lists none.
            client.send("1280 720").await("[Iris] render targets kept on depth texture 1");
            Files.writeString(client.config, "depthIdentity=true");
            assertTrue(client.await("config reloaded").endsWith("depthIdentity=true, dhReattach=true, "
                    + "dhDepthSize=true, clearOldAttachment=true | hooks that never ran: none"));
        }
    }

    @Test
    void traceAnnouncesEachHookOnceAndReportsTotalsWithTheirChanges() throws Exception {
        try (Client client = new Client("trace", "dhReattach=false")) {
            client.send("1280 720");
            client.await("hook depthIdentity is live (switch is on)");
            client.await("hook dhReattach is live (switch is OFF)");
            // Each pair is a running total with, in brackets, the change since the previous
            // report. dhReattach is seen but never fires because its switch is off. After the
            // second 1280 720 line, dhDepthSize shows fired=1(0), because only the first line
            // changed the size from 854x480.
            assertTrue(client.await(" seen=").endsWith("[BraveDor] depthIdentity seen=1(1) fired=1(1) dhReattach seen=1(1) fired=0(0) "
                    + "dhDepthSize seen=1(1) fired=1(1) clearOldAttachment seen=1(1) fired=1(1)"));
            client.send("1280 720");
            assertTrue(client.await(" seen=").endsWith("[BraveDor] depthIdentity seen=2(1) fired=2(1) dhReattach seen=2(1) fired=0(0) "
                    + "dhDepthSize seen=2(1) fired=1(0) clearOldAttachment seen=2(1) fired=2(1)"));
            // Each hook's live line appears once, however many frames run.
            assertEquals(1, count(client.end(), "hook clearOldAttachment is live"));
        }
    }

    @Test
    void depthIdentityFollowsTheNewDepthTextureInThisFamily() throws Exception {
        // The typed size moves the window from texture 1 to texture 2. With the switch on, Iris
        // must follow to 2; with it off, the unchanged depth-buffer version leaves Iris on 1.
        String on = run("depth-on", null, "1280 720");
        assertHas(on, IS_263 ? "[BraveDor] Minecraft 26.3 - using the renderpearl depth hook"
                : "[BraveDor] Minecraft 26.1/26.2 - using the blaze3d depth hook");
        assertHas(on, "[Iris] render targets recreated on depth texture 2");
        assertHas(run("depth-off", "depthIdentity=false", "1280 720"), "[Iris] render targets kept on depth texture 1");
    }

    @Test
    void clearOldAttachmentDetachesBeforeTheNewDepthTexture() throws Exception {
        // Framebuffer 1 is the only one Main creates. The old depth-stencil point must be cleared
        // to texture 0 on the line just before texture 2 is attached.
        assertHas(run("clear-on", null, "1280 720"),
                "[GL] framebuffer 1 GL_DEPTH_STENCIL_ATTACHMENT <- texture 0\n[GL] framebuffer 1 GL_DEPTH_ATTACHMENT <- texture 2");
        String off = run("clear-off", "clearOldAttachment=false", "1280 720");
        assertHas(off, "[GL] framebuffer 1 GL_DEPTH_ATTACHMENT <- texture 2");
        assertFalse(off.contains("GL_DEPTH_STENCIL_ATTACHMENT"));
    }

    @Test
    void dhReattachDropsTheStoredDepthTexture() throws Exception {
        // Two resizes make textures 2 and 3. The stub bridge keeps the first texture it stores, so
        // the store ends on 3 only when the switch drops it, and stays on 2 with the switch off.
        assertHas(run("reattach-on", null, "1280 720", "1280 720"), "[DH] stored depth texture 3,");
        assertTrue(run("reattach-off", "dhReattach=false", "1280 720", "1280 720").endsWith("[DH] stored depth texture 2, depth texture 1280x720"));
    }

    @Test
    void dhDepthSizeRebuildsOnlyWhenTheSizeChanged() throws Exception {
        // A second identical size must not rebuild again, so the size line appears exactly once,
        // and the last DH line shows the rebuilt 1280x720 on texture 3.
        String on = run("size-on", null, "1280 720", "1280 720");
        assertEquals(1, count(on, "[BraveDor] DH depth texture 854x480 -> 1280x720"), on);
        assertTrue(on.endsWith("[DH] stored depth texture 3, depth texture 1280x720"));
        // With the switch off, the bridge keeps the 854x480 size it was built with at start-up.
        assertTrue(run("size-off", "dhDepthSize=false", "1280 720").endsWith("[DH] stored depth texture 2, depth texture 854x480"));
    }

    @Test
    void mainRenderTargetIsFoundThroughThisFamilysAccessor() throws Exception {
        // The accessor depends on the family's stubs: in 26.3 the target is reached only through
        // GameRenderer.
        assertHas(run("main-target", null, "1280 720"), "[BraveDor] main render target via "
                + (IS_263 ? "GameRenderer.mainRenderTarget()" : "Minecraft.getMainRenderTarget()"));
    }
}
