package dev.bravedor;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in client in a child process, started through the same Launch as the README's start,
 * in a scratch working directory of its own under the build directory.
 */
final class Client implements AutoCloseable {

    final Path config;
    private final Process process;
    private final Writer input;
    private final Thread reader;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final List<String> printed = new ArrayList<>();

    /** Starts with the given config file content, or with no config file when it is null. */
    Client(String name, String properties) throws IOException {
        Path dir = Path.of(name).toAbsolutePath();
        config = dir.resolve("config").resolve("bravedor.properties");
        Files.createDirectories(config.getParent());
        Files.deleteIfExists(config);
        if (properties != null) {
            Files.writeString(config, properties);
        }
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.standin.Launch")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        input = process.outputWriter();
        reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
    }

    /** Types window sizes, one a line. */
    Client send(String... sizes) throws IOException {
        for (String size : sizes) {
            input.write(size + "\n");
        }
        input.flush();
        return this;
    }

    /** Waits up to ten seconds for a printed line that holds the text, and returns it. */
    String await(String text) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        for (String line; (line = lines.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null; ) {
            printed.add(line);
            if (line.contains(text)) {
                return line;
            }
        }
        return fail("no line with '" + text + "' in:\n" + String.join("\n", printed));
    }

    /** Ends the input, so the run ends, and returns all that it printed. */
    String end() throws IOException, InterruptedException {
        input.close();
        reader.join(10_000);
        lines.drainTo(printed);
        return String.join("\n", printed);
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
