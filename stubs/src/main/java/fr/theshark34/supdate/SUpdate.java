// Stands in for the S-Update library, which is not served: a small replacement written from the bootstraps' calls.
package fr.theshark34.supdate;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

public class SUpdate {

    private final String serverUrl;
    private final File outputFolder;
    private final ServerRequester serverRequester = new ServerRequester();

    public SUpdate(String serverUrl, File outputFolder) {
        this.serverUrl = serverUrl;
        this.outputFolder = outputFolder;
    }

    public ServerRequester getServerRequester() {
        return serverRequester;
    }

    // Downloads each file of the server's list, of "<checksum> <path>" lines, that is missing or differs
    public void start() throws Exception {
        for (String line : new String(serverRequester.get(serverUrl, "")).lines().toList()) {
            String[] entry = line.split(" ", 2);
            File file = new File(outputFolder, entry[1]);
            if (!file.isFile() || !entry[0].equals(checksum(Files.readAllBytes(file.toPath())))) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), serverRequester.get(serverUrl, entry[1]));
            }
        }
    }

    public static String checksum(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
    }

    public static class ServerRequester {

        private boolean rewriteEnabled;

        public void setRewriteEnabled(boolean rewriteEnabled) {
            this.rewriteEnabled = rewriteEnabled;
        }

        // With rewriting the path follows the server's URL, else it goes in its query
        private byte[] get(String serverUrl, String path) throws Exception {
            try (InputStream in = new URL(serverUrl + (rewriteEnabled ? "" : "?") + path).openStream()) {
                return in.readAllBytes();
            }
        }
    }
}
