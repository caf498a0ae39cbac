package co.in.midarix.railrace.objects;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A train on its lane. MainGamePanel sets its direction, holds it (paused), hurries it (drag) and
 * steers it round the curves; update moves it one step a frame.
 */
public class Train extends GameObject {

    /** A dragged train runs this many times as fast, as the curve code does (0.025 to 0.005). */
    private static final int DRAG_FACTOR = 5;

    private final Speed speed;
    private Bitmap newBitmap;
    private boolean drag;
    private boolean paused;
    private long pausedTime;
    private boolean roatable;
    private double incrementFactor;

    public Train(Bitmap bitmap, int x, int y) {
        super(bitmap, x, y);
        // About 1 dp a frame.
        speed = new Speed(Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density)));
    }

    public Speed getSpeed() {
        return speed;
    }

    /**
     * Moves the centre one step along the directions, unless the train is held.
     */
    public void update() {
        if (!paused) {
            int step = drag ? DRAG_FACTOR * speed.getStep() : speed.getStep();
            x += step * speed.getxDirection();
            y += step * speed.getyDirection();
        }
    }

    /**
     * Puts the centre on the given point of a curve.
     */
    public void updateCurve(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The unrotated picture that each step of a curve is turned from. */
    public Bitmap getNewBitmap() {
        return newBitmap;
    }

    public void setNewBitmap(Bitmap newBitmap) {
        this.newBitmap = newBitmap;
    }

    public boolean isDrag() {
        return drag;
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getPausedTime() {
        return pausedTime;
    }

    public void setPausedTime(long pausedTime) {
        this.pausedTime = pausedTime;
    }

    public boolean isRoatable() {
        return roatable;
    }

    public void setRoatable(boolean roatable) {
        this.roatable = roatable;
    }

    public double getIncrementFactor() {
        return incrementFactor;
    }

    public void setIncrementFactor(double incrementFactor) {
        this.incrementFactor = incrementFactor;
    }
}
