/*
 * Runs as the MIDlet that starts the application and routes the SMS, help and about forms back to
 * the graph canvas. startApp builds the receive alert, the splash canvas and the SMS receiver
 * once, and keeps this object, the display and those objects in static fields. The forms are built
 * lazily on first request. They all share one Send command and one Go Back command, with this
 * object as their listener. commandAction sends through a single SmsSender that is created on the
 * first send, and then shows graphCanvas again.
 */
package MG;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.FunctionGraphCanvas;
import unnamed.ReceiveAlert;
import unnamed.SmsReceiver;
import unnamed.SmsSender;
import unnamed.SplashCanvas;

public class MathGraph extends MIDlet implements CommandListener {

    /**
     * Set by the first startApp call, and the identity test at the top of startApp depends on it.
     */
    public static MathGraph instance;

    public static SplashCanvas mainScreen;
    /**
     * commandAction calls repaint on graphCanvas without a null check, so it must hold the graph
     * canvas before any form's command can fire.
     */
    public static FunctionGraphCanvas graphCanvas = null;
    public static ReceiveAlert receiveAlert = null;
    public static SmsReceiver smsReceiver = null;
    public static short mode = 0;

    /**
     * commandAction compares commands by identity, which works because every form gets these same
     * two instances from the lazy getters.
     */
    private Command sendCommand, goBackCommand;

    private TextField nameField;
    /**
     * Each send form has its own phone field, since an LCDUI Item can belong to only one Form at a
     * time.
     */
    private TextField drawingPhoneField;
    private TextField solve2GoPhoneField;

    private Form sendDrawingForm;
    private Form helpForm, aboutForm;

    /**
     * Stays null until the first Send, and later sends reuse this sender.
     */
    private SmsSender smsSender = null;
    private Form sendSolve2GoForm;

    public final void startApp() {
        // A resume after a pause keeps the screens, the functions and the receiver of the start.
        if (instance == this) {
            return;
        }
        instance = this;

        //init display variable
        display = Display.getDisplay(this);
        // instance and display are assigned before the alert, splash and receiver are created, so
        // code they run while being constructed can already reach them.
        receiveAlert = new ReceiveAlert();
        mainScreen = new SplashCanvas();
        display.setCurrent(mainScreen);
        smsReceiver = new SmsReceiver();
    }

    public final void pauseApp() {
    }

