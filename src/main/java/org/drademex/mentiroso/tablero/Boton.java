package org.drademex.mentiroso.tablero;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;

/**
 * A board button. (x, y) is its top-left corner. The image is chosen by index (0 tirar,
 * 1 comprobar, 2 rendirse, 3 chat, 4 miente, 5 jugar, 6 rehacer, 7 descartar) and scaled in the
 * constructor to 14% x 7% of the board width, so callers can place buttons by its size.
 * A button starts visible and disabled. A hidden or disabled button ignores touches; a disabled
 * one is drawn faded.
 */
public class Boton {

    /**
     * The index must be 0..7; any other value throws when the button is built.
     */
    private static final int[] IMAGEN = {R.drawable.boton0, R.drawable.boton1, R.drawable.boton2,
            R.drawable.boton3, R.drawable.boton4, R.drawable.boton5, R.drawable.boton6, R.drawable.boton7};

    private Bitmap bitmap;
    private int x;
    private int y;
    private boolean visible = true;
    private boolean enable = false;
    private boolean touched = false;

    public Boton(Resources res, int x, int y, int index) {
        this.x = x;
        this.y = y;
        // The scale is fixed here from the board width at construction. For a board 1000 px wide,
        // the button is 140 x 70.
        bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, IMAGEN[index]),
                GlobalBean.getDim().percentWidth(14f), GlobalBean.getDim().percentWidth(7f), true);
    }

    public void draw(Canvas canvas) {
        if (visible) {
            // A null paint draws the image fully opaque; p_alpha draws the faded disabled look.
            canvas.drawBitmap(bitmap, x, y, enable ? null : GlobalBean.getDim().p_alpha);
        }
    }

    public boolean handleActionDown(int eventX, int eventY) {
        // The edges are inclusive. A miss, or a touch on a hidden or disabled button, resets
        // touched to false.
        touched = visible && enable && eventX >= x && eventX <= x + bitmap.getWidth()
                && eventY >= y && eventY <= y + bitmap.getHeight();
        return touched;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getX() {
        return x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }
}
