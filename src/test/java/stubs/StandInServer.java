package stubs;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Runs stubs/server/WeatherServer.java as a child process on a free port and points the app's
 * base-URL and API-key settings at it; {@link #close()} stops it.
 */
public class StandInServer implements AutoCloseable {
    public static final String KEY = "local-test-key";
    public final Process process;
    public final String baseUrl;

    public StandInServer(Context context) throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/WeatherServer.java", String.valueOf(port), KEY)
                .redirectErrorStream(true).start();
        // The server prints one line once it listens.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            process.destroy();
            throw new IOException("stand-in server did not start: " + line);
        }
        baseUrl = "http://127.0.0.1:" + port;
        point(context, baseUrl);
    }

    /** Sends the app's requests to the base URL with the stand-in's key. */
    public static void point(Context context, String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_net_base_url", baseUrl).putString("key_net_api_key", KEY).commit();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
