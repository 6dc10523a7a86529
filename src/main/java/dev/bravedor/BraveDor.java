package dev.bravedor;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BraveDor for Minecraft 26.1-26.3 (Fabric). Watches the depth texture that Iris and
 * Distant Horizons use.
 */
public final class BraveDor implements ClientModInitializer {
    public static final String ID = "bravedor";
    /**
     * Printed in the startup log line below.
     */
    public static final String VERSION = "2.1.0";
    public static final Logger LOG = LoggerFactory.getLogger("BraveDor");

    /**
     * Fabric calls this once on the client; the config is loaded before the trace starts.
     */
    @Override
    public void onInitializeClient() {
        FixConfig.load();
        FixTrace.start();
        LOG.info("[BraveDor] {} (Fabric) for MC 26.1-26.3 - watching the depth texture "
                + "Iris and Distant Horizons use", VERSION);
    }
}
