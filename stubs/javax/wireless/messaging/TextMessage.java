/*
 * Stand-in for the phone's WMA API (JSR 120), which no registry serves: only the members that
 * the MIDlet calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String data);

}
