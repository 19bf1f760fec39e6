package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only "sms://" connection. MicroEmulator's Connector.open(name) loads the class
 * org.microemu.cldc.&lt;scheme&gt;.Connection, makes one with its no-argument constructor and calls
 * ClosedConnection.open(name) (ConnectorImpl.openSecure); with no such class it throws
 * ConnectionNotFoundException.
 * <p>
 * By default this class refuses in the same way, so a purchase stays unpaid, as with the stand-in.
 * A test that sets {@link #accept} gets a MessageConnection whose send() succeeds and records each
 * message in {@link #sent} as { address given to Connector.open, payload text }.
 */
public class Connection implements ClosedConnection, MessageConnection {
    /** False (the default): open() throws ConnectionNotFoundException, as MicroEmulator does. */
    public static volatile boolean accept;
    /** The messages sent while accept was true, oldest first: { "sms://number", text }. */
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!accept) {
            throw new ConnectionNotFoundException("sms: not served (test connection refuses)");
        }
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        sent.add(new String[] {address, ((Text) message).payload});
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
