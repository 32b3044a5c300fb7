/*
 * Stand-in for the phone's SMS sender behind Connector.open("sms://..."): MicroEmulator's Connector loads
 * org.microemu.cldc.<protocol>.Connection, so this class, put ahead of microemu-jsr-120 on the class path,
 * replaces its empty one. Each sent text message is appended (address and text, UTF-8) to the outbox file:
 * system property kugou.outbox if set, else outbox.txt in the working directory. A message whose address holds no
 * number (sms://+number[:port]) is refused, as the phone's sender refuses it.
 * A plain stand-in for the phone's device, not the real API: it sends nothing and receives nothing.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String url;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.url = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, url);
    }

    public Message newMessage(String type, String address) {
        // Binary messages are refused here, though a JSR-120 connection also builds them.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.address = address;
        return message;
    }

    public int numberOfSegments(Message message) {
        // Always one segment, whatever the text length, whereas JSR-120 counts the segments the
        // message needs.
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("client connection receives nothing");
    }

    public void send(Message message) throws IOException {
        if (message.getAddress() == null || !message.getAddress().matches("sms://\\+?[0-9]+(:[0-9]+)?")) {
            throw new IllegalArgumentException("no number in the address: " + message.getAddress());
        }
        String path = System.getProperty("kugou.outbox", "outbox.txt");
        Writer out = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
        try {
            out.write("To: " + message.getAddress() + "\n");
            out.write(((TextMessage) message).getPayloadText() + "\n\n");
        } finally {
            out.close();
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException {
    }

    public void close() throws IOException {
    }

    private static final class Text implements TextMessage {
        String address;
        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
