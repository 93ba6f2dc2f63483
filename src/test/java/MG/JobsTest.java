/*
 * Drives the MIDlet end to end through the Phone helpers. Each test starts a phone and reaches the
 * graph canvas, either through the splash or through pick. It then presses keys and fires
 * commands, and reads back the shared MathGraph state, the painted screen or message files under
 * Phone.sms. A screen is an int array of ARGB pixels with WIDTH pixels to a row, so pixel (x, y)
 * is at index y * WIDTH + x. rows and drawnText paint before they read, because the list items and
 * the drawn glyphs both come from a paint.
 */
package MG;

import static MG.Phone.DOWN;
import static MG.Phone.FIRE;
import static MG.Phone.LEFT;
import static MG.Phone.POUND;
import static MG.Phone.RIGHT;
import static MG.Phone.SOFT_RIGHT;
import static MG.Phone.STAR;
import static MG.Phone.UP;
import static MG.Phone.command;
import static MG.Phone.current;
import static MG.Phone.get;
import static MG.Phone.paint;
import static MG.Phone.pick;
import static MG.Phone.press;
import static MG.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.DrawParams;
import unnamed.FontDescriptor;
import unnamed.FunctionGraphCanvas;
import unnamed.SplashCanvas;

/**
 * One test a job of the MIDlet, each on a phone started as MathGraph.startApp joins it. The
 * first run picks f(x) = 1x²+3x-5 (row 4) and g(x) = 1(x-1)-3 (row 3); the graph then has its
 * origin at (88, 127) and 8 pixels a unit.
 */
public class JobsTest {

    /**
     * The pixel colours of the f and g curves, and the screen width in pixels.
     */
    static final int F_COLOR = 0xFFDD88DD, G_COLOR = 0xFF00DD00, WIDTH = 176;

    /**
     * Starts a phone and picks template rows 4 and 3 for f and g, which leaves the graph canvas
     * current.
     */
    static FunctionGraphCanvas graph() throws Exception {
        Phone.start("+5550000");
        return pick(4, 3);
    }

    /** Whether column x of the screen holds the colour within two pixels of the value y. */
    static boolean drawnAt(int[] screen, int x, double y, int color) {
        // The origin is at row 127 and a unit is 8 pixels: for f(1) = -1 this gives row 135, and
        // rows 133 to 137 are searched.
        int row = (int) (127 - y * 8);
        for (int r = row - 2; r <= row + 2; r++) {
            if (r >= 0 && r * WIDTH + x < screen.length && screen[r * WIDTH + x] == color) {
                return true;
            }
        }
        return false;
    }

    /** The mean column of the pixels of this colour in the formula rows. */
    static int formulaColumn(int[] screen, int color) {
        int sum = 0, count = 0;
        // The formulas sit in rows 17 to 45; the assert stops an absent colour from causing a
        // division by zero.
        for (int i = 17 * WIDTH; i < 46 * WIDTH; i++) {
            if (screen[i] == color) {
                sum += i % WIDTH;
                count++;
            }
        }
        assertTrue(count > 0);
        return sum / count;
    }

    static Object function(int i) {
        DrawParams p = MathGraph.graphCanvas.functions[i];
        return p.type + ":" + p.a + "," + p.b + "," + p.c + "," + p.d + "," + p.e;
    }

    static String[] rows() throws Exception {
        // currentItems is read after a paint, so it holds the list that is on screen now.
        paint();
        return MathGraph.graphCanvas.currentItems;
    }

    /** The one message delivered to the folder; the stand-in writes it hidden, then renames it. */
    static File message(File folder) throws Exception {
        // Names that start with a dot are skipped, and the wait ends only when exactly one file is
        // left.
        FilenameFilter delivered = (dir, name) -> !name.startsWith(".");
        waitFor(() -> folder.list(delivered) != null && folder.list(delivered).length == 1, "a message in " + folder);
        return folder.listFiles(delivered)[0];
    }

    /** The texts that one paint of the graph canvas draws, one after another. */
    static String drawnText() throws Exception {
        StringBuilder drawn = new StringBuilder();
        FontDescriptor font = MathGraph.graphCanvas.defaultFont;
        Hashtable<?, ?> glyphs = font.glyphs;
        // Each glyph lookup records its code as a character, so the result is the drawn text in
        // drawing order; the original table is put back after the single paint.
        font.glyphs = new Hashtable<Object, Object>(glyphs) {
            public synchronized Object get(Object code) {
                drawn.append((char) ((Integer) code).intValue());
                return super.get(code);
            }
        };
        paint();
        font.glyphs = glyphs;
        return drawn.toString();
    }

