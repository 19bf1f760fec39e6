/*
 * Stand-in for javax.wireless.messaging.Message (WMA, JSR 120), which the phone here does not serve:
 * the base type of TextMessage, with none of its members (the game calls none).
 */
package javax.wireless.messaging;

public interface Message {
}
