package org.drademex.mentiroso.tablerooffline;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;

/**
 * A floating "+numero" text on the board, at x (the board picks the height). The palo gives the
 * name appended to the number and the colour of the text, drawn over the board's black outline
 * of the same size and font. It starts invisible.
 */
public class NumeroPaint {

    /**
     * Each name starts with a space so it can be appended straight after the number.
     */
    private static final String[] NOMBRE_PALO = {" oros", " copas", " espadas", " bastos"};
    private static final int[] COLOR_PALO = {Color.rgb(255, 200, 0), Color.rgb(230, 40, 40),
            Color.rgb(70, 130, 255), Color.rgb(40, 180, 60)};

    private int numero;
    private int x;
    private int palo;
    private boolean visible = false;
    private Paint color;

    public NumeroPaint(int numero, int x, int palo, Resources res) {
        this.numero = numero;
        this.x = x;
        this.palo = palo;
        color = new Paint(Paint.ANTI_ALIAS_FLAG);
        color.setStyle(Paint.Style.FILL);
        // Centre alignment makes x the middle of the text rather than its left edge.
        color.setTextAlign(Paint.Align.CENTER);
        // getDimension returns pixels already scaled for the screen density.
        color.setTextSize(res.getDimension(R.dimen.texto25));
        // This is the same font as the board's outline, so the coloured text lines up over it.
        color.setTypeface(GlobalBean.getDim().font);
        // palo must be 0..3 here. The back (palo 4) has no colour and throws.
        color.setColor(COLOR_PALO[palo]);
    }

    public int getNumero() {
        return numero;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getNombrePalo() {
        return NOMBRE_PALO[palo];
    }

    public Paint getColor() {
        return color;
    }
}
