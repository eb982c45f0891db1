package fr.calroren.saobootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stubs.UpdateServer;

public class MyBootstrapTest {

    /**
     * Relative to the tests module's working folder, so the stubs jar must be built before these
     * tests run.
     */
    private static final Path LAUNCHER_JAR = Path.of("../stubs/target/stubs-1.0.jar");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @Test
    public void bootstrapUpdatesAndLaunches() throws Exception {
        updatesAndLaunches("001_saobootstrap", "Bootstrap/");
    }

    @Test
    public void shaderBootstrapUpdatesAndLaunches() throws Exception {
        updatesAndLaunches("002_saobootstrap", "shaderVersion/bootstrap/");
    }

    @Test
    public void updateFailureStillLaunchesInstalledLauncher() throws Exception {
        Files.createDirectories(launcher());
        Files.copy(LAUNCHER_JAR, launcher().resolve("SAOlauncher.jar"));
        // No server listens on the fresh port, so the update must fail; run still demands exit 0
        // and a SaoFrame launch from the preinstalled jar.
        assertTrue(run("001_saobootstrap", freePort()).contains("java.net.ConnectException"));
    }

    private void updatesAndLaunches(String program, String path) throws Exception {
        // The temp root is served, so path is the URL prefix the bootstrap must request, e.g.
        // "Bootstrap/".
        Path served = temp.getRoot().toPath().resolve(path);
        Files.createDirectories(served.resolve("mods"));
        Files.copy(LAUNCHER_JAR, served.resolve("SAOlauncher.jar"));
        Files.writeString(served.resolve("mods/sao.cfg"), program);
        int port = freePort();
        // main returns right after start, leaving the server running in the background.
        UpdateServer.main(new String[] { temp.getRoot().toString(), "" + port });
        run(program, port);
        for (String file : new String[] { "SAOlauncher.jar", "mods/sao.cfg" }) {
            // Files.mismatch gives -1 only when both files hold identical bytes.
            assertEquals(-1, Files.mismatch(served.resolve(file), launcher().resolve(file)));
        }
    }

    private Path launcher() {
        return temp.getRoot().toPath().resolve("home/.local/share/SAOFrance/Launcher");
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS pick an unused port; closing the socket releases it for the test to
        // use.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // Runs the program's jar; its output ends when the SaoFrame it started ends too
    private String run(String program, int port) throws Exception {
        // Standard error is merged into the output, so the ConnectException trace can be checked
        // there.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + temp.getRoot() + "/home", "-Dsao.host=127.0.0.1:" + port,
                "-jar", "../" + program + "/target/" + program + "-1.0.jar").redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        assertTrue(output, output.contains("SaoFrame stand-in started"));
        return output;
    }
}
