package com.braderia.mcdrifthud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays a session through the launcher in a new JVM (under the X server the tests run in), in the
 * given game directory, and returns what it printed.
 */
public final class Session {
    private Session() {}

    public static Result play(Path gameDir, String... lines) throws IOException, InterruptedException {
        Path file = gameDir.resolve("session.txt");
        Files.write(file, List.of(lines), StandardCharsets.UTF_8);
        String cp = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).strip();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--enable-native-access=ALL-UNNAMED", "-Dstandin.gameDir=" + gameDir, "-cp", cp,
                "standin.launch.Launcher", file.toString())
                .redirectError(gameDir.resolve("stderr.txt").toFile())
                .start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(90, TimeUnit.SECONDS), "session timed out");
        String err = Files.readString(gameDir.resolve("stderr.txt"));
        assertEquals(0, p.exitValue(), () -> "launcher failed:\n" + err + "\n--- stdout:\n" + out);
        return new Result(out.lines().toList(), err);
    }

    /** The printed lines, and the frames (the lines after each "frame"). */
    public record Result(List<String> out, String err) {
        public List<List<String>> frames() {
            List<List<String>> frames = new ArrayList<>();
            for (String line : out) {
                if (line.equals("frame")) frames.add(new ArrayList<>());
                else if (!frames.isEmpty()) frames.get(frames.size() - 1).add(line);
            }
            return frames;
        }

        public List<String> frame(int i) {
            return frames().get(i);
        }

        public List<String> last() {
            List<List<String>> f = frames();
            return f.get(f.size() - 1);
        }

        /** Whether a line of the list starts with the prefix. */
        public static boolean has(List<String> lines, String prefix) {
            return lines.stream().anyMatch(l -> l.startsWith(prefix));
        }
    }
}
