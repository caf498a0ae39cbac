package co.in.midarix.railrace.objects;

/**
 * A train's speed: its directions on each axis (-1, 0 or 1) and the step, in pixels, that it
 * moves along them on each update.
 */
public class Speed {

    private final int step;
    private int xDirection;
    private int yDirection;

    public Speed(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public int getxDirection() {
        return xDirection;
    }

    public void setxDirection(int xDirection) {
        this.xDirection = xDirection;
    }

    public int getyDirection() {
        return yDirection;
    }

    public void setyDirection(int yDirection) {
        this.yDirection = yDirection;
    }
}
