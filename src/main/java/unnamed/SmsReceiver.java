package unnamed;

import MG.MathGraph;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsReceiver implements MessageListener, Runnable {

    private MessageConnection connection;
    public String lastSender = null;
    private String payload;
    private double primaryValue;
    private double secondaryValue;

    /**
     * Opens the SMS connection on port 5324.
     */
    public SmsReceiver() {
        this.openConnection("5324");
    }

    /**
     * Establishes a new connection for the specified port.
     *
     * @param port port number to open
     */
    private void openConnection(String port) {
        try {
            this.connection = (MessageConnection) Connector.open("sms://:" + port);
            this.connection.setMessageListener(this);
        } catch (IOException ioe) {
            System.out.println("Server connection could not be obtained");
            ioe.printStackTrace();
        }
    }

    /**
     * Callback for MessageConnection.setMessageListener().
     * Starts the receiving thread.
     *
     * @param conn message connection (unused)
     */
    public final void notifyIncomingMessage(MessageConnection conn) {
        new Thread(this).start();
    }

    /** Thread entry point. */
    public final void run() {
        this.receiveMessage();
    }

    /** Receives the pending textual message and asks the user whether to accept it. */
    private void receiveMessage() {
        String msg = null;
        try {
            Message message;
            if ((message = this.connection.receive()) != null) {
                this.lastSender = message.getAddress();
                if (message instanceof TextMessage) {
                    this.payload = ((TextMessage) (message)).getPayloadText();
                    System.out.println(this.payload);
                    MathGraph.receiveAlert.showAlert(this.lastSender);
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /** Closes the connection, if it is open. */
    public final void closeConnection() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException ioe) { }
        }
    }

    public final void updateGraph() {
        final String text = this.payload;
        if (text == null) {
            return;
        }
        final int[] values;
        try {
            values = this.parseValues(text);
        } catch (NumberFormatException nfe) {
            System.out.println("Malformed Msg: " + text);
            return;
        }
        // A canvas still at the first-run list has empty slots, so it is built anew as well.
        final boolean build = MathGraph.graphCanvas == null || MathGraph.graphCanvas.functions[1] == null;
        if (values.length < (build ? 15 : 16)) {
            System.out.println("Incomplete Msg: " + text);
            return;
        }
        if (build) {
            MathGraph.graphCanvas = new FunctionGraphCanvas(values[0],
                    this.primaryValue, values[2], values[3], values[4], values[5], values[6], values[8],
                    this.secondaryValue, values[10], values[11], values[12], values[13], values[14]);
        } else {
            DrawParams first = MathGraph.graphCanvas.functions[0];
            first.type = (short) values[0];
            first.a = this.primaryValue;
            first.b = values[2];
            first.c = values[3];
            first.d = values[4];
            first.e = values[5];
            first.f = values[6];
            first.coefficientCount = values[7];
            DrawParams second = MathGraph.graphCanvas.functions[1];
            second.type = (short) values[8];
            second.a = this.secondaryValue;
            second.b = values[10];
            second.c = values[11];
            second.d = values[12];
            second.e = values[13];
            second.f = values[14];
            second.coefficientCount = values[15];
        }
        System.out.println("I got the Msg: " + text);
    }

    /**
     * Parses a comma-separated string into an int array with one
     * slot per entry.
     *
     * <p>Entries 1 and 9 are parsed as doubles into primaryValue and
     * secondaryValue; their slots in the array stay 0. All other
     * entries are parsed with Integer.parseInt.
     *
     * @param csv comma-separated values
     * @return parsed int array
     */
    private int[] parseValues(String csv) {
        final int len = csv.length();
        int entries = 0;
        for (int i = 0; i < len; ++i) {
            if (csv.charAt(i) == ',') ++entries;
        }
        final int[] result = new int[entries + 1];
        int idx = 0;
        int prev = 0;
        while (prev < len) {
            int comma = csv.indexOf(',', prev);
            if (comma == -1) comma = len;
            if (idx != 1 && idx != 9) {
                System.out.println("created int[" + idx + "]: " +
                        Integer.parseInt(csv.substring(prev, comma)));
                result[idx++] = Integer.parseInt(csv.substring(prev, comma));
            } else {
                if (idx == 1) {
                    this.primaryValue = Double.parseDouble(csv.substring(prev, comma));
                    System.out.println("created double: " +
                            this.primaryValue);
                } else {
                    this.secondaryValue = Double.parseDouble(csv.substring(prev, comma));
                    System.out.println("created double2: " +
                            this.secondaryValue);
                }
                ++idx;
            }
            prev = comma + 1;
        }
        return result;
    }

}