    @Test
    public void startSlidesTheTitleAndAKeyOpensTheFirstRunList() throws Exception {
        Phone.start("+5550000");
        assertTrue(current() instanceof SplashCanvas);
        // The title has to move more than 20 past its first reading before the splash is left.
        double start = SplashCanvas.progress;
        waitFor(() -> SplashCanvas.progress > start + 20, "the title to slide in");
        FunctionGraphCanvas canvas = Phone.leaveSplash();
        String[] rows = rows();
        // The first-run list has 14 rows and screenId -1; after both picks the id is -2.
        assertEquals(14, rows.length);
        assertEquals("f(x)=A", rows[0]);
        assertEquals(-1, canvas.screenId);
    }

    @Test
    public void firstRunPicksFThenG() throws Exception {
        graph();
        assertEquals("1:1.0,3,-5,0,0", function(0));
        assertEquals("8:1.0,1,-3,0,0", function(1));
        assertEquals(-2, MathGraph.graphCanvas.screenId);
    }

    @Test
    public void graphPlotsBothFunctionsUnderTheirFormulas() throws Exception {
        graph();
        int[] screen = paint();
        for (int x = -3; x <= 2; x++) {
            // f = x²+3x-5 at whole x from -3 to 2 takes values from -5 to 5, which all stay on
            // screen; g = x-4 is checked at even x.
            assertTrue("f at " + x, drawnAt(screen, 88 + x * 8, x * x + 3 * x - 5, F_COLOR));
        }
        for (int x = -4; x <= 10; x += 2) {
            assertTrue("g at " + x, drawnAt(screen, 88 + x * 8, x - 4, G_COLOR));
        }
        // the formula rows: "f(x)=" and "g(x)=" in their colours, the coefficients in white
        assertTrue(formulaColumn(screen, 0xFFFFAAFF) < 40);
        assertTrue(formulaColumn(screen, 0xFF88FF88) < 40);
        assertTrue(formulaColumn(screen, 0xFFFFFFFF) > 40);
        String text = drawnText();
        assertTrue(text, text.contains("f(x)=1x\u00b2+3x-5") && text.contains("g(x)=1(x-1)-3"));
    }

