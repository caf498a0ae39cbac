package co.in.midarix.railrace.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A picture placed by its centre (x, y): it draws itself around that point and tells whether a
 * touch lies on it.
 */
public class GameObject {

    private Bitmap bitmap;
    protected int x;
    protected int y;
    private boolean touched;

    public GameObject(Bitmap bitmap, int x, int y) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, null);
    }

    /**
     * Sets touched when the point lies on the picture and clears it otherwise.
     */
    public boolean handleActionDown(int eventX, int eventY) {
        return handleActionDownBox(eventX, eventY, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The same test against a box of the given size around the centre.
     */
    protected boolean handleActionDownBox(int eventX, int eventY, int width, int height) {
        touched = eventX >= x - width / 2 && eventX <= x + width / 2
                && eventY >= y - height / 2 && eventY <= y + height / 2;
        return touched;
    }
}
