package co.in.midarix.railrace.objects;

import android.graphics.Bitmap;

/**
 * A bonus that shows and hides on its own timers (kept by MainGamePanel) and scores when tapped
 * while it shows. The panel draws the warning arrows with it too.
 */
public class BonusPoints extends GameObject {

    private boolean appered;
    private long appearTime;
    private long disappearTime;

    public BonusPoints(Bitmap bitmap, int x, int y) {
        super(bitmap, x, y);
    }

    public boolean isAppered() {
        return appered;
    }

    public void setAppered(boolean appered) {
        this.appered = appered;
    }

    public long getAppearTime() {
        return appearTime;
    }

    public void setAppearTime(long appearTime) {
        this.appearTime = appearTime;
    }

    public long getDisappearTime() {
        return disappearTime;
    }

    public void setDisappearTime(long disappearTime) {
        this.disappearTime = disappearTime;
    }
}
