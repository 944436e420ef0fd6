/*
 * Builds a MIME mail with a UTF-8 text part plus one part per attached file and sends it by
 * authenticated SMTP. The target is the host:port in the key_mail_server setting when that is
 * non-empty. Otherwise it is the given host and port, with SSL or STARTTLS chosen by protocol.
 */
package common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import pro.caltalio.miweather8.R;
import unnamed.AppContext;
import unnamed.WidgetSettings;

/**
 * Sends a mail with attachments by SMTP (Jakarta Mail). The setting {@code key_mail_server}
 * ("host:port", default: the resource {@code mail_server}, the local stand-in) sends every mail to
 * that server by plain SMTP instead of the given host; empty sends it to the given host with the
 * given protocol ("SSL" or "TLS").
 */
public class MailSender {

    public static void send(String protocol, String host, int port, final String user, final String password,
                            String from, String[] to, String subject, String body, ArrayList<File> attachments)
            throws Exception {
        Context context = AppContext.get().getContext();
        // The mail_server resource is the default when nothing is stored; only an empty result
        // lets the caller's host, port and protocol through.
        String server = WidgetSettings.getString(context, "key_mail_server", context.getString(R.string.mail_server));
        Properties props = new Properties();
        if (!TextUtils.isEmpty(server)) {
            // Splits at the last colon, so a value ending in ":2525" gives port 2525 and
            // everything before that colon as the host; this branch sets no SSL or STARTTLS
            // property, so the connection stays plain.
            int colon = server.lastIndexOf(':');
            host = server.substring(0, colon);
            port = Integer.parseInt(server.substring(colon + 1));
        } else if ("SSL".equalsIgnoreCase(protocol)) {
            props.put("mail.smtp.ssl.enable", "true");
        } else if ("TLS".equalsIgnoreCase(protocol)) {
            props.put("mail.smtp.starttls.enable", "true");
        }
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        // Authentication is always on; the authenticator below answers with the given user and
        // password.
        props.put("mail.smtp.auth", "true");
        // Timeouts are in milliseconds: 15 s to connect and 30 s for each socket read.
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "30000");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        for (String address : to) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
        }
        message.setSubject(subject, "UTF-8");
        Multipart content = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body, "UTF-8");
        content.addBodyPart(text);
        // Null means no attachments; each file becomes its own body part after the text.
        if (attachments != null) {
            for (File file : attachments) {
                MimeBodyPart part = new MimeBodyPart();
                part.attachFile(file);
                content.addBodyPart(part);
            }
        }
        message.setContent(content);
        // Connects, sends and closes; failures reach the caller as the exceptions that send
        // declares.
        Transport.send(message);
    }
}
