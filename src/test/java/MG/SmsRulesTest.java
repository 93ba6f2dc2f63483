/*
 * Each test brings up a headless phone, either at the splash screen through Phone.start or already
 * on a graph through JobsTest.graph, has JobsTest.receive deliver a message, and answers Yes. It
 * then checks which screen is current and what JobsTest.function reads back for each slot.
 */
package MG;

import static MG.JobsTest.function;
import static MG.JobsTest.graph;
import static MG.JobsTest.rows;
import static MG.Phone.FIRE;
import static MG.Phone.UP;
import static MG.Phone.command;
import static MG.Phone.current;
import static MG.Phone.press;
import static MG.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import org.junit.Test;

/**
 * What SmsReceiver does with a message on port 5324, answered Yes: at the splash screen and on
 * the graph, good, malformed and incomplete.
 */
public class SmsRulesTest {

    /**
     * Phone.command reads the Command held in the alert's yesCommand field by reflection and fires
     * it on the current displayable on the emulator's event thread.
     */
    static void receiveAndAccept(String text) throws Exception {
        JobsTest.receive(text);
        command(MathGraph.receiveAlert, "yesCommand", current());
    }

    @Test
    public void atTheSplashAGoodMessageOpensTheGraphWithItsFunctions() throws Exception {
        Phone.start("+5550000");
        receiveAndAccept("2,2.0,3,0,0,0,0,2,6,-1.0,0,0,0,0,0,1");
        waitFor(() -> current() == MathGraph.graphCanvas && MathGraph.graphCanvas != null, "the graph");
        assertEquals(1, MathGraph.graphCanvas.screenId);
        assertEquals("2:2.0,3,0,0,0", function(0));
        assertEquals("6:-1.0,0,0,0,0", function(1));
    }

    @Test
    public void atTheSplashAMalformedMessageLeavesTheFirstRunWhereAGoodOneOpensTheGraph() throws Exception {
        Phone.start("+5550000");
        // After Yes on this message, the splash stays current and no graph canvas is ever created,
        // so the first run must still start from the splash key.
        receiveAndAccept("1,x,3");
        waitFor(() -> current() == MathGraph.mainScreen, "the splash");
        assertNull(MathGraph.graphCanvas);
        Phone.leaveSplash();
        assertEquals("f(x)=A", rows()[0]);
        // f picked and g not yet: the slots are empty, so the message builds the graph anew
        press(FIRE);
        receiveAndAccept("2,2.0,3,0,0,0,0,2,6,-1.0,0,0,0,0,0,1");
        waitFor(() -> current() == MathGraph.graphCanvas && MathGraph.graphCanvas.screenId == 1, "the graph");
        assertEquals("6:-1.0,0,0,0,0", function(1));
        // After UP, slot 0 reads 3.0 where the message set 2.0, so the keys act on the graph that
        // the message built.
        Phone.paint();
        press(UP);
        assertEquals("2:3.0,3,0,0,0", function(0));
    }

    @Test
    public void onTheGraphMalformedAndIncompleteMessagesChangeNothing() throws Exception {
        graph();
        receiveAndAccept("1,2.0,3,x,0,0,0,3,8,1.0,1,-3,0,0,0,3");
        // The same text as the good message at the splash, minus its last field.
        receiveAndAccept("2,2.0,3,0,0,0,0,2,6,-1.0,0,0,0,0,0");
        waitFor(() -> current() == MathGraph.graphCanvas, "the graph");
        // Slot 0 keeps 1.0 and -5, not the 2.0 that both messages carry.
        assertEquals("1:1.0,3,-5,0,0", function(0));
        assertEquals("8:1.0,1,-3,0,0", function(1));
        assertSame(MathGraph.graphCanvas, current());
    }

}
