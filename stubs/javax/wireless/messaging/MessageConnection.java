/*
 * Stand-in for the phone's WMA API (JSR 120), which no registry serves: only the members that
 * the MIDlet calls. Connector.open("sms://...") hands out the stand-in SMS network's
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /** A new message of the given type ("text") addressed to this connection's number. */
    Message newMessage(String type);

    void send(Message msg) throws IOException;

    /** The oldest message waiting on this server connection; blocks while there is none. */
    Message receive() throws IOException;

    void setMessageListener(MessageListener listener) throws IOException;

}
