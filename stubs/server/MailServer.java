import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Stand-in for the feedback mail server: a small SMTP server (EHLO/HELO, AUTH PLAIN and LOGIN,
 * MAIL, RCPT, DATA, RSET, NOOP, QUIT) on 127.0.0.1 that stores each message it receives as a file
 * (message-N.eml: the envelope sender and recipients as X-Envelope- lines, then the message as
 * sent). A login must carry this server's password. The app's setting key_mail_server sends its
 * mail here.
 *
 * <p>Run: {@code java stubs/server/MailServer.java [port] [password] [directory]} (defaults 8025,
 * "local-test-key" and target/mail).
 */
public class MailServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        String password = args.length > 1 ? args[1] : "local-test-key";
        Path dir = Path.of(args.length > 2 ? args[2] : "target/mail");
        Files.createDirectories(dir);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Mail stand-in listening on 127.0.0.1:" + port + ", storing in " + dir);
            System.out.flush();
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket, password, dir)).start();
            }
        }
    }

    static void serve(Socket socket, String password, Path dir) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            reply(out, "220 localhost stand-in SMTP ready");
            boolean authed = false;
            StringBuilder envelope = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                String upper = line.toUpperCase();
                if (upper.startsWith("EHLO")) {
                    reply(out, "250-localhost\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                } else if (upper.startsWith("HELO")) {
                    reply(out, "250 localhost");
                } else if (upper.startsWith("AUTH PLAIN")) {
                    String response = line.length() > 11 ? line.substring(11).trim() : ask(in, out, "334 ");
                    // PLAIN: authorization id, user and password, each ended by NUL.
                    String[] parts = new String(Base64.getDecoder().decode(response), StandardCharsets.UTF_8).split("\u0000");
                    authed = parts.length == 3 && parts[2].equals(password);
                    reply(out, authed ? "235 2.7.0 Authentication successful" : "535 5.7.8 Authentication failed");
                } else if (upper.startsWith("AUTH LOGIN")) {
                    ask(in, out, "334 VXNlcm5hbWU6");
                    String given = new String(Base64.getDecoder().decode(ask(in, out, "334 UGFzc3dvcmQ6").trim()), StandardCharsets.UTF_8);
                    authed = given.equals(password);
                    reply(out, authed ? "235 2.7.0 Authentication successful" : "535 5.7.8 Authentication failed");
                } else if (upper.startsWith("MAIL FROM:")) {
                    if (!authed) {
                        reply(out, "530 5.7.0 Authentication required");
                        continue;
                    }
                    envelope.setLength(0);
                    envelope.append("X-Envelope-From: ").append(line.substring(10).trim()).append("\r\n");
                    reply(out, "250 OK");
                } else if (upper.startsWith("RCPT TO:")) {
                    envelope.append("X-Envelope-To: ").append(line.substring(8).trim()).append("\r\n");
                    reply(out, "250 OK");
                } else if (upper.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder message = new StringBuilder(envelope);
                    String data;
                    while ((data = in.readLine()) != null && !data.equals(".")) {
                        message.append(data.startsWith(".") ? data.substring(1) : data).append("\r\n");
                    }
                    Path file = store(dir, message.toString());
                    reply(out, "250 OK stored as " + file.getFileName());
                } else if (upper.equals("RSET")) {
                    envelope.setLength(0);
                    reply(out, "250 OK");
                } else if (upper.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (upper.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            System.out.println("Mail stand-in: " + e);
        }
    }

    static synchronized Path store(Path dir, String message) throws IOException {
        int n = 1;
        while (Files.exists(dir.resolve("message-" + n + ".eml"))) {
            n++;
        }
        Path file = dir.resolve("message-" + n + ".eml");
        Files.writeString(file, message, StandardCharsets.UTF_8);
        System.out.println("Mail stand-in: stored " + file);
        return file;
    }

    static String ask(BufferedReader in, OutputStream out, String prompt) throws IOException {
        reply(out, prompt);
        String line = in.readLine();
        if (line == null) {
            throw new IOException("connection closed");
        }
        return line;
    }

    static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
