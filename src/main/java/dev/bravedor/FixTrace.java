/*
 * Counts, per Hook, how often a fix's hook is reached (seen) and how often it acts (fired), in
 * atomic counters indexed by enum ordinal. Hooks call seen and fired from any thread. start
 * launches a daemon reporter that logs the totals and the deltas. silentHooks lists the
 * never-reached hooks for FixConfig's reload message.
 */
package dev.bravedor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * How often each fix is reached (seen) and how often it acts (fired).
 * <p>
 * Every five seconds in which anything fired, both counters are logged with their change since the last report.
 */
public final class FixTrace {

    public enum Hook {
        DEPTH_IDENTITY("depthIdentity"),
        DH_REATTACH("dhReattach"),
        DH_DEPTH_SIZE("dhDepthSize"),
        CLEAR_OLD_ATTACHMENT("clearOldAttachment");

        private final String label;

        Hook(String label) {
            this.label = label;
        }
    }

    /**
     * Cached once so the arrays and loops share the same ordinal order.
     */
    private static final Hook[] HOOKS = Hook.values();

    private static final AtomicLong[] SEEN = new AtomicLong[HOOKS.length];
    private static final AtomicLong[] FIRED = new AtomicLong[HOOKS.length];
    /**
     * Guarded by synchronizing on the array itself, not by atomics.
     */
    private static final boolean[] ANNOUNCED = new boolean[HOOKS.length];
    private static Thread reporter;

    static {
        for (int i = 0; i < HOOKS.length; i++) {
            SEEN[i] = new AtomicLong();
            FIRED[i] = new AtomicLong();
        }
    }

    private FixTrace() {
    }

    public static void seen(Hook hook) {
        int i = hook.ordinal();

        // Announce each hook once, the first time it is reached.
        if (SEEN[i].incrementAndGet() == 1) {
            synchronized (ANNOUNCED) {
                if (!ANNOUNCED[i]) {
                    ANNOUNCED[i] = true;
                    BraveDor.LOG.info("[BraveDor] hook {} is live (switch is {})", hook.label, FixConfig.enabled(hook) ? "on" : "OFF");
                }
            }
        }
    }

    /**
     * fired does not bump seen, so callers record seen separately.
     */
    public static void fired(Hook hook) {
        FIRED[hook.ordinal()].incrementAndGet();
    }

    public static void start() {
        // A second call returns without starting another reporter.
        if (reporter != null) {
            return;
        }

        reporter = new Thread(FixTrace::report, "BraveDor trace");
        reporter.setDaemon(true);
        reporter.start();
    }

    private static void report() {
        long[] previousFired = new long[HOOKS.length];
        long[] previousSeen = new long[HOOKS.length];

        while (true) {
            try {
                Thread.sleep(5_000L);
            } catch (InterruptedException exit) {
                return;
            }

            boolean quiet = true;

            for (int i = 0; i < HOOKS.length; i++) {
                // Only changes in fired wake the report. A period where hooks were only reached is
                // skipped, and its seen delta carries over into the next report that is logged.
                if (FIRED[i].get() != previousFired[i]) {
                    quiet = false;
                }
            }

            if (quiet) {
                continue;
            }

            StringBuilder line = new StringBuilder("[BraveDor]");

            for (int i = 0; i < HOOKS.length; i++) {
                long seen = SEEN[i].get();
                long fired = FIRED[i].get();
                // Each entry is printed as total(delta). For example, 10 seen now against 4 at the
                // last report gives "seen=10(6)".
                line.append(' ').append(HOOKS[i].label)
                        .append(" seen=").append(seen).append('(').append(seen - previousSeen[i]).append(')')
                        .append(" fired=").append(fired).append('(').append(fired - previousFired[i]).append(')');
                previousSeen[i] = seen;
                previousFired[i] = fired;
            }

            BraveDor.LOG.info("{}", line);
        }
    }

    /** Hooks that have never been reached. */
    public static String silentHooks() {
        StringBuilder silent = new StringBuilder();

        for (int i = 0; i < HOOKS.length; i++) {
            if (SEEN[i].get() == 0) {
                // For example, if only dhReattach and dhDepthSize were never reached, this yields
                // "dhReattach, dhDepthSize".
                silent.append(silent.length() == 0 ? "" : ", ").append(HOOKS[i].label);
            }
        }

        // "none" means every hook has been reached at least once.
        return silent.length() == 0 ? "none" : silent.toString();
    }
}
