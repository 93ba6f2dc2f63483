/*
 * Stand-in for the phone's WMA API (JSR 120), which no registry serves: only the members that
 * the MIDlet calls.
 */
package javax.wireless.messaging;

public interface MessageListener {

    /** Called once for each message that arrives on a server connection. */
    void notifyIncomingMessage(MessageConnection conn);

}
