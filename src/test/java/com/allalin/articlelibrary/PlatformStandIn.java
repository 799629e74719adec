package com.allalin.articlelibrary;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Starts the stand-in platform server (stubs/server/PlatformServer.java) on a free port of
 * 127.0.0.1, serving a fresh copy of its sample content (stubs/server/content). url is its
 * address ("http://127.0.0.1:<port>/"); what the app posts lands under folder/received/.
 */
public final class PlatformStandIn {
    public final Path folder;
    public final String url;
    private final Process process;

    private PlatformStandIn(Path folder, String url, Process process) {
        this.folder = folder;
        this.url = url;
        this.process = process;
    }

    public static PlatformStandIn start() throws IOException {
        // A screen of an earlier test may have pointed the platform calls at that test's server.
        TWXRetrofitBase.Companion.setEnvironment(null);
        Path content = Paths.get("stubs/server/content").toAbsolutePath();
        // Tests stall, delete and rewrite served files, so the server gets a temporary copy and
        // stubs/server/content stays unchanged.
        Path folder = Files.createTempDirectory("platform-content");
        try (Stream<Path> files = Files.walk(content)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Files.walk lists the content root first, and it maps to folder itself. Every
                // directory comes before its files, so each copy has a parent.
                Path copy = folder.resolve(content.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        // Runs the server source file with the test's own JVM. Port "0" lets it pick any free
        // port.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/PlatformServer.java", folder.toString(), "0").redirectErrorStream(true).start();
        // Stops the server even when a test fails before calling stop().
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Blocks until the server prints its first line, or answers null if it exits first. Errors
        // are merged into this stream, so a failure text ends up in the exception.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            process.destroy();
            throw new IOException("the stand-in platform server did not start: " + line);
        }
        return new PlatformStandIn(folder, line.substring("listening on ".length()), process);
    }

    public void stop() {
        process.destroy();
    }
}
