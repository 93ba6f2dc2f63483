package MG;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.FunctionGraphCanvas;
import unnamed.SplashCanvas;

/**
 * Starts the MIDlet in MicroEmulator's Headless mode, as MathGraph.startApp joins it, and drives
 * it as a user does: keys on the current canvas, commands on forms and alerts, all on the
 * emulator's event thread.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35;

    /** This run's SMS network folder. */
    static File sms;

    private Phone() {
    }

    /** A new phone with this number on a new network folder, showing its splash screen. */
    static void start(String number) throws Exception {
        sms = Files.createTempDirectory("sms").toFile();
        System.setProperty("sms.dir", sms.getPath());
        System.setProperty("sms.number", number);
        MathGraph.graphCanvas = null;
        SplashCanvas.velocity = 0;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MG.MathGraph"});
        waitFor(() -> SplashCanvas.velocity != 0, "the splash screen");
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == MathGraph.instance;
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void serially(Runnable action) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MathGraph.display.callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static Displayable current() {
        return MathGraph.display.getCurrent();
    }

    /** A key on the splash screen, then the graph canvas it opens. */
    static FunctionGraphCanvas leaveSplash() throws Exception {
        serially(() -> MathGraph.mainScreen.keyPressed(53));
        waitFor(() -> MathGraph.graphCanvas != null && current() == MathGraph.graphCanvas, "the graph canvas");
        return MathGraph.graphCanvas;
    }

    /** The first run: the template rows of f and g. */
    static FunctionGraphCanvas pick(int f, int g) throws Exception {
        FunctionGraphCanvas canvas = leaveSplash();
        paint();
        for (int i = 0; i < f; i++) {
            press(DOWN);
        }
        press(FIRE);
        for (int i = 0; i < g; i++) {
            press(DOWN);
        }
        press(FIRE);
        return canvas;
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            serially(() -> MathGraph.graphCanvas.keyPressed(key));
        }
    }

    /** The graph canvas painted as the screen shows it, ARGB pixels row by row. */
    static int[] paint() throws Exception {
        FunctionGraphCanvas canvas = MathGraph.graphCanvas;
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        serially(() -> canvas.paint(image.getGraphics()));
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** The listener fires the command that it holds in the named field, on d. */
    static void command(CommandListener listener, String field, Displayable d) throws Exception {
        Command command = (Command) get(listener, field);
        serially(() -> listener.commandAction(command, d));
    }

    static Object get(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

}
