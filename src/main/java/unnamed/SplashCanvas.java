package unnamed;

import MG.MathGraph;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated splash screen shown at startup.
 *
 * <p>Displays the title image sliding across, a credit line at the
 * bottom and a prompt image once the slide has stopped. After a key
 * press, shows a wait image and then switches to the graph canvas.
 */
public final class SplashCanvas extends Canvas {

    /** Current x-offset of the sliding title animation. */
    public static double progress;
    /** Current slide velocity (decays toward zero). */
    public static double velocity = 0.0;

    private Image titleImage;
    private Image creditImage;
    private Image promptImage;
    private Image waitImage;
    private int width;
    private int height;
    private int centerX;
    private boolean started = false;
    private boolean firstPaint = true;

    /** True once the transition to the next screen has begun. */
    private boolean waitShown = false;

    private Timer timer = new Timer();


    /**
     * Constructor. Enables full-screen mode and sets the screen size that the graph canvas is
     * built with, since a graph received before the first paint builds it.
     */
    public SplashCanvas() {
        super.setFullScreenMode(true);
        FunctionGraphCanvas.screenWidth = this.getWidth();
        FunctionGraphCanvas.screenHeight = this.getHeight();
    }

    /**
     * Draws the splash screen or forwards to the next screen
     * if an event occurred.
     *
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        if (this.firstPaint) {
            String imgAdding = "";
            this.firstPaint = false;
            this.width = this.getWidth();
            this.height = this.getHeight();
            FunctionGraphCanvas.screenWidth = this.width;
            FunctionGraphCanvas.screenHeight = this.height;
            // Narrow displays use the small images, wide ones the big images
            if (this.width < 176) {
                imgAdding = "-s";
                MathGraph.mode = 1;
            } else if (this.width >= 350) {
                imgAdding = "-b";
                MathGraph.mode = -3;
            }
            try {
                this.titleImage = Image.createImage("/MG/ttl" + imgAdding + ".gif");
                this.creditImage = Image.createImage("/MG/credit.gif");
                this.promptImage = Image.createImage("/MG/p2c.gif");
                this.waitImage = Image.createImage("/MG/wait.gif");
            } catch (Exception e) {
                System.err.println("Unable to load Image: " + e);
            }
            this.centerX = this.width / 2;
            this.startAnimation();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.width, this.height);
            g.drawImage(this.creditImage, 0, this.height, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (this.started) {
            if (!this.waitShown) {
                g.drawImage(this.waitImage, this.width / 2, this.height / 2 + 18,
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                if (MathGraph.graphCanvas == null) {
                    MathGraph.graphCanvas = new FunctionGraphCanvas();
                    MathGraph.display.setCurrent(MathGraph.graphCanvas);
                    MathGraph.graphCanvas.setCommandListener(MathGraph.instance);
                } else {
                    MathGraph.display.setCurrent(MathGraph.graphCanvas);
                    MathGraph.graphCanvas.setCommandListener(MathGraph.instance);
                }
            }
        } else {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.width, this.height / 2 - 20);
            g.drawImage(this.titleImage, (int) SplashCanvas.progress, this.height / 2 - 20,
                    Graphics.BOTTOM | Graphics.HCENTER);
            if (SplashCanvas.velocity < 0.1) {
                g.drawImage(this.promptImage, this.width / 2, this.height - 60,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (this.started) {
            this.waitShown = true;
            this.repaint();
        }
    }

    private void startAnimation() {
        SplashCanvas.progress = 11.0;
        SplashCanvas.velocity = 10.0;
        this.timer.schedule(new SplashTask(this), 0, 10);
    }

    /**
     * Resumes from splash mode on key press. Cancels the slide
     * timer and triggers a repaint that will transition to
     * the next screen.
     *
     * @param keyCode the code of the pressed key
     */
    public final void keyPressed(int keyCode) {
        this.started = true;
        this.timer.cancel();
        this.repaint();
    }

    public final int getCenterX() {
        return this.centerX;
    }

    public final Timer getTimer() {
        return this.timer;
    }

}
