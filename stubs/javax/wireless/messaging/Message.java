/*
 * Stand-in for the phone's WMA API (JSR 120), which no registry serves: only the members that
 * the MIDlet calls. The messages themselves are made by the stand-in SMS network in
 * org.microemu.cldc.sms.
 */
package javax.wireless.messaging;

public interface Message {

    /** The sender's address of a received message, "sms://" and the number. */
    String getAddress();

}