    @Test
    public void reciprocalsAreDrawnToTheEdgeAtThePoleAndAsTheAxisForZero() throws Exception {
        graph();
        press(POUND);
        rows();
        // Row 10 of the template list is A/x, which opens with A = 10; the nine DOWN presses below
        // lower A to 1.
        for (int i = 0; i < 10; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals("5:10.0,0,0,0,0", function(0));
        for (int i = 0; i < 9; i++) {
            press(DOWN);
        }
        // 1/x at x = -1/8 is -8, row 191: the pole column joins it on to the bottom edge
        assertEquals(F_COLOR, paint()[200 * WIDTH + 87]);
        press(DOWN);
        // A = 0: the x-axis in f's colour with a hollow circle at the origin
        int[] screen = paint();
        // Row 127 shows f's colour at the far left, the far right and just left of the origin, but
        // not at column 87.
        assertEquals(F_COLOR, screen[127 * WIDTH + 40]);
        assertEquals(F_COLOR, screen[127 * WIDTH + 130]);
        assertEquals(F_COLOR, screen[127 * WIDTH + 86]);
        assertTrue(screen[127 * WIDTH + 87] != F_COLOR);
        // the list opens on the row last picked, A/x; the next is A/x²
        press(POUND);
        rows();
        // As optionsBarMovesTheAxesAndZooms shows, RIGHT after the move item reaches zoom; DOWN
        // inside zoom halves the scale from 8 to 4 pixels a unit.
        press(DOWN, FIRE, '0', RIGHT, FIRE, DOWN);
        // 1/x² zoomed out: at x = -1/4 it is 16, row 63, and the pole column joins it to the top
        assertEquals("11:1.0,0,0,0,0", function(0));
        assertEquals(F_COLOR, paint()[50 * WIDTH + 87]);
    }

    @Test
    public void arrowsEditTheMarkedCoefficient() throws Exception {
        graph();
        // The mean column of the yellow mark. UP raises the marked A from 1 to 2, so at x = 2 the
        // curve is 2·4+3·2-5 = 9.
        int marked = formulaColumn(paint(), 0xFFFFFF00);
        press(UP);
        assertEquals("1:2.0,3,-5,0,0", function(0));
        assertTrue(drawnAt(paint(), 88 + 16, 2 * 4 + 3 * 2 - 5, F_COLOR));
        // RIGHT moves the mark to B and DOWN lowers B from 3 to 2; the mark's column increases.
        press(RIGHT, DOWN);
        assertEquals("1:2.0,2,-5,0,0", function(0));
        assertTrue(formulaColumn(paint(), 0xFFFFFF00) > marked);
        // A of A^x steps by tenths below 1
        press(POUND);
        rows();
        // Row 12 of the template list is A^x with A = 1.
        for (int i = 0; i < 12; i++) {
            press(DOWN);
        }
        press(FIRE, DOWN);
        assertEquals("13:0.9,0,0,0,0", function(0));
        // left from f's A wraps to g's last coefficient
        press(LEFT, DOWN);
        assertEquals("8:1.0,1,-4,0,0", function(1));
    }

    @Test
    public void fiveDrawsNewCoefficientsOfTheSameType() throws Exception {
        graph();
        DrawParams before = MathGraph.graphCanvas.functions[0];
        // '5' puts a new DrawParams object into place of the old one, and the type stays 1.
        press('5');
        DrawParams after = MathGraph.graphCanvas.functions[0];
        assertNotSame(before, after);
        assertEquals(1, after.type);
    }

    @Test
    public void optionsBarMovesTheAxesAndZooms() throws Exception {
        FunctionGraphCanvas canvas = graph();
        // SOFT_RIGHT opens the options bar and FIRE starts moving the axes; UP and LEFT then show
        // f's point (0, -5) at column 96, 8 pixels lower.
        press(SOFT_RIGHT, FIRE, UP, LEFT);
        int[] moved = paint();
        assertTrue("the graph one step down and one right", drawnAt(moved, 96, -5 - 1, F_COLOR));
        // '7' puts the origin back at (88, 127).
        press('7');
        assertTrue(drawnAt(paint(), 88, -5, F_COLOR));
        // FIRE ends the move and RIGHT, FIRE enter zoom. UP doubles xScale from 8 to 16, and two
        // DOWN presses halve it twice, to 4.
        press(FIRE, RIGHT, FIRE, UP);
        assertEquals(16.0, get(canvas, "xScale"));
        press(DOWN, DOWN);
        assertEquals(4.0, get(canvas, "xScale"));
    }

    @Test
    public void showIntersectionsListsTheCrossings() throws Exception {
        graph();
        // x²+3x-5 = x-4 gives x²+2x-1 = 0, so x = -1 ± √2, listed in ascending x.
        press('0', RIGHT, RIGHT, RIGHT, FIRE);
        int[] screen = paint();
        assertEquals(2, MathGraph.graphCanvas.intersections.size());
        assertEquals("(-2.414,-6.414)", MathGraph.graphCanvas.intersections.elementAt(0).toString());
        assertEquals("(0.414,-3.585)", MathGraph.graphCanvas.intersections.elementAt(1).toString());
        // dotted lines at x = -2.414 and 0.414
        assertTrue(drawnAt(screen, 68, 5, 0xFF6666FF) || drawnAt(screen, 68, 4, 0xFF6666FF));
        assertTrue(drawnAt(screen, 91, 5, 0xFF6666FF) || drawnAt(screen, 91, 4, 0xFF6666FF));
        // g = 0: the crossings' y, a few 1e-16 off, shows as 0 to three decimals
        press(LEFT, POUND);
        rows();
        press(DOWN, FIRE, LEFT, DOWN, DOWN);
        assertEquals("1:1.0,3,-5,0,0", function(0));
        assertEquals("6:0.0,0,0,0,0", function(1));
        paint();
        // With g = 0 the crossings are the roots (-3 ± √29)/2 of x²+3x-5, about -4.1926 and
        // 1.1926.
        assertEquals("(-4.192,0.000)", MathGraph.graphCanvas.intersections.elementAt(0).toString());
        assertEquals("(1.193,0.000)", MathGraph.graphCanvas.intersections.elementAt(1).toString());
    }

    @Test
    public void xValuesTraceBothFunctionsAndShowFunctionsClears() throws Exception {
        FunctionGraphCanvas canvas = graph();
        // '0', LEFT, FIRE starts x-value entry from the options bar; the digit keys after it leave
        // traceX at 1.1.
        press('0', LEFT, FIRE, '3', '3', '1', '7', '9', '1');
        assertEquals(1.1, get(canvas, "traceX"));
        int[] screen = paint();
        // the dots at x = 1.1, below the third formula row (origin at y 134): f(1.1) = -0.49 and
        // g(1.1) = -2.9
        assertEquals(0xFF000000, screen[137 * WIDTH + 96]);
        assertEquals(0xFF000000, screen[157 * WIDTH + 96]);
        // Two LEFT presses reach the show-functions item, which removes the traced dots.
        press('0', LEFT, LEFT, FIRE);
        screen = paint();
        assertTrue(screen[157 * WIDTH + 96] != 0xFF000000);
    }

    @Test
    public void poundReplacesTheActiveFunctionFromTheTemplates() throws Exception {
        graph();
        press(POUND);
        // Firing the first row, return, leaves f unchanged.
        assertEquals("return", rows()[0]);
        press(FIRE);
        assertEquals("1:1.0,3,-5,0,0", function(0));
        // LEFT moves the mark to g, so the template chosen next replaces g, and f keeps its
        // values.
        press(LEFT, POUND);
        rows();
        press(DOWN, FIRE);
        assertEquals("6:2.0,0,0,0,0", function(1));
        assertEquals("1:1.0,3,-5,0,0", function(0));
    }

    @Test
    public void starOpensTheMainMenuWhoseRowsChangeFunctions() throws Exception {
        graph();
        press(STAR);
        assertArrayEquals(new String[] {"return", "Change f(x)", "Change g(x)", "SMS Center", "Help", "About", "Quit"}, rows());
        press(DOWN, DOWN, FIRE);
        assertEquals("return", rows()[0]);
        press(DOWN, DOWN, FIRE);
        assertEquals("2:2.0,3,0,0,0", function(1));
        press(STAR);
        rows();
        // Change f(x), then row 1, the constant 2, replaces f; g keeps its line.
        press(DOWN, FIRE);
        rows();
        press(DOWN, FIRE);
        assertEquals("6:2.0,0,0,0,0", function(0));
        assertEquals("2:2.0,3,0,0,0", function(1));
    }

    @Test
    public void helpAndAboutOpenFromTheMenuAndGoBack() throws Exception {
        graph();
        press(STAR);
        rows();
        // Four DOWN presses reach Help, and goBackCommand returns from each form to the graph.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitFor(() -> current() == MathGraph.instance.getHelpForm(), "help");
        command(MathGraph.instance, "goBackCommand", current());
        waitFor(() -> current() == MathGraph.graphCanvas, "the graph");
        press(STAR);
        rows();
        press(DOWN, FIRE);
        waitFor(() -> current() == MathGraph.instance.getAboutForm(), "about");
        command(MathGraph.instance, "goBackCommand", current());
        waitFor(() -> current() == MathGraph.graphCanvas, "the graph");
    }

    /**
     * Opens the main menu, moves down three rows to SMS Center, moves down row rows inside it, and
     * fires.
     */
    static void smsCenter(int row) throws Exception {
        press(STAR);
        rows();
        press(DOWN, DOWN, DOWN, FIRE);
        rows();
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** The first run, then the graph sent to +5550001 from the SMS Center: the message file. */
    static File sendGraph() throws Exception {
        graph();
        return sendAgain();
    }

    /** From the graph: SMS Center, Send Graphs to +5550001, the message file. */
    static File sendAgain() throws Exception {
        // Row 1 of SMS Center is Send Graphs, and field 0 of its form takes the receiving number.
        smsCenter(1);
        Form form = MathGraph.instance.getSendDrawingForm();
        waitFor(() -> current() == form, "the send form");
        ((TextField) form.get(0)).setString("+5550001");
        command(MathGraph.instance, "sendCommand", form);
        return message(new File(Phone.sms, "+5550001/5324"));
    }

    @Test
    public void sendGraphSendsBothFunctionsToThePort() throws Exception {
        // After the sender line, each function appears as its type and a, b, c, d, e (the fields
        // that function(i) prints), followed by two more fields.
        String message = "sms://+5550000\n1,1.0,3,-5,0,0,0,3,8,1.0,1,-3,0,0,0,3";
        File sent = sendGraph();
        assertEquals(message, new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));
        waitFor(() -> current() instanceof Alert, "the confirmation");
        assertEquals("Drawing Successfully Sent", ((Alert) current()).getString());
        // the second send goes through the sender that the first one made
        Files.delete(sent.toPath());
        waitFor(() -> current() == MathGraph.graphCanvas, "the graph");
        assertEquals(message, new String(Files.readAllBytes(sendAgain().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void inviteSendsTheTextToTheNumber() throws Exception {
        graph();
        // Row 2 of SMS Center opens the invite form, whose fields 1 and 2 take a name and a
        // number.
        smsCenter(2);
        Form form = MathGraph.instance.getSendSolve2GoForm();
        waitFor(() -> current() == form, "the invite form");
        ((TextField) form.get(1)).setString("Ada Lovelace");
        ((TextField) form.get(2)).setString("+5550002");
        command(MathGraph.instance, "sendCommand", form);
        String text = new String(Files.readAllBytes(message(new File(Phone.sms, "+5550002")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("sms://+5550000\nAda Lovelace invites you to download "));
    }

    static void receive(String text) throws Exception {
        // A file dropped into the phone's own inbox arrives as a message; nanoTime keeps repeated
        // receives on distinct names, and the wait also needs the inbox to be empty again.
        File inbox = new File(Phone.sms, "+5550000/5324");
        Files.write(new File(inbox, "m" + System.nanoTime()).toPath(), ("sms://+5550001\n" + text).getBytes(StandardCharsets.UTF_8));
        waitFor(() -> current() instanceof Alert && inbox.list().length == 0, "the alert");
        assertEquals("Recieve Graphlink Drawing from 55500?", ((Alert) current()).getString());
    }

    @Test
    public void receivedGraphIsAppliedOnYesAndKeptOnNo() throws Exception {
        graph();
        // Accepting the message would set f to type 2 with a = 2, b = 3, and g to type 6 with a =
        // -1; after No, f stays the first-run f.
        receive("2,2.0,3,0,0,0,0,2,6,-1.0,0,0,0,0,0,1");
        command(MathGraph.receiveAlert, "noCommand", current());
        waitFor(() -> current() == MathGraph.graphCanvas, "the graph");
        assertEquals("1:1.0,3,-5,0,0", function(0));
        receive("2,2.0,3,0,0,0,0,2,6,-1.0,0,0,0,0,0,1");
        command(MathGraph.receiveAlert, "yesCommand", current());
        assertEquals("2:2.0,3,0,0,0", function(0));
        assertEquals("6:-1.0,0,0,0,0", function(1));
        // f = 2x+3 is 5 at x = 1, which is column 96.
        assertTrue(drawnAt(paint(), 88 + 8, 5, F_COLOR));
    }

    /** The stand-in network's connection behind what Connector.open handed out. */
    static Object stub(Object connection) throws Exception {
        // A proxied connection gives access to the underlying one through its handler's
        // originalConnection field; any other object is returned as it is.
        return Proxy.isProxyClass(connection.getClass()) ? get(Proxy.getInvocationHandler(connection), "originalConnection") : connection;
    }

    @Test
    public void quitClosesBothConnectionsAndEndsTheMidlet() throws Exception {
        sendGraph();
        waitFor(() -> current() == MathGraph.graphCanvas, "the graph");
        // The sender is read after sendGraph, whose send is the one that creates it.
        Object sender = get(get(MathGraph.instance, "smsSender"), "connection");
        Object receiver = get(MathGraph.smsReceiver, "connection");
        // a pause and a resume, as for a call, keep the screens and the receiver
        Phone.serially(() -> {
            MathGraph.instance.pauseApp();
            MathGraph.instance.startApp();
        });
        assertFalse(current() instanceof SplashCanvas);
        press(STAR);
        rows();
        // UP then FIRE picks Quit, after which both connections report closed.
        press(UP, FIRE);
        assertFalse(Phone.running());
        assertEquals(true, get(stub(sender), "closed"));
        assertEquals(true, get(stub(receiver), "closed"));
    }

    @Test
    public void starDuringTheFirstRunQuits() throws Exception {
        Phone.start("+5550000");
        Phone.leaveSplash();
        paint();
        // On the first-run list STAR quits, while on the graph it opens the menu.
        press(STAR);
        assertFalse(Phone.running());
    }

    @Test
    public void splashOpensTheFirstRunListAfterTenSecondsOnceNoMessageIsPending() throws Exception {
        Phone.start("+5550000");
        // No at the splash drops the pending message, so the splash moves on by itself
        receive("2,2.0,3,0,0,0,0,2,6,-1.0,0,0,0,0,0,1");
        command(MathGraph.receiveAlert, "noCommand", current());
        // graphCanvas is also checked for null, since current() == graphCanvas would hold when
        // both are null.
        waitFor(() -> current() == MathGraph.graphCanvas && MathGraph.graphCanvas != null, "the first-run list");
        assertEquals(14, rows().length);
    }

}
