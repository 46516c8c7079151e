package org.drademex.mentiroso.tablero;

/**
 * Where a card of the local hand rested (x, y) and its index in the hand, kept when the card is
 * played to the centre.
 */
public class TuplaPosicion {

    private int x;
    private int y;
    private int indice;

    /**
     * All three values are fixed here; nothing in the class changes them later.
     */
    public TuplaPosicion(int x, int y, int indice) {
        this.x = x;
        this.y = y;
        this.indice = indice;
    }
}
