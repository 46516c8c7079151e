package org.drademex.mentiroso.tablero;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.drademex.mentiroso.util.GlobalBean;

/**
 * A card on the board. (x, y) is the centre of the card. orig_x/orig_y keep the resting place:
 * they follow setX/setY only while the card is not being dragged, so a card dropped outside the
 * centre can go back. The card is drawn scaled to a share of the board width by its tamano
 * (-1 small, 0 normal, 1 lifted) and turned 90 degrees when rotate is set.
 *
 * Numbers are 0..9; their label in the list of numbers is "1".."10" and traduceCarta(numero,
 * cantidad) gives the name of the card (7 sota, 8 caballo, 9 rey).
 */
public class Carta implements Comparable<Carta> {

    /**
     * NOMBRE and NOMBRES are indexed by numero 0..9; other values throw.
     */
    private static final String[] NOMBRE = {"as", "dos", "tres", "cuatro", "cinco", "seis", "siete",
            "sota", "caballo", "rey"};
    private static final String[] NOMBRES = {"ases", "doses", "treses", "cuatros", "cincos", "seises", "sietes",
            "sotas", "caballos", "reyes"};

    // Width of the card in percent of the board width, for tamano -1, 0 and 1
    private static final float[] ANCHO = {8f, 12f, 16f};

    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private int palo;
    private int numero;
    private int x;
    private int y;
    private int orig_x;
    private int orig_y;
    private boolean touched = false;
    private int tamano = 0;
    private boolean dorso;
    private boolean rotate;
    private boolean visible = true;
    private Bitmap bitmap;
    private RectF rect = new RectF();

    public Carta(Resources res, int palo, int numero, int x, int y, boolean dorso, boolean rotate) {
        this.palo = palo;
        this.numero = numero;
        this.dorso = dorso;
        this.rotate = rotate;
        // Going through the setters also sets orig_x/orig_y, since touched is still false here.
        setX(x);
        setY(y);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Without density scaling the bitmap keeps its file size; draw scales it to the card rect
        // anyway.
        opts.inScaled = false;
        bitmap = BitmapFactory.decodeResource(res, new ValoresBaraja().getBitmapCarta(palo, numero), opts);
    }

    /**
     * For example, 0 gives "1" and 9 gives "10". destraduceCarta reverses this. It trims spaces
     * and throws NumberFormatException on text that is not a number.
     */
    public static String traduceCarta(int numero) {
        return String.valueOf(numero + 1);
    }

    public static String traduceCarta(int numero, int cantidad) {
        // A cantidad of 0 or 1 gives the singular. For example, (7, 2) gives "sotas" and (7, 1)
        // gives "sota".
        return cantidad > 1 ? NOMBRES[numero] : NOMBRE[numero];
    }

    public static int destraduceCarta(String carta) {
        return Integer.parseInt(carta.trim()) - 1;
    }

    private int getAncho() {
        // tamano + 1 maps -1, 0 and 1 to 0, 1 and 2; any other tamano throws.
        return GlobalBean.getDim().percentWidth(ANCHO[tamano + 1]);
    }

    private int getAlto() {
        // For a board 1000 px wide with tamano 0, the card is 120 x 180.
        return getAncho() * 3 / 2;
    }

    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        // The card keeps its own face bitmap while showing the back, so turning it face up needs
        // no new decode.
        Bitmap b = dorso ? GlobalBean.getDim().dorso : bitmap;
        float w = getAncho() / 2f;
        float h = getAlto() / 2f;
        canvas.save();
        canvas.translate(x, y);
        if (rotate) {
            // The turn is around the card's centre, because the canvas was moved to (x, y) first.
            canvas.rotate(90);
        }
        rect.set(-w, -h, w, h);
        canvas.drawBitmap(b, null, rect, paint);
        canvas.restore();
    }

    /**
     * Marks the card touched when (eventX, eventY) falls on it.
     */
    public boolean handleActionDown(int eventX, int eventY) {
        // A turned card is wider than tall, so width and height swap for the hit test. Halves are
        // integer and edges inclusive.
        int w = rotate ? getAlto() : getAncho();
        int h = rotate ? getAncho() : getAlto();
        touched = visible && eventX >= x - w / 2 && eventX <= x + w / 2
                && eventY >= y - h / 2 && eventY <= y + h / 2;
        return touched;
    }

    public void parpadea() {
        // While blinked off the card is not drawn, and handleActionDown never marks it touched.
        visible = !visible;
    }

    @Override
    public int compareTo(Carta otra) {
        // Cards order by numero, then by palo. The result is 0 only for the same numero and palo.
        if (numero != otra.numero) {
            return numero < otra.numero ? -1 : 1;
        }
        return palo < otra.palo ? -1 : (palo == otra.palo ? 0 : 1);
    }

    public int getPalo() {
        return palo;
    }

    public int getNumero() {
        return numero;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
        // While the card is dragged, orig_x stays at the resting place the card can go back to.
        if (!touched) {
            orig_x = x;
        }
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
        if (!touched) {
            orig_y = y;
        }
    }

    public int getOrig_x() {
        return orig_x;
    }

    public int getOrig_y() {
        return orig_y;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public void setTamano(int tamano) {
        this.tamano = tamano;
    }

    public void setDorso(boolean dorso) {
        this.dorso = dorso;
    }

    public void setDorsoTamano(boolean dorso, int tamano) {
        this.dorso = dorso;
        this.tamano = tamano;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
