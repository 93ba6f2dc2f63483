package unnamed;

import MG.MathGraph;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SmsSender allows for the sending of drawings and invites by SMS
 */
public final class SmsSender
implements Runnable {
    private String url;         // URL used to send message
    public String phone;            // Phone Number to send message
    private String senderName = null;       // Sender name for invite
    private Alert alert;
    public MessageConnection connection = null;      // message connection
    
    // Drawing sending
    public SmsSender(String _phone) {
        sendDrawing(_phone);
    }
    
    // Invitation
    public SmsSender(String _senderName, String _phone) {
        sendInvite(_senderName, _phone);
    }

    // Sends message with phone number
    public final void sendDrawing(String _phone) {
        phone = _phone;
        new Thread(this).start();
    }

    // Sends message with sender's name and phone number
    public final void sendInvite(String _senderName, String _phone) {
        phone = _phone;
        senderName = _senderName;
        new Thread(this).start();
    }
    
    // Sends the first two drawing entries to the phone number
    private void transmitDrawing() {
        // Drawings go to port 5324, so the receiver must listen there; invites use no port.
        url = new StringBuffer().append("sms://").append(phone).append(":5324").toString();
        
        // Draw Params
        DrawParams drawParams1 = MathGraph.graphCanvas.functions[0];
        // The payload is 16 comma-separated values, eight per entry in the order type, a, b, c,
        // d, e, f, coefficientCount. The receiver must parse them in that order. drawParams needs at
        // least two entries.
        String paramString = "" + drawParams1.type + "," + drawParams1.a + "," + drawParams1.b + "," + drawParams1.c + "," + drawParams1.d + "," + drawParams1.e + "," + drawParams1.f + "," + drawParams1.coefficientCount;
        DrawParams drawParams2 = MathGraph.graphCanvas.functions[1];
        paramString += "," + drawParams2.type + "," + drawParams2.a + "," + drawParams2.b + "," + drawParams2.c + "," + drawParams2.d + "," + drawParams2.e + "," + drawParams2.f  + "," + drawParams2.coefficientCount;
        System.out.println("Sending: " + paramString + " to: " + url);
        try {
            // Close old connection
            if (connection != null) {
                connection.close();
            }
            // Open connection
            connection = (MessageConnection) Connector.open(url);
            // Build message
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(paramString);
            System.out.println("sending: " + message);
            
            connection.send(message);
            System.out.println("sent");
            
            showConfirmation("Drawing Successfully Sent");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    // Sends an invitation to download the application
    private void transmitInvite() {
        url = new StringBuffer().append( "sms://" ).append( phone ).toString();
        try {
            // Close old connection
            if (connection != null) {
                connection.close();
            }
            // Open connection
            connection = (MessageConnection) Connector.open(url);
            // Build message
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(senderName + " invites you to download " + "Solve2Go" + " at http://download.example/" + "Solve2Go".toLowerCase() + ".jad");
            
            // Send message
            connection.send(message);
            
            showConfirmation("Solve2Go Successfully Sent");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Confirms that the message was sent
    private Alert showConfirmation(String title) {
        alert = new Alert("Message Sent", title, null, AlertType.CONFIRMATION);
        // The alert closes by itself after 2000 ms.
        alert.setTimeout(2000);
        showAlert(alert);
        return alert;
    }
    
    // Runs the thread
    public final void run() {
        // Sends either the invite or the drawing
        System.out.println("runing");
        // A non-null senderName selects the invite. Clearing it afterwards makes a later
        // sendDrawing on the same object send a drawing.
        if(senderName != null) {
            transmitInvite();
        } else {
            transmitDrawing();
        }
        senderName = null;
    }

    // Sets the display to the alert
    private static void showAlert(Alert alert) {
        MathGraph.display.setCurrent(alert);
    }
}
