/*
 * Stand-in for javax.wireless.messaging.TextMessage (WMA, JSR 120), which the phone here does not serve:
 * only the member the game calls, to compile against.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
