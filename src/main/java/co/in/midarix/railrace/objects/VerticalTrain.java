package co.in.midarix.railrace.objects;

import android.graphics.Bitmap;

/**
 * A train of the up and down lanes; a down-bound one turns right near the bottom.
 */
public class VerticalTrain extends Train {

    public VerticalTrain(Bitmap bitmap, int x, int y) {
        super(bitmap, x, y);
    }
}
