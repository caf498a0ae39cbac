package co.in.midarix.railrace.objects;

import android.graphics.Bitmap;

/**
 * A train of the left and right lanes; a right-bound one turns up in the middle of the field.
 */
public class HorizontalTrain extends Train {

    private boolean bind;
    private boolean leader;

    public HorizontalTrain(Bitmap bitmap, int x, int y) {
        super(bitmap, x, y);
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    /**
     * Going straight up after the curve, the train stands upright: its unrotated picture turned a
     * quarter.
     */
    public void handleActionDownVt(int eventX, int eventY) {
        handleActionDownBox(eventX, eventY, getNewBitmap().getHeight(), getNewBitmap().getWidth());
    }

    /**
     * Mid-curve, the rotated copy that is drawn spans the box the train fills.
     */
    public void handleActionDownCurve(int eventX, int eventY) {
        handleActionDown(eventX, eventY);
    }
}
