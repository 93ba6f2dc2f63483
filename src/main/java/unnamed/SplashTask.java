package unnamed;

import MG.MathGraph;

import java.util.TimerTask;

public final class SplashTask extends TimerTask {

    private final SplashCanvas outer;


    public SplashTask(SplashCanvas s) {
        super();
        this.outer = s;
    }

    /**
     * Timer Callback. called in a specific time intervall to update
     * the progress of the animation
     */
    public final void run() {
        SplashCanvas.velocity -= (10.0 * SplashCanvas.velocity / this.outer.getCenterX());
        SplashCanvas.progress += SplashCanvas.velocity;
        if (SplashCanvas.velocity < 0.1) {
            try {
                Thread.sleep(800);
            } catch (Exception e) {
                System.err.println("Thread error: " + e);
            }
            // continues automatically after 10 s unless a message sender is known
            this.outer.getTimer().schedule(new TimerTask() {
                public final void run() {

                    this.cancel();
                    if (MathGraph.smsReceiver.lastSender == null) {
                        SplashTask.this.outer.keyPressed(0);
                    }
                }
            }, 10000);
            this.cancel();
        }
        this.outer.repaint();
    }

}