    /**
     * Connections are closed through destroyApp first, because notifyDestroyed does not call
     * destroyApp itself.
     */
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final void destroyApp(boolean unconditional)     {
        try {
            // The sender's connection is closed only when both the canvas and a sender exist. An
            // IOException from that close is printed and does not stop the receiver from being
            // closed next.
            if (graphCanvas != null && smsSender != null)
                smsSender.connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (smsReceiver != null) {
            smsReceiver.closeConnection();
        }
    }

    /**
     * Each comparison with curDisplay goes through the lazy getters, so checking a form also
     * builds it if it did not exist yet.
     */
    public void commandAction(Command cmd, Displayable curDisplay) {
        if (curDisplay == getSendDrawingForm() ||
                curDisplay == getSendSolve2GoForm()) {
            // The display switches to the graph canvas before the message goes out, and the canvas
            // gets this object back as its listener.
            if (cmd == sendCommand) {
                graphCanvas.repaint();
                display.setCurrent(graphCanvas);
                graphCanvas.setCommandListener(this);

                // The first send passes the name and number to the SmsSender constructor, and
                // later sends call sendInvite or sendDrawing on that same object. For example,
                // sending a drawing first creates the sender with the drawing's number, and a
                // later invite then calls sendInvite with the name and the invite number.
                if (smsSender == null) {
                    if (curDisplay == getSendSolve2GoForm())
                        smsSender = new SmsSender(getNameField().getString(), getSolve2GoPhoneField().getString());
                    else
                        smsSender = new SmsSender(getDrawingPhoneField().getString());
                } else {
                    if (curDisplay == getSendSolve2GoForm())
                        smsSender.sendInvite(getNameField().getString(), getSolve2GoPhoneField().getString());
                    else
                        smsSender.sendDrawing(getDrawingPhoneField().getString());
                }
            }
        }
        // Go Back is handled the same way for all four forms: repaint the canvas, restore this
        // listener and show the canvas.
        if (curDisplay == getSendDrawingForm() ||
                curDisplay == getSendSolve2GoForm() ||
                curDisplay == getHelpForm() ||
                curDisplay == getAboutForm()) {
            if (cmd == goBackCommand) {
                graphCanvas.repaint();
                graphCanvas.setCommandListener(this);
                display.setCurrent(graphCanvas);
            }
        }
    }

    public final Form getSendDrawingForm() {
        if (sendDrawingForm == null) {
            sendDrawingForm = new Form("Send Drawing");
            sendDrawingForm.append(getDrawingPhoneField());
            sendDrawingForm.addCommand(getSendCommand());
            sendDrawingForm.addCommand(getGoBackCommand());
            sendDrawingForm.setCommandListener(this);
        }
        return sendDrawingForm;
    }

    /**
     * Built once with an explanatory line, the name field and its own phone field, plus the shared
     * commands.
     */
    public final Form getSendSolve2GoForm() {
        if (sendSolve2GoForm == null) {
            sendSolve2GoForm = new Form("Send Solve2Go");
            sendSolve2GoForm.append("Send a download link of this program to a friend!\n");
            sendSolve2GoForm.append(getNameField());
            sendSolve2GoForm.append(getSolve2GoPhoneField());

            sendSolve2GoForm.addCommand(getSendCommand());
            sendSolve2GoForm.addCommand(getGoBackCommand());
            sendSolve2GoForm.setCommandListener(this);
        }
        return sendSolve2GoForm;
    }

    /**
     * Built once and cached. The text is appended as one string item, and the form has only the Go
     * Back command.
     */
    public Form getHelpForm() {
        if (helpForm == null) {
            String helpText =
                    "Graph Screen\n" +
                    "\n" +
                    "Right/Left keys:\n" +
                    "Cycles between coefficients.\n" +
                    "\n" +
                    "Up/Down keys:\n" +
                    "Increases / Decreases the value of the marked coefficient.\n" +
                    "\n" +
                    "0 Key:\n" +
                    "Show/hide quickMenu\n" +
                    "\n" +
                    "5 Key:\n" +
                    "Generates random coefficients to the function with the marked coefficient.\n" +
                    "\n" +
                    "1/3/7/9 Keys:\n" +
                    "Only in x Values view:\n" +
                    "Use 1 / 7 keys to increase / decrease the x value by 0.1 steps. " +
                    "Use 3 / 9 keys to increase/decrease the x value by 1.0 steps.\n" +
                    "\n" +
                    "7 Key:\n" +
                    "Move Axes/Zoom mode: Resets the axes and zoom values.\n" +
                    "\n" +
                    "Pound Key:\n" +
                    "Choose a function by standing on one of its coefficients and -\n" +
                    "Press once for Template Menu.\n" +
                    "Press twice for Information Menu.\n" +
                    "\n" +
                    "Star Key:\n" +
                    "Show / hide Main Menu.\n" +
                    "\n" +
                    "quickMenu\n" +
                    "\n" +
                    "Use the left/right keys to cycle through menu options. " +
                    "Press select key (the joystick center key) to enter your selection.\n" +
                    "\n" +
                    "Move Axes: use the arrow keys to move to the desired location (press 7 to reset location).\n" +
                    "\n" +
                    "Zoom: use the up/down keys to zoom in/out.\n" +
                    "\n" +
                    "Functions: clear all information and show only the functions.\n" +
                    "\n" +
                    "Intersections: show intersections points between the functions.\n" +
                    "\n" +
                    "x Values:  Provides the functions' values for a given x value.\n" +
                    "\n" +
                    "SMS Center\n" +
                    "\n" +
                    "Send Graph: Sends the graph to another cellular phone.\n" +
                    "\n" +
                    "Send Solve2Go: Sends a download link to another cellular phone.";

            helpForm = new Form("Help");
            helpForm.append(helpText);
            helpForm.addCommand(getGoBackCommand());
            helpForm.setCommandListener(this);
        }
        return helpForm;
    }

    /**
     * Built once like the help form, with the shared Go Back command as its only command.
     */
    public Form getAboutForm() {
        if (aboutForm == null) {
            String helpText =
                    "About Solve2Go - version 0.7.1\n" +
                    "\n" +
                    "Solve2Go is a part of the Pocket Numbers educational project - for more details and updates, please visit:\n" +
                    "http://www.project.example\n" +
                    "\n" +
                    "Credits\n" +
                    "\n" +
                    "Dana Levin,\n" +
                    "Prof. of Mathematics Education, Example University.\n" +
                    "dana@university.example\n" +
                    "\n" +
                    "Noam Katz,\n" +
                    "Software Developer\n" +
                    "noam@dev.example\n" +
                    "\n" +
                    "Tal Mizrahi,\n" +
                    "Software Developer\n" +
                    "tal@mail.example";

            aboutForm = new Form("Solve2Go 0.7.1");
            aboutForm.append(helpText);
            aboutForm.addCommand(getGoBackCommand());
            aboutForm.setCommandListener(this);
        }
        return aboutForm;
    }

    private TextField getDrawingPhoneField() {
        if (drawingPhoneField == null) {
            // Limited to 20 characters with the PHONENUMBER constraint, and null initial text
            // leaves the field empty.
            drawingPhoneField = new TextField("Send to phone #:", null, 20, TextField.PHONENUMBER);
        }
        return drawingPhoneField;
    }

    private TextField getSolve2GoPhoneField() {
        if (solve2GoPhoneField == null) {
            solve2GoPhoneField = new TextField("Send to phone #:", null, 20, TextField.PHONENUMBER);
        }
        return solve2GoPhoneField;
    }

    private TextField getNameField() {
        if (nameField == null) {
            nameField = new TextField("Your full name:", null, 25, TextField.ANY);
        }
        return nameField;
    }

    private Command getGoBackCommand() {
        if (goBackCommand == null) {
            // BACK type with priority 1, created once so that every form shares the same instance.
            goBackCommand = new Command("Go Back", Command.BACK, 1);
        }
        return goBackCommand;
    }

    private Command getSendCommand() {
        if (sendCommand == null) {
            sendCommand = new Command("Send", Command.OK, 1);
        }
        return sendCommand;
    }

    /**
     * Set in startApp from Display.getDisplay and used by commandAction to switch screens.
     */
    public static Display display;


}
