/*
 * Stand-in for javax.wireless.messaging.MessageConnection (WMA, JSR 120), which the phone here does not serve:
 * only the members the game calls, to compile against. The phone's own Connector.open("sms://...") provides
 * the connection; MicroEmulator has none and throws ConnectionNotFoundException.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;
}
