package unnamed;

import MG.MathGraph;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ReceiveAlert implements CommandListener {

    private Command yesCommand;
    private Command noCommand;
    public String senderName;
    private Alert alert;

    public ReceiveAlert() {
        super();
        this.yesCommand = new Command("Yes", Command.OK, 1);
        this.noCommand = new Command("No", Command.BACK, 1);
    }

    public final Alert showAlert(String senderNumber) {
        System.out.println("recieved from: " + senderNumber);
        this.senderName = senderNumber.substring(7, senderNumber.length() - 2);
        this.alert = new Alert(null,this.senderName,null, AlertType.INFO);
        this.alert.setString("Recieve Graphlink Drawing from " + this.senderName + "?");
        this.alert.setCommandListener(this);
        this.alert.setTimeout(2000);
        this.alert.addCommand(this.yesCommand);
        this.alert.addCommand(this.noCommand);
        ReceiveAlert.showScreen(this.alert);
        return this.alert;
    }

    /**
     * Handles the Yes/No response to the consent prompt.
     *
     * <p>Yes: applies the received message to the graph. No: clears
     * the sender if no graph canvas exists yet. Either way navigates
     * to the graph canvas if it exists, otherwise the main screen.
     *
     * @param c the command that was selected
     * @param d the displayable from which the command was issued
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == this.yesCommand) {
            MathGraph.smsReceiver.updateGraph();
            if (MathGraph.graphCanvas == null) {
                MathGraph.display.setCurrent(MathGraph.mainScreen);
                MathGraph.mainScreen.repaint();
            } else {
                MathGraph.display.setCurrent(MathGraph.graphCanvas);
            }
        } else {
            if (MathGraph.graphCanvas == null) {
                MathGraph.smsReceiver.lastSender = null;
                MathGraph.display.setCurrent(MathGraph.mainScreen);
            } else {
                MathGraph.display.setCurrent(MathGraph.graphCanvas);
            }
        }
    }

    /**
     * Sets the current display
     * @param alert the alert which should be displayed
     */
    private static void showScreen(Alert alert) {
        MathGraph.display.setCurrent(alert);
    }
}
