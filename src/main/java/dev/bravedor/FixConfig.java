/*
 * Holds the four fix switches as volatile flags, which hooks read on every call while a background
 * thread may rewrite them. load reads the properties file once, then starts a daemon watcher that
 * polls every 500 ms. It reloads whenever the file's modification time differs from lastModified.
 * read fills in missing keys by writing the file back. write then records the new modification
 * time, so the watcher does not treat that self-written change as an edit.
 */
package dev.bravedor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

/**
 * The fixes, one switch per fix, so each can be switched off to see what it changes.
 * <p>
 * Re-read while the game runs whenever the file's modification time changes; a reload also logs which
 * hooks have never run.
 */
public final class FixConfig {

    private static final Path FILE = Paths.get("config", "bravedor.properties");
    /**
     * These names are the property keys read in read and filled in by write. They are also the
     * same strings FixTrace.Hook uses as labels.
     */
    private static final List<String> KEYS = List.of("depthIdentity", "dhReattach", "dhDepthSize", "clearOldAttachment");

    /**
     * Volatile because the watcher thread writes these flags while game threads read them.
     */
    private static volatile boolean depthIdentity = true;
    private static volatile boolean dhReattach = true;
    private static volatile boolean dhDepthSize = true;
    private static volatile boolean clearOldAttachment = true;
    /**
     * Starts at -1, so the first poll after startup differs from any recorded time unless read has
     * already stored one.
     */
    private static volatile long lastModified = -1;
    private static Thread watcher;

    private FixConfig() {
    }

    public static boolean depthIdentity() {
        return depthIdentity;
    }

    public static boolean dhReattach() {
        return dhReattach;
    }

    public static boolean dhDepthSize() {
        return dhDepthSize;
    }

    public static boolean clearOldAttachment() {
        return clearOldAttachment;
    }

    /**
     * Covers every Hook constant, so FixTrace can report any hook's switch without knowing the
     * individual getters.
     */
    public static boolean enabled(FixTrace.Hook hook) {
        return switch (hook) {
            case DEPTH_IDENTITY -> depthIdentity;
            case DH_REATTACH -> dhReattach;
            case DH_DEPTH_SIZE -> dhDepthSize;
            case CLEAR_OLD_ATTACHMENT -> clearOldAttachment;
        };
    }

    public static void load() {
        read();

        // Only the first call that sees no watcher starts one; later calls just re-read the file.
        if (watcher == null) {
            watcher = new Thread(FixConfig::watch, "BraveDor config watcher");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    private static void watch() {
        while (true) {
            try {
                // Edits are picked up within about half a second of saving. An interrupt ends the
                // watcher.
                Thread.sleep(500);
            } catch (InterruptedException exit) {
                return;
            }

            try {
                // If the file is deleted, nothing reloads and the last values stay in effect. An
                // IOException is ignored and retried on the next poll.
                if (Files.exists(FILE) && Files.getLastModifiedTime(FILE).toMillis() != lastModified) {
                    read();
                    BraveDor.LOG.info("[BraveDor] config reloaded: depthIdentity={}, dhReattach={}, dhDepthSize={}, clearOldAttachment={} | hooks that never ran: {}",
                            depthIdentity, dhReattach, dhDepthSize, clearOldAttachment, FixTrace.silentHooks());
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static void read() {
        Properties properties = new Properties();

        try {
            if (Files.exists(FILE)) {
                try (InputStream in = Files.newInputStream(FILE)) {
                    properties.load(in);
                }

                // Recorded before any write-back; write overwrites it again if it rewrites the
                // file.
                lastModified = Files.getLastModifiedTime(FILE).toMillis();

                // A file missing any switch is filled in rather than left half-finished.
                if (!properties.stringPropertyNames().containsAll(KEYS)) {
                    write(properties);
                }
            } else {
                // A missing file is created with every switch set to true.
                write(properties);
            }
        } catch (IOException e) {
            BraveDor.LOG.warn("[BraveDor] could not read {}: {}", FILE, e.toString());
            // Returning here leaves the switches at their previous values rather than resetting
            // them.
            return;
        }

        // parseBoolean treats any value other than a case-insensitive "true" as false, so "yes" or
        // "1" switches a fix off.
        depthIdentity = Boolean.parseBoolean(properties.getProperty("depthIdentity", "true"));
        dhReattach = Boolean.parseBoolean(properties.getProperty("dhReattach", "true"));
        dhDepthSize = Boolean.parseBoolean(properties.getProperty("dhDepthSize", "true"));
        clearOldAttachment = Boolean.parseBoolean(properties.getProperty("clearOldAttachment", "true"));
    }

    private static void write(Properties properties) throws IOException {
        Files.createDirectories(FILE.getParent());

        for (String key : KEYS) {
            // putIfAbsent keeps whatever the user already set and only adds the missing switches.
            properties.putIfAbsent(key, "true");
        }

        // Properties.store rewrites the whole file with just the header and the entries, so any
        // comments the user added are lost.
        try (OutputStream out = Files.newOutputStream(FILE)) {
            properties.store(out,
                    "Window Resize Fix - each entry is one fix, and exists so it can be switched off to see what changes. " +
                            "Re-read while the game runs; saving the file also prints which hooks have never run.");
        }

        // Without this, the watcher would see the modification time of its own write and reload
        // for no reason.
        lastModified = Files.getLastModifiedTime(FILE).toMillis();
    }
}
