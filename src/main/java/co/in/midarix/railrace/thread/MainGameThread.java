package co.in.midarix.railrace.thread;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import co.in.midarix.railrace.MainGamePanel;

/**
 * The game loop. Each frame it creates the trains that are due, moves everything and draws it on
 * the holder's canvas, then sleeps out the rest of the frame period.
 */
public class MainGameThread extends Thread {

    private static final long FRAME_PERIOD = 25;

    /** Set by the pause button: while true, nothing advances. */
    public static volatile boolean isPaused;

    private final SurfaceHolder surfaceHolder;
    private final MainGamePanel gamePanel;
    private volatile boolean running;

    public MainGameThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running) {
            long beginTime = System.currentTimeMillis();
            if (!isPaused) {
                // Null while the surface is not there to draw on: the frame is skipped.
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    try {
                        synchronized (surfaceHolder) {
                            gamePanel.createTrainObject();
                            gamePanel.update();
                            gamePanel.render(canvas);
                        }
                    } finally {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            long sleepTime = FRAME_PERIOD - (System.currentTimeMillis() - beginTime);
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // the loop checks running again
                }
            }
        }
    }
}
