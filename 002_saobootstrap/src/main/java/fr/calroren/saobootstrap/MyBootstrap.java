/*
 * Bootstraps the game launcher by showing a splash logo if it loads, running an SUpdate pass into
 * SAO_DIR/Launcher and then starting SAOlauncher.jar from that folder as an external process
 * before exiting. Every step runs in order on the main thread inside start(), so the launch begins
 * only after su.start() returns or throws.
 */
package fr.calroren.saobootstrap;

import fr.theshark34.openlauncherlib.LaunchException;
import fr.theshark34.openlauncherlib.external.ClasspathConstructor;
import fr.theshark34.openlauncherlib.external.ExternalLaunchProfile;
import fr.theshark34.openlauncherlib.external.ExternalLauncher;
import fr.theshark34.openlauncherlib.minecraft.GameInfos;
import fr.theshark34.openlauncherlib.minecraft.GameTweak;
import fr.theshark34.openlauncherlib.minecraft.GameType;
import fr.theshark34.openlauncherlib.minecraft.GameVersion;
import fr.theshark34.openlauncherlib.util.SplashScreen;
import fr.theshark34.supdate.SUpdate;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MyBootstrap {

    public static final GameVersion SAO_VERSION = new GameVersion("1.7.10", GameType.V1_7_10);
    public final static GameInfos SAO_INFOS = new GameInfos("SAOFrance", SAO_VERSION, new GameTweak[]{GameTweak.FORGE});
    /**
     * Derived from the game infos for the "SAOFrance" name, so the update target and the launched
     * jar both sit under that game directory.
     */
    public final static File SAO_DIR = SAO_INFOS.getGameDir().toFile();

    private SplashScreen splash;
    private static Thread updateThread;

    public static void main(String[] args) {
        MyBootstrap bootstrap = new MyBootstrap();
        bootstrap.start();
    }

    public void start() {
        try {
            splash = new SplashScreen("SAOFrance", ImageIO.read(getClass().getResource("/ressources/logo_reduit.png")));
            splash.setTransparent();
        } catch (IOException e) {
        }
        // splash stays null when the logo cannot be read, because the IOException is swallowed,
        // and this check then skips showing it.
        if (splash != null) {
            splash.setVisible(true);
        }
        // The host comes from the sao.host system property, with a built-in fallback, and the
        // update writes into the folder the jar is later loaded from.
        SUpdate su = new SUpdate("http://" + System.getProperty("sao.host", "203.0.113.10") + "/shaderVersion/bootstrap/", new File(SAO_DIR + "/Launcher/"));
        su.getServerRequester().setRewriteEnabled(true);
        updateThread = new Thread() {
            private int val;
            private int max;

            public void run() {
                // Spins until the update has finished and the thread is interrupted
                while (!this.isInterrupted()) {
                }
            }

        };
        updateThread.start();
        // Update failures are only printed, so the launch still goes ahead with whatever jar is
        // already on disk.
        try {
            su.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateThread.interrupt();
        ClasspathConstructor constructor = new ClasspathConstructor();
        constructor.add(new File(SAO_DIR + "/Launcher/SAOlauncher.jar").toPath());
        ExternalLaunchProfile profile = new ExternalLaunchProfile("fr.angelsushi.saolauncher.SaoFrame", constructor.make());
        ExternalLauncher launcher = new ExternalLauncher(profile);
        try {
            launcher.launch();
        } catch (LaunchException e) {
            e.printStackTrace();
            // Exit code 1 marks a failed launch; otherwise the process exits with 0 right after
            // launching.
            System.exit(1);
        }
        System.exit(0);
    }
}
