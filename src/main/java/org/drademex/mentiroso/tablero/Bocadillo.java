package org.drademex.mentiroso.tablero;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;

/**
 * Speech bubble of a seat, sized to its text. The bubble image (tail pointing down) starts at
 * (x, y), the middle of its left edge, and is turned around that point by angImagen, so each
 * seat's bubble lies along its side and points at it. The text, in the middle of the bubble, is
 * turned by angTexto. It starts hidden. Little text uses the smaller bubble paint.
 */
public class Bocadillo {

    /**
     * One shared paint serves all bubbles; it only sets bitmap filtering and anti-aliasing.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private int x;
    private int y;
    private String texto;
    private float angImagen;
    private float angTexto;
    private boolean visible = false;
    private boolean texto_little = false;
    private RectF rect = new RectF();

    public Bocadillo(Resources res, int x, int y, int tipo, String texto, float angImagen, float angTexto) {
        this.x = x;
        this.y = y;
        this.texto = texto;
        this.angImagen = angImagen;
        this.angTexto = angTexto;
        bitmap = BitmapFactory.decodeResource(res, R.drawable.bocadillo);
    }

    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        Paint p = texto_little ? GlobalBean.getDim().p_bocadillo_2 : GlobalBean.getDim().p_bocadillo;
        // The width is the text width plus one text size on each side. For text 100 px wide at
        // size 20, the width is 140.
        float w = p.measureText(texto) + p.getTextSize() * 2;
        float h = p.getTextSize() * 1.4f;
        // save/restore keep this bubble's translation and rotation out of later drawing on the
        // same canvas.
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(angImagen);
        // The lower quarter of the image is the tail, so the text box is the upper three quarters.
        rect.set(0, -h, w, h + h * 2 / 3);
        // The text box spans -h..h, so its middle is y 0, where the text goes. For h 28 the image
        // spans -28..46.7.
        canvas.drawBitmap(bitmap, null, rect, paint);
        canvas.translate(w / 2, 0);
        // The canvas is already turned by angImagen, so the difference leaves the text turned by
        // angTexto.
        canvas.rotate(angTexto - angImagen);
        // ascent is negative, so this offset lowers the baseline by half the glyph height and
        // centres the text on y 0.
        canvas.drawText(texto, 0, -(p.ascent() + p.descent()) / 2, p);
        canvas.restore();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public void setTexto_little(boolean texto_little) {
        this.texto_little = texto_little;
    }

    public void setY(int y) {
        this.y = y;
    }
}
