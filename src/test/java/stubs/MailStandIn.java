package stubs;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs stubs/server/MailServer.java as a child process on a free port, storing into a fresh
 * directory, and points the app's mail settings at it; {@link #close()} stops it.
 */
public class MailStandIn implements AutoCloseable {
    public static final String PASSWORD = "local-test-key";
    public final Process process;
    public final Path dir;

    public MailStandIn(Context context) throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dir = Files.createTempDirectory("mail");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/MailServer.java", String.valueOf(port), PASSWORD, dir.toString())
                .redirectErrorStream(true).start();
        // The server prints one line once it listens.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            process.destroy();
            throw new IOException("mail stand-in did not start: " + line);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_mail_server", "127.0.0.1:" + port).putString("key_mail_password", PASSWORD).commit();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
